/*
 * Renders one row per filter model in a RecyclerView, with the full list and the row position
 * handed to each holder's bind. A row shows the filter title, a subtitle that sums up the selected
 * values, and a nested FilterDetailsAdapter list of those values. Sale and stock rows show a
 * switch instead, and other rows expand or collapse according to the model's isSelected flag. Row
 * and switch taps go to FilterInterface as "itemClick" or "switchClick" with the position. Nothing
 * here changes the models, so the caller must update the list and notify the adapter before any
 * change shows.
 */
package com.lanrevan.myathath.product_listing.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_listing.interfaces.FilterInterface
import com.lanrevan.myathath.product_listing.interfaces.UpdateClearTextEvent
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import com.suke.widget.SwitchButton
import net.cachapa.expandablelayout.ExpandableLayout
import java.util.Locale

class FilterListAdapter(
    private val activity: Activity,
    private var arrListFilterBrands: ArrayList<ProductListingAllFilterModel?>,
    private var isFrom: String,
    private var interfaceFilter: FilterInterface,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_filter_listing, parent, false)
        val context = parent.context

        return ItemViewHolder(view, context)
    }

    override fun getItemCount(): Int {
        return arrListFilterBrands.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(activity, arrListFilterBrands, isFrom, position, interfaceFilter)
        }
    }


    class ItemViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {
        fun bind(
            activity: Activity,
            arrListFilterBrands: ArrayList<ProductListingAllFilterModel?>?,
            isFrom: String,
            position: Int, interfaceFilter: FilterInterface,
        ) {
            // These params restore normal width and height for visible rows, because a reused
            // holder may still carry the 0x0 params set for a hidden row.
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            val model = arrListFilterBrands?.get(position)
            itemView.findViewById<TextView>(R.id.txtTitle).text =
                Global.firstLetterCaps(activity, model?.filterName.toString().lowercase(Locale.getDefault()))

            // Each selected value is added with a leading ", ", and count tracks how many were
            // added.
            var subTitle = ""
            var count = 0
            // The loop runs zero times when the model or its filterValues is null.
            for (i in 0 until (if (model != null && model.filterValues != null) model.filterValues?.size
                    ?: 0 else 0)) {
                if (model != null) {
                    if (model.filterValues?.get(i) != null && model.filterValues?.get(i)?.isSelected == true) {
                        subTitle = "$subTitle, " + model.filterValues?.get(i)?.name
                        count++
                    }
                }
            }
            // Price rows show the model's filterValue string instead of the selected-value
            // summary.
            if (model?.filterType == "price")
            {
                itemView.findViewById<TextView>(R.id.txtSubTitle).text = model?.filterValue
            }

            else if (subTitle.isNotEmpty()) {
                // substring(2) drops the first separator. For selected "Red" and "Blue", subTitle
                // is ", Red, Blue" and the text becomes "(2)Red, Blue".
                val strFilterSubTitle = subTitle.substring(2)
                itemView.findViewById<TextView>(R.id.txtSubTitle).text = "($count)" + strFilterSubTitle
            } else {
                itemView.findViewById<TextView>(R.id.txtSubTitle).text = ""
            }
            // The switch is on when either inSaleChecked or inStockChecked is true, so the same
            // row layout serves both sale and stock filters.
            itemView.findViewById<SwitchButton>(R.id.switchInSale).isChecked =
                model?.inSaleChecked == true || model?.inStockChecked == true
            if (model?.filterValues?.isNotEmpty() == true) {
                // The nested adapter gets the whole list plus this row's position, and its click
                // callback does nothing here.
                val adapter = FilterDetailsAdapter(activity, position,
                    object : UpdateClearTextEvent {
                        override fun onFilterItemClicked(
                            type: String?,
                            clickEvent: Boolean?,
                        ) {

                        }
                    }, false, arrListFilterBrands)
                itemView.findViewById<RecyclerView>(R.id.rvFilterDataList).layoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                itemView.findViewById<RecyclerView>(R.id.rvFilterDataList).adapter = adapter

            } else {
                // Clearing the adapter stops a recycled holder from still showing the previous
                // row's values.
                itemView.findViewById<RecyclerView>(R.id.rvFilterDataList).adapter = null
            }

            // Sale and stock rows hide the expandable area, the arrow and the subtitle, and show
            // only the switch. Every other type does the reverse.
            when (model?.filterType) {
                "sale", "stock" -> {
                    itemView.findViewById<ExpandableLayout>(R.id.elFilterDetail).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.imgArrow).visibility = View.GONE
                    itemView.findViewById<RelativeLayout>(R.id.relSaleSwitch).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtSubTitle).visibility = View.GONE
                }

                else -> {
                    itemView.findViewById<ExpandableLayout>(R.id.elFilterDetail).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.imgArrow).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.txtSubTitle).visibility = View.VISIBLE
                    itemView.findViewById<RelativeLayout>(R.id.relSaleSwitch).visibility = View.GONE

                    // An expanded row always turns the arrow to 90 degrees. A collapsed row uses 0
                    // degrees when Global.isEnglishLanguage is true and 180 otherwise.
                    if (model != null && model.isSelected) {
                        itemView.findViewById<ExpandableLayout>(R.id.elFilterDetail).expand()
                        itemView.findViewById<ImageView>(R.id.imgArrow).rotation = 90f
                    } else {
                        itemView.findViewById<ExpandableLayout>(R.id.elFilterDetail).collapse()
                        if (!Global.isEnglishLanguage(activity)) {
                            itemView.findViewById<ImageView>(R.id.imgArrow).rotation = 180f
                        } else {
                            itemView.findViewById<ImageView>(R.id.imgArrow).rotation = 0f
                        }
                    }

                }
            }


            // Hide the row for the filter type the listing was opened from
            if (isFrom.isNotEmpty())
            {
                // The match ignores case, so an isFrom of "Brand" hides a row whose filterType is
                // "brand".
                if (model?.filterType?.lowercase(Locale.getDefault()) == isFrom.lowercase(Locale.getDefault()))
                {
                    // Both the visibility and the zero-size params are set, and every other branch
                    // resets both, because holders are reused across positions.
                    itemView.visibility = View.GONE
                    itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                }
                else{
                    itemView.visibility = View.VISIBLE
                    itemView.layoutParams = params
                }
            }
            else{
                itemView.visibility = View.VISIBLE
                itemView.layoutParams = params
            }

            itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular

            // Listeners are set again on each bind, and each one reports the position this holder
            // was bound with.
            itemView.setOnClickListener {
                interfaceFilter.onClickFilterItem("itemClick", position)

            }

            // Only the switch's container LinearLayout reports "switchClick", while the rest of
            // the row reports "itemClick".
            itemView.findViewById<LinearLayout>(R.id.linSaleSwitch).setOnClickListener {
                interfaceFilter.onClickFilterItem("switchClick", position)
            }

        }
    }
}
