/*
 * Shows the signed-in user's reminders fetched from a remote API, and lets the user add, edit and
 * delete them through a form layout that belongs to the host HomeActivity rather than to this
 * fragment's own view. Each request runs on the IO scheduler and is observed on the main thread,
 * and a non-null response is handed to setData(result), which refills arrListReminder, the list
 * the adapter also holds, or switches to the empty state. The form's state lives in fragment
 * fields (strType, strReminderDate, strTitle, strNote, strReminderId) that are written and read in
 * turn by the adapter callback, showAddDialog, the date-then-time picker chain and the submit
 * handler. Every subscription also goes into a CompositeDisposable that onDestroy disposes.
 * Progress appears either as a modal dialog or as the swipe-refresh spinner, depending on
 * isFromRefresh.
 */
package com.lanrevan.myathath.reminder.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.date_picker.DatePickerPopWin
import com.lanrevan.myathath.helper.time_picker.TimePickerPopWin
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.reminder.adapter.ReminderListingAdapter
import com.lanrevan.myathath.reminder.interfaces.ReminderListingInterface
import com.lanrevan.myathath.reminder.model.AddReminderRequestModel
import com.lanrevan.myathath.reminder.model.DeleteReminderRequestModel
import com.lanrevan.myathath.reminder.model.EditReminderRequestModel
import com.lanrevan.myathath.reminder.model.ReminderListingDataModel
import com.lanrevan.myathath.reminder.model.ReminderListingResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Locale

/**
 * The host activity must be a HomeActivity. initializeFields casts to it, which throws
 * ClassCastException otherwise, and the reminder form views (layoutAddReminder, edtTitle and the
 * rest) are looked up on that activity instead of on this fragment's view.
 */
class ReminderFragment : Fragment() {

    /**
     * Set in initializeFields, the first step of onViewCreated. Being lateinit, any use before
     * that point throws UninitializedPropertyAccessException, so every listener and request relies
     * on the view having been created.
     */
    private lateinit var mActivity: HomeActivity
    /**
     * True only while a swipe refresh drives the current load. showProgressDialog skips the modal
     * dialog while it is set, and hideProgressDialog clears it once the spinner is stopped.
     */
    private var isFromRefresh = false
    /**
     * Non-null only between showProgressDialog and hideProgressDialog. The null check in
     * showProgressDialog keeps overlapping requests from stacking a second dialog.
     */
    private var progressDialog: Dialog? = null
    private var reminderListingAdapter: ReminderListingAdapter? = null
    private val disposables = CompositeDisposable()
    /**
     * Assigning a new request here also adds it to disposables. Earlier subscriptions therefore
     * stay tracked and are still disposed in onDestroy, even after this field has been overwritten
     * by a later request.
     */
    private var disposable: Disposable? = null
        set(value) {
            field = value
            value?.let { disposables.add(it) }
        }
    /**
     * Hour and minute last chosen in the time picker, stored as the picker reports them.
     */
    var mHour = 0
    var mMinute = 0
    /**
     * Today's date, taken from Calendar in initializeFields. mYear is the first year offered by
     * the date picker, which then spans mYear to mYear + 50.
     */
    var mYear = 0
    var mMonth = 0
    var mDay = 0

    /**
     * Date parts kept only when the date picker runs in "eventDate" mode.
     */
    var strEventYear = 0
    var strEventMonth = 0
    var strEventDay = 0
    /**
     * Id of the reminder being edited, copied from the tapped row (0 when the row has no id) and
     * sent in the edit request.
     */
    private var strReminderId = 0
    /**
     * Either "addReminder" or "editReminder". showAddDialog and the submit button treat any value
     * other than "editReminder", including the initial empty string, as add mode.
     */
    private var strType = ""
    /**
     * Filled by the time picker in event mode: the date as "yyyy-MM-dd" and the time as
     * "hour:minute:00" without zero padding, so 2 and 7 give "2:7:00".
     */
    private var strEventDate = ""
    private var strEventTime = ""
    /**
     * Value sent to the API as the reminder time, and submit refuses to proceed while it is empty.
     * In add mode the time picker stores "yyyy-MM-dd HH:mm:ss" here. In edit mode it starts as the
     * row's reminderDatetime unchanged, and it is replaced only if the user picks a new date.
     */
    private var strReminderDate = ""

    /**
     * Zero-padded "dd-MM-yyyy" from the date picker. The time picker uses it both to seed its own
     * selection and to build the full date-time string.
     */
    var date_time = ""
    /**
     * The same list instance is passed to the adapter, so it is always changed in place (clear,
     * addAll, add). Assigning a new list here would leave the adapter showing the old one.
     */
    private var arrListReminder = ArrayList<ReminderListingDataModel>()
    /**
     * Request code that onActivityResult compares against before reading the returned reminder.
     */
    private val ADD_REMINDER_REQUEST = 100
    private var strTitle = ""
    private var strNote = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_reminder_listing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initializeFields sets mActivity, which every later step uses.
        // onClickListeners runs before showAddDialog, so the reminder-date click listener set
        // there is then replaced by the one showAddDialog sets.
        initializeFields()
        setFonts()
        onClickListeners()
        // Runs with strType still empty, so the form is prepared in add mode with cleared fields
        // and its listeners bound. The form stays hidden, because only the callers that open it
        // set layoutAddReminder visible.
        showAddDialog(mActivity)
        // Starts the first load with the modal progress dialog, since isFromRefresh is still false
        // here.
        getReminderList()
    }

    /**
     * Applies the shared typefaces held in Global to the empty-state texts and the add button.
     */
    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).setTypeface(Global.fontSemiBold)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).setTypeface(Global.fontRegular)
        requireView().findViewById<TextView>(R.id.txtGotoButton).setTypeface(Global.fontButton)
        requireView().findViewById<TextView>(R.id.txtAddReminderListing).setTypeface(Global.fontButton)
    }

    /**
     * Wires the pull-to-refresh action, the empty-state texts and the recycler view, then records
     * today's date for the date picker's year range.
     */
    private fun initializeFields() {
        mActivity = activity as HomeActivity
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The flag is set before getReminderList so that showProgressDialog leaves out the
                // modal dialog while the swipe spinner is already showing.
                isFromRefresh = true
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(true)
                getReminderList()
            }
        })

        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text = getString(R.string.empty_title_reminder)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text = getString(R.string.empty_subtitle_reminder)
        requireView().findViewById<TextView>(R.id.txtGotoButton).text = getString(R.string.add_new_reminder)
        // The empty state shows only text and the button, without its image.
        requireView().findViewById<ImageView>(R.id.imgNoData).visibility = View.GONE
        val layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvReminderListing).layoutManager = layoutManager
        // reminderListInterface is a property with an initializer that runs at construction, so it
        // is already set here even though it is declared further down.
        reminderListingAdapter = ReminderListingAdapter(mActivity, arrListReminder, reminderListInterface)
        requireView().findViewById<RecyclerView>(R.id.rvReminderListing).adapter = reminderListingAdapter

        // Calendar.MONTH is zero-based, so mMonth runs from 0 to 11. Only mYear is read elsewhere
        // in this class, as the picker's minimum year.
        val c = Calendar.getInstance()
        mYear = c[Calendar.YEAR]
        mMonth = c[Calendar.MONTH]
        mDay = c[Calendar.DAY_OF_MONTH]
    }


    /*
         * On Click Listeners
         * */
    private fun onClickListeners() {
        /* No Data: open the add reminder layout */
        requireView().findViewById<TextView>(R.id.txtGotoButton).setOnClickListener(object : View.OnClickListener {
            // The empty-state button and the add row below behave the same way. Each switches to
            // add mode, shows the activity's form, and re-runs showAddDialog so the previous
            // contents are cleared.
            override fun onClick(p0: View?) {
                strType = "addReminder"
                mActivity.findViewById<View>(R.id.layoutAddReminder).visibility = View.VISIBLE
                showAddDialog(mActivity)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.linAddReminder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                strType = "addReminder"
                mActivity.findViewById<View>(R.id.layoutAddReminder).visibility = View.VISIBLE
                showAddDialog(mActivity)
            }
        })
        // EDIT ADD LAYOUT date picker click
        mActivity.findViewById<TextInputEditText>(R.id.edtReminderDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showDatePicker("")
            }
        })
    }

    /**
     * This overload works only from the current list: it shows linData and refreshes the adapter
     * when items exist, and otherwise shows linNoData. onActivityResult uses it after appending a
     * single item.
     */
    fun setData() {
        if (arrListReminder.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linData).visibility = View.VISIBLE
            reminderListingAdapter?.notifyDataSetChanged()
        } else {
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linData).visibility = View.GONE
        }
    }

    /** TO GET REMINDERS
     *
     */
    private fun getReminderList() {
        // A status of 0 counts as offline. In that case no request is made and no message is
        // shown, and only hideProgressDialog runs, which stops a swipe spinner started by
        // onRefresh.
        if (NetworkUtil.getConnectivityStatus(mActivity!!) != 0) {
            showProgressDialog(mActivity)
            // The relative path carries the language and the user id as query parameters. The !!
            // throws NullPointerException if the service method returns null instead of an
            // Observable.
            disposable = Global.getApiService().getReminderList("get-reminders?lang=" + Global.getLanguage(mActivity!!) + "&userId=" + Global.getUserID(mActivity!!))!!
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ReminderListingResponseModel?> {
                    @Throws(Exception::class)
                    override fun accept(result: ReminderListingResponseModel?) {
                        // Progress is hidden before the result is inspected, so the dialog or
                        // spinner stops on both the data path and the null path.
                        hideProgressDialog()
                        if (result != null) {
                            // Goes to the response overload, which replaces the list or shows the
                            // empty state.
                            setData(result)
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById(R.id.linMainHolder)
                            )
                        }
                    }
                }, object : Consumer<Throwable?> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable?) {
                        // A network or parsing failure leaves the current list as it was and only
                        // shows a generic error snackbar anchored in this fragment's view.
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById(R.id.linMainHolder)
                        )
                    }
                })
        } else {
            // hideProgressDialog is still called offline, because onRefresh has already turned the
            // spinner on before reaching this method.
            hideProgressDialog()
        }

    }

    /**
     * Non-empty data replaces the whole list with clear then addAll, so the adapter sees exactly
     * the server's rows. Null or empty data hides the scroll view and shows the empty state,
     * leaving the list's contents as they were behind it. The add, edit and delete responses all
     * come through here, so each is expected to carry the full reminder list.
     */
    private fun setData(result: ReminderListingResponseModel) {
        if (result.data != null && result.data!!.isNotEmpty()) {
            arrListReminder.clear()
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            val arrlist = result.data
            arrListReminder.addAll(arrlist)
            reminderListingAdapter?.notifyDataSetChanged()
        } else {
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
    }

    /** INTERFACE TO GET AND SET DATA
     *
     */
    val reminderListInterface = object : ReminderListingInterface {
        override fun onItemClick(type: String, position: Int) {

            if (type == "editReminder") {
                val model = arrListReminder[position]
                // Null fields from the model become empty strings or id 0, so showAddDialog and
                // the edit request never receive nulls.
                strReminderDate = model.reminderDatetime ?: ""
                strTitle = model.title ?: ""
                strNote = model.notes ?: ""
                // strType must be set before showAddDialog runs, otherwise the form would take the
                // add branch and wipe the values just copied.
                strType = type
                strReminderId = model.id ?: 0
                mActivity.findViewById<View>(R.id.layoutAddReminder).visibility = View.VISIBLE
                showAddDialog(mActivity)
            } else if (type == "deleteReminder") {
                val id = arrListReminder[position].id
                // A row without an id cannot be deleted, and nothing is shown in that case.
                if (id != null) {
                    deleteReminderAlert(id)
                }
            }
        }
    }

    /** SHOW ADD DIALOG
     *
     */

    fun showAddDialog(dialogView: HomeActivity) {
        dialogView.findViewById<TextView>(R.id.txtAddreminderTitle).setTypeface(Global.fontBold)
        dialogView.findViewById<TextInputEditText>(R.id.edtTitle).setTypeface(Global.fontRegular)
        dialogView.findViewById<TextInputLayout>(R.id.ilTitle).setTypeface(Global.fontRegular)
        dialogView.findViewById<TextInputEditText>(R.id.edtNotes).setTypeface(Global.fontRegular)
        dialogView.findViewById<TextInputLayout>(R.id.ilNotes).setTypeface(Global.fontRegular)
        dialogView.findViewById<TextInputEditText>(R.id.edtEventDate).setTypeface(Global.fontRegular)
        dialogView.findViewById<TextInputLayout>(R.id.ilEventDate).setTypeface(Global.fontRegular)
        dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).setTypeface(Global.fontRegular)
        dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).setTypeface(Global.fontRegular)

        dialogView.findViewById<TextView>(R.id.txtAddReminder).setTypeface(Global.fontButton)
        //TOAdd
        var strDisplayDate = ""
        // Clearing first keeps text from a previous opening out of the fields before the mode
        // decides what to show.
        dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.edtNotes).setText("")
        dialogView.findViewById<TextInputEditText>(R.id.edtTitle).setText("")
        // Hints follow one rule across the form: uppercase when the field holds text, normal case
        // when it is empty.
        if (!dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).text.isNullOrEmpty()) {

            dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
            dialogView.findViewById<View>(R.id.viewDivLineNotes).setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))

        } else {
            dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                resources!!.getString(R.string.select_event_date_and_time)
            dialogView.findViewById<View>(R.id.viewDivLineNotes).setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
        }
        // In add mode, title, note and the reminder date are reset.
        if (strType == "editReminder") {
            //TOEdit
            dialogView.findViewById<TextView>(R.id.txtAddreminderTitle).text =
                getString(R.string.edit_reminder)
            dialogView.findViewById<TextView>(R.id.txtAddReminder).text = getString(R.string.save)
            Global.getFormattedDate("yyyy-MM-dd hh:mm:ss", "dd MMM yyyy, hh:mm a", "$strEventDate $strEventTime")
            // Turns the server's reminderDatetime, read with the pattern
            // "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", into the display pattern "dd MMM yyyy, hh:mm a", so
            // a time of 14:30 shows as 02:30 PM. strReminderDate itself keeps the server form.
            strDisplayDate = Global.getFormattedDate("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","dd MMM yyyy, hh:mm a",strReminderDate)

        } else {
            strTitle = ""
            strNote = ""
            strReminderDate = ""
        }
        // In add mode these three values were just emptied, so the fields stay blank. In edit mode
        // they show the tapped row.
        dialogView.findViewById<TextInputEditText>(R.id.edtTitle).setText(strTitle)
        dialogView.findViewById<TextInputEditText>(R.id.edtNotes).setText(strNote)
        dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).setText(strDisplayDate)

        if (!dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).text.isNullOrEmpty()) {
            dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
        }

        // The event-date field starts the date and time chain in "eventDate" mode, which fills the
        // event date and then clears any reminder date already chosen.
        dialogView.findViewById<TextInputEditText>(R.id.edtEventDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Global.hideKeyboard(mActivity)
                showDatePicker("eventDate")
            }
        })

        if (!dialogView.findViewById<TextInputEditText>(R.id.edtTitle).text.isNullOrEmpty()) {
            dialogView.findViewById<TextInputLayout>(R.id.ilTitle).hint =
                resources!!.getString(R.string.title).uppercase(Locale.getDefault())
        } else {
            dialogView.findViewById<TextInputLayout>(R.id.ilTitle).hint =
                resources!!.getString(R.string.title)
        }
        if (!dialogView.findViewById<TextInputEditText>(R.id.edtNotes).text.isNullOrEmpty()) {
            dialogView.findViewById<TextInputLayout>(R.id.ilNotes).hint =
                resources!!.getString(R.string.note).uppercase(Locale.getDefault())
        } else {
            dialogView.findViewById<TextInputLayout>(R.id.ilNotes).hint =
                resources!!.getString(R.string.note)
        }
        if (!dialogView.findViewById<TextInputEditText>(R.id.edtEventDate).text.isNullOrEmpty()) {
            dialogView.findViewById<TextInputLayout>(R.id.ilEventDate).hint =
                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())

        }
        if (!dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).text.isNullOrEmpty()) {
            dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())

        }

        // The four focus listeners below share one pattern. On focus the hint turns uppercase and
        // the field's divider takes the selected colour. On losing focus the hint stays uppercase
        // only if the field has text, and the divider returns to the unselected colour.
        dialogView.findViewById<TextInputEditText>(R.id.edtTitle).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!dialogView.findViewById<TextInputEditText>(R.id.edtTitle).text.isNullOrEmpty()) {
                            dialogView.findViewById<TextInputLayout>(R.id.ilTitle).hint =
                                resources!!.getString(R.string.title).uppercase(Locale.getDefault())
                        } else {
                            dialogView.findViewById<TextInputLayout>(R.id.ilTitle).hint =
                                resources!!.getString(R.string.title)
                        }
                        dialogView.findViewById<View>(R.id.viewDivLineTitle)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        dialogView.findViewById<TextInputLayout>(R.id.ilTitle).hint =
                            resources!!.getString(R.string.title).uppercase(Locale.getDefault())
                        dialogView.findViewById<View>(R.id.viewDivLineTitle)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }
        dialogView.findViewById<TextInputEditText>(R.id.edtNotes).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!dialogView.findViewById<TextInputEditText>(R.id.edtNotes).text.isNullOrEmpty()) {
                            dialogView.findViewById<TextInputLayout>(R.id.ilNotes).hint =
                                resources!!.getString(R.string.note).uppercase(Locale.getDefault())
                        } else {
                            dialogView.findViewById<TextInputLayout>(R.id.ilNotes).hint =
                                resources!!.getString(R.string.note)
                        }
                        dialogView.findViewById<View>(R.id.viewDivLineNotes)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        dialogView.findViewById<TextInputLayout>(R.id.ilNotes).hint =
                            resources!!.getString(R.string.note).uppercase(Locale.getDefault())
                        dialogView.findViewById<View>(R.id.viewDivLineNotes)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }

        dialogView.findViewById<TextInputEditText>(R.id.edtEventDate).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!dialogView.findViewById<TextInputEditText>(R.id.edtEventDate).text.isNullOrEmpty()) {
                            dialogView.findViewById<TextInputLayout>(R.id.ilEventDate).hint =
                                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
                        } else {
                            dialogView.findViewById<TextInputLayout>(R.id.ilEventDate).hint =
                                resources!!.getString(R.string.select_event_date_and_time)
                        }
                        dialogView.findViewById<View>(R.id.viewDivLineEventDate)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        dialogView.findViewById<TextInputLayout>(R.id.ilEventDate).hint =
                            resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
                        dialogView.findViewById<View>(R.id.viewDivLineEventDate)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }

        dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).onFocusChangeListener =
            object : View.OnFocusChangeListener {
                override fun onFocusChange(p0: View?, hasFocus: Boolean) {
                    if (!hasFocus) {
                        if (!dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).text.isNullOrEmpty()) {
                            dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
                        } else {
                            dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                                resources!!.getString(R.string.select_event_date_and_time)
                        }
                        dialogView.findViewById<View>(R.id.viewDivLineReminderDate)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                    } else {
                        dialogView.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                            resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
                        dialogView.findViewById<View>(R.id.viewDivLineReminderDate)
                            .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                    }
                }
            }

        // EDIT ADD LAYOUT date picker click
        dialogView.findViewById<TextInputEditText>(R.id.edtReminderDate).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Global.hideKeyboard(mActivity)
                showDatePicker("reminderDate")
            }
        })

        //ADD
        dialogView.findViewById<TextView>(R.id.txtAddReminder).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Global.hideKeyboard(mActivity)
                if (dialogView.findViewById<TextInputEditText>(R.id.edtTitle).text.toString().isEmpty()) {
                    Global.showSnackBar(
                        mActivity,
                        resources.getString(R.string.plz_enter_title),
                        mActivity.findViewById(R.id.linMainHolder)
                    )

                } else if (strReminderDate.toString().equals("")) {
                    Global.showSnackBar(
                        mActivity,
                        resources.getString(R.string.plz_select_date),
                        mActivity.findViewById(R.id.linMainHolder)
                    )
                } else if (strType != "editReminder") {
                    // Add mode covers any strType other than "editReminder".
                    addReminder(
                        dialogView.findViewById<TextInputEditText>(R.id.edtTitle).text.toString(),
                        dialogView.findViewById<TextInputEditText>(R.id.edtNotes).text.toString()
                    )
                } else {
                    editReminder(
                        dialogView.findViewById<TextInputEditText>(R.id.edtTitle).text.toString(),
                        dialogView.findViewById<TextInputEditText>(R.id.edtNotes).text.toString()
                    )
                }

            }
        })


        // Closing only hides the form. The fields keep their values until the next showAddDialog
        // resets them.
        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                Global.hideKeyboard(mActivity)
                dialogView.findViewById<View>(R.id.layoutAddReminder).visibility = View.GONE
            }
        })

    }


    /**
     * The type string ("eventDate", "reminderDate" or "") is passed straight on to showTimePicker,
     * so picking a date always goes on to a time pick. Years offered run from the current year to
     * 50 years ahead.
     */
    private fun showDatePicker(type: String) {
        Global.hideKeyboard(mActivity)

        var mDatePickerPopWin: DatePickerPopWin? = null
        // The listener below captures this copy of type to decide whether to keep the event date
        // parts.
        val pickerPopWin = type
        mDatePickerPopWin =
            DatePickerPopWin.Builder(
                mActivity,
                mActivity.findViewById(R.id.linMainHolder),
                object : DatePickerPopWin.OnDatePickedListener {
                    override fun onDatePickCompleted(year: Int, month: Int, day: Int, dateDesc: String) {
                        if (pickerPopWin == "eventDate") {
                            strEventMonth = month
                            strEventYear = year
                            strEventDay = day
                        }
                        // The unpadded form is assigned first and then replaced with the padded
                        // one. Day 5 and month 3 become "05-03-" followed by the year. The month
                        // is used exactly as the picker reports it.
                        date_time = "$day-$month-$year"
                        try {
                            date_time =
                                "" + (if (day < 10) "0$day" else day) + "-" + (if (month < 10) "0$month" else month) + "-" + year.toString()
                        } catch (e: Exception) {
                        }

                        // The date picker's confirm step opens the time picker. Only the time
                        // picker writes strReminderDate or the date fields.
                        showTimePicker(type)

                    }
                })
                .textConfirm(resources.getString(R.string.done)) //text
                .textCancel(resources.getString(R.string.cancel)) //text
                .viewTextSize(8)
                .viewTypeFace(Global.fontRegular)
                .btnTextSize(12)
                .btnTypeface(Global.fontMedium)
                .colorCancel(resources.getColor(R.color.primary_text_color)) //color of cancel button
                .colorConfirm(resources.getColor(R.color.primary_text_color))
                .minYear(mYear) //min year in loop
                .maxYear(mYear + 50) // max year in loop
                .futureDates(true)
                .build()

        mDatePickerPopWin.showPopWin(mActivity)
    }

    /** TO EDIT REMINDER
     *
     */

    private fun editReminder(title: String, note: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity!!) != 0) {

            showProgressDialog(mActivity)

            // Argument order follows the request model's constructor: note, reminder date, id,
            // title, user id.
            val editScheduledAppointmentRequest = EditReminderRequestModel(
                note,
                strReminderDate,
                strReminderId,
                title,
                Global.getUserID(mActivity)
            )

            disposable = Global.getApiService().editReminder(
                "edit-reminder?lang=" + Global.getLanguage(mActivity!!), editScheduledAppointmentRequest
            )
                ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { result ->
                        hideProgressDialog()
                        mActivity.findViewById<View>(R.id.layoutAddReminder).visibility = View.GONE
                        if (result != null) {
                            setData(result)
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                resources.getString(R.string.error),
                                requireView().findViewById(R.id.linMainHolder)
                            )
                        }
                    },
                    { throwable ->
                        hideProgressDialog()
                        mActivity.findViewById<View>(R.id.layoutAddReminder).visibility = View.GONE
                        Global.showSnackBar(
                            mActivity,
                            resources.getString(R.string.error),
                            requireView().findViewById(R.id.linMainHolder)
                        )
                    }
                )
        }
    }

    /** TO ADD REMINDER
     *
     */
    private fun addReminder(title: String, note: String) {
        if (NetworkUtil.getConnectivityStatus(mActivity!!) != 0) {

            showProgressDialog(mActivity)

            val addScheduledAppointmentRequest = AddReminderRequestModel(
                note,
                strReminderDate,
                title,
                Global.getUserID(mActivity)
            )

            disposable = Global.getApiService().addReminder(
                "add-reminder?lang=" + Global.getLanguage(mActivity!!), addScheduledAppointmentRequest
            )
                ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { result ->
                        mActivity.findViewById<View>(R.id.layoutAddReminder).visibility =
                            View.GONE
                        hideProgressDialog()
                        if (result != null) {
                            setData(result)

                        } else {
                            Global.showSnackBar(
                                mActivity,
                                resources.getString(R.string.error),
                                requireView().findViewById(R.id.linMainHolder)
                            )
                        }
                    },
                    { throwable ->
                        hideProgressDialog()
                        mActivity.findViewById<View>(R.id.layoutAddReminder).visibility = View.GONE
                        Global.showSnackBar(
                            mActivity,
                            resources.getString(R.string.error),
                            requireView().findViewById(R.id.linMainHolder)
                        )
                    }
                )
        }
    }




    /**
     * Sends the user id and reminder id. Only status 1 with non-null data refreshes the list.
     * Status 1 with null data changes nothing on screen, any other status shows the server's
     * message (or an empty one when it is null), and a null response shows the generic error.
     */
    private fun deleteReminder(reminderId: Int) {
        if (NetworkUtil.getConnectivityStatus(mActivity!!) != 0) {
            showProgressDialog(mActivity)
            val deleteReminderRequestModel = DeleteReminderRequestModel(Global.getUserID(mActivity), reminderId)
            // Unlike the other requests, this path has no language parameter.
            disposable = Global.getApiService().deleteReminder("delete-reminder", deleteReminderRequestModel)!!
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    object : Consumer<ReminderListingResponseModel?> {
                        @Throws(Exception::class)
                        override fun accept(result: ReminderListingResponseModel?) {
                            hideProgressDialog()
                            if (result != null) {
                                if (result.status == 1) {
                                    if (result.data != null) {
                                        setData(result)
                                    }
                                } else {
                                    Global.showSnackBar(
                                        mActivity,
                                        result.message ?: "",
                                        requireView().findViewById(R.id.linMainHolder)
                                    )
                                }
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    mActivity.resources.getString(R.string.error),
                                    requireView().findViewById(R.id.linMainHolder)
                                )
                            }
                        }
                    },
                    object : Consumer<Throwable?> {
                        @Throws(Exception::class)
                        override fun accept(throwable: Throwable?) {
                            hideProgressDialog()
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById(R.id.linMainHolder)
                            )
                        }
                    })
        }
    }

    /**
     * TIME PICKER
     */
    private fun showTimePicker(type: String) {
        Global.hideKeyboard(mActivity)
        var mTimePickerPopWin: TimePickerPopWin? = null
        mTimePickerPopWin = TimePickerPopWin.Builder(
            mActivity,
            mActivity.findViewById(R.id.linMainHolder),
            object : TimePickerPopWin.OnTimePickedListener {
                override fun onTimePickCompleted(hour: Int, minute: Int, ampm: String?) {
                    mHour = hour
                    mMinute = minute
                    val date_times = "$date_time $hour:$minute $ampm"
                    val dateFormat = "dd-MM-yyyy hh:mm a"
                    var strPrintDate =
                        Global.getFormattedDate(dateFormat, "dd MMM yyyy, hh:mm a", date_times)
                    var strAPIDATETIME =
                        Global.getFormattedDate(dateFormat, "yyyy-MM-dd HH:mm:ss", date_times)
                     var strDate =
                         Global.getFormattedDate(dateFormat, "yyyy-MM-dd", date_times)


                    if (type == "eventDate") {
                        // Picking a new event date clears both the stored reminder date and its
                        // text box, so the user has to choose the reminder time again before
                        // submit accepts the form.
                        strEventDate = strDate
                        strReminderDate = ""
                        strEventTime = ("$hour:$minute:00")
                        mActivity.findViewById<TextInputEditText>(R.id.edtEventDate).setText(strPrintDate)
                        mActivity.findViewById<TextInputEditText>(R.id.edtReminderDate).setText("")
                        if (!mActivity.findViewById<TextInputEditText>(R.id.edtEventDate).text.isNullOrEmpty()) {
                            mActivity.findViewById<TextInputLayout>(R.id.ilEventDate).hint =
                                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
                        }

                    } else {
                        // Any mode other than "eventDate" stores the API-format value that add and
                        // edit send, and shows the display form.
                        strReminderDate = strAPIDATETIME
                        mActivity.findViewById<TextInputEditText>(R.id.edtReminderDate).setText(strPrintDate)
                        if (!mActivity.findViewById<TextInputEditText>(R.id.edtReminderDate).text.isNullOrEmpty()) {
                            mActivity.findViewById<TextInputLayout>(R.id.ilReminderDate).hint =
                                resources!!.getString(R.string.select_event_date_and_time).uppercase(Locale.getDefault())
                        }
                    }

                }
            })
            .textConfirm(resources.getString(R.string.done))
            .textCancel(resources.getString(R.string.cancel))
            .viewTextSize(8)
            .viewTypeFace(Global.fontRegular)
            .btnTextSize(12)
            .isFuture(true)
            .setSelectedDate(date_time)
            .btnTypeface(Global.fontMedium)
            .colorCancel(resources.getColor(R.color.primary_text_color)) //color of cancel button
            .colorConfirm(resources.getColor(R.color.primary_text_color)) //color of confirm button
            .build()

        mTimePickerPopWin.showPopWin(mActivity)
    }


    /**
     * Confirmation dialog built on the shared custom alert layout. It cannot be cancelled by back
     * or an outside tap, so the user must answer Yes or No. Yes dismisses it and sends the delete,
     * and No only dismisses it.
     */
    private fun deleteReminderAlert(reminderId: Int) {
        // Setup of Alert Dialog
        val mView = LayoutInflater.from(mActivity!!).inflate(R.layout.alert_dialog_custom, null)
        val mBuilder = AlertDialog.Builder(mActivity!!).setView(mView)
        // The builder's show() creates the dialog, so its window exists for the setLayout and
        // background calls below.
        val mAlertDialog = mBuilder.show()
        mAlertDialog.setCancelable(false)
        mAlertDialog.setCanceledOnTouchOutside(false)
        mAlertDialog.show()

        mView.findViewById<TextView>(R.id.txtAlertTitle).text =
            resources.getString(R.string.alert)
        mView.findViewById<TextView>(R.id.txtAlertMessage).text =
            resources.getString(R.string.delete_reminder_message)
        mView.findViewById<TextView>(R.id.txtPositive).text = resources.getString(R.string.yes)
        mView.findViewById<TextView>(R.id.txtNegative).text = resources.getString(R.string.no)
        mView.findViewById<TextView>(R.id.txtAlertMessage).visibility = View.VISIBLE
        mView.findViewById<TextView>(R.id.txtNegative).visibility = View.VISIBLE
        mView.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.VISIBLE
        mView.findViewById<TextView>(R.id.txtAlertTitle).visibility = View.VISIBLE
        // Two equal-weight buttons sit side by side with the vertical divider between them.
        mView.findViewById<LinearLayout>(R.id.linButtons).weightSum = 2f
        mView.findViewById<TextView>(R.id.txtAlertTitle).typeface = Global.fontBold
        mView.findViewById<TextView>(R.id.txtAlertMessage).typeface = Global.fontRegular
        mView.findViewById<TextView>(R.id.txtNegative).typeface = Global.fontButton
        mView.findViewById<TextView>(R.id.txtPositive).typeface = Global.fontButton

        //Set Layout of Dialog
        mAlertDialog.window!!.setLayout(
            Global.getDimension(mActivity, 230),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mAlertDialog.window!!.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))
        // For Positive Button
        mView.findViewById<TextView>(R.id.txtPositive).setOnClickListener(View.OnClickListener
        {
            mAlertDialog.dismiss()
            deleteReminder(reminderId)

        })
        //For Negative Button
        mView.findViewById<TextView>(R.id.txtNegative).setOnClickListener(View.OnClickListener
        {
            mAlertDialog.dismiss()
        })
    }

    /**
     * Appends a reminder returned under the "reminderModel" extra and refreshes with the list-only
     * setData. A missing bundle or a value of another type throws on the !! or the cast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == ADD_REMINDER_REQUEST) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                val extras = data.extras
                val reminderModel = extras!!["reminderModel"] as ReminderListingDataModel
                arrListReminder.add(reminderModel!!)
                setData()
            }
        }
    }

    /**
     * Builds a fresh, transparent, non-cancelable loading dialog, but only when the load is not a
     * swipe refresh and no dialog is already up. hideProgressDialog sets the field back to null so
     * the next call creates a new one.
     */
    private fun showProgressDialog(activity: Activity?) {
        if (!isFromRefresh && progressDialog == null) {
            val factory: LayoutInflater = activity!!.layoutInflater
            val dialogView = factory.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(activity, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(dialogView)
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * When a swipe refresh started the load, this stops the spinner, clears the flag and returns
     * without touching the modal dialog. Otherwise it dismisses the dialog and drops it so
     * showProgressDialog can build a new one.
     */
    private fun hideProgressDialog() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing() && isFromRefresh) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
                isFromRefresh = false
                return
            }
        }
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * Each request is also collected in disposables, so every subscription is disposed here.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        if (disposable != null && !disposable!!.isDisposed()) {
            disposable!!.dispose()
        }
        // The loading dialog belongs to the activity's window, so it is dismissed here in case a
        // request was still pending when the fragment was destroyed.
        progressDialog?.dismiss()
        progressDialog = null
    }


    /**
     * The list is fetched again each time the fragment is shown after being hidden. The scroll
     * view stays visible unless the empty state is shown, until setData updates it.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility =
                if (requireView().findViewById<LinearLayout>(R.id.linNoData).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            getReminderList()
        }

    }

}
