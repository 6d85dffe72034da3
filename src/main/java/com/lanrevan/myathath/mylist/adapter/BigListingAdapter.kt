/*
 * Shows each MyListDataModel as a row with its title, a purchase summary, a thumbnail and a
 * direction arrow, and forwards taps to a BigListingInterface. The adapter keeps the list by
 * reference, and ViewHolder.bind reads the model at the given position. Taps report an action
 * string plus the bound index, so the receiver resolves the item by that index.
 */
package com.lanrevan.myathath.mylist.adapter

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
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.mylist.model.MyListDataModel

class BigListingAdapter(
    private val activity: Activity,
    private val arrListBig: ArrayList<MyListDataModel>,
    private val bigListingInterface: BigListingInterface
) :
    RecyclerView.Adapter<BigListingAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return arrListBig.size
    }

    /**
     * Ids equal positions, so an item's id changes when earlier items are inserted or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the position it was created for, and each new position inflates its own layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(this.activity, this.arrListBig, position, this.bigListingInterface)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.lv_item_big_listing, viewGroup, false), this.activity as Context
        )
    }

    class ViewHolder(itemView: View, val activity: Context) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(
            activity: Activity,
            arrListBig: ArrayList<MyListDataModel>,
            position: Int,
            bigListingInterface: BigListingInterface
        ) {
            val dataModel = arrListBig[position]
            itemView.findViewById<TextView>(R.id.txtListName).text = dataModel.title ?: ""
            // A null count counts as zero and shows the fixed string; otherwise with 3 of 5
            // purchased the text reads "3 <of> 5 <items_purchased>" using the localized words.
            if (dataModel.totalProductPurchaseCount ?: 0 < 1) {
                itemView.findViewById<TextView>(R.id.txtItemsPurchased).text =
                    activity.resources.getString(R.string.no_items_purchased)
            } else {
                itemView.findViewById<TextView>(R.id.txtItemsPurchased).text =
                    dataModel.totalProductPurchaseCount.toString() + " " + activity.resources.getString(
                        R.string.of
                    ) + " " + dataModel.totalBigListProducts
                        .toString() + " " + activity.resources.getString(R.string.items_purchased)
            }
            itemView.findViewById<TextView>(R.id.txtListName).typeface = Global.fontSemiBold
            itemView.findViewById<TextView>(R.id.txtDate).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtItemsPurchased).typeface = Global.fontRegular
            // Only a positive product total loads a thumbnail, from the first product's default
            // image (an empty URL if null); otherwise the placeholder drawable is set.
            if (dataModel.totalBigListProducts ?: 0 > 0) {
                Global.loadImagesUsingGlide(
                    activity as Context,
                    dataModel.bigListProducts?.get(0)?.productDefaultImage ?: "",
                    itemView.findViewById(R.id.imgList)
                )
            } else {
                itemView.findViewById<ImageView>(R.id.imgList)
                    .setImageResource(R.drawable.ic_placeholder_product)
            }
            // The arrow is mirrored for the non-English (right-to-left) layout
            if (Global.isEnglishLanguage(activity)) {
                itemView.findViewById<ImageView>(R.id.ivArrowEnd).rotation = 0f
            } else {
                itemView.findViewById<ImageView>(R.id.ivArrowEnd).rotation = 180f
            }
            // Both listeners capture the position from this bind; "openList" marks a tap on the
            // row and "openMenus" a tap on its menu icon.
            itemView.setOnClickListener {
                bigListingInterface.onItemClick("openList", position)
            }
            itemView.findViewById<ImageView>(R.id.imgMenu).setOnClickListener {
                bigListingInterface.onItemClick("openMenus", position)
            }
        }

    }
}
