/*
 * Shows a list of ProductsDataModel entries as product cards, each filled in by
 * ItemViewHolder.bind from the list the adapter holds. The adapter inflates
 * lv_item_product_listing once per holder and passes the activity, list, host view and callback
 * into every bind, so a holder keeps no product of its own between binds. Taps on the card and on
 * the wishlist icon go to RecentlyViewedInterface as an action string plus the bound position. The
 * notify-me text opens Global's dialog directly and shows a snackbar on the host view when it
 * succeeds.
 */
package com.lanrevan.myathath.recently_viewed.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.recently_viewed.interfaces.RecentlyViewedInterface
import kotlinx.android.synthetic.main.lv_item_product_listing.view.*

class RecentlyViewedAdapter(
        private val activity: Activity,
        private val arrListRelatedProducts: ArrayList<ProductsDataModel>,
        private val view: View,
        private val recentlyViewedInterface: RecentlyViewedInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Every holder made here is an ItemViewHolder, so the type check in onBindViewHolder always
    // passes for this adapter.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_product_listing, parent, false)
        return ItemViewHolder(v, parent.context)
    }

    // The list is read live, so any change made to it from outside must be followed by a
    // RecyclerView notify call to keep the rows in step.
    override fun getItemCount(): Int {
        return arrListRelatedProducts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(activity, arrListRelatedProducts, position, view, recentlyViewedInterface)
        }
    }

    class ItemViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {

        /**
         * Every view state is set again on each call, because a recycled holder still shows
         * whatever the previous item left in it.
         */
        fun bind(activity: Activity, arrListRelatedProducts: ArrayList<ProductsDataModel>, position: Int, view: View, recentlyViewedInterface: RecentlyViewedInterface) {
            val model: ProductsDataModel = arrListRelatedProducts[position]

            val params = RelativeLayout.LayoutParams(Global.getDimension(activity, 148), RelativeLayout.LayoutParams.WRAP_CONTENT)
            // Even positions get only an 8-unit start margin; odd ones, e.g. position 3, get 4 at
            // the start and 8 at the end, all sizes converted by Global.getDimension.
            if (position % 2 == 0) {
                params.marginStart = Global.getDimension(activity, 8)
            } else {
                params.marginStart = Global.getDimension(activity, 4)
                params.marginEnd = Global.getDimension(activity, 8)
            }
            params.topMargin = Global.getDimension(activity, 4)
            params.bottomMargin = Global.getDimension(activity, 4)

            itemView.cvMainHolder.layoutParams = params
            itemView.cvMainHolder.setBackgroundResource(R.drawable.bg_rounded_corners)

            val imageParams = RelativeLayout.LayoutParams(Global.getDimension(activity, 148), Global.getDimension(activity, 148))
            val viewPagerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.getDimension(activity, 148))

            Global.loadImagesUsingGlide(context, model?.image
                    ?: "", itemView.imgProduct)
            // The shared layout also holds an image pager; this list always shows the single image
            // and hides the pager.
            itemView.imgProduct.visibility = View.VISIBLE
            itemView.imageViewPager.visibility = View.GONE
            itemView.txtName.text = model?.name ?: ""
            itemView.txtBrand.text = model?.brand ?: ""
            itemView.txtRegularPrice.text = Global.setPriceWithCurrency(activity, model?.regularPrice)
            itemView.txtFinalPrice.text = Global.setPriceWithCurrency(activity, model?.finalPrice)

            // The flag is compared as the text "1"; any other value, null included, shows the
            // unselected icon.
            if (model?.itemInWishlist == "1") {
                itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_selected_with_bg)
            } else {
                itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
            }

            // Missing prices are passed as empty strings. When the discount is above zero both
            // prices show with the regular one struck through; otherwise only the final price
            // shows.
            if (Global.getDiscountedPrice(model?.finalPrice
                            ?: "", model?.regularPrice ?: "") > 0) {
                itemView.txtRegularPrice.paintFlags = itemView.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.txtRegularPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
                itemView.txtRegularPrice.setTextColor(context.resources.getColor(R.color.secondary_text_color))
            } else {
                itemView.txtRegularPrice.visibility = View.GONE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
            }

            // A null isNew or isSaleable becomes the text "null" here, and Integer.parseInt
            // throws NumberFormatException on it, as it does on any non-numeric text.
            Global.showBadge(activity, Integer.parseInt("${model?.isNew}"), Integer.parseInt("${model?.isSaleable}"),
                    model?.finalPrice, model?.regularPrice, itemView.txtLabelText)

            // customMade goes through the same text-then-parseInt step as the badge flags above,
            // so the same null rule applies.
            Global.showCustomBadge(context as Activity, Integer.parseInt("${model?.customMade}"), itemView.txtCustomMade)

            // A missing average rating hides the bar rather than showing zero stars.
            if (model?.avgRatingPoint != null) {
                val avgRatingPoint = model.avgRatingPoint
                itemView.ratingBar.visibility = View.VISIBLE
                itemView.ratingBar.setRating(avgRatingPoint?.toFloat()!!)
            } else {
                itemView.ratingBar.visibility = View.GONE
            }

            // A null isNotify falls back to 0, but a null isSaleable is passed on as null.
            Global.showNotifyMe(activity, model?.isSaleable?.toInt(), model?.isNotify?.toInt()
                    ?: 0, itemView.txtNotifyUser, itemView.linPrice)
            // The size is given with COMPLEX_UNIT_PX, so the number from Global.getDimension is
            // used as raw pixels; English keeps the layout's own size.
            if (!Global.isEnglishLanguage(activity)) {
                itemView.txtNotifyUser.setTextSize(COMPLEX_UNIT_PX, Global.getDimension(activity, 10).toFloat())
            }

            itemView.txtName.typeface = Global.fontMedium
            itemView.txtBrand.typeface = Global.fontRegular
            itemView.txtNotifyUser.typeface = Global.fontButton
            itemView.txtFinalPrice.typeface = Global.fontMedium
            itemView.txtRegularPrice.typeface = Global.fontRegular
            itemView.txtLabelText.typeface = Global.fontBold

            // Both listeners report the position captured in this bind and tell the two tap
            // targets apart only by the action string.
            itemView.setOnClickListener {
                recentlyViewedInterface.onClickRecentlyViewed("openProduct", position)
            }

            itemView.imgWishlist.setOnClickListener {
                recentlyViewedInterface.onClickRecentlyViewed("wishlist", position)
            }

            itemView.txtNotifyUser.setOnClickListener {
                // productID goes through the same text-then-parseInt step. Only onSuccess gives
                // feedback, a snackbar on the adapter's host view, and onFail has an empty body.
                Global.showNotifyMeDialog(activity, Integer.parseInt("${model?.productID}"), view, object : AddRemoveInterface {
                    override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                        Global.showSnackBar(activity, activity.resources.getString(R.string.notify_success_msg), view)
                    }

                    override fun onFail() {

                    }
                })
            }
        }
    }
}
