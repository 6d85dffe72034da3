/*
 * Tests the full-screen photo viewer and the notify-me form, both reached from a wishlist holding
 * one product. wishlist() gives a new user a backend wishlist with a single id and opens it from
 * the drawer, waiting for the product's name. details() then opens that product's page and returns
 * its view once the banner exists.
 */
package com.lanrevan.myathath.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.helper.ImageViewer
import com.lanrevan.myathath.home.activity.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shared helpers: image viewer and notify-me ("x ago" dates: ProductDetailJobsTest's reviews). */
@RunWith(RobolectricTestRunner::class)
class HelperTest {
    /** My wishlist holding [id] only, as a new user sees it. */
    private fun wishlist(id: Int, name: String): HomeActivity {
        // The id is put on the backend for the new user before the home screen is built.
        Shop.backend.wishlists[Shop.freshUser()] = arrayListOf(id)
        val h = Shop.home()
        Shop.drawer(h, 4)
        Shop.sees(h, name)
        return h
    }

    private fun details(id: Int, name: String): View {
        val h = wishlist(id, name)
        Shop.row(h.findViewById(R.id.rvWishlist), 0).performClick()
        // Kept as a lambda because the details fragment appears only after the click; it returns
        // the view of the visible fragment with that name, or null.
        val page = { h.supportFragmentManager.fragments.firstOrNull { it.isVisible && it.javaClass.simpleName == "ProductDetailsFragment" }?.view }
        assertTrue(Shop.settle { page()?.findViewById<View>(R.id.ivBanner) != null })
        return page()!!
    }

    @Test
    fun productPhotosOpenFullScreenWithACounter() { // HOME-J50, PROD-J1a
        details(103, "Oak coffee table").findViewById<View>(R.id.ivBanner).performClick()
        val viewer = Shop.next() as ImageViewer
        val count = viewer.findViewById<TextView>(R.id.txtCount)
        // The counter counts from 1 over the product's two photos, so page index 1 shows "2 of 2".
        assertEquals("1 of 2", count.text)
        viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpagerImageView).currentItem = 1
        assertEquals("2 of 2", count.text)
        viewer.findViewById<View>(R.id.imgClose).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun notifyMeChecksTheFormThenRegistersTheRequest() { // HOME-J52
        val h = wishlist(104, "Marble side table")
        Shop.row(h.findViewById(R.id.rvWishlist), 0, R.id.txtNotifyUser).performClick()
        val form = Shop.dialog()
        val name = form.findViewById<EditText>(R.id.edtFullName)
        val email = form.findViewById<EditText>(R.id.edtEmail)
        // Clicks submit and waits for msg in the dialog's own window, where the validation errors
        // appear.
        fun submit(msg: String) {
            form.findViewById<View>(R.id.txtSubmit).performClick()
            assertTrue(Shop.settle { Shop.texts(form.window!!.decorView).contains(msg) })
        }
        // An empty name is checked first, then a malformed email once the name is set.
        name.setText("")
        submit(h.getString(R.string.plz_enter_full_name))
        name.setText("Tess")
        email.setText("tess@")
        submit(h.getString(R.string.error_email))
        email.setText("tess@shop.example")
        val before = Shop.backend.notifyRequests.size
        // A valid form closes and the backend gains exactly one request whose productId, email and
        // name match the form.
        form.findViewById<View>(R.id.txtSubmit).performClick()
        assertFalse(form.isShowing)
        assertTrue(Shop.settle { Shop.backend.notifyRequests.size == before + 1 })
        val sent = Shop.backend.notifyRequests.last()
        assertEquals(listOf("104", "tess@shop.example", "Tess"), listOf("productId", "email", "name").map { sent.get(it).asString })
    }
}
