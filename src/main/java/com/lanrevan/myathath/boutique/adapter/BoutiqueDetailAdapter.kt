/*
 * Turns a product list into a scrolling boutique page: a banner at position 0, a sort/filter
 * header at position 1, product cards after that, and an optional loading footer as the last
 * entry. The row type comes only from the position and the isLoadingAdded flag, so the list must
 * hold placeholder models at indices 0 and 1. The caller pages data in by calling
 * addLoadingFooter, which appends an all-null model, and later removeLoadingFooter, which drops
 * that model again. User actions go back through BoutiquesInterface as string tags. The same
 * position rules are given to StickHeaderItemDecoration so that the header row can stay pinned.
 */
package com.lanrevan.myathath.boutique.adapter

import android.app.Activity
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
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.StickHeaderItemDecoration
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_listing.adapter.ProductItemImageSlider
import com.lanrevan.myathath.product_listing.interfaces.OnClickBannerItem
import com.lanrevan.myathath.product_listing.model.ProductListDataModel
import com.willy.ratingbar.ScaleRatingBar

/**
 * The activity is used for inflation, dimension conversion, resources and dialogs, and view is the
 * anchor passed to the notify-me dialog and its snackbar; a null product list makes getItemCount
 * throw.
 */
class BoutiqueDetailAdapter(private val arrListProductList: ArrayList<ProductListDataModel>?, val activity: Activity, val view:View, private val boutiquesInterface: BoutiquesInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Each type constant also works as a position: banner type 0 is row 0 and header type 1 is row
     * 1, which is why getItemViewType compares positions against these constants.
     */
    private var TYPE_BANNER: Int = 0
    private val TYPE_HEADER = 1
    private val LOADING = 2
    private val ITEM = 3
    /**
     * True only between addLoadingFooter and removeLoadingFooter; while it is set, the last list
     * entry is treated as the footer, not as a product.
     */
    private var isLoadingAdded = false
    /**
     * The view type decides the layout and a matching holder type; any type other than loading,
     * banner or header falls through to the product card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == LOADING) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_productlist_bottom_loading, parent, false)
            FooterViewHolder(view)
        } else if (viewType == TYPE_BANNER) {
            val view = LayoutInflater.from(this.activity).inflate(R.layout.custom_product_banner, parent, false)
            BannerItemView(view)
        } else if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(this.activity).inflate(R.layout.custom_product_header, parent, false)
            HeaderItemView(view)
        } else {
            val holderView =
                LayoutInflater.from(parent.context).inflate(R.layout.lv_item_product_listing, parent, false)
            ProductViewHolder(holderView)
        }
    }

    /**
     * The count includes the banner, header and footer placeholders, because they are real entries
     * in the same list.
     */
    override fun getItemCount(): Int {
        return arrListProductList?.size!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The model is read for every row type, so the banner uses the productDefaultImage of the
        // placeholder at index 0.
        val model = arrListProductList?.get(position)
        when (getItemViewType(position)) {
            LOADING -> {
                return
            }
            TYPE_BANNER -> {
                println("bg image:" + model?.productDefaultImage)
                // A missing default image is passed to the loader as an empty string rather than
                // null.
                Global.loadImagesUsingGlide(this.activity, model?.productDefaultImage ?: "", holder.itemView.findViewById(R.id.imgBoutique))

            }
            TYPE_HEADER -> {
                holder.itemView.findViewById<TextView>(R.id.txtSort).setTypeface(Global.fontMedium)

                holder.itemView.findViewById<TextView>(R.id.txtFilter).setTypeface(Global.fontMedium)


                // Sort and filter clicks both go to onFilterClicked, told apart only by the "sort"
                // or "filter" tag.
                holder.itemView.findViewById<LinearLayout>(R.id.linSort).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                       boutiquesInterface.onFilterClicked("sort")
                    }
                })

                holder.itemView.findViewById<LinearLayout>(R.id.linFilter).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        boutiquesInterface.onFilterClicked("filter")
                    }
                })
            }

            ITEM -> {

                // The card is 148 units wide, converted through Global.getDimension; margins are
                // set below from position parity.
                val LLPFP = RelativeLayout.LayoutParams(
                        Global.getDimension(this.activity, 148), RelativeLayout.LayoutParams.WRAP_CONTENT)

                // The image view is hidden; product images are shown through the auto-scrolling
                // pager instead.
                holder.itemView.findViewById<SelectableRoundedImageView>(R.id.imgProduct).visibility = View.GONE

                // Even positions get only an 8-unit start margin, and odd positions get 4 start
                // and 8 end. For example, position 2 gets start 8, and position 3 gets start 4 and
                // end 8.
                if (position % 2 == 0) {
                    LLPFP.marginStart = Global.getDimension(this.activity, 8)
                } else {
                    LLPFP.marginStart = Global.getDimension(this.activity, 4)
                    LLPFP.marginEnd = Global.getDimension(this.activity, 8)
                }

                // Positions 2 and 3 are the first two product rows after the header, and they
                // alone get a 4-unit top margin.
                if (position == 2 || position == 3) {
                    LLPFP.topMargin = Global.getDimension(this.activity, 4)
                }

                LLPFP.bottomMargin = Global.getDimension(this.activity, 8)

                // The params object is newly built on each bind, so a recycled card never keeps
                // margins from its earlier position.
                holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = LLPFP
                holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setBackgroundResource(R.drawable.bg_rounded_corners)

                val layoutParamsImage = RelativeLayout.LayoutParams(
                        Global.getDimension(this.activity, 148), Global.getDimension(this.activity, 148))
                holder.itemView.findViewById<SelectableRoundedImageView>(R.id.imgProduct).layoutParams =
                    layoutParamsImage
                val layoutParamsIAM = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Global.getDimension(this.activity, 148))
                holder.itemView.findViewById<RelativeLayout>(R.id.relProductImage).layoutParams =
                    layoutParamsIAM

                // The bar is shown only when a rating exists; otherwise it is hidden so a recycled
                // view does not keep an old rating.
                if (model?.avgRatingPoint != null) {
                    val avgRatingPoint = model.avgRatingPoint
                    holder.itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<ScaleRatingBar>(R.id.ratingBar)
                        .setRating(avgRatingPoint?.toFloat()!!)
                } else {
                    holder.itemView.findViewById<ScaleRatingBar>(R.id.ratingBar).visibility =
                        View.GONE
                }

                // The pager cycles every 6000 ms and keeps scrolling when touched.
                holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager)
                    .startAutoScroll(6000)
                holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager)
                    .setCycle(true)
                holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager)
                    .setStopWhenTouch(false)
                // At most the first two product images are shown in the slider
                val list = ArrayList<String>()
                // With no images the pager adapter is set to null, so a recycled row does not keep
                // the previous product's slides.
                if (model?.productImages?.isNotEmpty() == true) {
                    // A list of three images yields indices 0 and 1, and a list of one yields only
                    // index 0.
                    if (model?.productImages?.size!! >= 2) {
                        list.add(model.productImages?.get(0) ?: "")
                        list.add(model.productImages?.get(1) ?: "")
                    } else {
                        list.add(model.productImages?.get(0) ?: "")
                    }

                    val productImageslider = ProductItemImageSlider(
                            this.activity,
                            list, object : OnClickBannerItem {
                        override fun clickItem() {
                            // A tap on a slide is passed on as a click on the card, so it reaches
                            // the same "openProduct" callback.
                            holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).performClick()
                        }

                    }
                    )
                    holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).adapter =
                        productImageslider
                } else {
                    holder.itemView.findViewById<AutoScrollViewPager>(R.id.imageViewPager).adapter = null
                }
                holder.itemView.findViewById<TextView>(R.id.txtName).text = model?.name ?: ""
                holder.itemView.findViewById<TextView>(R.id.txtBrand).text =
                    model?.brand?.name ?: ""

                // Both prices are formatted with the currency, and an empty string is passed when
                // a price is missing.
                holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).text =
                    Global.setPriceWithCurrency(this.activity, model?.regularPrice ?: "")
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).text =
                    Global.setPriceWithCurrency(this.activity, model?.finalPrice ?: "")

                // Only an itemInWishlist value of exactly 1 shows the selected heart; null or any
                // other value shows the unselected one.
                if (model?.itemInWishlist != null && model.itemInWishlist == 1) {
                    holder.itemView.findViewById<ImageView>(R.id.imgWishlist).setImageResource(
                        R.drawable.ic_wishlist_selected_with_bg
                    )
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.imgWishlist).setImageResource(
                        R.drawable.ic_wishlist_unselected_with_bg
                    )
                }


                // A positive discount shows the regular price struck through in the secondary
                // colour next to the final price. Otherwise only the final price is shown.
                if (Global.getDiscountedPrice(model?.finalPrice ?: "", model?.regularPrice ?: "") > 0) {
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags =
                        holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(this.activity.resources.getColor(R.color.primary_text_color))
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).setTextColor(this.activity.resources.getColor(R.color.secondary_text_color))

                } else {
                    holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).visibility =
                        View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).visibility =
                        View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).setTextColor(this.activity.resources.getColor(R.color.primary_text_color))
                }

                // The sale or new label text comes from the new flag, saleability and the two
                // prices together.
                Global.showBadge(
                    this.activity,
                    model?.isNew,
                    model?.isSaleable,
                    model?.finalPrice,
                    model?.regularPrice,
                    holder.itemView.findViewById<TextView>(R.id.txtLabelText)
                )

                Global.showCustomBadge(
                        this.activity,
                        model?.customMade,
                    holder.itemView.findViewById<TextView>(R.id.txtCustomMade)
                );

                // Missing saleable and notify flags count as 0 before the notify-me view and price
                // row are set up.
                Global.showNotifyMe(
                        this.activity,
                        model?.isSaleable ?: 0,
                        model?.isNotify ?: 0,
                    holder.itemView.findViewById<TextView>(R.id.txtNotifyUser),
                    holder.itemView.findViewById<LinearLayout>(R.id.linPrice)
                );

                // In any non-English language the notify text is set to 10 units, converted to
                // pixels because the unit passed is COMPLEX_UNIT_PX.
                if (!Global.isEnglishLanguage(this.activity)){holder.itemView.findViewById<TextView>(R.id.txtNotifyUser).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,Global.getDimension(this.activity,10).toFloat())}


                // Typefaces are set again on every bind because the views come from layouts
                // inflated without them.
                holder.itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium
                holder.itemView.findViewById<TextView>(R.id.txtNotifyUser).typeface = Global.fontButton
                holder.itemView.findViewById<TextView>(R.id.txtBrand).typeface =
                    Global.fontRegular
                holder.itemView.findViewById<TextView>(R.id.txtRegularPrice).typeface =
                    Global.fontRegular
                holder.itemView.findViewById<TextView>(R.id.txtFinalPrice).typeface =
                    Global.fontMedium
                holder.itemView.findViewById<TextView>(R.id.txtLabelText).typeface = Global.fontBold

                // Card, image area and wishlist clicks capture the position as it was at bind time
                // and pass it back with a tag. The caller then reads that entry from the shared
                // list.
                holder.itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            boutiquesInterface.onBoutiqueClickEvent("openProduct",position)
                        }
                    }
                )

                holder.itemView.findViewById<RelativeLayout>(R.id.relProductImage)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            boutiquesInterface.onBoutiqueClickEvent("openProduct",position)
                        }
                    })

                holder.itemView.findViewById<ImageView>(R.id.imgWishlist)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            boutiquesInterface.onBoutiqueClickEvent("wishlistClick",position)
                        }
                    })


                holder.itemView.findViewById<TextView>(R.id.txtNotifyUser)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                // The dialog gets the product id, or 0 when it is missing, and a
                                // success result shows a snackbar on the adapter's anchor view.
                                Global.showNotifyMeDialog(
                                        this@BoutiqueDetailAdapter.activity,
                                        model?.id ?: 0,
                                        this@BoutiqueDetailAdapter.view,
                                        object : AddRemoveInterface {
                                            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                                               Global.showSnackBar(this@BoutiqueDetailAdapter.activity, this@BoutiqueDetailAdapter.activity.resources.getString(R.string.notify_success_msg), this@BoutiqueDetailAdapter.view)
                                            }

                                            override fun onFail() {

                                            }

                                        })

                            }
                        })
            }
        }
    }


    /**
     * The guard stops a second footer from being added. The placeholder model has every
     * constructor argument null, and it is appended so it becomes the last position that
     * getItemViewType reports as loading.
     */
    fun addLoadingFooter() {
        if (!isLoadingAdded) {
            isLoadingAdded = true
            arrListProductList?.add(
                ProductListDataModel(
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
                )
            )
            // The whole data set is refreshed rather than a single insertion being announced.
            notifyDataSetChanged()
        }
    }

    /**
     * This assumes the footer is still the last element; the flag is cleared before the removal,
     * so a second call does nothing.
     */
    fun removeLoadingFooter() {
        if (isLoadingAdded) {
            isLoadingAdded = false
            // For a list of 10 entries the footer index is 9. That entry is removed, and only that
            // one position is announced as removed.
            val postion = arrListProductList?.size?.minus(1)
            val model = getItem(postion!!)
            if (model != null) {
                arrListProductList?.removeAt(postion)
                notifyItemRemoved(postion)
            }
        }
    }

    /**
     * Reads directly from the shared list, and throws for an index out of range just like
     * ArrayList.get.
     */
    private fun getItem(position: Int): ProductListDataModel? {
        return arrListProductList?.get(position)
    }


    /**
     * The holders keep no cached child views; the binder looks every child up again with
     * findViewById on each bind.
     */
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view = view
    }

    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class BannerItemView(itemView: View) : RecyclerView.ViewHolder(itemView)

    class HeaderItemView(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Position 0 is the banner, position 1 the header; the last position is the loading footer while one is added
    override fun getItemViewType(position: Int): Int {
        return if (position == TYPE_BANNER) {
            TYPE_BANNER
        } else if (position == TYPE_HEADER) {
            TYPE_HEADER
        } else {
            // The last index counts as loading only while the flag is set, so a list of 10 gives
            // type LOADING at position 9 and ITEM at positions 2 to 8.
            if (position == (arrListProductList?.size?.minus(1) ?: "0")
                && isLoadingAdded
            ) LOADING
            else ITEM
        }
    }

    /**
     * The footer and any model without an id both yield 0.
     */
    override fun getItemId(position: Int): Long {
        val model = arrListProductList?.get(position)
        return model?.id?.toLong() ?: 0
    }

    /**
     * The sticky decoration draws its pinned copy from the same header layout that the adapter
     * inflates for position 1.
     */
    override fun getHeaderLayout(headerPosition: Int) = R.layout.custom_product_header

    /**
     * Every item maps to position 1, so the sort/filter header is always the row that is pinned.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        return 1
    }

    override fun bindHeaderData(header: View?, headerPosition: Int) {

    }


    /**
     * Both the banner and the header count as headers for the decoration, though only position 1
     * is ever returned as the header position.
     */
    override fun isHeader(itemPosition: Int): Boolean {
        return itemPosition == TYPE_HEADER || itemPosition == TYPE_BANNER
    }

    /**
     * Gives the decoration the same result as getItemViewType, using the same position and footer
     * rules.
     */
    override fun getViewType(position: Int): Int {
        return if (position == TYPE_BANNER) {
            TYPE_BANNER
        } else if (position == TYPE_HEADER) {
            TYPE_HEADER
        } else {
            if (position == (arrListProductList?.size?.minus(1) ?: "0")
                && isLoadingAdded
            ) LOADING
            else ITEM
        }
    }
}
