package com.lanrevan.myathath.product_details.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.adapter.DetailsBigListingAdapter
import com.lanrevan.myathath.product_details.fragment.ProductDetailsFragment
import com.lanrevan.myathath.product_details.interfaces.CreateBigListInterface

/**
 * Shows one product outside HomeActivity (extras productID and strName): a toolbar with back, share
 * and cart over the ProductDetailsFragment, which does all the work. The members at the end hand the
 * fragment's state to the helper classes of this package.
 */
class ProductDetailActivity : BaseActivity() {

    private lateinit var fragment: ProductDetailsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_detail)

        val strName = intent.getStringExtra("strName") ?: ""
        findViewById<TextView>(R.id.txtToolbarHeader).text = strName
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        Global.setBackArrowColor(this, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow))

        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.ivShare).setOnClickListener { fragment.shareProduct() }
        findViewById<RelativeLayout>(R.id.relCart).setOnClickListener {
            startActivity(Intent(this, CartActivity::class.java))
        }

        // Callers started for a result reload their cart or list whatever was done here.
        setResult(RESULT_OK)

        fragment = supportFragmentManager.findFragmentById(R.id.frameProductDetail) as? ProductDetailsFragment
            ?: ProductDetailsFragment().also {
                val bundle = Bundle()
                bundle.putString("productID", intent.getStringExtra("productID") ?: "")
                bundle.putString("name", strName)
                bundle.putInt("lastTab", 0)
                it.arguments = bundle
                supportFragmentManager.beginTransaction().add(R.id.frameProductDetail, it).commit()
            }
    }

    // The toolbar cart count, from the local cart table; the fragment calls it after a change.
    fun updateCartCount() {
        val count = DBHelper(this).totalCartProductCount
        findViewById<TextView>(R.id.txtCount).text = count.toString()
        findViewById<TextView>(R.id.txtCount).visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    val strProductID: String get() = fragment.strProductID
    val anim: Animation get() = fragment.anim
    val arrListBigList: ArrayList<MyListDataModel> get() = fragment.arrListBigList
    val bigListingAdapter: DetailsBigListingAdapter get() = fragment.bigListingAdapter
    val relDialogMain: RelativeLayout get() = fragment.relDialogMain

    fun createYourList(listName: String, createBigListInterface: CreateBigListInterface) =
        fragment.createYourList(listName, createBigListInterface)

    fun addToBigList(myListDataModel: MyListDataModel, dialog: AlertDialog) =
        fragment.addToBigList(myListDataModel, dialog)
}
