/*
 * Finishes the edit consumer's activity when the delayed runnable fires.
 */
package com.lanrevan.myathath.address.activity

internal class AddAddressEditFinisher(private val consumer: AddAddressEditConsumer) : Runnable {

    override fun run() {
        consumer.activity.finish()
    }

}
