package com.lanrevan.myathath.home

import android.content.Intent
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.mylist.model.CreateListRequestModel
import com.lanrevan.myathath.splash.activity.SplashActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HOME-J23, J24: deep, deferred and push links routed by HomeActivity; joining a gift list from a WL link. */
@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private fun link(vararg kv: Pair<String, String>) = kv.forEach { Global.saveStringInSharedPref(Shop.app, it.first, it.second) }

    private fun pref(key: String) = Global.getStringFromSharedPref(Shop.app, key)

    @Test
    fun j23_branchDeferredAndPushLinksOpenTheirTargetsOnce() {
        link("is_from_deeplink" to "yes", "deeplink_target" to "C", "deeplink_id" to "21", "deeplink_name" to "Lighting")
        val h = Ui.home(rows = false)
        assertTrue(Ui.state(h), Shop.settle { Ui.header(h) == "Lighting" && Shop.texts(Ui.shown(h)).contains("Arc floor lamp") })
        assertEquals("", pref("is_from_deeplink") + pref("deeplink_name"))
        link("is_from_deferred" to "yes", "deferredlink_target" to "B", "deferredlink_id" to "2", "deferredlink_name" to "Velluto")
        val d = Ui.home(rows = false)
        assertTrue(Ui.state(d), Shop.settle { Ui.header(d) == "Velluto" && Shop.texts(Ui.shown(d)).contains("Hand-woven wool rug") })
        assertEquals("", pref("is_from_deferred"))
        Shop.launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .putExtra("PUSH_RECEIVE_EVENT", """{"target":"P","target_id":"109","name_en":"Wool rug"}"""))
        assertTrue(Ui.awaitStart())
        val p = Shop.next() as HomeActivity
        assertTrue(Ui.state(p), Shop.settle { Shop.shownFragments(p) == listOf("ProductDetailsFragment") && Shop.texts(Ui.shown(p)).contains("Hand-woven wool rug") })
    }

    private fun giftList(): Int = Shop.backend.let { Global.apiService }.createList("create-big-list?lang=en",
        CreateListRequestModel("", "Wedding ${System.nanoTime()}", "1")).blockingFirst().data!!.maxOf { it.id!! }

    private fun members(list: Int) = Shop.backend.bigLists.first { it.get("id").asInt == list }.getAsJsonArray("members").map { it.asInt }

    private fun wl(list: Int) = link("is_from_deeplink" to "yes", "deeplink_target" to "WL", "deeplink_id" to "$list", "deeplink_creator_id" to "1")

    @Test
    fun j24_wlLinkJoinsTheSignedInUserToTheGiftList() {
        val list = giftList()
        val uid = Ui.signedIn()
        wl(list)
        Ui.home(rows = false)
        assertTrue(Ui.awaitStart())
        assertEquals(BigListTabActivity::class.java.name, Ui.started()!!.component!!.className)
        assertEquals("1", Ui.started()!!.getStringExtra("selectedTab"))
        assertTrue(members(list).contains(uid))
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
        login.edtEmailAddress.setText(email)
        login.edtPassword.setText("secret12")
        login.relLogin.performClick()
        assertTrue(Shop.settle { login.isFinishing })
        shadowOf(h).receiveResult(request, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        assertTrue(Shop.settle { members(list).contains(uid) })
        assertTrue(Ui.awaitStart())
        assertEquals(BigListTabActivity::class.java.name, Ui.started()!!.component!!.className)
    }
}
