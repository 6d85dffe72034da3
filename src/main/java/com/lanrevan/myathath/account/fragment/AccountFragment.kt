/*
 * Builds the account tab shown inside HomeActivity: a list of rows that open profile, orders,
 * addresses, balance, settings, help and content pages, plus sign-in and sign-out. Setup runs in a
 * fixed order: onCreate stores the host activity, onViewCreated creates the database helper, sets
 * fonts and wires every click listener, and setData redraws the screen from shared preferences
 * whenever the tab resumes, is unhidden or a logout finishes. Several rows first check
 * Global.isUserLoggedIn and send the user to LoginActivity instead, whose result comes back
 * through onActivityResult. Logout and language change each use a yes/no dialog built from the
 * same custom layout.
 */
package com.lanrevan.myathath.account.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment

import com.lanrevan.myathath.R
import com.lanrevan.myathath.account_balance.activity.AccountBalanceActivity
import com.lanrevan.myathath.address.activity.AddressListingActivity
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.contact_us.activity.AppFeedbackActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.helper.AppController
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_profile.activity.MyProfileActivity
import com.lanrevan.myathath.orders.activity.MyOrdersActivity
import com.lanrevan.myathath.quick_service.QuickServiceActivity
import com.lanrevan.myathath.recently_viewed.activity.RecentlyViewedActivity

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.alert_dialog_custom.view.*
import kotlinx.android.synthetic.main.fragment_account.*

class AccountFragment : Fragment() {

    private var disposable: Disposable? = null
    // Set once in onCreate and used by nearly every method as the Context and as the HomeActivity
    // whose badge, fragments and logout hooks are called.
    private lateinit var mActivity: HomeActivity
    private var isFromRefresh = false

    // Created in initializeFields during onViewCreated; logoutAlert relies on it, so no listener
    // may fire before the view is created.
    private lateinit var productsDBHelper: DBHelper


    private val NOTIFICATION_REQUEST_CODE = 400
    // Passed by goToLoginPage and checked again in onActivityResult; both places must keep using
    // this same value.
    private val LOGIN_REQUEST_CODE = 100
    // Request code for the profile screen; edits made there reach this screen because returning
    // runs onResume and then setData.
    private val codeUpdateProfile = 103

    // Null whenever no loading dialog is shown: showProgressDialog builds one only when this is
    // null, and hideProgressDialog sets it back to null after dismissing.
    private var progressDialog: Dialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws ClassCastException if the fragment is attached to any other activity, so
        // it may only be hosted by HomeActivity.
        mActivity = activity as HomeActivity
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The synthetic view properties used below resolve only after onCreateView has returned a
        // view, which is why setup happens here and not in onCreate.
        initializeFields()
        setFonts()
        onClickListeners()
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_account, container, false)

    }

    private fun setFonts() {
        txtUserName.typeface = Global.fontMedium
        txtUserEmail.typeface = Global.fontRegular
        txtMyOrders.typeface = Global.fontRegular
        txtMyAddress.typeface = Global.fontRegular
        txtRecentlyViewed.typeface = Global.fontRegular
        txtAccountBalance.typeface = Global.fontRegular
        txtLabelSettings.typeface = Global.fontBold
        txtNotificationPermissions.typeface = Global.fontRegular
        txtChangeLanguage.typeface = Global.fontRegular
        txtLanguage.typeface = Global.fontRegularRev
        txtChangeCountry.typeface = Global.fontRegular
        txtLabelContactUs.typeface = Global.fontBold
        txtHelpCenter.typeface = Global.fontRegular
        txtAppFeedback.typeface = Global.fontRegular
        txtQuickService.typeface = Global.fontRegular
        txtLabelAboutApp.typeface = Global.fontBold
        txtAboutMyAthath.typeface = Global.fontRegular
        txtTermsConditions.typeface = Global.fontRegular
        txtPrivacyPolicy.typeface = Global.fontRegular
        txtSignOut.typeface = Global.fontButton
        txtSignIn.typeface = Global.fontButton

    }

    // Creates the database helper that logoutAlert uses to empty the local tables.
    private fun initializeFields() {


        productsDBHelper = DBHelper(mActivity)


    }


    private fun onClickListeners() {

        cvUserInfo.setOnClickListener {

            val intent = Intent(mActivity, MyProfileActivity::class.java)
            startActivityForResult(intent, codeUpdateProfile)

        }

        txtSignIn.setOnClickListener {

            goToLoginPage()
        }

        txtSignOut.setOnClickListener {

            logoutAlert()
        }

        // Addresses, orders, account balance and app feedback require a signed-in user and open
        // the login screen otherwise; recently viewed and quick service open without that check.
        cvMyAddress.setOnClickListener {

            if (!Global.isUserLoggedIn(mActivity)) {

                goToLoginPage()

            } else {

                var intent = Intent(mActivity, AddressListingActivity::class.java)
                startActivity(intent)

            }
        }

        cvMyOrders.setOnClickListener {

            if (!Global.isUserLoggedIn(mActivity)) {

                goToLoginPage()

            } else {

                var intent = Intent(mActivity, MyOrdersActivity::class.java)
                startActivity(intent)

            }


        }

        cvRecentlyViewed.setOnClickListener {

            var intent = Intent(mActivity, RecentlyViewedActivity::class.java)
            startActivity(intent)
        }

        cvAccountBalance.setOnClickListener {

            if (!Global.isUserLoggedIn(mActivity)) {

                goToLoginPage()

            } else {

                var intent = Intent(mActivity, AccountBalanceActivity::class.java)
                startActivity(intent)

            }
        }

        linNotification.setOnClickListener {

            // The per-app notification settings screen exists only from API 26, so on older
            // devices this row does nothing when tapped; the switch state is reread in setData
            // once the user returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.packageName)
                startActivity(intent)

            }
        }

        relChangeLanguage.setOnClickListener {

            changeLanguageAlert()
        }

        relChangeCountry.setOnClickListener {

            // Country change and help center are swapped in as fragments by HomeActivity rather
            // than started as separate activities.
            mActivity.loadChangeCountryFragment(false)
        }

        relAppFeedback.setOnClickListener {

            if (!Global.isUserLoggedIn(mActivity)) {

                goToLoginPage()

            } else {

                val intent = Intent(mActivity, AppFeedbackActivity::class.java)
                startActivity(intent)

            }
        }

        // The three content rows all open CmsActivity; each passes its own heading in strTitle and
        // its own string in value, so a new content row needs both extras.
        relAboutMyAthath.setOnClickListener {

            var intent = Intent(mActivity, CmsActivity::class.java)
            intent.putExtra("strTitle", resources.getString(R.string.about_my_athath))
            intent.putExtra("value", "1")
            startActivity(intent)
        }

        relTermsConditions.setOnClickListener {

            var intent = Intent(mActivity, CmsActivity::class.java)
            intent.putExtra("strTitle", resources.getString(R.string.terms_conditions))
            intent.putExtra("value", "3")
            startActivity(intent)
        }

        relPrivacyPolicy.setOnClickListener {

            var intent = Intent(mActivity, CmsActivity::class.java)
            intent.putExtra("strTitle", resources.getString(R.string.privacy_policy))
            intent.putExtra("value", "2")
            startActivity(intent)
        }

        relHelpCenter.setOnClickListener {

            mActivity.loadHelpFragment()

        }

        relQuickService.setOnClickListener {

            val intent = Intent(mActivity, QuickServiceActivity::class.java)
            startActivity(intent)
        }


        imgWhatsApp.setOnClickListener(View.OnClickListener { view: View? -> openWhatsapp() })

    }


    // Opens a chat with Global.whatsappNumber through the WhatsApp send URL, limited to the
    // WhatsApp package with setPackage so no other app handles the link.
    private fun openWhatsapp() {
        val url = "https://api.whatsapp.com/send?phone=" + Global.whatsappNumber
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.setPackage("com.whatsapp")
            i.setData(Uri.parse(url))
            startActivity(i)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // appNotFound
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")
                )
            )
        }
    }

    // Started for a result so that onActivityResult can show the message returned by the login
    // screen; the isFromAccount extra tells LoginActivity where it was opened from.
    private fun goToLoginPage() {

        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    private fun logoutAlert() {

        // The view is inflated without a parent because AlertDialog.Builder.setView attaches it to
        // the dialog's own window.
        val mDialogView =
            LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_custom, null)
        val mBuilder = AlertDialog.Builder(mActivity)
            .setView(mDialogView)
        val mAlertDialog = mBuilder.show()

        // With cancelling turned off, neither the back button nor a tap outside closes the dialog;
        // only the Yes or No buttons dismiss it.
        mAlertDialog.setCancelable(false)
        mAlertDialog.setCanceledOnTouchOutside(false)

        mAlertDialog.show()

        mDialogView.txtAlertTitle.text = resources.getString(R.string.logout_alert)
        mDialogView.txtAlertMessage.text = resources.getString(R.string.logout_msg)
        mDialogView.txtPositive.text = resources.getString(R.string.yes)
        mDialogView.txtNegative.text = resources.getString(R.string.no)

        // Shows the title, message, second button and divider, and a weight sum of 2 gives the Yes
        // and No buttons half the row each.
        if (true) {
            mDialogView.txtAlertMessage.visibility = View.VISIBLE
            mDialogView.txtNegative.visibility = View.VISIBLE
            mDialogView.viewVerticalDivLine.visibility = View.VISIBLE
            mDialogView.txtAlertTitle.visibility = View.VISIBLE
            mDialogView.linButtons.weightSum = 2f
        }

        mDialogView.txtAlertTitle.typeface = Global.fontBold
        mDialogView.txtAlertMessage.typeface = Global.fontRegular
        mDialogView.txtNegative.typeface = Global.fontButton
        mDialogView.txtPositive.typeface = Global.fontButton
        // Width comes from Global.getDimension for 230 and height wraps the content; the
        // transparent window background leaves only the inflated layout's own background visible.
        mAlertDialog.window!!.setLayout(
            Global.getDimension(mActivity, 230),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mAlertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))


        mDialogView.txtPositive.setOnClickListener {

            mAlertDialog.dismiss()

            // Clears the cart, wishlist and recently viewed tables before updateBadge runs, so the
            // badge is recounted from empty tables.
            productsDBHelper.deleteTable("table_cart")
            productsDBHelper.deleteTable("table_wishlist")
            productsDBHelper.deleteTable("table_recently_viewed_items")
            mActivity.updateBadge()

            // The logged-in flag is set to "no" and every stored profile field is blanked, so
            // Global.isUserLoggedIn and the later setData call both see a signed-out user.
            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_isUSER_LOGGED_IN, "no"
            )

            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_USER_ID, ""
            )

            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_USER_FULL_NAME, ""
            )

            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_USER_DOB, ""
            )

            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_USER_EMAIL, ""
            )

            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_USER_GENDER, ""
            )

            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_USER_IMAGE, ""
            )

            Global.saveStringInSharedPref(
                mActivity, Constants.PREFS_USER_PHONE, ""
            )


            Global.showSnackBar(
                mActivity,
                mActivity.resources.getString(R.string.logout_success_msg),
                nestedScrollView
            )

            // Redraws the screen at once, hiding the profile card and showing sign-in, without
            // waiting for the next resume.
            setData()

        }

        mDialogView.txtNegative.setOnClickListener {

            mAlertDialog.dismiss()
        }


    }

    // Same dialog pattern as logoutAlert, but the text uses the Rev fonts and the Yes and No
    // labels come from their own language strings.
    private fun changeLanguageAlert() {

        val mDialogView =
            LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_custom, null)
        val mBuilder = AlertDialog.Builder(mActivity)
            .setView(mDialogView)
        val mAlertDialog = mBuilder.show()

        mAlertDialog.setCancelable(false)
        mAlertDialog.setCanceledOnTouchOutside(false)

        mAlertDialog.show()

        mDialogView.txtAlertTitle.text = resources.getString(R.string.change_language_alert)
        mDialogView.txtAlertMessage.text = resources.getString(R.string.change_language_msg)
        mDialogView.txtPositive.text = resources.getString(R.string.yes_lang)
        mDialogView.txtNegative.text = resources.getString(R.string.no_lang)



        if (true) {
            mDialogView.txtAlertMessage.visibility = View.VISIBLE
            mDialogView.txtNegative.visibility = View.VISIBLE
            mDialogView.viewVerticalDivLine.visibility = View.VISIBLE
            mDialogView.txtAlertTitle.visibility = View.VISIBLE
            mDialogView.linButtons.weightSum = 2f
        }

        mDialogView.txtAlertTitle.typeface = Global.fontBoldRev
        mDialogView.txtAlertMessage.typeface = Global.fontRegularRev
        mDialogView.txtNegative.typeface = Global.fontBoldRev
        mDialogView.txtPositive.typeface = Global.fontBoldRev
        mAlertDialog.window!!.setLayout(
            Global.getDimension(mActivity, 230),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mAlertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))


        mDialogView.txtPositive.setOnClickListener {

            mAlertDialog.dismiss()

            // After AppController switches the language, HomeActivity is started again with
            // NEW_TASK and CLEAR_TASK, which drops the whole back stack so every screen is rebuilt
            // with the new language; finish closes the current instance.
            AppController.instance.changeLanguage()


            val intent = Intent(mActivity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            mActivity.finish()
        }

        mDialogView.txtNegative.setOnClickListener {

            mAlertDialog.dismiss()
        }


    }


    // Brings every view in line with stored state: the notification switch, the country flag, the
    // language label and arrow direction, and the signed-in or signed-out layout.
    private fun setData() {

        // Reads the system notification setting each time instead of storing it, so changes made
        // in system settings appear when the tab resumes.
        if (NotificationManagerCompat.from(mActivity).areNotificationsEnabled()) {
            switchNotification.setChecked(true)
        } else {
            switchNotification.setChecked(false)
        }

        Global.loadImagesUsingGlide(
            mActivity, Global.getStringFromSharedPref(
                mActivity,
                Constants.PREFS_COUNTRY_FLAG
            ), ivCountry
        )
        // Both branches set the same label text; only the other-language branch rotates the row
        // arrows by 180 degrees so they point the opposite way.
        if (Global.isEnglishLanguage(mActivity)) {
            txtLanguage.text = resources.getString(R.string.lang_name)
        } else {

            txtLanguage.text = resources.getString(R.string.lang_name)

            ivArrowUserInfo.rotation = 180f
            ivArrowCountry.rotation = 180f
            ivArrowHelpCenter.rotation = 180f
            ivArrowAppFeedback.rotation = 180f
            ivArrowQuickService.rotation = 180f
            ivArrowAboutMyAtharth.rotation = 180f
            ivArrowTermsConditions.rotation = 180f
            ivArrowPrivacyPolicy.rotation = 180f

        }

        // Signed in: shows sign-out, the profile card and the account rows, and hides the spacer;
        // signed out does the reverse.
        if (Global.isUserLoggedIn(mActivity)) {
            txtSignOut.visibility = View.VISIBLE
            txtSignIn.visibility = View.GONE

            relUserProfile.visibility = View.VISIBLE
            linOne.visibility = View.VISIBLE
            linTwo.visibility = View.VISIBLE
            viewMargin.visibility = View.GONE

            txtUserName.text =
                Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_FULL_NAME)
            txtUserEmail.text = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_EMAIL)

            // A null or empty stored image URL falls back to the bundled placeholder instead of
            // asking Glide to load it.
            if (!Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_IMAGE)
                    .isNullOrEmpty()
            ) {

                Global.loadImagesUsingGlide(
                    mActivity, Global.getStringFromSharedPref(
                        mActivity,
                        Constants.PREFS_USER_IMAGE
                    ), ivUser
                )

            } else {

                ivUser.setImageResource(R.drawable.ic_user_place_holder)
            }

        } else {
            txtSignOut.visibility = View.GONE
            txtSignIn.visibility = View.VISIBLE


            relUserProfile.visibility = View.GONE
            linOne.visibility = View.GONE
            linTwo.visibility = View.GONE
            viewMargin.visibility = View.VISIBLE

            // Called on every refresh while signed out, including each resume, not only right
            // after a logout.
            mActivity.userLogout()

        }

    }

    // Runs after returning from any activity started here, so profile edits, logins and
    // notification changes appear without a manual refresh.
    override fun onResume() {
        super.onResume()

        setData()

    }


    // Builds and shows the loading dialog only when none exists yet; a second call while one is
    // open does nothing.
    private fun showProgressDialog(activity: Activity) {
        if (progressDialog == null) {
            val inflate =
                activity.layoutInflater.inflate(R.layout.dialog_loading_bottom_bar, null)
            // FEATURE_NO_TITLE has to be requested before setContentView, and the transparent
            // window leaves only the loading layout visible.
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(inflate)
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    // Dismisses only a dialog that is showing and then forgets it, so the next showProgressDialog
    // call builds a fresh one.
    private fun hideProgressDialog() {
        if (progressDialog?.isShowing == true) {
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the login screen is handled; the message to display is
        // read from the msgToShow extra and shown in a snackbar.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Global.showSnackBar(
                    mActivity,
                    data.extras?.getString("msgToShow").toString(),
                    nestedScrollView
                )
            }
        }
    }

    // HomeActivity shows and hides this fragment instead of recreating it, which does not trigger
    // onResume, so the screen is refreshed here each time it becomes visible again.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) setData()
    }

}
