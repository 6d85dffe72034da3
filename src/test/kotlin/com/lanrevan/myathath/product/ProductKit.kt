package com.lanrevan.myathath.product

import android.content.Intent
import android.view.View
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog

/** Steps the product job tests share: the catalogue names shown, a product page opened. */
object ProductKit {
    /** The catalogue names [root] shows, in order. */
    fun names(root: View): List<String> {
        val all = Shop.backend.seed.getAsJsonArray("products").map { it.asJsonObject["name"].asString }.toSet()
        return Shop.texts(root).filter { it in all }
    }

    /** The loading spinner a screen showed last has gone, as a user waits for it before tapping on. */
    fun spinnerGone() = Shop.settle { ShadowDialog.getLatestDialog()?.isShowing != true }

    /** A product page as the standalone screens open it (extras productID, strName), loaded. */
    fun product(id: String, name: String): ProductDetailActivity {
        val a = Shop.launch(ProductDetailActivity::class.java, Intent().putExtra("productID", id).putExtra("strName", name))
        Shop.sees(a, Shop.string(R.string.sku, "SKU-$id"))
        assertTrue("$name loaded", spinnerGone())
        return a
    }
}
