/*
 * Shows a list of brand models as rows in a RecyclerView. onCreateViewHolder inflates one brand
 * row, and onBindViewHolder hands the shared list, the position and the ShopInterface to the
 * holder. The holder fills in the image and the trimmed name, and reports taps back through the
 * interface with the tag "brands" and the row index.
 */
package com.lanrevan.myathath.product_details.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.lv_item_product_brands.view.*

class ProductBrandsAdapter(private val arrListBrands: ArrayList<GetBrandsDataModel>, private val shopInterface : ShopInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_product_brands, parent, false)
        return ItemViewHolderRoom(view, parent.context)

    }

    override fun getItemCount() = arrListBrands.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolderRoom) {
            holder.bind(arrListBrands, position, shopInterface)
        }
    }

    // Item ids equal positions, so with stable ids enabled an id is tied to a row index rather
    // than to a particular brand.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Every position is its own view type, so a recycled holder is only reused for the same
    // position, although the layout is the same for all of them.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolderRoom(view: View, private val activity: Context) : RecyclerView.ViewHolder(view) {
        @SuppressLint("SetTextI18n")
        fun bind(arrListBrands: ArrayList<GetBrandsDataModel>, position: Int, shopInterface : ShopInterface) {
            val model = arrListBrands[position]
            // A missing image or name falls back to an empty string, so a row is still bound when
            // those fields are null.
            val image = model?.image ?: ""
            Global.loadImagesUsingGlide(activity, image, itemView.imgProduct)

            itemView.txtName.text = model?.name?.trim() ?: ""
            itemView.txtName.typeface = Global.fontMedium

            // The listener reports the position captured at bind time, and the receiver gets an
            // index into its list rather than the model.
            itemView.setOnClickListener {
                shopInterface.onClickEvent("brands", position)
            }
        }
    }
}
