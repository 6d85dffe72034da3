/*
 * Shows product reviews in a RecyclerView, one card per review model. Each holder builds fresh
 * layout params for its card and fills in the reviewer photo or a placeholder, the star rating,
 * the name, a relative-time string from the creation date, and the comment. The holder's context
 * is cast to Activity for dimension lookups, so the RecyclerView's context must be an Activity.
 */
package com.lanrevan.myathath.product_details.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.RelativeTimeSpan
import com.lanrevan.myathath.product_details.model.ProductReviewsModel

import java.util.ArrayList

import kotlinx.android.synthetic.main.lv_item_ratings_and_reviews.view.*

import org.json.JSONObject

class RatingsAndReviewAdapter(private val arrListRatingsReviews : ArrayList<ProductReviewsModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_ratings_and_reviews, parent, false)
        return ItemViewHolder(view, parent.context)
    }

    override fun getItemCount(): Int = arrListRatingsReviews.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bind(arrListRatingsReviews, position)
        }
    }

    class ItemViewHolder(view: View, private val context: Context)
        : RecyclerView.ViewHolder(view) {
        private var jsonObject: JSONObject? = null;
        @SuppressLint("SetTextI18n","InflateParams")
        fun bind(arrListRatingsReviews: ArrayList<ProductReviewsModel>, position: Int) {

            val model = arrListRatingsReviews[position]

            // New params are created on every bind, so the extra top margin given to the first
            // card does not stay on a holder that is recycled to a later position.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Only position 0 gets top spacing, while every card gets the same bottom and side
            // margins.
            if (position == 0)
                params.topMargin = Global.getDimension(context as Activity, 13)

            params.bottomMargin = Global.getDimension(context as Activity, 10)
            params.marginStart = Global.getDimension(context as Activity, 12)
            params.marginEnd  = Global.getDimension(context as Activity, 12)

            itemView.cvMainHolder.layoutParams = params
            val user = model.user
            val image = user?.image

            // Reviews with no user, or with a null or empty image, show the placeholder; otherwise
            // the image string is loaded through the shared Glide helper.
            if (image.isNullOrEmpty())
                itemView.imgRatingReview.setImageResource(R.drawable.ic_user_place_holder)
            else
                Global.loadImagesUsingGlide(context, image, itemView.imgRatingReview)

            val rating = model.rating
            // A null rating throws here instead of defaulting, so every review must carry a
            // rating.
            itemView.ratingBar.rating = rating?.toFloat()!!
            itemView.txtReviewerName.text = user?.name

            val time = RelativeTimeSpan(context)
            // The creation date is passed in its string form to RelativeTimeSpan, which turns it
            // into the relative text shown.
            itemView.txtDate.text = time.covertTimeToText(model.createDate.toString())

            itemView.txtReview.text = model.comment

            itemView.txtReviewerName.typeface = Global.fontMedium
            itemView.txtDate.typeface = Global.fontRegular
            itemView.txtReview.typeface = Global.fontRegular

        }
    }
}
