/*
 * Starts fragment.anim on elQA once the delayed post fires.
 */
package com.lanrevan.myathath.product_details.fragment

import com.lanrevan.myathath.R
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Animate the expanded question & ans layout
internal class ExpandQaRunnable(private val owner: ExpandQaClickListener) : Runnable {
    override fun run() {
        // If the fragment's view is gone by then, the null checks make this a no-op.
        owner.fragment.view?.findViewById<ExpandableLayout>(R.id.elQA)?.startAnimation(owner.fragment.anim)
    }
}
