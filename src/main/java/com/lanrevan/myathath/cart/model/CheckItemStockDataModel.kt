/*
 * Holds one checkout snapshot: cart, order details, addresses, payment types, price breakdown,
 * coupon, wallet, gift details and the payment URLs, in a single Serializable data class. Every
 * property is nullable and defaults to null, so a partly filled response still builds, and callers
 * must null-check each field before use.
 */
package com.lanrevan.myathath.cart.model

import com.lanrevan.myathath.account_balance.model.GiftCardModel
import java.io.Serializable

/**
 * Java serialization of an instance only succeeds if every non-null nested value is itself
 * Serializable; any that is not makes writing the object throw NotSerializableException.
 * giftCardModel is the only var, so it can be set after construction, but because it is a
 * constructor property it still feeds the generated equals, hashCode and copy, and changing it
 * changes the object's hash.
 */
data class CheckItemStockDataModel  (

  val cart                : Cart?                                     = null,
  val orderDetails        : PlaceOrderDetailsModel?                   = null,
  val defaultAddress      : CheckItemStockDefaultAddressModel?        = null,
  val totalAddresses      : Int?                                      = null,
  val paymentTypes        : List<CheckItemStockPaymentMethods>?       = null,
  val baseCurrencyName    : String?                                   = null,
  val subTotal            : Double?                                   = null,
  val total               : Double?                                   = null,
  val paymentMode         : String?                                   = null,
  val deliveryCharges     : Double?                                   = null,
  val products            : ArrayList<CheckItemStockItemModel>?       = null,
  val codCost             : Double?                                   = null,
  val deliveryOptions     : List<CheckItemStockDeliveryOptionModel>?  = null,
  val vatPct              : Double?                                   = null,
  val vatCharges          : Double?                                   = null,
  val isCouponApplied     : Int?                                      = null,
  val coupon              : CheckItemStockCouponModel?                = null,
  val discountPrice       : Double?                                   = null,
  val installationPrice   : Double?                                   = null,
  val wallet              : CheckItemStockWalletModel?                = null,
  val paymentUrl          : String?                                   = null,
  val successUrl          : String?                                   = null,
  val isGift              : String?                                   = null,
  val hideInvoice         : String?                                   = null,
  val receiverName        : String?                                   = null,
  val receiverPhone       : String?                                   = null,
  val message             : String?                                   = null,
  val errorUrl            : String?                                   = null,
  var giftCardModel: GiftCardModel? = null,
  val shippingAddress     : CheckItemStockDefaultAddressModel?        = null


) : Serializable {

}
