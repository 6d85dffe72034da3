/*
 * Shows gift card amounts as selectable price tiles. Each tile formats its model's amount with the
 * currency through Global helpers and styles itself from the model's isSelected flag: a selected
 * background with white text, or an unselected background with the primary text color. A tap only
 * passes the position to AmountInterface. Choosing and storing the selection is left to the
 * receiver, and the tile restyles only when it is rebound.
 */
package com.lanrevan.myathath.account_balance.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.account_balance.interfaces.AmountInterface
import com.lanrevan.myathath.account_balance.model.GiftCardModel
import com.lanrevan.myathath.helper.Global

/**
 * The activity is used for currency formatting and color lookups during bind.
 */
class GiftCardAmountAdapter(
    private val activity: Activity,
    private val arrListAmount: ArrayList<GiftCardModel>,
    private val amountInterface: AmountInterface
) : RecyclerView.Adapter<GiftCardAmountAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_gift_card_price, parent, false)
        return ViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListAmount.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(activity, arrListAmount, amountInterface, position)
    }

    class ViewHolder(itemView: View, private val context: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            activity: Activity,
            arrListAmount: ArrayList<GiftCardModel>,
            amountInterface: AmountInterface,
            position: Int
        ) {
            // The double amount is first turned into a string by Global.doubleToString, then
            // wrapped with the currency by Global.setPriceWithCurrency.
            itemView.findViewById<TextView>(R.id.txtAmount).text =
                Global.setPriceWithCurrency(
                    activity,
                    Global.doubleToString(arrListAmount[position].amount)
                )

            // Both branches set the background and the text color, because a recycled holder may
            // still carry the other state's styling.
            if (arrListAmount[position].isSelected) {
                itemView.findViewById<LinearLayout>(R.id.linAmount)
                    .setBackgroundResource(R.drawable.bg_price_selected)
                itemView.findViewById<TextView>(R.id.txtAmount)
                    .setTextColor(ContextCompat.getColor(activity, R.color.white))
            } else {
                itemView.findViewById<LinearLayout>(R.id.linAmount)
                    .setBackgroundResource(R.drawable.bg_price_unselected)
                itemView.findViewById<TextView>(R.id.txtAmount)
                    .setTextColor(ContextCompat.getColor(activity, R.color.primary_text_color))
            }

            // The medium font is applied on every bind, whichever state the tile is in.
            itemView.findViewById<TextView>(R.id.txtAmount).typeface = Global.fontMedium
            // The receiver gets the position captured when this tile was bound and decides which
            // amount becomes selected.
            itemView.findViewById<LinearLayout>(R.id.linAmount).setOnClickListener {
                amountInterface.onAmountClick(position)
            }
        }
    }
}
