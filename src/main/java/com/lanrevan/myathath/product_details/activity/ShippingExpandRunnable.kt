/*
 * Runs 100 ms after ShippingToggleListener expands the shipping section, starting the activity's
 * shared anim on that layout and then showing the shipping text.
 */
package com.lanrevan.myathath.product_details.activity

import android.view.View
import android.widget.TextView

import com.lanrevan.myathath.R

import net.cachapa.expandablelayout.ExpandableLayout

internal class ShippingExpandRunnable(private val listener: ShippingToggleListener) : Runnable {

    //shows Shipping textview when shipping expandable layout expanded
    override fun run() {
        listener.activity.findViewById<ExpandableLayout>(R.id.elShipping).startAnimation(listener.activity.anim)
        listener.activity.findViewById<TextView>(R.id.txtShipping).visibility = View.VISIBLE
    }
}
