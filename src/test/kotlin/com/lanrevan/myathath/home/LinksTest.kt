/*
 * Robolectric tests of links that the splash stores and HomeActivity then acts on. They cover a
 * deferred link to a brand, a push payload for a product, and a gift-list link opened while signed
 * out that joins the list after login. link() writes each pair straight into shared preferences. A
 * test must therefore call it before home is created.
 */
package com.lanrevan.myathath.home

import android.content.Intent
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.pref
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.Ui.logIn
import com.lanrevan.myathath.home.Ui.opened
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** HOME-J23, J24: deferred and push links routed by HomeActivity (a Branch link: StartJobsTest); joining a gift list from a WL link. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    /** Stores a link as the splash does when Branch or Facebook hands one over. */
    private fun link(vararg kv: Pair<String, String>) = kv.forEach { Global.saveStringInSharedPref(Shop.app, it.first, it.second) }

    @Test
    fun j23_deferredAndPushLinksOpenTheirTargetsOnce() {
        // Target B with id 2 opens the Velluto brand listing.
        link("is_from_deferred" to "yes", "deferredlink_target" to "B", "deferredlink_id" to "2", "deferredlink_name" to "Velluto")
        opened(Shop.home(rows = false), "Velluto", "Hand-woven wool rug")
        // The flag is cleared to an empty string after use, so the link is not followed a second
        // time.
        assertEquals("", pref("is_from_deferred"))
        // The push payload goes in the launcher intent's PUSH_RECEIVE_EVENT extra and must end on
        // product details for item 109.
        val p = Ui.launcher(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .putExtra("PUSH_RECEIVE_EVENT", """{"target":"P","target_id":"109","name_en":"Wool rug"}""")) as HomeActivity
        opened(p, null, "Hand-woven wool rug")
        assertEquals(listOf("ProductDetailsFragment"), Shop.shownFragments(p))
    }

    @Test
    fun j24_signedOutWlLinkJoinsOnceTheLoginReturns() {
        // A new gift list, named with nanoTime so it is unique, and a user who is not signed in;
        // the WL link carries the list's id.
        val list = Shop.registry(1, "Wedding ${System.nanoTime()}")
        val uid = Shop.freshUser(signIn = false)
        link("is_from_deeplink" to "yes", "deeplink_target" to "WL", "deeplink_id" to "$list", "deeplink_creator_id" to "1")
        val h = Shop.home(rows = false)
        // Home first sends the signed-out user to login.
        val login = Shop.next() as LoginActivity
        login.logIn(Shop.email(uid), "secret12")
        // Handing login's result back to home lets the pending link go on.
        Shop.returnTo(h, login)
        // Passes once the backend shows the user among the list's members.
        assertTrue(Shop.settle { Shop.bigList(list).getAsJsonArray("members").map { it.asInt }.contains(uid) })
        val tabs = Shop.started()
        // The big-list tabs screen then opens on tab 1.
        assertEquals(BigListTabActivity::class.java.name to "1", tabs.component!!.className to tabs.getStringExtra("selectedTab"))
    }
}
