/*
 * Shows the notify-me choices for a product with options. onCreate reads the serialized product
 * from the intent and adds a label and a horizontal RecyclerView for each configurable option. It
 * passes itself to every ConfigAdapter as the AttributeInterface, so a tap in any row comes back
 * to onAttributeChange. That method opens Global.showNotifyMeDialog for the tapped value and shows
 * a snackbar on success. productDetailsData is set once in onCreate and read again in the callback
 * for the fallback id.
 */
package com.lanrevan.myathath.product_details.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.adapter.ConfigAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_listing.model.Attribute

/**
 * Notify-me for a product with options (extra Products): every option row shows its values, and a
 * tapped value opens the notify-me form for the product behind it.
 */
class ProductVariationActivity : BaseActivity(), AttributeInterface {

    private var productDetailsData: ProductDetailDataModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_variation)

        findViewById<TextView>(R.id.txtToolbarHeader).text = getString(R.string.notify_me)
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        Global.setBackArrowColor(this, findViewById(R.id.ivArrow), findViewById(R.id.linBackArrow))
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }

        // The as? cast leaves productDetailsData null when the extra is missing or of another
        // type; then the name shows blank and no option rows are built.
        productDetailsData = intent.getSerializableExtra("Products") as? ProductDetailDataModel
        findViewById<TextView>(R.id.txtProductName).text = productDetailsData?.name ?: ""

        val linVariations = findViewById<LinearLayout>(R.id.linVariations)
        // The views are made in code and appended in order, so linVariations holds a label then a
        // list for each option; the adapter gets a 1-based index, so the first option gets 1 and
        // the third gets 3.
        productDetailsData?.configurableOption?.forEachIndexed { index, option ->
            val txtOption = TextView(this)
            txtOption.text = getString(R.string.select_attribute_colon, option.type ?: "")
            linVariations.addView(txtOption)
            val rvOption = RecyclerView(this)
            rvOption.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // Missing attributes give an empty list, so that row shows no values, and a missing
            // code or id is passed as "".
            rvOption.adapter = ConfigAdapter(this, option.attributes ?: ArrayList(), this,
                option.attributeCode ?: "", index + 1, option.attributeId?.toString() ?: "")
            linVariations.addView(rvOption)
        }
    }

    // A value without a product of its own registers the main product.
    override fun onAttributeChange(attributeId: String, attr: Attribute, configType: Int, type: String, position: Int) {
        val relMainHolder = findViewById<RelativeLayout>(R.id.relMainHolder)
        // If the main product is missing too, the dialog is opened with id 0.
        Global.showNotifyMeDialog(this, attr.optionProductId ?: productDetailsData?.id ?: 0, relMainHolder, object : AddRemoveInterface {
            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
                Global.showSnackBar(this@ProductVariationActivity, getString(R.string.notify_success_msg), relMainHolder)
            }

            // A failed request changes nothing on this screen and shows no message.
            override fun onFail() {
            }
        })
    }
}
