/*
 * Shows boutiques from a list of ShopsDataModel, each as a logo loaded through
 * Global.loadImagesUsingGlide and a name in the medium font. The adapter passes the list, the
 * position and ShopInterface to ItemViewHolderRoom.bind. A tap on a row reports the tag
 * "boutiques" together with that position.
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
import com.lanrevan.myathath.boutique.model.ShopsDataModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.shops.interfaces.ShopInterface

class ShopBoutiquesAdapter(
    private val arrListBoutiques: ArrayList<ShopsDataModel>,
    private val shopInterface: ShopInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_shop_boutiques, parent, false)
        return ItemViewHolderRoom(v, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListBoutiques.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolderRoom -> holder.bind(arrListBoutiques, position, shopInterface)
        }
    }

    /**
     * Item ids are just the positions, so an item's id changes whenever it moves in
     * arrListBoutiques.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position is its own view type, so RecyclerView only reuses a holder for the same
     * position. onCreateViewHolder ignores viewType and always inflates lv_item_shop_boutiques.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolderRoom(view: View, private val activity: Context) : RecyclerView.ViewHolder(view) {
        fun bind(
            arrListBoutiques: ArrayList<ShopsDataModel>,
            position: Int,
            shopInterface: ShopInterface
        ) {
            val model = arrListBoutiques[position]

            val logo = model.logo
            Global.loadImagesUsingGlide(activity, logo, itemView.findViewById<ImageView>(R.id.imgProduct))

            itemView.findViewById<TextView>(R.id.txtName).text = model.name
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium

            itemView.setOnClickListener {
                // This tag differs from the "brands" tag that ShopBrandsAdapter sends through the
                // same onClickEvent, so one callback can tell the two lists apart.
                shopInterface.onClickEvent("boutiques", positions = position)
            }
        }

    }
}
