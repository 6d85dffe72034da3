/*
 * Tests the address flows: AddressListingActivity (the book), MapLocationActivity, the place
 * search, AddAddressActivity (the form) and its region lists, including AreaListActivity. Each
 * screen opened by a tap is fetched with Shop.next, and results are handed back with
 * Shop.returnTo, following the chain book, then map, then form, then region list. The map's Apply
 * button reverse-geocodes the current point into the form's country, governorate, area and street
 * fields. The two device-fix tests install the PlayServicesPresent shadow and fake the location
 * service before the map activity is created.
 */
package com.lanrevan.myathath.shop

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.widget.EditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.Shop
import com.lanrevan.myathath.Shop.sees
import com.lanrevan.myathath.Shop.string
import com.lanrevan.myathath.Shop.tap
import com.lanrevan.myathath.address.activity.AddAddressActivity
import com.lanrevan.myathath.address.activity.AddressListingActivity
import com.lanrevan.myathath.address.activity.AreaListActivity
import com.lanrevan.myathath.address.activity.MapLocationActivity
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
    /**
     * Robolectric calls this shadow in place of the static GooglePlayServicesUtil method, so it
     * must be a static JVM method, hence a companion member with JvmStatic.
     */
    companion object {
        @JvmStatic @Implementation
        fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
    }
}

/** SHOP-J1 to J9: the address book, the map, the place search, the form and its region lists. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AddressTest {
    /**
     * Reads an EditText's current text as a String; an empty field gives "".
     */
    private fun text(a: Activity, id: Int) = a.findViewById<EditText>(id).text.toString()

    @Test // SHOP-J1, J2, J3
    fun bookListsAddressesSetsTheDefaultAndDeletes() {
        val uid = Shop.freshUser()
        Shop.addAddress(uid)
        Shop.addAddress(uid, "Office")
        val book = Shop.launch(AddressListingActivity::class.java)
        assertTrue(sees(book, "Home", "Office", string(R.string.default_label), string(R.string.set_as_default)))
        tap(book, string(R.string.set_as_default))
        // Passes once exactly one address is the default and it is Office; single throws while
        // zero or two are flagged.
        assertTrue(Shop.settle { Shop.backend.addressesOf(uid).single { it["isDefault"].asInt == 1 }["name"].asString == "Office" })
        // findViewById returns the first delete icon in the view tree, which is Home's row, as the
        // final check shows.
        book.findViewById<android.view.View>(R.id.ivDeleteAddress).performClick()
        assertTrue(sees(book, string(R.string.delete_address_message)))
        // Confirms the delete dialog.
        Shop.yes()
        // Both the backend and the screen have to lose Home before this passes.
        assertTrue(Shop.settle { Shop.backend.addressesOf(uid).map { it["name"].asString } == listOf("Office") && "Home" !in Shop.texts(book) })
    }

    @Test // SHOP-J5: from the empty book through the map and the form (its block list) into the book
    fun newAddressGoesFromTheMapThroughTheFormIntoTheBook() {
        val uid = Shop.freshUser()
        val book = Shop.launch(AddressListingActivity::class.java)
        // A new user has no addresses, so the book starts in its empty state.
        assertTrue(sees(book, string(R.string.empty_title_address)))
        tap(book, string(R.string.add_address))
        val map = Shop.next()
        // Without a device fix, the map's default point is applied; the form is expected to fill
        // Sharq in Capital, Kuwait, on Jaber Al Mubarak St, and to leave Block empty.
        map.findViewById<android.view.View>(R.id.btnApply).performClick()
        val form = Shop.next()
        assertTrue(Shop.settle { text(form, R.id.edtArea) == "Sharq" })
        assertEquals(listOf("Kuwait", "Capital", "Jaber Al Mubarak St", ""), listOf(R.id.edtCountry, R.id.edtGovernorate, R.id.edtStreet, R.id.edtBlock).map { text(form, it) })
        form.findViewById<android.view.View>(R.id.viewBlock).performClick()
        val blocks = Shop.next()
        tap(blocks, "Block 2")
        Shop.returnTo(form, blocks)
        form.findViewById<EditText>(R.id.edtFullName).setText("Sara")
        form.findViewById<EditText>(R.id.edtContactNumber).setText("123")
        form.findViewById<android.view.View>(R.id.txtSaveAddress).performClick()
        // The 3-digit number "123" is refused with the phone error, and the form stays open.
        assertTrue(sees(form, string(R.string.error_phone)))
        form.findViewById<EditText>(R.id.edtContactNumber).setText("55501234")
        form.findViewById<android.view.View>(R.id.txtSaveAddress).performClick()
        // A valid save closes the form back to the map and the map back to the book.
        Shop.returnTo(map, form)
        Shop.returnTo(book, map)
        assertTrue(sees(book, "Sara", "Block 2", "Sharq"))
        assertEquals("Block 2", Shop.backend.addressesOf(uid).single()["blockName"].asString)
    }

    @Test // SHOP-J6
    fun searchedPlaceIsWhereTheAddressIsTaken() {
        Shop.freshUser()
        val map = Shop.launch(MapLocationActivity::class.java)
        map.findViewById<android.view.View>(R.id.relSearch).performClick()
        val search = Shop.next()
        search.findViewById<EditText>(R.id.edtSearchAddress).setText("salem")
        tap(search, "Salem Al Mubarak Street")
        Shop.returnTo(map, search)
        // The map moves to the chosen place after the search returns; there is no view state to
        // poll, so the test waits a fixed while before Apply.
        Shop.settle(1500)
        map.findViewById<android.view.View>(R.id.btnApply).performClick()
        val form = Shop.next()
        // The searched street lies in Salmiya, Hawalli, so the form's fields come from the
        // searched place, not the default point.
        assertTrue(Shop.settle { text(form, R.id.edtArea) == "Salmiya" && text(form, R.id.edtGovernorate) == "Hawalli" })
    }

    /** Opens the map with the device's fix at [lat],[lng], taps Apply and hands the address form to [check]. */
    private fun applyDeviceFix(lat: Double, lng: Double, check: (Activity) -> Unit) {
        // The extra shadow gives each such test its own Robolectric sandbox, so its own Shop.backend; the
        // other sandboxes' backend is given the myathath.server setting back at the end.
        val server = System.getProperty("myathath.server")
        try {
            Shop.freshUser()
            // Both location permissions are granted before the activity is built, so it can read
            // the last known location at start.
            shadowOf(Shop.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            // Built but not yet created, unlike Shop.launch, so the LocationManager shadow can be
            // primed before setup runs the lifecycle.
            val screen = Robolectric.buildActivity(MapLocationActivity::class.java, Intent(Shop.app, MapLocationActivity::class.java))
            val lm = shadowOf(screen.get().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // The fix is given only as a GPS last-known location; nothing else tells the map where
            // the device is.
            lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
            val map = screen.setup().get()
            map.findViewById<android.view.View>(R.id.btnApply).performClick()
            check(Shop.next())
        } finally {
            // Only a property that was set is restored; an absent one is left absent.
            if (server != null) System.setProperty("myathath.server", server)
        }
    }

    @Test // SHOP-J7: the device's fix, not the store's default point, is where the map starts
    @Config(shadows = [PlayServicesPresent::class])
    fun currentLocationIsWhereTheAddressIsTaken() = applyDeviceFix(29.334, 48.076) { form ->
        assertEquals("29.334,48.076", form.intent.getStringExtra("location"))
        assertTrue(Shop.settle { text(form, R.id.edtArea) == "Salmiya" })
    }

    @Test // SHOP-J7: a fix west or south of 0,0 is kept too
    @Config(shadows = [PlayServicesPresent::class])
    fun southernLocationIsWhereTheAddressIsTaken() = applyDeviceFix(-33.8688, 151.2093) { form ->
        assertEquals("-33.8688,151.2093", form.intent.getStringExtra("location"))
    }

    @Test // SHOP-J9: the area list opened offline lets its search be cancelled
    fun areaSearchIsCancelledOffline() {
        // No active network, so the area list is opened offline.
        shadowOf(Shop.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val area = Shop.launch(AreaListActivity::class.java, Intent().putExtra("govID", 1))
        Shop.type(area, R.id.edtSearchs, "salm")
        tap(area, R.id.txtCancelSearch)
        // Cancel empties the search field even without a network.
        assertEquals("", text(area, R.id.edtSearchs))
    }

    @Test // SHOP-J8, J9 (country, governorate, area with its search, block)
    fun editedAddressIsSavedWithNewRegions() {
        val uid = Shop.freshUser()
        Shop.addAddress(uid)
        val book = Shop.launch(AddressListingActivity::class.java)
        assertTrue(sees(book, "Home"))
        book.findViewById<android.view.View>(R.id.ivEditAddress).performClick()
        val form = Shop.next()
        assertEquals("Home", text(form, R.id.edtFullName))
        form.findViewById<android.view.View>(R.id.viewCountry).performClick()
        val country = Shop.next()
        tap(country, "Kuwait")
        Shop.returnTo(form, country)
        // Changing the country clears the governorate chosen before.
        assertEquals("", text(form, R.id.edtGovernorate))
        form.findViewById<android.view.View>(R.id.viewGov).performClick()
        val gov = Shop.next()
        tap(gov, "Hawalli")
        Shop.returnTo(form, gov)
        // Changing the governorate clears the area in the same way, so the list order is country,
        // governorate, area, block.
        assertEquals("", text(form, R.id.edtArea))
        form.findViewById<android.view.View>(R.id.viewArea).performClick()
        val area = Shop.next()
        // Typing "salm" narrows the area list so that Salmiya can be tapped.
        area.findViewById<EditText>(R.id.edtSearchs).setText("salm")
        tap(area, "Salmiya")
        Shop.returnTo(form, area)
        form.findViewById<android.view.View>(R.id.viewBlock).performClick()
        val block = Shop.next()
        tap(block, "Block 10")
        Shop.returnTo(form, block)
        form.findViewById<android.view.View>(R.id.txtSaveAddress).performClick()
        Shop.returnTo(book, form)
        assertTrue(sees(book, "Salmiya", "Block 10"))
        // The edit replaces the single stored address rather than adding a second one; its state
        // is now Hawalli.
        assertEquals("Hawalli", Shop.backend.addressesOf(uid).single()["stateName"].asString)
    }

    @Test // SHOP-J4: in checkout mode a row returns its address
    fun shipToThisReturnsTheAddress() {
        val uid = Shop.freshUser()
        Shop.addAddress(uid)
        // In checkout mode, flagged by the string "yes", each row offers "Ship to this".
        val book = Shop.launch(AddressListingActivity::class.java, Intent().putExtra("isFromCheckout", "yes"))
        tap(book, string(R.string.ship_to_this))
        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        // The address comes back as a string extra holding its backend id.
        assertEquals("${Shop.backend.addressesOf(uid).single()["id"].asInt}", shadowOf(book).resultIntent.getStringExtra("addressID"))
    }
}
