/*
 * Toggles the specification section on click. Collapsing sets the arrow to 0 degrees in English
 * and 180 otherwise; expanding sets it to 90 and posts SpecificationExpandRunnable 100 ms later to
 * animate the layout and show the WebView.
 */
package com.lanrevan.myathath.product_details.activity

import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global

import net.cachapa.expandablelayout.ExpandableLayout

internal class SpecificationToggleListener(val activity: ProductDetailActivity) : View.OnClickListener {

    //If Expandable layout is expanded then it will collapse otherwise it will expand
    override fun onClick(v: View?) {
        if (activity.findViewById<ExpandableLayout>(R.id.elSpecification).isExpanded) {
            activity.findViewById<ExpandableLayout>(R.id.elSpecification).collapse()

            if (Global.isEnglishLanguage(activity))
                activity.findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 0f
            else
                activity.findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 180f
        } else {
            activity.findViewById<ExpandableLayout>(R.id.elSpecification).expand()
            // Each expand posts a new runnable; a collapse within the next 100 ms does not cancel
            // it, so it still runs and shows the WebView.
            Handler().postDelayed(SpecificationExpandRunnable(this), 100)
            activity.findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 90f
        }
    }

}
