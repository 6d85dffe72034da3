package com.lanrevan.myathath.product

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcel
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_details.fragment.ProductDetailsFragment
import com.willy.ratingbar.ScaleRatingBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The product page jobs, in HomeActivity and in the standalone ProductDetailActivity, against the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProductDetailJobsTest {
    private val kit = ProductKit

    private fun detail(a: FragmentActivity) =
        a.supportFragmentManager.fragments.last { it is ProductDetailsFragment && it.isVisible }.requireView()

    private fun cartLine(uid: Int) = kit.be.carts[uid]?.getAsJsonArray("items")?.firstOrNull()?.asJsonObject

    /** PROD-J14/J15 (grid in HomeActivity), J1 with its rows opening (M15), J1a, J1b, J3, J13. */
    @Test
    fun homeGridOpensDetailsWithRowsImagesOtherProductsAndBrand() {
        Shop.welcomed()
        val home = Shop.launch(HomeActivity::class.java)
        Shop.settle(1500)
        home.loadHomeProductFragment("11", "Living room", "", "", "", "", "", "categories", "", "")
        val root = home.window.decorView
        kit.tap(root, "Velvet armchair")
        assertTrue(kit.shows(root, kit.str(R.string.sku, "SKU-102")))
        assertTrue(Shop.texts(root).containsAll(listOf("Velvet armchair", "Brand: Velluto", "180.000", "3.000")))
        assertEquals("102", DBHelper(home).getAllRecentlyViewedItems().last().productID)
        kit.tap(root, kit.str(R.string.description_label))
        assertTrue(kit.shows(root, "Velvet armchair from Casa Living."))
        kit.tap(root, kit.str(R.string.check_delivery_charges))
        assertTrue(detail(home).findViewById<View>(R.id.relDelivery).isShown)

        kit.tap(kit.views(detail(home)).first { it.id == R.id.ivBanner && it.isShown })
        val (viewer, _) = kit.open()
        assertTrue(kit.shows(viewer, "1 " + kit.str(R.string.of) + " 2"))

        kit.tap(detail(home).findViewById<View>(R.id.rvRelatedProducts), "Linen 3-seat sofa")
        assertTrue(kit.shows(root, kit.str(R.string.sku, "SKU-101")))
        kit.tap(detail(home), kit.str(R.string.questions_answers_label))
        assertTrue(kit.shows(root, "Yes, the covers zip off and are machine washable."))
        kit.tap(detail(home), kit.str(R.string.shipping_label))
        assertTrue(kit.shows(root, "Delivered in 3 to 7 working days."))

        kit.tap(detail(home), "Brand: Nordhaus")
        val (brand, bi) = kit.open()
        assertEquals("1", bi.getStringExtra("brandID"))
        assertTrue(kit.shows(brand, "Jute runner"))
        assertFalse(kit.names(brand.window.decorView).contains("Velvet armchair"))
        kit.tap(detail(home).findViewById<View>(R.id.rvBrands), "Velluto")
        val (shopBrand, _) = kit.open()
        assertTrue(kit.shows(shopBrand, "Hand-woven wool rug"))
    }

    /** PROD-J2, J4 (signed in, quantity 2), J6 and J12 on the standalone screen. */
    @Test
    fun variantCartWishlistAndShareWhenSignedIn() {
        val uid = kit.newUser()
        val a = kit.product("105", "Walnut dining table")
        kit.tap(a, kit.str(R.string.add_to_bag))
        assertTrue(kit.shows(a, kit.str(R.string.please_select_attribute, "Size")))
        kit.tap(a, "6 seats")
        assertTrue(kit.shows(a, "790.000"))
        kit.tap(a.findViewById<View>(R.id.imgPlus))
        kit.tap(a, kit.str(R.string.add_to_bag))
        assertTrue(kit.shows(a, "Only 1 of Walnut dining table left in stock"))
        kit.tap(a.findViewById<View>(R.id.imgMinus))
        kit.tap(a, kit.str(R.string.add_to_bag))
        kit.tap(kit.dialog(R.id.txtViewCart), kit.str(R.string.view_cart))
        assertEquals(listOf(1052, 1), cartLine(uid)!!.let { listOf(it["entityId"].asInt, it["quantity"].asInt) })
        assertEquals("1", DBHelper(a).getQtyInCart("105", "1052"))
        assertEquals(CartActivity::class.java.name, kit.started().component!!.className)

        kit.tap(a.findViewById<View>(R.id.relWishlist))
        assertTrue(Shop.settle { kit.be.wishlists[uid] == listOf(105) })
        assertTrue(DBHelper(a).getAllWishlistProducts().any { it.productID == "105" })
        kit.tap(a.findViewById<View>(R.id.relWishlist))
        assertTrue(Shop.settle { kit.be.wishlists[uid] == listOf<Int>() })
        kit.tap(kit.views(a.findViewById(R.id.rvRelatedProducts)).first { it.id == R.id.imgWishlist })
        assertTrue(Shop.settle { kit.be.wishlists[uid] == listOf(106) })

        kit.tap(a.findViewById<View>(R.id.ivShare))
        val ask = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ask.requestedPermissions.toList())
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(Shop.settle { shadowOf(Shop.app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        val share = kit.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Walnut dining table\n"))
    }

    /** PROD-J2, J4 for a product with one option list: the tapped colour (guest) and the preselected one (signed in) go in as their variants. */
    @Test
    fun singleOptionProductGoesInAsTheChosenVariant() {
        val a = kit.product("101", "Linen 3-seat sofa")
        kit.tap(a.findViewById<RecyclerView>(R.id.rvConfiguration1).getChildAt(1))
        assertTrue(kit.shows(a, "Beige") && kit.spinnerGone())
        kit.tap(a, kit.str(R.string.add_to_bag))
        kit.tap(kit.dialog(R.id.txtViewCart), kit.str(R.string.continue_shopping))
        assertEquals("1", DBHelper(a).getQtyInCart("101", "1012"))
        val uid = kit.newUser()
        kit.tap(kit.product("101", "Linen 3-seat sofa"), kit.str(R.string.add_to_bag))
        kit.tap(kit.dialog(R.id.txtViewCart), kit.str(R.string.continue_shopping))
        assertEquals(1011, cartLine(uid)!!["entityId"].asInt)
    }

    /** PROD-J4 as a guest (local cart; a second add raises the quantity) and a running-metre product (width x length). */
    @Test
    fun guestLocalCartAndRunningMetreSizes() {
        val a = kit.product("103", "Oak coffee table")
        kit.tap(a, kit.str(R.string.add_to_bag))
        kit.tap(kit.dialog(R.id.txtViewCart), kit.str(R.string.view_cart))
        kit.tap(a, kit.str(R.string.add_to_bag))
        kit.tap(kit.dialog(R.id.txtViewCart), kit.str(R.string.continue_shopping))
        assertEquals("2", DBHelper(a).getQtyInCart("103", "103"))
        assertTrue(a.isFinishing)

        val uid = kit.newUser()
        val b = kit.product("110", "Wall-to-wall carpet")
        assertNull(kit.find(b.window.decorView, kit.str(R.string.add_to_big_list)))
        kit.tap(b, kit.str(R.string.check_delivery_charges))
        assertFalse(b.findViewById<View>(R.id.relDelivery).isShown)
        kit.tap(b, kit.str(R.string.add_to_bag))
        val d = kit.dialog(R.id.txtDimenContinue)
        assertEquals("4", d.findViewById<EditText>(R.id.edtWidth).text.toString())
        kit.tap(d.findViewById<View>(R.id.txtDimenContinue))
        assertTrue(kit.shows(b, kit.str(R.string.plz_enter_length)))
        d.findViewById<EditText>(R.id.edtLength).setText("3")
        kit.tap(d.findViewById<View>(R.id.txtDimenContinue))
        assertTrue(Shop.settle { cartLine(uid) != null })
        assertEquals(listOf("110", "4", "3"), cartLine(uid)!!.let { l -> listOf("entityId", "width", "length").map { l[it].asString } })
        assertEquals("3", DBHelper(b).getLengthInCart("110", "110"))
    }

    /** PROD-J5: a guest is sent to log in; a user creates a list in the dialog and adds the product to it. */
    @Test
    fun addToANewBigList() {
        kit.tap(kit.product("103", "Oak coffee table"), kit.str(R.string.add_to_big_list))
        assertEquals(LoginActivity::class.java.name, kit.started().component!!.className)
        val uid = kit.newUser()
        val a = kit.product("103", "Oak coffee table")
        kit.tap(a, kit.str(R.string.add_to_big_list))
        val d = kit.dialog(R.id.txtCreate)
        assertTrue(d.findViewById<View>(R.id.linNoData).isShown)
        d.findViewById<EditText>(R.id.edtNameYourList).setText("Housewarming")
        kit.tap(d.findViewById<View>(R.id.txtCreate))
        kit.tap(d, "Housewarming")
        assertTrue(kit.shows(a, "Added to Housewarming"))
        val list = kit.be.bigLists.first { it["userId"].asInt == uid }
        assertEquals(103, list.getAsJsonArray("products")[0].asJsonObject["productId"].asInt)
    }

    /** PROD-J5: an empty list name shows its message and creates no list. */
    @Test
    fun emptyBigListNameShowsItsMessage() {
        val uid = kit.newUser()
        kit.tap(kit.product("103", "Oak coffee table"), kit.str(R.string.add_to_big_list))
        val d = kit.dialog(R.id.txtCreate)
        kit.tap(d.findViewById<View>(R.id.txtCreate))
        assertTrue(kit.shows(d, kit.str(R.string.plz_enter_list_name)))
        assertTrue(kit.be.bigLists.none { it["userId"].asInt == uid })
    }

    /** PROD-J7: notify me from the main product (waiting list), from an item card (form checked), and for an option (M14). */
    @Test
    fun notifyMeFromProductCardAndOption() {
        val uid = kit.newUser()
        val a = kit.product("104", "Marble side table")
        assertNull(kit.find(a.window.decorView, kit.str(R.string.add_to_bag)))
        kit.tap(a.findViewById<View>(R.id.txtNotifyUser))
        val (waiting, _) = kit.open()
        kit.tap(kit.dialog(R.id.txtSubmit).findViewById<View>(R.id.txtSubmit))
        assertTrue(kit.shows(waiting, kit.str(R.string.notify_success_msg)))
        assertTrue(kit.be.notifyRequests.any { it["productId"].asInt == 104 && it["userId"].asInt == uid })

        val b = kit.product("103", "Oak coffee table")
        kit.tap(b, kit.str(R.string.notify_me))
        val form = kit.dialog(R.id.txtSubmit)
        form.findViewById<EditText>(R.id.edtFullName).setText("")
        kit.tap(form.findViewById<View>(R.id.txtSubmit))
        assertTrue(kit.shows(form, kit.str(R.string.plz_enter_full_name)))
        form.findViewById<EditText>(R.id.edtFullName).setText("Nora")
        form.findViewById<EditText>(R.id.edtEmail).setText("nora@shop.example")
        kit.tap(form.findViewById<View>(R.id.txtSubmit))
        assertTrue(kit.shows(b, kit.str(R.string.notify_success_msg)))
        assertTrue(kit.be.notifyRequests.any { it["email"].asString == "nora@shop.example" && it["productId"].asInt == 104 })

        val c = kit.product("105", "Walnut dining table")
        kit.tap(c.findViewById<RecyclerView>(R.id.rvConfiguration1).getChildAt(1))
        assertTrue(Shop.settle { c.findViewById<View>(R.id.txtNotifyUser).isShown })
        kit.tap(c.findViewById<View>(R.id.txtNotifyUser))
        val (variation, vi) = kit.open()
        Parcel.obtain().apply { writeBundle(vi.extras) }.recycle()
        kit.tap(variation, "6 seats")
        kit.tap(kit.dialog(R.id.txtSubmit).findViewById<View>(R.id.txtSubmit))
        assertTrue(kit.shows(variation, kit.str(R.string.notify_success_msg)))
        assertTrue(kit.be.notifyRequests.any { it["productId"].asInt == 1052 && it["userId"].asInt == uid })
    }

    /** PROD-J8, J9: a login from the page reloads it without doubling reviews and answers; reviews are read and written. */
    @Test
    fun reviewsAfterLoggingInFromThePage() {
        val a = kit.product("101", "Linen 3-seat sofa")
        kit.tap(a.findViewById<View>(R.id.relWishlist))
        val login = kit.started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        val uid = kit.newUser()
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, Intent().putExtra("msgToShow", "Welcome back"))
        assertTrue(kit.shows(a, "Welcome back"))
        Shop.settle(1500)
        assertEquals(1, a.findViewById<RecyclerView>(R.id.rvQuestionAnswer).adapter!!.itemCount)

        kit.tap(a, kit.str(R.string.ratings_and_reviews))
        val (reviews, _) = kit.open()
        assertTrue(kit.shows(reviews, "Deep seats and sturdy frame."))
        assertEquals(2, reviews.findViewById<RecyclerView>(R.id.rvRatingsAndReviews).adapter!!.itemCount)
        kit.tap(reviews.findViewById<View>(R.id.ivSearch))
        val (add, _) = kit.open()
        kit.tap(add.findViewById<View>(R.id.txtSend))
        assertTrue(kit.shows(add, kit.str(R.string.error_comment)))
        add.findViewById<EditText>(R.id.edtComment).setText("Soft and roomy")
        kit.tap(add.findViewById<View>(R.id.txtSend))
        assertTrue(kit.shows(add, "Please rate the product"))
        add.findViewById<ScaleRatingBar>(R.id.ratingBar).setRating(4f)
        kit.tap(add.findViewById<View>(R.id.txtSend))
        kit.tap(kit.dialog(R.id.txtPositive), kit.str(R.string.alert_ok))
        assertTrue(add.isFinishing)
        assertTrue(kit.be.reviews.any { it["productId"].asInt == 101 && it["userId"].asInt == uid && it["rating"].asInt == 4 })
    }

    /** PROD-J10, J11: the call is dialled after Yes; chat opens WhatsApp with the shop's number. */
    @Test
    fun callAndChatWithTheShop() {
        val a = kit.product("103", "Oak coffee table")
        kit.tap(a.findViewById<View>(R.id.linCallUs))
        val call = kit.dialog(R.id.txtPositive)
        assertTrue(kit.shows(call, kit.str(R.string.make_call_alert, "+96522000000")))
        kit.tap(call, kit.str(R.string.yes))
        val dial = kit.started()
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+96522000000"), listOf(dial.action, dial.data.toString()))
        kit.tap(a.findViewById<View>(R.id.linChatWithUs))
        val chat = kit.started()
        assertEquals("com.whatsapp", chat.`package`)
        assertTrue(chat.data.toString().startsWith("https://api.whatsapp.com/send?phone="))
    }

    /** A product the server does not know: its message shows and the page stays empty. */
    @Test
    fun unknownProductShowsTheServerMessage() {
        val a = Shop.launch(ProductDetailActivity::class.java, Intent().putExtra("productID", "999").putExtra("strName", "Gone"))
        assertTrue(kit.shows(a, "Product not found"))
        assertFalse(a.findViewById<View>(R.id.nestedScrollView).isShown)
    }
}
