/*
 * Feeds a RecyclerView a product grid under a sort/filter header, with a loading row at the end
 * for paging. The row type depends only on position: index 0 becomes the header, the last index
 * becomes the loading row while isLoadingAdded is set, and every other index is a product card.
 * The loading row is an empty ProductListDataModel kept in the same list as the products, so the
 * flag and the list's last element must always change together. Taps are sent to
 * BoutiquesInterface as action strings with the adapter position. The class also implements
 * StickHeaderItemDecoration.StickyHeaderInterface, so that decoration can pin the header layout.
 */
package com.lanrevan.myathath.category.adapter

import android.app.Activity
import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.StickHeaderItemDecoration
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_listing.adapter.ProductItemImageSlider
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import kotlinx.android.synthetic.main.custom_product_header.view.*
import kotlinx.android.synthetic.main.lv_item_product_listing.view.*

class CategoryProductAdapter(
    private val arrListProductList: ArrayList<ProductListDataModel>?,
    val activity: Activity,
    val view: View,
    private val boutiquesInterface: BoutiquesInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderItemDecoration.StickyHeaderInterface {
    /*Header*/
    private var TYPE_HEADER: Int = 0


    /*Loading Footer*/
    private val LOADING = 1
    // Constant values must stay distinct from TYPE_HEADER, because getItemViewType returns them
    // directly and onCreateViewHolder compares against them.
    private val ITEM = 2
    // Set only by addLoadingFooter and cleared only by removeLoadingFooter; it decides whether the
    // list's last element is drawn as the spinner row.
    private var isLoadingAdded = false

    // Picks a layout from the type returned by getItemViewType. Any value other than LOADING and
    // TYPE_HEADER falls through to the product card.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == LOADING) {
            val viewItem = LayoutInflater.from(parent.context).inflate(R.layout.custom_productlist_bottom_loading, parent, false)
            return FooterViewHolder(viewItem)
        } else if (viewType == TYPE_HEADER) {
            val v = LayoutInflater.from(activity).inflate(R.layout.custom_product_header, parent, false)

            return HeaderItemView(v)
        } else {
            val viewItem = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_product_listing, parent, false)
            return ProductViewHolder(viewItem)
        }
    }

    // The count includes the header slot and the loading placeholder, since both occupy list
    // entries. The list must be non-null because !! throws otherwise.
    override fun getItemCount(): Int {
        return arrListProductList!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This is read for every row type, but only the ITEM branch uses it. The element at index
        // 0 is therefore shown as the header, not as a product.
        val model: ProductListDataModel? =  arrListProductList?.get(position)

        // The loading row needs no binding; its layout alone shows the progress state.
        when (getItemViewType(position)) {
            LOADING -> {

            }

            // Both header buttons report to the same callback, and the string ("sort" or "filter")
            // tells the screen which sheet to open.
            TYPE_HEADER -> {

                holder.itemView.txtSort.typeface = Global.fontMedium
                holder.itemView.txtFilter.typeface = Global.fontMedium

                holder.itemView.linSort.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        boutiquesInterface.onFilterClicked("sort")
                    }

                })

                holder.itemView.linFilter.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        boutiquesInterface.onFilterClicked("filter")
                    }

                })



            }


            ITEM -> {


                // The card has a fixed width and a wrap_content height. Its side margins alternate
                // by parity so that two columns sit with a wider outer gap. For example, position
                // 1 gets start 8 and end 4, while position 2 gets start 4 and end 8.
                var layoutParams = RelativeLayout.LayoutParams(Global.getDimension(activity, 148), RelativeLayout.LayoutParams.WRAP_CONTENT)
                // Hidden because the image slider below shows the pictures instead.
                holder.itemView.imgProduct.visibility = View.GONE

                if (position != 0) {

                    if (position % 2 == 0) {

                        layoutParams.marginStart = Global.getDimension(activity, 4)
                        layoutParams.marginEnd = Global.getDimension(activity, 8)
                    } else {
                        layoutParams.marginStart = Global.getDimension(activity, 8)
                        layoutParams.marginEnd = Global.getDimension(activity, 4)
                    }

                } else {
                    layoutParams.marginEnd = Global.getDimension(activity, 8)
                    layoutParams.marginStart = Global.getDimension(activity, 8)
                }

                if (position == 0) {
                    layoutParams.topMargin = Global.getDimension(activity, 4)
                }

                // Every card gets the same bottom margin; only the start and end margins vary by
                // position.
                layoutParams.bottomMargin = Global.getDimension(activity, 8)

                holder.itemView.cvMainHolder.layoutParams = layoutParams
                holder.itemView.cvMainHolder.setBackgroundResource(R.drawable.bg_rounded_corners)

                // The image area is a 148 by 148 square, matching the card width set above.
                var layoutLeft = RelativeLayout.LayoutParams(Global.getDimension(activity, 148), Global.getDimension(activity, 148))

                holder.itemView.imgProduct.layoutParams = layoutLeft

                var relParam = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    Global.getDimension(this.activity,148)
                )

                holder.itemView.relProductImage.layoutParams = relParam

                /*Rating Bar*/
                if (model?.avgRatingPoint != null) {
                    val rating: Double = model?.avgRatingPoint!!
                    holder.itemView.ratingBar.visibility = View.VISIBLE
                    holder.itemView.ratingBar.rating = rating.toFloat()
                } else {
                    holder.itemView.ratingBar.visibility = View.GONE
                }


                // These settings apply to every card, even when the slider ends up with a single
                // image or no adapter at all.
                holder.itemView.imageViewPager.startAutoScroll(6000);
                holder.itemView.imageViewPager.setCycle(true);
                holder.itemView.imageViewPager.setStopWhenTouch(false)


                val arrListProductImages = ArrayList<String>()

                if (model?.productImages != null && model?.productImages!!.isNotEmpty()) {


                    // Only the first one or two images go to the slider. With none, the slider
                    // adapter is cleared.
                    if (model?.productImages?.size!! >= 2) {
                        arrListProductImages.add(model?.productImages?.get(0) ?: "")
                        arrListProductImages.add(model?.productImages?.get(1) ?: "")
                    } else {
                        arrListProductImages.add(model?.productImages?.get(0) ?: "")
                    }


                    // Tapping a slide forwards to the card's own click listener, so it opens the
                    // product just as a tap on the card does.
                    val sliderAdapter = ProductItemImageSlider(activity, arrListProductImages, object : OnClickBannerItem {
                        override fun clickItem() {
                            holder.itemView.cvMainHolder.performClick()
                        }
                    })

                    holder.itemView.imageViewPager.adapter = sliderAdapter
                } else {
                    holder.itemView.imageViewPager.adapter = null
                }


                // Missing name, brand or prices fall back to empty strings, so the Global
                // formatters never receive null.
                holder.itemView.txtName.text = model?.name ?: ""
                holder.itemView.txtBrand.text = model?.brand?.name ?: ""
                holder.itemView.txtRegularPrice.text = Global.setPriceWithCurrency(activity, model?.regularPrice ?: "")
                holder.itemView.txtFinalPrice.text = Global.setPriceWithCurrency(activity, model?.finalPrice ?: "")

                // Only the value 1 counts as wishlisted; null or any other number shows the
                // unselected icon.
                if (model?.itemInWishlist != null && model?.itemInWishlist == 1) {
                    holder.itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_selected_with_bg)
                } else {
                    holder.itemView.imgWishlist.setImageResource(R.drawable.ic_wishlist_unselected_with_bg)
                }


                // When Global.getDiscountedPrice reports a positive discount, the regular price is
                // struck through and shown beside the final price. Otherwise only the final price
                // is visible.
                if (Global.getDiscountedPrice(model?.finalPrice ?: "", model?.regularPrice ?: "") > 0) {

                    // The strike flag is ORed into the existing flags and never cleared. The else
                    // branch hides this view, so a recycled card does not show a stale strike.
                    holder.itemView.txtRegularPrice.paintFlags = holder.itemView.txtRegularPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    holder.itemView.txtRegularPrice.visibility = View.VISIBLE

                    holder.itemView.txtFinalPrice.visibility = View.VISIBLE
                    holder.itemView.txtFinalPrice.setTextColor(activity.resources.getColor(R.color.primary_text_color))
                    holder.itemView.txtRegularPrice.setTextColor(activity.resources.getColor(R.color.secondary_text_color))


                } else {
                    // With no discount, the regular price is hidden and only the final price
                    // remains in the primary colour.
                    holder.itemView.txtRegularPrice.visibility = View.GONE
                    holder.itemView.txtFinalPrice.visibility = View.VISIBLE
                    holder.itemView.txtFinalPrice.setTextColor(activity.resources.getColor(R.color.primary_text_color))
                }

                /*Show Badge*/
                Global.showBadge(activity, model?.isNew, model?.isSaleable, model?.finalPrice, model?.regularPrice, holder.itemView.txtLabelText)

                /*Custom Made Badge*/
                Global.showCustomBadge(activity, model?.customMade, holder.itemView.txtCustomMade)

                /*Notify User Label*/
                Global.showNotifyMe(activity, model?.isSaleable ?: 0, model?.isNotify ?: 0, holder.itemView.txtNotifyUser, holder.itemView.linPrice)


                // For languages other than English, the notify label is set to 10 units in pixels
                // through Global.getDimension.
                if (Global.isEnglishLanguage(activity).not()) {
                    holder.itemView.txtNotifyUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(activity, 10).toFloat())
                }

                holder.itemView.txtName.typeface = Global.fontMedium
                holder.itemView.txtNotifyUser.typeface = Global.fontButton
                holder.itemView.txtBrand.typeface = Global.fontRegular
                holder.itemView.txtRegularPrice.typeface = Global.fontRegular
                holder.itemView.txtFinalPrice.typeface = Global.fontMedium
                holder.itemView.txtLabelText.typeface = Global.fontBold

                // The card and the image container both send "openProduct" with the position
                // captured at bind time. The header occupies index 0, so that value includes the
                // header offset.
                holder.itemView.cvMainHolder.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        boutiquesInterface.onBoutiqueClickEvent("openProduct", position)
                    }

                })

                holder.itemView.relProductImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        boutiquesInterface.onBoutiqueClickEvent("openProduct", position)
                    }

                })

                holder.itemView.imgWishlist.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        boutiquesInterface.onBoutiqueClickEvent("wishlistClick", position)
                    }

                })


                holder.itemView.txtNotifyUser.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Opens the notify-me dialog for this product id, or 0 when the id is
                        // missing. Success shows a snackbar on the adapter's view, and failure is
                        // silently ignored.
                        Global.showNotifyMeDialog(activity, model?.id ?: 0, view, object : AddRemoveInterface {
                            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                                Global.showSnackBar(activity, activity.resources.getString(R.string.notify_success_msg), view)

                            }

                            override fun onFail() {
                            }

                        })
                    }

                })

            }
        }
    }

    // The guard stops a second placeholder from being added. The whole list is refreshed so the
    // old last row is re-bound as a product.
    fun addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true
            arrListProductList?.add(ProductListDataModel())
            notifyDataSetChanged()
        }
    }


    // Removes the last list element on the assumption that it is still the placeholder added by
    // addLoadingFooter. New products should therefore be appended only after this call.
    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false

            // The list must be non-null here, since !! throws otherwise.
            var position = arrListProductList!!.size - 1
            val item = getItem(position)

            if (item != null) {
                arrListProductList.removeAt(position)

                notifyItemRemoved(position)
            }
        }
    }

    private fun getItem(position: Int): ProductListDataModel? {
        return arrListProductList?.get(position)
    }

    // The header check runs first, so in a one-element list with the flag set, index 0 is still
    // the header and not the loading row. For example, with size 5 and the flag set, index 4 is
    // LOADING and indexes 1 to 3 are ITEM.
    override fun getItemViewType(position: Int): Int {
        return if (position == TYPE_HEADER) TYPE_HEADER else if (arrListProductList != null && position == arrListProductList.size - 1 && isLoadingAdded) LOADING else ITEM
    }

    // Uses the product id as the item id, or 0 when the model or its id is null. This also covers
    // the header and the loading placeholder.
    override fun getItemId(position: Int): Long {
        val model: ProductListDataModel? =  arrListProductList?.get(position)

        return model?.id?.toLong() ?: 0
    }

    /*SectionHeader*/
    override fun isHeader(itemPosition: Int): Boolean {
        return (itemPosition == TYPE_HEADER)
    }

    // Mirrors getItemViewType so the sticky decoration classifies rows the same way the adapter
    // does.
    override fun getViewType(position: Int): Int {
        return if (position == TYPE_HEADER) TYPE_HEADER else if (arrListProductList != null && position == arrListProductList.size - 1 && isLoadingAdded) LOADING else ITEM
    }

    // Left empty; the pinned copy of the header is not bound with fonts or listeners.
    override fun bindHeaderData(header: View?, headerPosition: Int) {

    }


    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.custom_product_header
    }

    // Every item reports position 1 as its header, whatever its own position is.
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        return 1
    }

    // The bind code reaches the views through itemView with synthetic accessors; the stored view
    // field is not read in this adapter.
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view = view
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }


    class BannerItemView(view: View) : RecyclerView.ViewHolder(view) {

    }

    class HeaderItemView(view: View) : RecyclerView.ViewHolder(view) {

    }


}
