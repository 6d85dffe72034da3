/*
 * Lists the titles of MyListDataModel entries, one text row each, and reports a tap through
 * BigListingInterface.onItemClick with the fixed action "click" and the row position. The adapter
 * keeps the activity, list and callback from its constructor and passes them into ViewHolder.bind
 * on each bind. The list is read live, so changes only appear after the adapter is notified.
 */
package com.lanrevan.myathath.product_details.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.mylist.model.MyListDataModel

class DetailsBigListingAdapter : RecyclerView.Adapter<DetailsBigListingAdapter.ViewHolder> {
    private val activity: Activity
    private val arrListBigList: ArrayList<MyListDataModel>
    private val bigListingInterface: BigListingInterface

    constructor(
        activity: Activity,
        arrListBigList: ArrayList<MyListDataModel>,
        bigListingInterface: BigListingInterface
    ) : super() {
        this.activity = activity
        this.arrListBigList = arrListBigList
        this.bigListingInterface = bigListingInterface
    }

    class ViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(
        view
    ) {
        fun bind(
            activity: Activity,
            arrListBigList: ArrayList<MyListDataModel>,
            position: Int,
            bigListingInterface: BigListingInterface
        ) {
            val listingObject = arrListBigList[position]
            itemView.findViewById<TextView>(R.id.txtListName).text = listingObject.title
            itemView.findViewById<TextView>(R.id.txtListName).typeface = Global.fontRegular
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    bigListingInterface.onItemClick("click", position)
                }

            })
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(this.activity, this.arrListBigList, position, bigListingInterface)
    }

    override fun getItemCount(): Int = this.arrListBigList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_dialog_big_listing, parent, false)
        // The holder receives the RecyclerView's context, not the activity stored in the adapter.
        val activity = parent.context
        return ViewHolder(view, activity)
    }

    /**
     * Ids follow position, so an item's id changes when rows are inserted or removed before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Using the position as the view type gives each row its own type. RecyclerView only reuses a
     * holder for a row of the same type, so a view is never recycled from one position to another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
