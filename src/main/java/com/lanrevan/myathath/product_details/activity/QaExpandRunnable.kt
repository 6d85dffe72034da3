package com.lanrevan.myathath.product_details.activity

import com.lanrevan.myathath.R

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * This only animates the layout; no child view is made visible here.
 */
internal class QaExpandRunnable(private val listener: QaToggleListener) : Runnable {

    //animates Q&A expandable layout after it is expanded
    override fun run() {
        listener.activity.findViewById<ExpandableLayout>(R.id.elQA).startAnimation(listener.activity.anim)
    }
}
