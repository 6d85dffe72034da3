package com.lanrevan.myathath.product_details.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lanrevan.myathath.R
import com.lanrevan.myathath.db.DBHelper
import com.lanrevan.myathath.db.ProductsDataModel
import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.helper.NetworkUtil
import com.lanrevan.myathath.home.activity.HomeActivity
import com.lanrevan.myathath.my_wishlist.interfaces.AddRemoveInterface
import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel
import com.lanrevan.myathath.product_details.adapter.CompareSimilarItemsAdapter
import com.lanrevan.myathath.product_details.adapter.FrequentlyBoughtProductAdapter
import com.lanrevan.myathath.product_details.adapter.RelatedProductsAdapter
import com.lanrevan.myathath.product_details.adapter.YouMightAlsoNeedAdapter
import com.lanrevan.myathath.product_details.interfaces.AttributeInterface
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel
import com.lanrevan.myathath.shops.interfaces.ShopInterface

class ProductDetailsFragment : Fragment(), AttributeInterface, ShopInterface {

   internal lateinit var mActivity: HomeActivity

   internal var strProductID: String = ""

   private lateinit var productsDBHelper:DBHelper

   private val PERMISSION_REQUEST_CODE = 200
   private val LOGIN_REQUEST_CODE = 0
   private val ADD_ADDRESS_REQUEST = 0
   private val ADD_ADDRESS_RESULT = 0
   private val requestGalleryAccessCode = 100

   private var arrListRelatedProducts: ArrayList<ProductDetailDataModel?> = ArrayList()
   private var arrListFrequentlyBought: ArrayList<ProductDetailDataModel?> = ArrayList()
   private var arrListAlsoNeed: ArrayList<ProductDetailDataModel?> = ArrayList()
   private var arrListCompareItems: ArrayList<ProductDetailDataModel?> = ArrayList()

   private var productDetailsData: ProductDetailDataModel? = null

   private var relatedProductsAdapter: RelatedProductsAdapter? = null
   private var frequentlyBoughtAdapter: FrequentlyBoughtProductAdapter? = null
   private var compareItemsAdapter: CompareSimilarItemsAdapter? = null
   private var alsoNeedAdapter: YouMightAlsoNeedAdapter? = null
   private var strProductName: String = ""
   private var strBrandName: String = ""
   private var strProductImage: String = ""
   private var strFinalPrice: String = ""
   private var strRegularPrice: String = ""
   private var strIsSalable: String = ""
   private var strIsNew: String = ""
   private var strIsCustom: String = ""
   private var strIsNotify: String = ""
   private var strRating: String = ""
   private var strPhoneNumber: String = ""

   private fun addOrRemoveWishList(id:Int,brandName:String,productName:String,price:String,isWishListTrue:Boolean, type:String){

      showProgressDialog(mActivity)
      val productsList = requireView().findViewById<RelativeLayout>(R.id.relMainHolder)
      Global.addOrRemoveWishlist(mActivity,isWishListTrue,id,brandName, productName,price,productsList,object : AddRemoveInterface{

         override fun onSuccess(wishlistResponseModel: WishlistResponseModel) {

            hideProgressDialog()

            // Only the "productDetails" type updates the main wishlist icon and this product's own
            // flag. Every type refreshes the lists below.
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
            // List flags come from the wishlist stored in productsDBHelper, not from
            // isWishListTrue.
            updateProductList()
         }

         override fun onFail() {
            // On failure only the progress dialog closes, and the icon and flags stay as they
            // were.
            hideProgressDialog()
         }
      })
   }

   private fun updateProductList(){

      val arrWishlist = productsDBHelper.getAllWishlistProducts()

      if (arrWishlist.isNotEmpty()) {

         // Each flag is reset to 0 first and set to 1 only when a wishlist row matches, so items
         // no longer in the wishlist lose their mark. The work is the list size times the wishlist
         // size.
         for (rpProduct in arrListRelatedProducts.indices){

            arrListRelatedProducts[rpProduct]?.itemInWishlist = 0

            for (wProduct in arrWishlist.indices){

               // IDs are compared as strings so the database productID and the model id match
               // regardless of their types. A null model entry is turned into the text "null"
               // before comparing.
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

         // With an empty wishlist every flag is cleared directly, without the inner scan.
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

      // Adapters are notified only after all four lists are updated. Adapters that are still null
      // are skipped.
      relatedProductsAdapter?.notifyDataSetChanged()
      frequentlyBoughtAdapter?.notifyDataSetChanged()
      compareItemsAdapter?.notifyDataSetChanged()
      alsoNeedAdapter?.notifyDataSetChanged()

   }

   private fun addRecentlyViewed(){

      // This list is read before any delete and is used only to check its size against the cap.
      val recentlyViewedItems = productsDBHelper.getAllRecentlyViewedItems()

      val isItemPresent = productsDBHelper.isItemPresentInRecentlyViewed(strProductID)

      // An item already present is deleted and then added again, so it is stored once and becomes
      // the latest entry.
      if (isItemPresent){

         productsDBHelper.deleteItemFromRecentlyViewed(strProductID)
         productsDBHelper.addItemToRecentlyViewed(
            ProductsDataModel(strProductID, strProductName, strBrandName, strProductImage, strFinalPrice,
                              strRegularPrice, strIsSalable, strIsNew, strIsNotify, strRating, strIsCustom)
         )
      }else{

         // Keep at most 20 recently viewed items by dropping the oldest one
         if (recentlyViewedItems.size == 20){

            // Re-viewed items never reach this branch, so a delete plus an add keeps the count at
            // 20.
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

   override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
   ) {

      // The gallery request returns here, so it is never handled as the two-permission request
      // below.
      if (requestCode == requestGalleryAccessCode) {

         if (grantResults.isNotEmpty()){

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               // The download starts only when the connectivity status is non-zero. Otherwise the
               // granted permission has no visible effect.
               if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

                  DownloadImage().execute()
               }
            }
         }
         return
      }

      if (requestCode == PERMISSION_REQUEST_CODE) {

         if (grantResults.isNotEmpty()){

            // The code reads result 0 as location and result 1 as storage. Both must be granted
            // before the download starts.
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

   override fun onResume() {

      super.onResume()
      // Flags are rebuilt from the database each time the fragment resumes, so wishlist changes
      // made while it was paused show up.
      updateProductList()
      mActivity.updateBadge()
   }

   private fun showCallDialog(){

      val mDialogView = LayoutInflater.from(mActivity).inflate(R.layout.alert_dialog_custom, null)
      val mBuilder = AlertDialog.Builder(mActivity).setView(mDialogView)

      val  mAlertDialog = mBuilder.show()

      // The dialog can be closed only through its Yes or No buttons.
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
         // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user,
         // so no call permission is needed.
         intent.action = Intent.ACTION_DIAL
         intent.data = Uri.parse("tel:$strPhoneNumber")
         startActivity(intent)
      }

      mDialogView.findViewById<TextView>(R.id.txtNegative).setOnClickListener {
         mAlertDialog.dismiss()
      }
   }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)

      if (requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

         if (data != null) {

            val bundle: Bundle? = data.extras
            Global.showSnackBar(mActivity, bundle?.getString("msgToShow").toString(), requireView().findViewById(R.id.relMainHolder))
         }
         // Details reload after any successful login. The snackbar appears only when the result
         // carries data.
         getProductDetails()

      }
      if (requestCode == 2296) {
         // Environment.isExternalStorageManager exists only from Android 11 (API 30). On older
         // versions this request code does nothing.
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
}
