/*
 * Robolectric tests of the home page's rows built from backend data: which rows appear, what
 * banners, Explore links and cards open, the wishlist heart, notify-me, room tags, a hidden row
 * title and the department search. Most checks go through opens(), which builds a fresh home, runs
 * an action on it and hands over to Ui.opened. Ui.opened waits until the toolbar title, when one
 * is given, and the shown fragment's texts match. If they never match it raises an error listing
 * the header, the fragments and the texts on screen. Rows are found with Ui.row, which climbs from
 * a title to the child of linViewHolder.
 */
package com.lanrevan.myathath.home

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.demono.AutoScrollViewPager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.Ui.opened
import com.lanrevan.myathath.home.Ui.row
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HOME-J16..J22: the home rows, what their items and Explore links open, hearts, notify-me, room tags. */
@RunWith(RobolectricTestRunner::class)
class HomeRowsTest {
    /** From a fresh home page, [act] opens a screen titled [title] showing [texts]. */
    private fun opens(title: String?, vararg texts: String, act: (HomeActivity) -> Unit) = Shop.home().let { act(it); opened(it, title, *texts) }

    /**
     * Moves the first auto-scroll pager on screen to page and then taps the view showing t.
     */
    private fun banner(h: HomeActivity, page: Int, t: String) =
        Shop.views(h.window.decorView).filterIsInstance<AutoScrollViewPager>().first().let { it.currentItem = page; Shop.tap(it, t) }

    @Test
    fun j16_homeShowsEveryRowFromTheBackendAndKeepsTheStoreSettings() {
        val h = Shop.home()
        // Each text is a row title or a card inside a row.
        Shop.sees(h, "Offers", "Shop by department", "New arrivals", "Featured", "Trending", "Featured shops",
            "Room ideas", "Exhibitions", "Velvet armchair", "Living room", "Calm living room", "Home Expo Kuwait")
        // Only the home fragment is shown, so loading opened no other screen.
        assertEquals(listOf("HomeFragment"), Shop.shownFragments(h))
        // The support email and WhatsApp number must be set in Global once home has loaded.
        assertEquals(listOf("care@shop.example", "96522000000"), listOf(Global.supportEmail, Global.whatsappNumber))
    }

    @Test
    fun j17_bannersAndExhibitionCardsOpenByTheirType() {
        // Banner page 2 opens a product, whose toolbar is not checked because its title is null;
        // page 0 opens a titled listing.
        opens(null, "Linen 3-seat sofa", "Nordhaus") { banner(it, 2, "Linen sofa") }
        opens("Living room sale", "Marble side table", "Oak coffee table") { banner(it, 0, "Living room sale") }
        // An exhibition card opens that exhibition's products.
        opens("Light & Design Week", "Arc floor lamp") { Shop.tap(row(it, "Exhibitions"), "Light & Design Week") }
    }

    @Test
    fun j18_exploreOpensTheRowsFullScreen() {
        opens("Best sellers", "Arc floor lamp") { Shop.explore(it, "Best sellers") }
        opens("Exhibitions", "Home Expo Kuwait") { Shop.explore(it, "Exhibitions") }
        opens(null, "Furniture", "Home decor") { Shop.explore(it, "Shop by department") }
        opens(null, "Casa Living") { Shop.explore(it, "Featured shops") }
        // The Offers row keeps its Explore link hidden.
        assertFalse(row(Shop.home(), "Offers").findViewById<View>(R.id.tvExplore).isShown)
    }

    @Test
    fun j19_productShopAndCategoryCardsOpenTheirScreens() {
        val h = Shop.home()
        Shop.tap(row(h, "New arrivals"), "Velvet armchair")
        opened(h, null, "Velvet armchair", "Velluto")
        // The product card replaces home with the product details fragment, which shows the
        // product and its brand.
        assertEquals(listOf("ProductDetailsFragment"), Shop.shownFragments(h))
        opens("Casa Living", "Arc floor lamp") {
            // The shop card is the first child of the row's rvProduct list, tapped on its
            // cvMainHolder.
            row(it, "Featured shops").findViewById<RecyclerView>(R.id.rvProduct).getChildAt(0).findViewById<View>(R.id.cvMainHolder).performClick()
        }
        // Lighting opens straight onto a product, while Furniture opens onto its categories.
        opens("Lighting", "Arc floor lamp") { Shop.tap(row(it, "Shop by department"), "Lighting") }
        opens("Furniture", "Living room", "Dining") { Shop.tap(row(it, "Shop by department"), "Furniture") }
    }

    /**
     * Looked up again on each call from the Velvet armchair card in New arrivals.
     */
    private fun heart(h: HomeActivity) = Shop.item(row(h, "New arrivals"), "Velvet armchair").findViewById<ImageView>(R.id.imgWishlist)

    /**
     * Passes once the heart's drawable comes from the selected resource when on is true, or from
     * the unselected one when it is false.
     */
    private fun hearted(h: HomeActivity, on: Boolean) = Shop.settle {
        shadowOf(heart(h).drawable).createdFromResId == if (on) R.drawable.ic_wishlist_selected_with_bg else R.drawable.ic_wishlist_unselected_with_bg
    }

    @Test
    fun j20_heartOnAHomeCardAsksAGuestToLogIn_thenTogglesTheWishlistAndStaysOnHome() {
        val h = Shop.home()
        heart(h).performClick()
        // For a guest, the tap starts login instead of changing the wishlist.
        assertEquals(LoginActivity::class.java.name, Shop.started().component!!.className)
        // Signs in a new user; the returned id is the key into the backend's wishlists map.
        val uid = Shop.freshUser()
        heart(h).performClick()
        // Both the backend list and the icon must change, and both are waited on inside settle
        // calls.
        assertTrue(Shop.settle { Shop.backend.wishlists[uid]?.contains(102) == true } && hearted(h, true))
        assertTrue(DBHelper(h).isProductPresentInWishlist("102"))
        assertEquals(listOf("HomeFragment"), Shop.shownFragments(h))
        heart(h).performClick()
        // A null list makes == false fail, so the user's list must still exist but no longer hold
        // 102.
        assertTrue(Shop.settle { Shop.backend.wishlists[uid]?.contains(102) == false } && hearted(h, false))
        assertFalse(DBHelper(h).isProductPresentInWishlist("102"))
    }

    @Test
    fun j21_notifyMeOnASoldOutCardSendsTheRequest() {
        val h = Shop.home()
        Shop.item(row(h, "Trending"), "Marble side table").findViewById<TextView>(R.id.txtNotifyUser).performClick()
        val d = Shop.dialog()
        // nanoTime makes the address unique, so this request can be told apart from any other on
        // the shared backend.
        val email = "n${System.nanoTime()}@shop.example"
        d.findViewById<EditText>(R.id.edtFullName).setText("Nora")
        d.findViewById<EditText>(R.id.edtEmail).setText(email)
        d.findViewById<TextView>(R.id.txtSubmit).performClick()
        // The request is matched by that email and by product 104, the sold-out Marble side table.
        assertTrue(Shop.settle { Shop.backend.notifyRequests.any { it.get("email").asString == email && it.get("productId").asInt == 104 } })
        Shop.sees(h, Shop.string(R.string.notify_success_msg))
    }

    @Test
    fun j22_roomTagShowsOneProductCardThatOpensTheProduct() {
        val h = Shop.home()
        // A lambda, so each call reads the card's views afresh after a tag changes state.
        val room = { Shop.views(Shop.item(row(h, "Room ideas"), "Calm living room")) }
        val pulses = room().filter { it.id == R.id.relPulseHolder }
        assertEquals(3, pulses.size)
        pulses[0].performClick()
        // Tapping the first pulse must reveal exactly one tag card.
        assertTrue(Shop.settle { room().count { it.id == R.id.cvTagDetails && it.isShown } == 1 })
        val tag = room().first { it.id == R.id.cvTagDetails && it.isShown }
        assertTrue(Shop.texts(tag).contains("Linen 3-seat sofa"))
        tag.performClick()
        val product = Shop.next() as ProductDetailActivity
        // The tag card opens the detail activity with productID 101, the sofa.
        assertEquals("101", product.intent.getStringExtra("productID"))
        Shop.sees(product, "Linen 3-seat sofa", "Nordhaus")
    }

    @Test
    fun aRowSetToHideItsTitleShowsItsCardsWithoutTheHeader() {
        // Edits the shared seed in place, adding hideTitle to the Trending row.
        val trending = Shop.backend.seed.getAsJsonArray("home").map { it.asJsonObject }.first { it["title"].asString == "Trending" }
        trending.addProperty("hideTitle", 1)
        try {
            val h = Shop.home()
            // Trending's card and the next row's title both show, so only the header has gone.
            Shop.sees(h, "Marble side table", "Featured shops")
            assertFalse("Trending" in Shop.texts(h))
        } finally {
            trending.remove("hideTitle")
        }
    }

    @Test
    fun searchOnADepartmentOpenedFromHomeFiltersItsCategories() {
        val h = Shop.home()
        Shop.tap(row(h, "Shop by department"), "Furniture")
        opened(h, "Furniture", "Living room", "Dining")
        h.findViewById<EditText>(R.id.edtSearch).setText("din")
        // Typing din must keep Dining and drop Living room on the shown fragment.
        assertTrue(Shop.settle { Shop.texts(Ui.shown(h)).let { "Dining" in it && "Living room" !in it } })
    }
}
