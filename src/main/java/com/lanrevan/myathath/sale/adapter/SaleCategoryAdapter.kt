/*
 * Fills a list of sale category cards in which every row gets the same image, label text and
 * title. The list passed to the adapter reaches bind but is never read. Typefaces are set on each
 * bind, and clicks are forwarded to SaleInterface as "catSale" with the row position.
 */
package com.lanrevan.myathath.sale.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.sale.interfaces.SaleInterface
import com.lanrevan.myathath.sale.model.SaleCategoryModel
import kotlinx.android.synthetic.main.lv_item_cat_sales.view.*

class SaleCategoryAdapter(
    private val activity: Context,
    private val arrListSales: ArrayList<SaleCategoryModel>,
    private val saleInterface: SaleInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.lv_item_cat_sales, parent, false)
        return ItemViewHolder(view,activity)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ItemViewHolder){
           holder.bind(arrListSales,position,saleInterface)
        }
    }

    override fun getItemCount(): Int {
        // Reports five rows no matter how many entries arrListSales holds. Since bind never
        // indexes the list, a shorter list doesn't throw.
        return 5
    }

    class ItemViewHolder(itemView: View, private val activity: Context) :
        RecyclerView.ViewHolder(itemView)  {

        // Every item shows the same fixed placeholder content
        fun bind(
            arrListFeaturedSales: ArrayList<SaleCategoryModel>,
            position: Int,
            saleInterface: SaleInterface
        ) {
            Global.loadImagesUsingGlide(activity,"https://images.example/Img_1617602093214.jpeg",itemView.imgSales)

            itemView.txtLabelText.text =  "Home Appliances"

           itemView.txtSalesTitle.text = "Home Appliances"

            // Fonts come from Global and are reapplied on every bind, because recycled views keep
            // whatever was set before.
            itemView.txtSalesTitle.typeface = Global.fontMedium
            itemView.txtLabelText.typeface = Global.fontRegular

            // Only the tag and the position go to the receiver, which has to map the position back
            // to a category itself.
            itemView.setOnClickListener {
                saleInterface.onItemClick("catSale",position)
            }
        }

    }

}
