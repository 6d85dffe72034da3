package com.lanrevan.myathath.shop

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.address.activity.AddAddressActivity
import com.lanrevan.myathath.address.activity.AddressListingActivity
import com.lanrevan.myathath.address.activity.MapLocationActivity
import com.lanrevan.myathath.shop.Buyer.back
import com.lanrevan.myathath.shop.Buyer.click
import com.lanrevan.myathath.shop.Buyer.next
import com.lanrevan.myathath.shop.Buyer.seen
import com.lanrevan.myathath.shop.Buyer.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil

/** A device with Google Play services: the map screen then asks the Maps SDK for its map (which stays blank here). */
@Implements(GooglePlayServicesUtil::class)
class PlayServicesPresent {
    companion object {
        @JvmStatic @Implementation
        fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
    }
}

/** SHOP-J1 to J9: the address book, the map, the place search, the form and its region lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AddressTest {
    private fun text(a: Activity, id: Int) = a.findViewById<EditText>(id).text.toString()

    @Test // SHOP-J1, J2, J3
    fun bookListsAddressesSetsTheDefaultAndDeletes() {
        val uid = Buyer.newBuyer()
        Buyer.addAddress(uid, "Home")
        Buyer.addAddress(uid, "Office")
        val book = Shop.launch(AddressListingActivity::class.java)
        assertTrue(seen(book, "Home", "Office", string(R.string.default_label), string(R.string.set_as_default)))
        click(book, string(R.string.set_as_default))
        assertTrue(Shop.settle { Shop.backend.addressesOf(uid).single { it["isDefault"].asInt == 1 }["name"].asString == "Office" })
        book.findViewById<android.view.View>(R.id.ivDeleteAddress).performClick()
        assertTrue(Buyer.dialog(string(R.string.yes)).contains(string(R.string.delete_address_message)))
        assertTrue(Shop.settle { Shop.backend.addressesOf(uid).map { it["name"].asString } == listOf("Office") && "Home" !in Shop.texts(book) })
    }

    @Test // SHOP-J5, J9 (block list), J1 empty book
    fun newAddressGoesFromTheMapThroughTheFormIntoTheBook() {
        val uid = Buyer.newBuyer()
        val book = Shop.launch(AddressListingActivity::class.java)
        assertTrue(seen(book, string(R.string.empty_title_address)))
        click(book, string(R.string.add_address))
        val (toMap, map) = next()
        map.findViewById<android.view.View>(R.id.btnApply).performClick()
        val (toForm, form) = next()
        assertTrue(Shop.settle { text(form, R.id.edtArea) == "Sharq" })
        assertEquals(listOf("Kuwait", "Capital", "Jaber Al Mubarak St", ""), listOf(R.id.edtCountry, R.id.edtGovernorate, R.id.edtStreet, R.id.edtBlock).map { text(form, it) })
        form.findViewById<android.view.View>(R.id.viewBlock).performClick()
        val (toBlocks, blocks) = next()
        click(blocks, "Block 2")
        back(form, toBlocks, blocks)
        form.findViewById<EditText>(R.id.edtFullName).setText("Sara")
        form.findViewById<EditText>(R.id.edtContactNumber).setText("123")
        form.findViewById<android.view.View>(R.id.txtSaveAddress).performClick()
        assertTrue(seen(form, string(R.string.error_phone)))
        form.findViewById<EditText>(R.id.edtContactNumber).setText("55501234")
        form.findViewById<android.view.View>(R.id.txtSaveAddress).performClick()
        back(map, toForm, form)
        back(book, toMap, map)
        assertTrue(seen(book, "Sara", "Block 2", "Sharq"))
        assertEquals("Block 2", Shop.backend.addressesOf(uid).single()["blockName"].asString)
    }

    @Test // SHOP-J6
    fun searchedPlaceIsWhereTheAddressIsTaken() {
        Buyer.newBuyer()
        val map = Shop.launch(MapLocationActivity::class.java)
        map.findViewById<android.view.View>(R.id.relSearch).performClick()
        val (toSearch, search) = next()
        search.findViewById<EditText>(R.id.edtSearchAddress).setText("salem")
        click(search, "Salem Al Mubarak Street")
        back(map, toSearch, search)
        Shop.settle(1500)
        map.findViewById<android.view.View>(R.id.btnApply).performClick()
        val form = next().second
        assertTrue(Shop.settle { text(form, R.id.edtArea) == "Salmiya" && text(form, R.id.edtGovernorate) == "Hawalli" })
    }

    @Test // SHOP-J7: the device's fix, not the store's default point, is where the map starts
    @Config(shadows = [PlayServicesPresent::class])
    fun currentLocationIsWhereTheAddressIsTaken() {
        // The extra shadow gives this test its own Robolectric sandbox, so its own Shop.backend; the
        // other sandboxes' backend is given the myathath.server setting back at the end.
        val server = System.getProperty("myathath.server")
        try {
            Buyer.newBuyer()
            shadowOf(Shop.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            val screen = Robolectric.buildActivity(MapLocationActivity::class.java, Intent(Shop.app, MapLocationActivity::class.java))
            val lm = shadowOf(screen.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 29.334; longitude = 48.076 })
            val map = screen.setup().get()
            map.findViewById<android.view.View>(R.id.btnApply).performClick()
            val (toForm, form) = next()
            assertEquals("29.334,48.076", toForm.getStringExtra("location"))
            assertTrue(Shop.settle { text(form, R.id.edtArea) == "Salmiya" })
        } finally {
            if (server != null) System.setProperty("myathath.server", server)
        }
    }

    @Test // SHOP-J8, J9 (country, governorate, area with its search, block)
    fun editedAddressIsSavedWithNewRegions() {
        val uid = Buyer.newBuyer()
        Buyer.addAddress(uid, "Home")
        val book = Shop.launch(AddressListingActivity::class.java)
        assertTrue(seen(book, "Home"))
        book.findViewById<android.view.View>(R.id.ivEditAddress).performClick()
        val (toForm, form) = next()
        assertEquals("Home", text(form, R.id.edtFullName))
        form.findViewById<android.view.View>(R.id.viewCountry).performClick()
        val (toCountry, country) = next()
        click(country, "Kuwait")
        back(form, toCountry, country)
        assertEquals("", text(form, R.id.edtGovernorate))
        form.findViewById<android.view.View>(R.id.viewGov).performClick()
        val (toGov, gov) = next()
        click(gov, "Hawalli")
        back(form, toGov, gov)
        assertEquals("", text(form, R.id.edtArea))
        form.findViewById<android.view.View>(R.id.viewArea).performClick()
        val (toArea, area) = next()
        area.findViewById<EditText>(R.id.edtSearchs).setText("salm")
        click(area, "Salmiya")
        back(form, toArea, area)
        form.findViewById<android.view.View>(R.id.viewBlock).performClick()
        val (toBlock, block) = next()
        click(block, "Block 10")
        back(form, toBlock, block)
        form.findViewById<android.view.View>(R.id.txtSaveAddress).performClick()
        back(book, toForm, form)
        assertTrue(seen(book, "Salmiya", "Block 10"))
        assertEquals("Hawalli", Shop.backend.addressesOf(uid).single()["stateName"].asString)
    }

    @Test // SHOP-J4: in checkout mode a row returns its address
    fun shipToThisReturnsTheAddress() {
        val uid = Buyer.newBuyer()
        Buyer.addAddress(uid, "Home")
        val book = Shop.launch(AddressListingActivity::class.java, Intent().putExtra("isFromCheckout", "yes"))
        click(book, string(R.string.ship_to_this))
        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        assertEquals("${Shop.backend.addressesOf(uid).single()["id"].asInt}", shadowOf(book).resultIntent.getStringExtra("addressID"))
    }
}
