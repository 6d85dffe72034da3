package com.lanrevan.myathath.lists

import android.content.Intent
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
import com.lanrevan.myathath.lists.Kit.inDialog
import com.lanrevan.myathath.lists.Kit.row
import com.lanrevan.myathath.lists.Kit.see
import com.lanrevan.myathath.lists.Kit.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Gift registries, owner side: LIST-J1 to J13. */
@RunWith(RobolectricTestRunner::class)
class RegistryTest {
    private fun openTabs(): BigListTabActivity {
        Kit.drawer(Kit.home(), 5)
        return Kit.next() as BigListTabActivity
    }

    private fun title(tabs: BigListTabActivity, i: Int) =
        (tabs.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.customView as TextView).text.toString()

    private fun menu(rv: RecyclerView, item: Int) {
        row(rv, 0).findViewById<View>(R.id.imgMenu).performClick()
        inDialog<View>(item).performClick()
    }

    private fun type(id: Int, text: String, button: Int) {
        inDialog<EditText>(id).setText(text)
        inDialog<View>(button).performClick()
    }

    @Test
    fun createRenameAndDeleteMyRegistry_J1_J2_J3_J4() {
        val uid = Kit.freshUser()
        val tabs = openTabs()
        see(tabs, str(R.string.empty_title_big_list))
        assertEquals(str(R.string.my_gift_registry), title(tabs, 0))
        assertEquals(str(R.string.shared_gift_registry), title(tabs, 1))

        tabs.findViewById<View>(R.id.txtCreateNewList).performClick()
        inDialog<View>(R.id.txtCreate).performClick()
        see(tabs, str(R.string.plz_enter_list_name))
        type(R.id.edtNameYourList, "Housewarming", R.id.txtCreate)
        assertTrue(Shop.settle { title(tabs, 0) == str(R.string.my_gift_registry) + "(1)" })
        see(tabs, "Housewarming")
        assertTrue(Kit.seen(tabs).contains(str(R.string.no_items_purchased)))
        val id = Shop.backend.bigLists.single { it["userId"].asInt == uid }["id"].asInt

        val rv = tabs.findViewById<RecyclerView>(R.id.rvBigList)
        menu(rv, R.id.linRenameList)
        assertEquals("Housewarming", inDialog<EditText>(R.id.edtNameYourList).text.toString())
        type(R.id.edtNameYourList, "New home", R.id.txtCreate)
        see(tabs, str(R.string.rename_list_success_msg))
        see(tabs, "New home")
        assertEquals("New home", Kit.list(id)["title"].asString)

        menu(rv, R.id.linDeleteList)
        see(tabs, str(R.string.delete_registry_message))
        inDialog<View>(R.id.txtPositive).performClick()
        see(tabs, str(R.string.delete_big_list_success))
        see(tabs, str(R.string.empty_title_big_list))
        assertEquals(str(R.string.my_gift_registry), title(tabs, 0))
        assertTrue(Shop.backend.bigLists.none { it["id"].asInt == id })
    }

    @Test
    fun shareByEmailAndLinkSeeAndRemoveMembers_J5_J6_J7_J8() {
        val friend = Kit.freshUser("Omar Friend", signIn = false)
        val uid = Kit.freshUser()
        val id = Kit.registry(uid, "Wedding")
        Kit.api("join-big-list", """{"bigListId":$id,"userId":"$friend"}""")
        val tabs = openTabs()
        val rv = tabs.findViewById<RecyclerView>(R.id.rvBigList)
        see(tabs, "Wedding")

        menu(rv, R.id.linEmail)
        type(R.id.edtEmail, "aunt.shop.example", R.id.txtShare)
        see(tabs, str(R.string.plz_enter_recipient_valid_email))
        type(R.id.edtEmail, "aunt@shop.example", R.id.txtShare)
        see(tabs, str(R.string.share_big_list_success))
        assertTrue(Kit.seen(tabs).contains("Wedding"))
        assertEquals("[\"aunt@shop.example\"]", Kit.list(id)["sharedWith"].toString())

        // The link: the app's request to Branch and its share sheet after the answer.
        val asked = Kit.branchLink { menu(rv, R.id.linCopy) }
        val chooser = shadowOf(Shop.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(str(R.string.share_registry_message) + "\n" + Kit.LINK, send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("WL", "$id", "$uid"), listOf("target", "target_id", "creator_id").map { asked.getString(it) })
        assertTrue(asked.getString("\$desktop_url").endsWith("/big-list/join/$uid/$id"))

        menu(rv, R.id.linMembers)
        val members = Kit.next() as BigListMembersActivity
        see(members, "Omar Friend")
        row(members.findViewById(R.id.rvMembers), 0).findViewById<View>(R.id.imgDelete).performClick()
        see(members, str(R.string.remove_big_list_participant_msg))
        inDialog<View>(R.id.txtPositive).performClick()
        see(members, str(R.string.empty_member_list_title))
        assertEquals(0, Kit.list(id)["members"].asJsonArray.size())
    }

    @Test
    fun ownerOpensAddsRemovesOpensProductAndCompletes_J9_J10_J11_J12_J13() {
        val uid = Kit.freshUser()
        Kit.address(uid)
        val id = Kit.registry(uid, "New flat", 101, 103)
        val tabs = openTabs()
        row(tabs.findViewById(R.id.rvBigList), 0).performClick()
        val details = Kit.next() as BigListDetailsActivity
        see(details, "Oak coffee table")
        val grid = details.findViewById<RecyclerView>(R.id.rvProductList)
        details.findViewById<View>(R.id.ivShare).performClick()
        val asked = Kit.branchLink { inDialog<View>(R.id.linCopy).performClick() }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(Shop.app).nextStartedActivity.action)
        assertTrue(asked.getString("\$desktop_url").endsWith("/big-list/join/$uid/$id"))

        row(grid, 0).performClick()
        val product = Kit.next()
        assertEquals("ProductDetailActivity" to "101", product.javaClass.simpleName to product.intent.getStringExtra("productID"))
        see(product, "Linen 3-seat sofa")

        row(grid, 1).findViewById<View>(R.id.imgDelete).performClick()
        inDialog<View>(R.id.txtPositive).performClick()
        assertTrue(Shop.settle { grid.adapter!!.itemCount == 1 })
        assertEquals(1, Kit.list(id)["products"].asJsonArray.size())

        details.findViewById<View>(R.id.ivAddProduct).performClick()
        val categories = Kit.next()
        row(categories.findViewById(R.id.rvCategories), 0).findViewById<View>(R.id.relMainHolder).performClick()
        val sub = Kit.next()
        row(sub.findViewById(R.id.rvSubCategory), "Dining").performClick()
        val listing = Kit.next()
        row(listing.findViewById(R.id.rvProductListing), "Walnut dining table").findViewById<View>(R.id.cvMainHolder).performClick()
        assertTrue(Shop.settle { listing.isFinishing })
        Kit.returnTo(sub, listing)
        Kit.returnTo(categories, sub)
        Kit.returnTo(details, categories)
        see(details, "Walnut dining table")
        assertEquals(2, Kit.list(id)["products"].asJsonArray.size())

        // Not all bought yet: the owner buys the rest, then completes the registry.
        details.findViewById<View>(R.id.txtPurchase).performClick()
        var checkout = Kit.next()
        assertEquals(2, checkout.intent.getIntExtra("type", 0))
        assertTrue(Kit.list(id)["products"].asJsonArray.all { it.asJsonObject["purchased"].asInt == 1 })
        checkout.onBackPressed()
        Kit.returnTo(details, checkout)
        assertTrue(Shop.settle { row(grid, 0).findViewById<View>(R.id.imgPurchased).isShown })
        details.findViewById<View>(R.id.txtPurchase).performClick()
        checkout = Kit.next()
        assertEquals(1 to "$id", checkout.intent.getIntExtra("type", 0) to checkout.intent.getStringExtra("bigListId"))
        details.onBackPressed()
        Kit.returnTo(tabs, details)
        see(tabs, "2 " + str(R.string.of) + " 2")
    }

    @Test
    fun emptyStatesAndAnOwnerWithoutAddress() {
        Kit.freshUser()
        val tabs = openTabs()
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        see(tabs, str(R.string.empty_shared_list_title))
        Kit.page(tabs, 0).findViewById<View>(R.id.txtGotoButton).performClick()
        type(R.id.edtNameYourList, "Baby shower", R.id.txtCreate)
        assertTrue(Shop.settle { Kit.dialogs().isEmpty() })
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        row(tabs.findViewById(R.id.rvBigList), 0).performClick()
        val details = Kit.next() as BigListDetailsActivity
        see(details, str(R.string.empty_registry_title))
        details.findViewById<View>(R.id.txtGotoButton).performClick()
        assertEquals("CategoryActivity", Kit.next().javaClass.simpleName)

        val uid = Kit.freshUser()
        Kit.registry(uid, "Move", 107)
        val again = openTabs()
        row(again.findViewById(R.id.rvBigList), 0).performClick()
        val noAddress = Kit.next() as BigListDetailsActivity
        see(noAddress, "Brass pendant lamp")
        noAddress.findViewById<View>(R.id.txtPurchase).performClick()
        val map = shadowOf(Shop.app).nextStartedActivity
        assertEquals("yes", map.getStringExtra("isFromCheckout"))
        assertTrue(map.component!!.className.endsWith("MapLocationActivity"))
    }
}
