/*
 * Shows the current user's big lists in a RecyclerView inside BigListTabActivity, and lets the
 * user create, rename, delete, email-share and link-share each list. onViewCreated wires up the
 * views and loads the list. Every server call follows the same path: check connectivity, show
 * progress, run the request on the io scheduler and handle the result on the main thread. On
 * status 1 the response goes to setData, which refills arrListBig, notifies the adapter and
 * reports the count to the activity. The adapter calls back through onItemClick with a type string
 * and a position that indexes arrListBig, and the menu, dialogs and requests all read that
 * position. isFromRefresh is shared by the progress dialog and the swipe spinner, so a pull to
 * refresh shows only the spinner.
 */
package com.lanrevan.myathath.mylist.fragment

import android.annotation.SuppressLint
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
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.activity.BigListDetailsActivity
import com.lanrevan.myathath.big_lists.activity.BigListMembersActivity
import com.lanrevan.myathath.big_lists.activity.BigListTabActivity
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.mylist.adapter.BigListingAdapter
import com.lanrevan.myathath.mylist.model.CreateListRequestModel
import com.lanrevan.myathath.mylist.model.DeleteBigListRequestModel
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.mylist.model.MyListResponseModel
import com.lanrevan.myathath.mylist.model.RenameBigListRequestModel
import com.lanrevan.myathath.mylist.model.ShareBigListRequestModel
import com.lanrevan.myathath.orders.activity.OrderDetailActivity

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Must be hosted by BigListTabActivity, because onCreate casts the host to that type and throws
 * ClassCastException for any other activity. The fragment itself is the BigListingInterface
 * listener that BigListingAdapter reports row taps to.
 */
class BigListFragment : Fragment(), BigListingInterface {

    /**
     * Assigned in onCreate and used afterwards for resources, the user id, the language, the
     * connectivity check and updateCount, so it must not be read before onCreate runs.
     */
    private lateinit var mActivity: BigListTabActivity
    /**
     * Request code for BigListDetailsActivity; onActivityResult reloads the lists only when this
     * code comes back together with RESULT_OK.
     */
    private val OPEN_BIGLIST = 100
    /**
     * The same instance is handed to BigListingAdapter, so setData changes it in place with clear
     * and addAll and then notifies. Assigning a new list to this field would leave the adapter
     * showing the old one. Every position passed to the menu, dialogs and requests indexes this
     * list.
     */
    private var arrListBig: ArrayList<MyListDataModel> = ArrayList()
    /**
     * Null until initializeFields runs; setData calls it null-safely.
     */
    private var bigListAdapter: BigListingAdapter? = null
    /**
     * Non-null only while a loading dialog exists. showProgressDialog creates one only when this
     * is null, and hideProgressDialog dismisses it and sets it back to null, so the fragment holds
     * at most one loading dialog at a time.
     */
    private var progressDialog: Dialog? = null
    /**
     * Holds the most recent request, because each call overwrites it. Earlier requests are kept in
     * compositeDisposable so onDestroy can cancel them too.
     */
    private var disposable: Disposable? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set to true by a pull to refresh and reset by hideProgressDialog when that response arrives.
     * While it is true, showProgressDialog does nothing, because the swipe spinner already shows
     * progress.
     */
    private var isFromRefresh = false

    companion object {
        /**
         * Returns a plain fragment with no arguments bundle; all state comes from Global and the
         * server.
         */
        fun newInstance(): BigListFragment {
            return BigListFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after the fragment is attached, so requireActivity succeeds here. The cast
        // ties this fragment to BigListTabActivity for updateCount.
        mActivity = requireActivity() as BigListTabActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All four steps call requireView(), which works only once the view exists, so they run
        // here and not in onCreate. initializeFields must come before getMyList so the adapter
        // exists when the response reaches setData.
        initializeFields()
        setFonts()
        onClickListeners()
        getMyList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_big_list, container, false)
    }

    private fun initializeFields() {
        // Only the empty-state image is hidden; the title, subtitle and button text set below are
        // what the empty state shows.
        requireView().findViewById<ImageView>(R.id.imgNoData).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).text = mActivity.resources.getString(R.string.empty_title_big_list)
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).text = mActivity.resources.getString(R.string.empty_subtitle_big_list)


        requireView().findViewById<TextView>(R.id.txtGotoButton).text = mActivity.resources.getString(R.string.create_new_list)

        // A vertical, non-reversed list of big lists.
        val mLayoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvBigList).layoutManager = mLayoutManager
        // Passing this fragment as the listener routes each row's openList and openMenus taps to
        // onItemClick.
        bigListAdapter = BigListingAdapter(mActivity, arrListBig, this)
        requireView().findViewById<RecyclerView>(R.id.rvBigList).adapter = bigListAdapter
    }

    /**
     * Builds a Branch short link for the list at position and opens the system share sheet with
     * it. The link is made asynchronously, so the share sheet appears only after Branch answers.
     * If Branch reports an error, nothing is shown to the user.
     */
    private fun setBranchIo(position: Int) {
        val item = arrListBig[position]

        // Web fallback address for the link, made from the current user id and the list id.
        // item.id goes through toString, so a null id puts the text "null" into the path.
        val branchLink =
            "https://shop.example/big-list/join/" + Global.getUserID(mActivity) + "/" + item.id.toString()

        // The canonical identifier is the list id, and a null title becomes an empty string. The
        // metadata carries the target, list id, title, creator id and utm values that travel with
        // the link.
        val buo = BranchUniversalObject()
                .setCanonicalIdentifier(item.id.toString())
                .setTitle(item.title ?: "")
                .setContentDescription("")
                .setContentImageUrl("")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("target", "WL")
                .addContentMetadata("target_id", item.id.toString())
                .addContentMetadata("title", item.title ?: "")
                .addContentMetadata("creator_id", Global.getUserID(mActivity))
                .addContentMetadata("utm_source", "android_app")
                .addContentMetadata("utm_medium", "gift_registry_share")
                .addContentMetadata("utm_campaign", "deeplink")


        // The backslash escapes Kotlin's string template, so the control key is the literal
        // $desktop_url that Branch uses as the browser fallback; it is set to branchLink from
        // above.
        val lp = LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing")
                .addControlParameter("\$desktop_url", branchLink)


        buo.generateShortUrl(mActivity, lp) { url, error ->
            if (error == null) {
                // A plain-text send intent: the list title becomes the subject, and the body is
                // the share message, a line break and the short url.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, item.title ?: "")
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    resources.getString(R.string.share_registry_message) + "\n" + url
                )

                startActivity(Intent.createChooser(shareIntent, "Share Data"))
            }
        }
    }

    /**
     * The typefaces come from shared fields on Global, so they must be loaded before this
     * fragment's view is created.
     */
    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtCreateNewList).typeface = Global.fontButton
        requireView().findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.fontBold
        requireView().findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.fontRegular
        requireView().findViewById<TextView>(R.id.txtGotoButton).typeface = Global.fontButton
    }

    private fun onClickListeners() {
        // The header button and the empty-state button open the same create dialog, so the user
        // can create a list whether or not any exist.
        requireView().findViewById<TextView>(R.id.txtCreateNewList).setOnClickListener {
            showCreateListView()
        }
        requireView().findViewById<TextView>(R.id.txtGotoButton).setOnClickListener {
            showCreateListView()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // A non-zero status lets the refresh go ahead. On zero no request is made, so the
            // spinner is stopped here; otherwise nothing would ever stop it.
            if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                isFromRefresh = true
                getMyList()
            } else {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        }
    }

    /**
     * Opens a full-screen dialog to name a new list. A non-empty name goes to createYourList,
     * which closes the dialog once the server answers. The X button closes the dialog without a
     * request.
     */
    private fun showCreateListView() {
        val dialogView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.layout_create_new_list, null)
        // AlertDialog.Builder.show() creates and shows the dialog in one call, so its window
        // exists by the time the layout is set below.
        val createListDialog: AlertDialog =
            AlertDialog.Builder(requireActivity()).setView(dialogView).show()
        createListDialog.setCancelable(true)
        // Back still closes the dialog, but a touch outside it does not.
        createListDialog.setCanceledOnTouchOutside(false)
        createListDialog.show()

        val txtCreateNewListTitle = dialogView.findViewById<TextView>(R.id.txtCreateNewListTitle)
        txtCreateNewListTitle.typeface = Global.fontBold
        val edtNewListName = dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList)
        edtNewListName.typeface = Global.fontRegular
        val ilNewListName = dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList)
        ilNewListName.typeface = Global.fontRegular
        // Despite its name, txtCancel holds the txtCreate view, which is the confirm button.
        val txtCancel = dialogView.findViewById<TextView>(R.id.txtCreate)
        txtCancel.typeface = Global.fontButton

        val createListWindow = createListDialog.window
        // The window is stretched to fill the screen and given a transparent background, so only
        // the inflated layout's own drawing is visible. window is non-null here because the dialog
        // is already showing.
        createListWindow!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        createListWindow.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))


        dialogView.findViewById<TextView>(R.id.txtCreate).setOnClickListener {
            // The text is checked only for emptiness and is not trimmed, so a name made of spaces
            // passes and is sent as is. The error snackbar is placed in the dialog's root layout
            // so it shows above the dialog.
            if (createListDialog.findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString().isEmpty()) {
                Global.showSnackBar(
                    mActivity,
                    resources.getString(R.string.plz_enter_list_name),
                    dialogView.findViewById<RelativeLayout>(R.id.relDialogMain)
                )
            } else {
                createYourList(
                    dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString(),
                    createListDialog
                )
            }
        }
        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            createListDialog.dismiss()
        }

        // Mirrors the field state in the hint and divider. Focus gives an uppercase hint and the
        // selected line colour. Losing focus gives the selected line colour back to the unselected
        // one, and the hint is plain case only if the field is empty, so a filled field keeps its
        // uppercase label.
        dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).onFocusChangeListener =
            View.OnFocusChangeListener { _, b ->
                if (!b) {
                    if (dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).text.isNullOrEmpty()) dialogView.findViewById<TextInputLayout>(
                        R.id.ilNameYourList
                    ).hint = resources.getString(R.string.name_your_list)
                    else dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList).hint =
                        resources.getString(R.string.name_your_list).toUpperCase()
                    dialogView.findViewById<View>(R.id.viewDivLineNameYourList)
                        .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList).hint =
                        resources.getString(R.string.name_your_list).toUpperCase()
                    dialogView.findViewById<View>(R.id.viewDivLineNameYourList)
                        .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
    }

    /**
     * Sends the new list name to the server. On success the response replaces the shown lists
     * through setData. Without a connection the method does nothing at all: no request, no
     * message, and the dialog stays open.
     */
    private fun createYourList(litsName: String, createListDialog: AlertDialog) {
        val isNetwork = NetworkUtil.getConnectivityStatus(mActivity)
        if (isNetwork != 0) {
            showProgressDialog(mActivity)

            // The entered name fills both of the first two arguments, followed by the current user
            // id.
            val registryRequest =
                CreateListRequestModel(litsName, litsName, Global.getUserID(mActivity))

            // The previous request is moved into compositeDisposable, not cancelled, so its
            // response can still arrive and run its callbacks after this one starts. The same
            // pattern repeats in every request method below.
            disposable?.let { compositeDisposable.add(it) }
            disposable = Global.getApiService()
                .createList(
                    "create-big-list?lang=" + Global.getLanguage(
                        mActivity
                    ), registryRequest
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()
                        // The dialog closes on any server answer, including a failed status, so
                        // retrying means opening it again.
                        createListDialog.dismiss()
                        if (result != null) {
                            // Only status 1 counts as success. Any other or null status shows the
                            // server's message, which is blank when message is null.
                            if (result.status != null && result.status == 1) {
                                setData(result)
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    result.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            // A null body gets the generic error string, since there is no server
                            // message to show.
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }
                    ,
                    {
                        // The error callback closes the progress dialog and the create dialog and
                        // shows the generic error; the typed name is lost.
                        hideProgressDialog()
                        createListDialog.dismiss()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    /**
     * Fetches the lists for the current user. The path carries the language and the user id as
     * query parameters. It runs on first view creation, on pull to refresh, when the fragment is
     * shown again, and after BigListDetailsActivity returns RESULT_OK.
     */
    private fun getMyList() {
        val isNetwork = NetworkUtil.getConnectivityStatus(mActivity)
        if (isNetwork != 0) {
            showProgressDialog(mActivity)

            disposable?.let { compositeDisposable.add(it) }
            disposable = Global.getApiService()
                .getMyList(
                    "my-big-list?lang=" + Global.getLanguage(mActivity) + "&userId=" + Global.getUserID(
                        mActivity
                    )
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()
                        // On success setData replaces the list. A failed status shows the server's
                        // message, and a null body shows the generic error.
                        if (result != null) {
                            if (result.status != null && result.status == 1) {
                                setData(result)
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    result.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }
                    ,
                    {
                        // The network-error path shows only the generic error; the lists already
                        // on screen stay as they are.
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    /**
     * Shared by every request's success path, so every endpoint used here must answer with the
     * full set of the user's lists in data. The method switches between the list and the empty
     * state and reports the total to the host activity.
     */
    private fun setData(result: MyListResponseModel?) {
        // For example, a response with three items clears arrListBig, adds all three, refreshes
        // the RecyclerView and shows relData while hiding linNoData.
        if (result?.data != null && result.data.isNotEmpty()) {
            arrListBig.clear()
            arrListBig.addAll(result.data)
            bigListAdapter?.notifyDataSetChanged()
            requireView().findViewById<RelativeLayout>(R.id.relData).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }
        // The count is sent whenever data is non-null, so an empty list reports 0, while a null
        // data list leaves the activity's count unchanged. The first argument to updateCount is
        // always 0 from this fragment.
        if (result?.data != null) {
            val totalCount = result?.data!!.size
            mActivity.updateCount(0, totalCount)
        }
    }

    /**
     * Shows the bottom-sheet menu for the list at position. Each option closes the sheet first and
     * then runs its action with the same position.
     */
    private fun listMenu(position: Int) {

        val view =
            LayoutInflater.from(requireActivity()).inflate(R.layout.layout_list_dialog, null)

        val addViewDialog = BottomSheetDialog(requireActivity())
        addViewDialog.setContentView(view)
        addViewDialog.setCanceledOnTouchOutside(true)
        addViewDialog.setCancelable(true)

        view.findViewById<TextView>(R.id.txtCopy).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtEmail).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtDeleteList).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtMembers).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtRenameList).typeface = Global.fontRegular

        view.findViewById<TextView>(R.id.txtCancel).typeface = Global.fontButton

        // Rename, delete and email share each open their own dialog; the server request is made
        // only after that dialog confirms.
        view.findViewById<LinearLayout>(R.id.linRenameList).setOnClickListener {
            addViewDialog.dismiss()
            showRenameListView(position)
        }

        view.findViewById<LinearLayout>(R.id.linDeleteList).setOnClickListener {
            addViewDialog.dismiss()
            deleteBigListAlert(position)
        }

        view.findViewById<LinearLayout>(R.id.linEmail).setOnClickListener {
            addViewDialog.dismiss()
            showShareBigList(position)
        }

        view.findViewById<LinearLayout>(R.id.linCopy).setOnClickListener {
            addViewDialog.dismiss()
            // The copy option builds the Branch link and opens the system share sheet, not the
            // clipboard.
            setBranchIo(position)

        }

        // Opens the members screen with the list id as a String extra and type 1;
        // BigListMembersActivity must read both extras with those types.
        view.findViewById<LinearLayout>(R.id.linMembers).setOnClickListener {
            addViewDialog.dismiss()
            val intent = Intent(mActivity, BigListMembersActivity::class.java)
            intent.putExtra("bigListId", arrListBig[position].id.toString())
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        view.findViewById<TextView>(R.id.txtCancel).setOnClickListener {
            addViewDialog.dismiss()
        }

        // The menu's parent view exists only after show(), when the bottom sheet has placed the
        // layout in its container.
        addViewDialog.show()
        val parent = view.parent as View
        // Clears the sheet container's own background so only the inflated layout's background is
        // drawn.
        parent.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    /**
     * Reuses the create-list layout as a rename dialog: it changes the title and the button text,
     * fills in the current title, and sends any non-empty value to renameBigList along with the
     * list id.
     */
    private fun showRenameListView(position: Int) {
        val dialogView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.layout_create_new_list, null)
        val createListDialog: AlertDialog =
            AlertDialog.Builder(requireActivity()).setView(dialogView).show()
        createListDialog.setCancelable(true)
        createListDialog.setCanceledOnTouchOutside(false)
        createListDialog.show()


        val txtCreateNewListTitle = dialogView.findViewById<TextView>(R.id.txtCreateNewListTitle)
        txtCreateNewListTitle.typeface = Global.fontBold
        val edtNewListName = dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList)
        edtNewListName.typeface = Global.fontRegular
        val ilNewListName = dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList)
        ilNewListName.typeface = Global.fontRegular
        val txtCancel = dialogView.findViewById<TextView>(R.id.txtCreate)
        txtCancel.typeface = Global.fontButton


        dialogView.findViewById<TextView>(R.id.txtCreateNewListTitle).text =
            getString(R.string.edit_big_list)
        dialogView.findViewById<TextView>(R.id.txtCreate).text = getString(R.string.save)


        // Fills the field with the list's current title; a null title leaves the field empty.
        dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).setText(
            arrListBig[position].title
        )
        // The focus listener runs only on later focus changes, so the hint for a pre-filled field
        // is made uppercase here, matching what the listener does for a non-empty field.
        if (!dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).text.isNullOrEmpty()) {
            dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList).hint =
                resources.getString(R.string.name_your_list).toUpperCase()
        }


        val createListWindow = createListDialog.window
        createListWindow!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        createListWindow.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))
        // Empty text shows a snackbar inside the dialog. Otherwise the request goes out with the
        // list id, and a null id falls back to 0.
        dialogView.findViewById<TextView>(R.id.txtCreate).setOnClickListener {
            when {
                createListDialog.findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString()
                    .isEmpty() -> Global.showSnackBar(
                    mActivity,
                    resources.getString(R.string.plz_enter_list_name),
                    dialogView.findViewById<RelativeLayout>(R.id.relDialogMain)
                )
                else -> renameBigList(
                    dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString(),
                    arrListBig[position].id ?: 0, createListDialog
                )
            }
        }
        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            createListDialog.dismiss()
        }


        // Same hint and divider behaviour as in the create dialog.
        dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).onFocusChangeListener =
            View.OnFocusChangeListener { _, b ->
                if (!b) {
                    if (dialogView.findViewById<TextInputEditText>(R.id.edtNameYourList).text.isNullOrEmpty())
                        dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList).hint =
                            resources.getString(R.string.name_your_list)
                    else dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList).hint =
                        resources.getString(R.string.name_your_list).toUpperCase()
                    dialogView.findViewById<View>(R.id.viewDivLineNameYourList)
                        .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    dialogView.findViewById<TextInputLayout>(R.id.ilNameYourList).hint =
                        resources.getString(R.string.name_your_list).toUpperCase()
                    dialogView.findViewById<View>(R.id.viewDivLineNameYourList)
                        .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
    }

    /**
     * Opens a dialog asking for a recipient email. Only an address that passes Global.isValidEmail
     * goes to shareBigList, together with the list id.
     */
    private fun showShareBigList(position: Int) {
        val dialogView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.layout_share_list, null)
        val shareListDialog: AlertDialog =
            AlertDialog.Builder(requireActivity()).setView(dialogView).show()
        shareListDialog.setCancelable(true)
        shareListDialog.setCanceledOnTouchOutside(false)
        shareListDialog.show()


        val txtShareListTitle = dialogView.findViewById<TextView>(R.id.txtShareListTitle)
        txtShareListTitle.typeface = Global.fontBold
        val edtEmail = dialogView.findViewById<TextInputEditText>(R.id.edtEmail)
        edtEmail.typeface = Global.fontRegular
        val ilEmail = dialogView.findViewById<TextInputLayout>(R.id.ilEmail)
        ilEmail.typeface = Global.fontRegular
        val txtShare = dialogView.findViewById<TextView>(R.id.txtShare)
        txtShare.typeface = Global.fontButton

        val shareListWindow = shareListDialog.window
        // Unlike the create and rename dialogs, this one is full width but only as tall as its
        // content.
        shareListWindow!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        shareListWindow.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        dialogView.findViewById<TextView>(R.id.txtShare).setOnClickListener {
            when {
                // Checks run in order: empty first, then format, so each case gets its own
                // message, and the request is sent only when both pass.
                shareListDialog.findViewById<TextInputEditText>(R.id.edtEmail).text.toString()
                    .isEmpty() -> Global.showSnackBar(
                    mActivity,
                    resources.getString(R.string.plz_enter_recipient_email),
                    dialogView.findViewById<RelativeLayout>(R.id.relShareDialogMain)
                )

                !Global.isValidEmail(shareListDialog.findViewById<TextInputEditText>(R.id.edtEmail).text.toString()) -> Global.showSnackBar(
                    mActivity,
                    resources.getString(R.string.plz_enter_recipient_valid_email),
                    dialogView.findViewById<RelativeLayout>(R.id.relShareDialogMain)
                )

                else -> {
                    // The keyboard is hidden before the request so the progress dialog and later
                    // snackbars are not covered.
                    Global.hideKeyboard(mActivity)

                    shareBigList(
                        dialogView.findViewById<TextInputEditText>(R.id.edtEmail).text.toString(),
                        arrListBig[position].id ?: 0, shareListDialog
                    )
                }
            }
        }

        dialogView.findViewById<ImageView>(R.id.imgClose).setOnClickListener {
            shareListDialog.dismiss()
        }

        // Same focus behaviour as the name fields, using the recipient email hint and the email
        // divider.
        dialogView.findViewById<TextInputEditText>(R.id.edtEmail).onFocusChangeListener =
            View.OnFocusChangeListener { _, b ->
                if (!b) {
                    if (dialogView.findViewById<TextInputEditText>(R.id.edtEmail).text.isNullOrEmpty()) dialogView.findViewById<TextInputLayout>(
                        R.id.ilEmail
                    ).hint = resources.getString(R.string.recipient_email_address_star)
                    else dialogView.findViewById<TextInputLayout>(R.id.ilEmail).hint =
                        resources.getString(R.string.recipient_email_address_star).toUpperCase()
                    dialogView.findViewById<View>(R.id.viewDivLineEmail)
                        .setBackgroundColor(resources.getColor(R.color.edit_text_unselected_line))
                } else {
                    dialogView.findViewById<TextInputLayout>(R.id.ilEmail).hint =
                        resources.getString(R.string.recipient_email_address_star).toUpperCase()
                    dialogView.findViewById<View>(R.id.viewDivLineEmail)
                        .setBackgroundColor(resources.getColor(R.color.edit_text_selected_line))
                }
            }
    }

    /**
     * Sends the share request for bigListId to email. On status 1 it confirms with a snackbar and
     * passes the response to setData, so the share response also replaces the shown lists.
     */
    private fun shareBigList(email: String, bigListId: Int, shareAlertDialog: AlertDialog) {
        val isNetwork = NetworkUtil.getConnectivityStatus(mActivity)
        if (isNetwork != 0) {
            showProgressDialog(mActivity)

            // The request carries the list id, the recipient email and the current user id.
            val registryRequest =
                ShareBigListRequestModel(bigListId, email, Global.getUserID(mActivity))

            disposable?.let { compositeDisposable.add(it) }
            disposable = Global.getApiService()
                .shareBigList(
                    "share-big-list?lang=" + Global.getLanguage(
                        mActivity
                    ), registryRequest
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()
                        // The share dialog is closed on every answer and on error, just like the
                        // create and rename dialogs.
                        shareAlertDialog.dismiss()
                        if (result != null) {
                            if (result.status != null && result.status == 1) {
                                Global.showSnackBar(
                                    mActivity,
                                    getString(R.string.share_big_list_success),
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                                setData(result)
                            } else {
                                shareAlertDialog.dismiss()
                                Global.showSnackBar(
                                    mActivity,
                                    result.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }
                    ,
                    {
                        hideProgressDialog()
                        shareAlertDialog.dismiss()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    /**
     * Deletes the list at position, reading its id when the request is built; a null id falls back
     * to 0. Without a connection nothing happens after the confirmation.
     */
    private fun deleteBigList(position: Int) {
        val isNetwork = NetworkUtil.getConnectivityStatus(mActivity)
        if (isNetwork != 0) {
            showProgressDialog(mActivity)

            val registryRequest = DeleteBigListRequestModel(
                arrListBig[position].id ?: 0,
                Global.getUserID(mActivity)
            )

            disposable?.let { compositeDisposable.add(it) }
            disposable = Global.getApiService()
                .deleteBigList(
                    "delete-big-list?lang=" + Global.getLanguage(
                        mActivity
                    ), registryRequest
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()
                        if (result != null) {
                            // On success the response's lists replace the shown ones, so the
                            // deleted row disappears only if the server's data leaves it out.
                            if (result.status != null && result.status == 1) {
                                Global.showSnackBar(
                                    mActivity,
                                    getString(R.string.delete_big_list_success),
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                                setData(result)
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    result.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }
                    ,
                    {
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    /**
     * Sends a new title for bigListId. On success it shows a confirmation and replaces the lists
     * with the response through setData.
     */
    private fun renameBigList(title: String, bigListId: Int, renameListDialog: AlertDialog) {
        val isNetwork = NetworkUtil.getConnectivityStatus(mActivity)
        if (isNetwork != 0) {
            showProgressDialog(mActivity)

            // The new title fills both text arguments, between the list id and the user id.
            val registryRequest =
                RenameBigListRequestModel(bigListId, title, title, Global.getUserID(mActivity))

            disposable?.let { compositeDisposable.add(it) }
            disposable = Global.getApiService()
                .renameBigList(
                    "edit-big-list?lang=" + Global.getLanguage(
                        mActivity
                    ), registryRequest
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()
                        // The rename dialog closes on any answer, matching createYourList.
                        renameListDialog.dismiss()
                        if (result != null) {
                            if (result.status != null && result.status == 1) {
                                Global.showSnackBar(
                                    mActivity,
                                    getString(R.string.rename_list_success_msg),
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                                setData(result)
                            } else {

                                Global.showSnackBar(
                                    mActivity,
                                    result.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity,
                                mActivity.resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    }
                    ,
                    {
                        hideProgressDialog()
                        renameListDialog.dismiss()
                        Global.showSnackBar(
                            mActivity,
                            mActivity.resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    /**
     * Asks for confirmation before deleting. The dialog cannot be dismissed by back or by a touch
     * outside it, so the user must pick yes or no.
     */
    private fun deleteBigListAlert(position: Int) {
        val alertView: View = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_custom, null)

        val dialog: AlertDialog = AlertDialog.Builder(mActivity).setView(alertView).show()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        alertView.findViewById<TextView>(R.id.txtAlertTitle).text =
            resources.getString(R.string.alert)
        alertView.findViewById<TextView>(R.id.txtAlertMessage).text =
            resources.getString(R.string.delete_registry_message)
        alertView.findViewById<TextView>(R.id.txtPositive).text = resources.getString(R.string.yes)
        alertView.findViewById<TextView>(R.id.txtNegative).text = resources.getString(R.string.no)


        // The shared alert layout can hide some of its parts, so the message, negative button,
        // divider and title are all made visible here for a two-button question.
        alertView.findViewById<TextView>(R.id.txtAlertMessage).visibility = View.VISIBLE
        alertView.findViewById<TextView>(R.id.txtNegative).visibility = View.VISIBLE
        alertView.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.VISIBLE
        alertView.findViewById<TextView>(R.id.txtAlertTitle).visibility = View.VISIBLE
        // A weight sum of 2 for the button row, which holds both visible buttons.
        alertView.findViewById<LinearLayout>(R.id.linButtons).weightSum = 2f



        alertView.findViewById<TextView>(R.id.txtAlertTitle).typeface = Global.fontBold
        alertView.findViewById<TextView>(R.id.txtAlertMessage).typeface = Global.fontRegular
        alertView.findViewById<TextView>(R.id.txtNegative).typeface = Global.fontButton
        alertView.findViewById<TextView>(R.id.txtPositive).typeface = Global.fontButton

        val dialogWindow = dialog.window
        // The dialog width comes from Global.getDimension, and the height wraps the content.
        val width: Int = Global.getDimension(mActivity, 230)

        dialogWindow!!.setLayout(
            width,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogWindow.setBackgroundDrawable(resources.getDrawable(R.color.fully_transparent))

        // The dialog closes before deleteBigList starts, so the progress dialog is the only thing
        // on screen during the request.
        alertView.findViewById<TextView>(R.id.txtPositive).setOnClickListener {
            dialog.dismiss()
            deleteBigList(position)
        }
        alertView.findViewById<TextView>(R.id.txtNegative).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Called by BigListingAdapter. "openList" opens the list at position, and "openMenus" shows
     * its bottom-sheet menu. Any other type string is ignored.
     */
    override fun onItemClick(type: String, position: Int) {
        if (type == "openList") {
            // A list with isCompleted equal to 1 opens the order detail screen instead of the
            // editable list details.
            if (arrListBig[position].isCompleted == 1) {
                val intent = Intent(mActivity, OrderDetailActivity::class.java)
                // The id is passed in its own type, not as a String as on the members screen, and
                // isBigList is 1; OrderDetailActivity must read the same types.
                intent.putExtra("bigListId", arrListBig[position].id)
                intent.putExtra("isBigList",1)
                startActivity(intent)
            } else {

                val intent = Intent(mActivity, BigListDetailsActivity::class.java)
                // The whole model is passed as an extra, which requires MyListDataModel to be
                // Parcelable or Serializable.
                intent.putExtra("myListDataModel", arrListBig[position])
                intent.putExtra("strType", 1)
                // Started for a result so the lists reload when the details screen returns
                // RESULT_OK.
                startActivityForResult(intent, OPEN_BIGLIST)
            }

        }

        if (type == "openMenus") {
            listMenu(position)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled result, leaves the current list as is.
        if (requestCode == OPEN_BIGLIST && resultCode == Activity.RESULT_OK) {
            getMyList()
        }
    }

    /**
     * Shows a full-screen, non-cancellable loading dialog, unless the request came from pull to
     * refresh. If a dialog already exists, nothing new is shown, so overlapping requests share the
     * single dialog.
     */
    private fun showProgressDialog(activity: Activity) {
        if (!isFromRefresh) {
            if (progressDialog == null) {
                val inflater = activity.layoutInflater
                @SuppressLint("InflateParams") val dialogView =
                    inflater.inflate(R.layout.dialog_loading, null)
                // MyTheme styles the loading dialog, and the transparent window background leaves
                // only dialog_loading visible.
                progressDialog = Dialog(activity, R.style.MyTheme)
                progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                progressDialog!!.setContentView(dialogView)
                progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (!progressDialog!!.isShowing) {
                    progressDialog!!.show()
                    // Not cancellable, so back cannot close the dialog before the request's
                    // callback hides it.
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.setCanceledOnTouchOutside(false)
                }
            }
        }
    }

    /**
     * Ends whichever progress indicator the request used. For a refresh that is still spinning, it
     * stops the spinner and clears isFromRefresh. Otherwise it dismisses and releases the loading
     * dialog, so the next showProgressDialog builds a fresh one.
     */
    private fun hideProgressDialog() {
        // Both the spinner and the flag must be active. If the spinner has already stopped, the
        // else branch runs and isFromRefresh stays as it was.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null && requireView().findViewById<SwipeRefreshLayout>(
                R.id.swipeRefreshLayout
            ).isRefreshing && isFromRefresh
        ) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            isFromRefresh = false

        } else {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Cancels every request still running and dismisses the progress dialog if one is held.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
        // The latest request is not in compositeDisposable, so it is disposed separately unless it
        // has already finished or been disposed.
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
        progressDialog?.dismiss()
        // Cleared so the field no longer refers to a dialog of the destroyed fragment's activity.
        progressDialog = null
    }

    fun onUpdate() {
    }

    /**
     * Reloads whenever the fragment becomes visible again, for example when switching back to its
     * tab.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Both the list and the empty state are hidden until the reload answers. setData then
            // shows one of them, and a failed request leaves both hidden.
            requireView().findViewById<RelativeLayout>(R.id.relData).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
            getMyList()
        }
    }
}
