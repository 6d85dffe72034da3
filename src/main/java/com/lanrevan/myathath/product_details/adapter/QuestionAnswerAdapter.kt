/*
 * Lists question-and-answer pairs in a RecyclerView, one row per model. The adapter passes its
 * activity, the list and the position to the holder. The holder sets the texts and fonts,
 * alternates between two row backgrounds, and hides the divider under the last row.
 */
package com.lanrevan.myathath.product_details.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_details.model.QuestionAnswerDataModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.lv_item_qa_listing.view.*

class QuestionAnswerAdapter(private val activity: Activity, private val arrListQueAns : ArrayList<QuestionAnswerDataModel>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_qa_listing, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount() = arrListQueAns.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(activity, arrListQueAns, position)
        }
    }

    class ItemViewHolder(view: View)
        : RecyclerView.ViewHolder(view) {
        fun bind(activity : Activity, arrListQueAns: ArrayList<QuestionAnswerDataModel>, position: Int) {
            val model = arrListQueAns[position]
            // The divider is hidden only on the final row and explicitly shown on all others,
            // because a recycled holder may still carry GONE from an earlier bind at the last
            // position.
            if(position == arrListQueAns.size -1)
                itemView.viewBottom.visibility = View.GONE
            else
                itemView.viewBottom.visibility = View.VISIBLE

            // Even positions (0, 2, 4) get list_text_bg and odd ones get white. Both branches set
            // a color, so a recycled row never keeps its previous stripe.
            if (position % 2 == 0)
                itemView.linMainHolder.setBackgroundColor(activity.resources.getColor(R.color.list_text_bg))
            else
                itemView.linMainHolder.setBackgroundColor(activity.resources.getColor(R.color.white))

            itemView.txtQuestion.text = model.question
            itemView.txtAnswer.text = model.answer

            itemView.txtQuestion.typeface = Global.fontSemiBold
            itemView.txtAnswer.typeface = Global.fontRegular
        }
    }
}
