package com.lanrevan.myathath.product_details.fragment

import android.view.View
import android.widget.TextView
import com.lanrevan.myathath.R
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Animate the expanded description and show its text
internal class ExpandDescriptionRunnable(private val owner: ExpandDescriptionClickListener) : Runnable {
    /**
     * Runs 100 ms after the click; nothing is done if the fragment's view was destroyed
     * during that delay.
     */
    override fun run() {
        val view = owner.fragment.view ?: return
        view.findViewById<ExpandableLayout>(R.id.elDescription).startAnimation(owner.fragment.anim)
        view.findViewById<TextView>(R.id.txtDescription).visibility = View.VISIBLE
    }
}
