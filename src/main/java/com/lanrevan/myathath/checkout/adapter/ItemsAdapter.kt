/*
 * Shows checkout line items in a RecyclerView, with one inflated row layout per item.
 * onBindViewHolder passes the whole list, the position, the interface and the activity to
 * ItemViewHolder.bind. bind fills in the product image, name, quantity and prices. It also shows
 * or hides the delivery and installation charges, up to two configurable attributes, and the
 * running-meter width and length. The adapter keeps a reference to the list it was given, and
 * getItemCount reads its current size.
 */
package com.lanrevan.myathath.checkout.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.model.CheckItemStockItemModel
import com.lanrevan.myathath.checkout.interfaces.CheckoutInterface
import com.lanrevan.myathath.helper.Global
import kotlinx.android.synthetic.main.lv_item_checkout_items.view.*

class ItemsAdapter(
    private val arrListItems: ArrayList<CheckItemStockItemModel>,
    private val itemsInterface: CheckoutInterface,
    private val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The item id is the position itself, so an id belongs to a slot in the list, not to a
    // particular product.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position gets its own view type, so RecyclerView never hands a holder from one position
    // to another. Every row is inflated on its own.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return ItemViewHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_checkout_items, parent, false),
            context = parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    // The type check guards the cast; onCreateViewHolder only ever creates ItemViewHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is ItemViewHolder) {
            holder.bind(arrListItems, position, itemsInterface, activity)
        }
    }

    class ItemViewHolder(view: View, private val context: Context) :
        RecyclerView.ViewHolder(view) {
        fun bind(
            arrListItems: ArrayList<CheckItemStockItemModel>,
            position: Int,
            itemsInterface: CheckoutInterface,
            activity: Activity
        ) {
            val model = arrListItems[position]

            Global.loadImagesUsingGlide(activity, model?.productDefaultImage ?: "", itemView.imgProduct)
            itemView.txtName.text = model?.name ?: ""
            // The quantity goes into the qty format string; a null quantity is passed as an empty
            // string.
            itemView.txtQty.text = activity.resources.getString(R.string.qty, model?.quantity ?: "")

            itemView.txtRegularPrice.text = Global.setPriceWithCurrency(activity,model?.regularPrice)
            itemView.txtFinalPrice.text = Global.setPriceWithCurrency(activity,model?.finalPrice)

            // The charge is read back as text and parsed to a double. The label and amount appear
            // only when it is above zero, so 0.0 hides both.
            val deliveryCharge = Global.stringToDouble(model?.deliveryCharges.toString())
            if(deliveryCharge > 0.0){
                itemView.txtDeliveryCharges.text = Global.setPriceWithCurrency(activity,Global.doubleToString(model?.deliveryCharges))

                itemView.txtDeliveryChargesLabel.visibility = View.VISIBLE
                itemView.txtDeliveryCharges.visibility = View.VISIBLE
            }else{
                itemView.txtDeliveryChargesLabel.visibility = View.GONE
                itemView.txtDeliveryCharges.visibility = View.GONE
            }

            // Installation uses the same rule: a positive parsed price shows the label and amount,
            // anything else hides them.
            val installationCharge = Global.stringToDouble(model?.installationPrice.toString())
            if(installationCharge > 0.0){
                itemView.txtInstallationCharges.text = Global.setPriceWithCurrency(activity,Global.doubleToString(model?.installationPrice))

                itemView.txtInstallationChargesLabel.visibility = View.VISIBLE
                itemView.txtInstallationCharges.visibility = View.VISIBLE
            }else{
                itemView.txtInstallationChargesLabel.visibility = View.GONE
                itemView.txtInstallationCharges.visibility = View.GONE
            }

            // The divider between the two charges appears only when both are positive. For
            // example, delivery 5.0 with installation 0.0 hides it.
            if(Global.stringToDouble(model?.deliveryCharges.toString()) > 0.0 && Global.stringToDouble(model?.installationPrice.toString()) > 0.0){
                itemView.viewVerticalDivLine.visibility = View.VISIBLE
            }else{
                itemView.viewVerticalDivLine.visibility = View.GONE
            }

            // Any exception thrown while filling the attributes is caught and dropped, and the
            // attribute views stay as they were when it happened.
            try {
                if(!model?.configurableOption.isNullOrEmpty()){
                    itemView.linAttribute.visibility = View.VISIBLE

                   // With exactly one option, only the first column is shown, and the second
                   // column and its separator are hidden.
                   if(model?.configurableOption?.size == 1){
                       itemView.linAttributeOne.visibility = View.VISIBLE
                       itemView.linAttributeTwo.visibility = View.GONE
                       itemView.viewVerticalLine.visibility = View.GONE

                       val attributeModel = model?.configurableOption?.get(0)
                       // The label and value are written only when the option's type is non-empty.
                       // Only the first attribute value of the option is displayed.
                       if(!attributeModel?.type.isNullOrEmpty()) {
                           itemView.txtAttr1.text = attributeModel?.type + ":"

                           itemView.txtAttr1Value.text = attributeModel?.attributes?.getOrNull(0)?.value
                       }
                   }else{
                       // Any other non-empty size fills two columns from options 0 and 1, and
                       // options after the second are not shown.
                       itemView.linAttributeOne.visibility = View.VISIBLE
                       itemView.viewVerticalLine.visibility = View.VISIBLE
                       itemView.linAttributeTwo.visibility = View.VISIBLE

                       itemView.txtAttr1.text = model?.configurableOption?.get(0)?.type + ":"
                       itemView.txtAttr2.text = model?.configurableOption?.get(1)?.type + ":"

                       itemView.txtAttr1Value.text = model?.configurableOption?.get(0)?.attributes?.getOrNull(0)?.value
                       itemView.txtAttr2Value.text = model?.configurableOption?.get(1)?.attributes?.getOrNull(0)?.value

                   }
                }else{
                    itemView.linAttribute.visibility = View.GONE
                }
            }catch (exception: Exception){}

            // Only the last row hides its bottom divider. With 3 items, position 2 hides it and
            // positions 0 and 1 show it.
            if(arrListItems!!.size-1 == position){
                itemView.viewDivLine.visibility = View.GONE
            }else{
                itemView.viewDivLine.visibility = View.VISIBLE
            }

            // The width and length block shows only when isRunningMeter is exactly 1; null or any
            // other value hides it.
            if(model?.isRunningMeter != null && model?.isRunningMeter == 1){
                itemView.linFastRunning.visibility = View.VISIBLE

                itemView.txtWidths.text = model?.width ?: ""
                itemView.txtLengths.text = model?.length ?: ""
            }else{
                itemView.linFastRunning.visibility = View.GONE
            }

            // The shared typefaces from Global are set again on every bind.
            itemView.txtName.typeface = Global.fontMedium
            itemView.txtAttr1.typeface = Global.fontRegular
            itemView.txtAttr1Value.typeface = Global.fontMedium
            itemView.txtAttr2.typeface = Global.fontRegular
            itemView.txtAttr2Value.typeface = Global.fontMedium
            itemView.txtRegularPrice.typeface = Global.fontBold
            itemView.txtFinalPrice.typeface = Global.fontBold
            itemView.txtDeliveryChargesLabel.typeface = Global.fontRegular
            itemView.txtDeliveryCharges.typeface = Global.fontMedium
            itemView.txtInstallationChargesLabel.typeface = Global.fontRegular
            itemView.txtInstallationCharges.typeface = Global.fontMedium
            itemView.txtQty.typeface = Global.fontMedium
            itemView.txtWidthsLabel.typeface = Global.fontRegular
            itemView.txtWidths.typeface = Global.fontRegular
            itemView.txtLengthsLabel.typeface = Global.fontRegular
            itemView.txtLengths.typeface = Global.fontRegular
        }
    }
}
