/*
 * Shows products from a list as fixed-size cards, filling each card from a ProductDetailDataModel
 * and sending taps to a BigListingInterface as an action string plus the item's position. The
 * adapter holds the list, the type flag and the listener, and hands all of them to ViewHolder.bind
 * on every bind, so the holder keeps no row data of its own. bind sizes the card, image and image
 * container, fills the text and prices, and then picks the visible controls from the item's
 * purchased flag and the type: type 1 shows delete and the buyer line, type 2 shows a checkbox.
 * Every visibility that bind changes is set in both branches, so a reused row keeps nothing from
 * its last item.
 */
package com.lanrevan.myathath.list_details.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.joooonho.SelectableRoundedImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.willy.ratingbar.ScaleRatingBar

/**
 * type picks which per-row controls bind shows; only 1 and 2 are tested, so any other value hides
 * the delete icon, the checkbox and the buyer line.
 */
class ListDetailsItemAdapter(
    private val activity: Activity,
    private val type: Int,
    private val arrListItems: ArrayList<ProductDetailDataModel>,
    private val bigListingInterface: BigListingInterface
) :
    RecyclerView.Adapter<ListDetailsItemAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ListDetailsItemAdapter.ViewHolder, position: Int) {
        // bind gets the whole list and the position, not just the item, so its click lambdas
        // capture and report the position seen at bind time.
        holder.bind(activity, type, arrListItems, position, bigListingInterface)
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ListDetailsItemAdapter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_listing_item, parent, false)
        return ViewHolder(view, activity)
    }

    /**
     * The id is the position itself, so the id says nothing about which product sits in the row.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position; position 5 is never bound into the holder built for position 4.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {
        fun bind(
            activity: Activity,
            type: Int,
            arrListItems: ArrayList<ProductDetailDataModel>,
            position: Int,
            bigListingInterface: BigListingInterface
        ) {
            val model = arrListItems[position]
            // The card width comes from Global.getDimension(activity, 148), and its height wraps
            // the content.
            val cardViewLayoutParams =
                RelativeLayout.LayoutParams(Global.getDimension(activity, 148), ViewGroup.LayoutParams.WRAP_CONTENT)

            // Even positions get 8 at the start and 0 at the end, and odd positions get 4 at the
            // start and 8 at the end. When positions 0 and 1 sit side by side, the gap between
            // them is 0 + 4 and each outer edge gets 8.
            if (position % 2 == 0) {
                cardViewLayoutParams.marginStart = Global.getDimension(activity, 8)
                cardViewLayoutParams.topMargin = Global.getDimension(activity, 4)
                cardViewLayoutParams.bottomMargin = Global.getDimension(activity, 4)
                cardViewLayoutParams.marginEnd = 0
            } else {
                cardViewLayoutParams.marginStart = Global.getDimension(activity, 4)
                cardViewLayoutParams.marginEnd = Global.getDimension(activity, 8)
                cardViewLayoutParams.topMargin = Global.getDimension(activity, 4)
                cardViewLayoutParams.bottomMargin = Global.getDimension(activity, 4)
            }

            // A fresh LayoutParams object is made on each bind and replaces the card's margins and
            // size from the inflated layout.
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = cardViewLayoutParams

            //Layout params
            val imageViewLayoutParams =
                RelativeLayout.LayoutParams(
                    Global.getDimension(
                        activity,
                        148
                    ), Global.getDimension(activity, 148)
                )
            // The image is square, with both sides from the same 148 value as the card width.
            itemView.findViewById<SelectableRoundedImageView>(R.id.imgProduct).layoutParams = imageViewLayoutParams

            //Layout params
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Global.getDimension(activity, 148)
            )
            // The image container fills the card's width at the same fixed height as the image.
            itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams = layoutParams

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setBackgroundResource(R.drawable.bg_rounded_corners)

            // A missing image URL is passed on as an empty string.
            Global.loadImagesUsingGlide(
                activity,
                model?.productDefaultImage ?: "",
                itemView.findViewById(R.id.imgProduct)
            )

            itemView.findViewById<TextView>(R.id.txtName).text = model?.name ?: ""
            // The purchased_by string resource is formatted with purchasedBy, or with an empty
            // string when that is null.
            itemView.findViewById<TextView>(R.id.txtPurchaseBy).text = activity.getString(R.string.purchased_by, model?.purchasedBy ?: "")
            itemView.findViewById<TextView>(R.id.txtBrand).text = model?.brand?.name ?: ""
            // Prices stay strings, and a null price is sent to Global.setPriceWithCurrency as an
            // empty string.
            itemView.findViewById<TextView>(R.id.txtRegularPrice).text = Global.setPriceWithCurrency(activity, model?.regularPrice ?: "")
            itemView.findViewById<TextView>(R.id.txtFinalPrice).text = Global.setPriceWithCurrency(activity, model?.finalPrice ?: "")

            //Check discounted price
            val hasDiscountedPrice: Int =
                Global.getDiscountedPrice(model?.finalPrice ?: "", model?.regularPrice ?: "")

            // A result above zero from Global.getDiscountedPrice shows both prices: the regular
            // one struck through in the secondary color, the final one in the primary color.
            // Otherwise only the final price is shown.
            if (hasDiscountedPrice > 0) {
                itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags =
                    itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG;
                itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(
                    activity.resources.getColor(
                        R.color.primary_text_color
                    )
                )
                itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextColor(
                    activity.resources.getColor(
                        R.color.secondary_text_color
                    )
                )
            } else {
                itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(
                    activity.resources.getColor(
                        R.color.primary_text_color
                    )
                )
            }

            //Set avg rating
            if (model?.avgRatingPoint != null) {
                // The rating bar is shown only when avgRatingPoint is present, and its value is
                // converted to Float.
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).rating =
                    model?.avgRatingPoint?.toFloat()!!
            } else {
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.GONE
            }

            //Show badge
            Global.showBadge(
                activity,
                model?.isNew,
                model?.isSaleable,
                model?.finalPrice,
                model?.regularPrice,
                itemView.findViewById<TextView>(R.id.txtLabelText)
            )
            // The custom-made label is passed only the customMade field and its TextView.
            Global.showCustomBadge(
                activity,
                model?.customMade,
                itemView.findViewById<TextView>(R.id.txtCustomMade)
            )

            // Only purchased == 1 counts as purchased; null or any other value takes the else
            // branch. Purchased rows lose the delete icon and checkbox, show the background and
            // purchased images, and show the buyer line only for type 1.
            if (model?.purchased != null && model?.purchased == 1) {
                itemView.findViewById<ImageView>(R.id.imgDelete).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtPurchaseBy).visibility =
                    if (type == 1) View.VISIBLE else View.GONE
                itemView.findViewById<CheckBox>(R.id.checkItem).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imgBackground).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.imgPurchased).visibility = View.VISIBLE
            } else {
                // Unpurchased rows show the checkbox for type 2 and the delete icon for type 1,
                // and hide both overlay images.
                itemView.findViewById<TextView>(R.id.txtPurchaseBy).visibility = View.GONE
                itemView.findViewById<CheckBox>(R.id.checkItem).visibility =
                    if (type == 2) View.VISIBLE else View.GONE
                itemView.findViewById<ImageView>(R.id.imgDelete).visibility =
                    if (type == 1) View.VISIBLE else View.GONE

                itemView.findViewById<ImageView>(R.id.imgBackground).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.imgPurchased).visibility = View.GONE
            }

            //Set fonts
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.getFontMedium()
            // Fonts are fetched from Global and applied again on every bind.
            itemView.findViewById<TextView>(R.id.txtBrand).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtPurchaseBy).typeface = Global.getFontRegular()
            itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = Global.getFontMedium()
            itemView.findViewById<TextView>(R.id.txtLabelText).typeface = Global.getFontRegular()

            //Item, delete and check click listeners
            itemView.setOnClickListener {
                // Taps are told apart by the strings "openProduct", "removeProduct" and
                // "checkItem", so the listener must match these exact values.
                bigListingInterface.onItemClick("openProduct", position)
            }
            // The delete listener is attached even while the icon is hidden, and it reports the
            // position captured at bind time.
            itemView.findViewById<ImageView>(R.id.imgDelete).setOnClickListener {
                bigListingInterface.onItemClick("removeProduct", position)
            }
            itemView.findViewById<CheckBox>(R.id.checkItem).setOnClickListener {
                // The checkbox click only forwards the action, and the listener gets no checked
                // state with it.
                bigListingInterface.onItemClick("checkItem", position)
            }
        }
    }
}
