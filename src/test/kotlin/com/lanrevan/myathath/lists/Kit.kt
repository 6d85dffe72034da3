package com.lanrevan.myathath.lists

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import io.branch.referral.Branch
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/** Helpers of the lists job tests: a tab screen's pages and the registry link Branch makes. */
object Kit {
    /** The view of page [i] of a tab screen's ViewPager. */
    fun page(a: Activity, i: Int): View =
        ((a.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentPagerAdapter).getItem(i)).requireView()

    const val LINK = "https://myathath.test-app.link/r1"

    /**
     * Branch's link service can't be reached here. While [action] runs, the SDK's own link cache
     * answers every short-link request with [LINK]; returns the link data the app asked for.
     */
    fun branchLink(action: () -> Unit): JSONObject {
        var asked: JSONObject? = null
        shadowOf(Shop.app).grantPermissions(Manifest.permission.INTERNET)
        val cache = Branch::class.java.getDeclaredField("linkCache_").apply { isAccessible = true }
        val real = cache.get(Branch.getInstance())
        cache.set(Branch.getInstance(), object : HashMap<Any, String>() {
            override fun containsKey(key: Any): Boolean { asked = key as JSONObject; return true }
            override fun get(key: Any) = LINK
        })
        try { action() } finally { cache.set(Branch.getInstance(), real) }
        return asked!!.getJSONObject("data")
    }
}
