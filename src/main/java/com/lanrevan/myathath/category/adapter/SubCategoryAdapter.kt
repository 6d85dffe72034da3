/*
 * Shows sub categories as fixed-width cards with an icon and a name, and reports taps through
 * CategoryInterface.onClickSubCategory. onBindViewHolder forwards the current list, the position
 * and the callback to ItemViewHolder.bind. updateList swaps in a new list and redraws every row.
 * Because bind casts its Context to Activity, the RecyclerView must live in an Activity context.
 */
package com.lanrevan.myathath.category.adapter

import android.app.Activity
import android.content.Context
import android.util.TypedValue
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

class SubCategoryAdapter(
    private var arrListSubCategory: ArrayList<CategoriesDataItemModel>,
    private val categoryInterface: CategoryInterface,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_sub_category, parent, false), parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListSubCategory.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListSubCategory, position, categoryInterface)
            }
        }

    }

    fun updateList(list: List<CategoriesDataItemModel>) {
        // The list passed in must really be an ArrayList or this cast throws. It is kept by
        // reference, not copied, and notifyDataSetChanged then rebinds every row since no per-item
        // change is worked out.
        arrListSubCategory = list as ArrayList<CategoriesDataItemModel>
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListSubCategory: ArrayList<CategoriesDataItemModel>,
            position: Int,
            categoryInterface: CategoryInterface,
        ) {

            val item = arrListSubCategory[position]

            // Each card is 93 units wide from Global.getDimension, used as pixels, and its params
            // are rebuilt on every bind.
            val dimension = Global.getDimension(context as Activity, 93)
            val params = LinearLayout.LayoutParams(
                dimension,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = params


            val profileIconPath: String? = item.icon
            Global.loadImagesUsingGlide(
                context,
                profileIconPath,
                itemView.findViewById(R.id.imgItemSubCategory)
            )

            itemView.findViewById<TextView>(R.id.txtItemSubCategory).text = item.name

            // Only non-English text is set to a pixel size of 10 units; English text keeps the
            // size from the layout.
            if (!Global.isEnglishLanguage(context)) {
                itemView.findViewById<TextView>(R.id.txtItemSubCategory)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        Global.getDimension(context as Activity, 10).toFloat()
                    )
            }

            itemView.findViewById<TextView>(R.id.txtItemSubCategory).typeface = Global.fontRegular

            itemView.setOnClickListener {
                // Sends the index bound here; after updateList that index points into the new
                // list.
                categoryInterface.onClickSubCategory(position)
            }


        }
    }
}
