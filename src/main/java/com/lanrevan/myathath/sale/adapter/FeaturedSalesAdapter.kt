/*
 * Binds a list of featured sales to cards that show an image, a title and a category label, plus a
 * subtitle that is either a live countdown to the sale's end or coming-soon text. The adapter only
 * sizes the list and hands each row to ItemViewHolder.bind, which does all the work. Each holder
 * keeps at most one CountDownTimer across recycling and cancels it before binding again. Every
 * started timer is also passed to SaleInterface.onCounterStart, so the owner can keep hold of it,
 * and clicks are forwarded as "featuredSale" with the row position.
 */
package com.lanrevan.myathath.sale.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.sale.interfaces.SaleInterface
import com.lanrevan.myathath.sale.model.SaleRDataModel
import kotlinx.android.synthetic.main.lv_item_featured_sales.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FeaturedSalesAdapter(
    private val activity: Context,
    private val arrListFeaturedSales: ArrayList<SaleRDataModel>,
    private val saleInterface: SaleInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_featured_sales, parent, false)
        return ItemViewHolder(view,activity)
    }

    override fun getItemCount(): Int {
        return arrListFeaturedSales.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(arrListFeaturedSales,position,saleInterface)
        }
    }

    class ItemViewHolder(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView)  {
            /**
             * Belongs to this holder and outlives rebinds. It stays uninitialized until the first
             * bind that starts a countdown, which is why it is checked with isInitialized before
             * use.
             */
            private lateinit var counter: CountDownTimer

        @SuppressLint("SetTextI18n")
        fun bind(
            arrListFeaturedSales: ArrayList<SaleRDataModel>,
            position: Int,
            saleInterface: SaleInterface
        ) {
            val model: SaleRDataModel = arrListFeaturedSales[position]

            Global.loadImagesUsingGlide(activity,model.image,itemView.imgFeaturedSales)
            itemView.txtFeaturedSalesTitle.text = model.title

            // Now is formatted in the same pattern as the converted start and end strings, so
            // Global can compare them. Locale.ENGLISH keeps the digits and pattern the same
            // whatever the device locale.
            val date =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(Date())
            // Converts between the two patterns given. A null endDate or startDate is passed on as
            // an empty string.
            val end_time = Global.getFormattedDate("yyyy-MM-dd","yyyy-MM-dd HH:mm:ss",model.endDate?:"")
            val start_time = Global.getFormattedDate("yyyy-MM-dd","yyyy-MM-dd HH:mm:ss",model.startDate?:"")

            itemView.txtLabelText.text = model.saleCategory?.name?:""

            // The zero corner is the third radius argument when the language is English and the
            // fourth otherwise. The label background below switches drawables the same way.
            if(Global.isEnglishLanguage(activity)){
                itemView.imgFeaturedSales.setCornerRadiiDP(activity.resources.getDimension(R.dimen._2sdp),activity.resources.getDimension(R.dimen._2sdp),0f,activity.resources.getDimension(R.dimen._2sdp))
            }else{
                itemView.imgFeaturedSales.setCornerRadiiDP(activity.resources.getDimension(R.dimen._2sdp),activity.resources.getDimension(R.dimen._2sdp),activity.resources.getDimension(R.dimen._2sdp),0f)
            }

            if (Global.isEnglishLanguage(activity)) {
                itemView.txtLabelText.setBackgroundResource(R.drawable.bg_label_brown)
            } else {
                itemView.txtLabelText.setBackgroundResource(R.drawable.bg_sale_brown_ar)
            }

            // Stops the timer from a previous bind, so a recycled holder doesn't keep writing
            // another sale's countdown into this row.
            if (::counter.isInitialized) counter.cancel()
            // When compareDates(now, start) is true the countdown runs; otherwise the subtitle
            // shows coming-soon text and no new timer starts.
            if (Global.compareDates(date, start_time)) {
                val milliSec =
                    Global.getTimeInMillis(date,end_time)
                // Ticks once a second until the span from now to the end time runs out.
                counter =  object : CountDownTimer(milliSec, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // The cast requires the adapter's Context to be an Activity, or the first
                        // tick throws.
                        val diff = Global.getTwoDateDifference(activity as Activity, millisUntilFinished)
                        itemView.txtFeaturedSalesSubTitle.text =   activity.resources.getString(
                            R.string.sale_end_in,
                            diff
                        )
                    }

                    override fun onFinish() {

                    }
                }.start()
                // The first argument is always an empty string here. The receiver gets the live
                // timer along with this row's position.
                saleInterface.onCounterStart("",position, counter)
            } else {
                itemView.txtFeaturedSalesSubTitle.text =
                    activity.resources.getString(R.string.coming_soon)
            }

            itemView.txtFeaturedSalesTitle.typeface = Global.fontRegular
            itemView.txtFeaturedSalesSubTitle.typeface = Global.fontRegular
            itemView.txtLabelText.typeface = Global.fontMedium

            // The listener is replaced on every bind and captures the position as it was at bind
            // time.
            itemView.setOnClickListener {
                saleInterface.onItemClick("featuredSale",position)
            }
        }
    }
}
