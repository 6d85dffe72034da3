/*
 * Robolectric test of changing the store currency from the drawer. The currency helper writes a
 * store code to shared preferences before it creates home, so the currency screen opens with that
 * code's row checked. The test then picks Bahrain and confirms the dialog. It checks the stored
 * preferences, the emptied local wishlist, the restart of home and a price shown in the new
 * currency. A second pass saves again with no new pick.
 */
package com.lanrevan.myathath.catalogue

import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.catalogue.Cat.view
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Change the currency (CAT-J19) from the drawer. */
@RunWith(RobolectricTestRunner::class)
class CurrencyCountryTest {
    /**
     * The code must be stored before Shop.home(), so the screens read it when they are created;
     * the currency screen is recognised by its fragment name and the Bahrain(BD) row.
     */
    private fun currency(code: String): Pair<HomeActivity, RecyclerView> {
        Global.saveStringInSharedPref(Shop.app, Constants.PREFS_CURRENCY_STORE_CODE, code)
        val h = Shop.home()
        Shop.drawer(h, 9)
        return h to Cat.screen(h, "CurrencyFragment", "Bahrain(BD)").view(R.id.rvCurrency)
    }

    /**
     * Returns the indexes of the checked radio buttons among the first two rows, as a list, so
     * that two checked rows or none also fail an assertion.
     */
    private fun checked(rv: RecyclerView) = (0..1).filter { (Shop.row(rv, it, R.id.rbCurrency) as RadioButton).isChecked }

    private fun save(h: HomeActivity) = h.findViewById<TextView>(R.id.txtToolbarSave).performClick()

    @Test
    fun j19_pickBahrainAndConfirm_storesItsCurrency_clearsLocalLists_restartsHome() {
        val (h, rv) = currency("KW")
        // A local wishlist entry made before the switch, so the test can show that confirming
        // empties it.
        DBHelper(Shop.app).addProductToWishlist(ProductsDataModel("102"))
        // With KW stored, row 0 is the checked one.
        assertEquals(listOf(0), checked(rv))
        Shop.row(rv, 1, R.id.relMainHolder).performClick()
        assertEquals(listOf(1), checked(rv))
        save(h)
        val dialog = ShadowDialog.getLatestDialog()
        // The confirmation text must be change_currency_msg filled in with BD, the currency just
        // picked.
        assertEquals(h.getString(R.string.change_currency_msg, "BD"), dialog.findViewById<TextView>(R.id.txtAlertMessage).text)
        dialog.findViewById<TextView>(R.id.txtPositive).performClick()
        // Confirming stores BH as the store code and BD as the currency label.
        assertEquals("BH", Shop.pref(Constants.PREFS_CURRENCY_STORE_CODE))
        assertEquals("BD", Shop.pref(Constants.PREFS_CURRENCY_EN))
        assertTrue(DBHelper(Shop.app).getAllWishlistProducts().isEmpty())
        // Home is started again after the change.
        assertEquals(HomeActivity::class.java.name, shadowOf(Shop.app).nextStartedActivity.component!!.className)
        val bd = Shop.home() // the Velvet armchair's 180 KD at Bahrain's rate of 1.23
        // 180 × 1.23 = 221.4, shown with three decimals as BD 221.400.
        assertTrue(Shop.settle { "BD 221.400" in Shop.texts(bd) })
        // Saving again without a tap keeps the checked row, the stored currency.
        val (again, rows) = currency("BH")
        // With BH stored, row 1 is checked when the screen opens.
        assertEquals(listOf(1), checked(rows))
        save(again)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtPositive).performClick()
        // Confirming with no new pick keeps BD as the currency.
        assertEquals("BD", Shop.pref(Constants.PREFS_CURRENCY_EN))
    }
}
