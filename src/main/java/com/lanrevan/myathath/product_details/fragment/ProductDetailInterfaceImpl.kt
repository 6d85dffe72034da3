/*
 * Routes the click events of the four product lists on the product detail screen back into
 * ProductDetailsFragment. Each event names a list and an action. "openProduct" opens the tapped
 * item through the hosting activity. "wishlist" adds the item to the wishlist or removes it, or
 * sends a signed-out user to the login page. All data is read from the fragment's lists, so
 * position must index the list the event names. Any other type or subType is ignored.
 */
package com.lanrevan.myathath.product_details.fragment

import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.product_details.interfaces.ProductDetailInterface

// Handles clicks on the related, frequently bought, might-also-need and compare lists
internal class ProductDetailInterfaceImpl(val fragment: ProductDetailsFragment) :
    ProductDetailInterface {
    /**
     * type picks one of the fragment's four lists and subType the action; position is the row in
     * that list, e.g. ("might_also_need", "wishlist", 2) acts on arrListAlsoNeed[2].
     */
    override fun onClickEvent(type: String, subType: String, position: Int) {
        // with(fragment) lets the branches read mActivity, lastTab, the lists and the helper
        // methods as if they were members here.
        with(fragment) {
            // The four type checks are separate ifs, not else-ifs, but a type can equal only one
            // string, so at most one branch runs.
            if (type == "related_product") {
                if (subType == "openProduct") {
                    // The id goes through Global.intToString, a null name becomes "", and the
                    // fragment's lastTab is passed on along with true.
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListRelatedProducts[position]?.id
                        ), arrListRelatedProducts[position]?.name ?:"",lastTab,true
                    )
                } else if (subType == "wishlist") {
                    // Both wishlist actions need a signed-in user, and this check runs before the
                    // row's flag is read.
                    if (Global.isUserLoggedIn(mActivity)) {
                        // A flag of 0 leads to the call with true, which adds the item; any other
                        // value takes the else branch, which passes false to remove it.
                        if (arrListRelatedProducts[position]?.itemInWishlist == 0) {
                            // Missing fields fall back to 0 for the id and "" for brand, name and
                            // price; the last argument tags the source as "related", not the type
                            // string "related_product".
                            addOrRemoveWishList(
                                arrListRelatedProducts[position]?.id
                                ?: 0,
                                arrListRelatedProducts[position]?.brand?.name
                                    ?: "",
                                arrListRelatedProducts[position]?.name ?: "",
                                arrListRelatedProducts[position]?.finalPrice
                                    ?: "",
                                true,
                                "related"
                            )
                        } else {
                            addOrRemoveWishList(
                                arrListRelatedProducts[position]?.id
                                    ?: 0,
                                arrListRelatedProducts[position]?.brand?.name
                                    ?: "",
                                arrListRelatedProducts[position]?.name ?: "",
                                arrListRelatedProducts[position]?.finalPrice
                                    ?: "",
                                false,
                                "related"
                            )
                        }
                    } else {
                        // A signed-out user goes to the login page and the wishlist is left
                        // unchanged.
                        goToLoginPage()
                    }
                }
            }
            // The same two actions for the frequently bought list, whose wishlist source tag
            // matches its type string.
            if (type == "frequently_bought_product") {
                if (subType == "openProduct") {
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListFrequentlyBought[position]?.id
                        ), arrListFrequentlyBought[position]?.name ?:"" ,lastTab,true
                    )
                } else if (subType == "wishlist") {
                    if (Global.isUserLoggedIn(mActivity)) {
                        if (arrListFrequentlyBought[position]?.itemInWishlist == 0) {
                            addOrRemoveWishList(
                                arrListFrequentlyBought[position]?.id
                                    ?: 0,
                                arrListFrequentlyBought[position]?.brand?.name
                                    ?: "",
                                arrListFrequentlyBought[position]?.name ?: "",
                                arrListFrequentlyBought[position]?.finalPrice
                                    ?: "",
                                true,
                                "frequently_bought_product"
                            )
                        } else {
                            // The remove call differs from the add call only in its false flag.
                            addOrRemoveWishList(
                                arrListFrequentlyBought[position]?.id
                                    ?: 0,
                                arrListFrequentlyBought[position]?.brand?.name
                                    ?: "",
                                arrListFrequentlyBought[position]?.name ?: "",
                                arrListFrequentlyBought[position]?.finalPrice
                                    ?: "",
                                false,
                                "frequently_bought_product"
                            )
                        }
                    } else {
                        goToLoginPage()
                    }
                }
            }
            // Might-also-need rows read arrListAlsoNeed, and the tag passed on is again the type
            // string itself.
            if (type == "might_also_need") {
                if (subType == "openProduct") {
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListAlsoNeed[position]?.id
                        ), arrListAlsoNeed[position]?.name ?:"",lastTab,true
                    )
                } else if (subType == "wishlist") {
                    if (Global.isUserLoggedIn(mActivity)) {
                        // The same 0 test as the other lists decides between adding and removing.
                        if (arrListAlsoNeed[position]?.itemInWishlist == 0) {
                            addOrRemoveWishList(
                                arrListAlsoNeed[position]?.id
                                    ?: 0,
                                arrListAlsoNeed[position]?.brand?.name ?: "",
                                arrListAlsoNeed[position]?.name ?: "",
                                arrListAlsoNeed[position]?.finalPrice ?: "",
                                true,
                                "might_also_need"
                            )
                        } else {
                            addOrRemoveWishList(
                                arrListAlsoNeed[position]?.id
                                    ?: 0,
                                arrListAlsoNeed[position]?.brand?.name ?: "",
                                arrListAlsoNeed[position]?.name ?: "",
                                arrListAlsoNeed[position]?.finalPrice ?: "",
                                false,
                                "might_also_need"
                            )
                        }
                    } else {
                        goToLoginPage()
                    }
                }
            }
            // Compare rows read arrListCompareItems with the tag "compare_similar_items".
            if (type == "compare_similar_items") {
                if (subType == "openProduct") {
                    // Opening a compared item uses the same arguments as the other lists, read
                    // from arrListCompareItems.
                    mActivity.loadProductDetailsFragment(
                        Global.intToString(
                            arrListCompareItems[position]?.id
                        ), arrListCompareItems[position]?.name ?:"",lastTab,true
                    )
                } else if (subType == "wishlist") {
                    if (Global.isUserLoggedIn(mActivity)) {
                        if (arrListCompareItems[position]?.itemInWishlist == 0) {
                            addOrRemoveWishList(
                                arrListCompareItems[position]?.id ?: 0,
                                arrListCompareItems[position]?.brand?.name ?: "",
                                arrListCompareItems[position]?.name ?: "",
                                arrListCompareItems[position]?.finalPrice ?: "",
                                true,
                                "compare_similar_items"
                            )
                        } else {
                            addOrRemoveWishList(
                                arrListCompareItems[position]?.id ?: 0,
                                arrListCompareItems[position]?.brand?.name ?: "",
                                arrListCompareItems[position]?.name ?: "",
                                arrListCompareItems[position]?.finalPrice ?: "",
                                false,
                                "compare_similar_items"
                            )
                        }
                    } else {
                        // The same login redirect as the other lists; nothing else happens for
                        // this tap.
                        goToLoginPage()
                    }
                }
            }
        }
    }
}
