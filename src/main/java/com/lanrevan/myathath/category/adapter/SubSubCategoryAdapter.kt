/*
 * Shows a list of category items in a RecyclerView, each row an icon and a name, and reports taps
 * back by position. The adapter holds the list and passes the whole list plus the row index to
 * ItemViewHolder.bind. bind looks up the item, fills the views and connects the click to
 * CategoryInterface.onClickSubSubCategory. updateList swaps the backing list and redraws every
 * row.
 */
package com.lanrevan.myathath.category.adapter

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.category.interfaces.CategoryInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel

class SubSubCategoryAdapter(
    private var arrListSubSubCategory: ArrayList<CategoriesDataItemModel>,
    private val categoryInterface: CategoryInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder keeps parent.context because bind needs it to load images, check the language
        // and, cast to Activity, look up a dimension.
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_sub_sub_category, parent, false), parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListSubSubCategory.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(arrListSubSubCategory, position, categoryInterface)
        }
    }

    fun updateList(list: List<CategoriesDataItemModel>) {
        // The given list reference is kept as the new backing list, and notifyDataSetChanged
        // rebinds all rows because no per-item difference is computed.
        arrListSubSubCategory = list as ArrayList<CategoriesDataItemModel>
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListSubSubCategory: ArrayList<CategoriesDataItemModel>,
            position: Int,
            categoryInterface: CategoryInterface
        ) {

            val singleRow = arrListSubSubCategory[position]

            Global.loadImagesUsingGlide(
                context, singleRow.icon, itemView.findViewById(R.id.imgItemSubSubCategory)
            )
            itemView.findViewById<TextView>(R.id.txtItemSubSubCategory).text = singleRow.name

            // The text size is set, in pixels from Global.getDimension with 10, only when the
            // language is not English; in English the layout's own size stays.
            if (!Global.isEnglishLanguage(context)) {
                itemView.findViewById<TextView>(R.id.txtItemSubSubCategory).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    Global.getDimension(context as Activity, 10).toFloat()
                )
            }
            itemView.findViewById<TextView>(R.id.txtItemSubSubCategory).typeface =
                Global.getFontRegular()

            // The click reports the index this row was bound at, and the receiver maps it back
            // into its own list.
            itemView.setOnClickListener { categoryInterface.onClickSubSubCategory(position) }

        }
    }
}
