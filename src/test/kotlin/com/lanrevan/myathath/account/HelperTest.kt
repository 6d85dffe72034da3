package com.lanrevan.myathath.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.ImageViewer
import com.lanrevan.myathath.helper.RelativeTimeSpan
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The shared helpers: image viewer, "x ago" dates, notify-me and wishlist answers. */
@RunWith(RobolectricTestRunner::class)
class HelperTest {
    private val stamp = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH)

    /** My wishlist holding [id] only, as a new user sees it. */
    private fun wishlist(id: Int, name: String): HomeActivity {
        Shop.backend.wishlists[Acc.fresh()] = arrayListOf(id)
        val h = Acc.home()
        Acc.drawer(h, 4)
        assertTrue(Acc.seen(h, name))
        return h
    }

    private fun details(id: Int, name: String): View {
        val h = wishlist(id, name)
        h.findViewById<RecyclerView>(R.id.rvWishlist).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = { h.supportFragmentManager.fragments.firstOrNull { it.isVisible && it.javaClass.simpleName == "ProductDetailsFragment" }?.view }
        assertTrue(Shop.settle { page()?.findViewById<View>(R.id.ivBanner) != null })
        return page()!!
    }

    @Test
    fun productPhotosOpenFullScreenWithACounter() { // HOME-J50
        details(103, "Oak coffee table").findViewById<View>(R.id.ivBanner).performClick()
        val viewer = Shop.next() as ImageViewer
        val count = viewer.findViewById<TextView>(R.id.txtCount)
        assertEquals("1 of 2", count.text)
        viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpagerImageView).currentItem = 1
        assertEquals("2 of 2", count.text)
        viewer.findViewById<View>(R.id.imgClose).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun reviewsShowHowLongAgoTheyWereWritten() { // HOME-J51
        Shop.backend.reviews.add(JsonObject().apply {
            addProperty("id", 900000 + Shop.backend.reviews.size); addProperty("productId", 104); addProperty("userName", "Ayla")
            addProperty("rating", 4); addProperty("comment", "Solid marble"); addProperty("createDate", stamp.format(Date(Date().time - 3 * 3600_000)))
        })
        details(104, "Marble side table").findViewById<View>(R.id.relRatingsReviews).performClick()
        val reviews = Shop.next()
        assertTrue(Shop.settle { Shop.texts(reviews).contains("3 hours ago") })
    }

    @Test
    fun relativeDatesPickTheLargestWholeUnit() { // HOME-J51: the units
        val span = RelativeTimeSpan(Shop.app)
        fun ago(minutes: Long) = span.covertTimeToText(stamp.format(Date(Date().time - minutes * 60_000)))
        assertEquals(listOf("1 minute ago", "1 hour ago", "2 days ago", "1 week ago", "1 month ago", "2 months ago"),
            listOf(1L, 90L, 2 * 1440L, 7 * 1440L, 30 * 1440L, 60 * 1440L).map { ago(it) })
        assertNull(span.covertTimeToText("yesterday"))
    }

    @Test
    fun notifyMeChecksTheFormThenRegistersTheRequest() { // HOME-J52
        val h = wishlist(104, "Marble side table")
        h.findViewById<RecyclerView>(R.id.rvWishlist).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.txtNotifyUser).performClick()
        val form = Acc.dialog()
        val name = form.findViewById<EditText>(R.id.edtFullName)
        val email = form.findViewById<EditText>(R.id.edtEmail)
        fun submit(msg: String) {
            form.findViewById<View>(R.id.txtSubmit).performClick()
            assertTrue(Shop.settle { Shop.texts(form.window!!.decorView).contains(msg) })
        }
        name.setText("")
        submit(h.getString(R.string.plz_enter_full_name))
        name.setText("Tess")
        email.setText("tess@")
        submit(h.getString(R.string.error_email))
        email.setText("tess@shop.example")
        val before = Shop.backend.notifyRequests.size
        form.findViewById<View>(R.id.txtSubmit).performClick()
        assertFalse(form.isShowing)
        assertTrue(Shop.settle { Shop.backend.notifyRequests.size == before + 1 })
        val sent = Shop.backend.notifyRequests.last()
        assertEquals(listOf("104", "tess@shop.example", "Tess"), listOf("productId", "email", "name").map { sent.get(it).asString })
    }

    @Test
    fun aRefusedWishlistChangeShowsTheServerMessage() { // HOME-J52: failed answer
        Acc.fresh()
        val h = Acc.home()
        var failed = false
        Global.addOrRemoveWishlist(h, true, 999, "", "", "", h.findViewById(R.id.linMainHolder), object : AddRemoveInterface {
            override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) = Unit
            override fun onFail() { failed = true }
        })
        assertTrue(Acc.seen(h, "Product not found") && failed)
    }
}
