/*
 * Shows the members of a big list in a RecyclerView, one lv_biglist_member_item row per
 * BigListMemberModel. onCreateViewHolder inflates a row, and onBindViewHolder hands the holder the
 * shared list, its position, the type flag and the callback. bind fills in the name and avatar,
 * loading the image through Global's Glide helper or using a placeholder. A tap on delete goes
 * back through BigListingInterface with an action string and the row position, so removing the
 * member is left to the listener.
 */
package com.lanrevan.myathath.big_lists.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.big_lists.model.BigListMemberModel
import com.lanrevan.myathath.helper.Global
import de.hdodenhof.circleimageview.CircleImageView

/**
 * type decides whether rows offer deletion; arrListItems is read directly, so later changes to it
 * show only once the owner notifies the adapter.
 */
class BigListMemberAdapter(
    private val activity: Activity,
    private val type: Int,
    private val arrListItems: ArrayList<BigListMemberModel>,
    private val bigListingInterface: BigListingInterface
) : RecyclerView.Adapter<BigListMemberAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(activity, type, arrListItems, position, bigListingInterface)
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_biglist_member_item, parent, false)
        return ViewHolder(view, activity)
    }

    class ViewHolder(
        view: View,
        val activity: Context
    ) : RecyclerView.ViewHolder(view) {

        fun bind(
            activity: Activity,
            type: Int,
            arrListItems: ArrayList<BigListMemberModel>,
            position: Int,
            bigListingInterface: BigListingInterface
        ) {

            val model = arrListItems[position]
            // A null name is shown as an empty string.
            itemView.findViewById<TextView>(R.id.txtName).text = model.name ?: ""

                // A null or empty image path falls back to the bundled placeholder, which also
                // replaces any image a reused holder still shows.
                if (!model.image.isNullOrEmpty()) {
                    val imgUser = itemView.findViewById<CircleImageView>(R.id.imgUser)
                    Global.loadImagesUsingGlide(
                        activity,
                        model.image,
                        imgUser
                    )
                } else {
                    itemView.findViewById<CircleImageView>(R.id.imgUser).setImageResource(R.drawable.ic_user_place_holder)
                }

            if (type == 2) {
                // For type 2 the delete button is hidden
                itemView.findViewById<ImageView>(R.id.imgDelete).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.imgDelete).visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.txtName).apply {
                typeface = Global.getFontRegular()
            }

            // Sends the position captured at bind time: for example, tapping the third row sends
            // ("removeUser", 2).
            itemView.findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
                bigListingInterface.onItemClick("removeUser", position)
            }
        }

    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Each item id is its position.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
