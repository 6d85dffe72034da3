package com.lanrevan.myathath.helper

import com.google.gson.Gson
import com.lanrevan.myathath.cart.model.CheckItemStockResponseModel
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface

import io.reactivex.functions.Consumer

class NotifyUserResponseConsumer
    (private val addRemoveInterface: AddRemoveInterface)
    : Consumer<CheckItemStockResponseModel> {
    override fun accept(model: CheckItemStockResponseModel?) {
        println("RESPONSE - Get notify Ws :   " + Gson().toJson(model))
        // A null model leaves the progress dialog showing.
        if (model != null) {
            Global.hideProgressDialog()
            // Any status other than 1 is silent: neither onSuccess nor onFail runs. onSuccess
            // receives null.
            if (model.status == 1) {
                addRemoveInterface.onSuccess(null)
            }
        }
    }
}
