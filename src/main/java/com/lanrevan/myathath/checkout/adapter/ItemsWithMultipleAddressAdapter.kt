/*
 * Shows checkout items in a RecyclerView, each with its own delivery address, product details and
 * charges. onCreateViewHolder inflates one row layout and wraps it in an ItemViewHolder.
 * onBindViewHolder passes the whole list, the position, the CheckoutInterface and the Activity to
 * bind. bind fills every field, applies fonts and sends "Change" taps back through the interface.
 */
package com.lanrevan.myathath.checkout.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.checkout.interfaces.CheckoutInterface
import com.lanrevan.myathath.checkout.model.CheckoutItemModel
import com.lanrevan.myathath.helper.Global

/**
 * The Activity is kept so bind can hand it to Global for Glide image loading and currency
 * formatting.
 */
class ItemsWithMultipleAddressAdapter(
    private val arrListItems: ArrayList<CheckoutItemModel>,
    private val itemsInterface: CheckoutInterface,
    private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_checkout_multiple_address, parent, false)
        // The holder stores parent.context, but bind works with the adapter's Activity instead.
        return ItemViewHolder(view,parent.context)
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only ItemViewHolder is bound. onCreateViewHolder returns nothing else, so every row
        // reaches bind.
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListItems, position, itemsInterface, activity)
            }
        }

    }

    class ItemViewHolder(
        view: View,
        private val activity: Context
    ) : RecyclerView.ViewHolder(view) {
        /**
         * bind takes the whole list rather than one item so it can compare the position with the
         * last index when setting the divider.
         */
        fun bind(
            arrListItems: ArrayList<CheckoutItemModel>,
            position: Int,
            itemsInterface: CheckoutInterface,
            activity: Activity
        ) {
            val item_model = arrListItems[position]
            Global.loadImagesUsingGlide(activity,item_model.image,itemView.findViewById<ImageView>(R.id.imgProduct))
            itemView.findViewById<TextView>(R.id.txtName).text = item_model.name
            // Attribute labels are fixed strings here rather than values from the model, so every
            // row shows "Color:" and "Size:".
            itemView.findViewById<TextView>(R.id.txtLabelAttributeOne).text = "Color:"
            itemView.findViewById<TextView>(R.id.txtAttributeOne).text = item_model.color

            itemView.findViewById<TextView>(R.id.txtLabelAttributeTwo).text = "Size:"
            itemView.findViewById<TextView>(R.id.txtAttributeTwo).text = item_model.size

            // Final price, installation charge and delivery charge are each formatted by the same
            // Global helper with the Activity.
            itemView.findViewById<TextView>(R.id.txtFinalPrice).text = Global.setPriceWithCurrency(activity,item_model.final_price)
            itemView.findViewById<TextView>(R.id.txtInstallationCharges).text = Global.setPriceWithCurrency(activity,item_model.installation_charge)
            itemView.findViewById<TextView>(R.id.txtDeliveryCharges).text = Global.setPriceWithCurrency(activity,item_model.delivery_charge)

            itemView.findViewById<TextView>(R.id.txtLabelName).text = item_model.address_name
            itemView.findViewById<TextView>(R.id.txtMobileNo).text = item_model.phone
            itemView.findViewById<TextView>(R.id.txtAddress).text = item_model.address

            // The regular price is always hidden, even though its typeface is still set further
            // down.
            itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
            // OR adds the underline to the existing paint flags without clearing the others.
            // Repeating it when a view is rebound changes nothing.
            itemView.findViewById<TextView>(R.id.txtChange).paintFlags =
                itemView.findViewById<TextView>(R.id.txtChange).paintFlags or Paint.UNDERLINE_TEXT_FLAG

            // No divider below the last item
            if (arrListItems.size-1==position)
            // Both branches set visibility because recycled rows keep earlier state. With 3 items,
            // position 2 hides the divider and positions 0 and 1 show it, even if their view was
            // last used for the final row.
            itemView.findViewById<View>(R.id.viewDivLine).visibility = View.GONE else
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE

            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtLabelAttributeOne).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttributeOne).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtLabelAttributeTwo).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttributeTwo).typeface = Global.fontRegular

            itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = Global.fontBold
            itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = Global.fontBold
            itemView.findViewById<TextView>(R.id.txtLabelName).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtChange).typeface = Global.fontLight
            itemView.findViewById<TextView>(R.id.txtMobileNo).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAddress).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtDeliveryCharges).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtInstallationCharges).typeface = Global.fontMedium

            // Each bind installs a new listener, so the position reported is the one from the
            // latest bind.
            itemView.findViewById<TextView>(R.id.txtChange).setOnClickListener {
                // The event key "changeAddressCheckout" and the row position are how the interface
                // knows which item's address to change.
                itemsInterface.onClickEvent("changeAddressCheckout", position)
            }

        }

    }

}
