package com.lanrevan.myathath.product_details.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanrevan.myathath.R
import com.lanrevan.myathath.big_lists.interfaces.BigListingInterface
import com.lanrevan.myathath.cart.activity.CartActivity
import com.lanrevan.myathath.cart.model.AddToCartRequestModel
import com.lanrevan.myathath.cart.model.CartListResponseModel
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.BaseActivity
import com.lanrevan.myathath.helper.Constants
import com.lanrevan.myathath.helper.CustomTypefaceSpan
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.helper.events.CustomEvents
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.login.activity.LoginActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.mylist.model.CreateListRequestModel
import com.lanrevan.myathath.mylist.model.MyListDataModel
import com.lanrevan.myathath.product_details.activity.ProductDetailActivity
import com.lanrevan.myathath.product_details.activity.ProductVariationActivity
import com.lanrevan.myathath.product_details.activity.RatingsAndReviewsActivity
import com.lanrevan.myathath.product_details.activity.WaitingListActivity
import com.lanrevan.myathath.product_details.adapter.CompareSimilarItemsAdapter
import com.lanrevan.myathath.product_details.adapter.ConfigAdapter
import com.lanrevan.myathath.product_details.adapter.DetailsBigListingAdapter
import com.lanrevan.myathath.product_details.adapter.FrequentlyBoughtProductAdapter
import com.lanrevan.myathath.product_details.adapter.ProductBrandsAdapter
import com.lanrevan.myathath.product_details.adapter.ProductDetailBannerAdapter
import com.lanrevan.myathath.product_details.adapter.QuestionAnswerAdapter
import com.lanrevan.myathath.product_details.adapter.RelatedProductsAdapter
import com.lanrevan.myathath.product_details.adapter.YouMightAlsoNeedAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.interfaces.CreateBigListInterface
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface
import com.lanrevan.myathath.product_details.model.AddToBigListRequestModel
import com.lanrevan.myathath.product_details.model.ConfigurationOptionRequestModel
import com.lanrevan.myathath.product_details.model.ConfigurationOptionResponseModel
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.product_details.model.ProductReviewsModel
import com.lanrevan.myathath.product_details.model.QuestionAnswerDataModel
import com.lanrevan.myathath.product_listing.activity.ProductListingActivity
import com.lanrevan.myathath.product_listing.model.Attribute
import com.lanrevan.myathath.product_listing.model.ConfigurableOption
import com.lanrevan.myathath.shops.interfaces.ShopInterface
import com.lanrevan.myathath.shops.model.GetBrandsDataModel
import com.willy.ratingbar.ScaleRatingBar
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_product_details.*
import java.util.ArrayList
import java.util.Locale

// State for the product details screen: the adapters, lists, request codes
// and product fields that the fragment keeps.
class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

    /**
     * Holds the last product returned by the server. It is null from resetAll until setData
     * assigns it, so reads through ?. such as the running-meter checks in addToCart and the
     * dimension dialog treat a missing product as no match.
     */
    private var productDetailsData: ProductDetailDataModel? = null
    /**
     * Must be set before setData runs, because prices, colours and fonts are resolved against it.
     * The host is HomeActivity or ProductDetailActivity.
     */
    lateinit var mActivity: BaseActivity

    /**
     * The carousel adapters are created once in initializeFields, each over one of the lists
     * below. setData, resetAll and updateProductList change those lists in place with clear,
     * addAll or per-item flags and then call notifyDataSetChanged, and this class never reassigns
     * those list objects.
     */
    private var relatedProductsAdapter: RelatedProductsAdapter? = null
    private var brandsAdapter: ProductBrandsAdapter? = null
    /**
     * Built in initializeFields over arrListFilteredQueAns; setData notifies it only when the
     * response carries questions, and only after the filtering has finished.
     */
    private lateinit var questionAnswerAdapter: QuestionAnswerAdapter
    private var frequentlyBoughtAdapter: FrequentlyBoughtProductAdapter? = null
    private var alsoNeedAdapter: YouMightAlsoNeedAdapter? = null
    private var compareItemsAdapter: CompareSimilarItemsAdapter? = null
    private var bannerAdapter: ProductDetailBannerAdapter? = null

    /**
     * Filled in setData only when the shop returns more than one brand; onClickEvent looks up the
     * tapped brand here by the adapter position it receives.
     */
    private var arrListBrands = ArrayList<GetBrandsDataModel>()
    /**
     * Subset of arrListQueAns that keeps only entries with a non-empty answer; this is the list
     * the question adapter actually shows.
     */
    private var arrListFilteredQueAns = ArrayList<QuestionAnswerDataModel>()
    /**
     * The four product lists below feed the horizontal carousels; besides setData,
     * updateProductList rewrites each item's itemInWishlist flag from the local wishlist table.
     */
    internal var arrListRelatedProducts = ArrayList<ProductDetailDataModel>()

    internal var arrListFrequentlyBought = ArrayList<ProductDetailDataModel>()

    internal var arrListAlsoNeed = ArrayList<ProductDetailDataModel>()
    internal var arrListCompareItems = ArrayList<ProductDetailDataModel>()
    /**
     * Lists offered in the add-to-big-list dialog. getMyList fills it with lists whose isCompleted
     * is null or not 1, and a successful create replaces it with the server's full answer.
     */
    val arrListBigList = ArrayList<MyListDataModel>()

    private var arrListQueAns = ArrayList<QuestionAnswerDataModel>()
    /**
     * Image URLs for the banner pager, replaced by setBannerImages and held in reverse order for
     * non-English languages.
     */
    private var arrListBanners = ArrayList<String>()
    /**
     * Handed as an intent extra to the reviews screen by both rating click targets; setData clears
     * and refills it on each load.
     */
    private var arrListRatingsReviews = ArrayList<ProductReviewsModel>()

    /**
     * Rows for the first and second configurable option. setConfig replaces them with new lists
     * and builds adapterConfiguration1 and adapterConfiguration2 right after, so each adapter is
     * built over the list current at that moment; resetAll, setAttribute and onAttributeChange
     * then work on those same objects.
     */
    private var arrListConfiguration1 = ArrayList<Attribute>()
    private var arrListConfiguration2 = ArrayList<Attribute>()
    /**
     * Assigned in setConfig whenever the product has at least one configurable option;
     * setAttribute and onAttributeChange reach it only after that has happened.
     */
    private lateinit var adapterConfiguration1: ConfigAdapter
    /**
     * adapterConfiguration2 is assigned only when there are two or more options, so it is used
     * only once initialized.
     */
    private lateinit var adapterConfiguration2: ConfigAdapter
    /**
     * Copy of the current product's option groups. It is null until the first setConfig call, and
     * validations reads its size and the types of its first two entries to decide which selections
     * are required.
     */
    private var configurable_option: ArrayList<ConfigurableOption>? = null

    /**
     * Fragment request codes must fit in the lower 16 bits, and each must differ from the others
     * here so a returned result maps to exactly one request.
     * Request codes let result callbacks tell flows apart: 200 is the pre-Android 11 storage
     * request, 123 is login, and 300 is the storage request from shareProduct.
     */
    private val PERMISSION_REQUEST_CODE = 200
    private val LOGIN_REQUEST_CODE = 123

    private val requestGalleryAccessCode = 300
    /**
     * onActivityResult reloads the product only when this request code comes back with
     * ADD_ADDRESS_RESULT as its result code, rather than RESULT_OK.
     */
    private val ADD_ADDRESS_REQUEST = 101
    private val ADD_ADDRESS_RESULT = 110

    /**
     * Root of the add-to-big-list dialog, reassigned each time showBigListDialog inflates one;
     * createYourList anchors its snackbars here, so it needs that dialog to have been shown at
     * least once.
     */
    internal lateinit var relDialogMain: RelativeLayout
    /**
     * Recreated for each big list dialog over arrListBigList; the create callback notifies it
     * after replacing the list contents.
     */
    internal lateinit var bigListingAdapter: DetailsBigListingAdapter

    //Database
    internal lateinit var productsDBHelper: DBHelper

    /**
     * Product type from the response. "G" makes add-to-bag and add-to-big-list go through
     * validations first, and "S" sends the notify button to the waiting list and makes setConfig
     * preselect every attribute without asking the server for a variant.
     */
    private var productType = ""

    /**
     * Selected attribute and option IDs for the two option rows. changeConfig joins the first and
     * second values without a separator, so the second values written by setAttribute and
     * onAttributeChange start with a comma; for example attributeId1 "93" and attributeId2 ",142"
     * are sent as "93,142".
     */
    private var attributeId1 = ""
    private var attributeId2 = ""
    private var optionId1 = ""
    /**
     * optionValue1 and optionValue2 hold the display text of the chosen options, while
     * attributeValue1 and attributeValue2 hold the option group's type; all four are stored with
     * each cart row.
     */
    private var optionValue1 = ""
    private var optionValue2 = ""
    private var optionId2 = ""
    private var attributeValue1 = ""
    private var attributeValue2 = ""
    private var isWishlistAdded: Boolean = false
    /**
     * ID read from the fragment arguments each time the fragment is shown; the details request
     * uses it, and setData copies it into strProductID.
     */
    private var productID = ""
    /**
     * Guard in resetAll so that one showing starts only one details request. onHiddenChanged(true)
     * and onDestroyView set it back to false so the next showing loads again, while the login and
     * address results call getProductDetails directly and skip this guard.
     */
    private var isProductDetailsLoaded: Boolean = false
    /**
     * Starts at 0 and is passed on unchanged whenever another product is opened from one of the
     * lists below.
     */
    internal var lastTab: Int = 0

    /**
     * String copies of the loaded product, filled by setData and cleared by resetAll. Cart rows,
     * the recently viewed table, the share text and analytics events read them later, so they
     * describe the last loaded product until the next reset.
     */
    private var strProductName = ""
    private var strDescription = ""
    private var strShortDescription = ""
    private var strRegularPrice = ""
    private var strIsSalable = ""
    private var strIsNew = ""
    private var strSku = ""
    private var strIsNotify = ""
    private var strIsCustom = ""
    private var strRating = ""
    private var strFinalPrice = ""
    private var strBrandName = ""
    private var strEntityID = ""
    /**
     * Dimension and quantity strings for running-meter products, set from the dimension dialog and
     * the offline cart rules. They start at "0", and addToCartOffline adds them up with
     * Integer.parseInt, so they must hold whole numbers there.
     */
    private var strWidths = "0"
    private var strQuantity = "0"
    private var strFixedWidth = "0"
    private var strIsRunningMeter = "0"
    private var strLengths = "0"
    /**
     * Empty until setData copies productID into it, and cleared again by resetAll; the wishlist
     * toggle converts it with toInt(), so the toggle needs a loaded product with a numeric ID.
     */
    var strProductID = ""
    private var strProductImage = ""
    private var strShipping = ""
    private var strPhoneNumber = ""
    private var strDeliveryCharge = ""
    private var strInstallationCharge = ""
    private var strRatings = ""
    private var strColorValue = ""
    private var strSizeValue = ""
    private var strSizeOptionCode = ""
    private var strSizeAttributeCode = ""
    private var strColorOptionCode = ""
    private var strColorAttributeCode = ""
    private var strColorName = ""
    private var strSizeName = ""
    /**
     * Passed into both cart write paths as part of each stored row.
     */
    private var strHexColorCode = ""

    /**
     * Share link that setBranchIo fills asynchronously; DownloadImage appends whatever it holds at
     * share time after the product name.
     */
    private var branchIoLink: String? = ""

    /**
     * Stock count from remainingQuantity, 0 when the response has none; setData treats 0 as out of
     * stock and 1 as a single unit with the quantity buttons locked.
     */
    private var strRemainingQty = 0

    /**
     * Raw saleable and notify flags read by productAvailable; the buy buttons are enabled only
     * when they are 1 and 0 respectively.
     */
    private var isSalable = 0
    private var isNotify = 0
    /**
     * The single loading dialog. showProgressDialog builds one only while this is null and
     * hideProgressDialog dismisses and nulls it, so overlapping requests share one dialog and the
     * first response to finish hides it.
     */
    private var progressDialog: Dialog? = null
    private var isLoadingShown: Boolean = false
    private var colorCount: Int = 0
    private var arrayListColorView: ArrayList<CardView>? = null
    private var arrayListSizeView: ArrayList<CardView>? = null
    private var isColorPresent: Boolean = false
    private var isSizePresent: Boolean = false
    private var allSizesAttribute: ArrayList<Attribute>? = null
    /**
     * Keeps the RxJava subscription so it can be disposed; assigning a new one over it does not
     * dispose the old one, but subscriptions keeps it until onDestroyView clears them.
     */
    private var disposable: Disposable? = null
        set(value) {
            field = value
            value?.let { subscriptions.add(it) }
        }
    /**
     * CompositeDisposable.clear disposes everything it holds and leaves the container usable, so
     * requests started after a new view is created are still tracked.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * Root view returned from onCreateView, dropped again in onDestroyView.
     */
    private var mMainLayout: View? = null
    /**
     * Fade-in from fully transparent to opaque; initializeFields gives it its duration and start
     * offset.
     */
    var anim: Animation = AlphaAnimation(0.0f, 1.0f)

    /**
     * Click handler object built around this fragment and passed to the four product carousel
     * adapters in initializeFields.
     */
    private val productDetailInterface: ProductDetailInterface = ProductDetailInterfaceImpl(this)

    /**
     * Inflates without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mMainLayout = inflater.inflate(R.layout.fragment_product_details, container, false)
        return mMainLayout
    }

    /**
     * Clearing subscriptions stops pending callbacks that would call requireView on a view that is
     * gone, the loading dialog is dismissed so it does not outlive the view, and the load flag is
     * reset so the next view reloads the product.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mMainLayout = null
        subscriptions.clear()
        hideProgressDialog()
        isProductDetailsLoaded = false
    }

    /**
     * The order matters: initializeFields sets mActivity, the database helper and the adapters,
     * which the click handlers and the first load started by onHiddenChanged all rely on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeFields()
        setFonts()
        onClickListeners()
        // A fragment added already shown gets no onHiddenChanged call, so the first load starts here.
        if (!isHidden) onHiddenChanged(false)

    }

    /**
     * Must run after the view exists. Otherwise requireView() throws.
     */
    private fun initializeFields() {
        // Throws ClassCastException if the fragment is hosted by an activity that is not a BaseActivity.
        mActivity = activity as BaseActivity
        // For non-English languages the notify button text size is set in pixels from
        // Global.getDimension(mActivity, 10), overriding the size from the layout.
        if (!Global.isEnglishLanguage(mActivity)) {
            requireView().findViewById<TextView>(R.id.txtNotifyUser).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                Global.getDimension(mActivity, 10).toFloat()
            )
        }
        // The fade lasts 100 ms and begins 20 ms after the animation is started.
        anim.duration = 100
        anim.startOffset = 20
        // One helper for this fragment's local cart, wishlist and recently viewed tables.
        productsDBHelper = DBHelper(mActivity)

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        requireView().findViewById<RecyclerView>(R.id.rvRelatedProducts).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        // The carousel adapters receive the shared list object, the screen's root layout and
        // productDetailInterface.
        relatedProductsAdapter =
            RelatedProductsAdapter(arrListRelatedProducts, requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvRelatedProducts).adapter = relatedProductsAdapter

        requireView().findViewById<RecyclerView>(R.id.rvBrands).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        brandsAdapter = ProductBrandsAdapter(arrListBrands,this)
        requireView().findViewById<RecyclerView>(R.id.rvBrands).adapter = brandsAdapter

        // Questions scroll vertically, unlike the horizontal product and brand rows.
        requireView().findViewById<RecyclerView>(R.id.rvQuestionAnswer).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.VERTICAL,
            false
        )
        questionAnswerAdapter =
            QuestionAnswerAdapter(mActivity, arrListFilteredQueAns)
        requireView().findViewById<RecyclerView>(R.id.rvQuestionAnswer).adapter = questionAnswerAdapter

        requireView().findViewById<RecyclerView>(R.id.rvFrequentlyBought).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        frequentlyBoughtAdapter =
            FrequentlyBoughtProductAdapter(arrListFrequentlyBought,requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvFrequentlyBought).adapter = frequentlyBoughtAdapter

        requireView().findViewById<RecyclerView>(R.id.rvYouMightAlsoNeed).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        alsoNeedAdapter =
            YouMightAlsoNeedAdapter(arrListAlsoNeed,requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvYouMightAlsoNeed).adapter = alsoNeedAdapter

        requireView().findViewById<RecyclerView>(R.id.rvCompareSimilarItems).layoutManager = LinearLayoutManager(
            mActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        compareItemsAdapter =
            CompareSimilarItemsAdapter(arrListCompareItems,requireView().findViewById<RelativeLayout>(R.id.relMainHolder),productDetailInterface)
        requireView().findViewById<RecyclerView>(R.id.rvCompareSimilarItems).adapter = compareItemsAdapter


        // For non-English languages each section arrow is turned 180 degrees so it points the
        // other way.
        if (!Global.isEnglishLanguage(mActivity)) {
            requireView().findViewById<ImageView>(R.id.imgArrowDescription).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowSpecification).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowQA).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowShipping).rotation = 180f
            requireView().findViewById<ImageView>(R.id.imgArrowRatingsReviews).rotation = 180f
        }

        // The quantity starts at 1, the lowest value the minus button allows, so the minus icon
        // gets the disabled colour here, matching the logic in the plus and minus handlers.
        requireView().findViewById<TextView>(R.id.txtQuantityNumber).text = "1"
        if (Global.stringToInt(requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()) == 1) {
            requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(
                ContextCompat.getColor(
                    mActivity,
                    R.color.disable_btn_text_color
                )
            )
        } else {
            requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(
                ContextCompat.getColor(
                    mActivity,
                    R.color.black
                )
            )
        }

        // The store code is uppercased before matching, so "kw" and "KW" both hide the
        // check-delivery link; every other code shows it.
        when (Global.getStoreCode(mActivity).toUpperCase()) {
            "KW" -> {
                requireView().findViewById<TextView>(R.id.txtCheckDelivery).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.txtCheckDelivery).visibility = View.VISIBLE
            }
        }
    }

    // Applies the app's font faces to the text views of the product screen.
    private fun setFonts() {

        // view!! throws unless the view exists; onViewCreated is the only caller, so these lookups
        // run between onCreateView and onDestroyView.
        view!!.findViewById<TextView>(R.id.txtProductName).typeface =
            Global.fontBold
        view!!.findViewById<TextView>(R.id.txtBrandName).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtRatings).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtReviews).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtFinalPrice).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtRegularPrice).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtSku).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtDeliveryMsg).typeface =
            Global.fontSemiBold
        view!!.findViewById<TextView>(R.id.txtOff).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtCustomMade).typeface =
            Global.fontBold
        view!!.findViewById<TextView>(R.id.txtDeliveryChargesLabel).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtDeliveryCharges).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtInstallationChargesLabel).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtInstallationCharges).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtCheckDelivery).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtDeliveryDate).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtQuantity).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtQuantityNumber).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtAddToBag).typeface =
            Global.fontButton
        view!!.findViewById<TextView>(R.id.txtNotifyUser).typeface =
            Global.fontButton
        view!!.findViewById<TextView>(R.id.txtAddToBigList).typeface =
            Global.fontButton
        view!!.findViewById<TextView>(R.id.txtDescriptionLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtDescription).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtYouMightAlsoNeed).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtFrequentlyBoughtProduct).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtFrequentlyBoughtExplore).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtProductReview).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtSpecificationLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtQueAnsLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtShippingLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtShipping).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtRatingsReviewsLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtRelatedProducts).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtRelatedProductsExplore).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtCompareSimilarItems).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtSimilarItemsExplore).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtAnyQuestion).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtCallUs).typeface =
            Global.fontBold
        view!!.findViewById<TextView>(R.id.txtChatWithUs).typeface =
            Global.fontBold
        view!!.findViewById<TextView>(R.id.txtAttr1).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtAttr1Value).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtAttr2).typeface =
            Global.fontRegular
        view!!.findViewById<TextView>(R.id.txtAttr2Value).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtBrandsLabel).typeface =
            Global.fontMedium
        view!!.findViewById<TextView>(R.id.txtExploreBrands).typeface =
            Global.fontRegular
    }

    /**
     * The short view names are Kotlin synthetic properties looked up in this fragment's view, so
     * the listeners can be set only after onCreateView has returned a view.
     */
    private fun onClickListeners() {
        // Uses the brand of the loaded product; before a load finishes the title extra is empty
        // and brandID is null.
        relBrand.setOnClickListener {
            val intent = Intent(mActivity, ProductListingActivity::class.java)
            intent.putExtra("strTitle", productDetailsData?.brand?.name ?: "")
            intent.putExtra("brandID", productDetailsData?.brand?.id)
            intent.putExtra("isFrom", "brands")
            startActivity(intent)
        }

        // The result can change the delivery charge text and whether the delivery row is visible.
        txtCheckDelivery.setOnClickListener {
            checkDeliveryCharges()
        }

        relDescription.setOnClickListener(ExpandDescriptionClickListener(this))

        linChatWithUs.setOnClickListener {
            openWhatsapp()
        }

        relSpecification.setOnClickListener(ExpandSpecificationClickListener(this))
        relQueAns.setOnClickListener(ExpandQaClickListener(this))
        relShipping.setOnClickListener(ExpandShippingClickListener(this))

        // This row and linRatingViews below open the same reviews screen with the current reviews
        // list and productID.
        relRatingsReviews.setOnClickListener {
            val intent = Intent(mActivity, RatingsAndReviewsActivity::class.java)
            intent.putExtra("ratingsReviewsData", arrListRatingsReviews)
            intent.putExtra("productID", productID)
            startActivity(intent)
        }

        linRatingViews.setOnClickListener {
            val intent = Intent(mActivity, RatingsAndReviewsActivity::class.java)
            intent.putExtra("ratingsReviewsData", arrListRatingsReviews)
            intent.putExtra("productID", productID)
            startActivity(intent)
        }

        // Logged-in users toggle the wishlist state; guests go to login for a result, and a
        // successful login reloads the product in onActivityResult.
        relWishlist.setOnClickListener {
            if (Global.isUserLoggedIn(mActivity)) {
                // Unknown or non-zero state removes the item, zero adds it
                if (productDetailsData?.itemInWishlist != 0) {
                    addOrRemoveWishList(strProductID.toInt(), strBrandName, strProductName, strFinalPrice, false, "productDetails")
                } else {
                    addOrRemoveWishList(strProductID.toInt(), strBrandName, strProductName, strFinalPrice, true, "productDetails")
                }
            } else {
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("isFromAccount", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        linCallUs.setOnClickListener {
            showCallDialog()
        }

        // "G" products must pass validations first, which needs the option selections; other types
        // go straight to addToCart.
        txtAddToBag.setOnClickListener {
            if (productType == "G") {
                validations("addToCart")
            } else {
                addToCart("addToCart")
            }
        }

        // Logged-in users of an "S" product join the waiting list by product ID, other types open
        // the variation screen with the whole product model, and guests go to login first.
        txtNotifyUser.setOnClickListener {
            if (Global.isUserLoggedIn(mActivity)) {
                if (productType == "S") {
                    val openActivity = Intent(mActivity, WaitingListActivity::class.java)
                    openActivity.putExtra("productID", productID)
                    startActivity(openActivity)
                } else {
                    val openActivity = Intent(mActivity, ProductVariationActivity::class.java)
                    openActivity.putExtra("Products", productDetailsData)
                    startActivity(openActivity)
                }
            } else {
                val intent = Intent(mActivity, LoginActivity::class.java)
                intent.putExtra("isFromAccount", "yes")
                startActivityForResult(intent, LOGIN_REQUEST_CODE)
            }
        }

        // Same type split as add to bag; addToCart then sends guests to login and loads the user's
        // lists for everyone else.
        txtAddToBigList.setOnClickListener {
            if (productType == "G") {
                validations("addToBigList")
            } else {
                addToCart("addToBigList")
            }
        }

        // No upper limit is applied here; only a remaining stock of 1 in setData disables the plus
        // button. After adding, the minus icon turns black unless the value still reads 1.
        imgPlus.setOnClickListener {
            txtQuantityNumber.text = "${Global.stringToInt(txtQuantityNumber.text.toString()).plus(1)}"

            if (Global.stringToInt(txtQuantityNumber.text.toString()) == 1) {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
            } else {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
            }
        }

        // Floors the quantity at 1: from "3" the text becomes "2" with a black minus icon, from
        // "2" it becomes "1" with the disabled colour, and at "1" neither the text nor the grey
        // icon changes.
        imgMinus.setOnClickListener {
            if (Global.stringToInt(txtQuantityNumber.text.toString()) > 1) {
                txtQuantityNumber.text = "${Global.stringToInt(txtQuantityNumber.text.toString()).minus(1)}"
            }

            if (Global.stringToInt(txtQuantityNumber.text.toString()) == 1) {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
            } else {
                imgMinus.setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
            }
        }
    }

    /**
     * Restricts the view intent to the WhatsApp package so the chat opens directly in that app;
     * when it is missing, startActivity throws ActivityNotFoundException and the app's store page
     * is opened instead.
     */
    private fun openWhatsapp() {
        // The chat number comes from Global.whatsappNumber, which is set outside this class.
        val url = "https://api.whatsapp.com/send?phone=${Global.whatsappNumber}"
        try {
            if (false) {
                throw PackageManager.NameNotFoundException()
            }
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.whatsapp")
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")))
        }
    }

    /**
     * Fills the Freshchat user's first name, email and phone from shared preferences, with an
     * empty region, assigns the user back to the SDK and then opens the conversation list; the
     * SDK's MethodNotAllowedException is declared for callers.
     */
    @Throws(MethodNotAllowedException::class)
    private fun startFreshDeskChat() {
        val freshChat = Freshchat.getInstance(mActivity.applicationContext)
        // Pass user information
        val freshChatUser = freshChat.user
        freshChatUser.firstName = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_FULL_NAME) //Name to be displayed on the chat gateway
        freshChatUser.email = Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_EMAIL)
        freshChatUser.setPhone("", Global.getStringFromSharedPref(mActivity, Constants.PREFS_USER_PHONE)) //Region, Contact number
        Freshchat.getInstance(mActivity.applicationContext).user = freshChatUser
        Freshchat.showConversations(mActivity.applicationContext)
    }

    /**
     * Without write permission this only requests it under requestGalleryAccessCode. The image
     * download then starts from onRequestPermissionsResult once it is granted. With permission, it downloads
     * only when the connectivity status is non-zero.
     */
    fun shareProduct() {
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asked through the fragment, so the answer comes back to its onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestGalleryAccessCode)
            } else {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestGalleryAccessCode)
            }
        } else {
            // With no connection nothing happens and no message is shown to the user.
            if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                DownloadImage().execute()
            }
        }
    }

    //Checking permission for storage
    private fun checkPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            val internalStoragePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
            val externalStoragePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            internalStoragePermission == PackageManager.PERMISSION_GRANTED && externalStoragePermission == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * On Android 11 and later it opens the all-files-access settings page for this package,
     * falling back to the general page if that intent fails; both are started for result with
     * 2296, the code onActivityResult checks. Below Android 11 it asks through the activity rather
     * than through the fragment as shareProduct does.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android is 11 (R) or above
            try {
                val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                intent.addCategory("android.intent.category.DEFAULT")
                intent.data = Uri.parse(String.format("package:%s", mActivity.applicationContext.packageName))
                startActivityForResult(intent, 2296)
            } catch (e: Exception) {
                val intent = Intent()
                intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivityForResult(intent, 2296)
            }
        } else {
            //below android 11
            ActivityCompat.requestPermissions(mActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Runs only for "G" products before adding. With two or more option groups both selections
     * must be made, otherwise only the first, and the snackbar names the missing group by its
     * type.
     */
    private fun validations(strType: String) {
        // For a product with two groups where only a first-row option was tapped, optionId1 is set
        // but optionId2 is still empty, so the second check shows the message for the group at
        // index 1 and nothing is added.
        if ((configurable_option?.size as Int) > 1) {
            if (optionId1?.isNullOrEmpty() as Boolean) {
                Global.showSnackBar(mActivity, resources.getString(R.string.please_select_attribute, configurable_option?.get(0)?.type), requireView().findViewById(R.id.relMainHolder))
                return
            }
            if (optionId2?.isNullOrEmpty() as Boolean) {
                Global.showSnackBar(mActivity, resources.getString(R.string.please_select_attribute, configurable_option?.get(1)?.type), requireView().findViewById(R.id.relMainHolder))
                return
            }
        } else {
            if (optionId1?.isNullOrEmpty() as Boolean) {
                Global.showSnackBar(mActivity, resources.getString(R.string.please_select_attribute, configurable_option?.get(0)?.type), requireView().findViewById(R.id.relMainHolder))
                return
            }
        }
        addToCart(strType)
    }

    /**
     * "addToCart" writes the cart: running-meter products ask for dimensions first, and others
     * reset the dimensions to "0" and pick the online or offline path by login state.
     * "addToBigList" needs a logged-in user and then loads the user's lists.
     */
    private fun addToCart(strType: String) {
        if (strType == "addToCart") {
            if (productDetailsData?.isRunningMeter == 1) {
                //Dimensions
                confirmDimensionDialog()
            } else {
                strWidths = "0"
                strLengths = "0"
                // The empty quantity is replaced in addToCartOffline, and the online path sends
                // the on-screen quantity instead.
                strQuantity = ""
                if (Global.isUserLoggedIn(mActivity)) {
                    addToCartOnline()
                } else {
                    addToCartOffline()
                }
            }
        } else if (strType == "addToBigList") {
            if (!Global.isUserLoggedIn(mActivity)) {
                val i = Intent(mActivity, LoginActivity::class.java)
                i.putExtra("isFromAccount", "yes")
                startActivityForResult(i, LOGIN_REQUEST_CODE)
            } else {
                getMyList()
            }
        }
    }

    /**
     * Asks the server for delivery rates for this product, currency and user. On success the
     * charge text is refreshed and the delivery row shows only for a positive rate, so "2.5" shows
     * it while "0" or a missing rate hides it; a status other than 1 shows the server's message.
     */
    private fun checkDeliveryCharges() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            disposable = Global.apiService.checkDeliveryRates("get-delivery-rates?lang=" + Global.getLanguage(mActivity)
                    + "&productId=" + strProductID + Global.getCountryCurrencyForUrl(mActivity) + "&userId=" + Global.getUserID(mActivity)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                        hideProgressDialog()
                        if (data != null) {
                            val responseStatus: Int? = data.status

                            if (responseStatus == 1) {
                                if (data.data != null) {
                                    strDeliveryCharge = data.data?.deliveryRates ?: ""
                                    requireView().findViewById<TextView>(R.id.txtDeliveryCharges).text = Global.setPriceWithCurrency(mActivity, strDeliveryCharge)
                                    if (data.data?.deliveryRates != null && Global.stringToDouble(data.data?.deliveryRates.toString()) > 0) {
                                        requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.VISIBLE
                                    } else {
                                        requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.GONE
                                    }
                                }
                            } else {
                                Global.showSnackBar(mActivity, data.message
                                        ?: "", requireView().findViewById(R.id.relMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                        }
                    }
                    ) { throwable ->
                        println("ERROR - Product Detail Ws :   " + throwable.localizedMessage)
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    }
        }
    }

    /**
     * Loads the product by productID with the current language, currency and user. Only a status
     * of 1 with data reveals the scroll view, which resetAll hid, and hands the data to setData;
     * any other outcome leaves the content hidden and shows a snackbar.
     */
    private fun getProductDetails() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            disposable = Global.apiService.productDetail(
                    "product-details?id=" + productID + "&lang=" + Global.getLanguage(mActivity) + Global.getCountryCurrencyForUrl(mActivity) + "&userId=" + Global.getUserIdInt(mActivity)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ data ->
                        hideProgressDialog()
                        if (data != null) {
                            val responseStatus: Int? = data.status
                            if (responseStatus == 1) {
                                if (data.data != null) {
                                    requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
                                    setData(data.data!!)
                                }
                            } else {
                                Global.showSnackBar(mActivity, data.message
                                        ?: "", requireView().findViewById(R.id.relMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, mActivity.resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                        }
                    }
                    ) { throwable ->
                        println("ERROR - Product Detail Ws :   " + throwable.localizedMessage)
                        throwable.printStackTrace()
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById(R.id.relMainHolder))
                    }
        }
    }

    /**
     * Copies the response into fields and views. The string fields are filled first because
     * addRecentlyViewed, setConfig, setPrices, setBranchIo and the analytics event at the end all
     * read them.
     */
    private fun setData(data: ProductDetailDataModel){

        productDetailsData = data

        // Nullable text fields become "", so later database rows and share text get an empty
        // string instead of null for these values.
        strProductName = if(productDetailsData!!.name.isNullOrEmpty()) "" else productDetailsData!!.name!!

        strFinalPrice = if(productDetailsData!!.finalPrice.isNullOrEmpty()) "" else productDetailsData!!.finalPrice!!

        strSku = if(productDetailsData!!.sku.isNullOrEmpty()) "" else productDetailsData!!.sku!!

        strRegularPrice = if(productDetailsData?.regularPrice.isNullOrEmpty()) "" else productDetailsData!!.regularPrice!!

        strIsSalable = if(productDetailsData!!.isSaleable.toString().isEmpty()) "" else productDetailsData!!.isSaleable.toString()

        strIsNew = if(productDetailsData!!.isNew.toString().isEmpty()) "" else productDetailsData!!.isNew.toString()

        strIsCustom = if(productDetailsData!!.customMade.toString().isEmpty()) "" else productDetailsData!!.customMade.toString()

        strIsNotify = if(productDetailsData!!.isNotify.toString().isEmpty()) "" else productDetailsData!!.isNotify.toString()

        strRating = if(productDetailsData!!.avgRatingPoint.toString().isEmpty()) "" else productDetailsData!!.avgRatingPoint.toString()

        strDescription = if(productDetailsData!!.description.isNullOrEmpty()) "" else productDetailsData!!.description!!

        strShortDescription = if(productDetailsData!!.shortDescription.isNullOrEmpty()) "" else productDetailsData!!.shortDescription!!

        strBrandName = data.brand?.name ?: ""

        strProductImage = if(productDetailsData!!.productDefaultImage.isNullOrEmpty()) "" else productDetailsData!!.productDefaultImage!!

        // A missing remaining quantity counts as 0, which shows the out-of-stock state further
        // down.
        strRemainingQty = productDetailsData!!.remainingQuantity ?:0

        strProductID = productID
        strShipping = if(productDetailsData!!.shipping.isNullOrEmpty()) "" else productDetailsData!!.shipping!!

        strPhoneNumber = if(productDetailsData!!.callUs.isNullOrEmpty()) "" else productDetailsData!!.callUs!!

        // Charges are turned into strings with Global.doubleToString and later shown through
        // Global.setPriceWithCurrency.
        strDeliveryCharge = Global.doubleToString(productDetailsData!!.deliveryCharges)

        strInstallationCharge = Global.doubleToString(productDetailsData!!.installationPrice)

        strFixedWidth = productDetailsData!!.fixedWidth.toString()

        strIsRunningMeter = productDetailsData!!.isRunningMeter.toString()

        productType = productDetailsData?.type ?: ""

        isSalable = productDetailsData?.isSaleable ?: 0
        isNotify = productDetailsData?.isNotify ?: 0

        requireView().findViewById<TextView>(R.id.txtSku).text = getString(R.string.sku, strSku)

        requireView().findViewById<TextView>(R.id.txtDeliveryMsg).text = productDetailsData?.estimatedDelivery ?: ""



        // Stock is decided twice. isSalable picks the first state, then the remaining-quantity
        // check below can change it: with isSalable 1 and 0 left, productAvailable runs first and
        // productOutOfStock wins; with isSalable 0 and 5 left, productOutOfStock runs and the
        // later productAvailable does nothing, since it acts only when isSalable is 1.
        if(isSalable == 0){
            productOutOfStock()
        }else{
            productAvailable()
        }


        if(productDetailsData?.customMade == 1){
            requireView().findViewById<TextView>(R.id.txtCustomMade).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.txtCustomMade).visibility = View.GONE
        }

        // Running-meter products go through the dimension dialog when added to the cart, and the
        // big list button is hidden for them.
        if(productDetailsData?.isRunningMeter == 1){
            requireView().findViewById<TextView>(R.id.txtAddToBigList).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.txtAddToBigList).visibility = View.VISIBLE
        }

        // Runs after the string fields are set, because the recently viewed row is built from
        // them.
        addRecentlyViewed()


        requireView().findViewById<TextView>(R.id.txtProductName).text = strProductName
        requireView().findViewById<TextView>(R.id.txtDeliveryCharges).text = Global.setPriceWithCurrency(mActivity, strDeliveryCharge)
        requireView().findViewById<TextView>(R.id.txtInstallationCharges).text = Global.setPriceWithCurrency(mActivity, strInstallationCharge)



        // The specification HTML is rendered with the asset folder as base URL, so relative
        // references in the markup resolve from the app's assets; the font size comes from a
        // dimension resource passed through Global.setFontSize.
        if(data.specification.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.linSpecificationHolder).visibility = View.GONE
        }else{
            requireView().findViewById<WebView>(R.id.wvSpecifications).settings.defaultFontSize = Global.setFontSize(mActivity, resources.getDimension(R.dimen.DescriptionTextSize)).toInt()
            requireView().findViewById<LinearLayout>(R.id.linSpecificationHolder).visibility = View.VISIBLE
            requireView().findViewById<WebView>(R.id.wvSpecifications).loadDataWithBaseURL("file:///android_asset/", Global.getWebViewDataForProductDetail(mActivity, data.specification), "text/html",
                    "utf-8", null)

        }


        // Visibility depends on data.shop, while the brand name and image shown come from
        // data.brand.
        if(data.shop != null){
            requireView().findViewById<TextView>(R.id.txtBrandName).text = getString(R.string.brand_name, data.brand?.name)
            Global.loadImagesUsingGlide(mActivity, data.brand?.image, requireView().findViewById<ImageView>(R.id.imgBrand))
            requireView().findViewById<RelativeLayout>(R.id.relBrand).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.relBrand).visibility = View.GONE
        }

        // With exactly 1 left the product is available, but both quantity buttons are disabled and
        // greyed, so the quantity stays at 1.
        when (strRemainingQty) {
            0 -> {
                productOutOfStock()
            }
            1 -> {
                productAvailable()
                requireView().findViewById<ImageView>(R.id.imgPlus).isEnabled = false
                requireView().findViewById<ImageView>(R.id.imgMinus).isEnabled = false

                requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
                requireView().findViewById<ImageView>(R.id.imgPlus).setColorFilter(ContextCompat.getColor(mActivity, R.color.disable_btn_text_color))
            }
            else -> {
                productAvailable()
            }
        }



        // The date is parsed with the given pattern, placed into the note text, and that range
        // gets the medium font and the primary text colour. For a note "Arrives 5 Jun" with date
        // "5 Jun", date1 is 8 and date2 is 13.
        if(!data.deliveryDate.isNullOrEmpty()){

            val date = Global.getFormattedDateOrder("yyyy-MM-dd'T'hh:mm:ss.SSS'Z'", data.deliveryDate?:"")

            // This local name shadows the strDescription field, which keeps holding the product
            // description.
            val strDescription = String.format(resources.getString(R.string.delivery_date_note), date)
            val ssb = SpannableString(strDescription)
            val date1 = strDescription.indexOf(date)
            val date2 = strDescription.indexOf(date) + date.length
            ssb.setSpan(Global.fontMedium?.let { CustomTypefaceSpan("", it) }, date1, date2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.primary_text_color)), date1, date2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            requireView().findViewById<TextView>(R.id.txtDeliveryDate).text = ssb
            requireView().findViewById<TextView>(R.id.txtDeliveryDate).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.txtDeliveryDate).visibility = View.GONE
        }


        setPrices()


        // The icon colour follows itemInWishlist; addOrRemoveWishList repaints it after each
        // successful toggle.
        if(productDetailsData?.itemInWishlist == 1){
            requireView().findViewById<ImageView>(R.id.ivWishlist).setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
        }else{
            requireView().findViewById<ImageView>(R.id.ivWishlist).setColorFilter(ContextCompat.getColor(mActivity, R.color.wishlist_unselected_color))
        }

        // The attribute area shows only when the product has configurable options, which setConfig
        // then fills.
        if(productDetailsData?.configurableOption.isNullOrEmpty()){
            requireView().findViewById<View>(R.id.viewAttribute).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linAttribute).visibility = View.GONE
        }else {
            requireView().findViewById<View>(R.id.viewAttribute).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.linAttribute).visibility = View.VISIBLE
            setConfig(productDetailsData?.configurableOption ?: emptyList())
        }

        // The delivery and installation rows show only for a positive amount; 0 or a missing value
        // hides the row.
        if(data.deliveryCharges != null && Global.stringToDouble(data.deliveryCharges!!.toString()) > 0){
            requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.relDelivery).visibility = View.GONE
        }
        if(data.installationPrice != null && Global.stringToDouble(data.installationPrice!!.toString()) > 0){
            requireView().findViewById<RelativeLayout>(R.id.relInstallationCharges).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.relInstallationCharges).visibility = View.GONE
        }


        if(!data.productImages.isNullOrEmpty()){
            arrListBanners.clear()
            arrListBanners.addAll(data.productImages!!)

            setBannerImages(data.productImages!!)
        }


        // Each carousel list is cleared before refilling, and its section and divider are hidden
        // when the response has no items for it.
        arrListRelatedProducts.clear()
        if (!data.relatedProducts.isNullOrEmpty()) {
            arrListRelatedProducts.addAll(data.relatedProducts!!)
            requireView().findViewById<RelativeLayout>(R.id.relRelatedProducts).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewRelated).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewRelated).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relRelatedProducts).visibility = View.GONE
        }
        relatedProductsAdapter?.notifyDataSetChanged()


        requireView().findViewById<TextView>(R.id.txtBrandsLabel).text = getString(R.string.more_from, data.shop?.name)

        arrListBrands.clear()
        // The brands row needs more than one brand; a shop with a single brand hides it.
        if(!data.shopBrands.isNullOrEmpty() && data.shopBrands!!.size > 1){
            arrListBrands.addAll(data.shopBrands!!)
            requireView().findViewById<LinearLayout>(R.id.linBrands).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.linBrands).visibility = View.GONE

        }
        brandsAdapter?.notifyDataSetChanged()


        arrListFrequentlyBought.clear()
        if (!data.frequentlyBoughtProducts.isNullOrEmpty()) {
            arrListFrequentlyBought.addAll(data.frequentlyBoughtProducts!!)
            requireView().findViewById<RelativeLayout>(R.id.relFrequently).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewFrequently).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewFrequently).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relFrequently).visibility = View.GONE
        }
        frequentlyBoughtAdapter?.notifyDataSetChanged()


        arrListAlsoNeed.clear()
        if (!data.youMightAlsoNeed.isNullOrEmpty()) {
            arrListAlsoNeed.addAll(data.youMightAlsoNeed!!)
            requireView().findViewById<RelativeLayout>(R.id.relAlsoNeed).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewAlsoNeed).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewAlsoNeed).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relAlsoNeed).visibility = View.GONE
        }
        alsoNeedAdapter?.notifyDataSetChanged()


        arrListCompareItems.clear()
        if (!data.compareSimilarItems.isNullOrEmpty()) {
            arrListCompareItems.addAll(data.compareSimilarItems!!)
            requireView().findViewById<RelativeLayout>(R.id.relCompareSimilar).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewCompareSimilar).visibility = View.VISIBLE
        }else{
            requireView().findViewById<View>(R.id.viewCompareSimilar).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relCompareSimilar).visibility = View.GONE
        }
        compareItemsAdapter?.notifyDataSetChanged()



        // A reload after login runs without resetAll, so the lists are refilled, not appended to.
        arrListRatingsReviews.clear()
        arrListQueAns.clear()
        arrListFilteredQueAns.clear()
        // Reviews are taken as they come, with no filtering, and only travel on to the reviews
        // screen.
        if (!data.productReviews.isNullOrEmpty()) {
            arrListRatingsReviews.addAll(data.productReviews!!)
        }


        // linQA shows only when at least one question has an answer; unanswered questions stay in
        // arrListQueAns but are not shown.
        if (!data.specificationQA.isNullOrEmpty()) {
            arrListQueAns.addAll(data.specificationQA!!)

            // Only questions that already have an answer are shown
            for(i in 0 until arrListQueAns.size){
                if (!arrListQueAns[i].answer.isNullOrEmpty()) {
                    arrListFilteredQueAns.add(arrListQueAns[i])
                }
            }
            // Notified after the loop, so the adapter sees the finished filtered list in one
            // update.
            questionAnswerAdapter.notifyDataSetChanged()
            if(arrListFilteredQueAns.isNotEmpty()){
                requireView().findViewById<LinearLayout>(R.id.linQA).visibility = View.VISIBLE
            }else{
                requireView().findViewById<LinearLayout>(R.id.linQA).visibility = View.GONE
            }
        }else{
            requireView().findViewById<LinearLayout>(R.id.linQA).visibility = View.GONE
        }



        // The description and shipping sections hide when their text is empty.
        if(strDescription.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.txtDescription).text = strDescription
            requireView().findViewById<LinearLayout>(R.id.linDescriptionHolder).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.linDescriptionHolder).visibility = View.GONE
        }


        if(strShipping.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.txtShipping).text = strShipping
            requireView().findViewById<LinearLayout>(R.id.linShippingHolder).visibility = View.VISIBLE
        }else{
            requireView().findViewById<LinearLayout>(R.id.linShippingHolder).visibility = View.GONE
        }


        // The average rating text feeds both the rating bar and the rating label below.
        strRatings = data.avgRatingPoint.toString()

        requireView().findViewById<ScaleRatingBar>(R.id.ratingBar).setRating(strRatings.toFloat())
        requireView().findViewById<TextView>(R.id.txtRatings).text = resources.getString(R.string.rating, strRatings)
        requireView().findViewById<TextView>(R.id.txtReviews).text = resources.getString(R.string.reviews, data.totalReviews.toString())


        // The share link is built only after the name, description and image fields hold this
        // product's values.
        setBranchIo()

        // Analytics receives the product ID, name, final price and brand of this load.
        CustomEvents.eventContentViewed(mActivity, strProductID, strProductName, strFinalPrice, strBrandName)
    }

    // Builds the Branch.io share link for the product and stores it in branchIoLink.
    private fun setBranchIo() {
        // The desktop fallback address is built from the product ID and name.
        val url =
            "https://store.example/product-detail/$strProductID/$strProductName"

        // The canonical identifier and the target_id metadata both carry the product ID, and the
        // content is indexed as public.
        val buo = BranchUniversalObject()
            .setCanonicalIdentifier(strProductID.toString())
            .setTitle(strProductName ?: "")
            .setContentDescription(strDescription)
            .setContentImageUrl(strProductImage)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            // you can add key value pairs like this for deep linking
            .addContentMetadata("target", "P")
            .addContentMetadata("target_id", strProductID.toString())
            .addContentMetadata("title", strProductName ?: "")

        // The link is tagged with a channel and the "sharing" feature, and the desktop address
        // above is set as a control parameter.
        val lp = LinkProperties()
            .setChannel("facebook")
            .setFeature("sharing")
            .addControlParameter("\$desktop_url", url)

        buo.generateShortUrl(mActivity, lp, object : Branch.BranchLinkCreateListener {
            override fun onLinkCreate(url: String?, error: BranchError?) {
                // On error branchIoLink keeps its old value, which is empty right after resetAll.
                if (error == null) {
                    branchIoLink = url
                } else {
                    println("error in branch ${error.message}")
                }
            }
        })
    }

    /**
     * Shows the final and regular prices. When Global.getDiscountedPrice returns a positive value,
     * that value is shown followed by the off text and the regular price is struck through;
     * otherwise only the final price shows.
     */
    private fun setPrices() {
        requireView().findViewById<TextView>(R.id.txtFinalPrice).text =
            Global.setPriceWithCurrency(mActivity, strFinalPrice)
        requireView().findViewById<TextView>(R.id.txtRegularPrice).text =
            Global.setPriceWithCurrency(mActivity, strRegularPrice)
        if (Global.getDiscountedPrice(strFinalPrice, strRegularPrice) > 0) {

            requireView().findViewById<TextView>(R.id.txtOff).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtOff).text =
                Global.getDiscountedPrice(strFinalPrice, strRegularPrice)
                    .toString() + resources.getString(R.string.off)
            // The strike flag is OR-ed into the existing paint flags, so the other flags on the
            // text are kept.
            requireView().findViewById<TextView>(R.id.txtRegularPrice).paintFlags =
                requireView().findViewById<TextView>(R.id.txtRegularPrice).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            requireView().findViewById<TextView>(R.id.txtRegularPrice).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.txtOff).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtRegularPrice).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtFinalPrice).visibility = View.VISIBLE
        }
    }

    // Fills the one or two attribute rows from the configurable options and builds their adapters.
    private fun setConfig(configurableOption: List<ConfigurableOption>) {
        // A new list on each call, so options from an earlier product are not carried over.
        configurable_option = ArrayList()
        if (!configurableOption.isNullOrEmpty()) {
            this.configurable_option!!.clear()
            this.configurable_option!!.addAll(configurableOption)
            // For "S" products every attribute in each row is marked selected, the option values
            // end as the last attribute's text, and no variant request is made. For attributes Red
            // and Blue, both are flagged selected and optionValue1 ends as "Blue".
            if (productType == "S") {
                if (configurableOption.size == 1) {
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    // The value label shows the first attribute's value of the group.
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value

                    attributeValue1 = configurableOption[0].type ?: ""
                    attributeId1 = configurableOption[0].attributeId.toString()
                    arrListConfiguration1 = ArrayList()
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    for (attribute in arrListConfiguration1) {
                        attribute.isSelected = true
                        optionValue1 = attribute.value ?: ""
                    }
                    adapterConfiguration1 = ConfigAdapter(
                        activity = mActivity,
                        arrListConfig = arrListConfiguration1,
                        attributeInterface = this,
                        type = configurableOption[0].attributeCode.toString(),
                        configType = 1,
                        attributeId = configurableOption[0].attributeId.toString()
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.GONE

                } else {
                    // With two or more groups only the first two are used, and the second row's
                    // attributes are also flagged present.
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value
                    requireView().findViewById<TextView>(R.id.txtAttr2).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[1].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr2Value).text =
                        configurableOption[1].attributes?.get(0)?.value
                    attributeValue1 = configurableOption[0].type.toString()
                    attributeValue2 = configurableOption[1].type.toString()
                    arrListConfiguration1 = ArrayList()
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    for (attribute in arrListConfiguration1) {
                        attribute.isSelected = true
                        optionValue1 = attribute.value ?: ""
                    }
                    adapterConfiguration1 = ConfigAdapter(
                        activity = mActivity,
                        arrListConfig = arrListConfiguration1,
                        attributeInterface = this,
                        type = configurableOption[0].attributeCode ?: "",
                        configType = 1,
                        attributeId = configurableOption[0].attributeId?.toString() ?: ""
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    arrListConfiguration2 = ArrayList()
                    configurableOption[1].attributes?.let {
                        arrListConfiguration2.addAll(
                            it
                        )
                    }

                    for (attribute in arrListConfiguration2) {
                        attribute.isPresent = true
                        attribute.isSelected = true
                        optionValue2 = attribute.value.toString()
                    }
                    adapterConfiguration2 = ConfigAdapter(
                        activity = mActivity,
                        arrListConfig = arrListConfiguration2,
                        attributeInterface = this,
                        type = configurableOption[1].attributeCode.toString(),
                        configType = 2,
                        attributeId = configurableOption[1].attributeId.toString()
                    )
                    attributeId1 = configurableOption[0].attributeId.toString()
                    attributeId2 = configurableOption[1].attributeId.toString()
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).adapter =
                        adapterConfiguration2
                    adapterConfiguration2.notifyDataSetChanged()

                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.VISIBLE
                }


            } else {
                // Other types preselect the first attribute, so the row needs at least one entry,
                // and record its option ID; changeConfig(1) then asks the server for the variant
                // matching that choice.
                if (configurableOption.size == 1) {
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value
                    attributeValue1 = configurableOption[0].type.toString()
                    attributeId1 = configurableOption[0].attributeId.toString()
                    arrListConfiguration1 = ArrayList()
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    // The first attribute becomes the default selection, and its option ID is what
                    // changeConfig sends as optionId1.
                    arrListConfiguration1[0].isSelected = true
                    optionValue1 = arrListConfiguration1[0].value.toString()
                    optionId1 = arrListConfiguration1[0].optionId.toString()
                    adapterConfiguration1 = ConfigAdapter(
                        activity = mActivity,
                        arrListConfig = arrListConfiguration1,
                        attributeInterface = this,
                        type = configurableOption[0].attributeCode.toString(),
                        configType = 1,
                        attributeId = configurableOption[0].attributeId.toString()
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.GONE
                    // Fetches the variant for the default first choice, which decides stock, price
                    // and images before the user taps anything.
                    changeConfig(1)
                } else {
                    requireView().findViewById<TextView>(R.id.txtAttr1).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[0].type.toString().lowercase(Locale.getDefault())
                        )
                    requireView().findViewById<TextView>(R.id.txtAttr1Value).text =
                        configurableOption[0].attributes?.get(0)?.value
                    attributeValue1 = configurableOption[0].type.toString()
                    attributeId1 = configurableOption[0].attributeId.toString()
                    arrListConfiguration1 = ArrayList()
                    configurableOption[0].attributes?.let {
                        arrListConfiguration1.addAll(
                            it
                        )
                    }
                    arrListConfiguration1[0].isSelected = true
                    optionValue1 = arrListConfiguration1[0].value.toString()
                    optionId1 = arrListConfiguration1[0].optionId.toString()
                    adapterConfiguration1 = ConfigAdapter(
                        activity = mActivity,
                        arrListConfig = arrListConfiguration1,
                        attributeInterface = this,
                        type = configurableOption[0].attributeCode.toString(),
                        configType = 1,
                        attributeId = configurableOption[0].attributeId.toString()
                    )

                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration1).adapter =
                        adapterConfiguration1
                    adapterConfiguration1.notifyDataSetChanged()
                    requireView().findViewById<TextView>(R.id.txtAttr2).text =
                        getString(
                            R.string.select_attribute_colon,
                            configurableOption[1].type.toString().lowercase(Locale.getDefault())
                        )
                    attributeValue2 = configurableOption[1].type.toString()
                    arrListConfiguration2 = ArrayList()
                    configurableOption[1].attributes?.let {
                        arrListConfiguration2.addAll(
                            it
                        )
                    }
                    // The second row starts with every attribute present but none selected; the
                    // answer to changeConfig(1) then enables only the matching ones in
                    // setAttribute.
                    for (attribute in arrListConfiguration2) {
                        attribute.isPresent = true
                    }

                    adapterConfiguration2 = ConfigAdapter(
                        activity = mActivity,
                        arrListConfig = arrListConfiguration2,
                        attributeInterface = this,
                        type = configurableOption[1].attributeCode.toString(),
                        configType = 2,
                        attributeId = configurableOption[1].attributeId.toString()
                    )
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).layoutManager =
                        LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.rvConfiguration2).adapter =
                        adapterConfiguration2
                    adapterConfiguration2.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                        View.VISIBLE
                    changeConfig(1)
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.linAttributeOne).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.linAttributeTwo).visibility =
                View.GONE
        }
    }

    /**
     * Posts the chosen attribute and option IDs for this product and applies the first returned
     * variant through setAttribute. Before a second choice the strings look like "93" and "12";
     * after one, like "93,142" and "12,7".
     */
    private fun changeConfig(configType: Int) {

        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

            showProgressDialog(mActivity)

            // The second IDs already carry their leading comma, so plain concatenation builds the
            // list.
            val strAttributeID = "$attributeId1$attributeId2"

            val strOptionID = "$optionId1$optionId2"

            val requestModel = ConfigurationOptionRequestModel(strProductID, strAttributeID, strOptionID)

            disposable = Global.getApiService().configurationOption("configurable-options?lang=${Global.getLanguage(mActivity)}&product_id=$strProductID${Global.getCountryCurrencyForUrl(mActivity)}&user_id=${Global.getUserIdInt(mActivity)}", requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result: ConfigurationOptionResponseModel? ->

                        if (result != null) {

                            hideProgressDialog()

                            val status = result.status

                            if (status == 1) {

                                val strListProducts = result.data

                                // An empty data list leaves the selection, stock and prices as
                                // they were.
                                if (strListProducts != null && strListProducts.size > 0) {

                                    setAttribute(strListProducts, configType)
                                }
                            }
                        } else {

                            Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
                        }
                    }) { error: Throwable ->

                        hideProgressDialog()

                        // A failed request hides the whole details content and shows an error
                        // snackbar.
                        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE

                        println("Error in change config:${error.localizedMessage}")

                        error.printStackTrace()

                        Global.showSnackBar(mActivity, resources.getString(R.string.error), requireView().findViewById<NestedScrollView>(R.id.nestedScrollView))
                    }
        }
    }

    /**
     * Applies the first returned variant: its attribute ID becomes the comma-prefixed
     * attributeId2, its entity ID becomes the cart target, its images replace the banners, and the
     * first image becomes the product image.
     */
    private fun setAttribute(strListProducts: List<ConfigurableOption?>, configType: Int) {

        attributeId2 = "," + strListProducts[0]?.attributeId.toString()

        strEntityID = strListProducts[0]?.entityId.toString()

        if (!strListProducts[0]?.images.isNullOrEmpty()) {

            // Replacing the banners resets the pager, its dots and its starting page for the
            // variant.
            setBannerImages(strListProducts[0]?.images as List<String>)

            strProductImage = strListProducts.get(0)?.images?.get(0) ?: ""
        }

        // After a first-row choice, each second-row option is enabled and marked present only if
        // the variant lists the same option ID. When the variant lists exactly one option, that
        // one is selected and recorded and changeConfig(2) fetches it; config type 2 skips this
        // branch, so the chain stops there.
        if (strListProducts.get(0)?.attributes != null && strListProducts.get(0)?.attributes?.size!! > 0 && configType == 1) {

            val addOnModelArrayList: ArrayList<Attribute>? = strListProducts.get(0)?.attributes

            for (attributeModel in arrListConfiguration2) {

                attributeModel.isEnabled = false

                attributeModel.isPresent = false

                addOnModelArrayList?.let {

                    for (addOnModel in addOnModelArrayList) {

                        if (attributeModel.optionId == addOnModel.optionId) {

                            attributeModel.isEnabled = true

                            attributeModel.isPresent = true

                            if (addOnModelArrayList.size == 1) {

                                attributeModel.isSelected = true

                                optionValue2 = attributeModel.value ?: ""

                                requireView().findViewById<TextView>(R.id.txtAttr2Value).text = if (attributeModel.value != null) attributeModel.value else ""

                                optionId2 = "," + attributeModel.optionId

                                changeConfig(2)

                                // break leaves only the inner loop; the outer loop goes on to
                                // check and disable the remaining second-row options.
                                break
                            }
                        }
                    }
                }
            }

            // For products with a single option group the second adapter may never have been
            // assigned, hence the isInitialized check.
            if (::adapterConfiguration2.isInitialized) adapterConfiguration2.notifyDataSetChanged()

        } else {

            // Reached after a second-row choice or when the variant has no attributes: selected
            // first-row options are disabled, and for a first-row change with no attributes every
            // second-row option is disabled and marked not present.
            if (arrListConfiguration1.size > 0) {

                for (attributeModel in arrListConfiguration1) {

                    println("Config option: 1" + attributeModel.value + " " + attributeModel.isSelected)

                    if (attributeModel.isSelected) {

                        attributeModel.isEnabled = false
                    }
                }

                // arrListConfiguration1 is only non-empty after setConfig has assigned
                // adapterConfiguration1.
                adapterConfiguration1.notifyDataSetChanged()
            }

            if (configType == 1) {

                if (arrListConfiguration2.size > 0) {

                    for (attributeModel in arrListConfiguration2) {

                        println("Config option: 2" + attributeModel.value + " " + attributeModel.isSelected)

                        attributeModel.isEnabled = false

                        attributeModel.isPresent = false
                    }

                    // Likewise, arrListConfiguration2 is only filled by setConfig right before
                    // adapterConfiguration2 is built.
                    adapterConfiguration2.notifyDataSetChanged()
                }
            }
        }

        // A variant with a missing or zero remaining quantity is shown as out of stock; a positive
        // one goes through productAvailable, which still needs isSalable 1 and isNotify 0.
        if (strListProducts[0]?.remainingQuantity != null) {

            if (strListProducts.get(0)?.remainingQuantity!! > 0) {

                productAvailable()

            } else {

                productOutOfStock()
            }

        } else {

            productOutOfStock()
        }

        // Prices and the entity ID change only when the variant has a final price; a missing
        // regular price then becomes "".
        if (strListProducts[0]?.finalPrice != null) {

            strEntityID = strListProducts.get(0)?.entityId?.toString() ?: ""
            strFinalPrice = if (strListProducts.get(0)?.finalPrice != null) strListProducts.get(0)?.finalPrice.toString() else ""
            strRegularPrice = if (strListProducts.get(0)?.regularPrice != null) strListProducts.get(0)?.regularPrice.toString() else ""
        }

        setPrices()
    }

    /**
     * Non-English languages get the images reversed and the pager starts on the last page, so the
     * first image still shows first. For images a, b and c the list becomes c, b, a and
     * currentItem is 2, which shows a.
     */
    private fun setBannerImages(items: List<String>) {

        arrListBanners.clear()

        arrListBanners.addAll(items)

        var intIndex = 0

        if (!Global.isEnglishLanguage(mActivity)) {
            arrListBanners.reverse()
            intIndex = arrListBanners.size - 1
        }

        bannerAdapter = ProductDetailBannerAdapter(mActivity, arrListBanners)

        requireView().findViewById<ViewPager>(R.id.bannerViewPager).adapter = bannerAdapter

        // Cleared first because this runs for the product and again for each variant, and old
        // listeners would otherwise stay attached alongside the new one.
        requireView().findViewById<ViewPager>(R.id.bannerViewPager).clearOnPageChangeListeners()
        requireView().findViewById<ViewPager>(R.id.bannerViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(index: Int) {

                // Marks only the dot whose index equals the selected page.
                val intChildCount: Int = requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).childCount

                for (i in 0 until intChildCount) {

                    val buttonIndicator: ImageView = requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).getChildAt(i).findViewById(R.id.imgBtnIndicator)

                    buttonIndicator.isSelected = index == i
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        /*Add viewPager indicator*/
        requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).removeAllViews()

        // One dot per image, the first one selected, only when there is more than one image.
        if (arrListBanners.isNotEmpty() && arrListBanners.size > 1) {

            for (i in 0 until arrListBanners.size) {

                val viewPagerIndicator: View = LayoutInflater.from(mActivity).inflate(R.layout.viewpager_indicator, null)

                val buttonIndicator: ImageButton = viewPagerIndicator.findViewById(R.id.imgBtnIndicator)

                if (i == 0) {
                    buttonIndicator.isSelected = true
                }

                requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).addView(viewPagerIndicator)

            }
        }

        if (arrListBanners.size > 1) {

            requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).visibility = View.VISIBLE

        } else {

            requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).visibility = View.GONE
        }

        // set last item when the language is not English
        requireView().findViewById<ViewPager>(R.id.bannerViewPager).currentItem = intIndex

        // The dot row is turned 180 degrees for non-English languages.
        if (!Global.isEnglishLanguage(mActivity)) { requireView().findViewById<LinearLayout>(R.id.linViewPagerIndicator).rotation = 180f }

    }

    /**
     * Sends the cart addition to the server and, once accepted, mirrors it in the local cart
     * table. Without a chosen variant the product ID is used as the entity ID, and running-meter
     * products send quantity "0" together with the width and length.
     */
    private fun addToCartOnline() {
        if (strEntityID.isNullOrEmpty()) {
            strEntityID = strProductID
        }
        // Running-meter products send "0" as quantity; everything else sends the number shown on
        // screen.
        val strQtyToSelect = if (productDetailsData?.isRunningMeter == 1) "0" else {
            requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()
        }

        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            //Network is available
            showProgressDialog(mActivity)

            val userID = Global.getUserID(mActivity)
            val dataModel =
                AddToCartRequestModel(userID, strEntityID, strQtyToSelect, strWidths, strLengths)

            disposable = Global.getApiService().addToCartApi(
                "add-to-cart?lang=${Global.getLanguage(mActivity)}${
                    Global.getCountryCurrencyForUrl(
                        mActivity
                    )
                }", dataModel
            )

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { addToCartData: CartListResponseModel? ->
                        if (addToCartData != null) {
                            // The loading dialog closes before the status is read, so both success
                            // and failure messages appear without it.
                            hideProgressDialog()
                            if (addToCartData.status == 1) {
                                // After the server accepts, the local table mirrors the cart. It
                                // inserts a new row or adds the chosen quantity to the stored one.
                                if (!productsDBHelper.isProductPresentInCart(
                                        strProductID, strEntityID
                                    )
                                ) {
                                    productsDBHelper.addProductToCart(
                                        ProductsDataModel(
                                            strProductID,
                                            strEntityID,
                                            strProductName,
                                            strBrandName,
                                            strProductImage,
                                            requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString(),
                                            strFinalPrice,
                                            strRegularPrice,
                                            strRemainingQty.toString(),
                                            optionValue1,
                                            optionValue2,
                                            optionId1,
                                            attributeId1,
                                            optionId2,
                                            attributeId2,
                                            attributeValue2,
                                            attributeValue1,
                                            strDeliveryCharge,
                                            strInstallationCharge,
                                            strHexColorCode,
                                            strFixedWidth,
                                            strIsRunningMeter,
                                            strWidths,
                                            strLengths
                                        )
                                    )
                                    println(
                                        "VALUE  :::  ADD - ONLINE ::: " + "    : " + strProductID + "   :   " + strEntityID
                                    )
                                } else {
                                    // When the row already exists, the on-screen quantity is added
                                    // to the stored one: 2 stored and 3 chosen store 5.
                                    val qtyInLocalCart =
                                        Integer.parseInt(
                                            productsDBHelper.getQtyInCart(
                                                strProductID, strEntityID
                                            )
                                        ) + Global.stringToInt(requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString())
                                    productsDBHelper.updateProductsInCart(
                                        qtyInLocalCart.toString(), strProductID, strEntityID
                                    )
                                    println(
                                        "VALUE  :::  UPDATE - ONLINE ::: " + "    : " + strProductID + "   :   " + strEntityID
                                    )
                                }

                                // The event is logged with the entity ID, so a chosen variant is
                                // reported rather than the parent product.
                                CustomEvents.eventAddToCart(
                                    mActivity,
                                    strEntityID,
                                    strProductName,
                                    strBrandName,
                                    strFinalPrice
                                )
                                cartSuccessDialog()
                            } else {
                                Global.showSnackBar(
                                    mActivity,
                                    addToCartData.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }

                        } else {
                            hideProgressDialog()
                            Global.showSnackBar(
                                mActivity, resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    },
                    { throwable ->
                        println("ERROR - Add to cart Ws :   " + throwable.localizedMessage)
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity, resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    /**
     * Guests' cart additions go only to the local table. With isRunningMeter 1, saleInMeters 0 and
     * fixedWidth 1 the length is the quantity; with saleInMeters 1 and fixedWidth 0 the quantity
     * is length times width; anything else uses the on-screen quantity. For length 3 and width 2
     * the second case stores "6".
     */
    private fun addToCartOffline() {
        if (strEntityID.isNullOrEmpty()) {
            strEntityID = strProductID
        }


        if (productDetailsData?.isRunningMeter == 1 && productDetailsData?.saleInMeters == 0 && productDetailsData?.fixedWidth == 1) {
            // fixedWidth is 1 in this branch, so the stored width is "1".
            strWidths = productDetailsData?.fixedWidth.toString()
            strQuantity = strLengths
        } else if (productDetailsData?.isRunningMeter == 1 && productDetailsData?.saleInMeters == 1 && productDetailsData?.fixedWidth == 0) {
            strQuantity = (Global.stringToInt(strLengths) * Global.stringToInt(strWidths)).toString()
        } else if (productDetailsData?.isRunningMeter == 1 && productDetailsData?.saleInMeters == 1) {
            strQuantity = requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()
        } else {
            strQuantity = requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString()
        }

        if (!productsDBHelper.isProductPresentInCart(
                strProductID, strEntityID
            )
        ) {
            productsDBHelper.addProductToCart(
                ProductsDataModel(
                    strProductID,
                    strEntityID,
                    strProductName,
                    strBrandName,
                    strProductImage,
                    strQuantity,
                    strFinalPrice,
                    strRegularPrice,
                    strRemainingQty.toString(),
                    optionValue1,
                    optionValue2,
                    optionId1,
                    attributeId1,
                    optionId2,
                    attributeId2,
                    attributeValue2,
                    attributeValue1,
                    strDeliveryCharge,
                    strInstallationCharge,
                    strHexColorCode,
                    strFixedWidth,
                    strIsRunningMeter,
                    strWidths,
                    strLengths
                )
            )
        } else {

            // For an existing row, qtyInLocalWidthCart holds the stored length plus the new length
            // and qtyInLocalDBHCart the stored width plus the new width; Integer.parseInt needs
            // whole-number strings in both the table and the fields.
            val qtyInLocalWidthCart = Integer.parseInt(
                productsDBHelper.getLengthInCart(
                    strProductID, strEntityID
                )
            ) + Integer.parseInt(strLengths)

            val qtyInLocalDBHCart = Integer.parseInt(
                productsDBHelper.getWidthInCart(
                    strProductID, strEntityID
                )
            ) + Integer.parseInt(strWidths)

            val qtyInLocalCart =
                Integer.parseInt(
                    productsDBHelper.getQtyInCart(
                        strProductID,
                        strEntityID
                    )
                ) + Global.stringToInt(requireView().findViewById<TextView>(R.id.txtQuantityNumber).text.toString())

            // The row is then rewritten with summed values. With a stored width 2 and length 3 and
            // a new 2 by 1, the free-width case stores width 4, length 4 and quantity 16; the
            // fixed-width case stores the summed length as quantity.
            if (productDetailsData?.isRunningMeter == 1 && productDetailsData?.saleInMeters == 0 && productDetailsData?.fixedWidth == 1) {
                strWidths = productDetailsData?.fixedWidth.toString()
                strQuantity = qtyInLocalWidthCart.toString()
                strLengths = qtyInLocalWidthCart.toString()
            } else if (productDetailsData?.isRunningMeter == 1 && productDetailsData?.saleInMeters == 1 && productDetailsData?.fixedWidth == 0) {
                strWidths = qtyInLocalDBHCart.toString()
                strLengths = qtyInLocalWidthCart.toString()
                strQuantity =
                    (Global.stringToInt(strLengths) * Global.stringToInt(strWidths)).toString()
            } else if (productDetailsData?.isRunningMeter == 1 && productDetailsData?.saleInMeters == 1) {
                // Non-meter items grow by the quantity shown on screen.
                strQuantity = qtyInLocalCart.toString()
            } else {
                strQuantity = qtyInLocalCart.toString()
            }

            productsDBHelper.updateProductsInCartOffline(
                strQuantity,
                strProductID,
                strEntityID,
                optionValue1,
                optionValue2,
                optionId1,
                attributeId1,
                optionId2,
                attributeId2,
                attributeValue2,
                attributeValue1,
                strDeliveryCharge,
                strInstallationCharge,
                strHexColorCode,
                strFixedWidth,
                strIsRunningMeter,
                strWidths,
                strLengths
            )

        }
        // Offline additions log the same event and show the same dialog as online ones.
        CustomEvents.eventAddToCart(
            mActivity, strEntityID, strProductName, strBrandName, strFinalPrice
        )
        cartSuccessDialog()
    }

    /**
     * Refreshes the host's cart badge and shows a dialog that back press and outside taps cannot
     * close; continue shopping leaves through the host's back handling, and view cart moves to the
     * cart through the host.
     */
    private fun cartSuccessDialog() {
        mActivity.updateBadge()
        val dialogView = LayoutInflater.from(mActivity)
            .inflate(R.layout.layout_add_to_cart_success, null)
        val dialogEditDimension = AlertDialog.Builder(mActivity)
            .setView(dialogView)
            .show()

        // Set custom dialog on back press and outside touch not available...
        dialogEditDimension.setCancelable(false)
        dialogEditDimension.setCanceledOnTouchOutside(false)
        dialogEditDimension.show()

        dialogView.findViewById<TextView>(R.id.txtTitle).typeface = Global.fontBold
        dialogView.findViewById<TextView>(R.id.txtSubTitle).typeface = Global.fontRegular
        dialogView.findViewById<TextView>(R.id.txtContinueShopping).typeface = Global.fontMedium
        dialogView.findViewById<TextView>(R.id.txtViewCart).typeface = Global.fontBold

        // Fixed width from Global.getDimension(mActivity, 250) and a transparent window
        // background, so only the layout's own drawing shows.
        dialogEditDimension!!.window!!.setLayout(
            Global.getDimension(mActivity, 250),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogEditDimension!!.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mActivity,
                R.color.fully_transparent
            )
        )
        dialogView.findViewById<TextView>(R.id.txtContinueShopping).setOnClickListener {
            dialogEditDimension!!.dismiss()
            mActivity.onBackPressed()
        }
        dialogView.findViewById<TextView>(R.id.txtViewCart).setOnClickListener {
            dialogEditDimension!!.dismiss()
            mActivity.clickCartTab()
        }
    }

    /**
     * Swaps the buy button for the notify button, and greys and disables the big list button and
     * both quantity buttons.
     */
    private fun productOutOfStock() {
        requireView().findViewById<TextView>(R.id.txtAddToBag)
            .setBackgroundResource(R.drawable.btn_disable_background)
        requireView().findViewById<TextView>(R.id.txtAddToBigList)
            .setBackgroundResource(R.drawable.btn_disable_background)
        requireView().findViewById<TextView>(R.id.txtAddToBigList).setTextColor(
            ContextCompat.getColor(
                mActivity,
                R.color.disable_btn_text_color
            )
        )
        requireView().findViewById<TextView>(R.id.txtAddToBigList).isEnabled = false
        requireView().findViewById<TextView>(R.id.txtNotifyUser).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtAddToBag).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgMinus).setColorFilter(
            ContextCompat.getColor(
                mActivity,
                R.color.disable_btn_text_color
            )
        )
        requireView().findViewById<ImageView>(R.id.imgPlus).setColorFilter(
            ContextCompat.getColor(
                mActivity,
                R.color.disable_btn_text_color
            )
        )
        requireView().findViewById<ImageView>(R.id.imgPlus).isEnabled = false
        requireView().findViewById<ImageView>(R.id.imgMinus).isEnabled = false
    }

    /**
     * Enables buying only when isSalable is 1 and isNotify is 0. A salable product with isNotify
     * set gets the out-of-stock layout, and a non-salable one leaves the views as they already
     * are.
     */
    private fun productAvailable() {
        if (isSalable == 1) {
            if (isNotify == 0) {
                requireView().findViewById<TextView>(R.id.txtAddToBigList).isEnabled = true
                requireView().findViewById<TextView>(R.id.txtAddToBag)
                    .setBackgroundResource(R.drawable.btn_background)
                requireView().findViewById<TextView>(R.id.txtAddToBigList)
                    .setBackgroundResource(R.drawable.white_btn_background)
                requireView().findViewById<TextView>(R.id.txtAddToBigList).setTextColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.primary_text_color
                    )
                )
                requireView().findViewById<ImageView>(R.id.imgPlus)
                    .setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
                requireView().findViewById<TextView>(R.id.txtNotifyUser).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtAddToBag).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgPlus).isEnabled = true
                requireView().findViewById<ImageView>(R.id.imgMinus).isEnabled = true
            } else {
                productOutOfStock()
            }
        }
    }

    /**
     * Asks for width and length before a running-meter product is added to the cart. With
     * fixedWidth 0 the width is typed by the user; otherwise it is filled from fixedWidth and
     * locked.
     */
    private fun confirmDimensionDialog() {
        val dialogEditDimension = Dialog(mActivity)
        dialogEditDimension.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialogEditDimension.window != null) {
            dialogEditDimension.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialogEditDimension.setContentView(R.layout.layout_confirm_dimension)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialogEditDimension.window?.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialogEditDimension.window?.attributes = lp
        dialogEditDimension.setCanceledOnTouchOutside(false)

        val txtDimenTitle = dialogEditDimension.findViewById(R.id.txtDimenTitle) as TextView
        val txtDimenContinue = dialogEditDimension.findViewById(R.id.txtDimenContinue) as TextView
        val txtInto = dialogEditDimension.findViewById(R.id.txtInto) as TextView
        val txtWidth = dialogEditDimension.findViewById(R.id.txtWidth) as TextView
        val txtLength = dialogEditDimension.findViewById(R.id.txtLength) as TextView
        val imgDimen = dialogEditDimension.findViewById(R.id.imgDimen) as ImageView
        val edtWidth = dialogEditDimension.findViewById(R.id.edtWidth) as EditText
        val edtLength = dialogEditDimension.findViewById(R.id.edtLength) as EditText
        val relDialog = dialogEditDimension.findViewById(R.id.relDialog) as RelativeLayout
        val imgDimenClose = dialogEditDimension.findViewById(R.id.imgDimenClose) as ImageView

        txtDimenTitle.typeface = Global.fontBold
        txtDimenContinue.typeface = Global.fontButton
        txtWidth.typeface = Global.fontRegular
        txtLength.typeface = Global.fontRegular
        edtWidth.typeface = Global.fontRegular
        edtLength.typeface = Global.fontRegular
        txtInto.typeface = Global.fontRegular

        Global.loadImagesUsingGlide(mActivity, strProductImage, imgDimen)

        dialogEditDimension.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialogEditDimension.window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                mActivity,
                R.color.fully_transparent
            )
        )
        dialogEditDimension.window?.setGravity(Gravity.CENTER)

        if (productDetailsData?.fixedWidth == 0) {
            edtWidth.setText("")
            edtWidth.isEnabled = true
            strWidths = "0"
        } else {
            edtWidth.setText(productDetailsData?.fixedWidth.toString())
            edtWidth.isEnabled = false
            strWidths = productDetailsData?.fixedWidth.toString()
        }

        // With a free width both fields are required and an empty width is reported before an
        // empty length, so width "2" with an empty length reports the length. Valid input closes
        // the dialog, stores the values and runs the online or offline cart path.
        txtDimenContinue.setOnClickListener {
            if (productDetailsData?.fixedWidth == 0) {

                if (edtWidth.text.toString()
                        .isEmpty() || edtLength.text.toString().isEmpty()
                ) {

                    if (edtWidth.text.toString().isEmpty()) {
                        // Snackbars anchor on the fragment's root view behind this dialog.
                        Global.showSnackBar(
                            mActivity, getString(R.string.plz_enter_width),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    } else if (edtLength.text.toString().isEmpty()) {
                        Global.showSnackBar(
                            mActivity, getString(R.string.plz_enter_length),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    }
                } else {
                    if (productDetailsData?.fixedWidth == 0) {
                        strWidths = edtWidth.text.toString()
                    } else {
                        strWidths = productDetailsData?.fixedWidth.toString()
                    }

                    dialogEditDimension.dismiss()
                    strLengths = edtLength.text.toString()

                    if (Global.isUserLoggedIn(mActivity)) {
                        addToCartOnline()
                    } else {
                        addToCartOffline()
                    }
                }
            }

            else {
                if (edtLength.text.toString().isEmpty()){
                    Global.showSnackBar(
                        mActivity, getString(R.string.plz_enter_length),
                        requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                    )
                }
                else {
                    if (productDetailsData?.fixedWidth == 0) {
                        strWidths = edtWidth.text.toString()
                    } else {
                        strWidths = productDetailsData?.fixedWidth.toString()
                    }

                    dialogEditDimension.dismiss()
                    strLengths = edtLength.text.toString()

                    if (Global.isUserLoggedIn(mActivity)) {
                        addToCartOnline()
                    } else {
                        addToCartOffline()
                    }
                }
            }
        }

        // Closing only dismisses; nothing is added, although strWidths may already hold the fixed
        // width set when the dialog opened.
        imgDimenClose.setOnClickListener(DimensionCloseListener(dialogEditDimension))
        dialogEditDimension.show()
    }

    private inner class DimensionCloseListener(private val dialogAttrDemen: Dialog?) :
        View.OnClickListener {
        override fun onClick(view: View) {
            dialogAttrDemen?.dismiss()
        }
    }

    /**
     * Started from the fragment, so the login result comes back to this fragment's
     * onActivityResult under LOGIN_REQUEST_CODE.
     */
    internal fun goToLoginPage() {
        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.putExtra("isFromAccount", "yes")
        (this as Fragment).startActivityForResult(intent, LOGIN_REQUEST_CODE)
    }

    /**
     * Loads the user's lists and then opens the picker dialog; lists whose isCompleted is 1 are
     * left out.
     */
    private fun getMyList() {
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)
            disposable = Global.apiService.getMyList(
                "my-big-list?lang=" + Global.getLanguage(
                    mActivity
                ) + "&userId=" + Global.getUserID(
                    mActivity
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        hideProgressDialog()
                        if (result != null) {
                            if (result.status != null && result.status == 1) {
                                if (result.data != null && result.data!!.isNotEmpty()) {
                                    arrListBigList.clear()
                                    for (i in result.data!!.indices) {
                                        if (result.data!![i].isCompleted == null || result.data!![i].isCompleted != 1) {
                                            arrListBigList.add(result.data!![i])
                                        }
                                    }
                                }
                                // The dialog opens for any status-1 response and shows its empty
                                // state when arrListBigList holds nothing.
                                showBigListDialog()
                            } else {
                                Global.showSnackBar(
                                    mActivity, result.message ?: "",
                                    requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                                )
                            }
                        } else {
                            Global.showSnackBar(
                                mActivity, resources.getString(R.string.error),
                                requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                            )
                        }
                    },
                    { error ->
                        hideProgressDialog()
                        Global.showSnackBar(
                            mActivity, resources.getString(R.string.error),
                            requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
                        )
                    })
        }
    }

    // region Big List Dialog
    private fun showBigListDialog() {
        // Back press closes this dialog but outside taps do not. Tapping a list adds the product
        // to it and passes the dialog along so the request can dismiss it.
        val view = LayoutInflater.from(mActivity).inflate(R.layout.layout_add_to_big_list, null)

        val builder = AlertDialog.Builder(mActivity).setView(view)
        val dialog = builder.show()

        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        view.findViewById<TextView>(R.id.txtAddToBigListTitle).typeface = Global.fontBold
        view.findViewById<TextInputEditText>(R.id.edtNameYourList).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtNoDataTitle).typeface = Global.fontSemiBold
        view.findViewById<TextView>(R.id.txtNoDataSubtitle).typeface = Global.fontRegular
        view.findViewById<TextInputLayout>(R.id.ilNameYourList).typeface = Global.fontRegular
        view.findViewById<TextView>(R.id.txtCreate).typeface = Global.fontButton
        view.findViewById<TextView>(R.id.txtAddToBigListNote).typeface = Global.fontRegular

        relDialogMain = view.findViewById(R.id.relDialogMain)

        view.findViewById<TextView>(R.id.txtNoDataTitle).text = getString(R.string.empty_my_list_title)
        view.findViewById<TextView>(R.id.txtNoDataSubtitle).text = getString(R.string.empty_my_list_subtitle)
        view.findViewById<TextView>(R.id.txtGotoButton).visibility = View.GONE

        view.findViewById<ImageView>(R.id.imgNoData).visibility = View.GONE


        // Responsible to display all list
        val rvLayoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvBigList).layoutManager = rvLayoutManager

        // The click position indexes arrListBigList, the same list the adapter was built on.
        bigListingAdapter =
            DetailsBigListingAdapter(
                mActivity,
                arrListBigList,
                object : BigListingInterface {
                    override fun onItemClick(type: String, position: Int) {
                        val dataModel = arrListBigList[position]
                        addToBigList(dataModel, dialog)
                    }
                }
            )

        view.findViewById<RecyclerView>(R.id.rvBigList).adapter = bigListingAdapter

        if (arrListBigList.isNotEmpty()) {
            view.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
        } else {
            view.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.linNoData).visibility = View.VISIBLE
        }

        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.color.fully_transparent))

        // Creates a new list from the entered name and shows it in the dialog
        view.findViewById<TextView>(R.id.txtCreate).setOnClickListener {
            // The name is trimmed, so an entry of only spaces counts as empty.
            val strName = view.findViewById<TextInputEditText>(R.id.edtNameYourList).text.toString().trim()
            if (strName.isNotEmpty()) {
                createYourList(strName, object : CreateBigListInterface {
                    // The new list result replaces the shown lists with the whole response,
                    // without the isCompleted filter that getMyList applies.
                    override fun onCreated(type: String, data: List<MyListDataModel>) {
                        view.findViewById<TextInputEditText>(R.id.edtNameYourList).setText("")
                        arrListBigList.clear()
                        arrListBigList.addAll(data)
                        bigListingAdapter.notifyDataSetChanged()
                        view.findViewById<RecyclerView>(R.id.rvBigList).visibility = View.VISIBLE
                        view.findViewById<LinearLayout>(R.id.linNoData).visibility = View.GONE
                    }
                })
            } else {
                Global.showSnackBar(mActivity, getString(R.string.plz_enter_list_name), relDialogMain)
            }
        }

        view.findViewById<ImageView>(R.id.imgClose).setOnClickListener { dialog.dismiss() }

        // The hint is uppercased while the field has focus or holds text, and the divider colour
        // follows the focus state.
        view.findViewById<TextInputEditText>(R.id.edtNameYourList).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    // FocusOut
                    val strText = view.findViewById<TextInputEditText>(R.id.edtNameYourList).text

                    if (strText != null && strText.isNotEmpty()) {
                        view.findViewById<TextInputLayout>(R.id.ilNameYourList).hint = resources.getString(R.string.name_your_list).uppercase(Locale.getDefault())
                    } else {
                        view.findViewById<TextInputLayout>(R.id.ilNameYourList).hint = resources.getString(R.string.name_your_list)
                    }

                    view.findViewById<View>(R.id.viewDivLineNameYourList).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.edit_text_unselected_line))
                } else {
                    view.findViewById<TextInputLayout>(R.id.ilNameYourList).hint = resources.getString(R.string.name_your_list).uppercase(Locale.getDefault())

                    view.findViewById<View>(R.id.viewDivLineNameYourList).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.edit_text_selected_line))
                }
            }
        }
    }
    // endregion

    // region API Call - Create List
    internal fun createYourList(litsName: String, createBigListInterface: CreateBigListInterface) {
        // Creates a list named litsName, passing the name as both of the first two request values.
        // The callback runs only for status 1 with data, and messages go to the dialog's snackbar
        // anchor.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            val req = CreateListRequestModel(litsName, litsName, Global.getUserID(mActivity))

            disposable = Global.apiService.createList("create-big-list?lang=${Global.getLanguage(mActivity)}", req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { res ->
                        hideProgressDialog()
                        if (res != null) {

                            if (res.status != null && res.status == 1) {
                                // Success
                                if (!res.data.isNullOrEmpty()) {
                                    createBigListInterface.onCreated("", res.data!!)
                                }
                            } else {
                                Global.showSnackBar(mActivity, res.message ?: "", relDialogMain)
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), relDialogMain)
                        }
                    },
                    { err ->
                        println("Error:${err.localizedMessage}")
                        hideProgressDialog()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), relDialogMain)
                    }
                )
        }
    }
    // endregion

    // region API Call - Add To Big List
    internal fun addToBigList(myListDataModel: MyListDataModel, dialog: AlertDialog) {
        // Adds the variant, or the product when no variant was chosen, to the picked list, sending
        // list ID 0 when the list has none. The dialog closes on any response or error, and the
        // server's message is shown whether or not the status is 1.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            showProgressDialog(mActivity)

            val req = AddToBigListRequestModel(
                myListDataModel.id ?: 0,
                Global.stringToInt(if (strEntityID.isNullOrEmpty()) strProductID else strEntityID),
                Global.getUserID(mActivity)
            )

            disposable = Global.apiService.addToBigList("add-to-big-list?lang=${Global.getLanguage(mActivity)}", req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        hideProgressDialog()
                        if (it != null) {
                            dialog.dismiss()
                            if (it.status != null && it.status == 1) {
                                // Success
                                Global.showSnackBar(mActivity, it.message ?: "", view!!.findViewById(R.id.relMainHolder))
                            } else {
                                Global.showSnackBar(mActivity, it.message ?: "", view!!.findViewById(R.id.relMainHolder))
                            }
                        } else {
                            Global.showSnackBar(mActivity, resources.getString(R.string.error), view!!.findViewById(R.id.relMainHolder))
                        }
                    },
                    {
                        hideProgressDialog()
                        dialog.dismiss()
                        Global.showSnackBar(mActivity, resources.getString(R.string.error), view!!.findViewById(R.id.relMainHolder))
                    }
                )
        }
    }
    // endregion

   internal fun addOrRemoveWishList(id:Int,brandName:String,productName:String,price:String,isWishListTrue:Boolean, type:String){

      // Global.addOrRemoveWishlist makes the request. For type "productDetails" a success repaints
      // the icon and updates itemInWishlist, and any success then refreshes the carousels' flags
      // from the local wishlist table; a failure only hides the loading dialog.
      showProgressDialog(mActivity)
      val productsList = requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
      Global.addOrRemoveWishlist(mActivity,isWishListTrue,id,brandName, productName,price,productsList,object : AddRemoveInterface{

         override fun onSuccess(wishlistResponseModel: WishlistResponseModel?) {

            hideProgressDialog()

            if (type == "productDetails"){

               if (isWishListTrue){
                  val wishlistIcon = requireView().findViewById<ImageView>(R.id.ivWishlist)
                  wishlistIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
                  productDetailsData?.itemInWishlist = 1
               }else{
                  val wishlistIcon = requireView().findViewById<ImageView>(R.id.ivWishlist)
                  wishlistIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.wishlist_unselected_color))
                  productDetailsData?.itemInWishlist = 0
               }
            }
            updateProductList()
         }

         override fun onFail() {
            hideProgressDialog()
         }
      })
   }

   /**
    * For each carousel item the flag is reset to 0 and set to 1 when a local wishlist entry has
    * the same ID, compared as strings, so with wishlist ID "12" a related product with id 12 gets
    * 1. An empty wishlist clears every flag.
    */
   private fun updateProductList(){

      val arrWishlist = productsDBHelper.getAllWishlistProducts()

      if (arrWishlist.isNotEmpty()) {

         for (rpProduct in arrListRelatedProducts.indices){

            arrListRelatedProducts[rpProduct]?.itemInWishlist = 0

            for (wProduct in arrWishlist.indices){

               if ((arrWishlist[wProduct].productID).toString() == (arrListRelatedProducts[rpProduct]?.id).toString()){
                  arrListRelatedProducts[rpProduct]?.itemInWishlist = 1
               }
            }
         }
         for (rpProduct in arrListFrequentlyBought.indices){

            arrListFrequentlyBought[rpProduct]?.itemInWishlist = 0

            for (wProduct in arrWishlist.indices){

               if ((arrWishlist[wProduct].productID).toString() == (arrListFrequentlyBought[rpProduct]?.id).toString()){
                  arrListFrequentlyBought[rpProduct]?.itemInWishlist = 1

               }
            }
         }
         for (rpProduct in arrListCompareItems.indices){

            arrListCompareItems[rpProduct]?.itemInWishlist = 0

            for (wProduct in arrWishlist.indices){

               if ((arrWishlist[wProduct].productID).toString() == (arrListCompareItems[rpProduct]?.id).toString()){
                  arrListCompareItems[rpProduct]?.itemInWishlist = 1
               }
            }
         }
         for (rpProduct in arrListAlsoNeed.indices){

            arrListAlsoNeed[rpProduct]?.itemInWishlist = 0
            for (wProduct in arrWishlist.indices){

               if ((arrWishlist[wProduct].productID).toString() == (arrListAlsoNeed[rpProduct]?.id).toString()){
                  arrListAlsoNeed[rpProduct]?.itemInWishlist = 1
               }
            }
         }
      }else{

         for (rpProduct in arrListRelatedProducts.indices){
            arrListRelatedProducts[rpProduct]?.itemInWishlist = 0
         }
         for (rpProduct in arrListFrequentlyBought.indices){
            arrListFrequentlyBought[rpProduct]?.itemInWishlist = 0
         }
         for (rpProduct in arrListCompareItems.indices){
            arrListCompareItems[rpProduct]?.itemInWishlist = 0
         }
         for (rpProduct in arrListAlsoNeed.indices){
            arrListAlsoNeed[rpProduct]?.itemInWishlist = 0
         }
      }

      relatedProductsAdapter?.notifyDataSetChanged()
      frequentlyBoughtAdapter?.notifyDataSetChanged()
      compareItemsAdapter?.notifyDataSetChanged()
      alsoNeedAdapter?.notifyDataSetChanged()

   }

   /**
    * Moves the product to the newest place in the recently viewed table: an existing entry is
    * deleted and added again, and a table holding 20 entries drops its first one before the new
    * row is added.
    */
   private fun addRecentlyViewed(){

      val recentlyViewedItems = productsDBHelper.getAllRecentlyViewedItems()

      val isItemPresent = productsDBHelper.isItemPresentInRecentlyViewed(strProductID)

      if (isItemPresent){

         productsDBHelper.deleteItemFromRecentlyViewed(strProductID)
         productsDBHelper.addItemToRecentlyViewed(
            ProductsDataModel(strProductID, strProductName, strBrandName, strProductImage, strFinalPrice,
                              strRegularPrice, strIsSalable, strIsNew, strIsNotify, strRating, strIsCustom)
         )
      }else{

         // Keep at most 20 recently viewed items by dropping the oldest one
         if (recentlyViewedItems.size == 20){

            productsDBHelper.deleteFirstRecentlyViewItem()
            productsDBHelper.addItemToRecentlyViewed(
               ProductsDataModel(strProductID, strProductName, strBrandName, strProductImage, strFinalPrice,
                                 strRegularPrice, strIsSalable, strIsNew, strIsNotify, strRating, strIsCustom)
            )
         }else{

            productsDBHelper.addItemToRecentlyViewed(
               ProductsDataModel(strProductID, strProductName, strBrandName, strProductImage, strFinalPrice,
                                 strRegularPrice, strIsSalable, strIsNew, strIsNotify, strRating, strIsCustom)
            )
         }
      }
   }

   /**
    * A grant for the share request under requestGalleryAccessCode downloads the image when a
    * connection exists and then returns; a denial does nothing.
    */
   override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
   ) {

      if (requestCode == requestGalleryAccessCode) {

         if (grantResults.isNotEmpty()){

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

                  DownloadImage().execute()
               }
            }
         }
         return
      }

      if (requestCode == PERMISSION_REQUEST_CODE) {

         if (grantResults.isNotEmpty()){

            val locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
            val storageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED

            if (locationAccepted && storageAccepted) {

               if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

                  DownloadImage().execute()
               }
            }
         }
      }
   }

   /**
    * The wishlist flags and the cart badge are refreshed on each resume, so changes made on other
    * screens show when the user returns.
    */
   override fun onResume() {

      super.onResume()
      updateProductList()
      mActivity.updateBadge()
   }

   /**
    * Confirms before dialing the number from the product's callUs field; yes opens the dialer with
    * ACTION_DIAL, which needs no call permission and leaves placing the call to the user.
    */
   private fun showCallDialog(){

      val mDialogView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_custom, null)
      val mBuilder = AlertDialog.Builder(mActivity).setView(mDialogView)

      val  mAlertDialog = mBuilder.show()

      mAlertDialog.setCancelable(false)
      mAlertDialog.setCanceledOnTouchOutside(false)
      mAlertDialog.show()

      val alertTitle: TextView = mDialogView.findViewById(R.id.txtAlertTitle)
      alertTitle.text = resources.getString(R.string.alert)

      val alertMessage:TextView = mDialogView.findViewById(R.id.txtAlertMessage)
      alertMessage.text = resources.getString(R.string.make_call_alert, strPhoneNumber)

      val txtPositive:TextView = mDialogView.findViewById(R.id.txtPositive)
      txtPositive.text = resources.getString(R.string.yes)

      val txtNegative:TextView = mDialogView.findViewById(R.id.txtNegative)
      txtNegative.text = resources.getString(R.string.no)

      mDialogView.findViewById<TextView>(R.id.txtAlertMessage).visibility = View.VISIBLE
      mDialogView.findViewById<TextView>(R.id.txtNegative).visibility = View.VISIBLE
      mDialogView.findViewById<View>(R.id.viewVerticalDivLine).visibility = View.VISIBLE
      mDialogView.findViewById<TextView>(R.id.txtAlertTitle).visibility = View.VISIBLE
      mDialogView.findViewById<LinearLayout>(R.id.linButtons).weightSum = 2F

      mDialogView.findViewById<TextView>(R.id.txtAlertTitle).typeface = Global.fontBold
      mDialogView.findViewById<TextView>(R.id.txtAlertMessage).typeface = Global.fontRegular
      mDialogView.findViewById<TextView>(R.id.txtNegative).typeface = Global.fontButton
      mDialogView.findViewById<TextView>(R.id.txtPositive).typeface = Global.fontButton

      mAlertDialog.window!!.setLayout(Global.getDimension(mActivity, 230), ViewGroup.LayoutParams.WRAP_CONTENT)
      mAlertDialog.window!!.setBackgroundDrawable(
         ContextCompat.getDrawable(
            mActivity, R.color.fully_transparent
         )
      )

      mDialogView.findViewById<TextView>(R.id.txtPositive).setOnClickListener {

         mAlertDialog.dismiss()
         val intent = Intent()
         intent.action = Intent.ACTION_DIAL
         intent.data = Uri.parse("tel:$strPhoneNumber")
         startActivity(intent)
      }

      mDialogView.findViewById<TextView>(R.id.txtNegative).setOnClickListener {
         mAlertDialog.dismiss()
      }
   }

   /**
    * A successful login shows the message passed back under "msgToShow" and reloads the product
    * directly, so its wishlist and cart state are fetched for the signed-in user. Code 2296
    * downloads the share image once all-files access is granted on Android 11 and later.
    */
   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)

      if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

         if (data != null) {

            val bundle: Bundle? = data.extras
            Global.showSnackBar(mActivity, bundle?.getString("msgToShow").toString(), requireView().findViewById(R.id.relMainHolder))
         }
         getProductDetails()

      }
      if (requestCode == 2296) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
               if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
                  DownloadImage().execute()
               }
            }
         }
      }
      if (requestCode == ADD_ADDRESS_REQUEST && resultCode == ADD_ADDRESS_RESULT){
         getProductDetails()
      }
   }

    /**
     * Builds and shows the loading dialog only when none exists, so a call while one is open does
     * nothing; back press and outside taps cannot cancel it.
     */
    private fun showProgressDialog(context: Activity) {
        if (progressDialog == null) {
            val inflater = context.layoutInflater
            val progressView = inflater.inflate(R.layout.dialog_loading_bottom_bar, null)

            progressDialog = Dialog(context, R.style.MyTheme)

            progressDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

            progressDialog?.setContentView(progressView)

            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog?.show()
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
            }
        }
    }

    /**
     * Nulls the dialog so the next showProgressDialog builds a new one.
     */
    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            isLoadingShown = false
            progressDialog = null
        }
    }

    /**
     * Disposes only the last stored request; the rest were already disposed with subscriptions in
     * onDestroyView.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }

    /**
     * Called by ConfigAdapter when an option is tapped, and taps on an already selected option are
     * ignored. A first-row choice restarts the variant selection: the second selection is cleared,
     * the entity falls back to the product ID, and changeConfig(1) fetches the new availability.
     */
    override fun onAttributeChange(attributeId: String, attr: Attribute, configType: Int, type: String, position: Int) {
        when (configType) {
            1 -> {
                if (!attr.isSelected) {
                    attributeId1 = attributeId
                    attributeId2 = ""

                    optionId1 = if (attr.optionId == null) "" else attr.optionId.toString()
                    strEntityID = strProductID
                    optionId2 = ""

                    optionValue1 = if (attr.value == null) "" else attr.value
                    optionValue2 = ""

                    val txtAttr1Value = requireView().findViewById<TextView>(R.id.txtAttr1Value)
                    txtAttr1Value.text = optionValue1

                    // The loop below then decides the selection by option ID, leaving only options
                    // with the tapped option ID selected.
                    arrListConfiguration1[position].isSelected = true
                    adapterConfiguration1.notifyDataSetChanged()

                    for (option in arrListConfiguration1) {
                        option.isSelected = false
                        if (option.optionId == attr.optionId)
                            option.isSelected = true
                    }

                    adapterConfiguration1.notifyDataSetChanged()

                    // A new first option invalidates any second option picked before
                    if (arrListConfiguration2?.isNotEmpty() == true) {
                        for (option in arrListConfiguration2)
                            option.isSelected = false

                        adapterConfiguration2.notifyDataSetChanged()
                    }

                    changeConfig(configType)
                }
            }
            else -> {
                // A second-row option must also be enabled. Its IDs get the leading comma, the
                // variant's optionProductId becomes the entity used by the cart and big list, and
                // changeConfig(2) refreshes stock and price; with attribute 142 and option 7,
                // attributeId2 becomes ",142" and optionId2 ",7".
                if (!attr.isSelected && attr.isEnabled) {
                    attributeId2 = "," + attributeId
                    optionId2 = "," + attr.optionId

                    optionValue2 = if (attr.value == null) "" else attr.value

                    val txtAttr2Value = requireView().findViewById<TextView>(R.id.txtAttr2Value)
                    txtAttr2Value.text = optionValue2

                    strEntityID = attr.optionProductId.toString()

                    for (option in arrListConfiguration2) {
                        option.isSelected = false
                        if (option.optionId == attr.optionId)
                            option.isSelected = true
                    }

                    adapterConfiguration2.notifyDataSetChanged()

                    changeConfig(configType)
                }
            }
        }
    }

    /**
     * On each showing the arguments are read again, so the host can set a new productID before
     * showing this fragment; hiding clears the load flag so the next showing reloads.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (arguments != null && arguments?.containsKey("productID") == true)
                productID = arguments?.getString("productID").toString()

            if (arguments != null && arguments?.containsKey("name") == true)
                strProductName = arguments?.getString("name").toString()

            if (arguments != null && arguments?.containsKey("lastTab") == true)
                lastTab = arguments?.getInt("lastTab") ?: 0

            resetAll(productID)

        } else
            isProductDetailsLoaded = false
    }

    /**
     * Clears every field of the previous product and hides the content until the new details
     * arrive. The parameter shadows the strProductID field, which is why the field is cleared
     * through this.
     */
    private fun resetAll(strProductID: String) {
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtProductName).requestFocus()

        /*****************************SET DEFAULT VALUES*******************************/
        productID = strProductID
        productDetailsData = null
        arrListBigList.clear()
        arrListQueAns.clear()
        arrListBanners.clear()
        arrListFilteredQueAns.clear()
        arrListRelatedProducts.clear()
        arrListFrequentlyBought.clear()
        arrListAlsoNeed.clear()
        arrListCompareItems.clear()
        arrListRatingsReviews.clear()

        isWishlistAdded = false
        productType = ""
        strProductName = ""
        isSalable = 0
        isNotify = 0
        strDescription = ""
        strShortDescription = ""
        strRegularPrice = ""
        strIsSalable = ""
        strIsNew = ""
        strSku = ""
        strIsNotify = ""
        strRating = ""
        strFinalPrice = ""
        strBrandName = ""
        strEntityID = ""
        strWidths = "0"
        strQuantity = "0"
        strFixedWidth = "0"
        strIsRunningMeter = "0"
        strLengths = "0"
        strRemainingQty = 0
        this.strProductID = ""
        strProductImage = ""
        strShipping = ""
        strPhoneNumber = ""
        strDeliveryCharge = ""
        strInstallationCharge = ""
        strRatings = ""
        isLoadingShown = false

        isColorPresent = false
        isSizePresent = false
        colorCount = 0

        strColorValue = ""
        strSizeValue = ""
        strSizeOptionCode = ""
        strSizeAttributeCode = ""
        strColorOptionCode = ""
        strColorAttributeCode = ""
        strColorName = ""
        strSizeName = ""
        strHexColorCode = ""

        branchIoLink = ""
        attributeId1 = ""
        attributeId2 = ""

        arrayListColorView?.clear()
        arrayListSizeView?.clear()
        allSizesAttribute?.clear()

        arrListConfiguration1?.clear()
        arrListConfiguration2?.clear()
        configurable_option?.clear()

        optionId1 = ""
        optionValue1 = ""
        optionValue2 = ""
        optionId2 = ""

        attributeValue1 = ""
        attributeValue2 = ""

        anim = AlphaAnimation(0.0f, 1.0f)

        // Only the first reset after the flag was cleared starts the request.
        if (!isProductDetailsLoaded) {
            isProductDetailsLoaded = true
            getProductDetails()
        }
    }

    /**
     * ShopInterface click from the brands row: opens the listing for the tapped brand, passing its
     * ID as text through Global.intToString.
     */
    override fun onClickEvent(type: String, positions: Int) {
        val intent = Intent(mActivity, ProductListingActivity::class.java)
        intent.putExtra("strTitle", arrListBrands[positions]?.name ?: "")
        intent.putExtra("brandID", Global.intToString(arrListBrands[positions]?.id))
        intent.putExtra("isFrom", "brands")
        startActivity(intent)
    }

    // Downloads the product image and shares it with the name and link; shares text only when no image can be saved
    private inner class DownloadImage : AsyncTask<String, Void, Bitmap?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // The loading dialog shows on the main thread before the background download begins.
            showProgressDialog(mActivity)
        }

        /**
         * The image URL comes from strProductImage rather than from the task's arguments. Any
         * failure, an empty URL included, leaves the bitmap null, and use closes the stream.
         */
        override fun doInBackground(vararg URL: String?): Bitmap? {
            val imageURL: String?
            var bitmap: Bitmap? = null
            try {
                imageURL = strProductImage
                val `in` = java.net.URL(imageURL).openStream()
                bitmap = `in`.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
            }

            return bitmap
        }

        /**
         * Back on the main thread, the bitmap is saved to the media store and the returned URI is
         * attached to the share intent; with no bitmap or no saved path the share is text only.
         */
        override fun onPostExecute(result: Bitmap?) {
            hideProgressDialog()
            val path = if (result != null)
                MediaStore.Images.Media.insertImage(mActivity.contentResolver, result, strProductName, null)
            else null
            if (path != null) {
                val screenshotUri = Uri.parse(path)
                val share = Intent(Intent.ACTION_SEND)
                share.putExtra(Intent.EXTRA_SUBJECT, strProductName)
                share.putExtra(Intent.EXTRA_TEXT, strProductName + "\n" + branchIoLink)
                share.putExtra(Intent.EXTRA_STREAM, screenshotUri)
                share.type = "image/*"
                startActivity(Intent.createChooser(share, "Share Data"))
            } else {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_SUBJECT, strProductName)
                share.putExtra(Intent.EXTRA_TEXT, strProductName + "\n" + branchIoLink)
                startActivity(Intent.createChooser(share, "Share Data"))
            }

        }
    }
}

// The fragment runs in HomeActivity or in ProductDetailActivity; these send each host call to the host it runs in.
internal fun BaseActivity.loadProductDetailsFragment(id: String, title: String, lastTab: Int, fromProductDetails: Boolean) {
    // With this smart cast to HomeActivity, a HomeActivity member with the same signature takes
    // precedence over this extension in Kotlin's call resolution. Other hosts get a new
    // ProductDetailActivity with the ID and name, and lastTab and fromProductDetails are not
    // passed there.
    if (this is HomeActivity) loadProductDetailsFragment(id, title, lastTab, fromProductDetails)
    else startActivity(Intent(this, ProductDetailActivity::class.java).putExtra("productID", id).putExtra("strName", title))
}

/**
 * A host that is neither of the two named activities gets no badge update, since the safe cast
 * yields null.
 */
internal fun BaseActivity.updateBadge() {
    if (this is HomeActivity) updateBadge() else (this as? ProductDetailActivity)?.updateCartCount()
}

/**
 * Hosts other than HomeActivity open CartActivity instead of switching tabs.
 */
internal fun BaseActivity.clickCartTab() {
    if (this is HomeActivity) clickCartTab() else startActivity(Intent(this, CartActivity::class.java))
}
