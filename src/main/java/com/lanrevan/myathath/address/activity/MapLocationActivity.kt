/*
 * Lets the user pick a delivery location on a Google map and turns it into a structured address.
 * onCreate must set the per-store default coordinates (getLatLonByCountry) before enableGPSAlert
 * runs setUpMap, because setUpMap falls back to them. The chosen point comes from GPS, from those
 * defaults, from panning the map (the camera centre is copied into latitude/longitude), or from a
 * place picked in SearchAddressActivity and resolved through the Places details web API. Apply
 * reverse-geocodes that point through the Geocoding web API and parses the components into
 * modelAddress. That model is then either returned to the caller or passed to AddAddressActivity,
 * whose saved address is relayed back as this activity's result.
 */
package com.lanrevan.myathath.address.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.fragment.MySupportMapFragment
import com.lanrevan.myathath.address.model.AddressListingDataModel
import com.lanrevan.myathath.address.model.BaseModel
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.GPSTracker
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.TouchableWrapper

import io.reactivex.disposables.Disposable

import java.io.IOException
import java.io.Serializable
import java.util.Locale

import org.json.JSONObject

class MapLocationActivity : BaseActivity(), TouchableWrapper.UpdateMapAfterUserInterection, OnMapReadyCallback {

    /**
     * Latitude sent on Apply; kept in step with markerLocation by updateLocation and overwritten
     * by camera moves and search results. Null until setUpMap or a map event sets it.
     */
    private var latitude: Double? = null


    /**
     * Request code for the system location-settings screen; its result always re-runs setUpMap.
     */
    private val REQUEST_LOCATION = 1000
    /**
     * Request code for AddAddressActivity; an OK result is relayed to this activity's caller.
     */
    private val ADD_ADDRESS_FORM = 401

    /**
     * Passed through unchanged to whichever screen receives the address.
     */
    private var isFromCheckout = ""
    /**
     * True only when launched with the string extra addAddress = "yes"; setAddress then returns
     * the parsed address instead of opening the form.
     */
    private var isFromAddAddress = false

    private var isAvaialable: Boolean = false
    private var progressDialog: Dialog? = null

    internal val MAP_REQUEST_CODE = 201
    /**
     * Request code for SearchAddressActivity, whose result carries a place_id to resolve.
     */
    private val SEARCH_REQUEST_CODE = 200

    /**
     * Zoom level used both when the map first becomes ready and after a search result moves the
     * camera.
     */
    private val NORMAL_MAPZOOM = 12f

    private var strLocation: String? = ""
    private var locationManager: LocationManager? = null
    private var loading: Dialog? = null
    private var gps: GPSTracker? = null
    /**
     * The point the camera is moved to and the source that updateLocation copies into
     * latitude/longitude.
     */
    private var markerLocation: LatLng? = null
    private var mapView: GoogleMap? = null
    private var supportmapfragment: MySupportMapFragment? = null
    private var longitude: Double? = null
    private var strProvider: String? = null
    private var isSearch: Boolean = false
    private var boolAnimation_visible: Boolean = false
    private var is_from_search: Boolean = false
    private var is_from_system: Boolean = false
    /**
     * Last camera target reported by the camera-change listener.
     */
    private var mCenterLatLong: LatLng? = null
    private var user_id: String? = null
    private var isBackPressed = false
    private var from: String = ""
    private var disposable: Disposable? = null
    /**
     * Fallback coordinates chosen by getLatLonByCountry. They are used when location is denied,
     * when GPS reports (0.0, 0.0), or when Apply finds no usable coordinates.
     */
    private var strDefaultLat: Double = 0.0
    private var strDefaultLong: Double = 0.0
    private var strAddress: String = ""
    private var is_loc_asked: Boolean = false
    private val tag_json_obj = "jobj_req"

    /**
     * Overrides onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_location)
        // Gets the system LocationManager.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        strProvider = locationManager!!.getBestProvider(Criteria(), false)
        initializeToolbar()
        initializeFields()
        // Must run before enableGPSAlert, since setUpMap may read strDefaultLat/strDefaultLong
        // right away.
        getLatLonByCountry()
        setFonts()
        onClickListeners()
        // Shows the GPS prompt or sets up the map directly.
        enableGPSAlert()

    }

    /**
     * Turns the back arrow through 180 degrees for non-English languages and shows the back arrow
     * and the header title.
     */
    private fun initializeToolbar() {
        if (!Global.isEnglishLanguage(this)) {
            val imageViewBack = findViewById<ImageView>(R.id.ivArrow)
            imageViewBack.rotation = 180f
        }
        (findViewById<View>(R.id.linBackArrow) as LinearLayout).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtToolbarHeader) as TextView).visibility = View.VISIBLE
        (findViewById<View>(R.id.txtToolbarHeader) as TextView).text = getString(R.string.choose_delivery_location)
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener {
            onBackPressed()
        }
        // Apply starts reverse geocoding of the current latitude/longitude; the flow continues in
        // preparingList and setAddress.
        findViewById<TextView>(R.id.btnApply).setOnClickListener { v -> makeJsonSetAddress() }

        // Marks that a search is in progress; the chosen place comes back through onActivityResult
        // with SEARCH_REQUEST_CODE.
        findViewById<RelativeLayout>(R.id.relSearch).setOnClickListener { view ->
            is_from_search = true
            intent = Intent(this, SearchAddressActivity::class.java)
            startActivityForResult(intent, SEARCH_REQUEST_CODE)
        }
        // Closing the banner only hides it; the default coordinates chosen in setUpMap stay in
        // place.
        findViewById<ImageView>(R.id.imgNoLocationAlertCancel).setOnClickListener { findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.GONE }
    }

    private fun initializeFields() {
        if (intent.hasExtra("addAddress")) {
            // The extra must be the String "yes"; any other value or type leaves isFromAddAddress
            // false.
            if (intent.extras?.get("addAddress") == "yes") {
                isFromAddAddress = true
            }
        }
        if (intent.hasExtra("isFromCheckout")) {
            // getString gives null for a non-String value, and toString then stores the text
            // "null".
            isFromCheckout = intent.extras?.getString("isFromCheckout").toString()
        }
        findViewById<ImageView>(R.id.imgNoLocationAlertCancel).setColorFilter(resources.getColor(R.color.secondary_text_color))
        loading = Dialog(this@MapLocationActivity)
        // This tracker is replaced by the one enableGPSAlert creates.
        gps = GPSTracker(this@MapLocationActivity)
        modelAddress = BaseModel()
    }

    /**
     * The dialog cannot be cancelled, so one button must be chosen. "No" sets up the map now.
     * "Yes" opens system settings, and the map is set up when that screen returns.
     */
    private fun enableGPSAlert() {
        // Fresh tracker so canGetLocation reflects the current provider state.
        gps = GPSTracker(this)
        if (!gps!!.canGetLocation()) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Your GPS seems to be disabled, please enable it.")
                    .setCancelable(false)
                    .setPositiveButton("Yes", { dialog, which ->
                        is_from_system = true
                        // setUpMap runs later, from onActivityResult, whatever the settings screen
                        // returns.
                        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION)
                    })
                    .setNegativeButton("No") { dialog, id ->
                        dialog.dismiss()
                        setUpMap()
                    }
            val alert = builder.create()
            alert.show()

            // Looked up after show() so that the dialog's message view exists.
            val messageText = alert.findViewById<View>(android.R.id.message) as TextView
            messageText.typeface = Global.getFontRegular()
        } else {
            setUpMap()
        }
    }

    private fun setFonts() {
        (findViewById<View>(R.id.btnApply) as TextView).typeface = Global.getFontButton()
        (findViewById<View>(R.id.txtSearchText) as TextView).typeface = Global.getFontRegular()
        (findViewById<View>(R.id.txtToolbarHeader) as TextView).typeface = Global.getFontNavBar()

    }

    /**
     * Checks Google Play services, requests the map and picks the start coordinates. The
     * permission-denied extra forces the defaults and shows the no-location banner. Otherwise a
     * GPS fix is used if either coordinate is non-zero. For example, a fix of (0.0, 0.0) falls
     * back to the defaults, but (0.0, 47.9) is kept. onMapReady uses markerLocation to position
     * the camera.
     */
    private fun setUpMap() {
        try {
            val statusCode = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(baseContext)
            if (statusCode != ConnectionResult.SUCCESS) {
                // Shows the Play services resolution dialog with request code 10; the map is not
                // set up on this path.
                val errorDialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, 10)
                errorDialog.show()

            } else {
                val fm = supportFragmentManager
                supportmapfragment = fm.findFragmentById(R.id.map) as MySupportMapFragment?
                supportmapfragment?.getMapAsync(this)
                // Only the string "yes" counts; a missing extra falls through to the GPS branch.
                if (intent.hasExtra("isFromPermissionDenied") && intent.getStringExtra("isFromPermissionDenied") == "yes") {

                    findViewById<RelativeLayout>(R.id.relNoLocationAlert).visibility = View.VISIBLE
                    markerLocation = LatLng(strDefaultLat, strDefaultLong)
                    latitude = markerLocation!!.latitude
                    longitude = markerLocation!!.longitude
                } else {
                    // A zero pair is treated as "no fix", so a point exactly at latitude 0 and
                    // longitude 0 is replaced by the defaults.
                    if (gps!!.getLatitude() != 0.0 || gps!!.getLongitude() != 0.0) {
                        markerLocation = LatLng(gps!!.getLatitude(), gps!!.getLongitude())
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    } else {
                        markerLocation = LatLng(strDefaultLat, strDefaultLong)
                        latitude = markerLocation!!.latitude
                        longitude = markerLocation!!.longitude
                    }
                }
                // Only reached with a ready map on later calls, such as on return from the
                // settings screen. In that case the new coordinates are copied and the my-location
                // button is rewired to the GPS fix.
                if (mapView == null) {
                } else {

                    updateLocation()

                    mapView?.setOnMyLocationButtonClickListener(object : GoogleMap.OnMyLocationButtonClickListener {
                        override fun onMyLocationButtonClick(): Boolean {
                            // Reads the tracker's last fix rather than the map's own location dot.
                            markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                            updateLocation()
                            // Returning false keeps the map's default behaviour of centring the
                            // camera on the user.
                            return false
                        }
                    })

                }
            }
        } catch (e: Exception) {
            // Any failure here is only logged, so the map may stay without a start point.
            e.printStackTrace()
        }
    }

    private fun getCountryName(context: Context, latitude: Double, longitude: Double): String {
        val geocoder = Geocoder(context, Locale(Global.getLanguage(this)))
        var addresses: MutableList<Address> = ArrayList()
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1)
            if (addresses != null && !addresses.isEmpty()) {
                val address = addresses[0]
                return address?.countryName.toString()
            }
        } catch (e: IOException) {
            System.out.println("country not found" + e.getLocalizedMessage())
        }

        return ""
    }

    /**
     * The toolbar home item closes the screen without a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Handles results from the search screen, the address form and the settings screen, told apart
     * by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // A missing address extra becomes an empty string.
                strAddress = data?.getStringExtra("address") ?: ""
                // Marks that the next geocode parse follows a search; a KW country code in that
                // parse clears it again.
                isSearch = true
                val placeDefault = data?.getStringExtra("place_id")  ?: ""
                // The place is resolved only when getConnectivityStatus is not 0; otherwise the
                // map stays where it was.
                if (NetworkUtil.getConnectivityStatus(this) == 0) {
                } else {
                    makeJsonRetrieveAddress(placeDefault as String)
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // do nothing
            }
        }else if (requestCode == ADD_ADDRESS_FORM) {
            if (resultCode == Activity.RESULT_OK) {
                // The form must return an addressModel extra; the non-null cast throws if it is
                // missing.
                val model = data?.extras?.get("addressModel") as AddressListingDataModel
            val intent = Intent()
            // The id is sent both as a string and inside the model so the caller can use either.
            intent.putExtra("addressID", Global.intToString(model.id))
            intent.putExtra("addressModel", model as Serializable?)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // do nothing
        }
    }else if (requestCode == REQUEST_LOCATION) {
            // Runs whether or not the user turned GPS on, so the map is always set up after the
            // prompt.
            setUpMap()
        }
    }

    /**
     * Called by TouchableWrapper. It acts only when isMapTouched is false and
     * boolAnimation_visible is unset, and then adopts the current camera centre as the chosen
     * point.
     */
    override fun onUpdateMapAfterUserInterection(isMapTouched: Boolean) {
        if (mapView != null && !boolAnimation_visible && !isMapTouched) {
            markerLocation = mapView!!.cameraPosition?.target
            updateLocation()
        }
    }

    /**
     * Copies markerLocation into latitude/longitude; a null marker makes both null, which
     * makeJsonSetAddress later replaces with the defaults.
     */
    private fun updateLocation() {
        this.latitude = markerLocation?.latitude
        this.longitude = markerLocation?.longitude
    }

    /**
     * Keeps the ready map, moves it to markerLocation at NORMAL_MAPZOOM and, only if coarse
     * location is granted, enables the location dot and its listeners. Without the permission it
     * asks for it instead, and panning then no longer updates latitude/longitude.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapView = googleMap
        if (from.equals("Edit", ignoreCase = true)) {
        } else {
            // A 10-pixel bottom padding is applied except in the "Edit" case.
            mapView?.setPadding(0, 0, 0, 10)
        }
        // markerLocation is null if setUpMap has not chosen a point yet; the camera then stays at
        // the map's default position.
        if (markerLocation != null) {
            mapView?.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, NORMAL_MAPZOOM))
            updateLocation()
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Global.requestLocationPermission(this)
        } else {
            mapView?.isMyLocationEnabled = true
            mapView?.setOnMyLocationClickListener(object : GoogleMap.OnMyLocationClickListener {
                override fun onMyLocationClick(it: Location) {
                    // A tap on the blue dot uses the tracker's fix, not the Location passed in.
                    markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                    updateLocation()
                }
            })
            mapView?.setOnMyLocationButtonClickListener(object : GoogleMap.OnMyLocationButtonClickListener {
                override fun onMyLocationButtonClick(): Boolean {
                    markerLocation = LatLng(gps!!.latitude, gps!!.longitude)
                    updateLocation()
                    return false
                }
            })
            // Every camera move clears map overlays and makes the new centre the chosen point.
            mapView?.setOnCameraChangeListener(object : GoogleMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition) {
                    mCenterLatLong = position.target
                    mapView?.clear()
                    try {
                        val mLocation = Location("")
                        mLocation.setLatitude(mCenterLatLong?.latitude?: throw NullPointerException("null cannot be cast to non-null type kotlin.Double"))
                        mLocation.setLongitude(mCenterLatLong?.longitude?: throw NullPointerException("null cannot be cast to non-null type kotlin.Double"))
                        // A centre of exactly (0,0) leaves latitude/longitude at their previous
                        // values instead of adopting it.
                        if (mCenterLatLong!!.latitude == 0.0 && mCenterLatLong!!.longitude == 0.0) {
                            val loc = Location("")
                            loc.setLatitude(latitude?: throw NullPointerException("null cannot be cast to non-null type kotlin.Double"))
                            loc.setLongitude(longitude?: throw NullPointerException("null cannot be cast to non-null type kotlin.Double"))
                        } else {
                            latitude = mCenterLatLong!!.latitude
                            longitude = mCenterLatLong!!.longitude
                        }
                    } catch (e: Exception) {
                    }

                }
            })
        }


    }

    /**
     * Sends the chosen point to the Geocoding web API with the app language, showing a blocking
     * progress dialog until the reply arrives.
     */
    private fun makeJsonSetAddress() {
        showProgressDialog(this)
        // Falls back to the defaults when both values are null or both are 0.0. For example, (0.0,
        // 0.0) becomes (strDefaultLat, strDefaultLong), while (0.0, 5.0) is kept.
        if (latitude == null && longitude == null) {
            latitude = strDefaultLat
            longitude = strDefaultLong
        } else if (latitude == 0.0 && longitude == 0.0) {
            latitude = strDefaultLat
            longitude = strDefaultLong
        }
        // Fixes markerLocation to the point actually sent, so strLocation in preparingList matches
        // the geocoded coordinates.
        markerLocation = LatLng(latitude!!, longitude!!)

        val strurl = "https://maps.googleapis.com/maps/api/geocode/json?&latlng=" + latitude + "," + longitude + "&language=" + Global.getLanguage(this) + "&key=" + resources.getString(R.string.google_map_key_live)
        // The API key is left out of the log
        Log.d("strurl Map: ", strurl.substringBefore("&key="))
        val request = object : JsonObjectRequest(Request.Method.GET, strurl, null,
                Response.Listener { response ->
                    hideProgressDialog()
                    // Parsing and navigation happen only on success; on error the dialog closes
                    // and the user stays on the map.
                    preparingList(response)
                },
                Response.ErrorListener { hideProgressDialog() }) {
        }
        // Adding request to request queue
        AppController.instance.addToRequestQueue(request, tag_json_obj)
    }


    /**
     * Builds a new BaseModel from the geocode reply. It walks every result, every address
     * component and every type, and fills each field only while it is still empty, so the first
     * match in result order wins. Any JSON error stops the walk but keeps the fields already
     * filled, and setAddress still runs.
     */
    private fun preparingList(jsonObj: JSONObject) {
        try {
            val results = jsonObj.getJSONArray("results")
            modelAddress = BaseModel()
            modelAddress!!.setLatitude(latitude.toString())
            modelAddress!!.setLongitude(longitude.toString())
            // An empty results array leaves only latitude and longitude set on the model.
            for (i in 0..results.length() - 1) {
                val component_address = results.getJSONObject(i).getJSONArray("address_components")
                for (j in 0..component_address.length() - 1) {
                    val jarr = component_address.getJSONObject(j)
                    val type = jarr.getJSONArray("types")
                    for (k in 0..type.length() - 1) {
                        // The long name of administrative_area_level_1 becomes the governorate.
                        if (type.getString(k) == "administrative_area_level_1") {
                            if (jarr.has("long_name") && (jarr.getString("long_name") != "" || jarr.getString("long_name") != null)) {
                                if (modelAddress?.getGovernorate().isNullOrEmpty()) {
                                    modelAddress?.setGovernorate(jarr.getString("long_name"))
                                }

                            }
                        }
                        // The short name of a premise becomes the building; the same component's
                        // long name also feeds the apartment below.
                        if (type.getString(k) == "premise") {
                            if (jarr.has("short_name") && (jarr.getString("short_name") != "" || jarr.getString("short_name") != null)) {
                                if (modelAddress?.getBuilding().isNullOrEmpty()) {
                                    modelAddress?.setBuilding(jarr.getString("short_name"))
                                }

                            }
                        }
                        // The first locality or sublocality short name becomes the area.
                        if (type.getString(k) == "locality" || type.getString(k) == "sublocality") {
                            if (jarr.has("short_name") && (jarr.getString("short_name") != "" || jarr.getString("short_name") != null)) {
                                if (modelAddress?.getArea().isNullOrEmpty()) {
                                    modelAddress?.setArea(jarr.getString("short_name"))
                                }

                            }
                        }
                        // The route short name becomes the street.
                        if (type.getString(k) == "route") {
                            if (jarr.has("short_name") && (jarr.getString("short_name") != "" || jarr.getString("short_name") != null)) {
                                if (modelAddress?.getStreet().isNullOrEmpty()) {
                                    modelAddress?.setStreet(jarr.getString("short_name"))
                                }
                            }
                        }
                        // The neighborhood short name becomes the block number.
                        if (type.getString(k) == "neighborhood") {
                            if (jarr.has("short_name") && (jarr.getString("short_name") != "" || jarr.getString("short_name") != null)) {
                                if (modelAddress?.getBlock_no().isNullOrEmpty()) {
                                    modelAddress?.setBlock_no(jarr.getString("short_name"))
                                }
                            }
                        }
                        // Premise, subpremise, point_of_interest, airport and park all compete for
                        // the apartment field; the earliest one in the reply is kept.
                        if (type.getString(k) == "premise" || type.getString(k) == "subpremise" || type.getString(k) == "point_of_interest" || type.getString(k) == "airport" || type.getString(k) == "park") {
                            if (jarr.has("long_name") && (jarr.getString("long_name") != "") || jarr.getString("long_name") != null) {
                                if (modelAddress?.getApartment().isNullOrEmpty()) {
                                    modelAddress?.setApartment(jarr.getString("long_name"))
                                }
                            }
                        }
                        // Country is not guarded by an empty check, so a later result's country
                        // component overwrites an earlier one.
                        if (type.getString(k) == "country") {
                            if (jarr.has("long_name") && (jarr.getString("long_name") != "") || jarr.getString("long_name") != null) {
                                if (jarr.getString("long_name").equals("kuwait", ignoreCase = true) || jarr.getString("long_name").equals("\u00d8\u00a7\u00d9\u201e\u00d9\u0192\u00d9\u02c6\u00d9\u0160\u00d8\u00aa", ignoreCase = true)) {

                                    strCountry = jarr.getString("long_name")

                                } else {
                                    strCountry = jarr.getString("long_name")
                                }
                                modelAddress!!.setCountry(strCountry)
                            }
                            if (jarr.has("short_name") && (jarr.getString("short_name") != "") || jarr.getString("short_name") != null) {
                                // The two-letter short name is stored as the country code.
                                strCountryCode = jarr.getString("short_name")
                                modelAddress!!.setCountryCode(jarr.getString("short_name"))
                                if (jarr.getString("short_name").equals("KW", ignoreCase = true)) {
                                    if (isSearch == true) {
                                        isSearch = false
                                    }
                                }
                            }
                        }
                        // The first postal_code long name becomes the postal code.
                        if (type.getString(k) == "postal_code") {
                            if (jarr.has("long_name") && (jarr.getString("long_name") != "") || jarr.getString("long_name") != null) {
                                if (modelAddress?.getPostalcode().isNullOrEmpty()) {
                                    modelAddress?.setPostalcode(jarr.getString("long_name"))
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Location text is "latitude,longitude" from markerLocation; for example, (12.5, 45.25)
        // gives "12.5,45.25".
        strLocation = markerLocation!!.latitude.toString() + "," + markerLocation!!.longitude.toString()
        setAddress()

    }

    /**
     * Both branches send the same three extras: the model, isFromCheckout and the "lat,lng" text.
     * In the add-address case they go straight back to the caller. Otherwise they go to
     * AddAddressActivity, and its result is relayed by onActivityResult.
     */
    private fun setAddress() {
        if (isFromAddAddress) {
            val intent = Intent()
            intent.putExtra("address_model", modelAddress as Serializable?)
            intent.putExtra("isFromCheckout", isFromCheckout)
            intent.putExtra("location", strLocation)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            val intent = Intent(this@MapLocationActivity, AddAddressActivity::class.java)
            intent.putExtra("address_model", modelAddress as Serializable?)
            intent.putExtra("isFromCheckout", isFromCheckout)
            intent.putExtra("location", strLocation)
            startActivityForResult(intent, ADD_ADDRESS_FORM)
        }

    }

    /**
     * Country name and code seen last during geocode parsing; they are reset only by being
     * overwritten.
     */
    private var strCountry = ""
    private var strCountryCode = ""

    /**
     * Looks up a search result's place_id with the Places details web API; network errors are
     * ignored, so the map keeps its previous point.
     */
    private fun makeJsonRetrieveAddress(place: String) {
        val strPlaceKey = "key=" + resources.getString(R.string.google_map_key_live)
        val placeUrl = "https://maps.googleapis.com/maps/api/place/details/json?placeid=$place&$strPlaceKey"
        val request = object : JsonObjectRequest(Request.Method.GET, placeUrl, null,
                Response.Listener { response -> addressListFromPlace(response) },
                Response.ErrorListener { }) {
        }
        AppController.instance.addToRequestQueue(request, tag_json_obj)
    }

    /**
     * Takes geometry.location from the place details reply as the new chosen point.
     */
    private fun addressListFromPlace(jsonObj: JSONObject) {
        try {
            val result = jsonObj.getJSONObject("result")
            val geometry: JSONObject

            geometry = result.getJSONObject("geometry")
            val location = geometry.getJSONObject("location")
            latitude = location.getDouble("lat")
            longitude = location.getDouble("lng")
            markerLocation = LatLng(latitude!!, longitude!!)
        } catch (e: Exception) {
        }

        // If parsing failed, these restore latitude/longitude from the unchanged markerLocation,
        // so a bad reply discards nothing.
        latitude = markerLocation?.latitude
        longitude = markerLocation?.longitude
        // Without a ready map only the stored coordinates change; the camera moves when onMapReady
        // runs.
        if (mapView != null) {
            mapView?.clear()
            mapView?.moveCamera(CameraUpdateFactory.newLatLngZoom(markerLocation, NORMAL_MAPZOOM))
            updateLocation()
        }
        is_from_search = false
    }

    /**
     * Maps the store code from Global to a fallback coordinate pair. Each branch accepts two or
     * three spellings of a code. "en", "ar" and any unknown code share the same final pair.
     */
    private fun getLatLonByCountry() {
        val strCurrentCode = Global.getStoreCode(this@MapLocationActivity)

        if (strCurrentCode == "KW" || strCurrentCode == "KWD") {
            strDefaultLat = 29.36972
            strDefaultLong = 47.97833
        } else if (strCurrentCode == "BH" || strCurrentCode == "BD") {
            strDefaultLat = 26.201
            strDefaultLong = 50.606998
        } else if (strCurrentCode == "QR" || strCurrentCode == "QA") {
            strDefaultLat = 25.286106
            strDefaultLong = 51.534817
        } else if (strCurrentCode == "SA" || strCurrentCode == "SAR" || strCurrentCode == "SR") {
            strDefaultLat = 24.774265
            strDefaultLong = 46.738586
        } else if (strCurrentCode == "AED" || strCurrentCode == "AE") {
            strDefaultLat = 25.276987
            strDefaultLong = 55.296249
        } else if (strCurrentCode == "en" || strCurrentCode == "ar") {
            strDefaultLat = 40.730610
            strDefaultLong = -73.935242
        } else if (strCurrentCode == "OR" || strCurrentCode == "OM") {
            strDefaultLat = 23.614328
            strDefaultLong = 58.545284
        } else if (strCurrentCode == "LB" || strCurrentCode == "USD") {
            strDefaultLat = 33.8547
            strDefaultLong = 35.8623
        } else {
            strDefaultLat = 40.730610
            strDefaultLong = -73.935242
        }
    }

    override fun onBackPressed() {
        isBackPressed = true
        super.onBackPressed()

    }

    override fun onResume() {
        super.onResume()
        if (from.equals("Edit", ignoreCase = true)) {
        }
    }

    /**
     * Builds a new full-screen, title-less loading dialog with a transparent background on each
     * call. It cannot be cancelled by back or by an outside tap, so only hideProgressDialog closes
     * it.
     */
    private fun showProgressDialog(act: Activity) {
        val convertView = act.layoutInflater.inflate(R.layout.dialog_loading, null);
        progressDialog = Dialog(act, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(convertView)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Safe to call when no dialog exists or it is already closed.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog left open by an unfinished request so it does not outlive the
        // activity window.
        hideProgressDialog()
    }

    /**
     * Address built by preparingList and sent as a Serializable extra; initializeFields gives it
     * an empty BaseModel before any reply arrives.
     */
    private var modelAddress: BaseModel? = null

}
