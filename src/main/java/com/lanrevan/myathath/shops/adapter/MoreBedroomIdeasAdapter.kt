/*
 * Binds a list of room idea cards from DummyRoomIdeasDataModel items and hides the card whose name
 * matches bedRoomIdeaName. The adapter only hands the list, the click interface and that name to
 * ItemViewHolder.bind. Bind then sizes and spaces the card, fills the image, title and styled
 * subtitle, and reports taps by position through RoomDetailInterfaces. Global supplies the
 * dimension scaling and the fonts.
 */
package com.lanrevan.myathath.shops.adapter

import android.app.Activity
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.shops.interfaces.RoomDetailInterfaces
import com.lanrevan.myathath.shops.model.DummyRoomIdeasDataModel

/**
 * bedRoomIdeaName is read only inside bind, so a new value affects a card only when that card is
 * bound again.
 */
class MoreBedroomIdeasAdapter(
    private val arrListBedroomIdeas: ArrayList<DummyRoomIdeasDataModel>,
    private val interfaceBedroomIdeas: RoomDetailInterfaces,
    var bedRoomIdeaName: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.lv_item_room_ideas, parent, false)
        return ItemViewHolder(v, parent.context)
    }

    override fun getItemCount(): Int {
        return arrListBedroomIdeas.size
    }

    /**
     * onCreateViewHolder only ever creates ItemViewHolder, so this when has a single branch, and
     * any other holder type would be left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemViewHolder -> holder.bind(
                arrListBedroomIdeas,
                position,
                interfaceBedroomIdeas,
                bedRoomIdeaName
            )
        }
    }

    // region ItemViewHolder
    class ItemViewHolder(view: View, private val context: Context) : RecyclerView.ViewHolder(view) {
        /**
         * Captured once from the inflated item, so a card hidden by an earlier bind can get its
         * original params back when the holder is reused.
         */
        private val defaultLayoutParams = view.layoutParams
        fun bind(
            arrListBedroomIdeas: ArrayList<DummyRoomIdeasDataModel>,
            position: Int,
            interfaceBedroomIdeas: RoomDetailInterfaces,
            bedRoomIdeaName: String
        ) {
            val model = arrListBedroomIdeas[position]
            // context is the parent's context, which must be an Activity here or every cast throws
            // ClassCastException. A width of 278 and a wrap-content height are rebuilt through
            // Global.getDimension on each bind.
            val width = Global.getDimension(context as Activity, 278)
            val height = RelativeLayout.LayoutParams.WRAP_CONTENT
            val layoutParams = RelativeLayout.LayoutParams(width, height)
            itemView.findViewById<CardView>(R.id.cvMainHolder).layoutParams = layoutParams
            // These margins go onto the params object already assigned to the card above. The
            // first card gets a start margin of 10 and every other card gets 8. The last card also
            // gets an end margin of 10. With a single item, position 0 is both first and last, so
            // it gets 10 on both sides.
            if (position == 0) {
                layoutParams.marginStart =
                    Global.getDimension(context as Activity, 10)
            } else {
                layoutParams.marginStart = Global.getDimension(context as Activity, 8)
            }
            if (position == arrListBedroomIdeas.size - 1) {
                layoutParams.marginEnd = Global.getDimension(context as Activity, 10)
            }
            layoutParams.topMargin = Global.getDimension(context as Activity, 7)
            layoutParams.bottomMargin = Global.getDimension(context as Activity, 7)
            // The product image gets a fixed scaled size of 278 by 205, and its width matches the
            // card width.
            val width_img = Global.getDimension(
                context as Activity,
                278
            )
            val height_img = Global.getDimension(
                context as Activity,
                205
            )
            val layoutParams_img = RelativeLayout.LayoutParams(width_img, height_img)
            itemView.findViewById<ImageView>(R.id.imgProduct).layoutParams = layoutParams_img

            model.image?.let {
                itemView.findViewById<ImageView>(R.id.imgProduct).setImageResource(
                    it
                )
            }
            itemView.findViewById<TextView>(R.id.txtName).text = model.name
            val brands = model.brands ?: ""
            // A null brands value becomes an empty string and is inserted into the by_design_name
            // format string.
            val brandsString: CharSequence = context.resources.getString(R.string.by_design_name)
                .format(brands)
            // The span range comes from indexOf, so it covers the first place the brands text
            // appears in the formatted subtitle.
            val s = SpannableString(brandsString)
            // Brand name inside the subtitle is shown in the medium font
            s.setSpan(
                Global.fontMedium?.let {
                    CustomTypefaceSpan(
                        "", it
                    )
                }, brandsString.indexOf(brands),
                brandsString.indexOf(brands) + brands.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            itemView.findViewById<TextView>(R.id.txtSubTitle).text = s
            // Both typefaces are reapplied on every bind, so a recycled holder never keeps fonts
            // from its previous item.
            itemView.findViewById<TextView>(R.id.txtName).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular

            // A card whose name equals bedRoomIdeaName is set to GONE with 0 by 0 params, so it
            // takes no space. The else branch must restore visibility and defaultLayoutParams,
            // because a recycled holder may still be collapsed from the item it showed before.
            if (model.name == bedRoomIdeaName) {
                itemView.visibility = View.GONE
                itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
            } else {
                itemView.visibility = View.VISIBLE
                itemView.layoutParams = defaultLayoutParams
            }

            // The listener keeps the position from this bind, so it reports the index in
            // arrListBedroomIdeas as of the last time this card was bound.
            itemView.setOnClickListener {
                interfaceBedroomIdeas.onMoreBedroomIdeasClick(position)
            }
        }

    }
    // endregion
}
