/*
 * A RecyclerView adapter that shows a list of orders, one card per order, built mostly from each
 * order's first item. onCreateViewHolder inflates lv_item_my_orders for every view type and hands
 * the parent's context to an ItemViewHolder. onBindViewHolder passes the whole list, the position
 * and the OrderInterface to bind, which reads the order, fills the card, styles the placed-on date
 * and wires the card click. bind casts that context to Activity, so the RecyclerView must sit in
 * an Activity context.
 */
package com.lanrevan.myathath.orders.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.orders.interfaces.OrderInterface
import com.lanrevan.myathath.orders.model.OrderListDataModel

/**
 * Holds the caller's list and callback by reference; rows show whatever the list holds at the
 * moment they are bound.
 */
class MyOrdersAdapter(
    private val arrListMyOrders: ArrayList<OrderListDataModel>,
    private val orderInterface: OrderInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * viewType is ignored here: each type, one per position, inflates the same row layout.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val inflatedView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_my_orders, parent, false)
        // The parent's context becomes the holder's context, which bind later casts to Activity.
        return ItemViewHolder(inflatedView, parent.context)

    }

    override fun getItemCount(): Int = arrListMyOrders.size

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Only an ItemViewHolder is bound; since onCreateViewHolder creates nothing else, this
        // check passes for every row.
        val itemHolder: ItemViewHolder?
        if (holder is ItemViewHolder) {
            itemHolder = holder
            // The holder gets the full list and indexes it itself, so position must still be valid
            // for the list.
            itemHolder.bind(arrListMyOrders, position, orderInterface)
        }


    }

    /**
     * The id is the position, so an order's id changes if it moves in the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so a holder made for one position is never reused
        // for another; 30 orders mean up to 30 separate view pools.
        return position
    }


    // Static inner class to initialize the views of rows
    class ItemViewHolder(view: View, private val activity: Context) : RecyclerView.ViewHolder(view) {


        /**
         * Fills one card from arrListMyOrders[position]; for lists such as items and
         * configurableOption only index 0, or 0 and 1, are read.
         */
        @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
        fun bind(
            arrListMyOrders: ArrayList<OrderListDataModel>,
            position: Int,
            orderInterface: OrderInterface
        ) {
            var timeFormatted = ""
            val item: OrderListDataModel = arrListMyOrders[position]
            // An exception anywhere in this block ends the rest of it silently; the typeface,
            // arrow-rotation and click steps after the block still run.
            try {
                Global.loadImagesUsingGlide(
                    activity,
                    item.items?.get(0)?.productDefaultImage,
                    itemView.findViewById(R.id.imgProduct)
                )
                // Exactly 1 shows the gift icon; any other value hides it.
                if (item.isBigList == 1) {
                    itemView.findViewById<ImageView>(R.id.imgGift).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.imgGift).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.txtOrderNumber).text =
                    activity.resources.getString(R.string.order_number_hash, item.orderNumber)
                itemView.findViewById<TextView>(R.id.txtOrderStatus).text = item.status
                itemView.findViewById<TextView>(R.id.txtName).text =
                    item.items?.get(0)?.name
                itemView.findViewById<TextView>(R.id.txtFinalPrice).text =
                    (Global.setPriceWithCurrency(activity as Activity,
                        Global.doubleToString(item.total)))
                // A null createDate is passed to the formatter as an empty string.
                timeFormatted = Global.getFormattedDateWithSuffix(
                    "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'",
                    item.createDate ?: ""
                )
                var strTime =
                    (activity as Activity).resources.getString(R.string.order_placed_on)
                // The resource string is the format and timeFormatted its single argument.
                strTime = String.format(strTime, timeFormatted)
                // The three spans share one range: the first occurrence of timeFormatted in
                // strTime. For "Placed on 3rd Jan" with "3rd Jan", that is 10 to 17. If the date
                // text is not found, indexOf gives -1 and setSpan throws into the outer catch.
                val sp = SpannableString(strTime)
                sp.setSpan(
                    Global.fontMedium?.let {
                        CustomTypefaceSpan(
                            "",
                            it
                        )
                    }, strTime.indexOf(timeFormatted),
                    strTime.indexOf(timeFormatted) + timeFormatted.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                sp.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            activity,
                            R.color.primary_text_color
                        )
                    ),
                    strTime.indexOf(timeFormatted),
                    strTime.indexOf(timeFormatted) + timeFormatted.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                // getDimensionPixelSize returns whole pixels, and AbsoluteSizeSpan with one int
                // argument treats its size as pixels.
                val pixel = activity.resources.getDimensionPixelSize(R.dimen.SubTitleTextSize)
                sp.setSpan(
                    AbsoluteSizeSpan(pixel),
                    strTime.indexOf(timeFormatted),
                    strTime.indexOf(timeFormatted) + timeFormatted.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                itemView.findViewById<TextView>(R.id.txtOrderedDate).text = sp
                // Shows the first item's quantity, or an empty text when the item or quantity is
                // missing.
                itemView.findViewById<TextView>(R.id.txtQty).text =
                    item.items?.get(0)?.quantity?.toString() ?: ""


                // A failure in the option section, such as a missing option or empty attributes
                // list, ends only this section; status colour and item count still run.
                try {
                    // A null or empty option list hides the whole attribute row.
                    if (!item.items?.get(0)?.configurableOption.isNullOrEmpty()) {
                        itemView.findViewById<LinearLayout>(R.id.linAttribute).visibility =
                            View.VISIBLE
                        // With exactly one option, only the first column shows and the divider is
                        // hidden.
                        if (item.items?.get(0)?.configurableOption?.size == 1) {

                            itemView.findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                                View.VISIBLE
                            itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                                View.GONE
                            itemView.findViewById<View>(R.id.viewVerticalLine).visibility = View.GONE

                            // A null or empty type leaves the first column's texts as they were.
                            if (!item.items?.get(0)?.configurableOption!![0].type.isNullOrEmpty()) {
                                itemView.findViewById<TextView>(R.id.txtAttr1).text =
                                    item.items?.get(0)?.configurableOption?.get(0)?.type + ":"
                                itemView.findViewById<TextView>(R.id.txtAttr1Value).text =
                                    item.items?.get(0)?.configurableOption?.get(0)?.attributes?.get(0)?.value
                            }
                        } else {
                            // Two or more options: both columns and the divider show, filled from
                            // options 0 and 1; later options are not shown.
                            itemView.findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                                View.VISIBLE
                            itemView.findViewById<View>(R.id.viewVerticalLine).visibility = View.VISIBLE
                            itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                                View.VISIBLE
                            itemView.findViewById<TextView>(R.id.txtAttr1).text =
                                item.items?.get(0)?.configurableOption?.get(0)?.type + ":"
                            itemView.findViewById<TextView>(R.id.txtAttr2).text =
                                item.items?.get(0)?.configurableOption?.get(1)?.type + ":"
                            // Each option shows only the value of its first attribute.
                            itemView.findViewById<TextView>(R.id.txtAttr1Value).text =
                                item.items?.get(0)?.configurableOption?.get(0)?.attributes?.get(0)?.value
                            itemView.findViewById<TextView>(R.id.txtAttr2Value).text =
                                item.items?.get(0)?.configurableOption?.get(1)?.attributes?.get(0)?.value
                        }

                    } else {
                        itemView.findViewById<LinearLayout>(R.id.linAttribute).visibility = View.GONE
                    }
                } catch (e: Exception) {

                }

                // Color.parseColor throws IllegalArgumentException for text it cannot parse, which
                // skips the item-count step below.
                itemView.findViewById<TextView>(R.id.txtOrderStatus)
                    .setTextColor(Color.parseColor(item.statusColor))
                // A null items list makes !! throw into the outer catch.
                if (item.items?.size!! > 0) {
                    if (item.items.size == 1) {
                        itemView.findViewById<TextView>(R.id.txtCount).visibility = View.GONE
                    } else {
                        // The count shown excludes the first item: 3 items give "2".
                        val count = item.items.size - 1
                        itemView.findViewById<TextView>(R.id.txtCount).text =
                            (activity as Activity).resources.getString(
                                R.string.order_count,
                                count.toString()
                            )
                        itemView.findViewById<TextView>(R.id.txtCount).visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {

            }

            // Fonts are applied after the try block, so a card gets them even if filling it failed
            // partway.
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = Global.fontBold
            itemView.findViewById<TextView>(R.id.txtOrderedDate).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtOrderNumber).typeface = Global.fontBold
            itemView.findViewById<TextView>(R.id.txtOrderStatus).typeface = Global.fontBold
            itemView.findViewById<TextView>(R.id.txtCount).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtAttr1).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttr1Value).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtAttr2).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttr2Value).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtQtyLabel).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtQty).typeface = Global.fontMedium

            // For any language other than English, the forward arrow is mirrored horizontally.
            if (!Global.isEnglishLanguage(activity)) {
                itemView.findViewById<ImageView>(R.id.imgForward).rotationY = 180f
            }

            // The click reports "orderDetails" with the position captured at bind time.
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setOnClickListener {
                orderInterface.onOrderClickEvent(
                    "orderDetails",
                    position
                )
            }

        }
    }

}
