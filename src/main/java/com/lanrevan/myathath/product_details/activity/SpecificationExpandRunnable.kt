/*
 * Runs 100 ms after SpecificationToggleListener expands the specification section, starting the
 * activity's shared anim on that layout and making the specifications WebView visible.
 */
package com.lanrevan.myathath.product_details.activity

import android.view.View
import android.webkit.WebView

import com.lanrevan.myathath.R

import net.cachapa.expandablelayout.ExpandableLayout

internal class SpecificationExpandRunnable(private val listener: SpecificationToggleListener) : Runnable {

    //shows Specifications webview when specification expandable layout expanded
    override fun run() {
        listener.activity.findViewById<ExpandableLayout>(R.id.elSpecification).startAnimation(listener.activity.anim)
        listener.activity.findViewById<WebView>(R.id.wvSpecifications).visibility = View.VISIBLE
    }
}
