/*
 * Shows a list of categories as fixed-height rows, one per CategoriesDataItemModel, and reports
 * taps back through CategoriesInterfaces. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder hands the whole list, the position and the callback to ItemViewHolderRoom.bind.
 * bind then sets the row's size and margin, the icon, the name, the divider and the arrow
 * direction. The list is only read by position and never changed here, so the caller owns it and
 * must keep it in step with the adapter.
 */
package com.lanrevan.myathath.category.adapter

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.shops.interfaces.CategoriesInterfaces
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel

class CategoriesAdapter(
    private val arrListCategories: ArrayList<CategoriesDataItemModel>,
    private val categoriesInterfaces: CategoriesInterfaces,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The parent's context is kept in the holder, and bind casts it to Activity in the
        // non-English branch, so the RecyclerView must sit in an Activity context.
        return ItemViewHolderRoom(
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_categories, parent, false), parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListCategories.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolderRoom -> {
                holder.bind(arrListCategories, position, categoriesInterfaces)
            }

        }
    }

    /**
     * The id is just the index, so it follows the row's place in the list, not the item shown
     * there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position gets its own view type, and RecyclerView only hands a holder to rows of the
     * same type, so a holder is only rebound at the position it was made for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolderRoom(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListCategories: ArrayList<CategoriesDataItemModel>,
            position: Int,
            categoriesInterfaces: CategoriesInterfaces,
        ) {

            val item = arrListCategories[position]
            // Each row is full width and as tall as the _50sdp dimension; params are built fresh
            // on every bind, so a margin from an earlier bind never stays behind.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                activity.resources.getDimension(R.dimen._50sdp).toInt()
            )

            // Only the first row gets a _4sdp top gap; with three items, position 0 is pushed down
            // while positions 1 and 2 keep no top margin.
            if (position == 0) {
                params.topMargin =
                    activity.resources.getDimension(R.dimen._4sdp).toInt()
            }

            itemView.findViewById<RelativeLayout>(R.id.relMainHolder).layoutParams = params


            val profileIconPath: String? = item.icon
            Global.loadImagesUsingGlide(
                activity,
                profileIconPath,
                itemView.findViewById(R.id.imgProduct)
            )

            itemView.findViewById<TextView>(R.id.txtName).text = item.name

            // The divider is hidden under the last row only: for a list of 3, position 2 hides it
            // while 0 and 1 show it. Both branches set visibility because a holder can be bound
            // more than once.
            if (position == arrListCategories.size - 1) {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
            }

            // Outside English the arrow is turned 180 degrees and the name gets a pixel size from
            // Global.getDimension; in English the text keeps the size from the layout.
            if (Global.isEnglishLanguage(activity)) {
                itemView.findViewById<ImageView>(R.id.imgArrow).rotation = 0F
            } else {
                itemView.findViewById<ImageView>(R.id.imgArrow).rotation = 180F
                itemView.findViewById<TextView>(R.id.txtName)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(activity as Activity, 10).toFloat())
            }
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontRegular


            itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position captured at bind time is sent with the fixed action string, so
                    // the receiver must look it up in the same list it gave this adapter.
                    categoriesInterfaces.onCategoriesClickEvent("categorySelection", position)
                }
            })
        }
    }
}
