/*
 * On click, opens the notify-me dialog for this product, anchored on relMainHolder, with a
 * listener that shows a success snackbar.
 */
package com.lanrevan.myathath.product_details.fragment

import android.app.Activity
import android.view.View
import android.widget.RelativeLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global

//Purpose - Show notify me dialog for the product
internal class NotifyMeClickListener(val fragment: ProductDetailsFragment) :  View.OnClickListener{
    override fun onClick(v: View?) {
        // toInt() throws NumberFormatException unless strProductID is a whole number.
        Global.showNotifyMeDialog(fragment.mActivity as Activity, fragment.strProductID.toInt(), fragment.requireView().findViewById<RelativeLayout>(R.id.relMainHolder), NotifyMeAddRemoveListener(this))
    }
}
