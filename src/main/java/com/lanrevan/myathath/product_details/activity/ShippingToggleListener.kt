/*
 * Toggles the shipping section on click. Collapsing sets the arrow to 0 degrees in English and 180
 * otherwise; expanding sets it to 90 and posts ShippingExpandRunnable 100 ms later to animate the
 * layout and show the text.
 */
package com.lanrevan.myathath.product_details.activity

import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global

import net.cachapa.expandablelayout.ExpandableLayout

internal class ShippingToggleListener(val activity: ProductDetailActivity) : View.OnClickListener {

    //If Expandable layout is expanded then it will collapse otherwise it will expand
    override fun onClick(v: View?) {

        if (activity.findViewById<ExpandableLayout>(R.id.elShipping).isExpanded) {
            activity.findViewById<ExpandableLayout>(R.id.elShipping).collapse()

            if (Global.isEnglishLanguage(activity))
                activity.findViewById<ImageView>(R.id.imgArrowShipping).rotation = 0f
            else
                activity.findViewById<ImageView>(R.id.imgArrowShipping).rotation = 180f
        } else {
            activity.findViewById<ExpandableLayout>(R.id.elShipping).expand()
            // The runnable is posted before the arrow turns, but both changes land before it runs
            // 100 ms later.
            Handler().postDelayed(ShippingExpandRunnable(this), 100)
            activity.findViewById<ImageView>(R.id.imgArrowShipping).rotation = 90f
        }
    }
}
