/*
 * Binds a list of banner sales to cards that show an image, a title and a "shop now" label. bind
 * also sets the margins of each card's linMain. Every card gets an end margin and the first card
 * also gets a start margin, so spacing is even from the first card on. Clicks are forwarded to
 * SaleInterface as "bannerItem" with the row position.
 */
package com.lanrevan.myathath.sale.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.sale.interfaces.SaleInterface
import com.lanrevan.myathath.sale.model.SaleRDataModel
import kotlinx.android.synthetic.main.lv_item_banner_sales.view.*

class SaleBannerAdapter(
    private val activity: Activity,
    private val arrListItems: ArrayList<SaleRDataModel>,
    private val saleInterface: SaleInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_banner_sales, parent, false)
        return ItemViewHolder(view,activity)
    }

    override fun getItemCount(): Int {
        return arrListItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(activity,arrListItems,position,saleInterface)
        }
    }

    // bind takes its own activity parameter, which shadows this field. The image load and the
    // margins use the adapter's Activity rather than this Context.
    class ItemViewHolder(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView)  {


        @SuppressLint("SetTextI18n")
        fun bind(
            activity: Activity, arrListFeaturedSales: ArrayList<SaleRDataModel>,
            position: Int,
            saleInterface: SaleInterface
        ) {
            val model: SaleRDataModel = arrListFeaturedSales[position]

            // The first item also gets a start margin
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // New params are built on every bind. A recycled holder that last showed position 0
            // loses its start margin, because the old params are fully replaced.
            if(position == 0) {
                params.marginStart = Global.getDimension(activity,10)
                params.marginEnd = Global.getDimension(activity,10)
            }else {
                params.marginEnd = Global.getDimension(activity,10)
            }

            itemView.linMain.layoutParams = params

            Global.loadImagesUsingGlide(activity,model.image,itemView.imgTop)

            // A null title shows as an empty banner text.
            itemView.txtBannerText.text = model.title?:""

            itemView.txtBannerText.typeface = Global.fontRegular
            itemView.txtShopNow.typeface = Global.fontRegular

            // The position is captured at bind time. The receiver tells banner clicks apart from
            // other lists by the "bannerItem" tag.
            itemView.setOnClickListener {
                saleInterface.onItemClick("bannerItem",position)
            }
        }
    }
}
