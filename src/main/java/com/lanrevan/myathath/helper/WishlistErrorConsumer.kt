/*
 * RxJava error handler for wishlist requests. It logs the throwable's message, shows the generic
 * error string in a snackbar on the given view and calls onFail. It does not hide the progress
 * dialog.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import com.lanrevan.myathath.R
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface

import io.reactivex.functions.Consumer

class WishlistErrorConsumer
    (private val activity: Activity,
     private val view: View,
     private val addRemoveInterface: AddRemoveInterface
    )
    : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        println("Error in wishlist :" + throwable.localizedMessage)
        Global.showSnackBar(
            activity,
            activity.resources.getString(R.string.error), view
        )
        addRemoveInterface.onFail()
    }
}
