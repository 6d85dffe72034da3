/*
 * RxJava success handler for the notify response. It logs the model as JSON. When a model arrives,
 * it hides the shared progress dialog and reports the outcome to addRemoveInterface based on the
 * status field.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import com.google.gson.Gson
import com.lanrevan.myathath.cart.model.CheckItemStockResponseModel
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface

import io.reactivex.functions.Consumer

class NotifyUserResponseConsumer
    (private val addRemoveInterface: AddRemoveInterface,
     private val activity: Activity,
     private val relMainHolder: View
    )
    : Consumer<CheckItemStockResponseModel> {
    override fun accept(model: CheckItemStockResponseModel?) {
        println("RESPONSE - Get notify Ws :   " + Gson().toJson(model))
        // A null model does nothing beyond the log line: the progress dialog stays visible and
        // neither callback runs.
        if (model != null) {
            Global.hideProgressDialog()
            // Any status other than 1 shows the server's message and reports onFail. onSuccess
            // receives null.
            if (model.status == 1) {
                addRemoveInterface.onSuccess(null)
            } else {
                // A null message becomes an empty snackbar instead of being skipped.
                Global.showSnackBar(activity, model.message ?: "", relMainHolder)
                addRemoveInterface.onFail()
            }
        }
    }
}
