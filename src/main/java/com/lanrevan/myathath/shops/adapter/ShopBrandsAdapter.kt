/*
 * Shows brands from a list of nullable GetBrandsDataModel entries, each as a logo loaded through
 * Global.loadImagesUsingGlide and a trimmed name in the medium font. The adapter passes the list,
 * the position and ShopInterface to ItemViewHolderRoom.bind. A tap on a row reports the tag
 * "brands" with that position.
 */
package com.lanrevan.myathath.shops.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel

/**
 * Entries may be null, and bind still shows a row for a null entry instead of skipping it.
 */
class ShopBrandsAdapter(
    private val arrListBrands: ArrayList<GetBrandsDataModel?>,
    private val shopInterface: ShopInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_shop_brands, parent, false)
        return ItemViewHolderRoom(v, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListBrands.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolderRoom -> holder.bind(arrListBrands, position, shopInterface)
        }
    }

    /**
     * Item ids are just the positions, so an id follows the index in arrListBrands, not the brand
     * itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * One view type per position means a holder is only recycled for the same index.
     * onCreateViewHolder ignores the value and always inflates lv_item_shop_brands.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolderRoom(view: View, private val activity: Context) : RecyclerView.ViewHolder(view) {
        fun bind(
            arrListBrands: ArrayList<GetBrandsDataModel?>,
            position: Int,
            shopInterface: ShopInterface
        ) {
            val model: GetBrandsDataModel? = arrListBrands[position]

            // A null model or image becomes an empty string before the Glide load, so the loader
            // never receives null from here.
            val logo = model?.image ?: ""
            Global.loadImagesUsingGlide(activity, logo, itemView.findViewById<ImageView>(R.id.imgProduct))

            // A null model or name shows empty text, and a present name is trimmed of surrounding
            // whitespace.
            itemView.findViewById<TextView>(R.id.txtName).text = model?.name?.trim() ?: ""
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium

            itemView.setOnClickListener {
                // The position comes from this bind, and the "brands" tag lets ShopInterface route
                // the tap separately from the boutiques list.
                shopInterface.onClickEvent("brands", positions = position)
            }
        }

    }
}
