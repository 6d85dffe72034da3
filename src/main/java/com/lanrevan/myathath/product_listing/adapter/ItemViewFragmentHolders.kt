/*
 * Draws one checkbox row of a product filter list in a RecyclerView and toggles that option's
 * selection when the row is tapped. bind finds the option by the filter's index and the option's
 * index, then sets the title font and the checkbox drawable and tint from its isSelected flag. It
 * also shows or hides the divider and sets the margins from isFromFildetail. A tap flips
 * isSelected directly on the shared model, redraws the row and then calls onFilterItemClicked, so
 * the caller reads selections from the same list it passed in.
 */
package com.lanrevan.myathath.product_listing.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_listing.interfaces.UpdateClearTextEvent
import com.lanrevan.myathath.product_listing.model.ProductListingAllFilterModel
import com.lanrevan.myathath.product_listing.model.ProductListingOptionsModel

class ItemViewFragmentHolders(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

    fun bind(
        activity: Activity,
        selectedFilterItemPosition: Int,
        selectedFilterPosition: Int,
        onFilterItemClicked: UpdateClearTextEvent,
        isFromFildetail: Boolean,
        arrListFilterDataApi: List<ProductListingAllFilterModel?>
    ) {
        // Both lookups index lists directly, so an out-of-range position throws; a null filter
        // entry or null filterValues leaves selectedOption null.
        val prdListingAllFilterRoot = arrListFilterDataApi[selectedFilterPosition]
        val selectedOption: ProductListingOptionsModel? =
            (prdListingAllFilterRoot)?.filterValues?.get(selectedFilterItemPosition)
        // With a null option the string template prints the text "null".
        itemView.findViewById<TextView>(R.id.txtTitle).text = "${selectedOption?.name}"

        // Both branches set the font, drawable and tint because a recycled holder still shows
        // whatever the last bound row drew.
        if (selectedOption?.isSelected == true) {
            itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontBold
            itemView.findViewById<CheckBox>(R.id.checkFilter).background =
                activity.resources.getDrawable(R.drawable.ic_checkbox_checked)
            itemView.findViewById<CheckBox>(R.id.checkFilter).backgroundTintList =
                ColorStateList.valueOf(activity.resources.getColor(R.color.black))
        } else {
            itemView.findViewById<CheckBox>(R.id.checkFilter).background =
                activity.resources.getDrawable(R.drawable.ic_checkbox_unchecked)
            itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontRegular
            itemView.findViewById<CheckBox>(R.id.checkFilter).backgroundTintList =
                ColorStateList.valueOf(activity.resources.getColor(R.color.filter_icon))
        }


        // A new params object is built on every bind, so these margins replace any layout params
        // that relMain had before.
        var params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Rows outside the detail view stay compact with 4 as the margin value and no divider; the
        // detail view uses 12 and shows the divider.
        if (!isFromFildetail) {
            itemView.findViewById<View>(R.id.viewDivLine).visibility = View.GONE
            params.topMargin = Global.getDimension(activity, 4)
            params.bottomMargin = Global.getDimension(activity, 4)
        } else {
            itemView.findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
            params.topMargin = Global.getDimension(activity, 12)
            params.bottomMargin = Global.getDimension(activity, 12)
        }
        itemView.findViewById<RelativeLayout>(R.id.relMain).layoutParams = params

        // Setting the listener again on each bind replaces the old one, so a tap always acts on
        // the option captured by the latest bind.
        itemView.findViewById<LinearLayout>(R.id.linMainHolder).setOnClickListener {
            // The subject is nullable, so both false and null fall through to the else branch and
            // are treated as unselected.
            when (selectedOption?.isSelected) {
                true -> {
                    itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontRegular
                    itemView.findViewById<CheckBox>(R.id.checkFilter).background =
                        activity.resources.getDrawable(R.drawable.ic_checkbox_unchecked)
                    selectedOption?.isSelected = false

                    itemView.findViewById<CheckBox>(R.id.checkFilter).backgroundTintList =
                        ColorStateList.valueOf(activity.resources.getColor(R.color.filter_icon))
                }

                else -> {
                    itemView.findViewById<CheckBox>(R.id.checkFilter).background =
                        activity.resources.getDrawable(R.drawable.ic_checkbox_checked)
                    itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontBold
                    selectedOption?.isSelected = true

                    itemView.findViewById<CheckBox>(R.id.checkFilter).backgroundTintList =
                        ColorStateList.valueOf(activity.resources.getColor(R.color.black))
                }
            }
            // This call comes after the model update, so the listener already sees the new
            // isSelected value.
            onFilterItemClicked.onFilterItemClicked("", false)
        }
    }

}
