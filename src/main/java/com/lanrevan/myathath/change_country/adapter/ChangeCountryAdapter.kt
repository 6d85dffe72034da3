/*
 * Shows a RecyclerView list of countries, one row per ChangeCountryDataModel, with a flag, the
 * name followed by the currency name, a selection tick and a divider. onBindViewHolder passes the
 * whole list, the row index and the callback to ItemViewHolder.bind, which reads the model at that
 * index and sets up every row view again. A tap sends "countryClick" and the row index to
 * ChangeCountryInterface. isSelected is read on each bind, so changes to it show only after rows
 * are rebound.
 */
package com.lanrevan.myathath.change_country.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.change_country.interfaces.ChangeCountryInterface
import com.lanrevan.myathath.change_country.model.ChangeCountryDataModel
import com.lanrevan.myathath.helper.Global

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Entries may be null; a null entry still gets a row.
 */
class ChangeCountryAdapter(
    private val arrListCountry: ArrayList<ChangeCountryDataModel?>,
    private val changeCountryInterface: ChangeCountryInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_change_country, parent, false)
        return ItemViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListCountry.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder ->
                holder.bind(arrListCountry, position, changeCountryInterface)
        }
    }

    class ItemViewHolder(view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        fun bind(
            arrListCountry: ArrayList<ChangeCountryDataModel?>,
            position: Int,
            changeCountryInterface: ChangeCountryInterface
        ) {

            // position must be within the list size, because the index is used directly.
            val dataModel = arrListCountry[position]

            Global.loadImagesUsingGlide(
                context,
                dataModel?.flag,
                itemView.findViewById<CircleImageView>(R.id.imgCountry) as ImageView?
            )

            // For example, name "Kuwait" and currencyName "KWD" give "Kuwait (KWD)"; a null part
            // appears as the text null.
            itemView.findViewById<TextView>(R.id.txtCountry).text = if (Global.isEnglishLanguage(context)) {
                dataModel?.name.plus(" " + "(" + dataModel?.currencyName + ")")
            } else {
                dataModel?.name.plus(" " + "(" + dataModel?.currencyName + ")")
            }

            // Rows are recycled, so both branches set the divider visibility; only the last row
            // hides it.
            if (position == arrListCountry.size - 1)
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.GONE
            else itemView.findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE

            // A null isSelected counts as not selected.
            if (dataModel?.isSelected == true){
                itemView.findViewById<ImageView>(R.id.ivSelectedCountry).visibility = View.VISIBLE
            }else{
                itemView.findViewById<ImageView>(R.id.ivSelectedCountry).visibility = View.GONE
            }


            if (Global.isEnglishLanguage(context)){
                itemView.findViewById<ImageView>(R.id.ivArrowCountry).setRotation(0f)
            }else{
                // The arrow is turned around when the language is not English.
                itemView.findViewById<ImageView>(R.id.ivArrowCountry).setRotation(180f)
            }


            itemView.findViewById<TextView>(R.id.txtCountry).typeface = Global.fontRegular

            // The position is captured at bind time, so rows must be rebound after items move.
            itemView.findViewById<LinearLayout>(R.id.linMain).setOnClickListener {
                changeCountryInterface.onCountryClick("countryClick", position)
            }

        }
    }

}
