package com.lanrevan.myathath.catalogue

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.big_lists.activity.BigListDetailsActivity
import com.lanrevan.myathath.category.activity.SubCategoryActivity
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Adding products to a gift registry by browsing the categories (CAT-J10). */
@RunWith(RobolectricTestRunner::class)
class BigListBrowseTest {
    private val furniture = setOf("Linen 3-seat sofa", "Velvet armchair", "Oak coffee table", "Marble side table", "Walnut dining table", "Dining chair set of 4")

    private fun newList(uid: Int): Int {
        val c = URL("http://127.0.0.1:${Shop.backend.port()}/api/v1/create-big-list?lang=en").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write("""{"userId":"$uid","titleEn":"Cat picks"}""".toByteArray()) }
        c.inputStream.close()
        return Shop.backend.bigLists.last { it.get("userId").asInt == uid }.get("id").asInt
    }

    /** Starts what [from] asked for, as Android would; [done] later hands its result back. */
    private fun open(from: Activity): Pair<Activity, () -> Unit> {
        val request = shadowOf(Shop.app).peekNextStartedActivityForResult().intent
        val next = Shop.next()
        return next to { shadowOf(from).receiveResult(request, shadowOf(next).resultCode, shadowOf(next).resultIntent ?: Intent()) }
    }

    private fun names(a: Activity, id: Int) = Cat.names(a.findViewById<RecyclerView>(id)).toSet()

    @Test
    fun j10_categoriesToViewAll_productTapAddsItToTheList_andEveryLevelCloses() {
        val uid = Cat.freshUser()
        val list = newList(uid)
        val details = Shop.launch(BigListDetailsActivity::class.java, Intent().putExtra("myListDataModel", MyListDataModel(id = list, title = "Cat picks")).putExtra("strType", 1))
        assertTrue(Shop.settle { details.findViewById<View>(R.id.txtGotoButton).isShown })
        details.findViewById<View>(R.id.txtGotoButton).performClick()
        val (categories, categoriesDone) = open(details)
        assertTrue(Shop.settle { categories.findViewById<RecyclerView>(R.id.rvCategories).adapter!!.itemCount == 2 })
        Cat.row(categories.findViewById(R.id.rvCategories), 0, R.id.relMainHolder).performClick()
        val (sub, subDone) = open(categories)
        assertTrue(Shop.settle { names(sub, R.id.rvProductList) == furniture })
        sub.findViewById<EditText>(R.id.edtSearch).setText("din")
        Cat.row(sub.findViewById(R.id.rvSubCategory), 0).performClick()
        assertEquals("12", shadowOf(Shop.app).nextStartedActivity.getStringExtra("categoryID"))
        sub.findViewById<View>(R.id.relSubCategory).performClick()
        val (listing, listingDone) = open(sub)
        assertTrue(Shop.settle { names(listing, R.id.rvProductListing) == furniture })
        val rv = listing.findViewById<RecyclerView>(R.id.rvProductListing)
        Cat.row(rv, Cat.pos(rv, "Velvet armchair"), R.id.cvMainHolder).performClick()
        assertTrue(Shop.settle { listing.isFinishing })
        val added = Shop.backend.bigLists.first { it.get("id").asInt == list }.getAsJsonArray("products")
        assertEquals(102, added[0].asJsonObject.get("productId").asInt)
        listingDone(); assertTrue(sub.isFinishing)
        subDone(); assertTrue(categories.isFinishing)
        categoriesDone()
        assertTrue(Shop.settle { Shop.texts(details).contains("Velvet armchair") })
    }

    @Test
    fun j10_deeperLevelListsOnlyItsProducts_andViewAllWaitsForTheResult() {
        Cat.freshUser()
        val (sub, _) = Shop.launch(SubCategoryActivity::class.java, Intent().putExtra("isFromBigList", true).putExtra("bigListId", "1")
            .putExtra("subCategoryData", categoriesFromServer()[0])) to Unit
        Cat.row(sub.findViewById(R.id.rvSubCategory), 0).performClick()
        val (deeper, _) = open(sub)
        assertTrue(Shop.settle { names(deeper, R.id.rvProductList) == setOf("Linen 3-seat sofa", "Velvet armchair", "Oak coffee table", "Marble side table") })
        deeper.findViewById<View>(R.id.relSubcategory).performClick()
        val viewAll = shadowOf(deeper).nextStartedActivityForResult
        assertEquals(ProductListingActivity::class.java.name, viewAll.intent.component!!.className)
        assertEquals("11", viewAll.intent.getStringExtra("categoryID"))
    }

    private fun categoriesFromServer() = com.google.gson.Gson().fromJson(
        URL("http://127.0.0.1:${Shop.backend.port()}/api/v1/get-categories?lang=en").readText(),
        com.lanrevan.myathath.shops.model.CategoriesResponseModel::class.java).data!!
}
