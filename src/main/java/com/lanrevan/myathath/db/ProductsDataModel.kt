/*
 * A plain holder for one product's data, with every value kept as a String. Three constructors
 * fill different subsets of the fields: one sets only the ID, one sets the listing fields (name,
 * brand, image, prices and flags), and one sets the variant, stock, charge and dimension fields.
 * Any field a constructor skips keeps its declared default. That default is an empty string, or
 * "0" for the flag-like fields, so reading a field never yields null.
 */
package com.lanrevan.myathath.db

class ProductsDataModel {
    /**
     * productID is the only field with no default, so every constructor has to assign it.
     */
    var productID: String
    var entityID = ""
    var name = ""
    var brand = ""
    var image = ""
    var quantity = ""
    var finalPrice = ""
    var regularPrice = ""
    var remainingQuantity = ""
    var sizeValue = ""
    var colorValue = ""
    var sizeOptionCode = ""
    var sizeAttributeCode = ""
    var colorOptionCode = ""
    var colorAttributeCode = ""
    var colorName = ""
    var sizeName = ""
    var deliveryCharge = ""
    var installationCharge = ""
    var hexColor = ""
    var fixedWidth = ""
    var runningMeter = ""
    var widths = ""
    var lengths = ""
    /**
     * These fields default to the string "0" instead of "", so a model built without them still
     * holds a numeric-looking value.
     */
    var itemInWishlist = "0"
    var isNotify = "0"
    var isNew = "0"
    var customMade = "0"
    var isSaleable = "0"
    var avgRatingPoint = "0"

    constructor(productID: String) {
        this.productID = productID
    }

    /**
     * Arguments are positional Strings, so callers must keep this exact order; note that isSalable
     * comes before isNew and isNew before isNotify. Variant, stock and charge fields stay empty.
     */
    constructor(
        productID: String,
        name: String,
        brand: String,
        image: String,
        finalPrice: String,
        regularPrice: String,
        isSalable: String,
        isNew: String,
        isNotify: String,
        avgRatingPoint: String,
        customMade: String,
    ) {
        this.productID = productID
        this.name = name
        this.brand = brand
        this.image = image
        this.finalPrice = finalPrice
        this.regularPrice = regularPrice
        // The parameter is spelled isSalable and the field isSaleable, so the names don't clash
        // and no this. prefix is needed.
        isSaleable = isSalable
        this.isNotify = isNotify
        this.isNew = isNew
        this.avgRatingPoint = avgRatingPoint
        this.customMade = customMade
    }

    /**
     * This constructor sets every field except the "0"-defaulted flags, which keep their defaults.
     */
    constructor(
        productID: String,
        entityID: String,
        name: String,
        brand: String,
        image: String,
        quantity: String,
        finalPrice: String,
        regularPrice: String,
        remainingQuantity: String,
        sizeValue: String, colorValue: String, sizeOptionCode: String,
        sizeAttributeCode: String, colorOptionCode: String, colorAttributeCode: String, colorName: String, sizeName: String,
        deliveryCharge: String, installationCharge: String, hexColor: String,
        strFixedWidth: String,
        strIsRunningMeter: String,
        strWidths: String,
        strLengths: String,
    ) {
        this.productID = productID
        this.entityID = entityID
        this.name = name
        this.brand = brand
        this.image = image
        this.quantity = quantity
        this.finalPrice = finalPrice
        this.regularPrice = regularPrice
        this.remainingQuantity = remainingQuantity
        this.sizeValue = sizeValue
        this.colorValue = colorValue
        this.sizeOptionCode = sizeOptionCode
        this.sizeAttributeCode = sizeAttributeCode
        this.colorOptionCode = colorOptionCode
        this.colorAttributeCode = colorAttributeCode
        this.colorName = colorName
        this.sizeName = sizeName
        this.deliveryCharge = deliveryCharge
        this.installationCharge = installationCharge
        this.hexColor = hexColor
        // The str-prefixed parameters map onto unprefixed fields; strIsRunningMeter is stored in
        // runningMeter.
        fixedWidth = strFixedWidth
        runningMeter = strIsRunningMeter
        widths = strWidths
        lengths = strLengths
    }

}
