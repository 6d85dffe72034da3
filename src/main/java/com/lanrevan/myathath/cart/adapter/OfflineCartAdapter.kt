/*
 * Shows offline cart products as lv_item_cart rows in a RecyclerView and turns taps into
 * string-tagged events sent to CartInterface. onCreateViewHolder inflates a row and hands the
 * parent's context to the ViewHolder, and onBindViewHolder passes each nullable product with its
 * position to bind. bind sets spacing, text, charges, attribute rows, running-meter or quantity
 * controls and fonts, then installs the click listeners. Those listeners send "deleteCartOffline",
 * "moveToWishList", "updateCartOffline" with a new quantity, or "clickCartItemOffline". The
 * adapter only reads dataList, so the event receiver must change the list and notify the adapter
 * itself.
 */
package com.lanrevan.myathath.cart.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.interfaces.CartInterface
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Global

/**
 * dataList may hold null entries, and its size is the row count. A position passed back through
 * cartInterface is an index into this same list.
 */
class OfflineCartAdapter(private val dataList:List<ProductsDataModel?>, private val cartInterface: CartInterface) : RecyclerView.Adapter<OfflineCartAdapter.ViewHolder>() {

    // Inflate the item layout and create the ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself, while the parent
        // still supplies layout parameters for inflation.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_cart, parent, false)
         // The parent's context is kept for bind, which casts it to Activity for every Global
         // helper call. The RecyclerView must therefore be hosted with an Activity context.
         return ViewHolder(view, parent.context)
    }

    // Bind the data to the views for each item
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The entry may be null. bind() tolerates that.
        holder.bind(dataList[position], position, cartInterface)

    }

    // Return the total number of items
    override fun getItemCount(): Int = dataList.size

    // ViewHolder that binds an offline cart product to the item views
    class ViewHolder(itemView: View,context: Context) : RecyclerView.ViewHolder(itemView) {


        /**
         * This is the only context bind uses, for dimensions, language, prices, images and the
         * Activity casts.
         */
        val context=context
        fun bind(product: ProductsDataModel?, position: Int, cartInterface: CartInterface) {

            // New LayoutParams are built on every bind so spacing from an earlier position does
            // not carry over to a recycled holder. For example, a holder first bound at 0 has a
            // top margin, and when it is rebound at 5 it gets none.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            if (position == 0) {
                // Only the first row gets this top spacing. All rows get the bottom, start and end
                // spacing below.
                params.topMargin = Global.getDimension(context as Activity, 12)
            }
            params.bottomMargin = Global.getDimension(context as Activity, 8)
            // Start and end margins follow the layout direction, so right-to-left layouts mirror
            // them.
            params.setMarginStart(Global.getDimension(context as Activity?, 10))
            params.setMarginEnd( Global.getDimension(context as Activity?, 10))
            val cvMainHolder=itemView.findViewById(R.id.cvMainHolder) as MaterialCardView
            cvMainHolder.setLayoutParams(params)

            // For any language other than English, the product name gets tighter line spacing: 0.7
            // extra and a 0.7 multiplier.
            if(!Global.isEnglishLanguage(context as Activity))
            {
                itemView.findViewById<TextView>(R.id.txtName).setLineSpacing(0.7f, 0.7f)
            }


            val txtName = itemView.findViewById<TextView>(R.id.txtName)
            txtName.text = product?.name

            val txtPrice = itemView.findViewById<TextView>(R.id.txtPrice)
            txtPrice.text = Global.setPriceWithCurrency(
                context as Activity,
                product?.finalPrice
            )

            // A null product or image becomes an empty string before it reaches the Glide loader.
            val image = product?.image?:""
            val imgCartItem = itemView.findViewById<ImageView>(R.id.imgCartItem)
            Global.loadImagesUsingGlide(context, image, imgCartItem)

            val txtQuantity = itemView.findViewById<TextView>(R.id.txtQuantity)
            // The displayed quantity text is also the value the plus and minus listeners read
            // back. The row holds the working quantity, not the list.
            txtQuantity.text = product?.quantity



            // The delivery label and amount are shown together only when the parsed charge is
            // above zero. A value of "0" hides both.
            if (Global.stringToDouble(product?.deliveryCharge.toString()) > 0.0) {
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).text =
                    Global.setPriceWithCurrency(
                        context as Activity,
                        product?.deliveryCharge
                    )
                itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel)
                    .setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).setVisibility(View.VISIBLE)

            } else {
                itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel)
                    .setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.txtDeliveryCharges).setVisibility(View.GONE)
            }
            // Installation charges follow the same rule as delivery: both views are shown only for
            // a positive parsed amount.
            if (Global.stringToDouble(product?.installationCharge.toString()) > 0.0) {
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).text =
                    Global.setPriceWithCurrency(
                        context as Activity,
                        product?.installationCharge
                    )
                itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).setVisibility(View.VISIBLE)

            } else {
                itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.txtInstallationCharges).setVisibility(View.GONE)
            }

            // The divider between the two charges appears only when both are positive. For
            // example, delivery 5 with installation 0 hides it.
            if (Global.stringToDouble(product?.deliveryCharge.toString()) > 0.0 && Global.stringToDouble(product?.installationCharge.toString()) > 0.0)
            {
                itemView.findViewById<View>(R.id.viewVerticalDivLine).setVisibility(View.VISIBLE)
            }
            else
            {
                itemView.findViewById<View>(R.id.viewVerticalDivLine).setVisibility(View.GONE)
            }
            // A null product or sizeValue is treated as an empty size.
            if ((product?.sizeValue?.length ?: 0) > 0) {
                itemView.findViewById<LinearLayout>(R.id.linAttributeOne).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtAttr1).text = product?.sizeName + ":"
                itemView.findViewById<TextView>(R.id.txtAttr1Value).text = product?.sizeValue
            }
            else {
                itemView.findViewById<LinearLayout>(R.id.linAttributeOne).setVisibility(View.GONE)
                // The attribute divider is hidden here, but the check after both attribute blocks
                // decides its final visibility.
                itemView.findViewById<View>(R.id.viewVerticalLine).setVisibility(View.GONE)
            }
            // A null product or colorValue is treated as an empty colour.
            if ((product?.colorValue?.length ?: 0) > 0) {
                itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtAttr2).text =
                    product?.colorName + ":"
                itemView.findViewById<TextView>(R.id.txtAttr2Value).text =
                    product?.colorValue
            } else {
                itemView.findViewById<LinearLayout>(R.id.linAttributeTwo).setVisibility(View.GONE)
                itemView.findViewById<View>(R.id.viewVerticalLine).setVisibility(View.GONE)
            }

            // This runs after both attribute blocks and overrides their GONE with VISIBLE or
            // INVISIBLE. INVISIBLE keeps the divider's space in the layout, unlike GONE.
            if ((product?.colorValue.toString()).length > 0
                && (product?.sizeValue.toString()).length > 0
            ) {
                itemView.findViewById<View>(R.id.viewVerticalLine).setVisibility(View.VISIBLE)
            } else {
                itemView.findViewById<View>(R.id.viewVerticalLine).setVisibility(View.INVISIBLE)
            }
            // Running-meter products, where runningMeter is "1", show widths and lengths and hide
            // the quantity card. All other products keep the quantity card, and the width and
            // length block stays INVISIBLE, so it still takes up space.
            if ((product?.runningMeter.toString()) == "1") {
                itemView.findViewById<LinearLayout>(R.id.linFastRunning).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtWidths).text =
                    product?.widths
                itemView.findViewById<TextView>(R.id.txtLengths).text =
                    product?.lengths
                itemView.findViewById<CardView>(R.id.cardQty).setVisibility(View.GONE)
            } else {
                itemView.findViewById<LinearLayout>(R.id.linFastRunning).setVisibility(View.INVISIBLE)
                itemView.findViewById<CardView>(R.id.cardQty).setVisibility(View.VISIBLE)
            }

            // --------------- Font Apply

            itemView.findViewById<TextView>(R.id.txtName).typeface =  Global.fontMedium
            // Fonts are set again on every bind, so a reused holder always has the same typefaces
            // whatever it showed before.
            itemView.findViewById<TextView>(R.id.txtAttr1).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttr1Value).typeface =  Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtAttr2).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAttr2Value).typeface =  Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtPrice).typeface =  Global.fontBold
            itemView.findViewById<TextView>(R.id.txtQuantity).typeface =  Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtMoveToWishList).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtRemove).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtDeliveryChargesLabel).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtDeliveryCharges).typeface =  Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtInstallationChargesLabel).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtWidthsLabel).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtWidths).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtLengthsLabel).typeface =  Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtLengths).typeface =  Global.fontRegular

            // Listeners are replaced on each bind and capture the position from that bind. Events
            // therefore carry a valid index only after the adapter is notified of list changes.
            itemView.findViewById<TextView>(R.id.txtRemove).setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    // Events that carry no quantity pass an empty string as the third argument.
                    cartInterface.onCartClickEvent("deleteCartOffline", position, "")
                }

            })
            itemView.findViewById<TextView>(R.id.txtMoveToWishList).setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {

                    cartInterface.onCartClickEvent("moveToWishList", position, "")
                }

            })

            itemView.findViewById<ImageView>(R.id.imgPlus).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {

                    // The new quantity comes from the displayed text plus one, with no upper
                    // limit. For example, "3" becomes "4", which is shown first and then sent as
                    // "4".
                    var quantity: Int =
                       Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString()) + 1
                    itemView.findViewById<TextView>(R.id.txtQuantity).text = quantity.toString()

                    // The row text is already updated before this event, so the display changes
                    // even if the receiver does nothing.
                    cartInterface.onCartClickEvent("updateCartOffline", position, quantity.toString())
                }
            })

            // Decrease the quantity, never below 1
            itemView.findViewById<ImageView>(R.id.imgMinus).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {

                    // Decrease only happens when the displayed value is above 1. At "1" the tap
                    // changes nothing and sends no event, and "2" becomes "1" and is sent.
                    if (Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString()) > 1) {
                        var quantity: Int =
                           Global.stringToInt(itemView.findViewById<TextView>(R.id.txtQuantity).text.toString()) - 1
                        itemView.findViewById<TextView>(R.id.txtQuantity).text = quantity.toString()
                        cartInterface.onCartClickEvent("updateCartOffline", position, quantity.toString())
                    }

                }
            })

            //click item listener
            itemView.setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {

                    // A tap anywhere else on the row sends the item's position with an empty third
                    // argument.
                    cartInterface.onCartClickEvent("clickCartItemOffline", position, "")

                }


            })

        }
    }

}
