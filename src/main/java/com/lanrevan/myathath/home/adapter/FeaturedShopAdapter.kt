/*
 * Fills a RecyclerView with featured shop logo cards, one per HomeCollectionModel in the list.
 * onCreateViewHolder inflates lv_item_featured_shops and wraps it in ItemViewHolderFeatured with
 * the parent's context. onBindViewHolder passes the shared list, the position and the settings to
 * bind. bind sizes and spaces the card, loads the logo into imgProduct through
 * Global.loadImagesUsingGlide and sets up the tap. The showShadow flag (1 means on) controls both
 * the card's elevation and its bottom margin. Taps go to the HomeInterface with the tag
 * "featuredShop" and the item's position.
 */
package com.lanrevan.myathath.home.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel

class FeaturedShopAdapter(
    private val arrListProduct: ArrayList<HomeCollectionModel>,
    private val view: View,
    private val showShadow: Int,
    private val homeInterface: HomeInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The context is cast to Activity in bind, so it must come from a parent view whose context is
     * an Activity, or bind throws ClassCastException.
     */
    class ItemViewHolderFeatured(view: View, private val activity: Context) :
        RecyclerView.ViewHolder(view) {

        fun bind(
            arrListProduct: ArrayList<HomeCollectionModel>,
            position: Int,
            view: View,
            showShadow: Int,
            homeInterface: HomeInterface
        ) {
            val model: HomeCollectionModel? = arrListProduct[position]

            // Width and height use the same argument, so every featured card is square.
            val widthPx: Int = Global.getDimension(activity as Activity, 75)
            val heightPx: Int = Global.getDimension(activity as Activity, 75)

            val params = RelativeLayout.LayoutParams(widthPx, heightPx)

            // The last item has no trailing margin
            if (position == arrListProduct.size.minus(1)) {
                params.marginEnd = 0
            } else {
                params.marginEnd = (activity as Activity).resources.getDimension(R.dimen._5sdp)
                    .toInt()
            }
            params.topMargin = 0
            // Only showShadow == 1 adds a _5sdp bottom margin. Any other value, such as 0 or 2,
            // leaves it at 0.
            params.bottomMargin = if (showShadow == 1) {
                (activity as Activity).resources.getDimension(R.dimen._5sdp).toInt()
            } else {
                0
            }

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder
            ).layoutParams = params
            // A null model or a null logo falls back to an empty string for the image call.
            Global.loadImagesUsingGlide(
                activity,
                model?.logo ?: "",
                itemView.findViewById<ImageView>(R.id.imgProduct)
            )
            // Elevation follows the same flag as the bottom margin: _3sdp when it is 1, otherwise
            // the value Global.getDimension returns for 0.
            if (showShadow == 1) {
                itemView.findViewById<MaterialCardView>(R.id.cvMainHolder)
                    .cardElevation = (activity as Activity).resources.getDimension(R.dimen._3sdp)
            } else {
                itemView.findViewById<MaterialCardView>(R.id.cvMainHolder)
                    .cardElevation =
                    Global.getDimension(activity as Activity, 0).toFloat()
            }


            // The lambda captures the position passed to bind, and that is the index reported on
            // tap.
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder
            ).setOnClickListener {
                homeInterface.onClickEvent("featuredShop", position)
            }
        }


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemLayout = inflater.inflate(R.layout.lv_item_featured_shops, parent, false)
        return ItemViewHolderFeatured(itemLayout, parent.context)
    }


    // Every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Ids equal positions, so an item's id changes whenever items before it are inserted or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getItemCount(): Int {
        return arrListProduct.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder always creates ItemViewHolderFeatured, so this check passes for every
        // holder made by this adapter.
        if (holder is ItemViewHolderFeatured) {
            holder.bind(arrListProduct, position, view, showShadow, homeInterface)
        }

    }
}
