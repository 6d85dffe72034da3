/*
 * Shows a read-only list of cart items, each row with product image, name, quantity, regular and
 * final price, optional delivery and installation charges, up to two configurable attributes, and
 * width and length for running-meter items. The list is fixed when the adapter is constructed, and
 * nothing here changes it afterwards. onCreateViewHolder inflates a row and hands the parent's
 * context to ItemViewHolder. onBindViewHolder passes the whole list and the position to bind. bind
 * reads the item at that position, fills the texts, shows or hides the optional sections, and
 * reapplies the shared Global typefaces on every bind.
 */
package com.lanrevan.myathath.order_summary.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.model.CheckItemStockItemModel
import com.lanrevan.myathath.helper.Global

/**
 * Entries may be null; bind then falls back to empty text and hides every optional section.
 */
class ConfirmationItemsAdapter(private val arrListItems: List<CheckItemStockItemModel?>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The row is inflated with attachToRoot false because RecyclerView attaches the row
        // itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_confirmation_items, parent, false)
        val context = parent.context
        // The parent's context is kept for image loading, string formatting and price formatting;
        // bind casts it to Activity, so the list must be hosted where parent.context is an
        // Activity.
        return ItemViewHolder(itemView, context)
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is ItemViewHolder -> holder.bind(arrListItems, position)
        }
    }

    /**
     * The id is the row index, so it identifies a position rather than a particular item.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position reports its own view type, so the recycled pool only returns a holder to a
     * row of the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolder(
        view: View,
        private val activity: Context
    ) : RecyclerView.ViewHolder(view) {

        // bind item data into the row views
        fun bind(arrListItems: List<CheckItemStockItemModel?>, position: Int) {
            // The index comes straight from RecyclerView, so it is within 0 until size; the
            // element itself may be null.
            val currentListItem = arrListItems[position]
            Global.loadImagesUsingGlide(
                activity,
                currentListItem?.productDefaultImage ?: "",
                itemView.findViewById(R.id.imgProduct)
            )
            itemView.findViewById<TextView>(R.id.txtName).text = currentListItem?.name ?: ""
            // The quantity, or an empty string when missing, is substituted into the R.string.qty
            // format.
            itemView.findViewById<TextView>(R.id.txtQty).text =
                activity.resources.getString(R.string.qty, currentListItem?.quantity ?: "")
            itemView.findViewById<TextView>(R.id.txtRegularPrice).text =
                Global.setPriceWithCurrency(activity as Activity, currentListItem?.regularPrice)
            itemView.findViewById<TextView>(R.id.txtFinalPrice).text =
                Global.setPriceWithCurrency(activity as Activity, currentListItem?.finalPrice)

            // The charge goes through toString and stringToDouble before the check, so the label
            // and value appear only when the parsed amount is above zero; an amount of 0 hides
            // both.
            if (Global.stringToDouble(currentListItem?.deliveryCharges.toString()) > 0) {
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).text =
                    Global.setPriceWithCurrency(
                        activity as Activity,
                        Global.doubleToString(currentListItem?.deliveryCharges)
                    )

                itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).visibility =
                    View.GONE
            }

            // Same rule as delivery: installation label and value show only for a parsed amount
            // above zero.
            if ((Global.stringToDouble(currentListItem?.installationPrice.toString())) > 0) {
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).text =
                    Global.setPriceWithCurrency(
                        activity as Activity,
                        Global.doubleToString(currentListItem?.installationPrice)
                    )

                itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).visibility =
                    View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).visibility =
                    View.GONE
            }
            // The divider between the two charge columns shows only when both are visible, e.g.
            // delivery 5 and installation 0 hides it.
            if ((Global.stringToDouble(currentListItem?.deliveryCharges.toString()) > 0) &&
                (Global.stringToDouble(currentListItem?.installationPrice.toString()) > 0)
            ) {

                itemView.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.VISIBLE
            } else {

                itemView.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.GONE
            }

            // Any exception while filling attributes is swallowed, so binding still continues with
            // the bottom divider, running-meter block and fonts.
            try {
                if (currentListItem?.configurableOption.isNullOrEmpty()) {
                    itemView.findViewById<LinearLayout>(R.id.linAttribute).visibility =
                        View.GONE
                } else {
                    itemView.findViewById<LinearLayout>(R.id.linAttribute).visibility =
                        View.VISIBLE

                    // Exactly one option uses only the first column; any other non-empty count
                    // uses the first two, so with three options the third is not shown.
                    if (currentListItem?.configurableOption?.size == 1) {

                        itemView.findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                            View.VISIBLE
                        itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                            View.GONE
                        itemView.findViewById<View>(R.id.viewVerticalLine).visibility =
                            View.GONE

                        // When the single option's type is null or empty, its name and value views
                        // are not written at all.
                        if (!currentListItem.configurableOption?.get(0)?.type.isNullOrEmpty()) {
                            itemView.findViewById<TextView>(R.id.txtAttr1).text = "${
                                currentListItem.configurableOption?.get(0)?.type
                            }:"
                            // The value shown is the first attribute of the option, or null when
                            // it has no attributes.
                            itemView.findViewById<TextView>(R.id.txtAttr1Value).text =
                                currentListItem.configurableOption?.get(0)?.attributes?.getOrNull(0)?.value
                        }
                    } else {
                        itemView.findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                            View.VISIBLE
                        itemView.findViewById<View>(R.id.viewVerticalLine).visibility = View.VISIBLE
                        itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                            View.VISIBLE
                        // With two or more options the type is written without an empty check, so
                        // a missing type appears as "null:".
                        itemView.findViewById<TextView>(R.id.txtAttr1).text = "${
                            currentListItem?.configurableOption?.get(0)?.type
                        }:"
                        itemView.findViewById<TextView>(R.id.txtAttr2).text =
                            "${currentListItem?.configurableOption?.get(1)?.type}:"

                        itemView.findViewById<TextView>(R.id.txtAttr1Value).text =
                            currentListItem?.configurableOption?.get(0)?.attributes?.getOrNull(0)?.value

                        itemView.findViewById<TextView>(R.id.txtAttr2Value).text =
                            currentListItem?.configurableOption?.get(1)?.attributes?.getOrNull(0)?.value
                    }
                }
            } catch (e: Exception) {

            }

            // The last row hides its bottom divider, e.g. with 3 items only position 2 does.
            if (position == arrListItems.size - 1) {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
            }

            // Only the value 1 shows the width and length block; null or any other value hides it.
            if (currentListItem?.isRunningMeter == 1) {
                itemView.findViewById<LinearLayout>(R.id.linFastRunning).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtWidths).text =
                    currentListItem.width ?: ""
                itemView.findViewById<TextView>(R.id.txtLengths).text =
                    currentListItem.length ?: ""
            } else {
                itemView.findViewById<LinearLayout>(R.id.linFastRunning).visibility = View.GONE
            }

            // Typefaces come from shared Global fields and are set on every bind, including on
            // views that the branches above hid.
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium

            itemView.findViewById<TextView>(R.id.txtAttr1).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttr1Value).typeface = Global.fontMedium

            itemView.findViewById<TextView>(R.id.txtAttr2).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttr2Value).typeface = Global.fontMedium

            itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = Global.fontBold
            itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = Global.fontBold

            itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).typeface =
                Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtDeliveryCharges).typeface = Global.fontMedium

            itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).typeface =
                Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtInstallationCharges).typeface = Global.fontMedium

            itemView.findViewById<TextView>(R.id.txtWidthsLabel).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtWidths).typeface = Global.fontRegular

            itemView.findViewById<TextView>(R.id.txtQty).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtLengthsLabel).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtLengths).typeface = Global.fontRegular
        }
    }

}
