/*
 * Shows place suggestions for an address search field and hands the chosen one back to the caller.
 * Each text change goes through autoCompleteApi, which cancels the earlier request, builds the
 * autocomplete URL and refills the list that the adapter shows, on the main thread. A tap on a row
 * reaches onPlaceClickListener, which sets the result extras and finishes. The one disposable
 * field links the two ends: it is replaced for each request and disposed on the next change and in
 * onDestroy.
 */
package com.lanrevan.myathath.address.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.address.adapter.AutoCompleteAddressAdapter
import com.lanrevan.myathath.address.model.AutocompleteAddressListModel
import com.lanrevan.myathath.api_manager.WebServices
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

/**
 * Suggests places for the typed text. Tapping one returns RESULT_OK with the extras "address"
 * (the suggestion's text) and "place_id" to the map screen.
 */
class SearchAddressActivity : BaseActivity() {

    /**
     * Holds the one request in flight, if any; autoCompleteApi and onDestroy are the only places
     * that dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * The adapter gets this same list object, so rows are changed here in place and then announced
     * with notifyDataSetChanged.
     */
    private val arrListAddress: ArrayList<AutocompleteAddressListModel> = ArrayList()
    private var adapterAddress: AutoCompleteAddressAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_address)

        findViewById<TextView>(R.id.txtToolbarHeader).text = getString(R.string.choose_delivery_location)
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        Global.setBackArrowColor(this, findViewById<ImageView>(R.id.ivArrow), findViewById<LinearLayout>(R.id.linBackArrow))
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }

        val rvAddress = findViewById<RecyclerView>(R.id.rvAddress)
        rvAddress.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter is built on arrListAddress, so any clear and add below shows up after the
        // next notify.
        adapterAddress = AutoCompleteAddressAdapter(this, arrListAddress, onPlaceClickListener)
        rvAddress.adapter = adapterAddress

        val edtSearchAddress = findViewById<EditText>(R.id.edtSearchAddress)
        edtSearchAddress.typeface = Global.fontRegular
        // Fires on every edit, each keystroke included, and the text is trimmed first, so input of
        // only spaces counts as empty.
        edtSearchAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                autoCompleteApi(s.toString().trim())
            }
        })
    }

    /**
     * Asks for suggestions of the text; an empty text clears the list. Only the latest request
     * is kept, so an older answer cannot replace a newer one.
     */
    private fun autoCompleteApi(strInput: String) {
        // Disposing before the empty check also cancels a pending request when the field is
        // cleared, so a late answer cannot refill the emptied list.
        disposable?.dispose()
        if (strInput.isEmpty()) {
            arrListAddress.clear()
            adapterAddress?.notifyDataSetChanged()
            return
        }
        // When the connectivity status is 0 no request is made, and the list keeps its previous
        // rows.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            // The input is URL-encoded so spaces and "&" stay inside the query value, e.g. "Main
            // St & 5" becomes "Main+St+%26+5"; the map key is appended after it.
            val strUrl = WebServices.GoogleAutoComplete + URLEncoder.encode(strInput, "UTF-8") +
                    "&key=" + resources.getString(R.string.google_map_key_live)
            disposable = Global.apiService.getAutoCompleteAddressList(strUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    arrListAddress.clear()
                    // A null response or null predictions leaves the list empty after the clear
                    // above.
                    response?.predictions?.forEach {
                        // A missing main text falls back to the prediction's description, and a
                        // missing secondary text becomes "".
                        arrListAddress.add(AutocompleteAddressListModel(
                            it.structured_formatting?.secondary_text ?: "",
                            it.structured_formatting?.main_text ?: it.description,
                            it.place_id))
                    }
                    adapterAddress?.notifyDataSetChanged()
                }, { _ ->
                    Global.showSnackBar(this, resources.getString(R.string.error), findViewById<View>(R.id.rvAddress))
                })
        }
    }

    private val onPlaceClickListener = object : AutoCompleteAddressAdapter.OnPlaceClickListener {
        override fun onPlaceClicked(autocompleteAddressListModel: AutocompleteAddressListModel) {
            val intent = Intent()
            // Joins value and description, skipping null or empty parts: value "A" with
            // description null gives "A", and both empty give "".
            intent.putExtra("address", listOf(autocompleteAddressListModel.value, autocompleteAddressListModel.description)
                .filter { !it.isNullOrEmpty() }.joinToString(", "))
            // A null place id is sent as "".
            intent.putExtra("place_id", autocompleteAddressListModel.place_id ?: "")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here keeps a late answer from touching the views of a destroyed screen.
        if (disposable != null && disposable!!.isDisposed.not()) {
            disposable!!.dispose()
        }
    }
}
