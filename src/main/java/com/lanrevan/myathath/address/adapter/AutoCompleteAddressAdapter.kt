/*
 * Shows address autocomplete suggestions in a RecyclerView and hands the tapped suggestion back
 * through OnPlaceClickListener. onCreateViewHolder inflates a row layout with a value line and a
 * description line, and onBindViewHolder fills both from the list passed to the constructor, using
 * the regular typeface from Global. The adapter only reads that list, so the caller must call a
 * RecyclerView notify method after changing it.
 */
package com.lanrevan.myathath.address.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.model.AutocompleteAddressListModel
import com.lanrevan.myathath.helper.Global

class AutoCompleteAddressAdapter(
    private val activity: Activity,
    private val arrListAutocompleteAddress: ArrayList<AutocompleteAddressListModel>?,
    private val onPlaceClickListener: OnPlaceClickListener
) : RecyclerView.Adapter<AutoCompleteAddressAdapter.AutoCompleteViewHolder>() {

    /**
     * Implemented by the screen that owns the list; it gets the whole model of the tapped row, not
     * just its text.
     */
    interface OnPlaceClickListener {
        fun onPlaceClicked(autocompleteAddressListModel: AutocompleteAddressListModel)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): AutoCompleteViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(
            R.layout.lv_item_autocomplete_address,
            viewGroup,
            false
        )
        return AutoCompleteViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count is the size of the constructor list, so a list with 0 items shows an empty
        // list.
        return arrListAutocompleteAddress?.size as Int
    }

    override fun onBindViewHolder(holder: AutoCompleteViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.txtValue).typeface =
            Global.fontRegular
        holder.itemView.findViewById<TextView>(R.id.txtDescription).typeface =
            Global.fontRegular
        holder.itemView.findViewById<TextView>(R.id.txtValue).text =
            arrListAutocompleteAddress?.get(position)?.value
        holder.itemView.findViewById<TextView>(R.id.txtDescription).text =
            arrListAutocompleteAddress?.get(position)?.description
        // A new listener is set on every bind and replaces any listener left from a recycled row,
        // so a tap reports the item at the position bound last.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPlaceClickListener.onPlaceClicked(arrListAutocompleteAddress?.get(position) as AutocompleteAddressListModel)
            }
        })
    }


    /**
     * The holder caches no child views; onBindViewHolder looks up txtValue and txtDescription
     * through itemView each time.
     */
    class AutoCompleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var view: View = view
    }


}
