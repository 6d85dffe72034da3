/*
 * Shows a horizontal row of product cards for comparing similar items, reusing the product listing
 * card layout but sized to a fixed width. The adapter passes each ProductDetailDataModel and its
 * index to ItemViewHolder.bind. Bind sets the card's size and margins, an auto-scrolling pager of
 * at most two images, name, brand, prices, badges, wishlist icon, rating and notify-me state. Card
 * and wishlist taps are not handled here: they go back through ProductDetailInterface.onClickEvent
 * with the key "compare_similar_items", an action name and the position. The notify-me tap opens a
 * dialog through Global and, on success, shows a snackbar on the view passed to the adapter.
 */
package com.lanrevan.myathath.product_details.adapter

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

import com.github.demono.AutoScrollViewPager
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_listing.adapter.ProductItemImageSlider
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import com.willy.ratingbar.ScaleRatingBar

/**
 * The list is kept by reference, so changes made to it elsewhere show up only after the owner
 * notifies this adapter; view is the anchor used for snackbars from the notify-me dialog.
 */
class CompareSimilarItemsAdapter(
    private val arrListCompareItems: ArrayList<ProductDetailDataModel>,
    private val view: View,
    private val productDetailInterface: ProductDetailInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The parent's context is handed to the holder, and bind casts it to Activity, so this list
     * must be hosted in an Activity context or binding throws ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater
        inflater = LayoutInflater.from(parent.context)
        val v: View = inflater.inflate(R.layout.lv_item_product_listing, parent, false)
        return ItemViewHolder(v, parent.context)
    }

    /**
     * An empty list produces no cards.
     */
    override fun getItemCount(): Int {
        return arrListCompareItems.size
    }

    /**
     * Only ItemViewHolder is ever created, so the when has no other branch to handle.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> {
                holder.bind(arrListCompareItems,  position, view, productDetailInterface)
            }
        }
    }

    /**
     * Views are looked up again with findViewById on every bind rather than cached in fields.
     */
    class ItemViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        fun bind(
            arrListCompareItems: ArrayList<ProductDetailDataModel>,
            position: Int,
            view: View, productDetailInterface: ProductDetailInterface
        ) {

            // The element type is non-null, so the later ?. calls always reach the model; position
            // must be a valid index.
            val searchAndProductListingDataModel = arrListCompareItems[position]

            // Fixes the image area to a height of 130 in Global.getDimension units; this is where
            // the Activity cast happens.
            val relProductImageParam = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Global.getDimension(
                    context as Activity,
                    130
                )
            )

            itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams =
                relProductImageParam

            // Each card gets a fixed width of 128 so several fit across the horizontal row, while
            // its height follows the content.
            val lParams = LinearLayout.LayoutParams(
                Global.getDimension(
                    context,
                    128
                ), ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Spacing: the first card has start 10 and every other card has start 7, so
            // neighbouring cards sit 7 apart. With three items, the margins are start 10, start 7,
            // and start 7 plus end 10. A single item gets 10 on both sides.
            if (position == 0) {
                lParams.marginStart = Global.getDimension(context, 10)
            } else {
                lParams.marginStart = Global.getDimension(context, 7)
            }
            // A new lParams object is built on each bind, so a recycled holder does not keep an
            // end margin from an earlier last position.
            if (position == arrListCompareItems.size - 1) {
                lParams.marginEnd = Global.getDimension(context, 10)
            }
             lParams.topMargin = Global.getDimension(context,10)
            lParams.bottomMargin = Global.getDimension(context,10)
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = lParams



            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder)
                .setBackgroundResource(R.drawable.bg_rounded_corners)

            // Pages advance every 6000 ms, wrap around, and keep moving while touched; this runs
            // on every bind, before the adapter is set.
            val autoScrollViewPager: AutoScrollViewPager =
                itemView.findViewById(R.id.imageViewPager) as AutoScrollViewPager
            autoScrollViewPager.startAutoScroll(6000)
            autoScrollViewPager.setCycle(true)
            autoScrollViewPager.setStopWhenTouch(false)

            // At most two images are shown. With three URLs, only indexes 0 and 1 are added; with
            // one URL, only index 0 is added. A null entry becomes an empty string.
            val imageSliderUrl: ArrayList<String> =
                ArrayList<String>()
            if (!searchAndProductListingDataModel?.productImages.isNullOrEmpty()) {
                // The size check runs only after the not-null-or-empty test, so the non-null
                // assertion cannot see a null list here.
                if (searchAndProductListingDataModel?.productImages?.size!! >= 2) {
                    imageSliderUrl.add(
                        searchAndProductListingDataModel.productImages?.get(0) ?: ""
                    )
                    imageSliderUrl.add(
                        searchAndProductListingDataModel.productImages?.get(1) ?: ""
                    )

                } else {
                    imageSliderUrl.add(
                        searchAndProductListingDataModel.productImages?.get(0) ?: ""
                    )

                }

                // A tap on an image page is forwarded as a click on the card view.
                val storeItemImageAdapter = ProductItemImageSlider(context,
                    imageSliderUrl,
                    object : OnClickBannerItem {
                        override fun clickItem() {
                            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).performClick()
                        }
                    })
                autoScrollViewPager.adapter = storeItemImageAdapter
            } else {
                // Clearing the adapter stops a recycled holder from showing the previous product's
                // images.
                autoScrollViewPager.adapter = null
            }


            itemView.findViewById<TextView>(R.id.txtName).text =
                searchAndProductListingDataModel?.name ?: ""


            itemView.findViewById<TextView>(R.id.txtBrand).text =
                searchAndProductListingDataModel?.brand?.name ?: ""

            // Nullable prices go straight to Global.setPriceWithCurrency, which decides how a
            // missing value reads.
            itemView.findViewById<TextView>(R.id.txtRegularPrice).text =
                Global.setPriceWithCurrency(
                    context,
                    searchAndProductListingDataModel?.regularPrice
                )
            itemView.findViewById<TextView>(R.id.txtFinalPrice).text = Global.setPriceWithCurrency(
                context,
                searchAndProductListingDataModel?.finalPrice
            )

            // OR-ing a flag that is already set leaves paintFlags unchanged, so repeated binds and
            // the same step in the discount branch do not pile up.
            itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags = itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or
                    Paint.STRIKE_THRU_TEXT_FLAG
            // Final price goes first and regular price second, with "" standing in for null. Any
            // result above 0 shows both prices, with the regular one struck through in the
            // secondary color. Otherwise the regular price is hidden and only the final price
            // shows.
            if (Global.getDiscountedPrice(
                    searchAndProductListingDataModel?.finalPrice
                        ?: "",
                    searchAndProductListingDataModel?.regularPrice
                        ?: ""
                ) > 0
            ) {
                itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags =
                    itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or
                            Paint.STRIKE_THRU_TEXT_FLAG
                itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(
                    context.resources.getColor(
                        R.color.primary_text_color
                    )
                )
                itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextColor(
                    context.resources.getColor(
                        R.color.secondary_text_color
                    )
                )

            } else {
                // Both branches reset the final price's visibility and color, because a recycled
                // holder may carry state from another product.
                itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(
                    context.resources.getColor(
                        R.color.primary_text_color
                    )
                )

            }

            // Global picks the label from the new flag, saleable flag and the two prices, writing
            // it into txtLabelText.
            Global.showBadge(
                context,
                searchAndProductListingDataModel?.isNew,
                searchAndProductListingDataModel?.isSaleable,
                searchAndProductListingDataModel?.finalPrice,
                searchAndProductListingDataModel?.regularPrice,
                itemView.findViewById<TextView>(R.id.txtLabelText)
            )

            Global.showCustomBadge(
                context,
                searchAndProductListingDataModel?.customMade,
                itemView.findViewById<TextView>(R.id.txtCustomMade)
            )

            // The selected icon appears only when itemInWishlist equals 1; any other value, or
            // null, shows the unselected icon.
            if (searchAndProductListingDataModel?.itemInWishlist != null) {
                if (searchAndProductListingDataModel.itemInWishlist!! == 1) {
                    itemView.findViewById<ImageView>(R.id.imgWishlist)
                        .setImageResource(R.drawable.ic_wishlist_selected_with_bg)
                } else {
                    itemView.findViewById<ImageView>(R.id.imgWishlist)
                        .setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.imgWishlist)
                    .setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
            }

            // The bar is shown only when a rating exists, and hidden otherwise so a recycled
            // holder does not keep an earlier product's stars.
            if (searchAndProductListingDataModel?.avgRatingPoint != null) {
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility =
                    View.VISIBLE
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar)
                    .setRating(searchAndProductListingDataModel.avgRatingPoint!!.toFloat())
            } else {
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility =
                    View.GONE
            }

            // Missing saleable and notify flags are sent as 0; Global uses them to switch between
            // the notify text and the price row.
            Global.showNotifyMe(
                context,
                searchAndProductListingDataModel?.isSaleable ?: 0,
                searchAndProductListingDataModel?.isNotify ?: 0,
                itemView.findViewById<TextView>(R.id.txtNotifyUser),
                itemView.findViewById<LinearLayout>(R.id.linPrice)
            )

            // Outside English, the notify text is set to 10 in pixel units taken from
            // Global.getDimension.
            if (!Global.isEnglishLanguage(context)) {
                itemView.findViewById<TextView>(R.id.txtNotifyUser)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(context, 10).toFloat())
            }

            // Typefaces come from shared fields on Global and are set again on every bind.
            itemView.findViewById<TextView>(R.id.txtName).typeface =
                Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtBrand).typeface =
                Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtNotifyUser).typeface =
                Global.fontButton
            itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface =
                Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface =
                Global.fontRegular

            itemView.findViewById<TextView>(R.id.txtLabelText).typeface =
                Global.fontBold

            // The position is captured when the holder is bound, so the index sent is the one from
            // the last bind.
            itemView.setOnClickListener {
                productDetailInterface.onClickEvent("compare_similar_items", "openProduct", position)
            }

            itemView.findViewById<ImageView>(R.id.imgWishlist).setOnClickListener {
                productDetailInterface.onClickEvent("compare_similar_items", "wishlist", position)
            }

            itemView.findViewById<TextView>(R.id.txtNotifyUser).setOnClickListener {
                // The dialog gets the product id, or 0 when it is missing, together with the
                // adapter-level view used as the snackbar anchor.
                Global.showNotifyMeDialog(
                    context,
                    searchAndProductListingDataModel?.id ?: 0,
                    view,
                    object :
                        AddRemoveInterface {
                        // The response model is not read; success only shows the
                        // notify_success_msg snackbar.
                        override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                            Global.showSnackBar(
                                context,
                                context.resources.getString(R.string.notify_success_msg),
                                view
                            )
                        }

                        override fun onFail() {

                        }
                    },
                )
            }

        }
    }
}
