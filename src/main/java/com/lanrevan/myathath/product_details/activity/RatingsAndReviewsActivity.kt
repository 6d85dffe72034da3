/*
 * Shows a product's reviews, taken from the launching intent's "ratingsReviewsData" extra, in a
 * vertical list, or an empty-state panel when there are none. onCreate sets up the toolbar, then
 * the fields, fonts and click listeners. Both the toolbar plus icon and the empty-state button
 * forward this activity's "productID" extra to AddReviewActivity for a logged-in user. Otherwise
 * they start login for a result, and a successful result shows the returned message in a snackbar.
 */
package com.lanrevan.myathath.product_details.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.adapter.RatingsAndReviewAdapter
import com.lanrevan.myathath.product_details.model.ProductReviewsModel

import kotlinx.android.synthetic.main.activity_ratings_and_reviews.*

class RatingsAndReviewsActivity : BaseActivity() {

    private lateinit var ratingsReviewsData: ArrayList<ProductReviewsModel>
    private lateinit var ratingsAndReviewAdapter: RatingsAndReviewAdapter

    // Working copy handed to the adapter; it is filled from ratingsReviewsData in
    // initializeFields, so the adapter never holds the intent's list itself.
    private var arrListRatingsReviews: ArrayList<ProductReviewsModel> = ArrayList()

    // Matched in onActivityResult so only results from the login screen started here are handled.
    private val LOGIN_REQUEST_CODE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ratings_and_reviews)
        initializeToolbar()
        // Must run after initializeToolbar, because it may hide ivSearch again when there are no
        // reviews.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = resources.getString(R.string.ratings_and_reviews)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
        ivSearch.visibility = View.VISIBLE
        // The search icon slot is reused as the add-review button by giving it a plus drawable.
        ivSearch.setImageDrawable(resources.getDrawable(R.drawable.ic_plus))
    }

    private fun initializeFields() {
        if (intent.hasExtra("ratingsReviewsData") && intent.getSerializableExtra("ratingsReviewsData") != null)
            ratingsReviewsData = intent.getSerializableExtra("ratingsReviewsData") as ArrayList<ProductReviewsModel>

        arrListRatingsReviews.addAll(ratingsReviewsData)

        txtNoDataTitle.text = resources.getString(R.string.empty_title_rating_review)
        txtNoDataSubtitle.text = resources.getString(R.string.empty_subtitle_rating_review)
        txtGotoButton.text = resources.getString(R.string.add_review)
        // The empty-state panel shows only the title, subtitle and button, never an image.
        imgNoData.visibility = View.GONE

        // For example, an empty list passed in hides both the list and the plus icon, so
        // txtGotoButton is the only way left to add a review.
        if (arrListRatingsReviews.isNotEmpty()) {
            rvRatingsAndReviews.visibility = View.VISIBLE
            linNoData.visibility = View.GONE
            ivSearch.visibility = View.VISIBLE
            linNoData.visibility = View.GONE
        } else {
            rvRatingsAndReviews.visibility = View.GONE
            linNoData.visibility = View.VISIBLE
            ivSearch.visibility = View.GONE
        }

        // The adapter is set up in both cases, so an empty list still gets an adapter.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvRatingsAndReviews.layoutManager = layoutManager
        ratingsAndReviewAdapter = RatingsAndReviewAdapter(arrListRatingsReviews)
        rvRatingsAndReviews.adapter = ratingsAndReviewAdapter
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.fontNavBar
        txtNoDataTitle.typeface = Global.fontSemiBold
        txtNoDataSubtitle.typeface = Global.fontRegular
        txtGotoButton.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }

        ivSearch.setOnClickListener {
            // getIntent() is called explicitly because the local val named intent hides the
            // activity's own intent inside this block.
            if (Global.isUserLoggedIn(this)) {
                val intent = Intent(this, AddReviewActivity::class.java)
                intent.putExtra("productID", getIntent().getStringExtra("productID"))
                startActivity(intent)
            } else {
                goToLoginPage()
            }
        }

        txtGotoButton.setOnClickListener {
            if (Global.isUserLoggedIn(this)) {
                val intent = Intent(this, AddReviewActivity::class.java)
                intent.putExtra("productID", getIntent().getStringExtra("productID"))
                startActivity(intent)
            } else {
                goToLoginPage()
            }
        }
    }

    private fun goToLoginPage() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        // Started for a result so that onActivityResult can show the login screen's message
        // afterwards.
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Requires all three conditions, so a cancelled login, or one that returns no data, shows
        // no message.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Global.showSnackBar(this, data.extras?.getString("msgToShow").toString(), relMainHolder)
        }
    }
}
