/*
 * Shows search results as image cards and passes card taps to a SearchInterface through the same
 * (type, position, model) call used by the row adapter. On each bind the holder builds new layout
 * params for the card. The width and height come from identical Global.getDimension calls with 95,
 * and the margins depend on whether the item is last in the list. After that, Glide loads the
 * model's image into the card. The holder's Context is cast to Activity, so binding throws
 * ClassCastException if the RecyclerView's context is not an Activity.
 */
package com.lanrevan.myathath.search.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.search.interfaces.SearchInterface
import com.lanrevan.myathath.search.model.SearchDataModel

import java.util.ArrayList

class SearchProductAdapter(
    private val arrListSearch: ArrayList<SearchDataModel>,
    private val interfaceSearch: SearchInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.lv_item_product_search,
                parent,
                false
            ), parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListSearch.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(arrListSearch, position, interfaceSearch)
        }

    }

    class ItemViewHolder(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListSearch: ArrayList<SearchDataModel>,
            position: Int,
            interfaceSearch: SearchInterface
        ) {
            val model = arrListSearch[position]
            // Width and height use the same call, so the card gets equal sides.
            val display_size_x = Global.getDimension(activity as Activity, 95)
            val display_size_y = Global.getDimension(activity as Activity, 95)
            // A fresh params object is built on every bind and replaces the card's layout params
            // from the XML.
            val params = RelativeLayout.LayoutParams(display_size_x, display_size_y)
            // Only the last card drops its end margin. For example, in a list of 3, positions 0
            // and 1 get the _7sdp end gap and position 2 gets none. Top and bottom margins are the
            // same in both branches.
            if (position == arrListSearch.size - 1) {
                params.marginEnd = 0
                params.marginStart = 0
                params.topMargin = activity.resources.getDimension(R.dimen._5sdp).toInt()
                params.bottomMargin = activity.resources.getDimension(R.dimen._5sdp).toInt()
            } else {
                params.marginEnd = activity.resources.getDimension(R.dimen._7sdp).toInt()
                params.marginStart = 0
                params.topMargin = activity.resources.getDimension(R.dimen._5sdp).toInt()
                params.bottomMargin = activity.resources.getDimension(R.dimen._5sdp).toInt()
            }

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = params

            // Glide.with(Activity) ties this load to the Activity's lifecycle.
            Glide.with(activity as Activity).load(model?.image).into(itemView.findViewById<ImageView>(R.id.imgProduct))

            // The listener is rebound on every bind, so a recycled card reports its current
            // position and model.
            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).setOnClickListener {
                if (model != null) {
                    interfaceSearch.onSearchClick(model?.type?:"",position,model)
                }
            }

        }
    }

}
