/*
 * Runs 100 ms after DescriptionToggleListener expands the description section, starting the
 * activity's shared anim on that layout and making the description text visible.
 */
package com.lanrevan.myathath.product_details.activity

import android.view.View
import android.widget.TextView

import com.lanrevan.myathath.R

import net.cachapa.expandablelayout.ExpandableLayout

internal class DescriptionExpandRunnable(private val listener: DescriptionToggleListener) : Runnable {

    //shows Description textview when description expandable layout expanded
    override fun run() {
        listener.activity.findViewById<ExpandableLayout>(R.id.elDescription).startAnimation(listener.activity.anim)
        listener.activity.findViewById<TextView>(R.id.txtDescription).visibility = View.VISIBLE
    }
}
