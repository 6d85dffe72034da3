/*
 * Opens or closes the question-and-answer panel elQA on each tap, based on its current isExpanded
 * state. The arrow goes to 90° when open, and back to 0° (English) or 180° (other languages) when
 * closed. A 100 ms delayed ExpandQaRunnable then animates the opened panel.
 */
package com.lanrevan.myathath.product_details.fragment

import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Collapse / expand question & ans
internal class ExpandQaClickListener(val fragment: ProductDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.requireView().findViewById<ExpandableLayout>(R.id.elQA).isExpanded){
            fragment.requireView().findViewById<ExpandableLayout>(R.id.elQA).collapse()
            if (Global.isEnglishLanguage(fragment.mActivity)) {
                fragment.requireView().findViewById<ImageView>(R.id.imgArrowQA).rotation = 0F
            } else fragment.requireView().findViewById<ImageView>(R.id.imgArrowQA).rotation = 180F
        }else{
            fragment.requireView().findViewById<ExpandableLayout>(R.id.elQA).expand()
            // The animation starts only after the delay, once expand() has been called.
            Handler().postDelayed(ExpandQaRunnable(this), 100)
            fragment.requireView().findViewById<ImageView>(R.id.imgArrowQA).rotation = 90F
        }
    }
}
