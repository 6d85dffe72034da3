/*
 * Binds a list of wishlist products into a RecyclerView, one product card per row item, all from
 * the same inflated layout. The adapter holds the list, a view that is passed on to dialogs and
 * snackbars, and the WishlistInterface callback. The view holder reads its item from the list at
 * bind time. It sizes the card, fills in text, prices, rating and badges, and wires its taps back
 * to the callback as an action string plus the position. Sizing, image loading, price formatting,
 * badges and fonts all come from the Global helper.
 */
package com.lanrevan.myathath.my_wishlist.adapter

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

import com.github.demono.AutoScrollViewPager
import com.google.android.material.card.MaterialCardView
import com.joooonho.SelectableRoundedImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.interfaces.WishlistInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistDataModel
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.willy.ratingbar.ScaleRatingBar

import java.util.ArrayList

/**
 * The list is stored by reference, not copied, so changes the caller makes to it show only after
 * the caller notifies this adapter.
 */
class WishlistAdapter(
    private val arrListWishlist: ArrayList<WishlistDataModel>,
    private val view: View,
    private val wishlistInterface: WishlistInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every view type inflates the same layout. The holder keeps parent.context, which bind casts
     * to Activity, so the RecyclerView must sit in an Activity context or the cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_product_listing, parent, false)
        return ItemViewHolderRoom(v, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListWishlist.size
    }

    /**
     * Only ItemViewHolderRoom is ever created, so this check always passes. The holder gets the
     * whole list and the position rather than the single item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolderRoom) {

            holder.bind(arrListWishlist, position, view, wishlistInterface)
        }
    }

    /**
     * Item ids equal positions, so an item's id changes whenever items before it are removed or
     * inserted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type. RecyclerView pools holders by type, so a holder made for
     * position 3 is only reused for position 3.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The activity field is typed as Context and is cast to Activity wherever an Activity is
     * needed.
     */
    class ItemViewHolderRoom(
        itemView: View, private val activity: Context
    ) : RecyclerView.ViewHolder(itemView) {

        @SuppressLint("ResourceType")
        fun bind(
            arrListWishlist: ArrayList<WishlistDataModel>,
            position: Int,
            view: View,
            wishlistInterface: WishlistInterface
        ) {
            // The position must be a valid index into the list. Model is declared nullable, so
            // every read below uses ?. with a fallback.
            val model: WishlistDataModel? = arrListWishlist[position]

            // Every card gets the same fixed width from Global.getDimension. Only the side margins
            // differ between the two columns, while the top and bottom margins are the same for
            // all cards.
            val width = Global.getDimension(activity as Activity, 148)
            var params = RelativeLayout.LayoutParams(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Two-column grid: even positions are the left column, odd ones the right column
            if (position % 2 == 0) {
                params.marginStart = (Global.getDimension(activity as Activity, 8))
            } else {
                params.marginStart = (Global.getDimension(activity as Activity, 4))
                params.marginEnd = (Global.getDimension(activity as Activity, 8))
            }

            params.topMargin = (Global.getDimension(activity as Activity, 4))
            params.bottomMargin = (Global.getDimension(activity as Activity, 4))

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = params
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setBackgroundResource(R.drawable.bg_rounded_corners)

            // The product image is square, and its holder row is given the same height so the
            // image fills it.
            val imageWidth = Global.getDimension(activity as Activity, 148)
            val imageHeight = Global.getDimension(activity as Activity, 148)
            params = RelativeLayout.LayoutParams(
                imageWidth,
                imageHeight
            )

            itemView.findViewById<SelectableRoundedImageView>(R.id.imgProduct).layoutParams = params

            val imageHolderParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                Global.getDimension(activity as Activity, 148)
            )
            itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams = imageHolderParams


            // A missing image URL is passed to the loader as an empty string.
            Global.loadImagesUsingGlide(
                activity,
                model?.productDefaultImage ?: "",
                itemView.findViewById<SelectableRoundedImageView>(R.id.imgProduct)
            )

            itemView.findViewById<SelectableRoundedImageView>(R.id.imgProduct).visibility =
                View.VISIBLE

            // Only the single default image is shown, so the pager from the shared layout is
            // hidden.
            itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).visibility = View.GONE


            itemView.findViewById<TextView>(R.id.txtName).text = model?.name ?: ""
            itemView.findViewById<TextView>(R.id.txtBrand).text = model?.brand?.name ?: ""

            itemView.findViewById<TextView>(R.id.txtRegularPrice).text = Global.setPriceWithCurrency(this.activity as Activity, model?.regularPrice)

            itemView.findViewById<TextView>(R.id.txtFinalPrice).text = Global.setPriceWithCurrency(this.activity as Activity, model?.finalPrice)

            // A positive result from getDiscountedPrice shows the regular price struck through
            // beside the final price. Otherwise only the final price shows. The else branch hides
            // the regular price instead of clearing the strike flag, so a recycled view keeps that
            // flag set but never displays it.
            if(Global.getDiscountedPrice(model?.finalPrice ?: "", model?.regularPrice ?: "") > 0){

                itemView.findViewById<TextView>(R.id.txtRegularPrice).setPaintFlags(itemView.findViewById<TextView>(R.id.txtRegularPrice).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                itemView.findViewById<TextView>(R.id.txtRegularPrice).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setVisibility(View.VISIBLE)

                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor((this.activity as Activity).resources.getColor(R.color.primary_text_color))
                itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextColor((this.activity as Activity).resources.getColor(R.color.secondary_text_color))

            }
            else {

                itemView.findViewById<TextView>(R.id.txtRegularPrice).setVisibility(View.GONE)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setVisibility(View.VISIBLE)
                itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor((this.activity as Activity).resources.getColor(R.color.primary_text_color))

            }

            // The rating bar is shown only when avgRatingPoint is present. Otherwise it is hidden,
            // so a recycled view does not show a stale rating.
            if (model?.avgRatingPoint != null) {
                val rating = model?.avgRatingPoint
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).setRating(rating!!.toFloat())

            } else {
                itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.GONE
            }

            // Only the value 1 counts as "in wishlist". Any other value, null included, shows the
            // unselected icon.
            if (model?.itemInWishlist == 1) {
                itemView.findViewById<ImageView>(R.id.imgWishlist)
                    .setImageResource(R.drawable.ic_wishlist_selected_with_bg)

            } else {
                itemView.findViewById<ImageView>(R.id.imgWishlist)
                    .setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
            }


            // The badge label text and visibility are left entirely to Global.showBadge, which
            // gets the new, saleable and price fields.
            Global.showBadge(
                this.activity as Activity,
                model?.isNew,
                model?.isSaleable,
                model?.finalPrice,
                model?.regularPrice,
                itemView.findViewById<TextView>(R.id.txtLabelText)
            )

            Global.showCustomBadge(this.activity as Activity, model?.customMade, itemView.findViewById<TextView>(
                R.id.txtCustomMade))

            // Null isSaleable or isNotify values are passed as 0. Global.showNotifyMe receives
            // both the notify text and the price row so it can choose between them.
            Global.showNotifyMe(
                this.activity as Activity,
                model?.isSaleable ?: 0,
                model?.isNotify ?: 0,
                itemView.findViewById<TextView>(R.id.txtNotifyUser),
                itemView.findViewById<LinearLayout>(R.id.linPrice)
            )
            // For any language other than English, the notify text is set to a smaller size, given
            // in pixels because the value comes from getDimension.
            if (!Global.isEnglishLanguage(this.activity)) {
                itemView.findViewById<TextView>(R.id.txtNotifyUser)
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        Global.getDimension(this.activity as Activity, 10).toFloat()
                    )
            }


            // The typefaces are shared instances held by Global and are reapplied on every bind.
            itemView.findViewById<TextView>(R.id.txtName).setTypeface(Global.fontMedium)
            itemView.findViewById<TextView>(R.id.txtBrand).setTypeface(Global.fontRegular)
            itemView.findViewById<TextView>(R.id.txtNotifyUser).setTypeface(Global.fontButton)
            itemView.findViewById<TextView>(R.id.txtRegularPrice).setTypeface(Global.fontRegular)
            itemView.findViewById<TextView>(R.id.txtFinalPrice).setTypeface(Global.fontMedium)
            itemView.findViewById<TextView>(R.id.txtLabelText).setTypeface(Global.fontBold)


            // Each listener reports the position captured when this bind ran, not the holder's
            // current adapter position. If items shift without a rebind, the reported index is
            // outdated.
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    wishlistInterface.onWishlistClickEvent("wishlistClick", position)
                }
            })

            // The icon always sends "deleteFromWishlist", whatever state itemInWishlist shows.
            itemView.findViewById<ImageView>(R.id.imgWishlist).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    wishlistInterface.onWishlistClickEvent("deleteFromWishlist", position)
                }
            })

            // The dialog gets the product id (0 when it is null) and the adapter's view. The same
            // view anchors the success snackbar, and a failure does nothing here.
            itemView.findViewById<TextView>(R.id.txtNotifyUser).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    Global.showNotifyMeDialog(
                        this@ItemViewHolderRoom.activity as Activity, model?.id ?: 0, view, object : AddRemoveInterface{
                            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                                Global.showSnackBar(this@ItemViewHolderRoom.activity as Activity,(this@ItemViewHolderRoom.activity as Activity).resources.getString(R.string.notify_success_msg), view)
                            }

                            override fun onFail() {

                            }

                        })
                }
            })
        }
    }

}
