/*
 * Shows reminders in a RecyclerView, each row a swipe layout whose hidden edit and delete actions
 * call ReminderListingInterface.onItemClick with an action string and the row position.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills it through ViewHolder.bind and
 * then registers its swipe layout with the one shared ViewBinderHelper. Each row is registered
 * under its position as a string, and the delete handler uses that same key to close the row
 * before reporting the delete. The adapter reads the list it was given directly, so whoever
 * changes that list must notify the adapter.
 */
package com.lanrevan.myathath.reminder.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.swipereveal.ViewBinderHelper
import com.lanrevan.myathath.reminder.interfaces.ReminderListingInterface
import com.lanrevan.myathath.reminder.model.ReminderListingDataModel
import kotlinx.android.synthetic.main.lv_item_reminder_listing.view.*

class ReminderListingAdapter(
    private val activity: Activity, private val arrListReminderListData: ArrayList<ReminderListingDataModel>,
    private val reminderListingInterface: ReminderListingInterface
) : RecyclerView.Adapter<ReminderListingAdapter.ViewHolder>(){

    // Shared by every row; bind and closeLayout reach a row's swipe layout through the same
    // position-string key.
    private val viewBinderHelper: ViewBinderHelper = ViewBinderHelper()

    class ViewHolder(view: View, val activity: Context) : RecyclerView.ViewHolder(view) {

        fun bind(
            activity: Activity, arrListReminderListData: ArrayList<ReminderListingDataModel>,
            position: Int, reminderListingInterface: ReminderListingInterface, viewBinderHelper: ViewBinderHelper
        ) {
            val data = arrListReminderListData[position]
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // Only the first row gets extra top spacing, so the gap between rows comes from the
            // bottom margin alone.
            if (position == 0) {
                lp.topMargin = Global.getDimension(activity, 12)
            }
            lp.bottomMargin = Global.getDimension(activity, 5)

            itemView.swipeLayout.layoutParams = lp
            itemView.txtTitle.text = data.title
            // A null reminder time is still passed to the formatter, as an empty string, so the
            // date text is always set.
            val formattedDate = Global.getFormattedDateReminder(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                data.reminderDatetime ?: ""
            )
            itemView.txtNote.text = data.notes ?: ""
            itemView.txtDate.text = formattedDate
            itemView.txtTitle.typeface = Global.getFontRegular()
            itemView.txtNote.typeface = Global.getFontRegular()
            itemView.txtDate.typeface = Global.getFontBold()
            itemView.txtEdit.typeface = Global.getFontRegular()
            itemView.txtDelete.typeface = Global.getFontRegular()

            // Resets the row to closed on every bind, so a reused view does not keep the swiped
            // state of another row.
            itemView.swipeLayout.close(true)

            // Swipe from the other edge for right-to-left languages
            if(!Global.isEnglishLanguage(activity)){
                itemView.swipeLayout.setDragEdge(1)
            }

            itemView.txtEdit.setOnClickListener {
                reminderListingInterface.onItemClick("editReminder", position)
            }

            itemView.cvDelete.setOnClickListener {
                // Closes the swipe layout registered under this row's key in onBindViewHolder,
                // before the delete callback runs.
                viewBinderHelper.closeLayout(position.toString())
                reminderListingInterface.onItemClick("deleteReminder", position)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            activity, arrListReminderListData, position, reminderListingInterface, viewBinderHelper
        )
        // The key must match the one closeLayout uses in the delete handler, or that call would
        // not find this row.
        viewBinderHelper.bind(holder.itemView.swipeLayout, position.toString())
    }

    override fun getItemCount(): Int {
        return arrListReminderListData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_reminder_listing, parent, false)
        return ViewHolder(view,parent.context)
    }

    // Ids follow positions, not reminders, so a reminder's id changes when rows are inserted or
    // removed before it.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each position reports its own view type, so the RecyclerView only reuses a row view for that
    // same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
