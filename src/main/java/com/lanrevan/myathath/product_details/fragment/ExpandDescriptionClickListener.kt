/*
 * Toggles the product description panel on click. Collapsing sets the arrow to 0° for English and
 * to 180° otherwise. Expanding opens the panel and points the arrow at 90°. 100 ms later it runs
 * ExpandDescriptionRunnable, which plays fragment.anim and makes the text visible.
 */
package com.lanrevan.myathath.product_details.fragment

import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Collapse / expand description
internal class ExpandDescriptionClickListener(val fragment: ProductDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.requireView().findViewById<ExpandableLayout>(R.id.elDescription).isExpanded){
            fragment.requireView().findViewById<ExpandableLayout>(R.id.elDescription).collapse()
            if (Global.isEnglishLanguage(fragment.mActivity)) {
                fragment.requireView().findViewById<ImageView>(R.id.imgArrowDescription).rotation = 0F
            }else
                fragment.requireView().findViewById<ImageView>(R.id.imgArrowDescription).rotation = 180F
        }else{
            fragment.requireView().findViewById<ExpandableLayout>(R.id.elDescription).expand()
            // Handler() binds to the calling thread's looper, here the UI thread of the click, so
            // the runnable runs there.
            Handler().postDelayed(ExpandDescriptionRunnable(this), 100)
            fragment.requireView().findViewById<ImageView>(R.id.imgArrowDescription).rotation = 90F
        }
    }
}
