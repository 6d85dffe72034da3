/*
 * Binds each payment method row of the list it was given: icon loaded through Global, name,
 * divider and check icon. The adapter keeps no selection of its own. Whoever changes a row's
 * selected flag must notify the adapter for the icons to change.
 */
package com.lanrevan.myathath.checkout.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.model.CheckItemStockPaymentMethods
import com.lanrevan.myathath.checkout.interfaces.CheckoutInterface
import com.lanrevan.myathath.helper.Global

/**
 * Lists the checkout payment methods and marks the selected one with a check icon. Row taps are
 * only reported, as "paymentSelection" with the row position; the activity changes the selection.
 */
class PaymentInfoAdapter(
    private val arrListPayments: ArrayList<CheckItemStockPaymentMethods>,
    private val checkoutInterface: CheckoutInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_account_payments, parent, false)
        // The parent's context is kept for the Glide image load in bind.
        return ItemViewHolderPayment(v, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListPayments.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only makes ItemViewHolderPayment, so this check always passes.
        if (holder is ItemViewHolderPayment) {
            holder.bind(arrListPayments, position, checkoutInterface)
        }
    }

    class ItemViewHolderPayment(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListPayments: ArrayList<CheckItemStockPaymentMethods>,
            position: Int,
            checkoutInterface: CheckoutInterface
        ) {
            // The whole list is passed instead of the row so bind can compare the position with
            // the list size for the divider.
            val model = arrListPayments[position]
            Global.loadImagesUsingGlide(activity, model.icon ?: "", itemView.findViewById(R.id.imgPayment))

            itemView.findViewById<TextView>(R.id.txtName).text = model.name ?: ""
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontRegular

            // Only the last row hides its divider.
            itemView.findViewById<View>(R.id.viewDivLine).visibility =
                if (position == arrListPayments.size - 1) View.GONE else View.VISIBLE

            // A selected row shows ic_done, every other row the unchecked icon.
            itemView.findViewById<ImageView>(R.id.imgCheck).setImageResource(
                if (model.selected) R.drawable.ic_done else R.drawable.ic_payment_unchecked)

            itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener {
                // The position captured here is the one from this bind, so the list must be
                // rebound after rows move for taps to report the right row.
                checkoutInterface.onClickEvent("paymentSelection", position)
            }
        }
    }
}
