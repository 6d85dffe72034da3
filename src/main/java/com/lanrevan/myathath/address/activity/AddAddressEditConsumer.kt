/*
 * Handles the reply to an address edit for AddAddressActivity. After hiding the progress dialog,
 * it shows the server message on success and sets RESULT_OK with an empty intent.
 * AddAddressEditFinisher then closes the activity two seconds later.
 */
package com.lanrevan.myathath.address.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.widget.RelativeLayout

import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.model.AddAddressResponseModel
import com.lanrevan.myathath.helper.Global

import io.reactivex.functions.Consumer

internal class AddAddressEditConsumer(internal val activity: AddAddressActivity) : Consumer<AddAddressResponseModel> {

    override fun accept(responseModel: AddAddressResponseModel?) {
        activity.hideProgressDialog()
        if (responseModel != null) {
            // Success needs a status of exactly 1. A null status or any other value shows the
            // message instead, or an empty string if there is none.
            if (responseModel.status != null && (responseModel.status == 1)) {
                if (responseModel.data != null) {
                    Global.showSnackBar(activity, responseModel.message?.let { it }
                            ?: "", activity.findViewById<RelativeLayout>(R.id.relMainHolder))
                    val i = Intent()
                    // Unlike the add flow, no address or ID goes back to the caller; only the OK
                    // result code does.
                    activity.setResult(Activity.RESULT_OK, i)
                    Handler().postDelayed(AddAddressEditFinisher(this), 2000)
                }
            } else {
                Global.showSnackBar(activity, responseModel.message?.let { it }
                        ?: "", activity.findViewById<RelativeLayout>(R.id.relMainHolder))
            }
        } else {
            // A null reply shows the generic error string and keeps the activity open.
            val error = activity.resources.getString(R.string.error)
            Global.showSnackBar(activity, error, activity.findViewById<RelativeLayout>(R.id.relMainHolder))
        }
    }

}
