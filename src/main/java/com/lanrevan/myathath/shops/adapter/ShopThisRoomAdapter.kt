/*
 * Binds a list of nullable product models into product-card rows of a RecyclerView.
 * onCreateViewHolder inflates the same card layout for every row. onBindViewHolder hands the
 * activity, the whole list, the position, a host view and the callback interface to
 * ItemViewHolder.bind, which fills each card from the model at that position. Taps on the card and
 * on the wishlist icon go back through RoomDetailInterfaces as a string tag plus the position. The
 * notify-me text opens a dialog, and on success a snackbar is shown on the host view.
 */
package com.lanrevan.myathath.shops.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_listing.adapter.ProductItemImageSlider
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import com.lanrevan.myathath.shops.interfaces.RoomDetailInterfaces
import kotlinx.android.synthetic.main.lv_item_product_listing.view.*

class ShopThisRoomAdapter(
    private val activity: Activity,
    private val arrListRelatedProducts: ArrayList<ProductDetailDataModel?>,
    private val view : View,
    private val roomDetailInterfaces: RoomDetailInterfaces
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // viewType is ignored, so every row gets an ItemViewHolder. The parent's context is kept in
    // the holder so it can resolve strings and colors.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_product_listing, parent, false),
            parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListRelatedProducts.size
    }

    // The type check always passes, because onCreateViewHolder only creates ItemViewHolder
    // instances.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(activity, arrListRelatedProducts, position, view,roomDetailInterfaces)
        }
    }

    class ItemViewHolder(view: View, private val context: Context) :
        RecyclerView.ViewHolder(view) {


        /**
         * Holders are recycled, so most view properties are set on both sides of each check;
         * otherwise the previous row's state would stay visible.
         */
        fun bind(
            activity: Activity,
            arrListRelatedProducts: ArrayList<ProductDetailDataModel?>,
            position: Int,
            view: View,
            roomDetailInterfaces: RoomDetailInterfaces
        ) {
            // The model may be null. Safe calls then give empty text, no images, no rating, and
            // (through the saleable check) the out-of-stock label.
            val model = arrListRelatedProducts[position]

            // Even positions get a start margin of 8 and no end margin. Odd positions get start 4
            // and end 8. For example, position 0 gets start 8, and position 1 gets start 4 and end
            // 8, all passed through Global.getDimension.
            val params = RelativeLayout.LayoutParams(
                Global.getDimension(activity, 148),
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            if (position % 2 == 0) {
                params.marginStart = Global.getDimension(activity, 8)
            } else {
                params.marginStart = Global.getDimension(activity, 4)
                params.marginEnd = Global.getDimension(activity, 8)
            }
            params.topMargin = Global.getDimension(activity, 4)
            params.bottomMargin = Global.getDimension(activity, 4)
            itemView.cvMainHolder.layoutParams = params

            // At most the first two product images go to the slider. The slider adapter is set
            // when the list has at least one image, and cleared otherwise.
            val bannerModel = ArrayList<String>()
            if (!model?.productImages.isNullOrEmpty()) {
                if (model?.productImages?.size!! >= 2) {
                    bannerModel.add(model?.productImages?.get(0) ?: "")
                    bannerModel.add(model?.productImages?.get(1) ?: "")
                } else {
                    bannerModel.add(model?.productImages?.get(0) ?: "")
                }
                val adapter = ProductItemImageSlider(
                    activity,
                    bannerModel,
                    object : OnClickBannerItem {
                        // A tap on a slider image is forwarded as a click on the card holder view.
                        override fun clickItem() {
                            itemView.cvMainHolder.performClick()
                        }

                    })
                itemView.imageViewPager.adapter = adapter
            } else {
                itemView.imageViewPager.adapter = null
            }

            itemView.txtName.text = model?.name ?: ""
            itemView.txtBrand.text = model?.brand?.name ?: ""
            itemView.txtRegularPrice.text =
                Global.setPriceWithCurrency(activity, model?.regularPrice)
            itemView.txtFinalPrice.text = Global.setPriceWithCurrency(activity, model?.finalPrice)
            if (model?.itemInWishlist == 1) {
                itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_selected_with_bg)
            } else {
                itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
            }
            // The three checks below run in order and the last match wins, so "new" beats "out of
            // stock", which beats "discount". For example, a discounted, unsaleable item with
            // isNew 1 ends with status 3 and the new label.
            var status = 0
            //Type:
            //1= Out of stock
            //2= Discount
            //3= New
            if (Global.getDiscountedPrice(
                    model?.finalPrice ?: "",
                    model?.regularPrice ?: ""
                ) > 0
            ) {
                // When status is still 2 at the when block, this closeout text is replaced there
                // by the discount label.
                status = 2
                itemView.txtLabelText.text =
                    context.resources.getString(R.string.closeout)
                itemView.txtRegularPrice.paintFlags =
                    itemView.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                itemView.txtRegularPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
                itemView.txtRegularPrice.setTextColor(context.resources.getColor(R.color.secondary_text_color))
            } else {
                // The label hidden here is shown again below if the saleable or new checks set a
                // status.
                itemView.txtLabelText.visibility = View.GONE
                itemView.txtRegularPrice.visibility = View.GONE
                itemView.txtFinalPrice.visibility = View.VISIBLE
                itemView.txtFinalPrice.setTextColor(context.resources.getColor(R.color.primary_text_color))
            }
            // A null isSaleable is also not 1, so it marks the item out of stock.
            if (model?.isSaleable != 1) {
                status = 1
            }
            if (model?.isNew == 1) {
                status = 3
            }
            // The label's visibility is decided only after all three checks have run.
            if (status != 0) {
                itemView.txtLabelText.visibility = View.VISIBLE
            } else {
                itemView.txtLabelText.visibility = View.GONE
            }
            // Each status picks its text, and a background drawable chosen by language: the
            // English variant, or otherwise the _ar variant.
            when (status) {
                2 -> {
                    itemView.txtLabelText.text =
                        context.resources.getString(R.string.discount_label)
                    if (Global.isEnglishLanguage(context)) {
                        itemView.txtLabelText.setBackgroundResource(R.drawable.bg_label_discount)
                    } else {
                        itemView.txtLabelText.setBackgroundResource(R.drawable.bg_label_discount_ar)
                    }
                }
                1 -> {
                    itemView.txtLabelText.text =
                        context.resources.getString(R.string.out_of_stock)
                    if (Global.isEnglishLanguage(context)) {
                        itemView.txtLabelText.setBackgroundResource(R.drawable.bg_label_out_of_stock)
                    } else {
                        itemView.txtLabelText.setBackgroundResource(R.drawable.bg_label_out_of_stock_ar)
                    }
                }
                3 -> {
                    itemView.txtLabelText.text =
                        context.resources.getString(R.string.new_label)
                    if (Global.isEnglishLanguage(context)) {
                        itemView.txtLabelText.setBackgroundResource(R.drawable.bg_label_new)
                    } else {
                        itemView.txtLabelText.setBackgroundResource(R.drawable.bg_label_new_ar)
                    }
                }
            }

            // The rating bar is shown only when an average rating exists. Its value is converted
            // to a float for the bar.
            if (model?.avgRatingPoint != null) {
                val avgRatingPoint = model?.avgRatingPoint
                itemView.ratingBar.visibility = View.VISIBLE
                itemView.ratingBar.rating = avgRatingPoint?.toFloat()!!
            } else {
                itemView.ratingBar.visibility = View.GONE
            }
            // The notify button replaces the price row when isSaleable is exactly 0 or isNotify is
            // anything other than 0, including null. For example, isSaleable 1 with isNotify 0
            // shows the prices, and isSaleable 1 with isNotify 1 shows "notify me".
            if (model?.isSaleable == 0 || model?.isNotify != 0) {
                itemView.txtNotifyUser.visibility = View.VISIBLE
                itemView.linPrice.visibility = View.GONE
                itemView.txtNotifyUser.text = context.resources.getString(R.string.notify_me)
            } else {
                itemView.txtNotifyUser.visibility = View.GONE
                itemView.linPrice.visibility = View.VISIBLE
            }

            // For non-English languages the notify text is set in pixel units to the dimension
            // Global.getDimension returns for 10.
            if (!Global.isEnglishLanguage(activity)) {
                itemView.txtNotifyUser.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    Global.getDimension(activity, 10).toFloat()
                )
            }

            itemView.txtName.typeface = Global.fontMedium
            itemView.txtBrand.typeface = Global.fontRegular
            itemView.txtLabelText.typeface = Global.fontRegular
            itemView.txtNotifyUser.typeface = Global.fontButton
            itemView.txtFinalPrice.typeface = Global.fontMedium
            itemView.txtRegularPrice.typeface = Global.fontRegular
            itemView.txtLabelText.typeface = Global.fontRegular

            // The listener captures the position from this bind call. The string tag tells the
            // host whether the card or the wishlist icon was tapped.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    roomDetailInterfaces.onShopThisRoomClick("shop_this_room", position)
                }
            })

            itemView.imgWishlist.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    roomDetailInterfaces.onShopThisRoomClick("wishlistClick", position)

                }
            })

            // A null model sends id 0 to the dialog. The host view passed into the adapter anchors
            // both the dialog and the success snackbar.
            itemView.txtNotifyUser.setOnClickListener {
                Global.showNotifyMeDialog(
                    activity,
                    model?.id ?: 0,
                    view,
                    object : AddRemoveInterface {
                        override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                            Global.showSnackBar(
                                activity,
                                activity.resources.getString(R.string.notify_success_msg),
                                view
                            )
                        }

                        // A failure leaves no message and no change on the card.
                        override fun onFail() {
                        }

                    })
            }
        }

    }
}
