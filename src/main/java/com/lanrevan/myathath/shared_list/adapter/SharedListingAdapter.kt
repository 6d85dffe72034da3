/*
 * RecyclerView adapter that shows one row per shared list. Each row shows the title, a purchase
 * summary, the first product's image or a placeholder, and an arrow turned by language. Taps go
 * back through BigListingInterface as an action string with the row's position. The adapter passes
 * its activity, list and position into ViewHolder.bind on every bind.
 */
package com.lanrevan.myathath.shared_list.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.mylist.model.MyListDataModel

import kotlinx.android.synthetic.main.lv_item_big_listing.view.*

class SharedListingAdapter(
    private val activity: Activity,
    private val arrListShared: ArrayList<MyListDataModel>,
    private val bigListingInterface: BigListingInterface) :
    RecyclerView.Adapter<SharedListingAdapter.ViewHolder>() {

    // The id is the position, so it follows the slot rather than the model.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position becomes its own view type, so RecyclerView reuses a holder only for the same
    // position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

     // Ignores viewType and inflates the same row layout every time.
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lv_item_big_listing, parent, false), activity)
    }

    override fun onBindViewHolder(holder: SharedListingAdapter.ViewHolder, position: Int) {
        holder.bind(activity, arrListShared, position, bigListingInterface)
    }


    override fun getItemCount(): Int {
        return arrListShared.size
    }

    class ViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

        fun bind(activity: Activity, arrListBig: ArrayList<MyListDataModel>, position: Int, bigListingInterface: BigListingInterface) {
            val models = arrListBig[position]

            itemView.txtListName.text = models.title.orEmpty()

            // A null count counts as 0. With count 3 and total 10, the row reads "3", the of
            // string, "10", then the items_purchased string.
            if ((models.totalProductPurchaseCount ?: 0) < 1){
                itemView.txtItemsPurchased.text= activity.resources.getString(R.string.no_items_purchased)//no items purchased
            } else{
                itemView.txtItemsPurchased.text= models.totalProductPurchaseCount.toString()+" "+activity.resources.getString(R.string.of)+" "+models.totalBigListProducts+" "+activity.resources.getString(R.string.items_purchased)
            }


            // A null or empty product list falls to the placeholder. Setting it explicitly keeps a
            // reused row from showing an earlier image.
            if ((models.bigListProducts?.size ?: 0) > 0){
                Global.loadImagesUsingGlide(activity,
                    models.bigListProducts?.get(0)?.productDefaultImage.orEmpty(), itemView.imgList
                )

            }else{
                itemView.imgList.setImageResource(R.drawable.ic_placeholder_product)
            }


            // English keeps the arrow as drawn; any other language turns it 180 degrees.
            if (Global.isEnglishLanguage(activity)) {
                itemView.ivArrowEnd.rotation = 0f
            } else {
                itemView.ivArrowEnd.rotation = 180f
            }


            itemView.txtListName.typeface = Global.getFontSemiBold()
            itemView.txtDate.typeface = Global.getFontRegular()
            itemView.txtItemsPurchased.typeface = Global.getFontRegular()

            // Both listeners capture the position given at bind time and differ only by the action
            // string.
            itemView.setOnClickListener {
                bigListingInterface.onItemClick("openList",position)
            }

            itemView.imgMenu.setOnClickListener {
                bigListingInterface.onItemClick("openMenus", position)
            }
        }
    }
}
