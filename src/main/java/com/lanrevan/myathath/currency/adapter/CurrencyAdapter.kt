/*
 * Shows countries with their currency names as radio-button rows and reports row taps to a
 * ChangeCountryInterface. For each row, the adapter hands the whole list, the position and the
 * callback to an ItemViewHolder. The holder picks English or Arabic text using
 * Global.isEnglishLanguage, hides the divider on the last row, and checks the radio button from
 * the model's isSelected flag. The adapter never changes isSelected itself, so a tapped row shows
 * as checked only after the list's flags change and the row is bound again.
 */
package com.lanrevan.myathath.currency.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.change_country.interfaces.ChangeCountryInterface
import com.lanrevan.myathath.change_country.model.ChangeCountryDataModel
import com.lanrevan.myathath.helper.Global
import java.util.ArrayList

class CurrencyAdapter(
    private val arrListCountry: ArrayList<ChangeCountryDataModel?>,
    private val changeCountryInterface: ChangeCountryInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_currency, parent, false)
        // The parent's context goes to the holder, which needs it for the language check and for
        // colour resources.
        return ItemViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListCountry.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            // Only ItemViewHolder is ever created, so every row takes this branch.
            holder.bind(arrListCountry, position, changeCountryInterface)
        }
    }


    class ItemViewHolder(view: View, private val context: Context) :
        RecyclerView.ViewHolder(view) {
        private var lastSelectedPosition = -1

        fun bind(
            arrListCountry: ArrayList<ChangeCountryDataModel?>,
            position: Int,
            changeCountryInterface: ChangeCountryInterface
        ) {
            val model = arrListCountry[position]

            // The text is built as name, then "(", then the currency name, then ")". For example,
            // "Kuwait" with "Dinar" gives "Kuwait(Dinar)". A null model or currency appends the
            // text "null" in its place.
            itemView.findViewById<TextView>(R.id.txtCurrency).text = StringBuilder().apply {
                if (Global.isEnglishLanguage(context)) {
                    append(model?.nameEn)
                    append("(")
                    append(model?.currency?.nameEn)
                } else {
                    append(model?.nameAr)
                    append("(")
                    append(model?.currency?.nameAr)
                }
            }.append(")").toString()

            // Both branches set the divider's visibility because a recycled view keeps the state
            // from its last row. Only the final position hides it.
            if (position == arrListCountry.size - 1) {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.viewDivLine).visibility = View.VISIBLE
            }

            // A null model or a null isSelected leaves the button unchecked.
            itemView.findViewById<RadioButton>(R.id.rbCurrency).isChecked = model?.isSelected == true

            // The tint follows the checked state just set: black when checked, filter_icon
            // otherwise. It is set in both branches so recycled rows don't keep an old tint.
            if (itemView.findViewById<RadioButton>(R.id.rbCurrency).isChecked) {
                itemView.findViewById<RadioButton>(R.id.rbCurrency).buttonTintList = ColorStateList.valueOf(context.resources.getColor(R.color.black))
            } else {
                itemView.findViewById<RadioButton>(R.id.rbCurrency).buttonTintList = ColorStateList.valueOf(context.resources.getColor(R.color.filter_icon))
            }

            itemView.findViewById<TextView>(R.id.txtCurrency).typeface = Global.fontRegular

            // A tap on the row sends the fixed tag "currencyClick" and the position captured when
            // this row was bound.
            itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener( object : View.OnClickListener{
                override fun onClick(view: View?) {
                    changeCountryInterface.onCountryClick("currencyClick", position)
                }

            })
        }

    }
}
