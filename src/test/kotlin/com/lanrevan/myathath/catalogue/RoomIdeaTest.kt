package com.lanrevan.myathath.catalogue

import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.catalogue.Cat.view
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A room idea's "shop this room" cards (CAT-J21): list, heart, opening a product. */
@RunWith(RobolectricTestRunner::class)
class RoomIdeaTest {
    @Test
    fun j21_roomIdeaCardsList_heartSaves_tapOpensTheProduct() {
        val uid = Cat.freshUser()
        val h = Cat.home()
        Cat.find(h.window.decorView, "Calm living room").performClick()
        var v: android.view.View = Cat.find(h.window.decorView, "Calm living room")
        while (v.id != R.id.linMainHolder) v = v.parent as android.view.View
        v.performClick()
        val rv: RecyclerView = Cat.screen(h, "RoomIdeaDetailFragment", "Hand-woven wool rug").view(R.id.rvShopThisRoom)
        assertEquals(setOf("Linen 3-seat sofa", "Oak coffee table", "Hand-woven wool rug"), Cat.names(rv).toSet())
        Cat.row(rv, Cat.pos(rv, "Oak coffee table"), R.id.imgWishlist).performClick()
        assertTrue(Shop.settle { Shop.backend.wishlists[uid].orEmpty() == listOf(103) })
        Cat.row(rv, Cat.pos(rv, "Hand-woven wool rug")).performClick()
        val open = shadowOf(Shop.app).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, open.component!!.className)
        assertEquals("109", open.getStringExtra("productID"))
    }
}
