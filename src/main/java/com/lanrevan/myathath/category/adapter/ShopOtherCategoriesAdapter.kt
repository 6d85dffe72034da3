/*
 * Shows categories as cards with an icon and a name, leaves out the one whose id equals
 * subCategoryId, and reports taps through CategoryInterface.onClickShopOtherCategory.
 * onBindViewHolder passes the Activity, the list, the position, the callback and the current
 * subCategoryId to ItemViewHolder.bind. bind sizes the card and sets its margins, loads the icon,
 * and then either collapses the row or shows it. subCategoryId is a public var, so a caller can
 * change it, but rows only reflect the new value once they are bound again.
 */
package com.lanrevan.myathath.category.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.category.interfaces.CategoryInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.shops.model.CategoriesDataItemModel

class ShopOtherCategoriesAdapter(
    private val activity: Activity,
    private val arrListShopOtherCategories: ArrayList<CategoriesDataItemModel>,
    private val categoryInterface: CategoryInterface,
    var subCategoryId: Int?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_shop_category, parent, false), parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListShopOtherCategories.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(activity, arrListShopOtherCategories, position, categoryInterface, subCategoryId)
            }
        }
    }


    class ItemViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Copies the params the row got from being inflated against the RecyclerView, before bind
         * ever swaps in a 0 by 0 size. A hidden row can then be restored when its holder is
         * rebound for a visible item. The cast needs the row to be inflated with a RecyclerView
         * parent, as onCreateViewHolder does.
         */
        private val defaultLayoutParams =
            RecyclerView.LayoutParams(itemView.layoutParams as RecyclerView.LayoutParams)

        fun bind(
            activity: Activity,
            arrListShopOtherCategories: ArrayList<CategoriesDataItemModel>,
            position: Int,
            categoryInterface: CategoryInterface,
            subCategoryId: Int?
        ) {

            // Each card is 90 units wide from Global.getDimension and has 10 above and below. The
            // start margin is 10 for the first card and 8 for the rest, and only the last card
            // gets a 10 end margin.
            val params = LinearLayout.LayoutParams(
                Global.getDimension(activity, 90),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            if (position == 0) {
                params.setMarginStart(Global.getDimension(activity, 10))
            } else {
                params.setMarginStart(Global.getDimension(activity, 8))
            }

            // A list with one item passes both checks, so its single card gets 10 at both start
            // and end.
            if (position == arrListShopOtherCategories.size - 1) {
                params.setMarginEnd(Global.getDimension(activity, 10))
            }

            params.topMargin = Global.getDimension(activity, 10)
            params.bottomMargin = Global.getDimension(activity, 10)

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = params

            val item = arrListShopOtherCategories[position]

            val profileIconPath: String? = item.icon
            Global.loadImagesUsingGlide(
                context,
                profileIconPath,
                itemView.findViewById(R.id.imgItemSubCategory)
            )

            // The currently selected sub category is hidden from this list
            if (item.id == subCategoryId) {
                // Hiding alone would leave an empty slot, so the row is also forced to 0 by 0.
                // Both branches reset visibility and params because a recycled holder may still
                // carry the other state.
                itemView.visibility = View.GONE
                itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            } else {
                itemView.visibility = View.VISIBLE
                // A new copy of the saved params is used each time, so the stored default is never
                // the object the view goes on to change.
                itemView.layoutParams = RecyclerView.LayoutParams(defaultLayoutParams)
                itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = params
            }

            itemView.findViewById<TextView>(R.id.txtItemSubCategory).text = item.name
            itemView.findViewById<TextView>(R.id.txtItemSubCategory).typeface = Global.fontRegular

            itemView.setOnClickListener {
                // The position is the index in the full list, with the hidden item counted, so the
                // receiver must look it up in that same list.
                categoryInterface.onClickShopOtherCategory(position)
            }


        }
    }
}
