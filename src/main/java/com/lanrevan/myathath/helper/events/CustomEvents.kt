/*
 * Sends analytics events through one shared FirebaseAnalytics instance, which setFirebaseAnalytics
 * must create first; until then log drops every event. Each event method only maps its arguments
 * to the named string parameters of one event.
 */
package com.lanrevan.myathath.helper.events

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/** Analytics events. */
object CustomEvents {
    /**
     * Null until setFirebaseAnalytics runs.
     */
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun setFirebaseAnalytics(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    private fun log(event: String, vararg params: Pair<String, String?>) {
        val bundle = Bundle()
        // Every value is stored as a string, and null becomes an empty string, so each listed key
        // is always present.
        for ((key, value) in params) bundle.putString(key, value ?: "")
        firebaseAnalytics?.logEvent(event, bundle)
    }

    fun eventAddToWishlist(context: Context?, productId: String?, name: String?, brand: String?, price: String?) =
        log("add_to_wishlist", "item_id" to productId, "item_name" to name, "item_brand" to brand, "price" to price)

    fun eventAddToCart(context: Context?, entityId: String?, name: String?, brand: String?, price: String?) =
        log("add_to_cart", "item_id" to entityId, "item_name" to name, "item_brand" to brand, "price" to price)

    fun eventContentViewed(context: Context?, productId: String?, name: String?, price: String?, brand: String?) =
        log("view_item", "item_id" to productId, "item_name" to name, "price" to price, "item_brand" to brand)

    fun eventClearCart(context: Context?) = log("clear_cart")

    /**
     * A null id becomes an empty string in log.
     */
    fun eventCompletedRegistration(context: Context?, id: Int?, name: String?, email: String?, type: String?) =
        log("sign_up", "user_id" to id?.toString(), "name" to name, "email" to email, "method" to type)

    fun eventInitiatedCheckout(context: Context?, orderId: Int?, itemCount: String?, total: String?) =
        log("begin_checkout", "order_id" to orderId?.toString(), "item_count" to itemCount, "value" to total)

    fun eventPurchased(
        context: Context?, orderDate: String?, orderNumber: String?, paymentMode: String?, total: String?,
        email: String?, userId: String?
    ) = log(
        "purchase", "order_date" to orderDate, "transaction_id" to orderNumber, "payment_type" to paymentMode,
        "value" to total, "email" to email, "user_id" to userId
    )
}
