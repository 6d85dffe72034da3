package com.lanrevan.myathath.home

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.demono.AutoScrollViewPager
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HOME-J16..J22: the home rows, what their items and Explore links open, hearts, notify-me, room tags. */
@RunWith(RobolectricTestRunner::class)
class HomeRowsTest {
    /** Opens from a fresh home page; returns the home and asserts the toolbar title and texts of the new screen. */
    private fun opens(title: String, vararg texts: String, act: (HomeActivity) -> Unit) {
        val h = Ui.home()
        act(h)
        assertTrue(Ui.state(h), Shop.settle { Ui.header(h) == title && Shop.texts(Ui.shown(h)).containsAll(texts.toList()) })
    }

    private fun banner(h: HomeActivity, page: Int, t: String) {
        val pager = Ui.views(h.window.decorView).filterIsInstance<AutoScrollViewPager>().first()
        pager.currentItem = page
        Ui.tap(pager, t)
    }

    @Test
    fun j16_homeShowsEveryRowFromTheBackendAndKeepsTheStoreSettings() {
        val h = Ui.home()
        assertTrue(Ui.sees(h, "Offers", "Shop by department", "New arrivals", "Featured", "Trending", "Featured shops",
            "Room ideas", "Exhibitions", "Velvet armchair", "Living room", "Calm living room", "Home Expo Kuwait"))
        assertEquals(listOf("HomeFragment"), Shop.shownFragments(h))
        assertEquals("care@shop.example", Global.supportEmail)
        assertEquals("96522000000", Global.whatsappNumber)
    }

    @Test
    fun j17_bannersAndExhibitionCardsOpenByTheirType() {
        val h = Ui.home()
        banner(h, 2, "Linen sofa")
        assertTrue(Ui.state(h), Shop.settle { Shop.texts(Ui.shown(h)).containsAll(listOf("Linen 3-seat sofa", "Nordhaus")) })
        opens("Living room sale", "Marble side table", "Oak coffee table") { banner(it, 0, "Living room sale") }
        opens("Light & Design Week", "Arc floor lamp") { Ui.tap(Ui.row(it, "Exhibitions"), "Light & Design Week") }
    }

    @Test
    fun j18_exploreOpensTheRowsFullScreen() {
        opens("Best sellers", "Arc floor lamp") { Ui.row(it, "Best sellers").findViewById<TextView>(R.id.tvExplore).performClick() }
        opens("Exhibitions", "Home Expo Kuwait") { Ui.row(it, "Exhibitions").findViewById<TextView>(R.id.tvExplore).performClick() }
        val h = Ui.home()
        Ui.row(h, "Shop by department").findViewById<TextView>(R.id.tvExplore).performClick()
        assertTrue(Ui.state(h), Shop.settle { Shop.shownFragments(h) == listOf("CategoryFragment") && Shop.texts(Ui.shown(h)).contains("Home decor") })
        Ui.home().let { Ui.row(it, "Featured shops").findViewById<TextView>(R.id.tvExplore).performClick()
            assertTrue(Ui.state(it), Shop.settle { Shop.shownFragments(it).contains("ShopsFragment") && Shop.texts(Ui.shown(it)).contains("Casa Living") }) }
    }

    @Test
    fun j19_productShopAndCategoryCardsOpenTheirScreens() {
        val h = Ui.home()
        Ui.tap(Ui.row(h, "New arrivals"), "Velvet armchair")
        assertTrue(Ui.state(h), Shop.settle { Shop.shownFragments(h) == listOf("ProductDetailsFragment") && Shop.texts(Ui.shown(h)).contains("Velluto") })
        opens("Casa Living", "Arc floor lamp") {
            Ui.row(it, "Featured shops").findViewById<RecyclerView>(R.id.rvProduct).getChildAt(0).findViewById<android.view.View>(R.id.cvMainHolder).performClick()
        }
        opens("Lighting", "Arc floor lamp") { Ui.tap(Ui.row(it, "Shop by department"), "Lighting") }
        opens("Furniture", "Living room", "Dining") { Ui.tap(Ui.row(it, "Shop by department"), "Furniture") }
    }

    private fun heart(h: HomeActivity) = Ui.card(Ui.row(h, "New arrivals"), "Velvet armchair").findViewById<ImageView>(R.id.imgWishlist)

    @Test
    fun j20_heartOnAHomeCardTogglesTheWishlistAndStaysOnHome() {
        val uid = Ui.signedIn()
        val h = Ui.home()
        heart(h).performClick()
        assertTrue(Shop.settle { Shop.backend.wishlists[uid]?.contains(102) == true })
        assertTrue(Shop.settle { shadowOf(heart(h).drawable).createdFromResId == R.drawable.ic_wishlist_selected_with_bg })
        assertTrue(DBHelper(h).isProductPresentInWishlist("102"))
        assertEquals(listOf("HomeFragment"), Shop.shownFragments(h))
        heart(h).performClick()
        assertTrue(Shop.settle { Shop.backend.wishlists[uid]?.contains(102) == false })
        assertTrue(Shop.settle { shadowOf(heart(h).drawable).createdFromResId == R.drawable.ic_wishlist_unselected_with_bg })
        assertFalse(DBHelper(h).isProductPresentInWishlist("102"))
    }

    @Test
    fun j20_guestHeartAsksToLogIn() {
        heart(Ui.home()).performClick()
        assertEquals(LoginActivity::class.java.name, Ui.started()!!.component!!.className)
    }

    @Test
    fun j21_notifyMeOnASoldOutCardChecksTheFormAndSendsTheRequest() {
        val h = Ui.home()
        Ui.card(Ui.row(h, "Trending"), "Marble side table").findViewById<TextView>(R.id.txtNotifyUser).performClick()
        val d = Ui.dialog()
        d.findViewById<TextView>(R.id.txtSubmit).performClick()
        assertTrue(Ui.sees(d.window!!.decorView, Ui.str(R.string.plz_enter_full_name)))
        val email = "n${System.nanoTime()}@shop.example"
        d.findViewById<EditText>(R.id.edtFullName).setText("Nora")
        d.findViewById<EditText>(R.id.edtEmail).setText(email)
        d.findViewById<TextView>(R.id.txtSubmit).performClick()
        assertTrue(Shop.settle { Shop.backend.notifyRequests.any { it.get("email").asString == email && it.get("productId").asInt == 104 } })
        assertTrue(Ui.sees(h, Ui.str(R.string.notify_success_msg)))
    }

    @Test
    fun j22_roomTagShowsOneProductCardThatOpensTheProduct() {
        val h = Ui.home()
        val room = { Ui.card(Ui.row(h, "Room ideas"), "Calm living room") }
        val pulses = Ui.views(room()).filter { it.id == R.id.relPulseHolder }
        assertEquals(3, pulses.size)
        pulses[0].performClick()
        assertTrue(Shop.settle { Ui.views(room()).count { it.id == R.id.cvTagDetails && it.isShown } == 1 })
        val tag = Ui.views(room()).first { it.id == R.id.cvTagDetails && it.isShown }
        assertTrue(Shop.texts(tag).contains("Linen 3-seat sofa"))
        tag.performClick()
        assertEquals("101", Ui.started()!!.getStringExtra("productID"))
        val pd = Shop.next() as ProductDetailActivity
        assertTrue(Ui.sees(pd, "Linen 3-seat sofa", "Nordhaus"))
    }
}
