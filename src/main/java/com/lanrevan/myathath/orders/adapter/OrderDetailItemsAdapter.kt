/*
 * Shows the products of an order as RecyclerView rows, one per ProductDetailDataModel, all
 * inflated from the same layout. onCreateViewHolder builds an ItemViewHolder that keeps the
 * activity. onBindViewHolder hands that holder the whole list, the isBigList flag and the row
 * position, and bind then fills the row's name, quantity, prices, image and optional sections.
 * When isBigList is 1, every row shows a quantity of one and the purchase section is visible. Any
 * other value shows the item's own quantity and hides that section.
 */
package com.lanrevan.myathath.orders.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import kotlinx.android.synthetic.main.lv_item_order_details_items.view.*

class OrderDetailItemsAdapter(
    private val activity: Activity,
    private val isBigList: Int,
    private val arrListItems: ArrayList<ProductDetailDataModel>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The viewType is ignored, so every row uses the same layout. The view is inflated with
    // attachToRoot false because the RecyclerView attaches it itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context);
        val view: View = inflater
            .inflate(R.layout.lv_item_order_details_items, parent, false);
        return ItemViewHolder(view, activity);
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    // onCreateViewHolder only ever returns an ItemViewHolder, so this branch is always taken.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(
                    arrListItems, isBigList, position
                )
            }
        }
    }

    class ItemViewHolder(itemView: View, private val activity: Activity) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * bind receives the full list, not just the item, so it can tell whether this row is the
         * last one and hide the bottom divider.
         */
        fun bind(
            arrListItems: ArrayList<ProductDetailDataModel>,
            isBigList: Int,
            position: Int
        ) {

            val item = arrListItems[position]

            // A null name is shown as empty text, so a recycled row never keeps the previous
            // product's name.
            itemView.txtName.text = item.name ?: ""

            // In the big list every row shows a quantity of one
            itemView.txtQty.text = activity.resources.getString(
                R.string.qty,
                if (isBigList == 1)
                    1
                else
                    item.quantity ?: ""
            )

            // Both the regular and the final price are written on every bind, each formatted with
            // the activity as context.
            itemView.txtRegularPrice.text = Global.setPriceWithCurrency(
                activity,
                item.regularPrice
            )
            itemView.txtFinalPrice.text = Global.setPriceWithCurrency(
                activity,
                item.finalPrice

            )
            Global.loadImagesUsingGlide(
                activity,
                item.productDefaultImage ?: "",
                itemView.imgProduct
            )

            // The charge is turned into a string and parsed back to a double for the check. The
            // label and the amount appear only when the value is above zero. Both views are set in
            // each branch because a recycled holder would otherwise keep the last row's
            // visibility.
            if (Global.stringToDouble(item.deliveryCharges.toString()) > 0) {
                itemView.txtDeliveryCharges.text = Global.setPriceWithCurrency(
                    activity,
                    Global.doubleToString(item.deliveryCharges)
                )
                itemView.txtDeliveryChargesLabel.visibility = View.VISIBLE
                itemView.txtDeliveryCharges.visibility = View.VISIBLE
            } else {
                itemView.txtDeliveryChargesLabel.visibility = View.GONE
                itemView.txtDeliveryCharges.visibility = View.GONE
            }

            if (Global.stringToDouble(item.installationPrice.toString()) > 0) {
                itemView.txtInstallationCharges.text = Global.setPriceWithCurrency(
                    activity,
                    Global.doubleToString(item.installationPrice)
                )
                itemView.txtInstallationChargesLabel.visibility = View.VISIBLE
                itemView.txtInstallationCharges.visibility = View.VISIBLE
            } else {
                itemView.txtInstallationChargesLabel.visibility = View.GONE
                itemView.txtInstallationCharges.visibility = View.GONE
            }

            // The divider between the two charge blocks shows only when both are visible. For
            // example, delivery 5 with installation 0 hides it.
            if (Global.stringToDouble(item.deliveryCharges.toString()) > 0
                && Global.stringToDouble(item.installationPrice.toString()) > 0
            )
                itemView.viewVerticalDivLine.visibility = View.VISIBLE
            else
                itemView.viewVerticalDivLine.visibility = View.GONE

            // Missing options or attributes simply leave the attribute views unchanged
            try {
                // One option shows only the first attribute group. Two or more options show the
                // first two groups, and any option past index 1 is not displayed.
                if (item.configurableOption != null && !item.configurableOption.isNullOrEmpty()) {
                    itemView.linAttribute.visibility = View.VISIBLE

                    if (item.configurableOption != null && item.configurableOption?.size == 1) {
                        itemView.linAttributeOne.visibility = View.VISIBLE
                        itemView.linAttributeTwo.visibility = View.GONE
                        itemView.viewVerticalLine.visibility = View.GONE
                        // The first attribute texts are written only when the option's type is
                        // non-empty; otherwise the views keep whatever they held before.
                        if (item.configurableOption?.get(0)?.type != null && !item.configurableOption?.get(
                                0
                            )?.type.isNullOrEmpty()
                        ) {
                            itemView.txtAttr1.text =
                                item.configurableOption?.get(0)?.type + ":"
                            itemView.txtAttr1Value.text =
                                item.configurableOption?.get(0)?.attributes?.get(0)?.value
                        }
                    } else {
                        // In this branch both groups and the line between them are made visible,
                        // and option 1 is read without checking the list size.
                        itemView.linAttributeOne.visibility = View.VISIBLE
                        itemView.viewVerticalLine.visibility = View.VISIBLE
                        itemView.linAttributeTwo.visibility = View.VISIBLE

                        itemView.txtAttr1.text =
                            item.configurableOption?.get(0)?.type + ":"
                        itemView.txtAttr2.text = item.configurableOption?.get(1)?.type + ":"
                        itemView.txtAttr1Value.text =
                            item.configurableOption?.get(0)?.attributes?.get(0)?.value
                        itemView.txtAttr2Value.text =
                            item.configurableOption?.get(1)?.attributes?.get(0)?.value
                    }
                } else {
                    itemView.linAttribute.visibility = View.GONE
                }
            } catch (e: Exception) {
            }

            // Only the last row hides its bottom divider. For example, with 3 items the row at
            // position 2 hides it.
            if (position == arrListItems.size - 1)
                itemView.viewDivLine.visibility = View.GONE
            else
                itemView.viewDivLine.visibility = View.VISIBLE

            // The width and length section appears only when isRunningMeter equals 1; null or any
            // other value hides it.
            if (item.isRunningMeter != null && item.isRunningMeter == 1) {
                itemView.linFastRunning.visibility = View.VISIBLE
                itemView.txtWidths.text = item.width ?: ""
                itemView.txtLengths.text = item.length ?: ""
            } else {
                itemView.linFastRunning.visibility = View.GONE
            }

            itemView.linPurchase.visibility = if (isBigList == 1) View.VISIBLE else View.GONE

            // The purchaser text view is written only when purchasedBy is non-null and non-empty.
            if (item.purchasedBy != null && item.purchasedBy.toString().length > 0) {
                itemView.txtPurchaseBy.text = item.purchasedBy ?: ""
            }

            // Typefaces come from the shared fonts in Global and are reapplied on every bind, not
            // once when the holder is created.
            itemView.txtName.typeface = Global.fontMedium
            itemView.txtAttr1.typeface = Global.fontRegular
            itemView.txtAttr1Value.typeface = Global.fontMedium
            itemView.txtAttr2.typeface = Global.fontRegular
            itemView.txtAttr2Value.typeface = Global.fontMedium
            itemView.txtRegularPrice.typeface = Global.fontBold
            itemView.txtFinalPrice.typeface = Global.fontBold
            itemView.txtDeliveryChargesLabel.typeface = Global.fontRegular
            itemView.txtDeliveryCharges.typeface = Global.fontMedium
            itemView.txtQty.typeface = Global.fontMedium
            itemView.txtInstallationChargesLabel.typeface = Global.fontRegular
            itemView.txtInstallationCharges.typeface = Global.fontMedium
            itemView.txtWidthsLabel.typeface = Global.fontRegular
            itemView.txtWidths.typeface = Global.fontRegular
            itemView.txtLengthsLabel.typeface = Global.fontRegular
            itemView.txtLengths.typeface = Global.fontRegular

        }
    }
}
