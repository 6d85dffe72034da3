package com.lanrevan.myathath.product_details.fragment

import android.view.View
import android.webkit.WebView
import com.lanrevan.myathath.R
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Animate the expanded specification and show its web view
internal class ExpandSpecificationRunnable(private val owner: ExpandSpecificationClickListener) : Runnable {
    /**
     * The web view stays hidden until this delayed run; nothing is done if the view is gone.
     */
    override fun run() {
        val view = owner.fragment.view ?: return
        view.findViewById<ExpandableLayout>(R.id.elSpecification).startAnimation(owner.fragment.anim)
        view.findViewById<WebView>(R.id.wvSpecifications).visibility = View.VISIBLE
    }
}
