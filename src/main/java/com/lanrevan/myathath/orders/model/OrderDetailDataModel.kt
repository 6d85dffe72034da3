/*
 * Holds the details of one order as an immutable value, covering amounts, status, recipient and
 * shipping data, payment, wallet and coupon records, and the ordered items, which reuse the
 * product detail model.
 */
package com.lanrevan.myathath.orders.model

import com.lanrevan.myathath.product_details.model.ProductDetailDataModel

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * values and callers must handle absent fields; equality, hashCode and copy cover all properties.
 */
data class OrderDetailDataModel(
    val baseCurrencyName: String? = null,
    val codCost: Double? = null,
    val createdDate: String? = null,
    val installationPrice: Double? = null,
    val deliveryCharge: Double? = null,
    val isCouponApplied: Int? = null,
    val discountPrice: Double? = null,
    val wallet: WalletModel? = null,
    val coupon: CouponModel? = null,
    val id: Int? = null,
    val isCancelActive: Int? = null,
    val isReturnActive: Int? = null,
    val items: List<ProductDetailDataModel>? = null,
    val orderNumber: String? = null,
    val paymentDetails: PaymentDetails? = null,
    val paymentMode: String? = null,
    val recipientName: String? = null,
    val recipientPhone: String? = null,
    val shippingAddress: ShippingAddress? = null,
    val status: String? = null,
    val statusColor: String? = null,
    val statusId: Int? = null,
    val isGift: String? = null,
    val hideInvoice: String? = null,
    val receiverName: String? = null,
    val receiverPhone: String? = null,
    val message: String? = null,
    val isBigList: Int? = null,
    val bigListOwnerName: String? = null,
    val bigListTitle: String? = null,
    val subTotal: Double? = null,
    val total: Double? = null,
    val vatCharges: Double? = null
)
