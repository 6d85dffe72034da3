/*
 * Drives a screen that toggles between login and registration forms, with slide-in panels for
 * password reset and guest checkout and buttons for Facebook, Google and Twitter sign-in. Each
 * submit runs a validation method that stops at the first bad field with a snackbar, then a
 * network method that shows a blocking progress dialog and calls the server through RxJava. Every
 * successful response goes to handleLoginResponse, which stores the user in shared preferences and
 * then syncs the cart up or down. Both cart paths end in getWishList, which dismisses the dialog
 * and leaves the screen. External sign-in results arrive through onActivityResult.
 */
package com.lanrevan.myathath.login.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.lanrevan.myathath.R
import com.lanrevan.myathath.cart.model.AddToCartRequestModel
import com.lanrevan.myathath.cart.model.CartListItemModel
import com.lanrevan.myathath.cms.activity.CmsActivity
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.WheelView
import com.lanrevan.myathath.helper.date_picker.DatePickerDialogFragment
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.model.ForgotPasswordRequestModel
import com.lanrevan.myathath.login.model.GuestLoginRequestModel
import com.lanrevan.myathath.login.model.LoginRequestModel
import com.lanrevan.myathath.login.model.LoginResponseModel
import com.lanrevan.myathath.login.model.RegisterRequestModel
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), GoogleApiClient.OnConnectionFailedListener {

    // Local store for cart and wishlist rows; lateinit, so it must be assigned in initializeFields
    // before handleLoginResponse or the cart methods touch it.
    private lateinit var productsDBHelper: DBHelper
    private var progressDialog: Dialog? = null
    // Terms checkbox state as 0 or 1, flipped by the imgAccept listener; registerValidations
    // refuses to submit unless it is exactly 1.
    private var acceptTerms = 0
    // Promotional-mail checkbox state as 0 or 1, flipped by imgPromotionalEmail and sent as is in
    // the register request; social registration sends 0 instead.
    private var promotionalEmail = 0
    // Set only when the launching intent carries isFromAccount = "yes"; getWishList then returns a
    // result to the caller instead of opening HomeActivity.
    private var isFromAccount: Boolean = false
    // Set from the showGuestUser extra, which also makes the continue-as-guest button visible; the
    // flag itself is not read again in this class.
    private var showGuestUser: Boolean = false
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    // The last date the picker reported, kept as the picker's own strings so showDobPicker can
    // reopen it on that same date; all three stay empty until the first choice.
    private var mSelectedYear = ""
    private var mSelectedMonth = ""
    private var mSelectedDay = ""
    // "M" or "F" once the gender wheel is confirmed, empty before that; registerValidations uses
    // emptiness to block submission and registerUser sends the value.
    private var strGender = ""
    // Sent as the date of birth in the social-register request; it is internal, so other code in
    // the module can set it before socialLoginUser runs.
    internal var strUserDobSocial = ""

    //FB
    private var callbackManager: CallbackManager? = null

    //GOOGLE+
    private var mGoogleApiClient: GoogleApiClient? = null
    // Request code for the Google sign-in intent; it stays 0, so onActivityResult treats any
    // result with request code 0 as a Google result and hands the rest to the Facebook callback
    // manager.
    private var signInResultCode: Int = 0
    private val LOGIN_RESULT_CODE = 101

    // Name and email sent by socialLoginUser; handleSignInResult fills them for Google and
    // fetchTwitterEmail for Twitter, and being internal they can also be filled from elsewhere in
    // the module.
    internal var strNameSocial = ""
    internal var strFBSocialID = ""
    internal var strEmailSocial = ""

    //TWITTER
    private var client: TwitterAuthClient? = null
    // True while the login form is shown and false for the registration form; loginView and
    // registerView set it, and the main button reads it to pick which validation to run.
    private var isLoginSelected: Boolean = true

    //DOB
    private var strSelectedDate: String = ""
    private var strUserDob: String = ""

    // Holds only the most recently started request; each network method overwrites it, so
    // onDestroy can dispose just that one.
    private var disposable: Disposable? = null

    // Set when the intent carries isRegister = "yes", which makes initializeFields open the
    // registration form first.
    private var isRegister: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before the Facebook callback is registered in initializeFB, since
        // registerCallback takes this manager and onActivityResult forwards results to it.
        callbackManager = CallbackManager.Factory.create()
        // Must come before any of the init methods below, because they reach views through the
        // synthetic layout references that only exist once the content view is set.
        setContentView(R.layout.activity_login)

        client = TwitterAuthClient()
        // The order matters: initializeFields picks the starting form and sets isLoginSelected
        // before onClickListeners wires the button that reads it.
        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
        initializeFB()
        initializeGooglePlus()
    }

    private fun initializeFields() {
        productsDBHelper = DBHelper(this)
        //DOB
        var c: Calendar = Calendar.getInstance()
        // mYear is one more than the current calendar year; month and day are today's.
        mYear = c.get(Calendar.YEAR) + 1
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)

        // The three flags compare the string extra against "yes"; a missing extra or any other
        // value leaves the flag false.
        if (intent.hasExtra("isFromAccount")) {
            if (intent.getStringExtra("isFromAccount") == "yes") {
                isFromAccount = true
            }
        }

        if (intent.hasExtra("isRegister")) {
            if (intent.getStringExtra("isRegister") == "yes") {
                isRegister = true
            }
        }

        if (intent.hasExtra("showGuestUser")) {
            if (intent.getStringExtra("showGuestUser") == "yes") {
                showGuestUser = true
                txtContinueAsGuest.visibility = View.VISIBLE
            }
        }

        // Chooses the starting form; loginView or registerView also set isLoginSelected, which the
        // main button depends on.
        if (!isRegister) {
            loginView()
        } else {
            registerView()
        }

        // Bolds, underlines and makes clickable the part of the terms sentence that sits between
        // two marker strings from resources.
        var span: CustomTypefaceSpan? = null
        val spannable = SpannableString(txtAccept?.text.toString())
        // start skips the start marker and one separator character; for example a marker of 8
        // characters at index 0 gives start 9. Both marker strings must appear in the text,
        // because indexOf returns -1 for a missing one and the span range would then be out of
        // bounds.
        var start: Int = txtAccept.text.indexOf(resources.getString(R.string.start_accept_terms)) + resources.getString(R.string.start_accept_terms).length + 1
        // end stops one character before the end marker, so a marker at index 30 gives an
        // exclusive end of 29 and leaves out the space before it.
        var end: Int = txtAccept.text.indexOf(resources.getString(R.string.end_accept_terms)) - 1
        // span is only assigned when the bold font has been loaded.
        Global.fontBold?.let { span = CustomTypefaceSpan("", it) }
        spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        val underlineSpan = UnderlineSpan()
        spannable.setSpan(underlineSpan, start, end, 0)

        // TextViewClick(1) is the case that opens the terms page; LinkMovementMethod is needed on
        // the next line so taps on the span reach its onClick.
        spannable.setSpan(TextViewClick(1), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        txtAccept.movementMethod = LinkMovementMethod.getInstance()
        txtAccept.text = spannable

    }

    private fun setFonts() {
        // Applies the shared fonts kept in Global to every label, field and button on the screen;
        // a null font there leaves the view's typeface at its default.
        txtSignIn.typeface = Global.fontBold
        txtSignUp.typeface = Global.fontRegular
        ilEmailAddress.typeface = Global.fontRegular
        edtEmailAddress.typeface = Global.fontRegular
        ilPassword.typeface = Global.fontRegular
        edtPassword.typeface = Global.fontRegular
        ilConfirmPassword.typeface = Global.fontRegular
        edtConfirmPassword.typeface = Global.fontRegular
        ilGender.typeface = Global.fontRegular
        edtGender.typeface = Global.fontRegular
        ilDOB.typeface = Global.fontRegular
        edtDOB.typeface = Global.fontRegular
        ilFirstName.typeface = Global.fontRegular
        edtFirstName.typeface = Global.fontRegular
        ilLastName.typeface = Global.fontRegular
        edtLastName.typeface = Global.fontRegular
        txtForgotPassword.typeface = Global.fontRegular
        txtLogin.typeface = Global.fontButton
        txtOr.typeface = Global.fontRegular
        txtPromotionalEmails.typeface = Global.fontRegular
        txtAccept.typeface = Global.fontRegular
        txtForgotTitle.typeface = Global.fontMedium
        txtForgotMsg.typeface = Global.fontRegular
        edtForgotEmailAddress.typeface = Global.fontRegular
        txtResetPassword.typeface = Global.fontButton
        txtContinueAsGuest.typeface = Global.fontButton
        txtGuestTitle.typeface = Global.fontMedium
        txtGuestMsg.typeface = Global.fontRegular
        edtGuestEmailAddress.typeface = Global.fontRegular
        edtFullName.typeface = Global.fontRegular
        txtGuest.typeface = Global.fontButton
    }

    private fun onClickListeners() {
        // Closes the screen without a result.
        imgCross.setOnClickListener {
            finish()
        }

        // One button serves both forms; isLoginSelected decides whether login or registration
        // validation runs.
        relLogin.setOnClickListener {
            if (isLoginSelected) {
                loginValidations()
            } else {
                registerValidations()
            }
        }

        // Each of these focus listeners applies the same rule: while focused, or once unfocused
        // with text in it, the floating hint shows in upper case and the divider uses the selected
        // colour; unfocused and empty, the hint goes back to normal case and the divider to the
        // unselected colour.
        edtFirstName.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtFirstName.text.isNullOrEmpty()) {
                        ilFirstName.hint = resources.getString(R.string.first_name_hint).toUpperCase()
                    } else {
                        ilFirstName.hint = resources.getString(R.string.first_name_hint)
                    }
                    viewDivLineFirstName.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilFirstName.hint = resources.getString(R.string.first_name_hint).toUpperCase()
                    viewDivLineFirstName.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Same focus rule as the first-name field, for the last-name field.
        edtLastName.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtLastName.text.isNullOrEmpty()) {
                        ilLastName.hint = resources.getString(R.string.last_name_hint).toUpperCase()
                    } else {
                        ilLastName.hint = resources.getString(R.string.last_name_hint)
                    }
                    viewDivLineLastName.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilLastName.hint = resources.getString(R.string.last_name_hint).toUpperCase()
                    viewDivLineLastName.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Same focus rule for gender; the text itself only changes through the picker opened by
        // the click listener below.
        edtGender.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtGender.text.isNullOrEmpty()) {
                        ilGender.hint = resources.getString(R.string.gender_hint).toUpperCase()
                    } else {
                        ilGender.hint = resources.getString(R.string.gender_hint)
                    }
                    viewDivLineGender.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilGender.hint = resources.getString(R.string.gender_hint).toUpperCase()
                    viewDivLineGender.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Same focus rule for the date-of-birth field, whose text only changes through
        // showDobPicker.
        edtDOB.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtDOB.text.isNullOrEmpty()) {
                        ilDOB.hint = resources.getString(R.string.dob_hint).toUpperCase()
                    } else {
                        ilDOB.hint = resources.getString(R.string.dob_hint)
                    }
                    viewDivLineDOB.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilDOB.hint = resources.getString(R.string.dob_hint).toUpperCase()
                    viewDivLineDOB.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Taps on the date and gender fields open pickers instead of relying on typing.
        edtDOB.setOnClickListener {
            showDobPicker()
        }

        edtGender.setOnClickListener {
            showGenderPicker()
        }

        // Same focus rule for the email field.
        edtEmailAddress.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtEmailAddress.text.isNullOrEmpty()) {
                        ilEmailAddress.hint = resources.getString(R.string.email_hint).toUpperCase()
                    } else {
                        ilEmailAddress.hint = resources.getString(R.string.email_hint)
                    }
                    viewDivLineEmail.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))

                } else {
                    ilEmailAddress.hint = resources.getString(R.string.email_hint).toUpperCase()
                    viewDivLineEmail.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })
        // Same focus rule for the password field.
        edtPassword.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtPassword.text.isNullOrEmpty()) {
                        ilPassword.hint = resources.getString(R.string.password_hint).toUpperCase()
                    } else {
                        ilPassword.hint = resources.getString(R.string.password_hint)
                    }
                    viewDivLinePassword.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))

                } else {
                    ilPassword.hint = resources.getString(R.string.password_hint).toUpperCase()
                    viewDivLinePassword.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })
        // Same focus rule for the confirm-password field.
        edtConfirmPassword.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (!edtConfirmPassword.text.isNullOrEmpty()) {
                        ilConfirmPassword.hint = resources.getString(R.string.confirm_password_hint).toUpperCase()
                    } else {
                        ilConfirmPassword.hint = resources.getString(R.string.confirm_password_hint)
                    }
                    viewDivLineConfirmPassword.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    ilConfirmPassword.hint = resources.getString(R.string.confirm_password_hint).toUpperCase()
                    viewDivLineConfirmPassword.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })
        // The reset-password, guest email and full-name fields only switch their divider colour;
        // their hints are left alone.
        edtForgotEmailAddress.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {

                    viewDivLineForgotEmail.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))

                } else {
                    viewDivLineForgotEmail.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })
        edtGuestEmailAddress.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {

                    viewDivLineGuestEmail.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))

                } else {
                    viewDivLineGuestEmail.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })
        edtFullName.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    viewDivLineFullName.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))

                } else {
                    viewDivLineFullName.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
        })

        // Switching tabs first empties the text fields via clearFields and then shows the chosen
        // form; the date, gender and checkbox states are kept.
        txtSignIn.setOnClickListener {
            clearFields()
            loginView()
        }
        txtSignUp.setOnClickListener {
            clearFields()
            registerView()
        }

        // Each tap flips the flag between 0 and 1 and shows the matching checkbox image.
        imgPromotionalEmail.setOnClickListener {
            if (promotionalEmail == 1) {
                promotionalEmail = 0
                imgPromotionalEmail.setImageResource(R.drawable.ic_checkbox_unchecked)
            } else {
                promotionalEmail = 1
                imgPromotionalEmail.setImageResource(R.drawable.ic_checkbox_checked)
            }
        }

        imgAccept.setOnClickListener {
            if (acceptTerms == 1) {
                acceptTerms = 0
                imgAccept.setImageResource(R.drawable.ic_checkbox_unchecked)
            } else {
                acceptTerms = 1
                imgAccept.setImageResource(R.drawable.ic_checkbox_checked)
            }
        }
        // Shows the reset-password panel, an in-layout view rather than a separate dialog.
        txtForgotPassword.setOnClickListener {
            showForgotPasswordAlert()
        }
        // Closing the panel also empties its email field and hides the keyboard, so it opens blank
        // next time.
        imgClose.setOnClickListener {
            layoutForgotPassword.visibility = View.GONE
            edtForgotEmailAddress.setText("")
            Global.hideKeyboardView(this, edtForgotEmailAddress)
        }

        txtResetPassword.setOnClickListener {
            forgotPasswordValidations()
        }
        // The visible Twitter icon taps the Twitter SDK's login button, whose callback is set at
        // the end of this method.
        imgTwitter.setOnClickListener {
            twitterLoginButton.performClick()
        }

        txtContinueAsGuest.setOnClickListener {
            showGuestLoginAlert()
        }
        // Closing the guest panel empties both of its fields and hides the keyboard for each.
        imgGuestClose.setOnClickListener {
            layoutGuest.visibility = View.GONE
            edtGuestEmailAddress.setText("")
            edtFullName.setText("")
            Global.hideKeyboardView(this, edtFullName)
            Global.hideKeyboardView(this, edtGuestEmailAddress)
        }
        txtGuest.setOnClickListener {
            guestValidations()
        }
        // On Twitter success only the session is received; the email is requested separately in
        // fetchTwitterEmail before the server is called. Failure shows an authentication error.
        twitterLoginButton.callback = object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                val session = result.data
                fetchTwitterEmail(session)
            }

            override fun failure(exception: TwitterException) {
                println("twitter error:" + exception.localizedMessage)
                Global.showSnackBar(this@LoginActivity, resources.getString(R.string.failed_to_authenticate), relMainHolder)
            }
        }

    }

    // Shows a bottom sheet with a two-item wheel; the sheet can only be closed with its own Done
    // or Cancel buttons because both outside-touch and back cancelling are turned off.
    private fun showGenderPicker() {
        Global.hideKeyboard(this)

        val view = layoutInflater.inflate(R.layout.layout_bottom_dialog_attribute, null)
        val dialog = BottomSheetDialog(this!!)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val wheelView: WheelView = view.findViewById(R.id.wheelView) as WheelView
        val tvDone: TextView = view.findViewById(R.id.tvDone) as TextView
        val tvCancel: TextView = view.findViewById(R.id.tvCancel) as TextView
        tvCancel.typeface = Global.fontMedium
        tvDone.typeface = Global.fontMedium

        // The list order fixes the mapping used below: index 0 is male and index 1 is female.
        val genderList = ArrayList<String>()
        genderList.add(getString(R.string.male))
        genderList.add(getString(R.string.female))
        // The list has just been given two entries, so this check always passes.
        if (genderList.isNotEmpty()) {
            wheelView.setItems(genderList)

            tvCancel.setOnClickListener { dialog.dismiss() }
            tvDone.setOnClickListener {
                dialog.dismiss()

                // Index 0 gives "M" and any other index gives "F", matching the list order above.
                // The field shows the localised label while strGender keeps the code that is sent
                // to the server.
                if (wheelView.getSeletedIndex() == 0)
                    strGender = "M"
                else strGender = "F"

                edtGender.setText(genderList.get(wheelView.getSeletedIndex()))
                if (!edtGender.text.isNullOrEmpty()) {
                    ilGender.hint = resources.getString(R.string.gender_hint).toUpperCase()
                }
            }

            dialog.show()
        }
    }

    // Opens the date picker preset to the previous choice; on a choice it builds a dd-MM-yyyy
    // string and accepts it only if compareDatesForDob says it is not after today.
    private fun showDobPicker() {
        Global.hideKeyboard(this)
        val datePickerDialogFragment = DatePickerDialogFragment()
        datePickerDialogFragment.setSelectedDate(mSelectedYear, mSelectedMonth, mSelectedDay)
        datePickerDialogFragment.setOnDateChooseListener(object : DatePickerDialogFragment.OnDateChooseListener {
            override fun onDateChoose(year: String?, month: String?, day: String?) {
                try {
                    var mont: Int? = null
                    // The picker reports the month as text, so Global.getMonthNumber turns it into
                    // a number for the formatted date.
                    month?.let { mont = Global.getMonthNumber(this@LoginActivity, it) }
                    // The raw picker strings are saved before validation, so the next opening
                    // starts on this date even if it was rejected as a future date.
                    mSelectedYear = year ?: ""
                    mSelectedMonth = month ?: ""
                    mSelectedDay = day ?: ""
                    // Day and month are zero-padded to two digits: a day of 5 and month number 3
                    // give 05-03- followed by the year. A day that is not a number makes toInt
                    // throw, and the catch below drops the whole choice silently.
                    val date = "" + (if ((day?.toInt() ?: 0) < 10) "0$day" else day) + "-" + (if ((mont ?: 0) < 10) "0$mont" else mont) + "-" + year.toString()
                    println("date:$date")
                    // Past dates and today are written into the field; a future date leaves the
                    // field as it was and shows a snackbar.
                    if (compareDatesForDob(date)){
                        edtDOB.setText(date)
                        if (!edtDOB.text.isNullOrEmpty()) {
                            ilDOB.hint = resources.getString(R.string.dob_hint).toUpperCase()
                        }
                    }else{
                        Global.showSnackBar(this@LoginActivity,resources.getString(R.string.cant_be_future_date),relMainHolder)
                    }

                } catch (e: Exception) {
                }
            }
        })
        datePickerDialogFragment.show(supportFragmentManager, "DatePickerDialogFragment")
    }

    // Second step of Twitter sign-in: asks the Twitter SDK for the account email, then stores it
    // with the session's user name and registers through socialLoginUser with code "T". A failed
    // email request stops the flow with an error snackbar.
    fun fetchTwitterEmail(twitterSession: TwitterSession) {

        client!!.requestEmail(twitterSession, object : Callback<String>() {
            override fun success(result: Result<String>) {
                strEmailSocial = result.data
                strNameSocial = twitterSession.userName
                socialLoginUser("T")
            }

            override fun failure(exception: TwitterException) {
                Global.showSnackBar(this@LoginActivity, resources.getString(R.string.failed_to_authenticate), relMainHolder)

            }
        })
    }

    // Shows the login form: hides name, confirm-password, date, gender and both checkbox rows,
    // shows the forgot-password link, and styles the sign-in tab as active. isLoginSelected
    // switches the main button to login validation.
    private fun loginView() {
        isLoginSelected = true
        txtLogin.text = resources.getString(R.string.log_in)
        txtSignIn.typeface = Global.fontBold
        txtSignIn.setTextColor(resources.getColor(R.color.primary_text_color))
        txtSignIn.setBackgroundResource(R.drawable.bottom_border_primary)
        relFirstName.visibility = View.GONE
        relLastName.visibility = View.GONE
        relConfirmPassword.visibility = View.GONE
        txtForgotPassword.visibility = View.VISIBLE
        txtBtnImage.visibility = View.VISIBLE
        linAccept.visibility = View.GONE
        linPromotionalEmails.visibility = View.GONE
        relDOB.visibility = View.GONE
        relGender.visibility = View.GONE
        txtSignUp.typeface = Global.fontRegular
        txtSignUp.setTextColor(resources.getColor(R.color.secondary_text_color))
        txtSignUp.setBackgroundResource(0)

    }

    // Mirror of loginView for the sign-up form; it shows the fields loginView hides, hides the
    // forgot-password link and moves the active tab styling to sign-up.
    private fun registerView() {
        isLoginSelected = false
        txtLogin.text = resources.getString(R.string.register)
        txtSignUp.typeface = Global.fontBold
        txtSignUp.setTextColor(resources.getColor(R.color.primary_text_color))
        txtSignUp.setBackgroundResource(R.drawable.bottom_border_primary)
        relFirstName.visibility = View.VISIBLE
        relLastName.visibility = View.VISIBLE
        relConfirmPassword.visibility = View.VISIBLE
        txtForgotPassword.visibility = View.GONE
        txtBtnImage.visibility = View.GONE
        linAccept.visibility = View.VISIBLE
        linPromotionalEmails.visibility = View.VISIBLE
        relDOB.visibility = View.VISIBLE
        relGender.visibility = View.VISIBLE

        txtSignIn.typeface = Global.fontRegular
        txtSignIn.setTextColor(resources.getColor(R.color.secondary_text_color))
        txtSignIn.setBackgroundResource(0)
    }

    // Checks run in order and only the first failure is reported: empty email, malformed email,
    // empty password, then a password under 6 characters (a 5-character password fails here, 6
    // passes).
    private fun loginValidations() {
        if (edtEmailAddress.text.toString().length == 0) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_email), relMainHolder)
        } else if (!Global.isValidEmail(edtEmailAddress.text.toString())) {
            Global.showSnackBar(this, resources.getString(R.string.error_email), relMainHolder)
        } else if (edtPassword.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.empty_password), relMainHolder)
        } else if (edtPassword.text.toString().length < 6) {
            Global.showSnackBar(this, resources.getString(R.string.error_password), relMainHolder)
        } else {
            loginUser()
        }
    }

    // Checks the sign-up fields top to bottom and reports only the first failure: names, email
    // format, date of birth, gender, password presence, length of at least 6, equality with the
    // confirmation, and finally the terms flag.
    private fun registerValidations() {
        if (edtFirstName.text.toString().length == 0) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_first_name), relMainHolder)
        } else if (edtLastName.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_last_name), relMainHolder)
        } else if (edtEmailAddress.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_email), relMainHolder)
        } else if (!Global.isValidEmail(edtEmailAddress.text.toString())) {
            Global.showSnackBar(this, resources.getString(R.string.error_email), relMainHolder)
        } else if (edtDOB.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_select_dob), relMainHolder)
        } else if (strGender.isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error__select_gender), relMainHolder)
        } else if (edtPassword.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.empty_password), relMainHolder)
        }
        else if (edtPassword.text.toString().length < 6) {
            Global.showSnackBar(this, resources.getString(R.string.error_password), relMainHolder)
        } else if (edtPassword.text.toString() != edtConfirmPassword.text.toString()) {
            Global.showSnackBar(this, resources.getString(R.string.error_confirm_password), relMainHolder)
        } else if (acceptTerms != 1) {
            Global.showSnackBar(this, resources.getString(R.string.error_terms), relMainHolder)
        } else {
            registerUser()
        }
    }

    // Validates only the email in the reset panel before calling the reset endpoint.
    private fun forgotPasswordValidations() {
        if (edtForgotEmailAddress.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_email), relMainHolder)
        } else if (!Global.isValidEmail(edtForgotEmailAddress.text.toString())) {
            Global.showSnackBar(this, resources.getString(R.string.error_email), relMainHolder)
        } else {
            forgotPasswordApi()
        }
    }

    // Guest checkout needs a full name and a well-formed email; nothing else is checked.
    private fun guestValidations() {
        if (edtFullName.text.toString().length == 0) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_name), relMainHolder)
        } else if (edtGuestEmailAddress.text.toString().isEmpty()) {
            Global.showSnackBar(this, resources.getString(R.string.error_enter_email), relMainHolder)
        } else if (!Global.isValidEmail(edtGuestEmailAddress.text.toString())) {
            Global.showSnackBar(this, resources.getString(R.string.error_email), relMainHolder)
        } else {
            guestLoginUser()
        }
    }

    //START:--------------------------- Login User---------------------------------
    private fun loginUser() {
        // A connectivity status of 0 makes the method do nothing, with no dialog and no message.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog()
            val strUserEmail = edtEmailAddress.text.toString()
            val strUserPassword = edtPassword.text.toString()
            // Device token, model and OS version come from Constants, and the platform is sent as
            // "A" with a fixed app version of "1.0".
            val deviceToken = Constants.DEVICE_TOKEN
            val deviceModel = Constants.DEVICE_MODEL
            val platform = "A"
            val appVersion = "1.0"
            val deviceVersion = Constants.OS_VERSION
            val language = Global.getLanguage(this@LoginActivity)

            val requestModel = LoginRequestModel(strUserEmail, strUserPassword, deviceToken, platform, deviceModel, appVersion, deviceVersion, language)
            // The store and currency codes saved in shared preferences are appended as query
            // parameters. If apiService is null the safe calls yield null and no request starts,
            // while the progress dialog stays open.
            disposable = Global.apiService?.loginApi("login?storeCode=" + Global.getStringFromSharedPref(this@LoginActivity, Constants.PREFS_COUNTRY_CODE)+ "&currencyCode=" + Global.getStringFromSharedPref(this@LoginActivity, Constants.PREFS_CURRENCY_STORE_CODE), requestModel)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        if (it != null) {
                            // Only status 1 with a data object continues to handleLoginResponse,
                            // which keeps the progress dialog until getWishList finishes; every
                            // other outcome hides the dialog here and shows either the server
                            // message or a generic error.
                            if (it.status == 1) {
                                if (it.data != null) {
                                    handleLoginResponse(it,false)
                                } else {
                                    hideProgressDialog()
                                    Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                                }

                            } else {
                                hideProgressDialog()
                                Global.showSnackBar(this@LoginActivity, it.message ?: "", relMainHolder)
                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                        }
                    }, Consumer {
                        hideProgressDialog()
                        Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                    })

        }

    }

    // Same request flow as loginUser but against the register endpoint, passing true so
    // handleLoginResponse also records the completed-registration event.
    private fun registerUser() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            showProgressDialog()
            val strUserEmail = edtEmailAddress.text.toString()
            val strUserPassword = edtPassword.text.toString()
            // strPhone carries the date-of-birth field's text into the request.
            val strPhone = edtDOB.text.toString()
            val strUserGender = strGender
            val deviceToken = Constants.DEVICE_TOKEN
            val deviceModel = Constants.DEVICE_MODEL
            val platform = "A"
            val appVersion = "1.0"
            val deviceVersion = Constants.OS_VERSION
            val language = Global.getLanguage(this@LoginActivity)

            val firstName = edtFirstName.text.toString()
            // The server receives one name built as first name, a space, then last name.
            val name: String = firstName + " " + edtLastName.text

            val requestModel = RegisterRequestModel(language, promotionalEmail, name, strUserEmail, strUserPassword, strPhone, strUserGender, deviceToken, platform, deviceModel, appVersion, deviceVersion)
            disposable = Global.apiService?.registerApi("register?storeCode=" + Global.getStringFromSharedPref(this@LoginActivity, Constants.PREFS_COUNTRY_CODE)+ "&currencyCode=" + Global.getStringFromSharedPref(this@LoginActivity, Constants.PREFS_CURRENCY_STORE_CODE), requestModel)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        if (it != null) {
                            if (it.status == 1) {
                                if (it.data != null) {
                                    handleLoginResponse(it,true)
                                } else {
                                    hideProgressDialog()
                                    Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                                }
                            } else {
                                hideProgressDialog()
                                Global.showSnackBar(this@LoginActivity, it.message ?: "", relMainHolder)
                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                        }
                    }, Consumer {
                        hideProgressDialog()
                        Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                    })
        }
    }

    // Guest login uses the guest-login path with no store or currency query parameters and, like
    // registration, asks handleLoginResponse for the registration event.
    private fun guestLoginUser() {
        if (NetworkUtil.getConnectivityStatus(this!!) != 0) {
            showProgressDialog()
            val strUserEmail = edtGuestEmailAddress.text.toString()
            val strFullName = edtFullName.text.toString()
            val deviceToken = Constants.DEVICE_TOKEN
            val deviceModel = Constants.DEVICE_MODEL
            val platform = "A"
            val appVersion = "1.0"
            val deviceVersion = Constants.OS_VERSION
            val language = Global.getLanguage(this@LoginActivity)

            val requestModel = GuestLoginRequestModel(language, strUserEmail, strFullName, deviceToken, platform, deviceModel, appVersion, deviceVersion)
            disposable = Global.apiService?.guestLoginApi("guest-login", requestModel)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        if (it != null) {
                            if (it.status == 1) {
                                if (it.data != null) {
                                    handleLoginResponse(it,true)
                                } else {
                                    hideProgressDialog()
                                    Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                                }
                            } else {
                                hideProgressDialog()
                                Global.showSnackBar(this@LoginActivity, it.message ?: "", relMainHolder)
                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                        }
                    }, Consumer {
                            // A network error here also hides the guest panel, unlike the other
                            // failure branches, which leave it open.
                            hideProgressDialog()
                            layoutGuest.visibility = View.GONE
                            Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                    })
        }

    }

    // Social register; type is the network code (G -> Google, T -> Twitter)
    internal fun socialLoginUser(type: String) {
        // The request reuses the register model with an empty password and gender, promotional
        // flag 0, the social date of birth and the network code as its last argument.
        if (NetworkUtil.getConnectivityStatus(this@LoginActivity) != 0) {
            showProgressDialog()
            val strDob = strUserDobSocial
            val deviceToken = Constants.DEVICE_TOKEN
            val deviceModel = Constants.DEVICE_MODEL
            val platform = "A"
            val appVersion = "1.0"
            val deviceVersion = Constants.OS_VERSION
            val language = Global.getLanguage(this@LoginActivity)

            val requestModel = RegisterRequestModel(language, 0, strNameSocial, strEmailSocial, "", strDob, "", deviceToken, platform, deviceModel, appVersion, deviceVersion, type)
            disposable = Global.apiService?.registerApi("social-register", requestModel)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        if (it != null) {
                            if (it.status == 1) {
                                if (it.data != null) {
                                    handleLoginResponse(it,true)
                                } else {
                                    hideProgressDialog()
                                    Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                                }
                            } else {
                                hideProgressDialog()
                                Global.showSnackBar(this@LoginActivity, it.message ?: "", relMainHolder)
                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                        }
                    }, Consumer {
                        hideProgressDialog()
                        Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                    })
        }

    }

    // Persists the returned user fields to shared preferences, using empty strings for missing
    // values, and marks the welcome screen as shown and the user as logged in; the user id is
    // written first so the cart and wishlist calls below can read it through Global.getUserID.
    private fun handleLoginResponse(it: LoginResponseModel,isAnalyticsRequired:Boolean) {
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_IS_WELCOME_SHOWN, "yes")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_ID, Global.intToString(it.data?.id))
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_FULL_NAME, it.data?.name ?: "")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_EMAIL, it.data?.email ?: "")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_WALLET, it.data?.walletAmountTotal ?: "")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_GENDER, it.data?.gender ?: "")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_DOB, it.data?.dob ?: "")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_isUSER_LOGGED_IN, "yes")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_SOCIAL_REGISTER, it.data?.socialRegisterType ?: "")
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_PHONE, it.data?.phone ?: "")
        // Unlike the other fields, the image is stored through toString, so a missing image is
        // saved as its string form rather than as an empty string.
        Global.saveStringInSharedPref(this@LoginActivity, Constants.PREFS_USER_IMAGE, it.data?.image.toString())
        // Only register, guest and social responses pass true; the plain login path does not
        // record this event.
        if (isAnalyticsRequired) {
            CustomEvents.eventCompletedRegistration(this, it.data?.id, it.data?.name, it.data?.email, it.data?.socialRegisterType)
        }
        // The string form of the cart id collection has its first and last characters cut off, so
        // a form like [12, 34] becomes 12, 34 and an empty [] becomes empty. An empty local cart
        // means the server cart is downloaded; otherwise the local cart is uploaded first.
        val cartIDs = productsDBHelper.getAllCartEntityIDs().toString().substring(1, productsDBHelper.getAllCartEntityIDs().toString().length - 1)
        if (cartIDs.isEmpty()) {
            getCartList()
        } else {
            addToCartOnline()
        }
    }

    // Final step of every successful sign-in: copies the server wishlist ids into the local
    // wishlist, hides the progress dialog and leaves the screen.
    private fun getWishList() {
        if (NetworkUtil.getConnectivityStatus(this@LoginActivity) != 0) {
            disposable = Global.apiService?.wishlist("get-wishlist?lang=" + Global.getLanguage(this) + "&userId=" + Global.getUserID(this))
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        if (it != null) {
                            if (it.status == 1) {
                                // Each wishlist entry's id is stored as a string in its own local
                                // wishlist row.
                                if (it.data != null && it.data?.isNotEmpty()!!) {
                                    for (i in 0 until it.data?.size!!) {
                                        val productModel = ProductsDataModel(it.data?.get(i)?.id.toString())
                                        productsDBHelper.addProductToWishlist(productModel)
                                    }
                                }
                            } else {
                                Global.showSnackBar(this@LoginActivity, it.message ?: "", relMainHolder)
                            }
                            hideProgressDialog()
                            // Opened from the account screen, the activity hands back RESULT_OK
                            // with the success message; otherwise it starts HomeActivity with that
                            // message and finishAffinity closes this task's activities beneath it.
                            if (isFromAccount) {
                                val i = Intent()
                                i.putExtra("msgToShow", getString(R.string.login_success_msg))
                                setResult(Activity.RESULT_OK, i)
                                finish()
                            } else {
                                val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                intent.putExtra("msgToShow", getString(R.string.login_success_msg))
                                startActivity(intent)
                                finishAffinity()

                            }
                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                            finish()
                        }
                    }, Consumer {
                        hideProgressDialog()
                        Global.showSnackBar(this@LoginActivity, getString(R.string.error), relMainHolder)
                        finish()
                    })
        }
    }

    // Sends the email and language to the reset endpoint. On status 1 the panel closes, its field
    // is cleared and the server message is shown in a one-button alert; any other status shows the
    // message as a snackbar and keeps the panel open.
    private fun forgotPasswordApi() {
        if (NetworkUtil.getConnectivityStatus(this@LoginActivity) != 0) {
            showProgressDialog()
            val email = edtForgotEmailAddress.text.toString()
            val language = Global.getLanguage(this@LoginActivity)
            val requestModel = ForgotPasswordRequestModel(email, language)
            disposable = Global.apiService?.forgotPassword("reset", requestModel)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({
                        hideProgressDialog()
                        if (it != null) {
                            if (it.status == 1) {
                                layoutForgotPassword.visibility = View.GONE
                                edtForgotEmailAddress.setText("")
                                Global.alertWithOneButton(this@LoginActivity, it.message ?: "")
                            } else {
                                Global.showSnackBar(this@LoginActivity, it.message ?: "", relMainHolder)
                            }
                        } else {
                            Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                        }
                    }, {
                        hideProgressDialog()
                        layoutForgotPassword.visibility = View.GONE
                        Global.showSnackBar(this@LoginActivity, resources.getString(R.string.error), relMainHolder)
                    })
        }
    }

    // Uploads the local cart for the user just logged in, as four strings built the same
    // bracket-stripping way: entity ids, quantities, widths and lengths, each comma-separated.
    private fun addToCartOnline() {
        val cartIDs = productsDBHelper.getAllCartEntityIDs().toString().substring(1, productsDBHelper.getAllCartEntityIDs().toString().length - 1)
        val cartQtys = productsDBHelper.getAllCartProductQty().toString().substring(1, productsDBHelper.getAllCartProductQty().toString().length - 1)
        val cartWidth = productsDBHelper.getAllCartProductWidths().toString().substring(1, productsDBHelper.getAllCartProductWidths().toString().length - 1)
        val cartLengths = productsDBHelper.getAllCartProductLengths().toString().substring(1, productsDBHelper.getAllCartProductLengths().toString().length - 1)
        println("HERE IS :::    $cartIDs   :   $cartQtys")
        if (NetworkUtil.getConnectivityStatus(this) != 0) {

            val requestModel = AddToCartRequestModel((Global.getUserID(this)), cartIDs, cartQtys, cartWidth, cartLengths)
            // Global.getCountryCurrencyForUrl supplies the store and currency part of this query.
            disposable = Global.apiService?.addToCartApi("add-to-cart?lang=" + Global.getLanguage(this) + Global.getCountryCurrencyForUrl(this), requestModel)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        if (it != null) {
                            if (it?.status == 1) {
                                if (it?.data != null) {
                                    // When the server returns items, the local cart table is
                                    // dropped and rebuilt from them, so the server copy replaces
                                    // what was uploaded; a response without items leaves the local
                                    // cart untouched.
                                    if (it.data?.items != null && it.data?.items?.isNotEmpty()!!) {
                                        productsDBHelper.deleteTable("table_cart")
                                        for (i in 0 until it.data?.items!!.size) {
                                            val data: CartListItemModel? = it.data?.items?.get(i)
                                            // Only id, name, brand, image, quantity, prices,
                                            // remaining stock, delivery charge and installation
                                            // price come from the server; the remaining positions
                                            // are filled with empty strings, and the id is passed
                                            // twice.
                                            val productsDataModel = ProductsDataModel(
                                                    Global.intToString(data?.id),
                                                    Global.intToString(data?.id),
                                                    data?.name ?: "",
                                                    data?.brand?.name ?: "",
                                                    data?.productDefaultImage ?: "",
                                                    (data?.quantity ?: 0).toString(),
                                                    data?.finalPrice ?: "",
                                                    data?.regularPrice ?: "",
                                                    (data?.remainingQuantity ?: 0).toString(), "", "", "", "", "", "", "", "",
                                                    Global.doubleToString(data?.deliveryCharges),
                                                    Global.doubleToString(data?.installationPrice),
                                                    "", "", "", "", "")
                                            productsDBHelper.addProductToCart(productsDataModel)
                                        }
                                    }
                                }

                            }
                            // Continues to the wishlist step whatever the status was, and also
                            // after a network error, so a failed cart sync does not block login.
                            getWishList()
                        }
                    }, {
                        Global.showSnackBar(this@LoginActivity, getString(R.string.error), relMainHolder)
                        getWishList()
                    })

        }
    }

    // Used when the local cart is empty: fetches the user's server cart and, if it has items,
    // replaces the local cart table with them in the same row layout as addToCartOnline.
    private fun getCartList() {
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            disposable = Global.apiService?.cartList("get-cart-items?lang=" + Global.getLanguage(this) + "&userId=" + Global.getUserID(this)+Global.getCountryCurrencyForUrl(this))
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer {
                        if (it != null) {
                            if (it.status == 1) {
                                if (it.data != null) {
                                    if (it.data?.items != null && it.data?.items?.isNotEmpty()!!) {
                                        productsDBHelper.deleteTable("table_cart")
                                        for (i in 0 until it.data?.items!!.size) {
                                            val data: CartListItemModel? = it.data?.items?.get(i)
                                            val productsDataModel = ProductsDataModel(
                                                    Global.intToString(data?.id),
                                                    Global.intToString(data?.id),
                                                    data?.name ?: "",
                                                    data?.brand?.name ?: "",
                                                    data?.productDefaultImage ?: "",
                                                    (data?.quantity ?: 0).toString(),
                                                    data?.finalPrice ?: "",
                                                    data?.regularPrice ?: "",
                                                    (data?.remainingQuantity ?: 0).toString(), "", "", "", "", "", "", "", "",
                                                    Global.doubleToString(data?.deliveryCharges),
                                                    Global.doubleToString(data?.installationPrice),
                                                    "", "", "", "", "")
                                            productsDBHelper.addProductToCart(productsDataModel)
                                        }
                                    }
                                }
                                // Both status branches and the error branch continue to
                                // getWishList, which is what finally hides the progress dialog.
                                getWishList()
                            } else {
                                Global.showSnackBar(this@LoginActivity, it.message ?: "", relMainHolder)
                                getWishList()
                            }
                        }
                    }, {
                        Global.showSnackBar(this@LoginActivity, getString(R.string.error), relMainHolder)
                        getWishList()
                    })
        }
    }

    private fun showForgotPasswordAlert() {
        layoutForgotPassword.visibility = View.VISIBLE
    }

    private fun showGuestLoginAlert() {
        layoutGuest.visibility = View.VISIBLE
    }

    //******************FACEBOOK INTEGRATION****************
    private fun initializeFB() {
        // The app's own Facebook icon taps the SDK's hidden login button, which asks for the
        // public profile and email permissions.
        imgFb.setOnClickListener(View.OnClickListener { btnFbLogin.performClick() })
        btnFbLogin?.setReadPermissions(listOf("public_profile", "email"))

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback(this))
    }

    //******************GOOGLE PLUS INTEGRATION****************
    private fun initializeGooglePlus() {
        // Initialises Firebase here because onConnected later signs out through FirebaseAuth.
        FirebaseApp.initializeApp(this@LoginActivity)
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        // enableAutoManage ties the Google client to this activity's lifecycle and reports
        // connection failures to onConnectionFailed below.
        mGoogleApiClient = GoogleApiClient.Builder(this@LoginActivity).enableAutoManage(this@LoginActivity, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build()
        imgGoogle.setOnClickListener {
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
            // Uses signInResultCode, 0, as the request code so onActivityResult can tell the
            // Google result apart.
            startActivityForResult(signInIntent, signInResultCode)
        }

    }

    // Any Google client connection failure is only reported with the generic Google error
    // snackbar.
    override fun onConnectionFailed(p0: ConnectionResult) {
        Global.showSnackBar(this, resources.getString(R.string.error_google), relMainHolder)

    }

    //ALL ACTIVITY RESULTS
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Pass the activity result on to Twitter, Google and Facebook

        client?.onActivityResult(requestCode, resultCode, data)
        // Both Twitter receivers see every result whatever its request code; after that, request
        // code 0 goes to the Google handler and everything else to the Facebook callback manager.
        twitterLoginButton.onActivityResult(requestCode, resultCode, data)
        if (requestCode == signInResultCode) {
            // The double-bang makes a null sign-in result throw here rather than reach
            // handleSignInResult.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)!!
            handleSignInResult(result)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // On success, captures the account's email and display name, then registers through
    // socialLoginUser with code "G" when an email is present. Cancellation is only logged, a
    // failed sign-in shows an error, and other status codes do nothing.
    private fun handleSignInResult(result: GoogleSignInResult) {
        Log.d("result=", result.toString())
        if (result.isSuccess) {
            val acct = result.signInAccount
            try {
                strEmailSocial = acct?.email ?: ""
                strNameSocial = acct?.displayName ?: ""
                // Connects the client and, once connected, signs out of both Firebase and Google,
                // so the server request relies only on the email and name already copied into the
                // fields.
                mGoogleApiClient?.connect()
                mGoogleApiClient?.registerConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(p0: Bundle?) {
                        FirebaseAuth.getInstance().signOut()
                        if (mGoogleApiClient != null && mGoogleApiClient!!.isConnected) {
                            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(ResultCallback<Status> { })
                        }
                    }

                    override fun onConnectionSuspended(p0: Int) {
                    }
                })
                // An account without an email cannot be registered, so the user gets the Google
                // error instead of a server call.
                if (strEmailSocial.isEmpty()) {
                    Global.showSnackBar(this, resources.getString(R.string.error_google), relMainHolder)
                } else {
                    socialLoginUser("G")
                }
            } catch (npe: NullPointerException) {
                Log.d("SIGNIN", npe.localizedMessage)
                println("ERROR : Google plus :: ${npe.localizedMessage}")
                Log.d("SIGNIN", "status code:" + result.status?.statusCode.toString())
                Global.showSnackBar(this, resources.getString(R.string.error_google), relMainHolder)
            }
        } else {
            Log.d("StatusCode", result.status?.statusCode.toString())
            when (result.status?.statusCode) {
                GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> {
                    println("ERROR : User cancelled sign in :: ${result.status}")
                }

                GoogleSignInStatusCodes.SIGN_IN_FAILED -> {
                    println("ERROR : Google plus :: ${result.status}")
                    Log.d("StatusCode", result.status?.statusCode.toString())
                    Global.showSnackBar(this, resources.getString(R.string.error_google), relMainHolder)

                }

            }
        }
    }

    // Clickable span for the terms text; pos 1, the only case handled, opens CmsActivity with the
    // terms title and a value of "3".
    inner class TextViewClick(private var pos: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (pos == 1) {
                val intent = Intent(this@LoginActivity, CmsActivity::class.java)
                intent.putExtra("strTitle", resources.getString(R.string.terms_conditions))
                intent.putExtra("value", "3")
                startActivity(intent)
            }
        }

    }

    // Empties the name, email and password fields and restores their hints to normal case; date of
    // birth, gender and the checkboxes are not reset.
    private fun clearFields() {
        edtFirstName?.text?.clear()
        edtLastName?.text?.clear()
        edtEmailAddress?.text?.clear()
        edtPassword?.text?.clear()
        edtConfirmPassword?.text?.clear()
        ilFirstName.hint = resources.getString(R.string.first_name_hint)
        ilLastName.hint = resources.getString(R.string.last_name_hint)
        ilEmailAddress.hint = resources.getString(R.string.email_hint)
        ilPassword.hint = resources.getString(R.string.password_hint)
        ilConfirmPassword.hint = resources.getString(R.string.confirm_password_hint)

        // Switching focusable off clears focus from the field, which runs its focus listener to
        // reset the divider colour; switching it back on lets the user tap into it again.
        edtEmailAddress.isFocusableInTouchMode = false
        edtEmailAddress.isFocusable = false
        edtEmailAddress.isFocusableInTouchMode = true
        edtEmailAddress.isFocusable = true

        edtPassword.isFocusableInTouchMode = false
        edtPassword.isFocusable = false
        edtPassword.isFocusableInTouchMode = true
        edtPassword.isFocusable = true
    }


    // True when the given date is today or earlier
    private fun compareDatesForDob(d1: String): Boolean {
        // Today is formatted with an English-locale formatter and both strings are parsed by a
        // second dd-MM-yyyy formatter, so both sides become midnight dates and a choice of today
        // compares equal and passes.
        try {
            val sdformat = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
            val d2 = sdformat.format(Date())
            val sdf = SimpleDateFormat("dd-MM-yyyy")

            val date1 = sdf.parse(d1)
            val date2 = sdf.parse(d2)

            // Returns true for earlier dates or the same day; a later date, or a string that fails
            // to parse, falls through to false.
            if (date1.before(date2) || date1 == date2) return true
        } catch (e: ParseException) {
        }

        return false
    }
    //******************LOADING****************

    private fun showProgressDialog() {
        // Builds a new untitled dialog with a transparent window around the loading layout each
        // time and keeps it in progressDialog, which hideProgressDialog later dismisses; it cannot
        // be cancelled by back or by an outside touch.
        val layoutInflater = layoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(this!!, R.style.MyTheme)
        progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog?.setContentView(dialogView)
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog?.show()
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)

        }

    }

    // Dismisses only when a dialog exists and is showing, so it can be called from any result
    // branch or from onDestroy without a check first.
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog?.dismiss()
        }
    }

    // Disposes the last stored request so its callbacks do not touch this activity's views after
    // destruction, then removes any showing progress dialog.
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed)
            disposable?.dispose()
        hideProgressDialog()
    }

    private fun initializeToolbar() {
    }

}
