package com.lanrevan.myathath.lists

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.big_lists.activity.BigListDetailsActivity
import com.lanrevan.myathath.big_lists.activity.BigListMembersActivity
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.cart.model.CheckItemStockDataModel
import com.lanrevan.myathath.lists.Kit.inDialog
import com.lanrevan.myathath.lists.Kit.row
import com.lanrevan.myathath.lists.Kit.see
import com.lanrevan.myathath.lists.Kit.str
import com.lanrevan.myathath.payment.PaymentWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Registries others shared with me: LIST-J16, J14, J15. */
@RunWith(RobolectricTestRunner::class)
class SharedRegistryTest {
    @Test
    fun seeBuyFromAndSendMoneyToASharedRegistry_J16_J14_J15() {
        val owner = Kit.freshUser("Sara Owner", signIn = false)
        Kit.address(owner)
        val id = Kit.registry(owner, "Sara's home", 101, 107)
        val me = Kit.freshUser("Guest Buyer")
        Kit.api("join-big-list", """{"bigListId":$id,"userId":"$me"}""")
        Kit.drawer(Kit.home(), 5)
        val tabs = Kit.next() as BigListTabActivity
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        see(tabs, "Sara's home")
        val tab = tabs.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.customView as TextView
        assertEquals(str(R.string.shared_gift_registry) + "(1)", tab.text.toString())

        // Members of a shared registry: the row menu offers only Members, without removing.
        val rv = tabs.findViewById<RecyclerView>(R.id.rvSharedList)
        row(rv, 0).findViewById<View>(R.id.imgMenu).performClick()
        assertFalse(inDialog<View>(R.id.linDeleteList).isShown)
        inDialog<View>(R.id.linMembers).performClick()
        val members = Kit.next() as BigListMembersActivity
        see(members, "Guest Buyer")
        assertFalse(row(members.findViewById(R.id.rvMembers), 0).findViewById<View>(R.id.imgDelete).isShown)

        row(rv, 0).performClick()
        val details = Kit.next() as BigListDetailsActivity
        see(details, "Brass pendant lamp")
        details.findViewById<View>(R.id.txtPurchase).performClick()
        see(details, str(R.string.plz_select_product))
        val grid = details.findViewById<RecyclerView>(R.id.rvProductList)
        row(grid, "Brass pendant lamp").findViewById<View>(R.id.checkItem).performClick()
        details.findViewById<View>(R.id.txtPurchase).performClick()
        val checkout = Kit.next()
        val bought = Kit.list(id)["products"].asJsonArray.map { it.asJsonObject }.single { it["productId"].asInt == 107 }
        assertEquals(2 to bought["bigListProductId"].asString, checkout.intent.getIntExtra("type", 0) to checkout.intent.getStringExtra("orderItems"))
        assertEquals(1 to "Guest Buyer", bought["purchased"].asInt to bought["purchasedBy"].asString)
        checkout.onBackPressed()
        Kit.returnTo(details, checkout)
        assertTrue(Shop.settle { row(grid, "Brass pendant lamp").findViewById<View>(R.id.imgPurchased).isShown })

        // Money for the owner: the amounts stay single after the reload.
        val amounts = details.findViewById<RecyclerView>(R.id.rvAmount)
        assertEquals(3, amounts.adapter!!.itemCount)
        details.findViewById<View>(R.id.txtBuyGiftCard).performClick()
        details.findViewById<View>(R.id.txtPurchaseNow).performClick()
        see(details, str(R.string.plz_select_amount))
        row(amounts, 1).findViewById<View>(R.id.linAmount).performClick()
        details.findViewById<EditText>(R.id.edtMessage).setText("Enjoy")
        details.findViewById<View>(R.id.txtPurchaseNow).performClick()
        val pay = Kit.next() as PaymentWebActivity
        val info = pay.intent.getSerializableExtra("orderInfo") as CheckItemStockDataModel
        val gift = Shop.backend.giftMoney.last { it["bigListId"].asInt == id }
        assertEquals(listOf(25.0, 25.0, "Enjoy", me), listOf(info.total, gift["amount"].asDouble, gift["message"].asString, gift["userId"].asInt))

        // The payment page's Pay link redirects to the success address; the app's own client follows it.
        val capture = URL(info.paymentUrl!!.replace("/pay?", "/pay/capture?")).openConnection() as HttpURLConnection
        capture.instanceFollowRedirects = false
        val wv = pay.findViewById<WebView>(R.id.wvPayment)
        assertTrue(shadowOf(wv).webViewClient.shouldOverrideUrlLoading(wv, capture.getHeaderField("Location")))
        assertTrue(shadowOf(Shop.app).nextStartedActivity.component!!.className.endsWith("OrderConfirmationActivity"))
        assertEquals("CAPTURED", gift["paymentDetails"].asJsonObject["result"].asString)
        assertEquals(25.0, Kit.list(id)["wallet"].asDouble, 0.001)
    }
}
