/*
 * Groups a big list's products, gift cards, default address, order number and money fields
 * (charges, discount, wallet, subtotal, total, VAT) with coupon and payment details in one value.
 * Every property is nullable and defaults to null, so any field left unset stays null and readers
 * must null-check each one.
 */
package com.lanrevan.myathath.list_details.model

import com.lanrevan.myathath.account_balance.model.GiftCardModel
import com.lanrevan.myathath.cart.model.CheckItemStockDefaultAddressModel
import com.lanrevan.myathath.orders.model.CouponModel
import com.lanrevan.myathath.orders.model.PaymentDetails
import com.lanrevan.myathath.orders.model.WalletModel
import com.lanrevan.myathath.product_details.model.ProductDetailDataModel

import java.util.ArrayList

/**
 * The amounts are separate Double values, and nothing here derives total from subtotal and
 * charges, so each is read as given. isCouponApplied is an Int, not a Boolean.
 */
data class BigListDetailDataModel(
    val products: ArrayList<ProductDetailDataModel>? = null,
    val giftCards: ArrayList<GiftCardModel>? = null,
    val bigList: BigListDetails? = null,
    val walletAmount: Double? = null,
    val defaultAddress: CheckItemStockDefaultAddressModel? = null,
    val orderNumber: String? = null,
    val installationPrice: Double? = null,
    val deliveryCharge: Double? = null,
    val isCouponApplied: Int? = null,
    val discountPrice: Double? = null,
    val wallet: WalletModel? = null,
    val coupon: CouponModel? = null,
    val statusColor: String? = null,
    val statusId: Int? = null,
    val subTotal: Double? = null,
    val total: Double? = null,
    val codCost: Double? = null,
    val paymentMode: String? = null,
    val paymentDetails: PaymentDetails? = null,
    val vatCharges: Double? = null
)
