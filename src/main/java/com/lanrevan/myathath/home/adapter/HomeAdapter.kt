/*
 * Renders home collection items with the lv_item_home_adapter layout. It hands the shared list,
 * the position and every display setting from its constructor, unchanged, to ItemViewHolder.bind.
 * The adapter keeps no state beyond these constructor values, and the list size sets the item
 * count. Because each position gets its own view type, a recycled holder is reused only for the
 * same position.
 */
package com.lanrevan.myathath.home.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel

class HomeAdapter(

    private val activity: Activity,
    private val arrListCollectionData: ArrayList<HomeCollectionModel>,
    private val imageWidth: Int,
    private val imageHeight: Int,
    private val imageMargin: Int,
    private val topMargin: Int,
    private val bottomMargin: Int,
    private val hideCollectionTitle: Int,
    private val hideCollectionSubTitle: Int,
    private val needsCurrencyConversion: Int,
    private val bgColor: String,
    private val textAlignment: String,
    private val showShadow: Int,
    private val type: String,
    private val homeInterface: HomeInterface
        ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are silently left unbound, but onCreateViewHolder only ever
        // produces ItemViewHolder.
        if (holder is ItemViewHolder) {
            holder.bind(
                activity,
                arrListCollectionData,
                position,
                imageWidth,
                imageHeight,
                imageMargin,
                topMargin,
                bottomMargin,
                hideCollectionTitle,
                hideCollectionSubTitle,
                needsCurrencyConversion,
                bgColor,
                textAlignment,
                showShadow,
                type, homeInterface
            )
        }
    }

    override fun getItemCount(): Int {
        return arrListCollectionData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // parent.context is given to the holder instead of the activity field, so the two can
        // differ.
        val itemLayout = inflater.inflate(R.layout.lv_item_home_adapter, parent, false)
        return ItemViewHolder(itemLayout, parent.context)
    }


    // Every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Ids equal positions, so they match an item only while the list order stays the same.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
