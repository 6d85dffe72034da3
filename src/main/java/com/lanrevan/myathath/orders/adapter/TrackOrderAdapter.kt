/*
 * Renders an order's status history as a vertical timeline in a RecyclerView, one row per
 * TrackOrderStatusModel. Binding fills the status text, chooses which connector lines to show from
 * the row's position so the line starts at the first row and ends at the last, and then highlights
 * the row whose status_id equals currentStatus. Only that row shows its note; the others are
 * dimmed. The same list backs both binding and the item count.
 */
package com.lanrevan.myathath.orders.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.orders.model.TrackOrderStatusModel
import kotlinx.android.synthetic.main.lv_item_track_order.view.*
import java.util.ArrayList

/**
 * currentStatus is compared by equality with each row's status_id, so a null currentStatus
 * highlights only rows whose status_id is also null.
 */
class TrackOrderAdapter(
    private val activity: Activity,
    private val arrListOrderStatus: ArrayList<TrackOrderStatusModel>?,
    private val currentStatus: String?
) : RecyclerView.Adapter<TrackOrderAdapter.StatusListHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): StatusListHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lv_item_track_order, parent, false)
        return StatusListHolder(view)
    }

    override fun onBindViewHolder(
        holder: StatusListHolder,
        position: Int
    ) {
        // The list must be non-null here; a null list throws NullPointerException.
        val model = arrListOrderStatus!![position]
        holder.itemView.txtStatus.typeface = Global.fontMedium
        holder.itemView.txtStatusNote.typeface = Global.fontRegular

        holder.itemView.txtStatus.text = model?.status
        holder.itemView.txtStatusNote.text = model?.status_note

        // Every branch sets all three lines because holders are recycled; a holder reused from
        // position 0 would otherwise keep its top line hidden. With a single item, the position 0
        // branch wins, so its bottom line stays visible.
        if (position == 0) {
            holder.itemView.viewDivLineAbove.visibility = View.INVISIBLE
            holder.itemView.viewDivLineBottom.visibility = View.VISIBLE
            holder.itemView.viewDivLine.visibility = View.VISIBLE
        } else if (position == arrListOrderStatus.size - 1) {
            holder.itemView.viewDivLineAbove.visibility = View.VISIBLE
            holder.itemView.viewDivLineBottom.visibility = View.INVISIBLE
            holder.itemView.viewDivLine.visibility = View.GONE
        } else {
            holder.itemView.viewDivLineAbove.visibility = View.VISIBLE
            holder.itemView.viewDivLineBottom.visibility = View.VISIBLE
            holder.itemView.viewDivLine.visibility = View.VISIBLE
        }

        // Both branches reset background, text colour and note visibility, so a recycled row never
        // keeps an earlier highlight.
        if (model?.status_id == currentStatus) {
            holder.itemView.viewStatusBg.background =
                ContextCompat.getDrawable(activity, R.drawable.circular_active_status)
            holder.itemView.txtStatus.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.primary_text_color
                )
            )
            holder.itemView.txtStatusNote.visibility = View.VISIBLE
        } else {
            holder.itemView.viewStatusBg.background =
                ContextCompat.getDrawable(activity, R.drawable.circular_inactive_status)
            holder.itemView.txtStatus.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.inactive_status
                )
            )
            holder.itemView.txtStatusNote.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int {
        // A null list throws here as soon as the RecyclerView asks for the count.
        return arrListOrderStatus!!.size
    }

    class StatusListHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
