/*
 * Runs a search screen: each edit of the query field schedules a suggestion request after a 600 ms
 * pause, and the reply is split into product, category, shop and brand lists, each shown by its
 * own RecyclerView section. When the query is empty, the screen shows recent searches read from
 * DBHelper instead. The timer and disposable fields are shared between the text listener,
 * performSearch and onDestroy, so that a pending timer or request is cancelled before a new one
 * starts. Tapping any result opens a detail or listing screen and records the item as a recent
 * search.
 */
package com.lanrevan.myathath.search.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import com.lanrevan.myathath.search.adapter.SearchAdapter
import com.lanrevan.myathath.search.adapter.SearchProductAdapter
import com.lanrevan.myathath.search.interfaces.SearchInterface
import com.lanrevan.myathath.search.model.SearchDataModel
import com.lanrevan.myathath.search.model.SearchResponseModelItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class SearchActivity : BaseActivity() {

    /**
     * These four lists are never reassigned. Each response clears and refills them in place, and
     * then the matching adapter is notified.
     */
    private val arrListProducts = ArrayList<SearchDataModel>(0)
    private val arrListCategories = ArrayList<SearchDataModel>(0)
    private val arrListShops = ArrayList<SearchDataModel>(0)
    private val arrListBrands = ArrayList<SearchDataModel>(0)
    private var adapterProducts: SearchProductAdapter? = null
    private var adapterCategories: SearchAdapter? = null
    private var adapterShops: SearchAdapter? = null
    private var adapterBrands: SearchAdapter? = null

    /**
     * This field is set in initializeFields, so showRecentSearch and the click handler must not
     * run before onCreate reaches that point.
     */
    private lateinit var searchDBHelper: DBHelper
    /**
     * Holds the DB's recent searches in reverse order. It is refilled only by showRecentSearch.
     */
    private val arrListSearch = ArrayList<SearchDataModel>(0)
    private var adapterRecent: SearchAdapter? = null

    /**
     * Holds the request most recently started by searchApiCall. It is disposed when the text
     * changes while a timer exists, and in onDestroy.
     */
    private var disposable: Disposable? = null
    private var progressDialog: Dialog? = null
    /**
     * This field is replaced on every afterTextChanged, so it only ever refers to the latest
     * timer.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // initializeFields runs before onClickListeners, so searchDBHelper is set before any
        // listener can call showRecentSearch. interfaceSearch is a property initialised at
        // construction, so it is already non-null here.
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
    }
    private fun initializeFields() {
        searchDBHelper = DBHelper(this)

        // Focuses the query field and toggles the soft keyboard, so the user can type as soon as
        // the screen opens.
        findViewById<EditText>(R.id.edtSearch).requestFocus()
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0)

        /* For products */
        var layoutManager = LinearLayoutManager(this, LinearLayout.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvProducts).layoutManager = layoutManager
        adapterProducts = SearchProductAdapter(arrListProducts, interfaceSearch)
        findViewById<RecyclerView>(R.id.rvProducts).adapter = adapterProducts

        /* For categories */
        layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvCategories).layoutManager = layoutManager
        adapterCategories = SearchAdapter(arrListCategories, false, interfaceSearch)
        findViewById<RecyclerView>(R.id.rvCategories).adapter = adapterCategories

        /* For shops */
        layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvShops).layoutManager = layoutManager
        adapterShops = SearchAdapter(arrListShops, false, interfaceSearch)
        findViewById<RecyclerView>(R.id.rvShops).adapter = adapterShops

        /* For brands */
        layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvBrands).layoutManager = layoutManager
        adapterBrands = SearchAdapter(arrListBrands, false, interfaceSearch)
        findViewById<RecyclerView>(R.id.rvBrands).adapter = adapterBrands

        /* For recent searches */
        layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvRecent).layoutManager = layoutManager
        // The recent-search adapter is the only one built with true as its second argument. All
        // four result adapters pass false.
        adapterRecent = SearchAdapter(arrListSearch, true, interfaceSearch)
        findViewById<RecyclerView>(R.id.rvRecent).adapter = adapterRecent

        // This runs after adapterRecent exists, so that the notify inside showRecentSearch reaches
        // a real adapter.
        showRecentSearch()
    }
    private fun setFonts() {
        findViewById<EditText>(R.id.edtSearch).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtCancel).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtProducts).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtCategories).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtShops).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtBrands).typeface = Global.fontButton
        findViewById<TextView>(R.id.txtRecentSearchLabel).typeface = Global.fontMedium
        findViewById<TextView>(R.id.txtDeleteRecent).typeface = Global.fontRegular
    }
    private fun onClickListeners() {
        findViewById<TextView>(R.id.txtDeleteRecent).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                deleteRecentSearch()
            }
        })
        findViewById<TextView>(R.id.txtCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Global.hideKeyboard(this@SearchActivity)
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Clearing the text also fires the TextWatcher with empty text, which hides this
                // icon, shows recent searches and runs performSearch(""). The two lines below
                // therefore repeat part of that work.
                findViewById<EditText>(R.id.edtSearch).setText("")
                findViewById<LinearLayout>(R.id.linData).visibility = View.GONE
                showRecentSearch()
            }
        })
        // Android calls onTextChanged before afterTextChanged. This order lets the old timer and
        // request be cancelled before performSearch schedules the next one.
        findViewById<EditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                performSearch(str)
            }

            override fun beforeTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(s: CharSequence, p1: Int, p2: Int, p3: Int) {
                findViewById<LinearLayout>(R.id.linRecent).visibility = View.GONE
                // A timer exists from the first keystroke onward, so every later change both
                // cancels the pending timer and disposes the in-flight request. For example,
                // typing "a" and then "b" within 600 ms cancels the "a" timer, and only "ab" is
                // sent.
                if (timer != null) {
                    timer!!.cancel()
                    if (disposable != null) {
                        if (disposable != null && !disposable!!.isDisposed) {
                            disposable!!.dispose()
                        }
                    }
                }
                // An empty field hides the clear icon and shows recent searches. afterTextChanged
                // then also clears the four result lists through performSearch.
                if (s.isEmpty()) {
                    findViewById<ImageView>(R.id.ivCancel).visibility = View.GONE
                    showRecentSearch()
                }
            }
        })
        findViewById<EditText>(R.id.edtSearch).setOnEditorActionListener( object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // On the keyboard's search action, a non-empty query opens the listing screen with
                // the raw text as both title and search term. Text made only of spaces also passes
                // the isNotEmpty check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val searchText = findViewById<EditText>(R.id.edtSearch).text
                    if (searchText.isNotEmpty()) {
                        Global.hideKeyboard(this@SearchActivity)
                        val intent = Intent(this@SearchActivity, ProductListingActivity::class.java)
                        intent.putExtra("strTitle", findViewById<EditText>(R.id.edtSearch).text.toString())
                        intent.putExtra("searchTerm", findViewById<EditText>(R.id.edtSearch).text.toString())
                        this@SearchActivity.startActivity(intent)
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false
            }
        })
    }

    private fun performSearch(str: String) {
        // A new Timer is needed because a cancelled java.util.Timer cannot schedule more tasks.
        // For an empty string this Timer is created but nothing is scheduled on it.
        timer = Timer()
        if (str.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.linRecent).visibility = View.GONE
            findViewById<ImageView>(R.id.ivCancel).visibility = View.VISIBLE
            // Runs on the timer's own thread, which posts searchApiCall to the main thread.
            val scheduledTimer = timer
            // The 600 ms delay is the pause the user must leave before the text is sent. Any
            // keystroke inside that window cancels this task.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        // Only the most recently scheduled timer may start a request.
                        if (timer === scheduledTimer) {
                            searchApiCall(str)
                        }
                    }
                }
            }, 600)
        } else {
            // For an empty query, all four lists are cleared, every result section and the clear
            // icon are hidden, and the adapters are notified so that stale suggestions disappear.
            arrListBrands.clear()
            arrListCategories.clear()
            arrListShops.clear()
            arrListProducts.clear()
            showRecentSearch()
            findViewById<RelativeLayout>(R.id.relProducts).visibility = View.GONE
            findViewById<ImageView>(R.id.ivCancel).visibility = View.GONE
            findViewById<LinearLayout>(R.id.linData).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relCategories).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relShops).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.relBrands).visibility = View.GONE
            adapterProducts?.notifyDataSetChanged()
            adapterCategories?.notifyDataSetChanged()
            adapterShops?.notifyDataSetChanged()
            adapterBrands?.notifyDataSetChanged()
        }
    }

    private fun searchApiCall(str: String) {
        // A status other than 0 is treated as connected. When the status is 0, no request is made
        // and nothing is shown.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            disposable =
                Global.getApiService().searchList(
                    "suggestions?lang=" + Global.getLanguage(this@SearchActivity) + "&q=" + URLEncoder.encode(str, "UTF-8") + Global.getCountryCurrencyForUrl(
                        this@SearchActivity
                    )
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<SearchResponseModelItem> {
                        override fun accept(searchResponseModelItem: SearchResponseModelItem?) {
                            if(searchResponseModelItem != null) {
                                // Only status 1 replaces the lists. Any other status shows the
                                // server message (or an empty string if there is none) and leaves
                                // the previous lists untouched, so the visibility checks below
                                // still reflect the earlier results.
                                if ((searchResponseModelItem as SearchResponseModelItem).status != null && (searchResponseModelItem as SearchResponseModelItem).status == 1) {
                                    arrListProducts.clear()
                                    arrListCategories.clear()
                                    arrListShops.clear()
                                    arrListBrands.clear()

                                    // With status 1 but null data, the lists stay empty, so all
                                    // four sections are hidden below. Each group inside data is
                                    // added only if it is non-null.
                                    if(searchResponseModelItem.data != null) {
                                        findViewById<LinearLayout>(R.id.linData).visibility = View.VISIBLE
                                        findViewById<LinearLayout>(R.id.linRecent).visibility = View.GONE

                                        searchResponseModelItem.data.categories?.let {
                                            arrListCategories.addAll(it)
                                        }
                                        searchResponseModelItem.data.products?.let {
                                            arrListProducts.addAll(it)
                                        }
                                        searchResponseModelItem.data.brands?.let {
                                            arrListBrands.addAll(it)
                                        }
                                        searchResponseModelItem.data.shops?.let {
                                            arrListShops.addAll(it)
                                        }
                                    }
                                } else {
                                    Global.showSnackBar(
                                        this@SearchActivity,
                                        (searchResponseModelItem as SearchResponseModelItem).message ?: "",
                                        findViewById<LinearLayout>(R.id.linMainHolder)
                                    )
                                }

                                // A section is visible only when its list has items. For example,
                                // a reply with 3 products and no shops shows relProducts and hides
                                // relShops.
                                findViewById<RelativeLayout>(R.id.relProducts).visibility = if(arrListProducts.size > 0) View.VISIBLE else View.GONE
                                findViewById<RelativeLayout>(R.id.relCategories).visibility = if(arrListCategories.size > 0) View.VISIBLE else View.GONE
                                findViewById<RelativeLayout>(R.id.relShops).visibility = if(arrListShops.size > 0) View.VISIBLE else View.GONE
                                findViewById<RelativeLayout>(R.id.relBrands).visibility = if(arrListBrands.size > 0) View.VISIBLE else View.GONE

                                adapterProducts?.notifyDataSetChanged()
                                adapterCategories?.notifyDataSetChanged()
                                adapterShops?.notifyDataSetChanged()
                                adapterBrands?.notifyDataSetChanged()
                            } else {
                                Global.showSnackBar(
                                    this@SearchActivity,
                                    resources.getString(R.string.error),
                                    findViewById<LinearLayout>(R.id.linMainHolder)
                                )
                            }
                        }
                    }, object : Consumer<Throwable> {
                        // A failed request only logs the message and shows the generic error. The
                        // lists and sections keep whatever they showed before.
                        override fun accept(throwable: Throwable?) {
                            println("ERROR - Search Ws :   " + throwable!!.localizedMessage)
                            Global.showSnackBar(
                                this@SearchActivity,
                                resources.getString(R.string.error),
                                findViewById<LinearLayout>(R.id.linMainHolder)
                            )
                        }
                    })
        }
    }

    /**
     * The type is matched without regard to case. "p" opens product details, while "c", "s" and
     * "b" open the listing with a category, shop or brand id; only "c" and "b" pass a non-empty
     * isFrom. Any other type opens nothing, but the item is still recorded.
     */
    private val interfaceSearch = object : SearchInterface {
        override fun onSearchClick(type: String, position: Int, searchDataModel: SearchDataModel) {
            Global.hideKeyboard(this@SearchActivity)
            when(type.lowercase()) {
                "p" -> {
                    val intent = Intent(this@SearchActivity, ProductDetailActivity::class.java)
                    intent.putExtra("strName", searchDataModel.name ?: "")
                    intent.putExtra("productID", searchDataModel.id ?: "")
                    intent.putExtra("isFrom", "")
                    startActivity(intent)
                }
                "c" -> {
                    val intent = Intent(this@SearchActivity, ProductListingActivity::class.java)
                    intent.putExtra("strTitle", searchDataModel.name ?: "")
                    intent.putExtra("categoryID", searchDataModel.id ?: "")
                    intent.putExtra("isFrom", "categories")
                    startActivity(intent)
                }
                "s" -> {
                    val intent = Intent(this@SearchActivity, ProductListingActivity::class.java)
                    intent.putExtra("strTitle", searchDataModel.name ?: "")
                    intent.putExtra("shopID", searchDataModel.id ?: "")
                    intent.putExtra("isFrom", "")
                    startActivity(intent)
                }
                "b" -> {
                    val intent = Intent(this@SearchActivity, ProductListingActivity::class.java)
                    intent.putExtra("strTitle", searchDataModel.name ?: "")
                    intent.putExtra("brandID", searchDataModel.id ?: "")
                    intent.putExtra("isFrom", "brands")
                    startActivity(intent)
                }
            }

            // The item must have a non-null id. An id already stored is deleted and added again.
            // When exactly 10 entries exist, deleteFirstRow runs before the add. Otherwise the
            // item is simply added. The recent list on screen is refreshed only on the next
            // showRecentSearch call.
            if(searchDBHelper.isPresentInRecentSearch(searchDataModel.id!!)){
                // Data is present in db, just update it
                searchDBHelper.deleteFromRecent(searchDataModel.id!!);
                searchDBHelper.addToRecentSearch(searchDataModel);
            } else if(searchDBHelper.getAllRecentSearch().size == 10) {
                searchDBHelper.deleteFirstRow();
                searchDBHelper.addToRecentSearch(searchDataModel);
            } else {
                // Data is not present in db -> it's a new search
                searchDBHelper.addToRecentSearch(searchDataModel);
            }
        }
    }
    /**
     * Hides both panels first, then shows the recent panel only when the DB returns entries. The
     * rows are reversed, so the last row the DB returns appears at the top.
     */
    fun showRecentSearch() {
        findViewById<LinearLayout>(R.id.linRecent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linData).visibility = View.GONE
        if(!searchDBHelper.getAllRecentSearch().isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.linRecent).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.linData).visibility = View.GONE
            arrListSearch.clear()
            arrListSearch.addAll(searchDBHelper.getAllRecentSearch().reversed())
            adapterRecent?.notifyDataSetChanged()
        } else {
            findViewById<LinearLayout>(R.id.linRecent).visibility = View.GONE
        }
    }

    /**
     * Only the DB rows and the panels are cleared. arrListSearch keeps its old items, but it is
     * hidden, and the next showRecentSearch reloads it from the now-empty table.
     */
    fun deleteRecentSearch() {
        searchDBHelper.deleteTable("table_search")
        findViewById<LinearLayout>(R.id.linRecent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.linData).visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops a pending search. Setting the field to null also makes any
        // runnable already posted fail the identity check before searchApiCall, and disposing the
        // request stops its callbacks from touching the destroyed views.
        timer?.cancel()
        timer = null
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }
}
