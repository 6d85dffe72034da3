/*
 * RxJava success handler for a wishlist add or remove request, where flag true means add and false
 * means remove. On status 1 it mirrors the change into the local product database through
 * Global.productDbHelper, records an analytics event for adds, and passes the model to onSuccess.
 * Any other status shows the server message in a snackbar and calls onFail.
 */
package com.lanrevan.myathath.helper

import android.app.Activity
import android.view.View

import com.google.gson.Gson
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel

import io.reactivex.functions.Consumer

class WishlistAddRemoveConsumer
    (private val productId: Int,
     private val flag: Boolean,
     private val activity: Activity,
     private val name: String,
     private val brand: String,
     private val finalPrice: String,
     private val addRemoveInterface: AddRemoveInterface,
     private val view: View
    )
    : Consumer<WishlistResponseModel> {
    override fun accept(model: WishlistResponseModel?) {
        println("RESPONSE - Get wishlist Ws :   " + Gson().toJson(model))
        // A null model only gets logged; neither callback is invoked.
        if (model != null) {
            if (model.status == 1) {
                val productsDataModel = ProductsDataModel(productId.toString())
                // A database exception is only printed. The catch does not return, so onSuccess
                // still runs afterwards.
                try {
                    if (flag) {
                        CustomEvents.eventAddToWishlist(activity, productId.toString(), name, brand, finalPrice)
                        // If productDbHelper is null, the safe call skips the local write
                        // silently, and success is still reported.
                        Global.productDbHelper?.addProductToWishlist(productsDataModel)
                    } else {
                        Global.productDbHelper?.deleteProductFromWishlist(productId.toString())
                    }

                } catch (e: Exception) {
                    println("error in db:" + e.localizedMessage)
                }
                addRemoveInterface.onSuccess(model)
            } else {
                Global.showSnackBar(
                    activity,
                    model.message.toString(),
                    view
                )
                addRemoveInterface.onFail()
            }
        }
    }
}
