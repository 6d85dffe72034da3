/*
 * Shows each HomeCollectionModel in the list as a card in a RecyclerView, inflating
 * lv_item_shop_by_department for every row and filling it in ItemViewHolderDepartment.bind. The
 * adapter hands bind the whole list, the position, its HomeInterface and showShadow. bind sets the
 * icon, name, card elevation, text size and font, then wires a click that reports "shopByCategory"
 * with the row position back to the HomeInterface.
 */
package com.lanrevan.myathath.home.adapter

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel

import kotlinx.android.synthetic.main.lv_item_shop_by_department.view.*

class ShopByDepartmentAdapter(
        private val arrListShopByDepartment: ArrayList<HomeCollectionModel>,
        private val imageWidth: Int,
        private val imageHeight: Int,
        private val imageMargin: Int,
        private val topMargin: Int,
        private val bottomMargin: Int,
        private val hideCollectionTitle: Int,
        private val hideCollectionSubTitle: Int,
        private val needsCurrencyConversion: Int,
        private val bgColor: String,
        private val textAlignment: String,
        private val showShadow: Int,
        private val homeInterface: HomeInterface) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder keeps parent.context, which bind later casts to Activity, so the RecyclerView
        // must sit in an Activity context.
        return ItemViewHolderDepartment(LayoutInflater.from(parent.context).inflate(R.layout.lv_item_shop_by_department, parent, false), parent.context)
    }

    override fun getItemCount(): Int {
        return arrListShopByDepartment.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolderDepartment) {
            holder.bind(arrListShopByDepartment, position, homeInterface,showShadow)
        }
    }

    // Ids equal positions, so an item's id changes if the list is reordered.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Every position is its own view type, so a holder created for position 3 is only reused for
    // position 3.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class ItemViewHolderDepartment(itemView: View, private val activity: Context) : RecyclerView.ViewHolder(itemView) {

        fun bind(arrListShopByDepartment: ArrayList<HomeCollectionModel>,
                 position: Int,
                 homeInterface: HomeInterface,
                 showShadow: Int) = with(itemView) {
            var url = ""
            var name = ""
            // A null icon or name becomes an empty string before it is used.
            url = arrListShopByDepartment[position]?.icon ?: ""
            Global.loadImagesUsingGlide(activity, url, imgProduct)
            name = arrListShopByDepartment[position]?.name ?: ""
            txtName?.text = name


            // Only a showShadow value of exactly 1 gives the card a 3sdp elevation; 0, 2 or any
            // other value takes Global.getDimension(activity, 0) instead.
            if (showShadow == 1){
                cvMainHolder.cardElevation = activity.resources.getDimension(R.dimen._3sdp)
            }else{
                cvMainHolder.cardElevation =  Global.getDimension(activity as Activity, 0).toFloat()
            }


            // if language is not English
            val isEnglishLang = Global.isEnglishLanguage(activity)
            // The !! throws if isEnglishLanguage returns null; for a non-English language the name
            // size is set in pixels from Global.getDimension(activity, 9).
            if (!isEnglishLang!!) {
                txtName?.setTextSize(TypedValue.COMPLEX_UNIT_PX, Global.getDimension(activity as Activity, 9).toFloat())
            }
            txtName?.typeface = Global.fontRegular

            // The click reports the position captured at bind time, not the adapter's current
            // position.
            linMainHolder.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    homeInterface.onClickEvent("shopByCategory", position)
                }
            })
        }
    }

}
