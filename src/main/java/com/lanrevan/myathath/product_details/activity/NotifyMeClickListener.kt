/*
 * Opens the notify-me dialog for the current product and hands it a NotifyMeResultCallback tied to
 * this listener.
 */
package com.lanrevan.myathath.product_details.activity

import android.view.View
import android.widget.RelativeLayout

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global

class NotifyMeClickListener(val activity: ProductDetailActivity) : View.OnClickListener {

    //shows notify me dialog when notify me button is clicked
    override fun onClick(v: View?) {
        // toInt throws NumberFormatException if strProductID is not a whole number.
        val productId = activity.strProductID.toInt()
        Global.showNotifyMeDialog(activity, productId, activity.findViewById<RelativeLayout>(R.id.relMainHolder), NotifyMeResultCallback(this))
    }
}
