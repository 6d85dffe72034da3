/*
 * Finishes the add consumer's activity when the delayed runnable fires.
 */
package com.lanrevan.myathath.address.activity

internal class AddAddressFinisher(private val consumer: AddAddressConsumer) : Runnable {

    override fun run() {
        consumer.activity.finish()
    }

}
