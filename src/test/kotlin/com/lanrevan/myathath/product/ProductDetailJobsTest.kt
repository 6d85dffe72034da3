/*
 * Drives the product page against the fake backend in two hosts. One is the details fragment
 * inside HomeActivity, reached from a category grid or through loadProductDetailsFragment; the
 * other is ProductDetailActivity, opened through ProductKit.product. Tests switch between guest
 * and signed-in states with freshUser. They then check both the screen and what was stored:
 * Shop.backend's carts, wishlists, big lists, notify requests and reviews, or the local DBHelper
 * tables. detail() and cartLine() are the shared lookups: the view of the details fragment
 * currently on screen, and the first line of a user's server cart. The h2000dp qualifier gives a
 * 2000dp-tall screen for every test.
 */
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
import com.google.gson.JsonObject
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.find
import com.lanrevan.myathath.Shop.freshUser
import com.lanrevan.myathath.Shop.inDialog
import com.lanrevan.myathath.Shop.item
import com.lanrevan.myathath.Shop.next
import com.lanrevan.myathath.Shop.price
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.started
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.Shop.tap
import com.lanrevan.myathath.Shop.views
import com.lanrevan.myathath.Shop.yes
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.db.DBHelper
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The product page jobs, in HomeActivity and in the standalone ProductDetailActivity, against the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProductDetailJobsTest {
    private val kit = ProductKit

    /**
     * When several details fragments exist, as after opening a related product, the last visible
     * one is taken. requireView throws if that fragment has no view.
     */
    private fun detail(a: FragmentActivity) =
        a.supportFragmentManager.fragments.last { it is ProductDetailsFragment && it.isVisible }.requireView()

    /**
     * Returns null when the user has no cart, the cart has no items array, or the array is empty.
     */
    private fun cartLine(uid: Int) = Shop.backend.carts[uid]?.getAsJsonArray("items")?.firstOrNull()?.asJsonObject

    /** PROD-J1 (opened from a grid in HomeActivity) with its rows opening (M15), J1b, J3, J13; an unknown product shows the server's message. */
    @Test
    fun homeGridOpensDetailsWithRowsOtherProductsAndBrand() {
        val home = Shop.home()
        home.loadHomeProductFragment("11", "Living room", "", "", "", "", "", "categories", "", "")
        val root = home.window.decorView
        tap(root, "Velvet armchair")
        assertTrue(sees(root, string(R.string.sku, "SKU-102")))
        assertTrue(Shop.texts(root).containsAll(listOf("Velvet armchair", "Brand: Velluto", "180.000", "3.000")))
        // Opening the page records it as the newest recently viewed item in the local database.
        assertEquals("102", DBHelper(home).getAllRecentlyViewedItems().last().productID)
        tap(root, string(R.string.description_label))
        assertTrue(sees(root, "Velvet armchair from Casa Living."))
        // The delivery rate is set to 4 just before the check and back to 3 just after. The shown
        // charge must be 4, which proves it comes from the answer to this tap and not from the
        // earlier page load.
        Shop.backend.product(102).addProperty("delivery", 4) // the rate changed since the page was loaded: only the answer shows it
        tap(root, string(R.string.check_delivery_charges))
        Shop.backend.product(102).addProperty("delivery", 3)
        assertTrue(detail(home).findViewById<View>(R.id.relDelivery).isShown)
        assertTrue(sees(detail(home).findViewById<View>(R.id.relDelivery), price(home, "4")))

        // Tapping a related product loads that product in place; SKU-101 confirms the switch.
        tap(detail(home).findViewById<View>(R.id.rvRelatedProducts), "Linen 3-seat sofa")
        assertTrue(sees(root, string(R.string.sku, "SKU-101")))
        tap(detail(home), string(R.string.questions_answers_label))
        assertTrue(sees(root, "Yes, the covers zip off and are machine washable."))
        tap(detail(home), string(R.string.shipping_label))
        assertTrue(sees(root, "Delivered in 3 to 7 working days."))

        // The brand link opens a brand listing with brandID passed as the string "1". That listing
        // holds this brand's products and not the armchair.
        tap(detail(home), "Brand: Nordhaus")
        val brand = next()
        assertEquals("1", brand.intent.getStringExtra("brandID"))
        assertTrue(sees(brand, "Jute runner"))
        assertFalse(kit.names(brand.window.decorView).contains("Velvet armchair"))
        // The brands row opens its own listing screen, checked by a product shown there.
        tap(detail(home).findViewById<View>(R.id.rvBrands), "Velluto")
        val shopBrand = next()
        assertTrue(sees(shopBrand, "Hand-woven wool rug"))

        // Id 999 is not in the backend. The page shows the server's message and hides its
        // scrolling content.
        val gone = Shop.launch(ProductDetailActivity::class.java, Intent().putExtra("productID", "999").putExtra("strName", "Gone"))
        assertTrue(sees(gone, "Product not found"))
        assertFalse(gone.findViewById<View>(R.id.nestedScrollView).isShown)
    }

    /** PROD-J1b: a related product opened right after the specifications were tapped open loads, with no crash. */
    @Test
    fun relatedProductOpensRightAfterExpandingSpecifications() {
        val home = Shop.home()
        home.loadProductDetailsFragment("102", "Velvet armchair", 0, false)
        assertTrue(sees(home.window.decorView, string(R.string.sku, "SKU-102")))
        // The related row is found before the specifications are expanded and clicked right after.
        // The new page must still load from that row even though the layout changed in between.
        val related = item(detail(home).findViewById<View>(R.id.rvRelatedProducts), "Linen 3-seat sofa")
        detail(home).findViewById<View>(R.id.relSpecification).performClick()
        related.performClick()
        assertTrue(sees(home.window.decorView, string(R.string.sku, "SKU-101")))
    }

    /** PROD-J2 (the chosen variant goes into the cart, signed in, within its stock), J6 and J12 on the standalone screen. */
    @Test
    fun variantCartWishlistAndShareWhenSignedIn() {
        val uid = freshUser()
        val a = kit.product("105", "Walnut dining table")
        // Adding with no size chosen names the missing attribute, "Size".
        tap(a, string(R.string.add_to_bag))
        assertTrue(sees(a, string(R.string.please_select_attribute, "Size")))
        tap(a, "6 seats")
        // Choosing a size switches the price to that variant's.
        assertTrue(sees(a, "790.000"))
        // Raising the quantity to 2 is more than this variant's stock of 1, so the add is refused
        // with the stock message. Lowering it back to 1 lets the add go through.
        tap(a.findViewById<View>(R.id.imgPlus))
        tap(a, string(R.string.add_to_bag))
        assertTrue(sees(a, "Only 1 of Walnut dining table left in stock"))
        tap(a.findViewById<View>(R.id.imgMinus))
        tap(a, string(R.string.add_to_bag))
        tap(inDialog<View>(R.id.txtViewCart))
        // The server cart holds the variant's entity 1052 with quantity 1. The local cart mirrors
        // this under the product and variant ids.
        assertEquals(listOf(1052, 1), cartLine(uid)!!.let { listOf(it["entityId"].asInt, it["quantity"].asInt) })
        assertEquals("1", DBHelper(a).getQtyInCart("105", "1052"))
        assertEquals(CartActivity::class.java.name, started().component!!.className)

        // The wishlist icon toggles: the first tap adds 105 on the server, the second empties the
        // list. A related card's own icon adds that card's product, 106.
        tap(a.findViewById<View>(R.id.relWishlist))
        assertTrue(Shop.settle { Shop.backend.wishlists[uid] == listOf(105) })
        assertTrue(DBHelper(a).getAllWishlistProducts().any { it.productID == "105" })
        tap(a.findViewById<View>(R.id.relWishlist))
        assertTrue(Shop.settle { Shop.backend.wishlists[uid] == listOf<Int>() })
        tap(views(a.findViewById(R.id.rvRelatedProducts)).first { it.id == R.id.imgWishlist })
        assertTrue(Shop.settle { Shop.backend.wishlists[uid] == listOf(106) })

        // Sharing first requests storage permission. Granting it through
        // onRequestPermissionsResult leads to a chooser, whose wrapped intent text begins with the
        // product name and a newline.
        tap(a.findViewById<View>(R.id.ivShare))
        val ask = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ask.requestedPermissions.toList())
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(Shop.settle { shadowOf(Shop.app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Walnut dining table\n"))
    }

    /** PROD-J2, J4 for a product with one option list: the tapped colour (guest) and the preselected one (signed in) go in as their variants. */
    @Test
    fun singleOptionProductGoesInAsTheChosenVariant() {
        val a = kit.product("101", "Linen 3-seat sofa")
        // As a guest, the second colour in the first option list is tapped. The check waits for
        // the colour name to show and the loading spinner to close.
        tap(a.findViewById<RecyclerView>(R.id.rvConfiguration1).getChildAt(1))
        assertTrue(sees(a, "Beige") && kit.spinnerGone())
        tap(a, string(R.string.add_to_bag))
        tap(inDialog<View>(R.id.txtContinueShopping))
        // The local cart stores the tapped colour under variant 1012.
        assertEquals("1", DBHelper(a).getQtyInCart("101", "1012"))
        // Signed in, a fresh page is added without any tap. The preselected option is what reaches
        // the server, as entity 1011.
        val uid = freshUser()
        tap(kit.product("101", "Linen 3-seat sofa"), string(R.string.add_to_bag))
        tap(inDialog<View>(R.id.txtContinueShopping))
        assertTrue(Shop.settle { cartLine(uid)?.get("entityId")?.asInt == 1011 })
    }

    /** PROD-J4 as a guest (local cart; a second add raises the quantity) and a running-metre product (width x length). */
    @Test
    fun guestLocalCartAndRunningMetreSizes() {
        val a = kit.product("103", "Oak coffee table")
        tap(a, string(R.string.add_to_bag))
        tap(inDialog<View>(R.id.txtViewCart))
        // The second add of the same guest product raises the local quantity to 2 rather than
        // adding a new line. A product without variants uses its own id as the variant key.
        tap(a, string(R.string.add_to_bag))
        tap(inDialog<View>(R.id.txtContinueShopping))
        assertEquals("2", DBHelper(a).getQtyInCart("103", "103"))
        assertTrue(a.isFinishing)

        val uid = freshUser()
        val b = kit.product("110", "Wall-to-wall carpet")
        // The running-metre product offers no add-to-big-list button. Its delivery check leaves
        // the delivery section hidden.
        assertNull(find(b.window.decorView, string(R.string.add_to_big_list)))
        tap(b, string(R.string.check_delivery_charges))
        assertFalse(b.findViewById<View>(R.id.relDelivery).isShown)
        tap(b, string(R.string.add_to_bag))
        // The dimension dialog opens with width 4 filled in. Continuing with no length shows the
        // length message. With length 3, the server line stores entity 110, width 4 and length 3,
        // and the local cart keeps length 3.
        val d = inDialog<View>(R.id.txtDimenContinue).rootView
        assertEquals("4", d.findViewById<EditText>(R.id.edtWidth).text.toString())
        tap(d.findViewById<View>(R.id.txtDimenContinue))
        assertTrue(sees(b, string(R.string.plz_enter_length)))
        d.findViewById<EditText>(R.id.edtLength).setText("3")
        tap(d.findViewById<View>(R.id.txtDimenContinue))
        assertTrue(Shop.settle { cartLine(uid) != null })
        assertEquals(listOf("110", "4", "3"), cartLine(uid)!!.let { l -> listOf("entityId", "width", "length").map { l[it].asString } })
        assertEquals("3", DBHelper(b).getLengthInCart("110", "110"))
    }

    /** PROD-J4 as a guest: a second add of a product in the cart raises it by the quantity chosen, not by one. */
    @Test
    fun guestSecondAddTakesTheChosenQuantity() {
        // The first add puts 1 in the guest cart. The second page raises its quantity with plus
        // twice to 3, so the cart holds 1 + 3 = 4.
        tap(kit.product("103", "Oak coffee table"), string(R.string.add_to_bag))
        tap(inDialog<View>(R.id.txtContinueShopping))
        val a = kit.product("103", "Oak coffee table")
        tap(a.findViewById<View>(R.id.imgPlus))
        tap(a.findViewById<View>(R.id.imgPlus))
        tap(a, string(R.string.add_to_bag))
        tap(inDialog<View>(R.id.txtContinueShopping))
        assertEquals("4", DBHelper(a).getQtyInCart("103", "103"))
    }

    /** PROD-J5: a guest is sent to log in; a user creates a list in the dialog (an empty name shows its message) and adds the product to it. */
    @Test
    fun addToANewBigList() {
        // A guest tapping add-to-big-list is sent to LoginActivity.
        tap(kit.product("103", "Oak coffee table"), string(R.string.add_to_big_list))
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
        val uid = freshUser()
        val a = kit.product("103", "Oak coffee table")
        tap(a, string(R.string.add_to_big_list))
        // The new user has no lists, so the dialog shows its no-data view. An empty name is
        // refused without creating any list on the backend.
        val d = inDialog<View>(R.id.txtCreate).rootView
        assertTrue(d.findViewById<View>(R.id.linNoData).isShown)
        tap(d.findViewById<View>(R.id.txtCreate))
        assertTrue(sees(d, string(R.string.plz_enter_list_name)))
        assertTrue(Shop.backend.bigLists.none { it["userId"].asInt == uid })
        d.findViewById<EditText>(R.id.edtNameYourList).setText("Housewarming")
        tap(d.findViewById<View>(R.id.txtCreate))
        // Tapping the newly created list in the same dialog adds the product as that list's first
        // entry and confirms it by name.
        tap(d, "Housewarming")
        assertTrue(sees(a, "Added to Housewarming"))
        val list = Shop.backend.bigLists.first { it["userId"].asInt == uid }
        assertEquals(103, list.getAsJsonArray("products")[0].asJsonObject["productId"].asInt)
    }

    /** PROD-J7: notify me from the main product (waiting list), from an item card, and for an option (M14). */
    @Test
    fun notifyMeFromProductCardAndOption() {
        val uid = freshUser()
        val a = kit.product("104", "Marble side table")
        // This product offers no add-to-bag. Its notify button opens a waiting-list screen, whose
        // submit stores a request for the signed-in user and product 104.
        assertNull(find(a.window.decorView, string(R.string.add_to_bag)))
        tap(a.findViewById<View>(R.id.txtNotifyUser))
        val waiting = next()
        tap(inDialog<View>(R.id.txtSubmit))
        assertTrue(sees(waiting, string(R.string.notify_success_msg)))
        assertTrue(Shop.backend.notifyRequests.any { it["productId"].asInt == 104 && it["userId"].asInt == uid })

        val b = kit.product("103", "Oak coffee table")
        // The notify-me text on this page sits on an item card. The request the form stores
        // carries the card's product, 104, together with the name and email entered.
        tap(b, string(R.string.notify_me))
        val form = inDialog<View>(R.id.txtSubmit).rootView
        form.findViewById<EditText>(R.id.edtFullName).setText("Nora")
        form.findViewById<EditText>(R.id.edtEmail).setText("nora@shop.example")
        tap(form.findViewById<View>(R.id.txtSubmit))
        assertTrue(sees(b, string(R.string.notify_success_msg)))
        assertTrue(Shop.backend.notifyRequests.any { it["email"].asString == "nora@shop.example" && it["productId"].asInt == 104 })

        val c = kit.product("105", "Walnut dining table")
        // Tapping the second option of the first list makes the notify button appear, and that
        // button opens a variation screen.
        tap(c.findViewById<RecyclerView>(R.id.rvConfiguration1).getChildAt(1))
        assertTrue(Shop.settle { c.findViewById<View>(R.id.txtNotifyUser).isShown })
        tap(c.findViewById<View>(R.id.txtNotifyUser))
        val variation = next()
        // Writing the screen's extras into a Parcel fails the test if any extra cannot be
        // parcelled.
        Parcel.obtain().apply { writeBundle(variation.intent.extras) }.recycle()
        tap(variation, "6 seats")
        tap(inDialog<View>(R.id.txtSubmit))
        assertTrue(sees(variation, string(R.string.notify_success_msg)))
        // Submitting for "6 seats" stores the request under that variant's entity, 1052, not the
        // product id.
        assertTrue(Shop.backend.notifyRequests.any { it["productId"].asInt == 1052 && it["userId"].asInt == uid })
    }

    /** PROD-J8, J9, HOME-J51: a login from the page reloads it without doubling reviews and answers; reviews are read (how long ago each was written) and written. */
    @Test
    fun reviewsAfterLoggingInFromThePage() {
        // Reviews are seeded with English 12-hour timestamps at set minutes in the past, and each
        // maps to the expected age text. For example, 90 minutes reads as 1 hour ago, and 2 × 1440
        // = 2880 minutes reads as 2 days ago. Ids from 900000 plus the list size keep them
        // distinct.
        val stamp = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH)
        val ago = mapOf(1L to "1 minute ago", 90L to "1 hour ago", 2 * 1440L to "2 days ago", 7 * 1440L to "1 week ago", 30 * 1440L to "1 month ago", 60 * 1440L to "2 months ago")
        for (minutes in ago.keys) Shop.backend.reviews.add(JsonObject().apply {
            addProperty("id", 900000 + Shop.backend.reviews.size); addProperty("productId", 101); addProperty("userId", 0); addProperty("userName", "Ayla")
            addProperty("rating", 4); addProperty("comment", "Solid"); addProperty("createDate", stamp.format(Date(Date().time - minutes * 60_000)))
        })
        val a = kit.product("101", "Linen 3-seat sofa")
        // A guest tapping the wishlist icon starts login. Returning RESULT_OK with msgToShow makes
        // the page show that message and reload.
        tap(a.findViewById<View>(R.id.relWishlist))
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        val uid = freshUser()
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, Intent().putExtra("msgToShow", "Welcome back"))
        assertTrue(sees(a, "Welcome back"))
        Shop.settle(1500)
        // After the reload settles, the question list still holds one item, so reloading did not
        // append a second copy.
        assertEquals(1, a.findViewById<RecyclerView>(R.id.rvQuestionAnswer).adapter!!.itemCount)

        tap(a, string(R.string.ratings_and_reviews))
        val reviews = next()
        assertTrue(sees(reviews, "Deep seats and sturdy frame.", *ago.values.toTypedArray()))
        // The list holds the six seeded reviews plus those the backend already had for this
        // product, 8 in all.
        assertEquals(8, reviews.findViewById<RecyclerView>(R.id.rvRatingsAndReviews).adapter!!.itemCount)
        // This icon opens the write-review screen.
        tap(reviews.findViewById<View>(R.id.ivSearch))
        val add = next()
        // Sending checks the comment before the rating. Once both are set, the confirmation is
        // accepted, the screen finishes, and the backend holds the user's rating of 4.
        tap(add.findViewById<View>(R.id.txtSend))
        assertTrue(sees(add, string(R.string.error_comment)))
        add.findViewById<EditText>(R.id.edtComment).setText("Soft and roomy")
        tap(add.findViewById<View>(R.id.txtSend))
        assertTrue(sees(add, "Please rate the product"))
        add.findViewById<ScaleRatingBar>(R.id.ratingBar).setRating(4f)
        tap(add.findViewById<View>(R.id.txtSend))
        yes()
        assertTrue(add.isFinishing)
        assertTrue(Shop.backend.reviews.any { it["productId"].asInt == 101 && it["userId"].asInt == uid && it["rating"].asInt == 4 })
    }

    /** PROD-J9: on a device set to Arabic, a review's English AM/PM time still reads as how long ago it was written. */
    @Test
    fun reviewTimeOnAnArabicDevice() {
        // The review is stamped 90 minutes ago in English.
        Shop.backend.reviews.add(JsonObject().apply {
            addProperty("id", 900100); addProperty("productId", 103); addProperty("userId", 0); addProperty("userName", "Ayla"); addProperty("rating", 5)
            addProperty("comment", "Sturdy"); addProperty("createDate", SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH).format(Date(Date().time - 90 * 60_000)))
        })
        val a = kit.product("103", "Oak coffee table")
        val device = Locale.getDefault()
        // The default locale is switched to Arabic only around opening the reviews. It is restored
        // in finally so later tests keep the device locale.
        Locale.setDefault(Locale("ar"))
        try {
            tap(a, string(R.string.ratings_and_reviews))
            assertTrue(sees(next(), "1 hour ago"))
        } finally { Locale.setDefault(device) }
    }

    /** PROD-J10, J11: the call is dialled after Yes; chat opens WhatsApp with the shop's number. */
    @Test
    fun callAndChatWithTheShop() {
        val a = kit.product("103", "Oak coffee table")
        tap(a.findViewById<View>(R.id.linCallUs))
        // The call dialog names the shop's number. Only after Yes is a dial intent started, with a
        // tel: URI for that number.
        assertTrue(sees(inDialog<View>(R.id.txtPositive).rootView, string(R.string.make_call_alert, "+96522000000")))
        yes()
        val dial = started()
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:+96522000000"), listOf(dial.action, dial.data.toString()))
        // Chat starts an intent aimed at the messaging app's package, with a send URL carrying the
        // phone parameter.
        tap(a.findViewById<View>(R.id.linChatWithUs))
        val chat = started()
        assertEquals("com.whatsapp", chat.`package`)
        assertTrue(chat.data.toString().startsWith("https://api.whatsapp.com/send?phone="))
    }
}
