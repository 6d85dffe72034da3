/*
 * Handles clicks from a product row of one home collection group on behalf of HomeFragment. A
 * product click opens product details through fragment.mActivity, reading the product from the
 * fragment's arrListcollectionGroup at groupPosition. A wishlist click reads the product from
 * items and calls addOrRemoveWishList, or goToLoginPage for a logged-out user. Any other type is
 * ignored.
 */
package com.lanrevan.myathath.home.fragment

import android.content.Context

import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.home.interfaces.HomeInterface
import com.lanrevan.myathath.home.model.HomeCollectionModel

class ProductsRecyclerHomeListener(
        private val items: ArrayList<HomeCollectionModel>,
        private val fragment: HomeFragment,
        private val imageWidth: Int,
        private val imageHeight: Int,
        private val imageMargin: Int,
        private val topMargin: Int,
        private val bottomMargin: Int,
        private val hideCollectionTitle: Int,
        private val hideCollectionSubTitle: Int,
        private val textAlignment: String,
        private val showShadow: Int,
        private val groupPosition: Int
) : HomeInterface {
    /**
     * Does nothing; only onClickEvent reacts to clicks.
     */
    override fun onHomeClick(type: String, title: String, id: String, externalUrl: String, navImg: String, bgImg: String) {
    }

    override fun onClickEvent(type: String, positions: Int) {

        if (type == "productClick") {

            // The id is looked up in the group's collection, not in items, and converted with
            // Global.intToString; a missing name becomes an empty string.
            fragment.mActivity
                    .loadProductDetailsFragment(Global.intToString(fragment.arrListcollectionGroup
                            ?.get(groupPosition)
                            ?.collection?.get(positions)?.id), fragment.arrListcollectionGroup
                            ?.get(groupPosition)
                            ?.collection?.get(positions)?.name ?: "", 0, false)
        } else if (type == "wishlistClick") {

            // The !! throws if the login check returns null.
            if (Global.isUserLoggedIn(fragment.mActivity as Context)!!) {

                // A nonzero itemInWishlist passes false to addOrRemoveWishList and zero passes
                // true; a missing id, brand name, name or price falls back to 0 or an empty
                // string.
                if (items[positions]?.itemInWishlist != 0) {

                    var id = items[positions]?.id ?: 0
                    var brandName = items[positions]?.brand?.name ?: ""
                    var productName = items[positions]?.name ?: ""
                    var finalPrice = items[positions]?.finalPrice ?: ""

                    fragment.addOrRemoveWishList(id, brandName, productName, finalPrice, false)

                } else {

                    var id = items[positions]?.id ?: 0
                    var brandName = items[positions]?.brand?.name ?: ""
                    var productName = items[positions]?.name ?: ""
                    var finalPrice = items[positions]?.finalPrice ?: ""

                    fragment.addOrRemoveWishList(id, brandName, productName, finalPrice, true)

                }


            } else {

                // No wishlist call is made before login.
                fragment.goToLoginPage()

            }

        }


    }


    /**
     * Does nothing for this listener.
     */
    override fun onRoomIdeasClickEvent(type: String, positions: Int, tagPosition: Int) {

    }
}
