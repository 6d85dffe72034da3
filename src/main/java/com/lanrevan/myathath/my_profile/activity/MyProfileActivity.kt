/*
 * Lets the signed-in user edit their profile. onCreate fills the form from shared preferences and
 * sets up focus listeners that restyle each text field's hint and divider. The save button runs
 * validations(), which calls editProfile() only when every check passes; editProfile() posts an
 * EditProfileRequestModel on an io thread and handles the reply on the main thread. A picture from
 * the gallery or camera is shown in the form and kept as Base64 JPEG text in strImgProfile, which
 * the next save sends. Permission prompts and the settings screen return through
 * onRequestPermissionsResult and onActivityResult, which call the same picker methods again.
 */
package com.lanrevan.myathath.my_profile.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.ImageOrientation
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.date_picker.DatePickerDialogFragment
import com.lanrevan.myathath.my_profile.model.EditProfileRequestModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_profile.*
import kotlinx.android.synthetic.main.layout_image_picker.view.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MyProfileActivity : BaseActivity() {
    /**
     * Holds the edit-profile subscription so onDestroy can dispose it if the request is still
     * running when the screen closes.
     */
    private var disposable: Disposable?= null
    /**
     * showProgressDialog creates a new dialog on every call and stores it here; hideProgressDialog
     * and onDestroy dismiss only the instance stored last.
     */
    private var progressDialog: Dialog? = null
    /**
     * Request code for the storage permission request below Android 11; onRequestPermissionsResult
     * reopens the gallery when every result under this code is granted.
     */
    private val PERMISSION_REQUEST_CODE = 1001
    /**
     * The last date picked, kept as the strings the picker returned. They stay empty until the
     * first pick and are passed back to the picker so it reopens at that date.
     */
    private var mSelectedYear = ""
    private var mSelectedMonth = ""
    private var mSelectedDay = ""
    /**
     * Set to true once a gallery or camera picture has been shown in imgProfilePicture.
     */
    private var isImageSelected = false
    /**
     * GALLERY and CAMERA are request codes for startActivityForResult. CAMERA is also the code of
     * the camera permission request, so onRequestPermissionsResult and onActivityResult both
     * branch on these two values.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Base64 JPEG text of the most recently picked picture, replaced on every pick. It stays empty
     * until a picture is picked and is sent as the image field in editProfile.
     */
    var strImgProfile = ""
    /**
     * setContentView must run before the helpers below, because they reach views through the
     * synthetic properties of activity_my_profile.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeToolbar() {
        txtToolbarHeader.text = this.resources.getString(R.string.edit_profile)
        txtToolbarHeader.visibility = View.VISIBLE
        Global.setBackArrowColor(this, ivArrow, linBackArrow)
    }

    private fun initializeFields(){
        // The stored picture is loaded only when the preference is non-empty; otherwise
        // imgProfilePicture keeps whatever the layout gives it.
        if(!Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE).isNullOrEmpty()){
            Global.loadImagesUsingGlide(this, Global.getStringFromSharedPref(this, Constants.PREFS_USER_IMAGE), imgProfilePicture)
        }
        // The first space-separated word is the first name and every word after it the last name:
        // "Ann Marie Lee" fills "Ann" and "Marie Lee". An empty stored name gives one empty
        // element, so both fields start empty.
        val name = Global.getStringFromSharedPref(this, Constants.PREFS_USER_FULL_NAME).split(" ")
        // split always returns at least one element, so index 0 exists even when the stored name
        // is empty.
        val firstName = name[0]
        val lastName = if(name.size > 1){
            name.drop(1).joinToString(" ")
        }
        else{
            ""
        }
        // The header shows the stored full name unchanged, not the first and last name rebuilt
        // from the split.
        txtName.text = Global.getStringFromSharedPref(this, Constants.PREFS_USER_FULL_NAME)
        edtFirstName.setText(firstName)
        edtLastName.setText(lastName)
        edtEmailAddress.setText(Global.getStringFromSharedPref(this, Constants.PREFS_USER_EMAIL))
        edtDOB.setText(Global.getStringFromSharedPref(this, Constants.PREFS_USER_DOB))
        edtContactNumber.setText(Global.getStringFromSharedPref(this, Constants.PREFS_USER_PHONE))

        // A field that starts with text gets the upper-case hint. This matches what the focus
        // listeners set for a filled field when it loses focus, so prefilled fields look the same
        // as fields the user typed into.
        if(!edtFirstName.text.isNullOrEmpty()){
            ilFirstName.hint = this.resources.getString(R.string.first_name_hint).toUpperCase()
        }
        if(!edtLastName.text.isNullOrEmpty()){
            ilLastName.hint = this.resources.getString(R.string.last_name_hint).toUpperCase()
        }
        if(!edtEmailAddress.text.isNullOrEmpty()){
            ilEmailAddress.hint = this.resources.getString(R.string.email_hint).toUpperCase()
        }
        if(!edtDOB.text.isNullOrEmpty()){
            ilDOB.hint = this.resources.getString(R.string.date_of_birth).toUpperCase()
        }
        if(!edtContactNumber.text.isNullOrEmpty()){
            ilContactNumber.hint = this.resources.getString(R.string.contact_number).toUpperCase()
        }
    }

    /**
     * The text input layouts and their edit texts all get the regular face, the toolbar title gets
     * the nav-bar face, and the save button gets the button face.
     */
    private fun setFonts(){
        txtToolbarHeader.typeface = Global.getFontNavBar()
        txtName.typeface = Global.getFontRegular()
        ilFirstName.typeface = Global.getFontRegular()
        edtFirstName.typeface = Global.getFontRegular()
        ilLastName.typeface = Global.getFontRegular()
        edtLastName.typeface = Global.getFontRegular()
        ilEmailAddress.typeface = Global.getFontRegular()
        edtEmailAddress.typeface = Global.getFontRegular()
        ilDOB.typeface = Global.getFontRegular()
        edtDOB.typeface = Global.getFontRegular()
        ilContactNumber.typeface = Global.getFontRegular()
        edtContactNumber.typeface = Global.getFontRegular()
        ilCurrentPassword.typeface = Global.getFontRegular()
        edtCurrentPassword.typeface = Global.getFontRegular()
        ilNewPassword.typeface = Global.getFontRegular()
        edtNewPassword.typeface = Global.getFontRegular()
        ilConfNewPassword.typeface = Global.getFontRegular()
        edtConfNewPassword.typeface = Global.getFontRegular()
        txtSave.typeface = Global.getFontButton()
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener {
            this.onBackPressed()
        }

        // validations() stops at the first failed check, and only a form that passes every check
        // reaches editProfile().
        txtSave.setOnClickListener {
            validations()
        }

        // Opens the chooser dialog whose buttons lead to the camera or the gallery.
        cvProfileImage.setOnClickListener {
            showPictureDialog()
        }

        // Each field below uses the same pattern. On gaining focus, the hint turns upper case and
        // the divider takes the selected colour. On losing focus, the hint stays upper case only
        // when the field has text, otherwise it returns to the plain string, and the divider takes
        // the unselected colour.
        edtFirstName.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtFirstName.text.isNullOrEmpty()){
                    ilFirstName.hint = this.resources.getString(R.string.first_name_hint).toUpperCase()
                }
                else{
                    ilFirstName.hint = this.resources.getString(R.string.first_name_hint)
                }
                viewDivLineFirstName.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilFirstName.hint = this.resources.getString(R.string.first_name_hint).toUpperCase()
                viewDivLineFirstName.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        edtLastName.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtLastName.text.isNullOrEmpty()){
                    ilLastName.hint = this.resources.getString(R.string.last_name_hint).toUpperCase()
                }
                else{
                    ilLastName.hint = this.resources.getString(R.string.last_name_hint)
                }
                viewDivLineLastName.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilLastName.hint = this.resources.getString(R.string.last_name_hint).toUpperCase()
                viewDivLineLastName.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        edtEmailAddress.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtEmailAddress.text.isNullOrEmpty()){
                    ilEmailAddress.hint = this.resources.getString(R.string.email_hint).toUpperCase()
                }
                else{
                    ilEmailAddress.hint = this.resources.getString(R.string.email_hint)
                }
                viewDivLineEmail.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilEmailAddress.hint = this.resources.getString(R.string.email_hint).toUpperCase()
                viewDivLineEmail.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        // The date of birth text is set by the date picker opened from viewDob; this listener only
        // restyles the hint and divider.
        edtDOB.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtDOB.text.isNullOrEmpty()){
                    ilDOB.hint = this.resources.getString(R.string.date_of_birth).toUpperCase()
                }
                else{
                    ilDOB.hint = this.resources.getString(R.string.date_of_birth)
                }
                viewDivLineDOB.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilDOB.hint = this.resources.getString(R.string.date_of_birth).toUpperCase()
                viewDivLineDOB.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        edtContactNumber.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtContactNumber.text.isNullOrEmpty()){
                    ilContactNumber.hint = this.resources.getString(R.string.contact_number).toUpperCase()
                }
                else{
                    ilContactNumber.hint = this.resources.getString(R.string.contact_number)
                }
                viewDivLineContactNumber.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilContactNumber.hint = this.resources.getString(R.string.contact_number).toUpperCase()
                viewDivLineContactNumber.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        // The three password fields are never filled from preferences, so only these listeners
        // change their hints.
        edtCurrentPassword.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtCurrentPassword.text.isNullOrEmpty()){
                    ilCurrentPassword.hint = this.resources.getString(R.string.current_password).toUpperCase()
                }
                else{
                    ilCurrentPassword.hint = this.resources.getString(R.string.current_password)
                }
                viewDivLineCurrentPassword.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilCurrentPassword.hint = this.resources.getString(R.string.current_password).toUpperCase()
                viewDivLineCurrentPassword.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        edtNewPassword.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtNewPassword.text.isNullOrEmpty()){
                    ilNewPassword.hint = this.resources.getString(R.string.new_password).toUpperCase()
                }
                else{
                    ilNewPassword.hint = this.resources.getString(R.string.new_password)
                }
                viewDivLineNewPassword.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilNewPassword.hint = this.resources.getString(R.string.new_password).toUpperCase()
                viewDivLineNewPassword.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        edtConfNewPassword.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(!hasFocus){
                if(!edtConfNewPassword.text.isNullOrEmpty()){
                    ilConfNewPassword.hint = this.resources.getString(R.string.confirm_new_password).toUpperCase()
                }
                else{
                    ilConfNewPassword.hint = this.resources.getString(R.string.confirm_new_password)
                }
                viewDivLineConfNewPassword.setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
            }
            else{
                ilConfNewPassword.hint = this.resources.getString(R.string.confirm_new_password).toUpperCase()
                viewDivLineConfNewPassword.setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
            }
        }

        // Taps on viewDob open the date picker, which writes its result into edtDOB.
        viewDob.setOnClickListener {
            showDobPicker()
        }
    }

    /**
     * Hides the keyboard first so it does not cover the picker, then presets the picker to the
     * last picked year, month and day.
     */
    private fun showDobPicker() {
        Global.hideKeyboard(this@MyProfileActivity)
        val datePickerDialog = DatePickerDialogFragment()
        datePickerDialog.setSelectedDate(mSelectedYear, mSelectedMonth, mSelectedDay)
        datePickerDialog.setOnDateChooseListener(object : DatePickerDialogFragment.OnDateChooseListener{
            override fun onDateChoose(year: String?, month: String?, day: String?) {
                try{
                    // The month string goes to Global.getMonthNumber. The raw string, not the
                    // number, is kept in mSelectedMonth, so the picker gets back the same form it
                    // returned.
                    val monthNumber = month?.let { Global.getMonthNumber(this@MyProfileActivity, it) }
                    mSelectedYear = year ?: ""
                    mSelectedMonth = month ?: ""
                    mSelectedDay = day ?: ""
                    // Builds day-month-year with zero padding below 10. Day "7", month number 3
                    // and year "1990" give "07-03-1990"; day "12" and month number 11 give
                    // "12-11-1990". A day that is not a number throws in toInt, and the catch
                    // below then leaves the field and hint unchanged.
                    val date = (if ((day?.toInt() ?: 0) < 10) "0$day" else day).toString() + "-" + (if ((monthNumber ?: 0) < 10) ("0$monthNumber") else monthNumber).toString() +
                            "-" + year
                    println("date:$date")
                    // When Global.compareDatesForDob returns false, the field keeps its previous
                    // value and a snackbar with cant_be_future_date is shown.
                    if(Global.compareDatesForDob(date)) {
                        edtDOB.setText(date)
                        if (!edtDOB.text.isNullOrEmpty()) {
                            ilDOB.hint = this@MyProfileActivity.resources.getString(R.string.dob_hint).toUpperCase()
                        }
                    }
                    else{
                        Global.showSnackBar(this@MyProfileActivity, this@MyProfileActivity.resources.getString(R.string.cant_be_future_date), relMainHolder)
                    }
                }catch (e:Exception){
                }
            }
        })
        // The tag names this fragment in the support fragment manager.
        datePickerDialog.show(supportFragmentManager, "DatePickerDialogFragment")
    }

    /**
     * The checks run in a fixed order, and each failure shows its own snackbar and returns: empty
     * first name, empty last name, empty email, invalid email, then the password rules. Contact
     * number and date of birth are not checked.
     */
    private fun validations() {
        if(edtFirstName.text.toString().isEmpty()){
            Global.showSnackBar(this, this.resources.getString(R.string.error_enter_first_name), relMainHolder)
            return
        }

        if(edtLastName.text.toString().isEmpty()){
            Global.showSnackBar(this, this.resources.getString(R.string.error_enter_last_name), relMainHolder)
            return
        }

        if(edtEmailAddress.text.toString().isEmpty()){
            Global.showSnackBar(this, this.resources.getString(R.string.error_enter_email), relMainHolder)
            return
        }
        // Leaving all three password fields empty passes. Filling only one of current or new
        // fails. A new password needs at least six characters, a filled confirmation and an exact
        // match. For example, new "abcdef" with confirmation "abcdeg" fails at the equality check
        // with error_confirm_password.
        if(!Global.isValidEmail(edtEmailAddress.text.toString())){
            Global.showSnackBar(this, this.resources.getString(R.string.error_email), relMainHolder)
            return
        }
        else if(edtCurrentPassword.text.toString().isNotEmpty() && edtNewPassword.text.toString().isEmpty()){
            Global.showSnackBar(this, this.resources.getString(R.string.error_new_password), relMainHolder)
            return
        }
        else if(edtNewPassword.text.toString().isNotEmpty() && edtCurrentPassword.text.toString().isEmpty()){
            Global.showSnackBar(this, this.resources.getString(R.string.error_old_password), relMainHolder)
            return
        }
        else if(edtNewPassword.text.toString().isNotEmpty() && edtNewPassword.text.toString().length < 6){
            Global.showSnackBar(this, this.resources.getString(R.string.error_password), relMainHolder)
            return
        }
        else if(edtNewPassword.text.toString().isNotEmpty() && edtConfNewPassword.text.toString().isEmpty()){
            Global.showSnackBar(this, this.resources.getString(R.string.confirm_new_password), relMainHolder)
            return
        }
        else if(edtNewPassword.text.toString() != edtConfNewPassword.text.toString()){
            Global.showSnackBar(this, this.resources.getString(R.string.error_confirm_password), relMainHolder)
            return
        }
        else {
            // Reached only when every check above has passed.
            editProfile()
        }
    }

    private fun editProfile() {
        if (NetworkUtil.getConnectivityStatus(this) == 0) {
        }
        else {
            // The progress dialog is shown before the request is built. The error consumer below
            // hides it, and a successful reply goes to EditProfileConsumer, which is constructed
            // with this activity.
            showProgressDialog()
            // The full name is first and last joined by one space, the reverse of the split in
            // initializeFields: "Ann" and "Marie Lee" give "Ann Marie Lee". Date of birth and
            // contact number go as typed. The image is strImgProfile, empty when no new picture
            // was picked. The seventh argument is an empty string, and both password fields go as
            // typed, empty when the password is not being changed.
            val editProfileRequestModel = EditProfileRequestModel(
                Global.getLanguage(this),
                Global.getStringFromSharedPref(this, Constants.PREFS_USER_ID),
                "${edtFirstName.text}" + " ${edtLastName.text}",
                edtDOB.text.toString(),
                edtContactNumber.text.toString(),
                strImgProfile,
                "",
                edtCurrentPassword.text.toString(),
                edtNewPassword.text.toString()
            )

            // The language goes both into the path's query string and into the request body.
            // subscribeOn(io) keeps the call off the main thread, and observeOn(mainThread) lets
            // both consumers touch views.
            disposable = Global.getApiService().editProfile("edit-profile?lang="+Global.getLanguage(this), editProfileRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EditProfileConsumer(this), object: Consumer<Throwable>{
                    // Every error from the call ends here: the dialog is hidden and the same
                    // generic error snackbar is shown.
                    override fun accept(t: Throwable?) {
                        hideProgressDialog()
                        Global.showSnackBar(this@MyProfileActivity, this@MyProfileActivity.resources.getString(R.string.error), relMainHolder)
                    }
                })
        }
    }

    private fun showPictureDialog() {
        val view = LayoutInflater.from(this).inflate(
            R.layout.layout_image_picker,
            null
        )
        // Builder.show() creates the dialog and displays it in one step, so its window exists when
        // the settings below are applied.
        val alertDialog = AlertDialog.Builder(this)
            .setView(view)
            .show()
        // The back key and touches outside cannot close the dialog; only its three buttons do.
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()

        view.txtTitle.typeface = Global.getFontBold()
        view.txtSubTitle.typeface = Global.getFontRegular()
        view.txtTakePhoto.typeface = Global.getFontButton()
        view.txtChoosePhoto.typeface = Global.getFontButton()
        view.txtCancel.typeface = Global.getFontButton()

        // The width comes from Global.getDimension(this, 250), the height wraps the content, and
        // the default dialog background is replaced by a transparent colour.
        alertDialog.window!!.setLayout(Global.getDimension(this, 250), WindowManager.LayoutParams.WRAP_CONTENT)
        alertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        // Each action dismisses the chooser before starting the camera or gallery flow, so the
        // chooser is gone when the result returns.
        view.txtTakePhoto.setOnClickListener {
            alertDialog.dismiss()
            takeFromCamera()
        }

        view.txtChoosePhoto.setOnClickListener {
            alertDialog.dismiss()
            choosePhotoFromGallery()
        }


        view.txtCancel.setOnClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Without the camera permission, this asks for it with request code CAMERA, and
     * onRequestPermissionsResult calls this method again on grant. ACTION_IMAGE_CAPTURE is started
     * without EXTRA_OUTPUT, so the camera app returns only a small bitmap in the "data" extra,
     * which onActivityResult reads.
     */
    private fun takeFromCamera() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                    CAMERA)
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, CAMERA)
        }
    }

    /**
     * On Android 11 and above, the gallery here is gated on all-files access from
     * Environment.isExternalStorageManager. Below that, both read and write external storage must
     * be granted.
     */
    private fun checkPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            val readStorage =
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            val writeStorage =
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            readStorage == PackageManager.PERMISSION_GRANTED && writeStorage == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * On Android 11 and above, this opens the all-files-access settings screen for this package
     * with request code 2296. If that intent cannot be started, the general all-files-access
     * screen is opened with the same code. Code 2296 is handled in onActivityResult only inside
     * its RESULT_OK branch.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse(String.format("package:%s", applicationContext.packageName))
                startActivityForResult(intent, 2296)
            } catch (e: Exception) {
                val intent = Intent()
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivityForResult(intent, 2296)
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )

        }
    }

    /**
     * Each grant path in onRequestPermissionsResult and onActivityResult calls back into this
     * method, so checkPermission runs again before ACTION_PICK opens the external images
     * collection.
     */
    private fun choosePhotoFromGallery() {
        if (checkPermission()) {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                GALLERY
            )
        } else {
            requestPermission()
        }
    }

    /**
     * Under CAMERA, the camera is retried when the first result is granted. Under GALLERY, the
     * gallery is retried on the same condition. Under PERMISSION_REQUEST_CODE, the gallery is
     * retried only when every result is granted. The codes 1, 2 and 1001 differ, so at most one
     * branch acts, and a denial does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeFromCamera()
            }
        } else if (requestCode == GALLERY) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                choosePhotoFromGallery()
            }
        }

        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                choosePhotoFromGallery()
            }
        }
    }


    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request,
     * so the decoded image is never smaller than reqWidth by reqHeight. For a 4000×3000 source and
     * 500×500, the halves are 2000 and 1500. The size goes 1 to 2 to 4, and stops at 4 because
     * 1500/4 = 375 is below 500, giving a 1000×750 decode.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // An image already within both limits, or one whose bounds were not read (outWidth and
        // outHeight stay 0), returns 1.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Any result other than RESULT_OK, for example a cancelled camera, picker or settings screen,
     * is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GALLERY) {
                if (data != null) {
                    val contentURI = data.data
                    try {
                        try {
                            //First decode with inJustDecodeBounds=true to check dimensions
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = true
                            (if (contentURI != null) contentResolver.openInputStream(
                                contentURI
                            ) else null).use {
                                // decodeStream reads through the stream, so a second stream is
                                // opened for the pixel pass; use closes each one. With
                                // inJustDecodeBounds set, this pass fills only outWidth and
                                // outHeight.
                                BitmapFactory.decodeStream(it, null, options)
                            }

                            // Calculate inSampleSize
                            options.inSampleSize = calculateInSampleSize(options, 500, 500)

                            // Decode bitmap with inSampleSize set
                            options.inJustDecodeBounds = false
                            // With the sample size from calculateInSampleSize(options, 500, 500),
                            // a large gallery picture is decoded at a fraction of its full size.
                            val bitmap1 = (if (contentURI != null) contentResolver.openInputStream(contentURI) else null).use {
                                BitmapFactory.decodeStream(it, null, options)
                            }
                            // The call goes to the ImageOrientation helper with the decoded bitmap
                            // and its URI, not to this class's modifyOrientation; its returned
                            // bitmap is what gets shown and encoded.
                            val bitmap2: Bitmap = ImageOrientation.modifyOrientation(
                                applicationContext,
                                bitmap1,
                                contentURI
                            )
                            imgProfilePicture.setImageBitmap(bitmap2)
                            // Replaces the text of any earlier pick, so only the latest picture is
                            // sent on save.
                            strImgProfile = getBase64Image(bitmap2) ?: ""
                            isImageSelected = true


                        } catch (e: Exception) {
                            Log.d("Image_exception", e.toString())

                        }

                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            } else if (requestCode == 2296) {
                // Code 2296 returns from the all-files-access settings screen; the gallery opens
                // only if access is now granted.
                val isAndroid11OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                if (isAndroid11OrAbove) {
                    if (Environment.isExternalStorageManager()) {
                        choosePhotoFromGallery()
                    }
                }
            } else if (requestCode == CAMERA) {
                // The small bitmap the camera app puts in the "data" extra. The !! operators and
                // the cast throw if the intent or that extra is missing.
                val thumbnail = data!!.extras!!["data"] as Bitmap
                imgProfilePicture?.setImageBitmap(thumbnail)
                isImageSelected = true
                // A copy goes to external storage through saveImage, and the same thumbnail is
                // then encoded for the request.
                saveImage(thumbnail)

                strImgProfile = getBase64Image(thumbnail) ?: ""
            }
        }
    }

    /**
     * Queries the URI for the single DATA column and returns that column from the first row. A
     * null URI or a null cursor throws at the !! operators.
     */
    fun getRealPathFromURI(contentUri: Uri?): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(contentUri!!, proj, null, null, null)!!
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * Reads the first column of the URI's first row as text and keeps what follows its last colon,
     * so "image:42" gives "42". It then looks up that _ID in the external images table and returns
     * the row's DATA value. A missing row or value comes back as the text "null" through toString.
     */
    fun getImagePath(uri: Uri?): String {
        val filePath: String
        var cursor = contentResolver.query(uri!!, null, null, null, null)
        cursor?.moveToFirst()
        val document_id = cursor?.getString(0).toString()
        val documentID = document_id.substring(document_id.lastIndexOf(":") + 1)
        cursor?.close()
        cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", arrayOf(documentID), null)
        cursor?.moveToFirst()
        filePath = cursor?.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).toString()
        cursor?.close()
        return filePath
    }

    /**
     * Reads the EXIF orientation tag of the file at the given path, using ORIENTATION_NORMAL when
     * the tag is absent. The rotate and flip values map to rotate or flip; every other value
     * returns the input bitmap. A null path becomes the string "null", and an unreadable file
     * makes the ExifInterface constructor throw IOException.
     */
    @Throws(IOException::class)
    fun modifyOrientation(bitmap: Bitmap, image_absolute_path: String?): Bitmap? {
        val ei = ExifInterface(image_absolute_path.toString())
        val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotate(bitmap, 90f)

            ExifInterface.ORIENTATION_ROTATE_180 -> rotate(bitmap, 180f)

            ExifInterface.ORIENTATION_ROTATE_270 -> rotate(bitmap, 270f)

            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> flip(bitmap, true, false)

            ExifInterface.ORIENTATION_FLIP_VERTICAL -> flip(bitmap, false, true)

            else -> bitmap
        }
    }

    /**
     * createBitmap applies the rotation with filtering on; for 90 or 270 degrees the result has
     * width and height swapped, so a 800×600 input comes back 600×800.
     */
    fun rotate(bitmap: Bitmap, degrees: Float): Bitmap? {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap? {
        // A scale of -1 on an axis mirrors the pixels along it, and createBitmap returns them as a
        // new bitmap of the same size.
        val matrix = Matrix().apply { preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }


    /**
     * Compresses at quality 100 into memory and encodes with Base64.DEFAULT, which wraps the
     * output with line breaks every 76 characters.
     */
    private fun getBase64Image(image: Bitmap): String? {
        val baos = ByteArrayOutputStream()
        image.compress(
            Bitmap.CompressFormat.JPEG,
            100,
            baos
        ) // Note that GIF encoding is not supported

        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Compresses at quality 90 and writes to a file named with the current time in milliseconds
     * plus ".jpg" at the external storage root, then asks the media scanner to index it. Returns
     * the file's absolute path, or an empty string when writing throws IOException.
     */
    private fun saveImage(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val wallpaperDirectory = File(
            Environment.getExternalStorageDirectory().toString()
        )
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs()
        }

        try {
            val f = File(wallpaperDirectory,
                (Calendar.getInstance().timeInMillis).toString() + ".jpg"
            )
            f.createNewFile()
            val fo = FileOutputStream(f)
            fo.write(bytes.toByteArray())
            MediaScannerConnection.scanFile(
                this,
                arrayOf(f.path),
                arrayOf("image/jpeg"), null
            )
            fo.close()
            return f.getAbsolutePath()
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }

    /**
     * Parses the date with the input pattern in the default locale, formats it with the output
     * pattern, and passes the result through Global.arabicToEnglish. For example, "1990-03-07"
     * with "yyyy-MM-dd" to "dd-MM-yyyy" gives "07-03-1990". Null or empty input skips parsing and
     * passes an empty string through the same call.
     */
    private fun getFormattedDate(inputFormatStr: String, outputFormatStr: String, date:String?):String{
        var strDate = ""
        return if(!date.isNullOrEmpty()){
            // an unparsable value is passed on unchanged
            strDate = date
            val inputFormat = SimpleDateFormat(inputFormatStr, Locale.getDefault())
            try {
                val parsed = inputFormat.parse(date)
                val outputFormat = SimpleDateFormat(outputFormatStr)
                val formatted = outputFormat.format(parsed)
                strDate = formatted
            }catch (e: ParseException){}

            return Global.arabicToEnglish(strDate)
        }else{
            Global.arabicToEnglish(strDate)
        }
    }
    /**
     * Builds a new title-less dialog from dialog_loading with a transparent window on every call,
     * and shows it with cancelling turned off so it stays until hideProgressDialog dismisses it.
     */
    private fun showProgressDialog() {
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.dialog_loading, null)
        progressDialog = Dialog(this, R.style.MyTheme)
        progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog!!.setContentView(dialogView)
        progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (progressDialog != null && !progressDialog!!.isShowing) {
            progressDialog!!.show()
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so a call with no dialog, or a second
     * call, does nothing.
     */
    fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Disposing a running subscription stops its consumers from touching the views of a destroyed
     * activity, and dismissing the dialog keeps its window from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if(disposable!=null && !disposable!!.isDisposed){
            disposable!!.dispose()
        }
        hideProgressDialog()
    }
}
