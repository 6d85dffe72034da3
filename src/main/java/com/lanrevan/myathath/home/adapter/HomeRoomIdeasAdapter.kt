/*
 * Renders room-idea collection items with the lv_item_home_room_idea_adapter layout. It passes the
 * shared list, the position and its constructor settings to ItemViewHolderRI.bind. Unlike
 * HomeAdapter it takes no top or bottom margin or type. The list size sets the item count. Because
 * each position gets its own view type, holders are recycled only within the same position.
 */
package com.lanrevan.myathath.home.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel

class HomeRoomIdeasAdapter(

    private val activity: Activity,
    private val arrListCollectionData: ArrayList<HomeCollectionModel>,
    private val imageWidth: Int,
    private val imageHeight: Int,
    private val imageMargin: Int,
    private val hideCollectionTitle: Int,
    private val hideCollectionSubTitle: Int,
    private val needsCurrencyConversion: Int,
    private val bgColor: String,
    private val textAlignment: String,
    private val showShadow: Int,
    private val homeInterface: HomeInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates ItemViewHolderRI, so every holder here is bound.
        if (holder is ItemViewHolderRI) {
            holder.bind(
                activity,
                arrListCollectionData,
                position,
                imageWidth,
                imageHeight,
                imageMargin,
                hideCollectionTitle,
                hideCollectionSubTitle,
                needsCurrencyConversion,
                bgColor,
                textAlignment,
                showShadow, homeInterface
            )
        }
    }

    override fun getItemCount(): Int {
        return arrListCollectionData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemLayout = inflater.inflate(R.layout.lv_item_home_room_idea_adapter, parent, false)
        // The holder gets parent.context, not the activity field held by the adapter.
        return ItemViewHolderRI(itemLayout, parent.context)
    }


    // Every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Position-based ids shift whenever the list is reordered, inserted into or shortened.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
