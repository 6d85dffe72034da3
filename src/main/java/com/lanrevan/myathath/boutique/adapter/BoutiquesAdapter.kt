/*
 * Shows shops as rows, each with a logo and a name, and passes row taps to a BoutiquesInterface.
 * onCreateViewHolder inflates the row layout into an ItemViewHolderRoom. onBindViewHolder passes
 * the whole list and the position to that holder's bind. bind sizes the card, loads the logo
 * through Global's Glide helper, sets the name and font, and attaches the click listener.
 */
package com.lanrevan.myathath.boutique.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.boutique.interfaces.BoutiquesInterface
import com.lanrevan.myathath.boutique.model.ShopsDataModel
import com.lanrevan.myathath.helper.Global

import kotlinx.android.synthetic.main.lv_item_boutiques.view.*

class BoutiquesAdapter(private val arrListBoutiques: ArrayList<ShopsDataModel>,
                       private val boutiquesInterface: BoutiquesInterface) :
    RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    // Ignores viewType and always inflates the same row layout. It hands the parent's context to
    // the holder, and bind casts that context to Activity, so the parent must sit in an Activity.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.lv_item_boutiques,
                parent, false)

        return ItemViewHolderRoom(
                v,
                parent.context
        )

    }

    override fun getItemCount(): Int {
        return arrListBoutiques.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolderRoom) {
            holder.bind(arrListBoutiques, position, boutiquesInterface)
        }
    }

    // Each id equals its position, so an item's id changes whenever items are inserted or removed
    // before it.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Every position gets its own view type, so a holder is never reused for a different position,
    // even though every row is built the same way.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolderRoom(
            view: View,
            private val activity: Context
    ) : RecyclerView.ViewHolder(view) {
        fun bind(
                arrListBoutiques: ArrayList<ShopsDataModel>,
                position: Int,
                boutiquesInterface: BoutiquesInterface
        ) {
            // Full width, fixed height of 88 scaled to the screen
            val dimension = Global.getDimension((activity as Activity), 88)
            val params = RelativeLayout.LayoutParams(-1, dimension)
            itemView.cvMainHolder.layoutParams = params
            // getItemCount keeps position within the list's bounds.
            val dataModel: ShopsDataModel = arrListBoutiques[position]

            Global.loadImagesUsingGlide(activity, dataModel.logo, itemView.imgProduct)

   itemView.txtName.text = dataModel.name

            itemView.txtName.typeface = Global.fontMedium

             // Sends the fixed type "boutiques" and the position captured when this row was bound.
             itemView.setOnClickListener { boutiquesInterface.onBoutiqueClickEvent("boutiques",position) }

        }
    }


}
