/*
 * Shows FAQ entries in a RecyclerView, one card per entry, where tapping the question expands or
 * collapses the answer below it. onCreateViewHolder inflates one row layout and passes the
 * parent's context along, and onBindViewHolder hands the whole list and the position to
 * ItemViewHolder.bind, which fills the card. updateList replaces the backing list and redraws
 * every row.
 */
package com.lanrevan.myathath.faq.adapter

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.faq.model.FaqItemModel
import com.lanrevan.myathath.helper.Global
import net.cachapa.expandablelayout.ExpandableLayout

class FaqAdapter(private var arrListFaq: ArrayList<FaqItemModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_faq, parent, false), parent.context
        )
    }

    override fun getItemCount(): Int {
        return arrListFaq.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(arrListFaq, position)
        }
    }

    fun updateList(list : List<FaqItemModel>) {
        // The list passed in must really be an ArrayList at runtime, or this cast throws
        // ClassCastException.
        this.arrListFaq = list as ArrayList<FaqItemModel>
        // Every row is rebound, so each card also returns to its collapsed state.
        notifyDataSetChanged()
    }

    /**
     * The context comes from the RecyclerView's parent and is cast to Activity in bind, so the
     * list must be hosted in an Activity.
     */
    class ItemViewHolder (view : View,
                          private val context: Context
    ) : RecyclerView.ViewHolder(view) {

        fun bind(arrListFaq: ArrayList<FaqItemModel>, position: Int) {
            val modal = arrListFaq[position]
            val layoutParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Only the first card gets a top margin; later cards are spaced by the bottom margin
            // of the card above.
            if (position == 0) {
                layoutParam.topMargin = Global.getDimension(context as Activity, 3)
            }
            layoutParam.bottomMargin = Global.getDimension(context as Activity, 7)
            layoutParam.marginStart = Global.getDimension(context, 10)
            layoutParam.marginEnd = Global.getDimension(context, 10)

            itemView.findViewById<MaterialCardView>(R.id.cvMainHolder).layoutParams = layoutParam

            itemView.findViewById<TextView>(R.id.txtQuestion).text = modal.question
            // The answer is parsed as HTML, then turned into plain text without styling and
            // trimmed, which strips leading and trailing whitespace and line breaks.
            itemView.findViewById<TextView>(R.id.txtAnswer).text = Html.fromHtml(modal.answer).toString().trim()

            itemView.findViewById<TextView>(R.id.txtQuestion).typeface = Global.fontMedium
            itemView.findViewById<TextView>(R.id.txtAnswer).typeface = Global.fontRegular
            // Views are recycled, so a holder may still be expanded from an earlier row;
            // collapsing without animation shows each new row closed.
            itemView.findViewById<ExpandableLayout>(R.id.elFaq).collapse(false)

            itemView.findViewById<TextView>(R.id.txtQuestion).setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    Global.hideKeyboard(context as Activity)
                    // Each tap toggles the answer by checking the layout's current state.
                    if(!itemView.findViewById<ExpandableLayout>(R.id.elFaq).isExpanded){
                        itemView.findViewById<ExpandableLayout>(R.id.elFaq).expand()
                    }else{
                        itemView.findViewById<ExpandableLayout>(R.id.elFaq).collapse()
                    }
                }
            })
        }

    }

}
