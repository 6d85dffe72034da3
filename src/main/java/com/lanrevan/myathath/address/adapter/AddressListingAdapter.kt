/*
 * Shows saved addresses as card rows and turns taps on a row's controls into string-tagged events
 * for the UpdateAddressItemEvent callback. The adapter only supplies the list, the callback and
 * two mode flags. ViewHolder.bind does all the work: it sets the card margins, fills the text and
 * sets the default-address controls and their click handlers. When either isFromCheckout or
 * isFromAccountBalance is true, the action text becomes a "ship to this" choice for every row, not
 * a way to set the default.
 */
package com.lanrevan.myathath.address.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.interfaces.UpdateAddressItemEvent
import com.lanrevan.myathath.address.model.AddressListingDataModel
import com.lanrevan.myathath.helper.Global
import java.util.ArrayList

/**
 * The adapter reads arrListAddressListData in place, so it must not change without the adapter
 * being notified.
 */
class AddressListingAdapter(
    private val activity: Activity,
    private val arrListAddressListData: ArrayList<AddressListingDataModel>,
    private var onAddressUpdateClicked: UpdateAddressItemEvent, private val isFromCheckout: Boolean,
    private val isFromAccountBalance: Boolean
) : RecyclerView.Adapter<AddressListingAdapter.ViewHolder>() {

    // Every row gets its own view type, so holders are never shared between positions
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * The id of a row is its index, so the id of an address changes when rows above it are added
     * or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The holder gets everything it needs on each bind, so it keeps no per-row state between
     * binds.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            activity, arrListAddressListData, position, onAddressUpdateClicked,
            isFromCheckout, isFromAccountBalance
        )
    }

    override fun getItemCount(): Int {
        return arrListAddressListData.size
    }

    /**
     * viewType is ignored here, so every view type inflates the same row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View =
            LayoutInflater.from(parent.context).inflate(
                R.layout.lv_item_address_listing, parent,
                false
            )
        return ViewHolder(v, parent.context)
    }

    class ViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

        /**
         * Rebuilds all of a row's state and listeners on every call, so a recycled view shows
         * nothing left over from an earlier address.
         */
        fun bind(
            activity: Activity,
            arrListAddressListData: ArrayList<AddressListingDataModel>,
            position: Int,
            onAddressUpdateClicked: UpdateAddressItemEvent,
            isFromCheckout: Boolean,
            isFromAccountBalance: Boolean
        ) {
            val layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            // Only the first card gets a top margin of 5, so the list starts with a gap and rows
            // are not spaced twice. Bottom and side margins are the same for every row.
            layoutParams.topMargin = if (position == 0) {
                Global.getDimension(activity, 5)
            } else {
                0
            }
            layoutParams.bottomMargin = Global.getDimension(activity, 7)
            layoutParams.marginStart = Global.getDimension(activity, 10)
            layoutParams.marginEnd = Global.getDimension(activity, 10)
            itemView.findViewById<CardView>(R.id.cvMainHolder).layoutParams =
                layoutParams

            val dataModel: AddressListingDataModel = arrListAddressListData[position]
            itemView.findViewById<TextView>(R.id.txtUserName).text =
                dataModel.name
            itemView.findViewById<TextView>(R.id.txtPhoneNumber).text =
                activity.getString(R.string.address_mobile, dataModel.mobileNumber)
            // Each field that may be null is passed as an empty string, so the formatter never
            // receives null.
            itemView.findViewById<TextView>(R.id.txtAddress).text =
                Global.getFormattedAddressForListingWithLabel(
                    activity, dataModel.notes.orEmpty(),
                    dataModel.flat.orEmpty(),
                    dataModel.floor.orEmpty(),
                    dataModel.building.orEmpty(),
                    dataModel.avenue.orEmpty(),
                    dataModel.street.orEmpty(),
                    dataModel.blockName.orEmpty(),
                    dataModel.areaName.orEmpty(),
                    dataModel.governorateName.orEmpty(),
                    dataModel.countryName.orEmpty()
                )

            // An isDefault value other than 1, including 0 or any other number, counts as not
            // default. Such a row shows the delete icon and an empty radio button.
            if (dataModel.isDefault != 1) {
                itemView.findViewById<ImageView>(R.id.ivDeleteAddress).visibility =
                    View.VISIBLE
                itemView.findViewById<ImageView>(R.id.ivSelectAddress)
                    .setImageResource(R.drawable.ic_radio_unselected)

                // Both checkout and account-balance modes use the same green "ship to this" text,
                // whether the row is the default or not.
                if (isFromCheckout || isFromAccountBalance) {
                    itemView.findViewById<TextView>(R.id.txtDefault).text =
                        activity.resources.getString(R.string.ship_to_this)
                    itemView.findViewById<TextView>(R.id.txtDefault).setTextColor(
                        activity.resources.getColor(R.color.green_title)
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.txtDefault).text =
                        activity.resources.getString(R.string.set_as_default)
                    itemView.findViewById<TextView>(R.id.txtDefault).setTextColor(
                        activity.resources.getColor(R.color.primary_text_color)
                    )
                }

            } else {
                // The default address cannot be deleted from here, because its delete icon is
                // hidden. The radio button shows it as selected.
                itemView.findViewById<ImageView>(R.id.ivDeleteAddress).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivSelectAddress)
                    .setImageResource(R.drawable.ic_radio_selected)

                if (isFromCheckout || isFromAccountBalance) {
                    itemView.findViewById<TextView>(R.id.txtDefault).text =
                        activity.resources.getString(R.string.ship_to_this)
                    itemView.findViewById<TextView>(R.id.txtDefault).setTextColor(
                        activity.resources.getColor(R.color.green_title)
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.txtDefault).text =
                        activity.resources.getString(R.string.default_label)
                    itemView.findViewById<TextView>(R.id.txtDefault).setTextColor(
                        activity.resources.getColor(R.color.tertiary_text_color)
                    )
                }
            }


            // Fonts are set on every bind and come from the shared Global typefaces.
            itemView.findViewById<TextView>(R.id.txtUserName).typeface = Global.fontSemiBold
            itemView.findViewById<TextView>(R.id.txtPhoneNumber).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtAddress).typeface = Global.fontRegular
            itemView.findViewById<TextView>(R.id.txtDefault).typeface = Global.fontSemiBold

            // Each listener captures position and dataModel from this bind call. The event string
            // tells the callback which action was chosen.
            itemView.findViewById<ImageView>(R.id.ivEditAddress).setOnClickListener {
                onAddressUpdateClicked.onAddressClickEvent("editAddress", position)
            }

            itemView.findViewById<TextView>(R.id.txtDefault).setOnClickListener {

                // In checkout or account-balance mode, any row can be picked for shipping.
                // Otherwise a tap on the default row sends nothing, so "defaultAddress" is only
                // sent for a row that is not yet the default.
                if (isFromCheckout || isFromAccountBalance) {
                    onAddressUpdateClicked.onAddressClickEvent("shipToThisAddress", position)
                } else {
                    if (dataModel.isDefault != 1) {
                        onAddressUpdateClicked.onAddressClickEvent("defaultAddress", position)
                    }
                }
            }

            // This fires only for rows that are not the default, since the icon is hidden on the
            // default row.
            itemView.findViewById<ImageView>(R.id.ivDeleteAddress).setOnClickListener {
                onAddressUpdateClicked.onAddressClickEvent("deleteAddress", position)
            }
        }
    }
}
