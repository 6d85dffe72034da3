/*
 * RxJava error handler that prints a fixed label directly followed by the error's localized
 * message.
 */
package com.lanrevan.myathath.home.activity

import io.reactivex.functions.Consumer

internal object JoinBigListErrorConsumer : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(e: Throwable) {
        println("Big list join error" + e.localizedMessage)
    }
}
