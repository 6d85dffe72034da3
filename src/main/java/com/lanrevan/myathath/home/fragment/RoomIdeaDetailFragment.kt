/*
 * Shows one room idea. When the fragment becomes visible again, it reads the roomID argument and
 * fetches the idea through Global's API service with RxJava. The result fills a photo card sized
 * from the image's proportions, a styled description, one tappable pulse marker per tag placed at
 * that tag's coordinates, and a two-column grid of the room's products. Taps and wishlist toggles
 * from the adapters come back through roomDetailInterfaces, and every wishlist change re-reads the
 * local DBHelper wishlist to refresh each product's itemInWishlist flag. setBranchIo stores the
 * name, image and category and fills branchIoLink in the background; shareRoomIdea later sends
 * these values with a downloaded copy of the photo, and one progressDialog field is shared by all
 * three async paths.
 */
package com.lanrevan.myathath.home.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.GridSpacingItemDecoration
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.home.model.RoomIdeaDetailsDataModel
import com.lanrevan.myathath.home.model.RoomIdeaDetailsResponseModel
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.shops.adapter.MoreBedroomIdeasAdapter
import com.lanrevan.myathath.shops.adapter.ShopThisRoomAdapter
import com.lanrevan.myathath.shops.interfaces.RoomDetailInterfaces
import com.lanrevan.myathath.shops.model.DummyRoomIdeasDataModel

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.LinkProperties
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import pl.bclogic.pulsator4droid.library.PulsatorLayout

/**
 * The host must be a HomeActivity, because initializeFields casts getActivity() to it and any
 * other host ends in a ClassCastException.
 */
class RoomIdeaDetailFragment : Fragment() {

    /**
     * Holds the latest room-detail subscription so onDestroy can dispose it if it is still
     * running.
     */
    private var disposable: Disposable? = null
    /**
     * Assigned in initializeFields during onViewCreated. Any method that reads it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: HomeActivity
    /**
     * Request code that goToLoginPage passes to startActivityForResult and onActivityResult
     * matches.
     */
    private val LOGIN_REQUEST_CODE = 100
    /**
     * Non-null only while a dialog built by showProgressDialog exists. hideProgressDialog
     * dismisses it and resets it to null.
     */
    private var progressDialog: Dialog? = null
    /**
     * Re-read from the arguments on every un-hide. It is empty when the argument is absent, and
     * the request is still sent with that empty id.
     */
    private var roomID: String = ""
    private var shopThisRoomAdapter: ShopThisRoomAdapter? = null
    private var moreBedroomIdeasAdapter: MoreBedroomIdeasAdapter? = null
    /**
     * ShopThisRoomAdapter holds this same list object, so the list is changed in place and
     * followed by notifyDataSetChanged, never reassigned. Entries may be null, and adapter
     * positions index straight into it.
     */
    private var arrListShopThisRoom: ArrayList<ProductDetailDataModel?> = ArrayList()
    private var arrListBedroomIdeas: ArrayList<DummyRoomIdeasDataModel> = ArrayList()
    private var productDbHelper: DBHelper? = null
    /**
     * Stays empty until a Branch short URL is generated successfully. A share made before that
     * carries an empty link.
     */
    private var branchIoLink: String = ""
    /**
     * These three fields are set by setBranchIo. DownloadImage reads them for the download URL,
     * the MediaStore title, and the share subject and text.
     */
    private var roomIdeaName: String = ""
    private var roomIdeaImage: String = ""
    private var roomIdeaCategory: String = ""
    /**
     * Permission request code that onRequestPermissionsResult checks before resuming a share.
     */
    private val requestGalleryAccessCode = 1

    /**
     * initializeFields must run first because it assigns mActivity and the adapters that later
     * callbacks use. No data is loaded here; loading waits for onHiddenChanged.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    /**
     * Inflates without attaching to the container; the fragment manager adds the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return   inflater.inflate(R.layout.activity_room_idea_details, container,false)
    }

    /**
     * Applies Global's regular and medium typefaces to the four headings. setImageTags later
     * replaces txtRoomDetails' text with a spannable that carries its own per-span typefaces.
     */
    private fun setFonts() {
        requireView().findViewById<TextView>(R.id.txtRoomDetails).typeface = Global.getFontRegular()
        requireView().findViewById<TextView>(R.id.txtShopThisRoom).typeface = Global.getFontMedium()
        requireView().findViewById<TextView>(R.id.txtMoreBedroomIdeas).typeface = Global.getFontMedium()
        requireView().findViewById<TextView>(R.id.txtExplore).typeface = Global.getFontRegular()
    }

    /**
     * Builds both lists' adapters over this fragment's own lists and roomDetailInterfaces. Later
     * changes to those lists appear only after notifyDataSetChanged.
     */
    private fun initializeFields() {
        mActivity = getActivity() as HomeActivity
        productDbHelper = DBHelper(mActivity)

        // Shop This Room
        val gridLayoutManager = GridLayoutManager(mActivity, 2)
        // Two columns, matching the span count of 2 given to GridSpacingItemDecoration below.
        requireView().findViewById<RecyclerView>(R.id.rvShopThisRoom).layoutManager = gridLayoutManager
        shopThisRoomAdapter = ShopThisRoomAdapter(mActivity, arrListShopThisRoom, requireView().findViewById(R.id.linMainHolder), roomDetailInterfaces)
        requireView().findViewById<RecyclerView>(R.id.rvShopThisRoom).adapter = shopThisRoomAdapter
        // The spacing value is Global.getDimension applied to 1, with edge spacing enabled by the
        // true flag.
        requireView().findViewById<RecyclerView>(R.id.rvShopThisRoom).addItemDecoration(GridSpacingItemDecoration(2, Global.getDimension(mActivity, 1), true))

        // More Bedroom Ideas
        val linearLayoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvMoreBedroomIdeas).layoutManager = linearLayoutManager
        // The more-ideas row scrolls horizontally and shares the same callback object as the
        // product grid.
        moreBedroomIdeasAdapter = MoreBedroomIdeasAdapter(arrListBedroomIdeas, roomDetailInterfaces, "")
        requireView().findViewById<RecyclerView>(R.id.rvMoreBedroomIdeas).adapter = moreBedroomIdeasAdapter
    }

    /**
     * Runs only when NetworkUtil reports a status other than 0; otherwise it returns without any
     * dialog or message. The URL is plain concatenation, for example id=42&lang=…&userId=…, and
     * Global.getCountryCurrencyForUrl's output is appended directly after the user id with no
     * separator added here.
     */
    private fun roomIdeaDetails() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            // The request runs on the io scheduler and results are observed on the main thread, so
            // the callbacks can touch views. The !! operators throw at once if the service or the
            // call returns null.
            disposable = Global.getApiService()!!.roomIdeaDetails("room-idea-detail?id=" + roomID + "&lang=" + Global.getLanguage(mActivity) + "&userId=" + Global.getUserIdInt(mActivity) + Global.getCountryCurrencyForUrl(mActivity))!!
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ roomIdeaDetailsResponseModel: RoomIdeaDetailsResponseModel? ->
                        hideProgressDialog()
                        // A null body is treated as a failure and shows the generic error string.
                        if (roomIdeaDetailsResponseModel != null) {
                            // Status 1 is the only success value. Any other status shows the
                            // server message, or an empty string when there is none.
                            if (roomIdeaDetailsResponseModel.status == 1) {
                                // The list is cleared before data is checked, so a success with
                                // null data leaves an empty grid while the holder still becomes
                                // visible.
                                arrListShopThisRoom.clear()

                                if (roomIdeaDetailsResponseModel.data != null) {
                                    // The photo, markers and share data are set up before the
                                    // products are added.
                                    setImageTags(roomIdeaDetailsResponseModel.data!!)

                                    // Setting Products To Layout
                                    if (roomIdeaDetailsResponseModel.data!!.products != null && roomIdeaDetailsResponseModel.data!!.products!!.isNotEmpty()) {
                                        // The heading is shown only when at least one product came
                                        // back.
                                        requireView().findViewById<TextView>(R.id.txtShopThisRoom).visibility = View.VISIBLE
                                        arrListShopThisRoom.addAll(roomIdeaDetailsResponseModel.data!!.products!!)
                                    } else {
                                        requireView().findViewById<TextView>(R.id.txtShopThisRoom).visibility = View.GONE
                                    }
                                }

                                // Notified in every success case, so a cleared list is redrawn
                                // empty too.
                                shopThisRoomAdapter?.notifyDataSetChanged()

                                // Layout Visible
                                requireView().findViewById<LinearLayout>(R.id.linMainHolder).visibility = View.VISIBLE
                            } else {
                                Global.showSnackBar(mActivity, if (roomIdeaDetailsResponseModel.message == null) "" else roomIdeaDetailsResponseModel.message!!, requireView().findViewById(R.id.linMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.linMainHolder))
                        }
                    }) { throwable: Throwable? ->
                        hideProgressDialog()
                        // Network and parsing errors both end with the same generic message after
                        // the dialog is dismissed.
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.linMainHolder))
                    }
        }
    }

    /**
     * Sizes the card to a width of 300 passed through Global.getDimension. Its height comes from
     * Global.getHeightBasedOnWidth with the server's width and height, and the tag markers below
     * use the same 300-wide frame.
     */
    private fun setImageTags(roomIdeaDetailsDataModel: RoomIdeaDetailsDataModel) {
        val width: Int = Global.getDimension(mActivity, 300)
        // A null width or height is passed as 0.
        val height: Int = Global.getDimension(mActivity, Global.getHeightBasedOnWidth(if (roomIdeaDetailsDataModel.width == null) 0 else roomIdeaDetailsDataModel.width!!,
                if (roomIdeaDetailsDataModel.height == null) 0 else roomIdeaDetailsDataModel.height!!, 300))
        // Replaces the card's layout params: centred horizontally, with a top margin of 10 passed
        // through Global.getDimension.
        var layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(width, height)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        layoutParams.topMargin = Global.getDimension(mActivity, 10)
        requireView().findViewById<MaterialCardView>(R.id.cvProductImage).layoutParams = layoutParams

        // Product Image & Details
        Global.loadImagesUsingGlide(mActivity, if (roomIdeaDetailsDataModel.image == null) "" else roomIdeaDetailsDataModel.image!!, requireView().findViewById(R.id.imgRoomDetails))

        // Null name and category become empty strings, so the formatted text never shows "null".
        val productName: String = if (roomIdeaDetailsDataModel.name == null) "" else roomIdeaDetailsDataModel.name!!
        val width2: String = ""
        val productCategoryName: String = if (roomIdeaDetailsDataModel.categoryName == null) "" else roomIdeaDetailsDataModel.categoryName!!

        // Fills room_details_note's three placeholders in order with the name, the empty width2
        // and the category name.
        val strDetails: String = String.format(resources.getString(R.string.room_details_note), productName, width2, productCategoryName)
        val strFromPrice = SpannableString(strDetails)
        // Each value gets a medium-typeface span and a primary_text_color span over its first
        // occurrence found by indexOf. For example, name "Loft" in "Loft in Bedroom" is styled
        // over 0..4. If the medium font is null, the typeface span is skipped and only the colour
        // span is applied.
        strFromPrice.setSpan(if (Global.getFontMedium() != null) CustomTypefaceSpan("", Global.getFontMedium()!!) else null, strDetails.indexOf(productName), strDetails.indexOf(productName) + productName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        strFromPrice.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.primary_text_color)), strDetails.indexOf(productName), strDetails.indexOf(productName) + productName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        strFromPrice.setSpan(if (Global.getFontMedium() != null) CustomTypefaceSpan("", Global.getFontMedium()!!) else null, strDetails.indexOf(width2), strDetails.indexOf(width2) + width2.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        strFromPrice.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.primary_text_color)), strDetails.indexOf(width2), strDetails.indexOf(width2) + width2.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        strFromPrice.setSpan(if (Global.getFontMedium() != null) CustomTypefaceSpan("", Global.getFontMedium()!!) else null, strDetails.indexOf(productCategoryName), strDetails.indexOf(productCategoryName) + productCategoryName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        strFromPrice.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.primary_text_color)), strDetails.indexOf(productCategoryName), strDetails.indexOf(productCategoryName) + productCategoryName.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        // The styled text replaces the plain text set up in the layout.
        requireView().findViewById<TextView>(R.id.txtRoomDetails).text = strFromPrice

        // Clears the previous markers so a reload does not stack new markers on top of old ones.
        requireView().findViewById<RelativeLayout>(R.id.relViewPointClick).removeAllViews()

        // Marker offset in pixels, subtracted from both translations below.
        val pulseSize = resources.getDimension(R.dimen._20sdp).toInt()
        // Adds one marker per tag; a null tag list gives zero iterations.
        for (i in 0 until (if (roomIdeaDetailsDataModel.tags == null) 0 else roomIdeaDetailsDataModel.tags!!.size)) {
            // Inflated with a null parent, so the root's XML layout_* attributes are not applied
            // and addView uses default params.
            val view: View = layoutInflater.inflate(R.layout.layout_pulse_view, null)

            // Turns the tag's x into a fraction of the image width; for example, 600 on a
            // 1200-wide image gives 0.5.
            val pointX: Float = (if (roomIdeaDetailsDataModel.tags?.get(i)?.pointX == null) 0f else roomIdeaDetailsDataModel.tags!![i]!!.pointX!!) / if (roomIdeaDetailsDataModel.width == null) 0 else roomIdeaDetailsDataModel.width!!
            // Does the same for y against the image height; for example, 200 on an 800-high image
            // gives 0.25.
            val pointY: Float = (if (roomIdeaDetailsDataModel.tags?.get(i)?.pointY == null) 0f else roomIdeaDetailsDataModel.tags!![i]!!.pointY!!) / if (roomIdeaDetailsDataModel.height == null) 0 else roomIdeaDetailsDataModel.height!!
            // Recomputes the card height from setImageTags' opening sizing step, so y is scaled to
            // the same frame as the card.
            val height1: Float = Global.getHeightBasedOnWidth(if (roomIdeaDetailsDataModel.width == null) 0 else roomIdeaDetailsDataModel.width!!, if (roomIdeaDetailsDataModel.height == null) 0 else roomIdeaDetailsDataModel.height!!, 300).toFloat()

            // A fraction of 0.5 places the holder at the middle of the 300-wide frame, shifted
            // left by pulseSize.
            view.findViewById<RelativeLayout>(R.id.relPulseHolder).translationX = Global.getDimension(mActivity, 300) * pointX - pulseSize
            view.findViewById<RelativeLayout>(R.id.relPulseHolder).translationY = Global.getDimension(mActivity, height1.toInt()) * pointY - pulseSize
            // Each marker's pulse animation starts as soon as it is created.
            view.findViewById<PulsatorLayout>(R.id.pulseLayout).start()
            requireView().findViewById<RelativeLayout>(R.id.relViewPointClick).addView(view)

            // Captured by this marker's click listener to look up its own tag when tapped.
            val index: Int = i
            view.findViewById<RelativeLayout>(R.id.relPulseHolder).setOnClickListener {
                val intent = Intent(mActivity, ProductDetailActivity::class.java)
                // The tag's product id is sent through Global.intToString, and a missing product
                // name is sent as an empty string.
                intent.putExtra("productID", Global.intToString(roomIdeaDetailsDataModel.tags?.get(index)?.productId))
                intent.putExtra("strName", if (roomIdeaDetailsDataModel.tags?.get(index)?.productName == null) "" else roomIdeaDetailsDataModel.tags!![index]!!.productName)
                startActivity(intent)
            }
        }

        // Setting Data For Branch Io
        setBranchIo(roomIdeaDetailsDataModel)
    }

    /**
     * Callback object shared by both adapters. Only "shop_this_room" and "wishlistClick" trigger
     * an action. position must match the adapter's current view of arrListShopThisRoom.
     */
    private val roomDetailInterfaces: RoomDetailInterfaces = object : RoomDetailInterfaces {
        override fun onShopThisRoomClick(type: String, position: Int) {
            // Opens the product's detail screen with its id and name, sending an empty name when
            // the entry or its name is null.
            if (type == "shop_this_room") {
                val intent = Intent(mActivity, ProductDetailActivity::class.java)
                intent.putExtra("productID", Global.intToString(arrListShopThisRoom[position]?.id))
                intent.putExtra("strName", if (arrListShopThisRoom[position] == null || arrListShopThisRoom[position]!!.name == null) "" else arrListShopThisRoom[position]!!.name)
                startActivity(intent)
            } else if (type == "wishlistClick") {
                // Wishlist changes require a logged-in user; anyone else is sent to the login
                // screen.
                if (Global.isUserLoggedIn(mActivity)) {
                    // The last argument is false when itemInWishlist is null or non-zero and true
                    // when it is 0. So a flag of 1 passes false, and a flag of 0 passes true.
                    if (arrListShopThisRoom[position]?.itemInWishlist == null || arrListShopThisRoom[position]!!.itemInWishlist != 0) {
                        // A missing id is sent as 0, and a missing brand name, product name or
                        // price as an empty string.
                        addOrRemoveWishList(if (arrListShopThisRoom[position]?.id != null) arrListShopThisRoom[position]!!.id!! else 0,
                                if (arrListShopThisRoom[position]?.brand != null && arrListShopThisRoom[position]!!.brand!!.name != null) arrListShopThisRoom[position]!!.brand!!.name!! else "",
                                if (arrListShopThisRoom[position]?.name != null) arrListShopThisRoom[position]!!.name!! else "",
                                if (arrListShopThisRoom[position]?.finalPrice != null) arrListShopThisRoom[position]!!.finalPrice!! else "", false)
                    } else {
                        addOrRemoveWishList(if (arrListShopThisRoom[position]?.id != null) arrListShopThisRoom[position]!!.id!! else 0,
                                if (arrListShopThisRoom[position]?.brand != null && arrListShopThisRoom[position]!!.brand!!.name != null) arrListShopThisRoom[position]!!.brand!!.name!! else "",
                                if (arrListShopThisRoom[position]?.name != null) arrListShopThisRoom[position]!!.name!! else "",
                                if (arrListShopThisRoom[position]?.finalPrice != null) arrListShopThisRoom[position]!!.finalPrice!! else "", true)
                    }
                } else {
                    goToLoginPage()
                }
            }
        }

        override fun onMoreBedroomIdeasClick(positions: Int) {
        }
    }

    /**
     * Opens LoginActivity for a result with isFromAccount set to "yes"; onActivityResult handles
     * the reply.
     */
    private fun goToLoginPage() {
        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /**
     * Shows the shared dialog and hands the change to Global.addOrRemoveWishlist. On success the
     * flags are rebuilt from the local database rather than from the response; on failure only the
     * dialog is dismissed.
     */
    private fun addOrRemoveWishList(productID: Int, productBrand: String, strProductName: String, strFinalPrice: String, isWishlist: Boolean) {
        showProgressDialog(mActivity)
        Global.addOrRemoveWishlist(mActivity, isWishlist, productID, productBrand,
                strProductName, strFinalPrice, requireView().findViewById(R.id.linMainHolder), object : AddRemoveInterface {
            override fun onSuccess(result: WishlistResponseModel?) {
                hideProgressDialog()
                // Re-syncs every flag from the database, so the grid matches whatever Global
                // stored.
                updateProductList()
            }

            override fun onFail() {
                hideProgressDialog()
            }
        })
    }

    /**
     * Rebuilds every product's itemInWishlist from DBHelper.allWishlistProducts. Each flag is
     * reset to 0, then set to 1 if any saved productID matches. A null or empty saved list clears
     * all flags, and the work is products times saved items.
     */
    private fun updateProductList() {
        val arrHotDeals: ArrayList<ProductsDataModel>? = productDbHelper?.allWishlistProducts
        if (arrHotDeals != null && !arrHotDeals.isEmpty()) {
            for (j in 0 until arrListShopThisRoom.size) {
                arrListShopThisRoom[j]?.itemInWishlist = 0
                for (i in 0 until arrHotDeals.size) {
                    // Compared as strings; for example, saved productID 57 and product id 57 both
                    // give "57". A null entry or id becomes "null" on the right-hand side.
                    if ((arrHotDeals[i].productID).toString() == "" + arrListShopThisRoom[j]?.id) {
                        arrListShopThisRoom[j]?.itemInWishlist = 1
                    }
                }
            }
        } else {
            for (j in 0 until arrListShopThisRoom.size) {
                arrListShopThisRoom[j]?.itemInWishlist = 0
            }
        }
        // Redraws the grid so the wishlist state shows the new flags.
        shopThisRoomAdapter?.notifyDataSetChanged()
    }

    /**
     * Stores the idea's name, image and category for sharing, then describes the idea to Branch.
     * The description is keyed by its id, with metadata target "RI", target_id and title.
     */
    private fun setBranchIo(roomIdeaDetailsDataModel: RoomIdeaDetailsDataModel) {
        roomIdeaName = if (roomIdeaDetailsDataModel.name == null) "" else roomIdeaDetailsDataModel.name!!
        roomIdeaImage = if (roomIdeaDetailsDataModel.image == null) "" else roomIdeaDetailsDataModel.image!!
        roomIdeaCategory = if (roomIdeaDetailsDataModel.categoryName == null) "" else roomIdeaDetailsDataModel.categoryName!!

        // The desktop fallback address is built from the idea's id through Global.intToString.
        val shareUrl = "https://shop.example/room-idea-detail/" + Global.intToString(roomIdeaDetailsDataModel.id)
        val buo = BranchUniversalObject()
                .setCanonicalIdentifier(Global.intToString(roomIdeaDetailsDataModel.id) ?: "")
                .setTitle(if (roomIdeaName == null) "" else roomIdeaName)
                .setContentDescription(roomIdeaCategory)
                .setContentImageUrl(roomIdeaImage)

                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .addContentMetadata("target", "RI")
                .addContentMetadata("target_id", Global.intToString(roomIdeaDetailsDataModel.id) ?: "")
                .addContentMetadata("title", if (roomIdeaName == null) "" else roomIdeaName)

        // Channel "facebook" and feature "sharing", with Branch's $desktop_url control parameter
        // set to shareUrl.
        val properties = LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing")
                .addControlParameter("\$desktop_url", shareUrl)
        // Generated in the background. The link is stored only when error is null; otherwise
        // branchIoLink keeps its previous value, which starts empty.
        buo.generateShortUrl(mActivity, properties) { url, error ->
            if (error == null) {
                branchIoLink = url
            }
        }
    }

    /**
     * Public entry point for sharing. Storage write permission is checked because DownloadImage
     * inserts the photo into MediaStore, and both rationale branches request the permission
     * straight away. The fragment's own requestPermissions routes the answer to
     * onRequestPermissionsResult. When permission is already granted, the download starts only if
     * NetworkUtil reports a status other than 0.
     */
    fun shareRoomIdea() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        requestGalleryAccessCode)
            } else {
                requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        requestGalleryAccessCode)
            }
        } else {
            if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                DownloadImage().execute()
            }
        }
    }

    /**
     * Resumes the share only for requestGalleryAccessCode with the first result granted. A denial
     * ends the share with no message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == requestGalleryAccessCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Repeats shareRoomIdea's connectivity gate, so being offline after the grant also
                // ends the share silently.
                if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                    DownloadImage().execute()
                }
        }
    }
    /**
     * Ignores its vararg and reads roomIdeaImage when it runs, so it uses whichever image
     * setImageTags stored last. The dialog opens before the work and closes after it.
     */
    private inner class DownloadImage : AsyncTask<String?, Void?, Bitmap?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog(mActivity)
        }

        /**
         * Runs off the main thread. Any exception, such as a malformed or empty URL or a network
         * error, is swallowed and yields null, which leads to a text-only share.
         */
        override fun doInBackground(vararg URL: String?): Bitmap? {
            val imageURL = roomIdeaImage
            var bitmap: Bitmap? = null
            try {
                // use closes the stream whether decoding succeeds or throws.
                java.net.URL(imageURL).openStream().use { `in` ->
                    bitmap = BitmapFactory.decodeStream(`in`)
                }
            } catch (e: Exception) {
            }
            return bitmap
        }

        /**
         * The dialog is dismissed first. If the fragment is no longer attached, it stops, so
         * startActivity is never called on a detached fragment.
         */
        override fun onPostExecute(result: Bitmap?) {
            hideProgressDialog()
            if (!isAdded) return
            // Without a downloaded image only the text is shared
            val path = if (result == null) null else MediaStore.Images.Media.insertImage(mActivity.contentResolver,
                    result,
                    roomIdeaName, null)
            // A null path means no bitmap or a failed MediaStore insert. Both share paths use the
            // name as subject and the category, a newline and branchIoLink as text, for example
            // "Bedroom\n" followed by the link.
            if (path != null) {
                val imageUri = Uri.parse(path)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, roomIdeaName)
                shareIntent.putExtra(Intent.EXTRA_TEXT, roomIdeaCategory + "\n" + branchIoLink)
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                shareIntent.type = "image/*"
                startActivity(Intent.createChooser(shareIntent, "Share Data"))
            } else {
                // The fallback shares text only, as text/plain with no stream.
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, roomIdeaName)
                shareIntent.putExtra(Intent.EXTRA_TEXT, roomIdeaCategory + "\n" + branchIoLink)
                startActivity(Intent.createChooser(shareIntent, "Share Data"))
            }
        }
    }
    /**
     * Re-syncs wishlist flags on every resume, so changes saved to the local wishlist while other
     * screens were on top appear here.
     */
    override fun onResume() {
        super.onResume()
        updateProductList()
    }

    /**
     * Reacts only to a successful login that returned data, showing its msgToShow extra in a
     * snackbar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Global.showSnackBar(mActivity, data.extras?.getString("msgToShow").toString(), requireView().findViewById(R.id.linMainHolder))
        }
    }

    /**
     * Builds a transparent, untitled, non-cancelable dialog only when none exists. While one
     * exists, further calls do nothing, so overlapping operations share one dialog and the first
     * hide closes it. The parameter shadows the mActivity field.
     */
    private fun showProgressDialog(mActivity: Activity) {
        if (progressDialog == null) {
            val progressDialogView = mActivity.layoutInflater.inflate(R.layout.dialog_loading, null)
            progressDialog = Dialog(mActivity, R.style.MyTheme)
            progressDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog!!.setContentView(progressDialogView)
            progressDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
                // Back press and outside touches cannot close it, so it stays until a callback
                // hides it.
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }
        }
    }

    //function to hide progress bar dialog
    private fun hideProgressDialog() {
        // A no-op when nothing is showing. Resetting to null lets the next showProgressDialog
        // build a fresh dialog.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    /**
     * The only place that loads data; roomIdeaDetails has no other caller. It fires when a show or
     * hide transaction makes the fragment visible, and not when the fragment is first added.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // The holder stays hidden until new data arrives, so the previous idea's content is
            // not shown in the meantime.
            requireView().findViewById<LinearLayout>(R.id.linMainHolder).visibility = View.GONE

            // A missing key or a null value both give an empty roomID.
            roomID = if (arguments!=null && requireArguments().containsKey("roomID")) {
                if (arguments == null || requireArguments().getString("roomID") == null) {
                    ""
                } else {
                    requireArguments().getString("roomID")!!
                }
            } else {
                ""
            }

            roomIdeaDetails()
        }
    }

    /**
     * Disposes a pending request so its callbacks cannot run after destruction, then dismisses any
     * open dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        hideProgressDialog()
    }

    private fun onClickListeners() {
    }
}
