/*
 * Expands or collapses the specification panel elSpecification when tapped. When collapsed, the
 * arrow rests at 0° for English and 180° otherwise; when expanded, it points at 90°. On expand,
 * ExpandSpecificationRunnable runs 100 ms later to animate the panel and show the wvSpecifications
 * web view, which stays hidden until then.
 */
package com.lanrevan.myathath.product_details.fragment

import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import net.cachapa.expandablelayout.ExpandableLayout

//Purpose - Collapse / expand specification
internal class ExpandSpecificationClickListener(val fragment: ProductDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        // requireView() throws IllegalStateException if the fragment has no view at click time.
        if (fragment.requireView().findViewById<ExpandableLayout>(R.id.elSpecification).isExpanded){
            fragment.requireView().findViewById<ExpandableLayout>(R.id.elSpecification).collapse()
            if (Global.isEnglishLanguage(fragment.mActivity)) {
                fragment.requireView().findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 0F
            } else fragment.requireView().findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 180F
        }else{
            fragment.requireView().findViewById<ExpandableLayout>(R.id.elSpecification).expand()
            Handler().postDelayed(ExpandSpecificationRunnable(this), 100)
            fragment.requireView().findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 90F
        }
    }
}
