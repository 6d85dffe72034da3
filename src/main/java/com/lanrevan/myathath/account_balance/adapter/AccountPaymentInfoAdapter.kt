/*
 * Lists payment options, each with a Glide-loaded icon, a name, a divider and a check mark. A tap
 * does not change the selection here: it reports "paymentSelection" and the position to
 * CheckoutInterface. The check mark follows each model's isSelected flag, so it changes only when
 * the row is bound again. The adapter keeps the caller's list by reference.
 */
package com.lanrevan.myathath.account_balance.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.account_balance.model.PaymentOptions
import com.lanrevan.myathath.checkout.interfaces.CheckoutInterface
import com.lanrevan.myathath.helper.Global

class AccountPaymentInfoAdapter(
    private val arrListPayments: ArrayList<PaymentOptions>,
    private val paymentInterface: CheckoutInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_account_payments, parent, false)
        return ItemViewHolderPayment(v, parent.context)
    }

    override fun getItemCount(): Int {
        // An empty list yields 0, so no rows are created or bound.
        return if (arrListPayments.size > 0) {
            arrListPayments.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates ItemViewHolderPayment, so this check just guards
        // the smart cast.
        if (holder is ItemViewHolderPayment) {
            holder.bind(arrListPayments, position, paymentInterface)
        }
    }

    /**
     * The id is simply the position, so an item's id changes whenever it moves in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position gets its own view type, so RecyclerView never reuses a holder from one
     * position at another. onCreateViewHolder ignores the type and inflates the same layout each
     * time.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolderPayment(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListPayments: ArrayList<PaymentOptions>,
            position: Int,
            paymentInterface: CheckoutInterface
        ) {
            val model = arrListPayments[position]
            // A missing model or icon falls back to an empty string, which is passed to the Glide
            // helper.
            val icon = model?.icon ?: ""
            Global.loadImagesUsingGlide(activity, icon, itemView.findViewById(R.id.imgPayment))

            itemView.findViewById<TextView>(R.id.txtName)!!.text = model?.name ?: ""

            // Only the last row hides its divider. For example, with 3 options, position 2 hides
            // it while positions 0 and 1 show it. Both branches set the visibility so a rebound
            // holder never keeps a stale state.
            if (position == arrListPayments.size - 1) {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontRegular

            // A null model is drawn as unchecked.
            if (model != null && model.isSelected) {
                itemView.findViewById<ImageView>(R.id.imgCheck)
                    .setImageResource(R.drawable.ic_done)
            } else {
                itemView.findViewById<ImageView>(R.id.imgCheck)
                    .setImageResource(R.drawable.ic_payment_unchecked)
            }
            itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener {
                // The position captured at bind time is what the listener reports.
                paymentInterface.onClickEvent("paymentSelection", position)
            }

        }

    }
}
