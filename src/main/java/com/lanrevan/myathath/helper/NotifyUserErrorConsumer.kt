/*
 * RxJava error handler for the notify request. It hides the shared progress dialog and prints the
 * throwable's message to stdout. It then shows the generic error string in a snackbar on
 * relMainHolder and reports onFail to the caller.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import com.lanrevan.myathath.R
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface

import io.reactivex.functions.Consumer

class NotifyUserErrorConsumer
    (private val activity: Activity,
     private val relMainHolder: View,
     private val addRemoveInterface: AddRemoveInterface
    )
    : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Global.hideProgressDialog()
        println("Error in notify :" + throwable.localizedMessage)
        Global.showSnackBar(
            activity,
            activity.resources.getString(R.string.error), relMainHolder
        )
        addRemoveInterface.onFail()
    }
}
