package com.lanrevan.myathath.product_details.fragment

import android.view.View
import android.webkit.WebView
import com.lanrevan.myathath.R
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Animate the expanded specification and show its web view
internal class ExpandSpecificationRunnable(private val owner: ExpandSpecificationClickListener) : Runnable {
    /**
     * The web view stays hidden until this delayed run; requireView() throws if the view is gone.
     */
    override fun run() {
        owner.fragment.requireView().findViewById<ExpandableLayout>(R.id.elSpecification).startAnimation(owner.fragment.anim)
        owner.fragment.requireView().findViewById<WebView>(R.id.wvSpecifications).visibility = View.VISIBLE
    }
}
