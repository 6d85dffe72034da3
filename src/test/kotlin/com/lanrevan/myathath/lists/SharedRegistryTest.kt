/*
 * Covers a registry another user shared with the signed-in account. An owner who is not signed in
 * gets an address and a registry, and a second fresh user joins it through the join-big-list call;
 * that second user is the account the screens run as. Screens are reached in order through
 * Shop.next(): the tab activity, the members screen, the details screen, checkout and the payment
 * screen. Backend registry and gift-money records are read back to check what purchase and payment
 * wrote. The second test checks that a gift amount picked before the details screen reloads has to
 * be picked again.
 */
package com.lanrevan.myathath.lists

import android.view.View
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
import com.lanrevan.myathath.Shop.inDialog
import com.lanrevan.myathath.Shop.row
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.payment.PaymentWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registries others shared with me: LIST-J16, J14, J15. */
@RunWith(RobolectricTestRunner::class)
class SharedRegistryTest {
    @Test
    fun seeBuyFromAndSendMoneyToASharedRegistry_J16_J14_J15() {
        // signIn = false only creates the owner. The later freshUser call without it gives the
        // account the screens use.
        val owner = Shop.freshUser("Sara Owner", signIn = false)
        Shop.addAddress(owner)
        val id = Shop.registry(owner, "Sara's home", 101, 107)
        val me = Shop.freshUser("Guest Buyer")
        Shop.api("join-big-list", "bigListId" to id, "userId" to me)
        Shop.drawer(Shop.home(), 5)
        val tabs = Shop.next() as BigListTabActivity
        // Page 1 of the pager holds the shared registries. The tab title appends their count
        // directly to the label, here "(1)".
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        sees(tabs, "Sara's home")
        val tab = tabs.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.customView as TextView
        assertEquals(string(R.string.shared_gift_registry) + "(1)", tab.text.toString())

        // Members of a shared registry: the row menu offers only Members, without removing.
        val rv = tabs.findViewById<RecyclerView>(R.id.rvSharedList)
        // This user is not the owner, so the row menu hides list deletion. The members screen then
        // lists the joined user without a delete icon on the row.
        row(rv, 0).findViewById<View>(R.id.imgMenu).performClick()
        assertFalse(inDialog<View>(R.id.linDeleteList).isShown)
        inDialog<View>(R.id.linMembers).performClick()
        val members = Shop.next() as BigListMembersActivity
        sees(members, "Guest Buyer")
        assertFalse(row(members.findViewById(R.id.rvMembers), 0).findViewById<View>(R.id.imgDelete).isShown)

        row(rv, 0).performClick()
        val details = Shop.next() as BigListDetailsActivity
        sees(details, "Brass pendant lamp")
        // Purchasing with nothing checked shows the select-product message and stays on the page.
        details.findViewById<View>(R.id.txtPurchase).performClick()
        sees(details, string(R.string.plz_select_product))
        val grid = details.findViewById<RecyclerView>(R.id.rvProductList)
        Shop.item(grid, "Brass pendant lamp").findViewById<View>(R.id.checkItem).performClick()
        details.findViewById<View>(R.id.txtPurchase).performClick()
        val checkout = Shop.next()
        // The registry's record for product 107 carries bigListProductId. Checkout receives that
        // value as orderItems with type 2. The same record is already marked purchased by the
        // guest while checkout is open, before any payment.
        val bought = Shop.bigList(id)["products"].asJsonArray.map { it.asJsonObject }.single { it["productId"].asInt == 107 }
        assertEquals(2 to bought["bigListProductId"].asString, checkout.intent.getIntExtra("type", 0) to checkout.intent.getStringExtra("orderItems"))
        assertEquals(1 to "Guest Buyer", bought["purchased"].asInt to bought["purchasedBy"].asString)
        checkout.onBackPressed()
        // Backing out of checkout and returning to details reloads the screen. The lamp's
        // purchased mark appearing shows that the reload finished.
        Shop.returnTo(details, checkout)
        assertTrue(Shop.settle { Shop.item(grid, "Brass pendant lamp").findViewById<View>(R.id.imgPurchased).isShown })

        // Money for the owner: the amounts stay single after the reload.
        val amounts = details.findViewById<RecyclerView>(R.id.rvAmount)
        // This count is taken after the reload, so amounts fetched again must replace the old rows
        // rather than be added to them.
        assertEquals(3, amounts.adapter!!.itemCount)
        details.findViewById<View>(R.id.txtBuyGiftCard).performClick()
        // Purchase Now with no amount chosen only shows the select-amount message.
        details.findViewById<View>(R.id.txtPurchaseNow).performClick()
        sees(details, string(R.string.plz_select_amount))
        // Row 1 is the amount the checks below expect as 25.0, both for the order total and for
        // the stored gift.
        row(amounts, 1).findViewById<View>(R.id.linAmount).performClick()
        details.findViewById<EditText>(R.id.edtMessage).setText("Enjoy")
        details.findViewById<View>(R.id.txtPurchaseNow).performClick()
        val pay = Shop.next() as PaymentWebActivity
        val info = pay.intent.getSerializableExtra("orderInfo") as CheckItemStockDataModel
        val gift = Shop.backend.giftMoney.last { it["bigListId"].asInt == id }
        // The gift-money record for this registry already exists when the payment screen opens. It
        // holds the amount, the message and the buyer's id.
        assertEquals(listOf(25.0, 25.0, "Enjoy", me), listOf(info.total, gift["amount"].asDouble, gift["message"].asString, gift["userId"].asInt))

        // After Shop.pay completes the payment screen, order confirmation is started. The same
        // gift record gets a CAPTURED result, and the registry wallet rises to 25 within 0.001.
        Shop.pay(pay, "pay")
        assertTrue(Shop.started().component!!.className.endsWith("OrderConfirmationActivity"))
        assertEquals("CAPTURED", gift["paymentDetails"].asJsonObject["result"].asString)
        assertEquals(25.0, Shop.bigList(id)["wallet"].asDouble, 0.001)
    }

    /**
     * The amount row is picked first, then a product purchase and a return from checkout reload
     * the details screen.
     */
    @Test
    fun anAmountPickedBeforeAReloadIsAskedForAgain() {
        val owner = Shop.freshUser("Sara Owner", signIn = false)
        Shop.addAddress(owner)
        val id = Shop.registry(owner, "Sara's home", 107)
        Shop.api("join-big-list", "bigListId" to id, "userId" to Shop.freshUser("Guest Buyer"))
        Shop.drawer(Shop.home(), 5)
        val tabs = Shop.next() as BigListTabActivity
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        row(tabs.findViewById(R.id.rvSharedList), 0).performClick()
        val details = Shop.next() as BigListDetailsActivity
        val grid = details.findViewById<RecyclerView>(R.id.rvProductList)
        details.findViewById<View>(R.id.txtBuyGiftCard).performClick()
        // Row 1 is selected here, before the reload that should clear it.
        row(details.findViewById(R.id.rvAmount), 1).findViewById<View>(R.id.linAmount).performClick()

        // Buying the lamp and coming back from checkout reloads the details, amounts included.
        Shop.item(grid, "Brass pendant lamp").findViewById<View>(R.id.checkItem).performClick()
        details.findViewById<View>(R.id.txtPurchase).performClick()
        val checkout = Shop.next()
        checkout.onBackPressed()
        Shop.returnTo(details, checkout)
        // Waiting for the purchased mark ensures the reload has finished before Purchase Now is
        // tapped.
        assertTrue(Shop.settle { Shop.item(grid, "Brass pendant lamp").findViewById<View>(R.id.imgPurchased).isShown })
        details.findViewById<View>(R.id.txtPurchaseNow).performClick()
        // The earlier pick did not survive the reload, so the select-amount message shows again.
        sees(details, string(R.string.plz_select_amount))
    }
}
