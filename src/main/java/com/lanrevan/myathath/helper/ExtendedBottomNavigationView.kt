/*
 * Bottom navigation bar that, after every layout pass, walks each menu item's two label views and
 * sets their fonts and padding from Global.
 */
package com.lanrevan.myathath.helper

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.internal.BaselineLayout

class ExtendedBottomNavigationView(context: Context, attrs: AttributeSet) : BottomNavigationView(context, attrs) {
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {


        super.onLayout(changed, left, top, right, bottom)
        // This depends on the Material view tree: child 0 is the menu view, and each item's child
        // 1 is a BaselineLayout with the small label at 0 and the large label at 1. A different
        // tree makes these casts throw ClassCastException.
        val menuView = getChildAt(0) as ViewGroup

        val menuCount: Int = menuView.childCount
        for (i in 0 until menuCount) {
            val iconView: BottomNavigationItemView = menuView.getChildAt(i) as BottomNavigationItemView
            val baseLayout: BaselineLayout = iconView.getChildAt(1) as BaselineLayout
            val smallText: TextView = baseLayout.getChildAt(0) as TextView
            val largeText: TextView = baseLayout.getChildAt(1) as TextView
            // Apply the app fonts to both label sizes

            smallText.typeface = Global.fontRegular

            // The large label uses the regular font in English and the medium font otherwise. The
            // padding values below are in pixels, 2 at top and bottom.
            largeText.typeface = if (Global.isEnglishLanguage(getContext())) Global.fontRegular else Global.fontMedium

            largeText.setPadding(0,2,0,2)
            smallText.setPadding(0,2,0,2)


        }
    }
}
