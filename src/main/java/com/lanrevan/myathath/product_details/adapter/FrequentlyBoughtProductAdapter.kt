/*
 * Shows the "frequently bought" products as product cards, using the shared product listing item
 * layout. onCreateViewHolder inflates a card, and onBindViewHolder hands the whole list, the
 * position, the host view and the ProductDetailInterface to ItemViewHolder.bind, which fills the
 * card. Taps on the card and on the wishlist icon go back to the interface through onClickEvent,
 * tagged with a source string, an action string and the position. The notify-me action instead
 * opens its dialog from here and shows a snackbar on the host view. The list is held by reference
 * and read again on every bind.
 */
package com.lanrevan.myathath.product_details.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_listing.adapter.ProductItemImageSlider
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import kotlinx.android.synthetic.main.lv_item_product_listing.view.*

class FrequentlyBoughtProductAdapter(private val arrListFrequentlyBought: ArrayList<ProductDetailDataModel>, private val view: View, private val productDetailInterface: ProductDetailInterface): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /*******************************************************************/
    /****************************   ON_CREATE   ************************/
    /*******************************************************************/
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_product_listing, parent, false)

        // bind casts this context to Activity, so the RecyclerView must be created with an
        // Activity context.
        return ItemViewHolder(view, parent.context)
    }

    /*******************************************************************/
    /*************************     TOTAL_COUNT     *********************/
    /*******************************************************************/
    override fun getItemCount(): Int = arrListFrequentlyBought.size

    /*******************************************************************/
    /*************************     ON_BIND     *************************/
    /*******************************************************************/
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // onCreateViewHolder only ever creates ItemViewHolder, so this check always passes here.
        if (holder is ItemViewHolder) {
            holder.bind(arrListFrequentlyBought, position, view, productDetailInterface)
        }
    }

    /*******************************************************************/
    /***********************     VIEW_HOLDER     ***********************/
    /*******************************************************************/
    class ItemViewHolder(view: View, private val context: Context): RecyclerView.ViewHolder(view) {

        @SuppressLint("SetTextI18n")
        fun bind(arrListFrequentlyBought: ArrayList<ProductDetailDataModel>, position: Int, view: View, productDetailInterface: ProductDetailInterface) {

            val model = arrListFrequentlyBought[position]

            // The image area gets a fixed height from Global.getDimension(130), and its width
            // fills the card.
            val height = Global.getDimension(context as Activity, 130)
            val layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, height)
            itemView.relProductImage.layoutParams = layoutParams

            // A new params object is built on every bind, so a recycled holder keeps no margins
            // from its earlier position.
            val width = Global.getDimension(context as Activity, 128)
            val params = LinearLayout.LayoutParams(width, WRAP_CONTENT)
            // The first card gets a start margin from 10 and every later card one from 7, so the
            // outer edge is wider than the gap between cards.
            when (position) {
                0 -> {
                    params.marginStart = Global.getDimension(context as Activity, 10)
                }
                else -> {
                    params.marginStart = Global.getDimension(context as Activity, 7)
                }
            }

            // Only the last card gets an end margin. With a single item, position 0 is also size -
            // 1, so it gets both outer margins.
            when (position) {
                arrListFrequentlyBought.size - 1 -> {
                    params.marginEnd = Global.getDimension(context as Activity, 10)
                }
            }

            params.topMargin = Global.getDimension(context as Activity, 10)
            params.bottomMargin = Global.getDimension(context as Activity, 10)
            itemView.cvMainHolder.layoutParams = params

            itemView.cvMainHolder.setBackgroundResource(R.drawable.bg_rounded_corners)

            // Auto scrolling starts on every bind, before the slider adapter is set further down.
            itemView.imageViewPager.startAutoScroll(6000)
            itemView.imageViewPager.apply {
                setCycle(true)
                setStopWhenTouch(false)
            }

            val sliderModelList = ArrayList<String>()
            // The slider shows at most the first two product images. When the list is null or
            // empty, the pager's adapter is cleared.
            if (!model?.productImages.isNullOrEmpty()) {
                // The !! cannot fail here because the list was just checked to be non-null and
                // non-empty. With three images, only images 0 and 1 are added; with one image,
                // only image 0 is added.
                if (model?.productImages?.size!! >= 2) {
                    sliderModelList.add(model?.productImages?.get(0) ?: "")
                    sliderModelList.add(model?.productImages?.get(1) ?: "")
                } else {
                    sliderModelList.add(model?.productImages?.get(0) ?: "")
                }

                // Tapping a slide is forwarded as a click on the card container, so the image area
                // responds like the card.
                val itemAdapter = ProductItemImageSlider(context, sliderModelList, object : OnClickBannerItem {

                    override fun clickItem() {
                        itemView.cvMainHolder.performClick()
                    }
                })

                itemView.imageViewPager.adapter = itemAdapter
            } else {
                // Clearing the adapter stops a recycled holder from showing the slides of the
                // product it last held.
                itemView.imageViewPager.adapter = null
            }

            itemView.txtName.text = model?.name ?: ""
            itemView.txtBrand.text = model?.brand?.name ?: ""

            itemView.txtRegularPrice.text = Global.setPriceWithCurrency(context as Activity, model?.regularPrice)
            itemView.txtFinalPrice.text = Global.setPriceWithCurrency(context as Activity, model?.finalPrice)

            // Only the value 1 shows the selected heart; null or any other value shows the
            // unselected one.
            when (model?.itemInWishlist) {
                1 -> {
                    itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_selected_with_bg)
                }
                else -> {
                    itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
                }
            }

            // The regular price is struck through and shown only when Global.getDiscountedPrice
            // returns a positive value for the final and regular prices. Otherwise only the final
            // price stays visible.
            if (Global.getDiscountedPrice(model?.finalPrice ?: "", model?.regularPrice ?: "") > 0) {
                itemView.txtRegularPrice.paintFlags = itemView.txtRegularPrice.paintFlags or STRIKE_THRU_TEXT_FLAG
                itemView.txtRegularPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
                itemView.txtRegularPrice.setTextColor(context.resources.getColor(R.color.secondary_text_color))
            } else {
                itemView.txtRegularPrice.visibility = View.GONE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
            }

            Global.showBadge(context as Activity, model?.isNew, model?.isSaleable, model?.finalPrice, model?.regularPrice, itemView.txtLabelText)

            Global.showCustomBadge(context as Activity, model?.customMade, itemView.txtCustomMade)

            // A null average rating hides the rating bar. Any other value is shown after
            // conversion to Float.
            val getReviewCount = model?.avgRatingPoint
            when (getReviewCount) {
                null -> {
                    itemView.ratingBar.visibility = View.GONE
                }
                else -> {
                    itemView.ratingBar.visibility = View.VISIBLE
                    itemView.ratingBar.rating = getReviewCount.toFloat()
                }
            }

            // A missing saleable or notify flag is passed as 0.
            Global.showNotifyMe(context as Activity, model?.isSaleable ?: 0, model?.isNotify ?: 0, itemView.txtNotifyUser, itemView.linPrice)

            // For languages other than English, the notify text size is set in pixels to the value
            // of Global.getDimension(10).
            if (!Global.isEnglishLanguage(context)) {
                itemView.txtNotifyUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(context as Activity, 10).toFloat())
            }

            // Typefaces come from fields shared on Global and are set again on each bind.
            itemView.txtName.typeface = Global.fontMedium
            itemView.txtBrand.typeface = Global.fontRegular
            itemView.txtNotifyUser.typeface = Global.fontButton
            itemView.txtFinalPrice.typeface = Global.fontMedium
            itemView.txtRegularPrice.typeface = Global.fontRegular
            itemView.txtLabelText.typeface = Global.fontBold

            // Each listener captures the position given to this bind. The interface uses that
            // position to find the product in its own list.
            itemView.setOnClickListener {
                productDetailInterface.onClickEvent("frequently_bought_product", "openProduct", position)
            }

            itemView.imgWishlist.setOnClickListener {
                productDetailInterface.onClickEvent("frequently_bought_product", "wishlist", position)
            }

            itemView.txtNotifyUser.setOnClickListener {
                // A missing product id is sent as 0. The adapter's host view is passed to the
                // dialog and is also the anchor for the success snackbar. A failure shows nothing.
                Global.showNotifyMeDialog(context as Activity, model?.id ?: 0, view, object : AddRemoveInterface {
                    override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                        Global.showSnackBar(context as Activity, context.resources.getString(R.string.notify_success_msg), view)
                    }
                    override fun onFail() {
                    }
                })
            }
        }
    }
}
