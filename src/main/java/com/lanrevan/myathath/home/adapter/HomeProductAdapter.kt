/*
 * Binds a list of HomeCollectionModel products to product cards in a RecyclerView, inflating
 * lv_item_product_listing for every row and filling it in ItemViewHolderFeatured.bind. Data flows
 * from the constructor's list through onBindViewHolder, which hands the list, the row position and
 * the constructor values to bind. bind reads the item at that position and fills image, name,
 * brand, prices, badges, rating and notify-me state, mostly through Global helpers. Taps do not
 * change the list here: product and wishlist taps go to HomeInterface with an event string and the
 * row index, and the notify-me tap opens a dialog through Global.
 */
package com.lanrevan.myathath.home.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.github.demono.AutoScrollViewPager
import com.google.android.material.card.MaterialCardView
import com.joooonho.SelectableRoundedImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.willy.ratingbar.ScaleRatingBar

/**
 * Holds the product list and the settings handed to every bind call; the list is only read here,
 * so callers that change it must notify the adapter themselves.
 */
class HomeProductAdapter (
    private val arrListProduct: ArrayList<HomeCollectionModel>,
    private val imageWidth: Int,
    private val imageHeight: Int,
    private val imageMargin: Int,
    private val topMargin: Int,
    private val bottomMargin: Int,
    private val hideCollectionTitle: Int,
    private val hideCollectionSubTitle: Int,
    private val needsCurrencyConversion: Int,
    private val bgColor: String,
    private val textAlignment: String,
    private val showShadow: Int,
    private val view: View,
    private val homeInterface: HomeInterface
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * viewType is ignored, so every position inflates the same layout; the parent's context is
     * passed on and must be an Activity because bind casts it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_product_listing, parent, false)
        return ItemViewHolderFeatured(view, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListProduct.size
    }

    /**
     * onCreateViewHolder only creates ItemViewHolderFeatured, so this check always matches for
     * holders built here.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(holder is ItemViewHolderFeatured){
            holder.bind(arrListProduct, position, imageWidth, imageHeight, imageMargin, topMargin, bottomMargin, hideCollectionTitle, hideCollectionSubTitle, needsCurrencyConversion, bgColor, textAlignment, showShadow, view, homeInterface)
        }
    }

    /**
     * Ids equal the adapter position, so an item's id changes when items are inserted or removed
     * before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so the recycled pool only hands a holder back to the
     * same position: a card created for position 3 is never reused for position 4.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Keeps the parent's context as activity; bind casts it to Activity for dimension lookups and
     * the notify-me dialog.
     */
    class ItemViewHolderFeatured constructor(view: View, activity: Context) : ViewHolder(view) {

        val activity = activity

        @SuppressLint("ResourceAsColor", "RestrictedApi", "SetTextI18n", "UseCompatLoadingForColorStateLists")
        fun bind(
            arrListProduct: ArrayList<HomeCollectionModel>,
            position: Int,
            imageWidth: Int,
            imageHeight: Int,
            imageMargin: Int,
            topMargin: Int,
            bottomMargin: Int,
            hideCollectionTitle: Int,
            hideCollectionSubTitle: Int,
            needsCurrencyConversion: Int,
            bgColor: String,
            textAlignment: String,
            showShadow: Int,
            view: View,
            homeInterface: HomeInterface
        ) {
            // position must be a valid index into arrListProduct, which holds while the list size
            // matches getItemCount.
            val model = arrListProduct[position]

            val relProductImage = itemView.findViewById<RelativeLayout>(R.id.relProductImage)
            // The image area and the card width are both fixed at 130 units, converted through
            // Global.getDimension.
            relProductImage.setLayoutParams(
                LinearLayout.LayoutParams(
                    Global.getDimension(activity as Activity, 130),
                    Global.getDimension(activity as Activity, 130)
                )
            )

            val cardLayoutParams = LinearLayout.LayoutParams(
                Global.getDimension(activity as Activity, 130),
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // Gaps sit only before cards: with three items, card 0 gets start margin 0, cards 1
            // and 2 get 7 units, and card 2 also gets end margin 0.
            if (position == 0) {
                cardLayoutParams.setMarginStart(0)
            } else {
                cardLayoutParams.setMarginStart(Global.getDimension(activity, 7))
            }

            if (position == arrListProduct.size - 1) {
                cardLayoutParams.setMarginEnd(0)
            }

            // No top margin, and 5 units below so the card has room under it.
            cardLayoutParams.topMargin = 0
            cardLayoutParams.bottomMargin = Global.getDimension(activity, 5)

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setBackgroundResource(R.drawable.bg_rounded_corners)

            val cvMainHolder = itemView.findViewById<MaterialCardView>(R.id.cvMainHolder)
            cvMainHolder.setLayoutParams(cardLayoutParams)

            val productDefaultImage = model?.productDefaultImage?:""

            val img_product: SelectableRoundedImageView =
                itemView.findViewById(R.id.imgProduct)
            Global.loadImagesUsingGlide(activity, productDefaultImage, img_product)
            // Only the default image is shown; the pager in the same layout is hidden for every
            // card.
            img_product.visibility = View.VISIBLE
            itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).visibility = View.GONE

            itemView.findViewById<TextView>(R.id.txtName).text = model?.name?:""

            itemView.findViewById<TextView>(R.id.txtBrand).text = model?.brand?.name?:""

            //For set price
            val txtRegularPrice = itemView.findViewById<TextView>(R.id.txtRegularPrice)
            txtRegularPrice.setText(Global.setPriceWithCurrency(activity, model?.regularPrice))

            val txtFinalPrice = itemView.findViewById<TextView>(R.id.txtFinalPrice)
            txtFinalPrice.setText( Global.setPriceWithCurrency(activity, model?.finalPrice))

            // Only a value of exactly 1 marks the item as wishlisted; null or any other value
            // shows the unselected icon.
            if (model?.itemInWishlist != null && model.itemInWishlist == 1) {
                itemView.findViewById<ImageView>(R.id.imgWishlist)
                    .setImageResource(R.drawable.ic_wishlist_selected_with_bg)
            } else {
                itemView.findViewById<ImageView>(R.id.imgWishlist)
                    .setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
            }

            // A positive difference from Global.getDiscountedPrice counts as a discount; missing
            // prices are passed as empty strings.
            if (Global.getDiscountedPrice(
                    model?.finalPrice?:"",
                    model?.regularPrice?:""
                ) > 0
            ) {
                // The flag is ORed in so the text view's other paint flags stay set while the
                // regular price is struck through.
                txtRegularPrice.paintFlags = txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                txtRegularPrice.visibility = View.VISIBLE
                txtFinalPrice.visibility = View.VISIBLE
                txtFinalPrice.setTextColor(activity.resources.getColor(R.color.primary_text_color))
                txtRegularPrice.setTextColor(activity.resources.getColor(R.color.secondary_text_color))
            } else {
                // Without a discount only the final price is shown.
                txtRegularPrice.visibility = View.GONE
                txtFinalPrice.visibility = View.VISIBLE
                txtFinalPrice.setTextColor(activity.resources.getColor(R.color.primary_text_color))
            }

            // To set badge values
            Global.showBadge(
                activity,
                model?.isNew,
                model?.isSaleable,
                model?.finalPrice,
                model?.regularPrice,
                itemView.findViewById<TextView>(R.id.txtLabelText)
            )

            // Global fills or hides the custom-made label from the customMade value.
            Global.showCustomBadge(
                activity,
                model?.customMade,
                itemView.findViewById<TextView>(R.id.txtCustomMade)
            )

            // for show product rating
            if (model?.avgRatingPoint != null) {
                // The rating bar shows only when avgRatingPoint is present, and is hidden
                // otherwise so a missing rating leaves no empty bar.
                val avgRatingPoint = model?.avgRatingPoint
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar)
                    .setVisibility(View.VISIBLE)
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar)
                    .setRating(avgRatingPoint?.toFloat()!!)
            } else {
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar)
                    .setVisibility(View.GONE)
            }

            // Missing saleable and notify values are passed as 0; Global decides from them between
            // the notify text and the price row.
            Global.showNotifyMe(
                activity,
                model?.isSaleable?:0,
                model?.isNotify?:0,
                itemView.findViewById<TextView>(R.id.txtNotifyUser),
                itemView.findViewById<LinearLayout>(R.id.linPrice)
            )
            // For any language other than English the notify text is resized to 10 units, given in
            // pixels because getDimension already converts.
            if (!Global.isEnglishLanguage(activity)) {
                itemView.findViewById<TextView>(R.id.txtNotifyUser)
                    .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        Global.getDimension(activity, 10).toFloat()
                    )
            }

            // Typefaces come from Global on every bind, so the fonts must be loaded there before
            // the first bind.
            itemView.findViewById<TextView>(R.id.txtName).setTypeface(Global.fontMedium)
            itemView.findViewById<TextView>(R.id.txtBrand).setTypeface(Global.fontRegular)
            itemView.findViewById<TextView>(R.id.txtFinalPrice).setTypeface(Global.fontMedium)
            itemView.findViewById<TextView>(R.id.txtRegularPrice).setTypeface(Global.fontRegular)
            itemView.findViewById<TextView>(R.id.txtLabelText).setTypeface(Global.fontBold)

            // The position is captured at bind time, so the listener reports the index this card
            // was last bound with and the receiver looks the item up in its own list.
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    homeInterface.onClickEvent("productClick", position)
                }

            })

            // Wishlist taps are only reported; the icon changes after a later bind reads the new
            // itemInWishlist value.
            itemView.findViewById<ImageView>(R.id.imgWishlist).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    homeInterface.onClickEvent("wishlistClick", position)
                }

            })

            itemView.findViewById<TextView>(R.id.txtNotifyUser).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The dialog gets the product id, or 0 when it is missing, and the adapter's
                    // view for anchoring messages.
                    Global.showNotifyMeDialog(
                        activity as Activity,
                        model?.id?: 0,
                        view,
                        object: AddRemoveInterface{
                            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {

                                // On success a snackbar is shown on the adapter's view, not on
                                // this card.
                                Global.showSnackBar(activity, activity.getResources().getString(R.string.notify_success_msg), view)
                            }

                            // Failure shows no feedback here.
                            override fun onFail() {
                            }

                        })
                }

            })
        }
    }
}
