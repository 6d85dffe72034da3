package com.lanrevan.myathath.product_details.fragment

import android.app.Activity
import android.widget.RelativeLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel

//Purpose - Show success message once the notify me request succeeds
internal class NotifyMeAddRemoveListener(private val owner: NotifyMeClickListener) :
    AddRemoveInterface {
    /**
     * The snackbar anchors to relMainHolder; nothing is shown if the fragment's view was
     * destroyed before the reply arrived.
     */
    override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {
        val rootView = owner.fragment.view ?: return
        Global.showSnackBar(owner.fragment.mActivity as Activity, owner.fragment.resources.getString(R.string.notify_success_msg), rootView.findViewById<RelativeLayout>(R.id.relMainHolder))
    }

    override fun onFail() {

    }
}
