/*
 * Collects a delivery address in a form and sends it to the backend, either as a new address or as
 * an edit of an existing one; the "isFromEditAddress" extra decides which. Country, governorate,
 * area and block are chosen through a chain of picker screens whose answers arrive in
 * onActivityResult. Changing one level clears every level below it, and when a level has no
 * children the lower fields become typed text instead of pickers. A map screen can return a parsed
 * address, and matchCountryState resolves its country code and region names against the server's
 * region tree. After validation passes, the integer IDs kept in fields and the texts in the edit
 * boxes are combined into the request body in addAddress or editAddress; every network call shows
 * the shared loading dialog and keeps its subscription for disposal in onDestroy.
 */
package com.lanrevan.myathath.address.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.model.AddAddressRequestModel
import com.lanrevan.myathath.address.model.AddressListingDataModel
import com.lanrevan.myathath.address.model.AllRegionsResponseModel
import com.lanrevan.myathath.address.model.AreaDataModel
import com.lanrevan.myathath.address.model.BaseModel
import com.lanrevan.myathath.address.model.BlockDataModel
import com.lanrevan.myathath.address.model.CountryResponseModel
import com.lanrevan.myathath.address.model.EditAddressRequestModel
import com.lanrevan.myathath.address.model.GovDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_address.*
import kotlinx.android.synthetic.main.alert_dialog_custom.view.*

/**
 * For adding new address
 */
class AddAddressActivity : BaseActivity() {

    // Request code for the map screen. Its reply is accepted only with RESULT_OK, unlike the
    // picker codes below.
    private val ADD_ADDRESS_REQUEST = 1001
    // Names of the country, governorate, area and block that matchCountryState resolved from a
    // parsed address. onActivityResult blanks them before a new map lookup.
    private var strCountry:String? = ""
    private var strState:String? = ""
    private var strArea:String? = ""
    private var strStreet:String? = ""
    private var strBlock:String? = ""
    // Assigned only when the edit extra equals "yes"; because it is lateinit, reading it before
    // that would throw.
    private lateinit var addressData:AddressListingDataModel
    // Filled from the "address_model" extra or from the map reply. Its countryCode drives the
    // region lookup, and its governorate, area and block_no texts are matched against the returned
    // tree.
    private lateinit var modelAddress:BaseModel
    private val requestCodeAddress = 1000
    // Request codes for the four picker screens. onActivityResult compares both the request code
    // and the result code against these values, so each picker must return its own request code as
    // the result code; a picker that answers with RESULT_OK is ignored.
    private val requestCountryCode = 300
    private val requestGovCode = 301
    private val requestAreaCode = 302
    private val requestBlockCode = 303
    private val requestCodeMap = 304
    // Request code for the runtime location permission prompt, checked again in
    // onRequestPermissionsResult.
    private val LOCATION_REQUEST_CODE = 1
    internal var isFromCheckout = false           // set when activity is opened from checkout
    // IDs of the chosen region levels. A value of 0 means nothing has been picked or the level is
    // typed freely. The picker click handlers use them as gates: a level opens only when the level
    // above holds an ID greater than 0.
    private var intCountryID = 0
    private var intGovID = 0
    private var intAreaID = 0
    private var intBlockID = 0
    // Each call to showProgressDialog replaces this loading dialog with a new one;
    // hideProgressDialog dismisses whichever instance the field holds at that moment.
    private var progressDialog: Dialog?=null
    // Makes validation call editAddress instead of addAddress.
    private var isEditAddress = false
    // 1 while the default-address checkbox is ticked and 0 otherwise; sent as the last argument of
    // both request bodies.
    private var defaultAddress = 0
    // Server ID of the address being edited, kept as text for EditAddressRequestModel. It stays
    // empty for a new address.
    private var shippingAddressId = ""
    // Location text from the launching intent or from the map reply, passed unchanged in both
    // request bodies.
    private var strLocation = ""
    // Holds the subscription of the most recent request so that onDestroy can dispose it.
    private var disposable:Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view properties used by every helper below resolve against this layout, so
        // it must be set before any of them runs.
        setContentView(R.layout.activity_add_address)
        initializeToolbar()
        // Reads the intent extras and may start the asynchronous region lookup. In edit mode it
        // also replaces the toolbar title that was just set.
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /**
     * initialize toolbar
     */
    private fun initializeToolbar()
    {
        // Default title; initializeFields switches it to the edit title when an existing address
        // is opened.
        txtToolbarHeader.text= this.getString(R.string.add_address)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this,ivArrow,linBackArrow)
    }

    /**
     * initialize the fields
     */
    private fun initializeFields()
    {
        // Only the presence of the key matters; its value is never read.
        if (intent.hasExtra("isFromCheckout")) {
            isFromCheckout=true
        }

        if(intent.hasExtra("location")){
            // toString turns a null extra value into a non-null string before it is stored.
            strLocation=intent.getStringExtra("location").toString()
        }

        // A parsed address handed over by the launching screen. Floor, building and street are
        // copied straight into the form, while country, governorate, area and block need server
        // IDs and are resolved over the network.
        if(intent.hasExtra("address_model")){
            // The cast throws if the extra holds another type, and a null value also fails this
            // non-null cast.
            modelAddress = intent.extras?.get("address_model") as BaseModel

            edtFloor.setText(modelAddress.floor)
            edtBuildingNo.setText(modelAddress.building)
            edtStreet.setText(modelAddress.street)

            // Runs asynchronously, so its callback may overwrite the region fields after this
            // method has already returned.
            matchCountryState(modelAddress)
        }

        if(intent.hasExtra("isFromEditAddress")) {
            val strEdit = intent.getStringExtra("isFromEditAddress")
            // Only the exact string "yes" turns on edit mode; any other value leaves the form in
            // add mode.
            if (strEdit == "yes") {
                isEditAddress = true
                txtToolbarHeader.text = this.getString(R.string.edit_address)
                // getSerializableExtra returns null when the key is missing, and the non-null cast
                // then throws.
                this.addressData = intent.getSerializableExtra("editAddressData") as AddressListingDataModel

                shippingAddressId = addressData.id.toString()

                edtFullName.setText(addressData.name)
                edtContactNumber.setText(addressData.mobileNumber)
                edtCountry.setText(addressData.countryName)
                edtGovernorate.setText(addressData.governorateName)
                edtArea.setText(addressData.areaName)
                edtBlock.setText(addressData.blockName)
                edtStreet.setText(addressData.street)
                edtAvenue.setText(addressData.avenue)
                edtBuildingNo.setText(addressData.building)
                edtFloor.setText(addressData.floor)
                edtFlatOffice.setText(addressData.flat)
                edtNotes.setText(addressData.notes)
                // Null region IDs become 0, which the checks below treat as a level that was typed
                // rather than picked.
                intCountryID=addressData.countryId ?: 0
                intGovID=addressData.stateId ?: 0
                intAreaID=addressData.areaId ?: 0
                intBlockID=addressData.blockId ?: 0

                // Only the value 1 ticks the box; any other value leaves defaultAddress at its
                // initial 0.
                if(addressData.isDefault == 1){
                    defaultAddress = 1
                    imgDefaultAddress.setImageResource(R.drawable.ic_checkbox_checked)
                }

                // A level saved with ID 0 had no picker list, so its saved text is made editable
                // and its picker overlay and arrow are hidden, and the same happens to every level
                // below it. For example, a null stateId gives intGovID 0, so governorate, area and
                // block all become typed fields even when areaId is set.
                if (intGovID == 0) {
                    edtGovernorate.isEnabled = true
                    edtArea.isEnabled = true
                    edtBlock.isEnabled = true
                    viewGov.visibility = View.GONE
                    viewArea.visibility = View.GONE
                    viewBlock.visibility = View.GONE
                    ivArrowGovernorate.visibility = View.GONE
                    ivArrowArea.visibility = View.GONE
                    ivArrowBlock.visibility = View.GONE
                }
                if (intAreaID == 0) {
                    edtArea.isEnabled = true
                    edtBlock.isEnabled = true
                    viewArea.visibility = View.GONE
                    viewBlock.visibility = View.GONE
                    ivArrowArea.visibility = View.GONE
                    ivArrowBlock.visibility = View.GONE
                }
                if (intBlockID == 0) {
                    edtBlock.isEnabled = true
                    viewBlock.visibility = View.GONE
                    ivArrowBlock.visibility = View.GONE
                }
            }
        }

        // Uppercases the hint of every field that already holds text. This is the same state the
        // focus listeners give a filled field after it loses focus; empty fields keep the hint
        // from the layout.
        if (!edtFullName.text.isNullOrEmpty())
            ilFullName.hint=resources.getString(R.string.full_name_hint_star).toUpperCase()

        if (!edtContactNumber.text.isNullOrEmpty())
            ilContactNumber.hint=resources.getString(R.string.contact_number_hint_star).toUpperCase()
        if (!edtCountry.text.isNullOrEmpty())
            ilCountry.hint=resources.getString(R.string.country_hint_star).toUpperCase()
        if (!edtGovernorate.text.isNullOrEmpty())
            ilGovernorate.hint=resources.getString(R.string.governorate_hint_star).toUpperCase()
        if (!edtArea.text.isNullOrEmpty())
            ilArea.hint=resources.getString(R.string.area_hint_star).toUpperCase()
        if (!edtBlock.text.isNullOrEmpty())
            ilBlock.hint=resources.getString(R.string.block_hint_star).toUpperCase()
        if (!edtStreet.text.isNullOrEmpty())
            ilStreet.hint=resources.getString(R.string.street_hint_star).toUpperCase()
        if (!edtAvenue.text.isNullOrEmpty())
            ilAvenue.hint=resources.getString(R.string.avenue_hint).toUpperCase()
        if (!edtBuildingNo.text.isNullOrEmpty())
            ilBuildingNo.hint=resources.getString(R.string.building_no_hint).toUpperCase()
        if (!edtFloor.text.isNullOrEmpty())
            ilFloor.hint=resources.getString(R.string.floor_hint).toUpperCase()
        if (!edtFlatOffice.text.isNullOrEmpty())
            ilFlatOffice.hint=resources.getString(R.string.flat_office_number).toUpperCase()
        if (!edtNotes.text.isNullOrEmpty())
            ilNotes.hint=resources.getString(R.string.notes).toUpperCase()
    }

    /**
     * set fonts to text views
     */
    private fun setFonts()
    {
        // Each label and its edit text get the regular font. The header, the map link and the save
        // button each use their own getter from Global.
        txtToolbarHeader.typeface = Global.getFontNavBar()
        ilFullName.typeface=Global.getFontRegular()
        edtFullName.typeface = Global.getFontRegular()
        ilContactNumber.typeface=Global.getFontRegular()
        edtContactNumber.typeface = Global.getFontRegular()
        ilCountry.typeface=Global.getFontRegular()
        edtCountry.typeface = Global.getFontRegular()
        ilGovernorate.typeface=Global.getFontRegular()
        edtGovernorate.typeface = Global.getFontRegular()
        ilArea.typeface=Global.getFontRegular()
        edtArea.typeface = Global.getFontRegular()
        ilBlock.typeface=Global.getFontRegular()
        edtBlock.typeface = Global.getFontRegular()
        ilStreet.typeface=Global.getFontRegular()
        edtStreet.typeface = Global.getFontRegular()
        ilAvenue.typeface=Global.getFontRegular()
        edtAvenue.typeface = Global.getFontRegular()
        ilBuildingNo.typeface=Global.getFontRegular()
        edtBuildingNo.typeface = Global.getFontRegular()
        ilFloor.typeface=Global.getFontRegular()
        edtFloor.typeface = Global.getFontRegular()
        ilFlatOffice.typeface=Global.getFontRegular()
        edtFlatOffice.typeface = Global.getFontRegular()
        ilNotes.typeface=Global.getFontRegular()
        edtNotes.typeface = Global.getFontRegular()
        txtDefaultAddress.typeface = Global.getFontRegular()
        txtPickLocationUsingMap.typeface = Global.getFontMedium()
        txtSaveAddress.typeface = Global.getFontButton()
    }

    /**
     * set listeners to views
     */
    private fun onClickListeners()
    {
        linBackArrow.setOnClickListener(){
            onBackPressed()
        }
        txtSaveAddress.setOnClickListener(){
            // No request starts unless every required field passes validation.
            validation()
        }
        // Every text field gets a listener of the same shape. When the field gains focus, the hint
        // is uppercased and the divider turns to the selected colour. When it loses focus, the
        // hint stays uppercased only if the field has text, otherwise it returns to the resource's
        // own case, and the divider goes back to the unselected colour.
        edtFullName.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtFullName.text.isNullOrEmpty())
                        ilFullName.hint=resources.getString(R.string.full_name_hint_star).toUpperCase()
                    else
                        ilFullName.hint = resources.getString(R.string.full_name_hint_star)


                    viewDivLineFullName.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilFullName.hint = resources.getString(R.string.full_name_hint_star).toUpperCase()
                    viewDivLineFullName.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Same hint and divider handling as the name field, applied to the contact number and its
        // own divider.
        edtContactNumber.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtContactNumber.text.isNullOrEmpty())
                        ilContactNumber.hint=resources.getString(R.string.contact_number_hint_star).toUpperCase()
                    else
                        ilContactNumber.hint = resources.getString(R.string.contact_number_hint_star)


                    viewDivLineContactNumber.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilContactNumber.hint = resources.getString(R.string.contact_number_hint_star).toUpperCase()
                    viewDivLineContactNumber.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Same handling for the country field and its divider.
        edtCountry.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtCountry.text.isNullOrEmpty())
                        ilCountry.hint=resources.getString(R.string.country_hint_star).toUpperCase()
                    else
                        ilCountry.hint = resources.getString(R.string.country_hint_star)


                    viewDivLineCountry.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilCountry.hint = resources.getString(R.string.country_hint_star).toUpperCase()
                    viewDivLineCountry.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // While their pickers are active, the governorate, area and block fields are disabled by
        // the onXChange methods. These listeners therefore take effect only in the typed mode
        // those methods set.
        edtGovernorate.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtGovernorate.text.isNullOrEmpty())
                        ilGovernorate.hint=resources.getString(R.string.governorate_hint_star).toUpperCase()
                    else
                        ilGovernorate.hint = resources.getString(R.string.governorate_hint_star)


                    viewDivLineGovernorate.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilGovernorate.hint = resources.getString(R.string.governorate_hint_star).toUpperCase()
                    viewDivLineGovernorate.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        edtArea.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtArea.text.isNullOrEmpty())
                        ilArea.hint=resources.getString(R.string.area_hint_star).toUpperCase()
                    else
                        ilArea.hint = resources.getString(R.string.area_hint_star)


                    viewDivLineArea.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilArea.hint = resources.getString(R.string.area_hint_star).toUpperCase()
                    viewDivLineArea.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        edtBlock.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtBlock.text.isNullOrEmpty())
                        ilBlock.hint=resources.getString(R.string.block_hint_star).toUpperCase()
                    else
                        ilBlock.hint = resources.getString(R.string.block_hint_star)


                    viewDivLineBlock.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilBlock.hint = resources.getString(R.string.block_hint_star).toUpperCase()
                    viewDivLineBlock.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        edtStreet.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtStreet.text.isNullOrEmpty())
                        ilStreet.hint=resources.getString(R.string.street_hint_star).toUpperCase()
                    else
                        ilStreet.hint = resources.getString(R.string.street_hint_star)


                    viewDivLineStreet.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilStreet.hint = resources.getString(R.string.street_hint_star).toUpperCase()
                    viewDivLineStreet.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // The fields that validation requires use the _star hint strings. Avenue, building, floor,
        // flat and notes are not checked there, and they use hint strings without that suffix.
        edtAvenue.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtAvenue.text.isNullOrEmpty())
                        ilAvenue.hint=resources.getString(R.string.avenue_hint).toUpperCase()
                    else
                        ilAvenue.hint = resources.getString(R.string.avenue_hint)


                    viewDivLineAvenue.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilAvenue.hint = resources.getString(R.string.avenue_hint).toUpperCase()
                    viewDivLineAvenue.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        edtBuildingNo.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtBuildingNo.text.isNullOrEmpty())
                        ilBuildingNo.hint=resources.getString(R.string.building_no_hint).toUpperCase()
                    else
                        ilBuildingNo.hint = resources.getString(R.string.building_no_hint)


                    viewDivLineBuildingNo.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilBuildingNo.hint = resources.getString(R.string.building_no_hint).toUpperCase()
                    viewDivLineBuildingNo.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        edtFloor.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtFloor.text.isNullOrEmpty())
                        ilFloor.hint=resources.getString(R.string.floor_hint).toUpperCase()
                    else
                        ilFloor.hint = resources.getString(R.string.floor_hint)


                    viewDivLineFloor.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilFloor.hint = resources.getString(R.string.floor_hint).toUpperCase()
                    viewDivLineFloor.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        edtFlatOffice.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtFlatOffice.text.isNullOrEmpty())
                        ilFlatOffice.hint=resources.getString(R.string.flat_office_number).toUpperCase()
                    else
                        ilFlatOffice.hint = resources.getString(R.string.flat_office_number)


                    viewDivLineFlatOffice.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilFlatOffice.hint = resources.getString(R.string.flat_office_number).toUpperCase()
                    viewDivLineFlatOffice.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        edtNotes.setOnFocusChangeListener(object : View.OnFocusChangeListener{
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtNotes.text.isNullOrEmpty())
                        ilNotes.hint=resources.getString(R.string.notes).toUpperCase()
                    else
                        ilNotes.hint = resources.getString(R.string.notes)


                    viewDivLineNotes.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilNotes.hint = resources.getString(R.string.notes).toUpperCase()
                    viewDivLineNotes.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Toggles defaultAddress between 0 and 1 and swaps the checkbox image. The value reaches
        // the server only when the address is saved.
        imgDefaultAddress.setOnClickListener()
        {
            if (defaultAddress == 1) {
                defaultAddress = 0
                imgDefaultAddress.setImageResource(R.drawable.ic_checkbox_unchecked)
            } else {
                defaultAddress = 1
                imgDefaultAddress.setImageResource(R.drawable.ic_checkbox_checked)
            }
        }
        viewCountry.setOnClickListener()
        {
            // The picker receives the current country ID, which is 0 when none has been chosen
            // yet.
            val intent = Intent(this, CountryListActivity::class.java)
            intent.putExtra("countryID", intCountryID)
            startActivityForResult(intent, requestCountryCode)
        }
        viewGov.setOnClickListener()
        {
            // Each deeper picker needs the ID of the level above; while that ID is 0 the user gets
            // the matching error snackbar instead. When a country has no states,
            // onCountryChange(false) hides this overlay, so the handler cannot be reached.
            if (intCountryID > 0) {
                val intent = Intent(this, GovListActivity::class.java)
                intent.putExtra("countryID", intCountryID)
                intent.putExtra("govID", intGovID)
                startActivityForResult(intent, requestGovCode)
            } else {
                Global.showSnackBar(this,resources.getString(R.string.error_country),relMainHolder)
            }
        }
        viewArea.setOnClickListener()
        {
            // The area list is keyed by the governorate ID alone, not by the country.
            if (intGovID > 0) {
                val intent = Intent(this, AreaListActivity::class.java)
                intent.putExtra("govID", intGovID)
                intent.putExtra("areaID", intAreaID)
                startActivityForResult(intent, requestAreaCode)
            } else {
                Global.showSnackBar(this,resources.getString(R.string.error_governorate),relMainHolder)
            }
        }
        viewBlock.setOnClickListener()
        {
            // The block list is keyed by the area ID alone.
            if (intAreaID > 0) {
                val intent = Intent(this, BlockListActivity::class.java)
                intent.putExtra("areaID", intAreaID)
                intent.putExtra("blockID", intBlockID)
                startActivityForResult(intent, requestBlockCode)
            } else {
                Global.showSnackBar(this,resources.getString(R.string.error_area),relMainHolder)
            }
        }

        linPickLocationUsingMap.setOnClickListener()
        {
            // The map opens when either fine or coarse location is already granted. Only when both
            // are missing is the fine permission requested.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // After the user grants the permission, nothing opens automatically; the user has
                // to tap the link again.
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_REQUEST_CODE)
            } else {
                val intent = Intent(this, MapLocationActivity::class.java)
                // Marks this map launch as coming from the address form. The reply comes back
                // under ADD_ADDRESS_REQUEST with RESULT_OK.
                intent.putExtra("addAddress", "yes")
                startActivityForResult(intent,ADD_ADDRESS_REQUEST)
            }
        }
    }

    /**
     * requesting for permissions from user
     */
    private fun requestPermission(permissionType: String, requestCode: Int) {
        // Wraps the single permission in the array that requestPermissions expects. The answer
        // arrives in onRequestPermissionsResult under the same code.
        ActivityCompat.requestPermissions(this, arrayOf(permissionType), requestCode)
    }

    // result of the permission request
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A grant causes no action here; only a denial is handled below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // empty result or first permission not granted means location permission was denied
        if (requestCode == LOCATION_REQUEST_CODE && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            showPermissionDeniedAlert() // function calling to open alert
        }
    }

    /**
     * shows alert when location permission is denied
     */
    private fun showPermissionDeniedAlert() {
        // Inflates the shared custom alert layout and fills in its title, message and two buttons
        // at runtime. The optional parts of the layout are switched to visible further down.
        val mDialogBuilder = LayoutInflater.from(this).inflate(R.layout.alert_dialog_custom, null)
        val builder = AlertDialog.Builder(this).setView(mDialogBuilder).show()
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        builder.show()
        mDialogBuilder.txtAlertTitle.text = resources.getString(R.string.location_permission)
        mDialogBuilder.txtAlertMessage.text = resources.getString(R.string.allow_permission)
        mDialogBuilder.txtPositive.text = resources.getString(R.string.yes)
        mDialogBuilder.txtNegative.text = resources.getString(R.string.no)
        mDialogBuilder.txtAlertMessage.visibility = View.VISIBLE
        mDialogBuilder.txtNegative.visibility = View.VISIBLE
        mDialogBuilder.viewVerticalDivLine.visibility = View.VISIBLE
        mDialogBuilder.txtAlertTitle.visibility = View.VISIBLE
        // Sets the button row's total weight to 2 now that both buttons and the divider are
        // visible.
        mDialogBuilder.linButtons.weightSum = 2f
        mDialogBuilder.txtAlertTitle.typeface = Global.getFontBold()
        mDialogBuilder.txtAlertMessage.typeface = Global.getFontRegular()
        mDialogBuilder.txtNegative.typeface = Global.getFontButton()
        mDialogBuilder.txtPositive.typeface = Global.getFontButton()
        // The width comes from Global.getDimension with 230 and the height wraps the content. The
        // window background is then replaced with a transparent colour resource.
        builder.window!!.setLayout(Global.getDimension(this, 230), LinearLayout.LayoutParams.WRAP_CONTENT)
        builder.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))
        mDialogBuilder.txtPositive.setOnClickListener {
            builder.dismiss()
            // Opens this app's own details page in the system settings, where the user can grant
            // the permission by hand. The "package" URI built from packageName selects the page.
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
        // Declining only closes the dialog; the map stays unavailable until the permission is
        // granted.
        mDialogBuilder.txtNegative.setOnClickListener {
            builder.dismiss()
        }
    }


    private fun validation()
    {
        // Checks the required fields from top to bottom and stops at the first failure with a
        // single snackbar, so the user sees one error at a time. The contact number is checked
        // only for length, 8 to 12 characters inclusive: "12345678" passes, while a 7-character or
        // a 13-character number fails.
        if (edtFullName.text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.error_enter_name),relMainHolder)
        } else if (edtContactNumber.text.toString().isEmpty() || edtContactNumber.text.toString().length < 8 || edtContactNumber.text.toString().length > 12){
            Global.showSnackBar(this, resources.getString(R.string.error_phone),relMainHolder)
        } else if (edtCountry.text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.error_country),relMainHolder)
        } else if (edtGovernorate.text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.error_governorate),relMainHolder)
        } else if (edtArea.text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.error_area),relMainHolder)
        } else if (edtBlock.text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.error_block),relMainHolder)
        } else if (edtStreet.text.toString().isEmpty()){
            Global.showSnackBar(this, resources.getString(R.string.error_street),relMainHolder)
        }else{
            // Only when every check passes is the request sent: an update when editing, otherwise
            // a new address.
            if(!isEditAddress) {
                addAddress()
            }else {
                editAddress()
            }
        }
    }

    private fun addAddress(){
        // A connectivity status of 0 makes the method return without a dialog, a request or any
        // message.
        if (NetworkUtil.getConnectivityStatus(this)!= 0){
            showProgressDialog(this)
            // The arguments are positional and must follow AddAddressRequestModel's constructor
            // order. The region IDs travel alongside the field texts, so a typed level goes out
            // with ID 0 and its text.
            val body = AddAddressRequestModel(Global.getLanguage(this),edtFullName.text.toString()
                , Global.getUserID(this),intCountryID, intGovID
                ,edtGovernorate.text.toString(),intAreaID,edtArea.text.toString(), intBlockID
                ,edtBlock.text.toString(),edtStreet.text.toString(),edtAvenue.text.toString()
                ,edtBuildingNo.text.toString(),edtFloor.text.toString(),edtFlatOffice.text.toString()
                ,"",edtContactNumber.text.toString(),"","",edtNotes.text.toString(),strLocation,defaultAddress)
            // The call runs on the IO scheduler and delivers on the main thread, so both consumers
            // may touch views. Success goes to AddAddressConsumer with this activity; failure
            // hides the loader and shows a generic error.
            disposable = Global.getApiService().addAddress("add-address", body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AddAddressConsumer(this), Consumer<Throwable>
                    { throwable -> hideProgressDialog()
                            Global.showSnackBar(this, resources.getString(R.string.error),relMainHolder)
                    })
        }
    }

    /**
     * api for editing address
     */
    private fun editAddress(){
        // Without connectivity this also returns silently, exactly like addAddress.
        if (NetworkUtil.getConnectivityStatus(this)!= 0){
            showProgressDialog(this)
            // Carries the same form data as addAddress plus shippingAddressId, but in
            // EditAddressRequestModel's own positional order. Here the user ID follows the country
            // ID, the area name comes before the area ID, and the block name comes after the flat
            // field instead of after the block ID.
            val body = EditAddressRequestModel(Global.getLanguage(this),shippingAddressId,edtFullName.text.toString()
                    ,intCountryID, Global.getUserID(this), intGovID
                    ,edtGovernorate.text.toString(),edtArea.text.toString(),intAreaID, intBlockID
                    ,edtStreet.text.toString(),edtAvenue.text.toString()
                    ,edtBuildingNo.text.toString(),edtFloor.text.toString(),edtFlatOffice.text.toString()
                    ,"",edtBlock.text.toString(),edtContactNumber.text.toString(),"","",edtNotes.text.toString(),strLocation,defaultAddress)

            // Same threading as the add call; success goes to AddAddressEditConsumer, and failure
            // hides the loader and shows a generic error.
            disposable = Global.getApiService().editAddress("edit-address", body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AddAddressEditConsumer(this), Consumer<Throwable>
                    { throwable -> hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error),relMainHolder)
                    })
        }
    }
    private fun countryListApi()
    {
        if (NetworkUtil.getConnectivityStatus(this)!= 0) {
            showProgressDialog(this)
            // Fetches the country list in the current language. Each entry's iso is compared with
            // the country code stored in shared preferences under Constants.PREFS_COUNTRY_CODE.
            disposable = Global.getApiService().countryList("get-countries?lang=${Global.getLanguage(this)}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<CountryResponseModel>
                    { countryListResponseModel ->

                        hideProgressDialog()
                        if (countryListResponseModel != null) {
                            // Status 1 counts as success. Any other status shows the server's
                            // message, or an empty text when the message is null.
                            if (countryListResponseModel.status != null && countryListResponseModel.status == 1) {
                                // Walks every entry; if several share the stored iso, the last one
                                // wins, because each match overwrites the text and the ID.
                                for (i in 0 until (countryListResponseModel.data?.size ?: 0)){
                                    if (countryListResponseModel.data?.get(i)?.iso == Global.getStringFromSharedPref(this,
                                            Constants.PREFS_COUNTRY_CODE)) {
                                        edtCountry.setText(countryListResponseModel.data!!.get(i)?.name ?: "")
                                        if (!edtCountry.text.isNullOrEmpty())
                                            ilCountry.hint=resources.getString(R.string.country_hint_star).toUpperCase()
                                        intCountryID = countryListResponseModel.data!!.get(i)?.id ?: 0
                                        val hasGov = countryListResponseModel.data!!.get(i)?.hasState
                                        // Only an explicit false opens the lower levels for
                                        // typing; a null hasState leaves them as they were. This
                                        // does not call onCountryChange, so the lower IDs are not
                                        // reset here.
                                        if(hasGov == false){
                                            edtGovernorate.isEnabled = true
                                            edtArea.isEnabled = true
                                            edtBlock.isEnabled = true
                                            viewGov.visibility = View.GONE
                                            viewArea.visibility = View.GONE
                                            viewBlock.visibility = View.GONE
                                            ivArrowGovernorate.visibility = View.GONE
                                            ivArrowArea.visibility = View.GONE
                                            ivArrowBlock.visibility = View.GONE
                                        }
                                    }
                                }
                            }else{
                                Global.showSnackBar(this, countryListResponseModel.message ?: "",relMainHolder)

                            }
                        } else {
                            Global.showSnackBar(this, resources.getString(R.string.error),relMainHolder)
                        }
                    }, Consumer<Throwable>
                    { _ ->  hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error),relMainHolder)
                    })
        }
    }

    // calling function if selected anything
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch requires a matching request code and result code and non-null data; a
        // cancelled picker leaves the form unchanged.
        if (requestCode == requestCountryCode && resultCode == requestCountryCode && data != null) {
            // Both the name and the ID must be present; otherwise the reply is ignored.
            if (data.hasExtra("countryName") && data.hasExtra("countryID")) {
                edtCountry.setText(data.getStringExtra("countryName"))

                if (!edtCountry.text.isNullOrEmpty())
                    ilCountry.hint=resources.getString(R.string.country_hint_star).toUpperCase()

                intCountryID = data.getIntExtra("countryID", 0)
                // A missing hasGov counts as false, so the lower levels become typed fields.
                // onCountryChange also clears the governorate, area and block IDs and texts.
                onCountryChange(data.hasExtra("hasGov") && data.getBooleanExtra("hasGov", false))
            }
        } else if (requestCode == requestGovCode && resultCode == requestGovCode && data != null) {
            if (data.hasExtra("govName") && data.hasExtra("govID")) {
                edtGovernorate.setText(data.getStringExtra("govName"))

                if (!edtGovernorate.text.isNullOrEmpty())
                    ilGovernorate.hint=resources.getString(R.string.governorate_hint_star).toUpperCase()

                intGovID = data.getIntExtra("govID", 0)
                // Same pattern one level down: picking a governorate clears the area and the
                // block.
                onStateChange(data.hasExtra("hasArea") && data.getBooleanExtra("hasArea", false))
            }
        } else if (requestCode == requestAreaCode && resultCode == requestAreaCode && data != null) {
            if (data.hasExtra("areaName") && data.hasExtra("areaID")) {
                edtArea.setText(data.getStringExtra("areaName"))

                if (!edtArea.text.isNullOrEmpty())
                    ilArea.hint=resources.getString(R.string.area_hint_star).toUpperCase()

                intAreaID = data.getIntExtra("areaID", 0)
                // Picking an area clears only the block.
                onAreaChange(data.hasExtra("hasBlock") && data.getBooleanExtra("hasBlock", false))
            }
        } else if (requestCode == requestBlockCode && resultCode == requestBlockCode && data != null) {
            if (data.hasExtra("blockName") && data.hasExtra("blockID")) {
                edtBlock.setText(data.getStringExtra("blockName"))
                if (!edtBlock.text.isNullOrEmpty())
                    ilBlock.hint=resources.getString(R.string.block_hint_star).toUpperCase()
                // The block is the last level, so nothing below it needs resetting.
                intBlockID = data.getIntExtra("blockID", 0)

            }
        }
        else if (requestCode == ADD_ADDRESS_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // The map returns a newly parsed address; the same cast rules as in initializeFields
            // apply.
            modelAddress = data.extras?.get("address_model") as BaseModel
            // Replaces the location that is sent with the next save.
            strLocation = data.extras?.getString("location").toString()

            // Clears every region ID and the country text. onCountryChange(true) then clears the
            // lower texts and restores all three picker overlays, so no value from the previous
            // address survives if the lookup below fails or finds no match.
            intAreaID =0
            intGovID = 0
            intBlockID  = 0
            intCountryID = 0
            edtCountry.setText("")
            onCountryChange(true)
            strStreet = ""
            strArea = ""
            strBlock = ""
            strState = ""
            strCountry = ""

            edtFloor.setText(modelAddress.floor)
            edtBuildingNo.setText(modelAddress.building)
            edtStreet.setText(modelAddress.street)

            // Refills whichever levels it can match. Unmatched levels stay empty, in picker or
            // typed mode according to their parent's child count.
            matchCountryState(modelAddress)
        }
    }

    private fun onAreaChange(hasBlocks: Boolean) {
        // Turns the block back into an empty picker-backed field. When the area has no blocks, the
        // field becomes typed instead. The area ID is left alone, so callers assign intAreaID
        // separately.
        intBlockID = 0
        edtBlock.setText("")
        edtBlock.isEnabled = false
        viewBlock.visibility = View.VISIBLE
        ivArrowBlock.visibility = View.VISIBLE
        if (!hasBlocks) {
            edtBlock.isEnabled = true
            viewBlock.visibility = View.GONE
            ivArrowBlock.visibility = View.GONE
        }
    }


    private fun onStateChange(hasAreas: Boolean) {
        // Resets area and block the same way. The governorate ID is untouched, which is why
        // matchCountryState can call this before assigning intGovID.
        intAreaID = 0
        intBlockID = 0
        edtArea.setText("")
        edtBlock.setText("")
        edtArea.isEnabled = false
        edtBlock.isEnabled = false
        viewArea.visibility = View.VISIBLE
        viewBlock.visibility = View.VISIBLE
        ivArrowArea.visibility = View.VISIBLE
        ivArrowBlock.visibility = View.VISIBLE
        if (!hasAreas) {
            edtArea.isEnabled = true
            edtBlock.isEnabled = true
            viewArea.visibility = View.GONE
            viewBlock.visibility = View.GONE
            ivArrowArea.visibility = View.GONE
            ivArrowBlock.visibility = View.GONE
        }
    }


    private fun onCountryChange(hasStates: Boolean) {
        // Resets all three levels below country. It zeroes the lower IDs, so it must run before
        // any of them is assigned. With hasStates false, every lower field is enabled for typing
        // and its overlay and arrow are hidden, which leaves IDs 0 for the request.
        intGovID = 0
        intAreaID = 0
        intBlockID = 0
        edtGovernorate.setText("")
        edtArea.setText("")
        edtBlock.setText("")
        edtGovernorate.isEnabled = false
        edtArea.isEnabled = false
        edtBlock.isEnabled = false
        viewGov.visibility = View.VISIBLE
        viewArea.visibility = View.VISIBLE
        viewBlock.visibility = View.VISIBLE
        ivArrowGovernorate.visibility = View.VISIBLE
        ivArrowArea.visibility = View.VISIBLE
        ivArrowBlock.visibility = View.VISIBLE
        if (!hasStates) {
            edtGovernorate.isEnabled = true
            edtArea.isEnabled = true
            edtBlock.isEnabled = true
            viewGov.visibility = View.GONE
            viewArea.visibility = View.GONE
            viewBlock.visibility = View.GONE
            ivArrowGovernorate.visibility = View.GONE
            ivArrowArea.visibility = View.GONE
            ivArrowBlock.visibility = View.GONE
        }
    }

    private fun matchCountryState(baseModel: BaseModel){
        // Without connectivity no lookup happens and the form keeps whatever it already had.
        if (NetworkUtil.getConnectivityStatus(this)!= 0) {
            showProgressDialog(this)
            // Asks for the country by the model's countryCode and receives its whole region tree
            // in one response. The method then descends through governorate, area and block by
            // name matching, trying each level only if the level above matched.
            disposable = Global.getApiService().allRegions("get-country-iso?lang=${Global.getLanguage(this)}&iso=${baseModel.countryCode}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<AllRegionsResponseModel> {

                        hideProgressDialog()
                        // Any response other than status 1 with data is dropped silently after the
                        // loader is hidden.
                        if (it != null && it.status != null && it.status==1 && it.data!=null) {
                            intCountryID = it.data!!.id?:0
                            strCountry =it.data!!.name.toString()

                            edtCountry.setText(strCountry)
                            if (!edtCountry.text.isNullOrEmpty())
                                ilCountry.hint=resources.getString(R.string.country_hint_star).toUpperCase()


                            // Elvis binds tighter than the comparison, so this reads (size ?: 0) >
                            // 0: a null or empty states list gives false and turns on typed
                            // fields. onCountryChange also zeroes the lower IDs before they are
                            // assigned below.
                            onCountryChange(it.data!!.states?.size ?:0>0)


                            val govs = it.data!!.states
                            if (!govs.isNullOrEmpty()){
                                // Word-level match against the model's governorate name; only the
                                // first result is used.
                                val result = matchGov(baseModel.governorate,govs)
                                if (result.isNotEmpty()){
                                    // Called before intGovID is set, because onStateChange resets
                                    // only the area and the block.
                                    onStateChange(result[0].areas?.size?:0 >0)
                                    intGovID = result[0].id?:0
                                    strState = result[0].name.toString()

                                    edtGovernorate.setText(strState)
                                    if (!edtGovernorate.text.isNullOrEmpty())
                                        ilGovernorate.hint=resources.getString(R.string.governorate_hint_star).toUpperCase()

                                    val areas = result[0].areas
                                    // Skips area matching when the governorate has no area list.
                                    val areaResut = if (areas != null) matchArea(baseModel.area,areas) else null

                                    if (!areaResut.isNullOrEmpty()){
                                        onAreaChange(areaResut[0]?.block?.size ?:0 >0)
                                        intAreaID = areaResut[0]?.id?:0
                                        strArea = areaResut[0]?.name.toString()

                                        edtArea.setText(strArea)
                                        if (!edtArea.text.isNullOrEmpty())
                                            ilArea.hint=resources.getString(R.string.area_hint_star).toUpperCase()

                                        val blocks = areaResut[0]?.block

                                        // Blocks need a whole-name match ignoring case, unlike the
                                        // word match used for governorate and area: "Block 5"
                                        // matches "block 5", but "5" does not. When block_no is
                                        // null, the comparison is null against a string and never
                                        // succeeds.
                                        val blockResult :List<BlockDataModel>? = blocks?.filter { block ->
                                            baseModel.block_no?.toLowerCase() == block.name.toString().toLowerCase()
                                        }

                                        if (!blockResult.isNullOrEmpty()){
                                            intBlockID = blockResult[0].id?:0
                                            strBlock =blockResult[0].name.toString()

                                            edtBlock.setText(strBlock)

                                            if (!edtBlock.text.isNullOrEmpty())
                                                ilBlock.hint=resources.getString(R.string.block_hint_star).toUpperCase()
                                        }
                                    }
                                }

                            }
                        }
                    }, Consumer<Throwable>
                    {
                        // Logs the stack trace, then hides the loader and shows a generic error.
                        it.printStackTrace()
                        println(Unit)
                        hideProgressDialog()
                        Global.showSnackBar(this, resources.getString(R.string.error),relMainHolder)

                    })
        }
    }

    private fun matchGov(governorate:String?,govs:ArrayList<GovDataModel>?):ArrayList<GovDataModel>{
        // The input must be non-null, because !! throws otherwise. The input and each governorate
        // name are split on single spaces, and a governorate is kept when any word of its name
        // equals any input word. Example: input "North Hills" against names "Hills", "North Bay"
        // and "Capital" yields "Hills" and "North Bay" in list order, and the caller takes the
        // first.
        val stringList = governorate!!.split(" ")
        val result = ArrayList<GovDataModel>()
        for (a in 0 until govs!!.size){
            val strings = govs[a].name.toString().split(" ")
            strings.forEach {
                for (str in stringList) {
                    // equals with ignoreCase true compares case-insensitively. The break ends the
                    // scan of input words as soon as this name word has matched.
                    if (str.toLowerCase().equals(it.toLowerCase(),true)){
                        result.add(govs[a])
                        break
                    }
                }


            }
        }
       return result
    }

    private fun matchArea(area:String?,govs:ArrayList<AreaDataModel>?):ArrayList<AreaDataModel>{
        // Applies the same word-level match as matchGov to area names, with the same non-null
        // requirement on both arguments.
        val stringList = area!!.split(" ")
        val result = ArrayList<AreaDataModel>()
        for (a in 0 until govs!!.size){
            val strings = govs[a].name.toString().split(" ")
            strings.forEach {
                for (str in stringList) {
                    if (str.toLowerCase().equals(it.toLowerCase(),true)){
                        result.add(govs[a])
                        break
                    }

                }


            }
        }
        return result
    }

    override fun onResume() {
        super.onResume()
        // Re-applies the uppercase hint to the four region fields. Their text is set in code by
        // pickers and lookups rather than by typing, so no focus change has updated their hints.
        if (!edtCountry.text.isNullOrEmpty())
            ilCountry.hint=resources.getString(R.string.country_hint_star).toUpperCase()
        if (!edtGovernorate.text.isNullOrEmpty())
            ilGovernorate.hint=resources.getString(R.string.governorate_hint_star).toUpperCase()
        if (!edtArea.text.isNullOrEmpty())
            ilArea.hint=resources.getString(R.string.area_hint_star).toUpperCase()
        if (!edtBlock.text.isNullOrEmpty())
            ilBlock.hint=resources.getString(R.string.block_hint_star).toUpperCase()
    }

    /**
     * shows the progress dialog
     */
    private fun showProgressDialog(activity: Activity) {
        // Builds a fresh loader from dialog_loading with the MyTheme style, no title and a
        // transparent window. Because the dialog is new, the isShowing check passes and it is
        // shown.
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(activity, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(dialogView)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            // Cancellation by back press or outside touch is turned off, so only
            // hideProgressDialog closes the loader.
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    // Internal, so other classes in the module can close the loader. It acts only when the current
    // dialog is showing.
    internal fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }
    // dispose the pending request when the activity is destroyed
    override fun onDestroy() {
        super.onDestroy()
        // Stops callbacks of the latest request from reaching views of a destroyed activity.
        if(disposable!=null&&!disposable!!.isDisposed){
            disposable!!.dispose()
        }
        // Closes a loader that is still showing, so its window is not left attached to a finished
        // activity.
        hideProgressDialog()
    }

}
