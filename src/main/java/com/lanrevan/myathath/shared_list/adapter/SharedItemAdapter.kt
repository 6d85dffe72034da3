/*
 * Shows MyListDetailDataModel items as image cards in a RecyclerView and reports taps to a
 * BigListingInterface. onBindViewHolder hands the list, position and callback to ViewHolder.bind,
 * which loads the product image, sizes the card, toggles a purchased overlay and sets the click
 * handler. The adapter only reads the list it is given.
 */
package com.lanrevan.myathath.shared_list.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.mylist.model.MyListDetailDataModel

import java.util.ArrayList

class SharedItemAdapter(
    private val activity: Activity,
    private val arrListItems: ArrayList<MyListDetailDataModel>?,
    private val bigListingInterface: BigListingInterface
) : RecyclerView.Adapter<SharedItemAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_single_listing, parent, false)
        return ViewHolder(view, activity)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(activity, arrListItems, position, bigListingInterface)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so bind is never reached with a null list.
        return arrListItems?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the same position and onCreateViewHolder runs once per distinct position.
        return position
    }

    class ViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

        fun bind(
            activity: Activity,
            arrListItems: ArrayList<MyListDetailDataModel>?,
            position: Int,
            bigListingInterface: BigListingInterface
        ) {
            val model = arrListItems?.get(position)

            Global.loadImagesUsingGlide(activity, model?.productDefaultImage, itemView.findViewById(R.id.ivList))

            // Cards are 56 by 56 before passing through Global.getDimension; the item at position
            // 4, the fifth, is enlarged to 112 by 112.
            var rvWidth = 56
            var rvHeight = 56

            if (position == 4) {
                rvWidth = 112
                rvHeight = 112
            }


            val layoutParm = RelativeLayout.LayoutParams(Global.getDimension(activity, rvWidth), Global.getDimension(activity, rvHeight))
            layoutParm.leftMargin = Global.getDimension(activity, 2)
            layoutParm.rightMargin = Global.getDimension(activity, 2)
            layoutParm.topMargin = Global.getDimension(activity, 2)
            layoutParm.bottomMargin = Global.getDimension(activity, 2)

            // These new params replace whatever the layout file set on cvMainHolder, including any
            // RelativeLayout rules, leaving only this size and the 2-unit margins.
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = layoutParm

            // Only an explicit 0 hides the overlay; a null model or null purchased value falls to
            // the else branch and shows it.
            if (model?.purchased == 0) {
                itemView.findViewById<ImageView>(R.id.imgBackground).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtStatus).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.imgBackground).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtStatus).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.txtStatus).typeface = Global.fontBold
            // The listener reports the position captured at bind time.
            itemView.setOnClickListener { bigListingInterface.onItemClick("openSingleItem", position) }
        }
    }
}
