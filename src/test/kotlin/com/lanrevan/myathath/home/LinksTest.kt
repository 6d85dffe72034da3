package com.lanrevan.myathath.home

import android.content.Intent
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.Ui.logIn
import com.lanrevan.myathath.home.Ui.opened
import com.lanrevan.myathath.home.Ui.pref
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.mylist.model.CreateListRequestModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HOME-J23, J24: deep, deferred and push links routed by HomeActivity; joining a gift list from a WL link. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    /** Stores a link as the splash does when Branch or Facebook hands one over. */
    private fun link(vararg kv: Pair<String, String>) = kv.forEach { Global.saveStringInSharedPref(Shop.app, it.first, it.second) }

    @Test
    fun j23_branchDeferredAndPushLinksOpenTheirTargetsOnce() {
        link("is_from_deeplink" to "yes", "deeplink_target" to "C", "deeplink_id" to "21", "deeplink_name" to "Lighting")
        opened(Ui.home(rows = false), "Lighting", "Arc floor lamp")
        assertEquals("", pref("is_from_deeplink") + pref("deeplink_name"))
        link("is_from_deferred" to "yes", "deferredlink_target" to "B", "deferredlink_id" to "2", "deferredlink_name" to "Velluto")
        opened(Ui.home(rows = false), "Velluto", "Hand-woven wool rug")
        assertEquals("", pref("is_from_deferred"))
        Ui.launcher(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .putExtra("PUSH_RECEIVE_EVENT", """{"target":"P","target_id":"109","name_en":"Wool rug"}"""))
        val p = Shop.next() as HomeActivity
        opened(p, null, "Hand-woven wool rug")
        assertEquals(listOf("ProductDetailsFragment"), Shop.shownFragments(p))
    }

    private fun giftList(): Int = Shop.backend.let { Global.apiService }.createList("create-big-list?lang=en",
        CreateListRequestModel("", "Wedding ${System.nanoTime()}", "1")).blockingFirst().data!!.maxOf { it.id!! }

    private fun members(list: Int) = Shop.backend.bigLists.first { it.get("id").asInt == list }.getAsJsonArray("members").map { it.asInt }

    private fun wl(list: Int) = link("is_from_deeplink" to "yes", "deeplink_target" to "WL", "deeplink_id" to "$list", "deeplink_creator_id" to "1")

    private fun joined(list: Int, uid: Int) {
        assertTrue(Shop.settle { members(list).contains(uid) } && Ui.awaitStart())
        assertEquals(BigListTabActivity::class.java.name, Ui.startedName())
        assertEquals("1", Ui.started()!!.getStringExtra("selectedTab"))
    }

    @Test
    fun j24_wlLinkJoinsTheSignedInUserToTheGiftList() {
        val list = giftList()
        val uid = Ui.signedIn()
        wl(list)
        Ui.home(rows = false)
        joined(list, uid)
    }

    @Test
    fun j24_signedOutWlLinkJoinsOnceTheLoginReturns() {
        val list = giftList()
        val (email, uid) = Ui.newUser()
        wl(list)
        val h = Ui.home(rows = false)
        assertTrue(Ui.awaitStart())
        val request = Ui.started()!!
        val login = Shop.next() as LoginActivity
        login.logIn(email, "secret12")
        assertTrue(Shop.settle { login.isFinishing })
        shadowOf(h).receiveResult(request, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        joined(list, uid)
    }
}
