package com.lanrevan.myathath.product_details.fragment

import android.view.View
import android.widget.TextView
import com.lanrevan.myathath.R
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Animate the expanded shipping layout and show its text
internal class ExpandShippingRunnable(private val owner: ExpandShippingClickListener) : Runnable {
    /**
     * Runs 100 ms after the click; nothing is done if the fragment's view was destroyed by
     * then.
     */
    override fun run() {
        val view = owner.fragment.view ?: return
        view.findViewById<ExpandableLayout>(R.id.elShipping).startAnimation(owner.fragment.anim)
        view.findViewById<TextView>(R.id.txtShipping).visibility = View.VISIBLE
    }
}
