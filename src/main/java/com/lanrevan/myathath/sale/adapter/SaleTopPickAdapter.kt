/*
 * Binds a list of sale records into RecyclerView rows, each showing an image, a title, a category
 * label and either a live countdown to the sale's end or a "coming soon" text. The adapter
 * inflates one layout and hands all per-row work to ItemViewHolder.bind, passing the shared list,
 * the position and the SaleInterface callback. Each holder keeps at most one CountDownTimer,
 * cancelling it at the start of every bind before it may start a new one. Every new timer and
 * every row click is reported back through saleInterface, and corner and label styling depend on
 * whether Global reports English.
 */
package com.lanrevan.myathath.sale.adapter

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.joooonho.SelectableRoundedImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.sale.interfaces.SaleInterface
import com.lanrevan.myathath.sale.model.SaleRDataModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Items are read from arrListItems by position only at bind time, so changes to that list show up
 * only after the matching RecyclerView notify call.
 */
class SaleTopPickAdapter(
    private val activity: Activity,
    private val arrListItems: ArrayList<SaleRDataModel>,
    private val saleInterface: SaleInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.lv_item_top_pick_sales,
            parent,
            false
        )
        return SaleTopPickAdapter.ItemViewHolder(itemView, activity)
    }

    override fun getItemCount(): Int = arrListItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only one layout is inflated here, so every holder is an ItemViewHolder and this check
        // always passes.
        if (holder is SaleTopPickAdapter.ItemViewHolder) {
            holder.bind(activity, arrListItems, position, saleInterface)
        }
    }

    class ItemViewHolder(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the timer started by the latest bind, or null when the row shows "coming soon".
         */
        private var counter: CountDownTimer? = null

        fun bind(
            activity: Activity,
            arrListFeaturedSales: ArrayList<SaleRDataModel>,
            position: Int,
            saleInterface: SaleInterface
        ) {
            // A recycled holder may still run the previous item's timer, and its onTick would
            // overwrite this item's subtitle, so it is stopped before any new content is set.
            counter?.cancel()
            counter = null
            val objData = arrListFeaturedSales[position]
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
            )
            // The first row gets margins on both sides and later rows get only an end margin, so
            // neighbouring rows are separated by one gap of Global.getDimension(activity, 10)
            // rather than two.
            if (position == 0) {
                layoutParams.marginStart = Global.getDimension(activity, 10)
                layoutParams.marginEnd = Global.getDimension(activity, 10)
            } else {
                layoutParams.marginEnd = Global.getDimension(activity, 10)
            }

            itemView.findViewById<LinearLayout>(R.id.linMain).layoutParams = layoutParams
            Global.loadImagesUsingGlide(
                activity, objData.image,
                itemView.findViewById(R.id.imgTopPicksForYou)
            )
            itemView.findViewById<TextView>(R.id.txtTopPicksTitle).setText(objData.title)
            // The current time uses the same pattern as the converted start and end dates so that
            // Global can compare them as strings; Locale.ENGLISH keeps the digits independent of
            // the device locale.
            val currentDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
            // A null endDate or startDate is passed on as an empty string rather than as null.
            val endDateFormat = Global.getFormattedDate(
                "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss",
                objData.endDate ?: ""
            )
            val startDateFormat = Global.getFormattedDate(
                "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss",
                objData.startDate ?: ""
            )
            itemView.findViewById<TextView>(R.id.txtLabelText).setText(
                objData.saleCategory?.name ?: ""
            )
            // Leave one bottom corner square, mirrored for right-to-left layouts
            if (Global.isEnglishLanguage(activity)) {
                itemView.findViewById<SelectableRoundedImageView>(R.id.imgTopPicksForYou)
                    .setCornerRadiiDP(
                        activity.getResources().getDimension(R.dimen._2sdp),
                        activity.getResources().getDimension(R.dimen._2sdp),
                        0.0f, activity.getResources().getDimension(R.dimen._2sdp)
                    )
            } else {
                itemView.findViewById<SelectableRoundedImageView>(R.id.imgTopPicksForYou)
                    .setCornerRadiiDP(
                        activity.getResources().getDimension(R.dimen._2sdp),
                        activity.getResources().getDimension(R.dimen._2sdp),
                        activity.getResources().getDimension(R.dimen._2sdp), 0.0f
                    )
            }
            // Languages other than English get the separate _ar label background, matching the
            // mirrored image corners above.
            if (Global.isEnglishLanguage(activity)) {
                itemView.findViewById<TextView>(R.id.txtLabelText)
                    .setBackgroundResource(R.drawable.bg_label_green)
            } else {
                itemView.findViewById<TextView>(R.id.txtLabelText)
                    .setBackgroundResource(R.drawable.bg_label_green_ar)
            }

            // Count down to the sale end once it has started, otherwise show "coming soon"
            if (Global.compareDates(currentDateFormat, startDateFormat)) {
                // The gap from now to the sale end is the timer's total length. With a one-second
                // interval, a gap of 90,000 ms gives roughly 90 subtitle updates.
                val timeDiff = Global.getTimeInMillis(currentDateFormat, endDateFormat)
                val mCounter = object : CountDownTimer(timeDiff, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        val differenceStr =
                            Global.getTwoDateDifference(activity, millisUntilFinished)
                        itemView.findViewById<TextView>(R.id.txtTopPicksSubTitle).setText(
                            activity.resources.getString(
                                R.string.sale_end_in,
                                differenceStr
                            )
                        )
                    }

                    // Nothing happens at the end, so the subtitle keeps the text from the last
                    // tick.
                    override fun onFinish() {
                    }
                }.start()
                counter = mCounter
                // Every bind starts a new timer, and the holder keeps it to cancel on rebind; it is
                // handed to saleInterface with its position.
                saleInterface.onCounterStart("", position, mCounter)
            } else {
                itemView.findViewById<TextView>(R.id.txtTopPicksSubTitle)
                    .setText(activity.resources.getString(R.string.coming_soon))
            }
            itemView.findViewById<TextView>(R.id.txtTopPicksTitle)
                .setTypeface(Global.fontRegular)
            itemView.findViewById<TextView>(R.id.txtTopPicksSubTitle)
                .setTypeface(Global.fontRegular)
            itemView.findViewById<TextView>(R.id.txtLabelText).setTypeface(Global.fontMedium)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position captured at bind time is reported under the "topPickItem" tag.
                    saleInterface.onItemClick("topPickItem", position)
                }
            })
        }
    }
}
