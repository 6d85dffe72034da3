/*
 * Handles the reply to an add-address request on behalf of AddAddressActivity. It first hides the
 * progress dialog, then either returns the first saved address to the caller as the activity
 * result or shows a snackbar with the server message or a generic error. When the activity was
 * opened from checkout it finishes at once. Otherwise it shows the message, and AddAddressFinisher
 * closes the activity two seconds later.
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

import java.io.Serializable

internal class AddAddressConsumer(internal val activity: AddAddressActivity) : Consumer<AddAddressResponseModel> {
    override fun accept(responseModel: AddAddressResponseModel?) {
        activity.hideProgressDialog()
        if (responseModel != null) {
            // Success needs a status of exactly 1. A null status or any other value falls to the
            // snackbar branch, which shows an empty string when the message is null.
            if (responseModel.status != null && (responseModel.status == 1)) {
                // A successful reply with null data does nothing more, so the activity stays open
                // with the progress dialog hidden.
                if (responseModel.data != null) {
                    if (activity.isFromCheckout) {
                        // The try covers indexing and casting the first element: an empty list or
                        // a non-Serializable element throws, and the user sees the generic error
                        // instead of a result.
                        try {
                            val i = Intent()
                            // The caller receives the first element twice, once as its id passed
                            // through Global.intToString and once as the whole model under
                            // addressModel.
                            i.putExtra("addressID", Global.intToString(responseModel.data!![0]?.id))
                            i.putExtra("addressModel", responseModel.data!![0] as Serializable)
                            activity.setResult(Activity.RESULT_OK, i)
                            activity.finish()
                        } catch (e: Exception) {
                            Global.showSnackBar(activity, activity.resources.getString(R.string.error), activity.findViewById<RelativeLayout>(R.id.relMainHolder))
                        }

                    } else {
                        Global.showSnackBar(activity, responseModel.message?.let { it }
                                ?: "", activity.findViewById<RelativeLayout>(R.id.relMainHolder))
                        val i = Intent()
                        i.putExtra("addressID", Global.intToString(responseModel.data!![0]?.id))
                        i.putExtra("addressModel", responseModel.data!![0] as Serializable)
                        activity.setResult(Activity.RESULT_OK, i)
                        // The result is set now, but finish is delayed 2000 ms so the snackbar
                        // stays visible before the activity closes.
                        Handler().postDelayed(AddAddressFinisher(this), 2000)
                    }

                }
            } else {
                Global.showSnackBar(activity, responseModel.message?.let { it }
                        ?: "", activity.findViewById<RelativeLayout>(R.id.relMainHolder))
            }
        } else {
            // A null reply shows the generic error string and leaves the activity open.
            val error = activity.resources.getString(R.string.error)
            Global.showSnackBar(activity, error, activity.findViewById<RelativeLayout>(R.id.relMainHolder))
        }
    }
}
