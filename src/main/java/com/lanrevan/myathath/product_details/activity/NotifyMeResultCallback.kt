/*
 * Receives the outcome of the notify-me request started by NotifyMeClickListener; success shows a
 * confirmation snackbar on the activity's main holder layout.
 */
package com.lanrevan.myathath.product_details.activity

import android.widget.RelativeLayout

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel

class NotifyMeResultCallback(private val listener: NotifyMeClickListener) : AddRemoveInterface {

    // Success callback of notify request
    override fun onSuccess(response: WishlistResponseModel?) {
        // The response object is not read; any success shows the same message.
        Global.showSnackBar(listener.activity, listener.activity.resources.getString(R.string.notify_success_msg), listener.activity.findViewById<RelativeLayout>(R.id.relMainHolder))
    }

    //failure callback of notify request
    override fun onFail() {
    }

}
