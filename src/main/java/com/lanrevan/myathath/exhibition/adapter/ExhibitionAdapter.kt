/*
 * Shows a list of nullable ExhibitionModel items in a RecyclerView. Each row is inflated from
 * lv_item_exhibition, and binding is handed to ItemViewHolder.bind. That method fills the title, a
 * date formatted from yyyy-MM-dd and a Glide-loaded image, then applies the shared Global fonts. A
 * row click is passed to OnExhibitionClick as the tag "exhibition" plus the row position. The
 * adapter keeps a reference to the caller's list, so getItemCount and binding always read its
 * current contents.
 */
package com.lanrevan.myathath.exhibition.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.joooonho.SelectableRoundedImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.exhibition.interfaces.OnExhibitionClick
import com.lanrevan.myathath.exhibition.model.ExhibitionModel
import com.lanrevan.myathath.helper.Global

class ExhibitionAdapter(private val activity: Activity, private val arrListItems: ArrayList<ExhibitionModel?>, private val onExhibitionClick: OnExhibitionClick) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_exhibition, parent, false)
        return ItemViewHolder(view, activity)
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns ItemViewHolder, so this check always matches.
        if (holder is ItemViewHolder) {
            holder.bind(activity, arrListItems, position, onExhibitionClick)
        }
    }

    class ItemViewHolder(view: View, private val activity: Context) : RecyclerView.ViewHolder(view) {

        fun bind(activity: Activity, arrListItems: ArrayList<ExhibitionModel?>, position: Int, onExhibitionClick: OnExhibitionClick) {
            // A null model is allowed: the title becomes null text, the date is formatted from ""
            // and a null image is passed to the Glide helper.
            val model = arrListItems[position]
            itemView.findViewById<TextView>(R.id.txtTitle).text = model?.name
            itemView.findViewById<TextView>(R.id.txtDate).text = Global.getFormattedDateOrder("yyyy-MM-dd", model?.exhibitionDate ?: "")
            Global.loadImagesUsingGlide(activity, model?.image, itemView.findViewById<SelectableRoundedImageView>(R.id.imgExhibition))

            // This relies on Global.fontBold and Global.fontRegular being set before any row is
            // bound.
            itemView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontBold
            itemView.findViewById<TextView>(R.id.txtDate).typeface = Global.fontRegular

            // The listener is replaced on every bind, so a recycled row reports the position of
            // the item it was last bound to.
            itemView.setOnClickListener {
                onExhibitionClick.onItemClick("exhibition", position)
            }
        }
    }

}
