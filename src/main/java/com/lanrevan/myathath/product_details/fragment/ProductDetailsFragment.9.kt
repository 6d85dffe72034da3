package com.lanrevan.myathath.product_details.fragment

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties

class ProductDetailsFragment : Fragment(), AttributeInterface,ShopInterface {

    lateinit var mActivity: HomeActivity
    private var branchIoLink: String?=null
    var strProductID: String? = null
    private var strProductName: String? = null
    private var strProductImage: String? = null
    private var strRegularPrice: String? = null
    private var strFinalPrice: String? = null
    private var strDescription: String? = null

    // Builds the Branch.io share link for the product and stores it in branchIoLink.
    private fun setBranchIo() {
        // A null strProductID or strProductName is interpolated as the text "null", and toString()
        // below does the same for the ID.
        val url =
            "https://store.example/product-detail/$strProductID/$strProductName"

        val buo = BranchUniversalObject()
            .setCanonicalIdentifier(strProductID.toString())
            .setTitle(strProductName ?: "")
            .setContentDescription(strDescription)
            .setContentImageUrl(strProductImage)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            // you can add key value pairs like this for deep linking
            .addContentMetadata("target", "P")
            .addContentMetadata("target_id", strProductID.toString())
            .addContentMetadata("title", strProductName ?: "")

        val lp = LinkProperties()
            .setChannel("facebook")
            .setFeature("sharing")
            .addControlParameter("\$desktop_url", url)

        // The link is generated asynchronously, so branchIoLink stays null until this callback
        // succeeds. On error it keeps whatever value it had before.
        buo.generateShortUrl(mActivity, lp, object : Branch.BranchLinkCreateListener {
            override fun onLinkCreate(url: String?, error: BranchError?) {
                if (error == null) {
                    branchIoLink = url
                } else {
                    println("error in branch ${error.message}")
                }
            }
        })
    }

    /**
     * requireView() throws if this runs while the fragment has no view. mActivity must already be
     * assigned, or the lateinit access throws.
     */
    private fun setPrices() {
        requireView().findViewById<TextView>(R.id.txtFinalPrice).text =
            Global.setPriceWithCurrency(mActivity, strFinalPrice)
        requireView().findViewById<TextView>(R.id.txtRegularPrice).text =
            Global.setPriceWithCurrency(mActivity, strRegularPrice)
        // Only a positive discount shows the badge and the struck-through regular price. Otherwise
        // only the final price stays visible.
        if (Global.getDiscountedPrice(strFinalPrice, strRegularPrice) > 0) {

            requireView().findViewById<TextView>(R.id.txtOff).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtOff).text =
                Global.getDiscountedPrice(strFinalPrice, strRegularPrice)
                    .toString() + resources.getString(R.string.off)
            // The OR keeps the view's existing paint flags and adds strike-through.
            requireView().findViewById<TextView>(R.id.txtRegularPrice).paintFlags =
                requireView().findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.txtOff).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
        }
    }

}
