/*
 * Shows a list of SearchDataModel entries as tappable rows, each with a name and a count, and
 * passes row taps to a SearchInterface. The adapter inflates the same row layout for every holder.
 * On each bind it hands the whole list, the position, the recent flag and the callback to
 * ItemViewHolder.bind, which reads the row's model from the list by position. The recent flag is
 * fixed at construction, so the divider line is either shown on every row or hidden on every row.
 */
package com.lanrevan.myathath.search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.search.interfaces.SearchInterface
import com.lanrevan.myathath.search.model.SearchDataModel

import java.util.ArrayList

class SearchAdapter(
    private val arrListSearch: ArrayList<SearchDataModel>,
    private val recent: Boolean,
    private val interfaceSearch: SearchInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.lv_item_search,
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
            // Only ItemViewHolder instances are ever created, so this check only guards the cast.
            holder.bind(arrListSearch, position, recent,interfaceSearch)
        }

    }

    class ItemViewHolder(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            arrListSearch: ArrayList<SearchDataModel>,
            position: Int,
            recent:Boolean,
            interfaceSearch: SearchInterface
        ) {
            // The list is indexed directly, so the position must be below its size.
            val model = arrListSearch[position]
            // A null model or null name shows empty text, and a null productTotal also leaves the
            // count empty.
            itemView.findViewById<TextView>(R.id.txtName).text=model?.name?:""
            itemView.findViewById<TextView>(R.id.txtCount).text=model?.productTotal?.toString()?:""
            // Visibility is set in both branches because holders are recycled, and a divider left
            // hidden by an earlier bind would otherwise stay hidden.
            if(recent){
                itemView.findViewById<View>(R.id.viewDivLine).visibility= View.VISIBLE
            }else{
                itemView.findViewById<View>(R.id.viewDivLine).visibility= View.GONE
            }
            // For any language other than English the arrow is turned 180 degrees. Both branches
            // reset the rotation so that a recycled view never keeps the previous row's angle.
            if (Global.isEnglishLanguage(activity)){
                itemView.findViewById<ImageView>(R.id.imgArrow).rotation=0f
            }else{
                itemView.findViewById<ImageView>(R.id.imgArrow).rotation=180f
            }
            itemView.findViewById<TextView>(R.id.txtName).typeface=Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtCount).typeface=Global.fontRegular
            // The listener is replaced on every bind and captures this bind's position and model.
            // A null type is sent as an empty string.
            itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener {
                if (model != null) {
                    interfaceSearch.onSearchClick(model?.type?:"",position,model)
                }
            }



        }
    }

}
