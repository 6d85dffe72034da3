package com.lanrevan.myathath.home.activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.lanrevan.myathath.R
import com.lanrevan.myathath.category.fragment.SubCategoryFragment
import com.lanrevan.myathath.category.fragment.SubSubCategoryFragment
import com.lanrevan.myathath.cms.activity.WebViewActivity
import com.lanrevan.myathath.currency.fragment.CurrencyFragment
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.KeyChecker
import com.lanrevan.myathath.home.fragment.ChangeCountryFragment
import com.lanrevan.myathath.home.fragment.RoomIdeaDetailFragment
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.product_details.fragment.ProductDetailsFragment
import com.lanrevan.myathath.search.activity.SearchActivity

class HomeActivity : BaseActivity(), AdapterView.OnItemClickListener,
        KeyChecker.OnUpdateNeededListener {

    private var selectedTabPosition = 0
    /**
     * Both fragments are created once with the activity and reused, so filter calls always reach
     * the same instances.
     */
    private val subCategoryFragment: Fragment = SubCategoryFragment()
    private val subSubCategoryFragment: Fragment = SubSubCategoryFragment()
    /**
     * Null until a fragment is shown. The toolbar save and share handlers do nothing while it is
     * null or of another type.
     */
    private var activeFragment: Fragment? = null

    // Opens the screen stored by a deferred link, then clears the stored link data.
    private fun openUniversalLink() {
        val target = Global.getStringFromSharedPref(
                this, "deferredlink_target"
        )
        val id = Global.getStringFromSharedPref(
                this,
                "deferredlink_id"
        )
        val name = Global.getStringFromSharedPref(
                this,
                "deferredlink_name"
        )
        // Logs the raw link values at error level on every call.
        Log.e("HOME", "target:$target" + "id:$id" + "name:$name")

        // Unknown or empty targets open nothing, but the stored link data is still cleared below.
        // "SL" and "S" differ only in the final argument, "1" versus empty.
        when (target) {
            "RI" -> {
                loadRoomDetailsFragment(id, name)
            }
            "SL" -> {
                loadHomeProductFragment("", name, "", "", "", "", id, "", "", "1")
            }
            "S" -> {
                loadHomeProductFragment("", name, "", "", "", "", id, "", "", "")
            }
            "B" -> { // BRANDS
                loadHomeProductFragment("", name, "", "", id, "", "", "brands", "", "")
            }
            "C" -> { // CATEGORY
                loadHomeProductFragment(id, name, "", "", "", "", "", "categories", "", "")
            }
            "P" -> { // PRODUCT
                loadProductDetailsFragment(id, name, 0, false)
            }
        }

        // Clearing all four keys after navigating means a stored link opens at most once, even
        // when the target matched nothing.
        Global.saveStringInSharedPref(
                this,
                "is_from_deferred",
                ""
        )
        Global.saveStringInSharedPref(
                this,
                "deferredlink_target",
                ""
        )
        Global.saveStringInSharedPref(
                this,
                "deferredlink_id",
                ""
        )
        Global.saveStringInSharedPref(
                this,
                "deferredlink_name",
                ""
        )
    }

    private fun setFonts() {
        findViewById<TextView>(R.id.txtToolbarHeader).typeface = Global.fontNavBar
        findViewById<TextView>(R.id.txtToolbarSave).typeface = Global.fontMedium
        findViewById<TextInputEditText>(R.id.edtSearch).typeface = Global.fontRegular
        findViewById<TextView>(R.id.txtCount).typeface = Global.fontEnglishOnly
    }

    private fun onClickListeners() {
        findViewById<LinearLayout>(R.id.linBackArrow).setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.imgTwitter).setOnClickListener {
            val intent = Intent(this@HomeActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.twitter))
            intent.putExtra("value", Constants.TWITTER_LINK)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgFb).setOnClickListener {
            val intent = Intent(this@HomeActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.facebook))
            intent.putExtra("value", Constants.FACEBOOK_LINK)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.imgInsta).setOnClickListener {
            val intent = Intent(this@HomeActivity, WebViewActivity::class.java)
            intent.putExtra("strTitle", getString(R.string.instagram))
            intent.putExtra("value", Constants.INSTAGRAM_LINK)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.ivSearch).setOnClickListener {
            val intent = Intent(this@HomeActivity, SearchActivity::class.java)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.relCart).setOnClickListener { loadCartFragment() }

        findViewById<RelativeLayout>(R.id.relDrawerIcon).setOnClickListener {
            // Opens only when closed, so repeated taps never reopen it. The keyboard is hidden
            // first so it does not stay over the drawer.
            if (!findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                Global.hideKeyboard(this@HomeActivity)
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
            }
        }

        findViewById<TextView>(R.id.txtHeaderSignIn).setOnClickListener {
            val intent = Intent(this@HomeActivity, LoginActivity::class.java)
            startActivity(intent)
        }

        // The save button has no action of its own. It forwards to the currency or country
        // fragment's confirmation alert.
        findViewById<TextView>(R.id.txtToolbarSave).setOnClickListener {
            if (activeFragment is CurrencyFragment) {
                (activeFragment as CurrencyFragment).showAlertForCurrency()
            } else if (activeFragment is ChangeCountryFragment) {
                (activeFragment as ChangeCountryFragment).showAlertForCountry()
            }
        }

        // These are separate checks, not else-if. A fragment of neither type leaves the share tap
        // with no effect.
        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            if (activeFragment is RoomIdeaDetailFragment) {
                (activeFragment as RoomIdeaDetailFragment).shareRoomIdea()
            }
            if (activeFragment is ProductDetailsFragment) {
                (activeFragment as ProductDetailsFragment).shareProduct()
            }
        }

        // Setting empty text fires afterTextChanged, which hides this icon and re-runs the filter
        // with an empty string.
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener { findViewById<TextInputEditText>(R.id.edtSearch).setText("") }

        findViewById<TextInputEditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The cancel icon is visible only while the search field holds text.
                if (s.toString().isEmpty()) {
                    findViewById<ImageView>(R.id.ivCancel).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.ivCancel).visibility = View.VISIBLE
                }
                // Only tab positions 24 and 25 pass the search text on as a filter. Other
                // positions just toggle the clear icon.
                if (selectedTabPosition == 24) {
                    (subCategoryFragment as SubCategoryFragment).filter(s.toString())
                } else if (selectedTabPosition == 25) {
                    (subSubCategoryFragment as SubSubCategoryFragment).filter(s.toString())
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

}
