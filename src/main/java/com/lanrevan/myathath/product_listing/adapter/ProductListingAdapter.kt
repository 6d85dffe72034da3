/*
 * Binds a list of ProductListDataModel entries to RecyclerView rows, inflating a loading footer,
 * banner, sort/filter header or product card layout according to the view type. The caller's list
 * is held by reference: addLoadingFooter appends an empty model and sets isLoadingAdded, and
 * removeLoadingFooter takes it off again, so getItemViewType reports the last position as LOADING
 * only while that flag is set. Product rows fill in name, brand, prices, rating, wishlist icon,
 * badges and an auto-scrolling image pager, and pass card and wishlist taps to
 * ProductListingInterface.onClickEvent with a string key and the bound position. The sticky-header
 * methods treat positions 0 and 1 as headers and always point at position 1 with the header
 * layout.
 */
package com.lanrevan.myathath.product_listing.adapter

import android.app.Activity
import android.graphics.Paint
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
import com.lanrevan.myathath.helper.Global.fontBold
import com.lanrevan.myathath.helper.Global.fontButton
import com.lanrevan.myathath.helper.Global.fontMedium
import com.lanrevan.myathath.helper.Global.fontRegular
import com.lanrevan.myathath.helper.Global.setPriceWithCurrency
import com.lanrevan.myathath.helper.Global.showBadge
import com.lanrevan.myathath.helper.Global.showCustomBadge
import com.lanrevan.myathath.helper.Global.showNotifyMe
import com.lanrevan.myathath.helper.Global.showNotifyMeDialog
import com.lanrevan.myathath.helper.Global.showSnackBar
import com.lanrevan.myathath.helper.StickHeaderItemDecoration
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import com.lanrevan.myathath.product_listing.interfaces.ProductListingInterface
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.willy.ratingbar.ScaleRatingBar

/**
 * The list is the caller's own ArrayList, not a copy, so the placeholder added and removed here is
 * visible to anyone else holding it; view is the one given to the notify-me dialog and its
 * snackbar, not the row's own view.
 */
class ProductListingAdapter (private val arrListProductList: ArrayList<ProductListDataModel>, val activity: Activity, val view: View, private val boutiquesInterface: ProductListingInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderItemDecoration.StickyHeaderInterface {
    /**
     * These constants serve both as view-type ids and, in getViewType and isHeader, as adapter
     * positions: the banner at 0 and the header at 1.
     */
    private var TYPE_BANNER = 0
    private val TYPE_HEADER = 1
    private val LOADING = 2
    private val ITEM = 3
    /**
     * True while the last list element is the empty placeholder from addLoadingFooter; it stops
     * the placeholder from being added or removed twice.
     */
    private var isLoadingAdded = false


    class ProductViewHolder(var view: View) : RecyclerView.ViewHolder(view)

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class BannerItemView(itemView: View) : RecyclerView.ViewHolder(itemView)

    class HeaderItemView(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Chooses a layout from the type that getItemViewType returned; any value other than LOADING,
     * TYPE_BANNER or TYPE_HEADER gets the product card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == LOADING) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_productlist_bottom_loading, parent, false)
            FooterViewHolder(view)
        } else if (viewType == TYPE_BANNER) {
            val itemView: View = LayoutInflater.from(activity)
                .inflate(R.layout.custom_product_banner, parent, false)
            return BannerItemView(itemView)
        } else if (viewType == TYPE_HEADER) {
            val itemView: View = LayoutInflater.from(activity)
                .inflate(R.layout.custom_product_header, parent, false)
            return HeaderItemView(itemView)
        } else {
            val listItem: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_product_listing, parent, false)
            ProductViewHolder(listItem)
        }
    }

    /**
     * Counts the placeholder as well while the loading footer is added, so the footer takes a row
     * of its own.
     */
    override fun getItemCount(): Int {
        return arrListProductList.size
    }




    /**
     * Indexes the list directly, so an out-of-range position throws instead of returning null.
     */
    private fun getItem(position: Int): ProductListDataModel?{
        return arrListProductList[position]
    }

    /**
     * Only two types come out here: the last position is LOADING while isLoadingAdded is true, and
     * every other position is ITEM. With five elements and the footer added, position 4 is LOADING
     * and positions 0 to 3 are ITEM.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == arrListProductList.size - 1 && isLoadingAdded) LOADING else ITEM
    }

    /**
     * Uses the model id as the row id and falls back to 0 when the model or its id is null.
     */
    override fun getItemId(position: Int): Long {
        val model: ProductListDataModel? = arrListProductList[position]
        return model?.id?.toLong() ?: 0
    }

    /**
     * Compares the position with the type constants, so positions 0 and 1 count as headers and
     * every later position does not.
     */
    override fun isHeader(itemPosition: Int): Boolean {
        return itemPosition == TYPE_HEADER || itemPosition == TYPE_BANNER
    }

    /**
     * Unlike getItemViewType, this maps position 0 to TYPE_BANNER and position 1 to TYPE_HEADER
     * before the footer check, so position 1 gives TYPE_HEADER even when it is the last element
     * and the footer is added.
     */
    override fun getViewType(position: Int): Int {
        var viewType = LOADING

        viewType = if (position == TYPE_BANNER){
            TYPE_BANNER;
        }
        else if (position == TYPE_HEADER){
            TYPE_HEADER;
        }else if (position == arrListProductList.size - 1 && isLoadingAdded) LOADING else ITEM
        return viewType
    }

    /**
     * Nothing is bound to the sticky header view, so it shows the header layout as inflated.
     */
    override fun bindHeaderData(header: View?, headerPosition: Int) {
    }

    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.custom_product_header
    }

    /**
     * Every item reports position 1 as its header, the position that isHeader and getViewType
     * treat as TYPE_HEADER.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        return TYPE_HEADER;
    }

    /**
     * Appends an empty placeholder item that is shown as the loading footer.
     */
    fun addLoadingFooter() {
        // The flag means repeated calls add only one placeholder; notifyDataSetChanged redraws
        // every row, not just the one appended.
        if (!isLoadingAdded) {
            isLoadingAdded = true
            arrListProductList!!.add(ProductListDataModel())
            notifyDataSetChanged()
        }
    }

    /**
     * Removes the loading footer added in [addLoadingFooter].
     */
    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            // Removes whatever element is last, relying on the placeholder still being the final
            // entry when this runs.
            val position = arrListProductList!!.size - 1
            val item: ProductListDataModel? = getItem(position)
            if (item != null) {
                arrListProductList!!.removeAt(position)
                notifyItemRemoved(position)
            }
        }
    }



    /**
     * Binds by the type from getItemViewType; the listeners set below capture this position, so
     * they report the index the row had when it was bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model: ProductListDataModel? = arrListProductList[position]

        when (getItemViewType(position)) {
            TYPE_BANNER -> {
                // The banner row shows the model's default image and passes an empty string when
                // that image is null.
                Global.loadImagesUsingGlide(activity, model?.productDefaultImage ?: "", holder.itemView.findViewById(R.id.imgBoutique))

            }
            TYPE_HEADER -> {
                holder.itemView.findViewById<TextView>(R.id.txtSort).typeface = fontMedium
                holder.itemView.findViewById<TextView>(R.id.txtFilter).typeface = fontMedium

                holder.itemView.findViewById<LinearLayout>(R.id.linSort).setOnClickListener {  }

                holder.itemView.findViewById<LinearLayout>(R.id.linFilter).setOnClickListener {  }


            }
            ITEM -> {
                // Card width is Global.getDimension(activity, 148), and the side margins alternate
                // by position: position 0 gets start 8 and end 0, position 1 gets start 4 and end
                // 8, and both get 4 at top and bottom.
                val lParam = RelativeLayout.LayoutParams(Global.getDimension(activity, 148), LinearLayout.LayoutParams.WRAP_CONTENT)
                if (position % 2 == 0) {
                    //even numbers
                    lParam.marginStart = Global.getDimension(activity, 8)
                    lParam.topMargin = Global.getDimension(activity, 4)
                    lParam.bottomMargin = Global.getDimension(activity, 4)
                    lParam.marginEnd = 0
                } else {
                    //odd numbers
                    lParam.marginStart = Global.getDimension(activity, 4)
                    lParam.marginEnd = Global.getDimension(activity, 8)
                    lParam.topMargin = Global.getDimension(activity, 4)
                    lParam.bottomMargin = Global.getDimension(activity, 4)
                }
                holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = lParam
                holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setBackgroundResource(R.drawable.bg_rounded_corners)


                val layoutParams = RelativeLayout.LayoutParams(Global.getDimension(activity, 148),
                    Global.getDimension(activity, 148))

                val imageParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.getDimension(activity, 148))


                // Both branches set visibility, because a recycled row may still carry the
                // previous product's rating bar state.
                if(model?.avgRatingPoint!=null){
                    holder.itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
                    holder.itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).rating =
                        (model.avgRatingPoint!!.toFloat())
                }
                else{
                    holder.itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility = View.GONE
                }


                // relProductImage fills the card width and gets a fixed height of
                // Global.getDimension(activity, 148).
                holder.itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams = imageParams


                // Auto-scroll restarts on every bind with the value 6000, cycles back to the first
                // page and keeps going while touched.
                holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).startAutoScroll(6000)
                holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).isCycle = true
                holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).setStopWhenTouch(false)

                // At most the first two product images go into the slider, so three images give
                // two pages and one image gives one. A null or empty list clears the adapter, so a
                // recycled pager does not keep showing old images.
                val arrayList: ArrayList<String> = ArrayList()
                if (model?.productImages!=null && model.productImages?.isNotEmpty()==true) {
                    if (model.productImages!!.size >= 2) {
                        arrayList.add(model.productImages?.get(0) ?: "")
                        arrayList.add(model.productImages?.get(1) ?: "")
                    } else {
                        arrayList.add(model.productImages?.get(0) ?: "")
                    }
                    val productItemImageSlider = ProductItemImageSlider(activity, arrayList, object:
                        OnClickBannerItem {
                        // A tap on a slider page runs the card's click listener, so it opens the
                        // product in the same way as a tap on the card.
                        override fun clickItem() {
                            holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).performClick()
                        }
                    })
                    holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).adapter = productItemImageSlider
                } else {
                    holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).adapter = null
                }
                // A missing name or brand shows as empty text.
                var text = model?.name ?: ""
                holder.itemView.findViewById<TextView>(R.id.txtName).text = text

                text = model?.brand?.name ?: ""
                holder.itemView.findViewById<TextView>(R.id.txtBrand).text = text

                // Missing prices become empty strings before they are formatted with the currency;
                // the same raw strings go into getDiscountedPrice below.
                var regularPrice = model?.regularPrice ?: ""
                holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).text = setPriceWithCurrency(activity, regularPrice)

                var finalPrice = model?.finalPrice ?: ""
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).text = setPriceWithCurrency(activity, finalPrice)

                // An itemInWishlist value equal to 1 selects the filled icon; any other value,
                // null included, shows the unselected icon.
                if (model?.itemInWishlist?.equals(1) == true) {
                    holder.itemView.findViewById<ImageView>(R.id.imgWishlist).setImageResource(R.drawable.ic_wishlist_selected_with_bg)
                } else  {
                    holder.itemView.findViewById<ImageView>(R.id.imgWishlist).setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
                }

                // A positive value from getDiscountedPrice shows both prices, with the regular
                // price struck through in the secondary colour; otherwise only the final price
                // stays visible.
                if(Global.getDiscountedPrice(finalPrice, regularPrice) > 0){
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags = holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(activity.resources.getColor(R.color.primary_text_color))
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextColor(activity.resources.getColor(R.color.secondary_text_color))
                }
                else{
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(activity.resources.getColor(R.color.primary_text_color))
                }

                // The Global helpers decide the badge, the custom-made label and notify-me
                // visibility; null saleable and notify flags are passed to showNotifyMe as 0.
                showBadge(activity, model?.isNew, model?.isSaleable, model?.finalPrice,
                    model?.regularPrice, holder.itemView.findViewById(R.id.txtLabelText))
                showCustomBadge(activity, model?.customMade, holder.itemView.findViewById(R.id.txtCustomMade))
                showNotifyMe(activity, model?.isSaleable ?: 0, model?.isNotify ?: 0, holder.itemView.findViewById(R.id.txtNotifyUser), holder.itemView.findViewById(R.id.linPrice))

                // Typefaces are set again on every bind from the shared Global fonts.
                holder.itemView.findViewById<TextView>(R.id.txtName).typeface = fontMedium
                holder.itemView.findViewById<TextView>(R.id.txtBrand).typeface = fontRegular
                holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface = fontRegular
                holder.itemView.findViewById<TextView>(R.id.txtNotifyUser).typeface = fontButton
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface = fontMedium
                holder.itemView.findViewById<TextView>(R.id.txtLabelText).typeface = fontBold

                holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View?) {
                        // The key strings "openProduct" and "wishlistClick" let
                        // ProductListingInterface tell the two taps apart.
                        boutiquesInterface.onClickEvent("openProduct", position)
                    }

                })

                holder.itemView.findViewById<ImageView>(R.id.imgWishlist).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(p0: View?) {
                        boutiquesInterface.onClickEvent("wishlistClick", position)
                    }
                })

                holder.itemView.findViewById<TextView>(R.id.txtNotifyUser).setOnClickListener(object: View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // A null id goes to the notify-me dialog as 0; on success a snackbar with
                        // notify_success_msg appears on the adapter's view, and a failure shows
                        // nothing here.
                        val productId = model?.id ?: 0
                        showNotifyMeDialog(
                            activity,
                            productId,
                            view,
                            object : AddRemoveInterface{

                                override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                                    val snackbarMsg = activity.resources.getString(R.string.notify_success_msg)
                                    showSnackBar(activity, snackbarMsg, view)
                                }
                                override fun onFail() {
                                }
                            })

                    }
                })
            }
        }
    }





}
