/*
 * Singleton RxJava Consumer<Throwable> whose accept receives an error and takes no action on it.
 */
package com.lanrevan.myathath.login.activity

import io.reactivex.functions.Consumer

internal object AddToCartOnlineErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable?) {
    }
}
