/*
 * Robolectric tests of the owner's side of gift registries: creating, renaming, deleting, sharing
 * by email and link, managing members, editing products and buying them. Each test seeds data
 * through Shop, such as a new user, a registry or a join call. It then opens the registry tabs
 * from drawer entry 5 and drives dialogs through inDialog. Both the screen and the registry
 * record, read back with Shop.bigList or Shop.backend, are checked. The helpers menu and type act
 * on the first row and on whichever dialog is open, so each call assumes the dialog before it has
 * closed.
 */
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
import com.lanrevan.myathath.Shop.inDialog
import com.lanrevan.myathath.Shop.row
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Gift registries, owner side: LIST-J1 to J13. */
@RunWith(RobolectricTestRunner::class)
class RegistryTest {
    /**
     * Drawer entry 5 is expected to start the registry tab screen.
     */
    private fun openTabs(): BigListTabActivity {
        Shop.drawer(Shop.home(), 5)
        return Shop.next() as BigListTabActivity
    }

    /**
     * Tab titles are custom TextViews. The first tab's title gains a count in brackets, for
     * example "(1)" after one registry exists.
     */
    private fun title(tabs: BigListTabActivity, i: Int) =
        (tabs.findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.customView as TextView).text.toString()

    /**
     * Always opens the menu of row 0, so each test keeps one registry per screen for this to pick
     * the right one.
     */
    private fun menu(rv: RecyclerView, item: Int) {
        row(rv, 0).findViewById<View>(R.id.imgMenu).performClick()
        inDialog<View>(item).performClick()
    }

    /**
     * Fills a field of the open dialog and presses the given button.
     */
    private fun type(id: Int, text: String, button: Int) {
        inDialog<EditText>(id).setText(text)
        inDialog<View>(button).performClick()
    }

    @Test
    fun createRenameAndDeleteMyRegistry_J1_J2_J3_J4() {
        val uid = Shop.freshUser()
        val tabs = openTabs()
        sees(tabs, string(R.string.empty_title_big_list))
        assertEquals(string(R.string.my_gift_registry), title(tabs, 0))
        assertEquals(string(R.string.shared_gift_registry), title(tabs, 1))

        tabs.findViewById<View>(R.id.txtCreateNewList).performClick()
        // Creating with no name is refused with the enter-name message.
        inDialog<View>(R.id.txtCreate).performClick()
        sees(tabs, string(R.string.plz_enter_list_name))
        type(R.id.edtNameYourList, "Housewarming", R.id.txtCreate)
        assertTrue(Shop.settle { title(tabs, 0) == string(R.string.my_gift_registry) + "(1)" })
        sees(tabs, "Housewarming")
        sees(tabs, string(R.string.no_items_purchased))
        // single throws if the user has no registry or more than one, which also checks that
        // exactly one was created.
        val id = Shop.backend.bigLists.single { it["userId"].asInt == uid }["id"].asInt

        val rv = tabs.findViewById<RecyclerView>(R.id.rvBigList)
        menu(rv, R.id.linRenameList)
        assertEquals("Housewarming", inDialog<EditText>(R.id.edtNameYourList).text.toString())
        type(R.id.edtNameYourList, "New home", R.id.txtCreate)
        sees(tabs, string(R.string.rename_list_success_msg))
        sees(tabs, "New home")
        // The rename must reach the backend record as well as the list row.
        assertEquals("New home", Shop.bigList(id)["title"].asString)

        menu(rv, R.id.linDeleteList)
        sees(tabs, string(R.string.delete_registry_message))
        inDialog<View>(R.id.txtPositive).performClick()
        sees(tabs, string(R.string.delete_big_list_success))
        sees(tabs, string(R.string.empty_title_big_list))
        assertEquals(string(R.string.my_gift_registry), title(tabs, 0))
        // After deleting, the tab title drops its count and the record is gone from the backend.
        assertTrue(Shop.backend.bigLists.none { it["id"].asInt == id })
    }

    @Test
    fun shareByEmailAndLinkSeeAndRemoveMembers_J5_J6_J7_J8() {
        val friend = Shop.freshUser("Omar Friend", signIn = false)
        val uid = Shop.freshUser()
        val id = Shop.registry(uid, "Wedding")
        // The friend joins before the tabs open, so the members screen later lists one member.
        Shop.api("join-big-list", "bigListId" to id, "userId" to friend)
        val tabs = openTabs()
        val rv = tabs.findViewById<RecyclerView>(R.id.rvBigList)
        sees(tabs, "Wedding")

        menu(rv, R.id.linEmail)
        // An address without an @ is refused. A valid one is stored in sharedWith as a one-element
        // JSON array.
        type(R.id.edtEmail, "aunt.shop.example", R.id.txtShare)
        sees(tabs, string(R.string.plz_enter_recipient_valid_email))
        type(R.id.edtEmail, "aunt@shop.example", R.id.txtShare)
        sees(tabs, string(R.string.share_big_list_success))
        sees(tabs, "Wedding")
        assertEquals("[\"aunt@shop.example\"]", Shop.bigList(id)["sharedWith"].toString())

        // The link: the app's request to Branch and its share sheet after the answer.
        val asked = Kit.branchLink { menu(rv, R.id.linCopy) }
        // The share sheet's text is the share message, a newline, then the link.
        val chooser = shadowOf(Shop.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(string(R.string.share_registry_message) + "\n" + Kit.LINK, send.getStringExtra(Intent.EXTRA_TEXT))
        // The link data names target WL, the registry id and the creator id, and its desktop URL
        // ends with the join path for this user and registry.
        assertEquals(listOf("WL", "$id", "$uid"), listOf("target", "target_id", "creator_id").map { asked.getString(it) })
        assertTrue(asked.getString("\$desktop_url").endsWith("/big-list/join/$uid/$id"))

        menu(rv, R.id.linMembers)
        val members = Shop.next() as BigListMembersActivity
        sees(members, "Omar Friend")
        // Removing the only member leaves the empty-members message and zero members on the
        // record.
        row(members.findViewById(R.id.rvMembers), 0).findViewById<View>(R.id.imgDelete).performClick()
        sees(members, string(R.string.remove_big_list_participant_msg))
        inDialog<View>(R.id.txtPositive).performClick()
        sees(members, string(R.string.empty_member_list_title))
        assertEquals(0, Shop.bigList(id)["members"].asJsonArray.size())
    }

    @Test
    fun ownerOpensAddsRemovesOpensProductAndCompletes_J9_J10_J11_J12_J13() { // CAT-J10, PROD-J18: adding by browsing the categories
        val uid = Shop.freshUser()
        Shop.addAddress(uid)
        // The registry starts with products 101 and 103.
        val id = Shop.registry(uid, "New flat", 101, 103)
        val tabs = openTabs()
        row(tabs.findViewById(R.id.rvBigList), 0).performClick()
        val details = Shop.next() as BigListDetailsActivity
        sees(details, "Oak coffee table")
        val grid = details.findViewById<RecyclerView>(R.id.rvProductList)
        details.findViewById<View>(R.id.ivShare).performClick()
        // Sharing from the details screen must ask for a link with the same join path as sharing
        // from the list.
        val asked = Kit.branchLink { inDialog<View>(R.id.linCopy).performClick() }
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(Shop.app).nextStartedActivity.action)
        assertTrue(asked.getString("\$desktop_url").endsWith("/big-list/join/$uid/$id"))

        row(grid, 0).performClick()
        val product = Shop.next()
        // The first grid row must open the product detail screen for product 101.
        assertEquals("ProductDetailActivity" to "101", product.javaClass.simpleName to product.intent.getStringExtra("productID"))
        sees(product, "Linen 3-seat sofa")

        row(grid, 1).findViewById<View>(R.id.imgDelete).performClick()
        inDialog<View>(R.id.txtPositive).performClick()
        // Deleting the second row must leave one item in the grid and one product on the record.
        assertTrue(Shop.settle { grid.adapter!!.itemCount == 1 })
        assertEquals(1, Shop.bigList(id)["products"].asJsonArray.size())

        details.findViewById<View>(R.id.ivAddProduct).performClick()
        val categories = Shop.next()
        row(categories.findViewById(R.id.rvCategories), 0).findViewById<View>(R.id.relMainHolder).performClick()
        val sub = Shop.next()
        Shop.item(sub.findViewById(R.id.rvSubCategory), "Living room").performClick()
        val deeper = Shop.next()
        // The Living room level lists four products but not the dining table.
        sees(deeper, "Linen 3-seat sofa", "Velvet armchair", "Oak coffee table", "Marble side table")
        assertFalse("Walnut dining table" in Shop.texts(deeper))
        deeper.findViewById<View>(R.id.relSubcategory).performClick()
        val listing = Shop.next()
        Shop.item(listing.findViewById(R.id.rvProductListing), "Velvet armchair").findViewById<View>(R.id.cvMainHolder).performClick()
        // Each screen is returned to in reverse order of opening, so details only shows the
        // armchair after the whole chain has closed.
        Shop.returnTo(deeper, listing)
        Shop.returnTo(sub, deeper)
        Shop.returnTo(categories, sub)
        Shop.returnTo(details, categories)
        sees(details, "Velvet armchair")
        assertEquals(2, Shop.bigList(id)["products"].asJsonArray.size())

        // Not all bought yet: the owner buys the rest, then completes the registry.
        details.findViewById<View>(R.id.txtPurchase).performClick()
        var checkout = Shop.next()
        // While some products are unbought, purchase opens checkout with type 2. Here that is
        // expected to mark every product purchased on the record.
        assertEquals(2, checkout.intent.getIntExtra("type", 0))
        assertTrue(Shop.bigList(id)["products"].asJsonArray.all { it.asJsonObject["purchased"].asInt == 1 })
        checkout.onBackPressed()
        Shop.returnTo(details, checkout)
        // Back on details, the first row must show its purchased mark.
        assertTrue(Shop.settle { row(grid, 0).findViewById<View>(R.id.imgPurchased).isShown })
        details.findViewById<View>(R.id.txtPurchase).performClick()
        checkout = Shop.next()
        // With everything bought, purchase opens checkout with type 1 and the registry id, which
        // completes the registry.
        assertEquals(1 to "$id", checkout.intent.getIntExtra("type", 0) to checkout.intent.getStringExtra("bigListId"))
        details.onBackPressed()
        Shop.returnTo(tabs, details)
        // The tab row must then read "2 of 2" purchased.
        sees(tabs, "2 " + string(R.string.of) + " 2")
    }

    @Test
    fun emptyStatesAndAnOwnerWithoutAddress() {
        Shop.freshUser()
        val tabs = openTabs()
        // Switching to the shared tab shows its empty message. The button on page 0 opens the
        // create dialog.
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        sees(tabs, string(R.string.empty_shared_list_title))
        Kit.page(tabs, 0).findViewById<View>(R.id.txtGotoButton).performClick()
        type(R.id.edtNameYourList, "Baby shower", R.id.txtCreate)
        // The create dialog must close after creating the registry.
        assertTrue(Shop.settle { Shop.dialogs().isEmpty() })
        tabs.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        row(tabs.findViewById(R.id.rvBigList), 0).performClick()
        val details = Shop.next() as BigListDetailsActivity
        sees(details, string(R.string.empty_registry_title))
        // The empty registry's button must lead to CategoryActivity.
        details.findViewById<View>(R.id.txtGotoButton).performClick()
        assertEquals("CategoryActivity", Shop.next().javaClass.simpleName)

        // A second new user with no saved address gets a registry holding product 107.
        val uid = Shop.freshUser()
        Shop.registry(uid, "Move", 107)
        val again = openTabs()
        row(again.findViewById(R.id.rvBigList), 0).performClick()
        val noAddress = Shop.next() as BigListDetailsActivity
        sees(noAddress, "Brass pendant lamp")
        noAddress.findViewById<View>(R.id.txtPurchase).performClick()
        // With no address, purchase opens the map location screen marked isFromCheckout "yes"
        // instead of checkout.
        val map = shadowOf(Shop.app).nextStartedActivity
        assertEquals("yes", map.getStringExtra("isFromCheckout"))
        assertTrue(map.component!!.className.endsWith("MapLocationActivity"))
    }
}
