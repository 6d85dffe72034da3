/*
 * Keeps the app's cart, wishlist, recently viewed items and recent searches in one local SQLite
 * database, with every column stored as text. DBHelper builds the four tables in onCreate and
 * drops and rebuilds them all in onUpgrade. Each public method opens the database, runs one
 * insert, update, delete or select, and then closes the connection, so no connection stays open
 * between calls. Cart and wishlist rows are looked up mostly by product_entity_id, which takes
 * product_id on insert when the product has no entity id. Most readers recreate their table and
 * return an empty result when their select throws SQLiteException.
 */
package com.lanrevan.myathath.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.lanrevan.myathath.helper.Global
import com.lanrevan.myathath.search.model.SearchDataModel

/**
 * SQLiteOpenHelper is given DATABASE_NAME and DATABASE_VERSION. It calls onCreate the first time
 * the file is opened and onUpgrade when the stored version is lower than DATABASE_VERSION. Each
 * call to writableDatabase or readableDatabase after close() opens the file again.
 */
class DBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * The recent search table is built here as well. getAllRecentSearch also creates it on demand
     * when its query throws.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // The order of these four statements does not matter, because no table refers to another.
        // None of them uses IF NOT EXISTS, so each one throws if its table is already there.
        db.execSQL(SQL_CREATE_CART_ENTRIES)
        db.execSQL(SQL_CREATE_WISHLIST_ENTRIES)
        db.execSQL(SQL_CREATE_RECENTLY_VIEWED_ENTRIES)
        db.execSQL(SQL_CREATE_S_ENTRIES)
    }

    /**
     * Nothing is migrated. Raising the version wipes every stored row. For example, a device
     * holding version 5 data that opens with DATABASE_VERSION 6 starts with an empty cart,
     * wishlist, recently viewed list and search list.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(SQL_DELETE_CART_ENTRIES)
        db.execSQL(SQL_DELETE_WISHLIST_ENTRIES)
        db.execSQL(SQL_DELETE_RECENTLY_VIEWED_ENTRIES)
        // The recent search table is dropped here too, and the onCreate call below builds it
        // again.
        db.execSQL(SQL_DELETE_RECENT_SEARCHES)
        // This runs after all four drops, because the CREATE statements have no IF NOT EXISTS and
        // would fail on a table that still existed.
        onCreate(db)
    }

    /**
     * Inserts one cart row built from the product and turns each null field into an empty string.
     * No existing row is looked up first. Because insert's result is ignored, the method returns
     * true in every case, including when SQLite refuses the row.
     */
    @Throws(SQLiteConstraintException::class)
    fun addProductToCart(product: ProductsDataModel): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_PRODUCT_ID, (product.productID) ?: "")
        // The entity id falls back to the product id. For example, productID "12" with an empty or
        // null entityID stores "12" in both columns, so entity id lookups still find the row. The
        // column is left NULL only when both values are null.
        values.put(COLUMN_PRODUCT_ENTITY_ID, if(product.entityID.isNullOrEmpty()) product.productID else product.entityID)
        values.put(COLUMN_PRODUCT_NAME, (product.name) ?: "")
        values.put(COLUMN_PRODUCT_BRAND, (product.brand) ?: "")
        values.put(COLUMN_PRODUCT_REGULAR_PRICE, (product.regularPrice) ?: "")
        values.put(COLUMN_PRODUCT_IMAGE, (product.image) ?: "")
        // An empty quantity stored here makes Integer.parseInt throw later in totalQtyCount, which
        // then reports 0 for the whole cart.
        values.put(COLUMN_PRODUCT_QTY, (product.quantity) ?: "")
        values.put(COLUMN_PRODUCT_FINAL_PRICE, (product.finalPrice) ?: "")
        values.put(COLUMN_PRODUCT_REMAINING_QTY, (product.remainingQuantity) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_VALUE, (product.colorValue) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_VALUE, (product.sizeValue) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_OPTION_CODE, (product.sizeOptionCode) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE, (product.sizeAttributeCode) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_OPTION_CODE, (product.colorOptionCode) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE, (product.colorAttributeCode) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_NAME, (product.colorName) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_NAME, (product.sizeName) ?: "")
        values.put(COLUMN_PRODUCT_DELIVERY_CHARGE, (product.deliveryCharge) ?: "")
        values.put(COLUMN_PRODUCT_INSTALLATION_CHARGE, (product.installationCharge) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_HEX_CODE, (product.hexColor) ?: "")
        values.put(COLUMN_PRODUCT_FIXED_WIDTH, (product.fixedWidth) ?: "")
        values.put(COLUMN_PRODUCT_IS_RUNNING_METER, (product.runningMeter) ?: "")
        values.put(COLUMN_PRODUCT_WIDTH, (product.widths) ?: "")
        values.put(COLUMN_PRODUCT_LENGTH, (product.lengths) ?: "")

        // Both db.close() and the helper's close() release the connection. The next
        // writableDatabase call reopens it.
        db.insert(TABLE_CART, null, values)
        db.close()
        close()
        return true
    }

    /**
     * Changes only the quantity, in every cart row whose entity id equals productEntityID. Rows
     * are matched by entity id alone, so product id plays no part. If no row matches, nothing
     * changes and nothing is reported.
     */
    @Throws(SQLiteConstraintException::class)
    fun updateProductsInCart(strQty: String?, productID: String?, productEntityID:String? ) {
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_PRODUCT_QTY, strQty)
        db.update(TABLE_CART, values,"$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID))
        db.close()
        close()
    }

    /**
     * Overwrites the quantity and all variant fields (size, color, option and attribute codes,
     * names, charges, hex code, fixed width, running meter, width, length) of the rows with this
     * entity id. Name, brand, prices, image, stock, product id and entity id are left as they are.
     */
    @Throws(SQLiteConstraintException::class)
    fun updateProductsInCartOffline(strQty: String?, productID: String?, productEntityID:String?,
                                    strSize: String?, strColor: String?,
                                    strSizeOptionCode: String?,
                                    strSizeAttributeCode: String?,
                                    strColorOptionCode: String?,
                                    strColorAttributeCode: String?,
                                    strColorName: String?,
                                    strSizeName: String?,
                                    strDeliveryCharge: String?,
                                    strInstallationCharge: String?,
                                    strColorHexCode: String?,
                                    strFixedWidth: String?,
                                    strIsRunningMeter: String?,
                                    strWidths: String?,
                                    strLengths: String?) {
        val db = writableDatabase
        val values = ContentValues()
        // Unlike the insert methods, these puts do not turn null into "". A null argument writes
        // SQL NULL into its column.
        values.put(COLUMN_PRODUCT_QTY, strQty)
        values.put(COLUMN_PRODUCT_COLOR_VALUE, strColor)
        values.put(COLUMN_PRODUCT_SIZE_VALUE, strSize)
        values.put(COLUMN_PRODUCT_SIZE_OPTION_CODE, strSizeOptionCode)
        values.put(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE, strSizeAttributeCode)
        values.put(COLUMN_PRODUCT_COLOR_OPTION_CODE, strColorOptionCode)
        values.put(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE, strColorAttributeCode)
        values.put(COLUMN_PRODUCT_COLOR_NAME, strColorName)
        values.put(COLUMN_PRODUCT_SIZE_NAME, strSizeName)
        values.put(COLUMN_PRODUCT_DELIVERY_CHARGE, strDeliveryCharge)
        values.put(COLUMN_PRODUCT_INSTALLATION_CHARGE, strInstallationCharge)
        values.put(COLUMN_PRODUCT_COLOR_HEX_CODE, strColorHexCode)
        values.put(COLUMN_PRODUCT_FIXED_WIDTH, strFixedWidth)
        values.put(COLUMN_PRODUCT_IS_RUNNING_METER, strIsRunningMeter)
        values.put(COLUMN_PRODUCT_WIDTH, strWidths)
        values.put(COLUMN_PRODUCT_LENGTH, strLengths)

        db.update(TABLE_CART, values, "$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID))
        db.close()
        close()
    }

    /**
     * Changes the size and also re-keys the row. The entity id column is overwritten with
     * latestEntityID. For example, a row found by "100" and updated with latestEntityID "105" can
     * afterwards only be found by "105", so callers must use the new id from then on.
     */
    @Throws(SQLiteConstraintException::class)
    fun updateCartAttributeSize(productEntityID: String?, strSize: String?, strSizeOptionCode: String?, latestEntityID: String?){
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_PRODUCT_SIZE_VALUE, strSize)
        values.put(COLUMN_PRODUCT_SIZE_OPTION_CODE, strSizeOptionCode)
        values.put(COLUMN_PRODUCT_ENTITY_ID, latestEntityID)
        db.update(TABLE_CART, values,"$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID))
        db.close()
        close()
    }

    /**
     * Deletes every cart row whose entity id matches and returns true even when no row matched.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteProductFromCart(productID: String, productEntityID: String): Boolean {
        val db = writableDatabase
        db.delete(TABLE_CART, "$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(productEntityID))
        db.close()
        close()
        return true
    }

    /**
     * Returns the stored quantity text for the entity id, or "" when no row matches.
     */
    fun getQtyInCart(productID: String?, productEntityID: String?): String {
        val db = writableDatabase
        var qty = ""
        // Calling toString() on a null productEntityID gives the text "null", which is then
        // matched literally. With DISTINCT, rows that repeat the same quantity collapse into one.
        // When rows differ, only the first row the cursor returns is read.
        val cursor = db.rawQuery("select DISTINCT $COLUMN_PRODUCT_QTY from $TABLE_CART where $COLUMN_PRODUCT_ENTITY_ID=?", arrayOf(productEntityID.toString()))
        if (cursor.moveToFirst()) {
            qty = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY))
        }
        cursor.close()
        close()
        return qty
    }

    /**
     * Works like getQtyInCart but reads the length column. Returns "" when the entity id has no
     * row.
     */
    fun getLengthInCart(productID: String?, productEntityID: String?): String {
        val db = writableDatabase
        var length = ""
        val cursor = db.rawQuery("select DISTINCT $COLUMN_PRODUCT_LENGTH from $TABLE_CART where $COLUMN_PRODUCT_ENTITY_ID=?", arrayOf(productEntityID.toString()))
        if (cursor.moveToFirst()) {
           length = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_LENGTH))
        }
        cursor.close()
        close()
        return length
    }

    /**
     * Works like getQtyInCart but reads the width column. Returns "" when the entity id has no
     * row.
     */
    fun getWidthInCart(productID: String?, productEntityID: String?): String {
        val db = writableDatabase
        var width = ""
        val cursor = db.rawQuery("select DISTINCT $COLUMN_PRODUCT_WIDTH from $TABLE_CART where $COLUMN_PRODUCT_ENTITY_ID=?", arrayOf(productEntityID.toString()))
        if (cursor.moveToFirst()) {
            width = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WIDTH))
        }
        cursor.close()
        close()
        return width
    }


    /**
     * Counts cart rows, not units. A cart holding one row with quantity 3 gives 1 here and 3 from
     * totalQtyCount.
     */
    val totalCartProductCount: Int
        get() {
            val selectQuery = "SELECT  * FROM $TABLE_CART"
            val db = readableDatabase
            val cursor = db.rawQuery(selectQuery, null)
            val count = cursor.count
            cursor.close()
            close()
            return count
        }

    /**
     * Returns true when at least one cart row has this entity id. moveToFirst returns false on an
     * empty result, which becomes the answer.
     */
    @Throws(SQLiteConstraintException::class)
    fun isProductPresentInCart(productID: String?, productEntityID: String?): Boolean {
        var present = false
        val db = writableDatabase
        val cursor = db
                .rawQuery("SELECT $COLUMN_PRODUCT_ENTITY_ID FROM $TABLE_CART where $COLUMN_PRODUCT_ENTITY_ID=?",
                        arrayOf(productEntityID.toString()))
        present = cursor.moveToFirst()
        cursor.close()
        close()
        return present
    }

    /**
     * Builds one ProductsDataModel for each cart row, in the order SQLite returns the rows, since
     * the query has no ORDER BY. If the select throws SQLiteException, the table is taken to be
     * missing: it is created and an empty list is returned.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllCartProducts(): ArrayList<ProductsDataModel> {
        val productsDataModels = ArrayList<ProductsDataModel>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_CART, null)
        } catch (e: SQLiteException) {
            // CREATE TABLE has no IF NOT EXISTS, so this step depends on the table really being
            // absent when the select fails.
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            // The loop walks from the first row until isAfterLast. moveToNext at the end of the
            // body is the only thing that moves the cursor forward.
            while (!cursor.isAfterLast) {
                // Product id is the only column not passed through Global.checkNull, so it reaches
                // the model exactly as read.
                val productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID))
                val strName = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)))
                val strBrand = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_BRAND)))
                val strQty = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY)))
                val strFinalPrice = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))
                val strRegPrice = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                val strProdImg = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGE)))
                val strRemQty = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REMAINING_QTY)))
                val strEntityID = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ENTITY_ID)))
                val strSize = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_VALUE)))
                val strColor = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_VALUE)))
                val strSizeOptionCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_OPTION_CODE)))
                val strSizeAttributeCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE)))
                val strColorOptionCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_OPTION_CODE)))
                val strColorAttributeCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE)))
                val strColorName = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_NAME)))
                val strSizeName = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_NAME)))
                val strDeliveryCharge = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_DELIVERY_CHARGE)))
                val strInstallationCharge = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_INSTALLATION_CHARGE)))
                val strHexColorValue = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_HEX_CODE)))
                val strIsFixedWidth = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FIXED_WIDTH)))
                val strIsRunningMeter = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IS_RUNNING_METER)))
                val strWidth = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WIDTH)))
                val strLength = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_LENGTH)))
                // The values are positional, so their order must follow the ProductsDataModel
                // constructor's parameters and not the column order of the table.
                val model = ProductsDataModel(productId, strEntityID, strName, strBrand,
                        strProdImg, strQty, strFinalPrice, strRegPrice, strRemQty.toString(), strSize, strColor, strSizeOptionCode, strSizeAttributeCode,
                        strColorOptionCode, strColorAttributeCode, strColorName, strSizeName,
                        strDeliveryCharge, strInstallationCharge, strHexColorValue, strIsFixedWidth, strIsRunningMeter, strWidth, strLength)
                productsDataModels.add(model)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return productsDataModels
    }

    /*get total cart products qty*/
    val totalQtyCount: Int
        /**
         * Sums the quantities of all cart rows as integers. For example, rows holding "2" and "3"
         * give 5. If the select fails, the table is created and 0 is returned.
         */
        @Throws(SQLiteConstraintException::class)
        get() {
            var qtyCount = 0
            val db = writableDatabase
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery("select * from " + TABLE_CART, null)
            } catch (e: SQLiteException) {
                db.execSQL(SQL_CREATE_CART_ENTRIES)
                return 0
            }

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    var count = 0
                    while (!cursor.isAfterLast) {
                        val strQty = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY))
                        // A quantity that is empty, NULL or not a whole number, such as "" or
                        // "1.5", makes parseInt throw. The empty catch below then leaves qtyCount
                        // at 0.
                        count += Integer.parseInt(strQty)

                        cursor.moveToNext()
                    }
                    // qtyCount is set only after every row has parsed, so one bad row gives 0 and
                    // not a partial sum.
                    qtyCount = count
                }
            } catch (e: Exception) {
            }

            cursor?.close()
            close()
            return qtyCount
        }

    /*get total cart products amount*/
    val totalCartAmount: Double
        /**
         * Sums price times quantity over the cart rows. For each row, the final price is used when
         * it is lower than the regular price, and the regular price otherwise. For example, a row
         * with regular "100", final "80" and quantity "2" adds 160, and a row with regular and
         * final "50" and quantity "1" adds 50, for a total of 210.
         */
        @Throws(SQLiteConstraintException::class)
        get() {
            var finalPrice = 0.0
            var quantity: Double
            var Price: Double?
            var totalPrice = 0.0
            val db = writableDatabase
            var cursor: Cursor? = null
            try {
                cursor = db.rawQuery("select * from " + TABLE_CART, null)
            } catch (e: SQLiteException) {
                db.execSQL(SQL_CREATE_CART_ENTRIES)
                return 0.0
            }

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        // If either price column is NULL, the && stops early and the else branch
                        // parses the regular price. When the two prices are equal, the else branch
                        // is taken as well, which gives the same value.
                        if (cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)) != null && cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)) != null &&
                                java.lang.Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE))) > java.lang.Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))) {
                            // Both branches parse the quantity as a double, so "2.5" is accepted
                            // here even though totalQtyCount would reject it.
                            Price = java.lang.Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))
                            quantity = java.lang.Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY)))
                        } else {
                            Price = java.lang.Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                            quantity = java.lang.Double.parseDouble(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY)))
                        }


                        // totalPrice grows row by row. If a later row has a NULL or non-numeric
                        // price or quantity, the exception ends the loop and the total falls back
                        // to 0, as in totalQtyCount.
                        finalPrice = Price!! * quantity
                        totalPrice += finalPrice
                        cursor.moveToNext()
                    }
                }
            } catch (e: Exception) {
                // Resetting to 0 also throws away the sums of the rows that were read before the
                // failing row.
                totalPrice = 0.0
            }

            cursor?.close()
            close()
            return totalPrice
        }

    /*get entity ids of cart products*/
    @Throws(SQLiteConstraintException::class)
    fun getAllCartEntityIDs(): ArrayList<String> {
        // Returns one entity id for each cart row, in cursor order, with duplicates kept. A
        // failing select creates the table and returns an empty list.
        val entityIDs = ArrayList<String>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_CART, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val strEntityID = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ENTITY_ID))
                entityIDs.add(strEntityID)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return entityIDs
    }

    /*get qty of cart products*/
    @Throws(SQLiteConstraintException::class)
    fun getAllCartProductQty(): ArrayList<String> {
        // Returns the quantity text of each cart row, in cursor order. The separate width and
        // length lists pair up with it only through that shared order, and none of the queries
        // sets one.
        val qtyList = ArrayList<String>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_CART, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val strQTy = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY))
                qtyList.add(strQTy)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return qtyList
    }

    /*get width of cart products*/
    @Throws(SQLiteConstraintException::class)
    fun getAllCartProductWidths(): ArrayList<String> {
        // Returns the width text of each cart row, in the same unordered cursor sequence as the
        // other list readers. A failing select creates the table and returns an empty list.
        val widthList = ArrayList<String>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_CART, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val strWidth = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WIDTH))
                widthList.add(strWidth)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return widthList
    }

    /*get length of cart products*/
    @Throws(SQLiteConstraintException::class)
    fun getAllCartProductLengths(): ArrayList<String> {
        // Returns the length text of each cart row, in cursor order. A failing select creates the
        // table and returns an empty list.
        val lengthList = ArrayList<String>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_CART, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_CART_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val strLength = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_LENGTH))
                lengthList.add(strLength)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return lengthList
    }


    /**
     * Compares the argument with product_entity_id, so only the exact variant row counts. The next
     * method compares with product_id, so any variant of the product counts there.
     */
    @Throws(SQLiteConstraintException::class)
    fun isProductPresentInWishlist(productID: String?): Boolean {
        var present = false
        val db = writableDatabase
        val cursor = db
                .rawQuery("SELECT $COLUMN_PRODUCT_ENTITY_ID FROM $TABLE_WISHLIST where $COLUMN_PRODUCT_ENTITY_ID=?",
                        arrayOf(productID.toString()))
        // The result is true when at least one matching row exists.
        present = cursor.moveToFirst()
        cursor.close()
        close()
        return present
    }
    /**
     * Returns true when any wishlist row has this product id, whichever entity id it was stored
     * under.
     */
    @Throws(SQLiteConstraintException::class)
    fun isProductPresentInWishlistProductListing(productID: String?): Boolean {
        var present = false
        val db = writableDatabase
        val cursor = db
                .rawQuery("SELECT $COLUMN_PRODUCT_ID FROM $TABLE_WISHLIST where $COLUMN_PRODUCT_ID=?",
                        arrayOf(productID.toString()))
        present = cursor.moveToFirst()
        cursor.close()
        close()
        return present
    }

    // Property forms of getAllWishlistProducts / getAllRecentlyViewedItems for the callers that read
    // them as properties; renamed on the JVM so they do not clash with the functions.
    val allWishlistProducts: ArrayList<ProductsDataModel>
        @JvmName("allWishlistProducts") get() = getAllWishlistProducts()
    val allRecentlyViewedItems: ArrayList<ProductsDataModel>
        @JvmName("allRecentlyViewedItems") get() = getAllRecentlyViewedItems()

    /**
     * Uses the same row-to-model mapping as getAllCartProducts, but reads the wishlist table.
     * addProductToWishlist never writes fixed width, running meter, width or length, so those
     * columns are NULL on the rows it inserts and reach the model through Global.checkNull.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllWishlistProducts(): ArrayList<ProductsDataModel> {
        val productsDataModels = ArrayList<ProductsDataModel>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_WISHLIST, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_WISHLIST_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val productId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID))
                val strName = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)))
                val strBrand = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_BRAND)))
                val strQty = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY)))
                val strFinalPrice = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))
                val strRegPrice = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                val strProdImg = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGE)))
                val strRemQty = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REMAINING_QTY)))
                val strEntityID = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ENTITY_ID)))
                val strSize = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_VALUE)))
                val strColor = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_VALUE)))
                val strSizeOptionCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_OPTION_CODE)))
                val strSizeAttributeCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE)))
                val strColorOptionCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_OPTION_CODE)))
                val strColorAttributeCode = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE)))
                val strColorName = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_NAME)))
                val strSizeName = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_SIZE_NAME)))
                val strDeliveryCharge = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_DELIVERY_CHARGE)))
                val strInstallationCharge = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_INSTALLATION_CHARGE)))
                val strHexColorValue = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_COLOR_HEX_CODE)))
                val strIsFixedWidth = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FIXED_WIDTH)))
                val strIsRunningMeter = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IS_RUNNING_METER)))
                val strWidth = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_WIDTH)))
                val strLength = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_LENGTH)))
                val model = ProductsDataModel(productId, strEntityID, strName, strBrand, strProdImg, strQty, strFinalPrice, strRegPrice, strRemQty.toString(), strSize, strColor, strSizeOptionCode, strSizeAttributeCode,
                        strColorOptionCode, strColorAttributeCode, strColorName, strSizeName,
                        strDeliveryCharge, strInstallationCharge, strHexColorValue, strIsFixedWidth, strIsRunningMeter, strWidth, strLength)
                productsDataModels.add(model)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return productsDataModels
    }

    /*get entity ids of wishlist products*/
    @Throws(SQLiteConstraintException::class)
    fun getAllWishlistEntityIDs(): ArrayList<String> {
        // Returns one entity id for each wishlist row, in cursor order. A failing select creates
        // the wishlist table and returns an empty list.
        val entityIDs = ArrayList<String>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_WISHLIST, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_WISHLIST_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val strEntityID = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ENTITY_ID))
                entityIDs.add(strEntityID)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return entityIDs
    }


    /**
     * Finds rows by the entity id in parentID, sets their size and size option code, and re-keys
     * them to latestEntityID. After the call, entity id lookups must use latestEntityID.
     */
    @Throws(SQLiteConstraintException::class)
    fun updateWishlistAttributeSize(parentID: String?, strSize: String?, strSizeOptionCode: String?, latestEntityID: String?) {
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_PRODUCT_SIZE_VALUE, strSize)
        values.put(COLUMN_PRODUCT_SIZE_OPTION_CODE, strSizeOptionCode)
        values.put(COLUMN_PRODUCT_ENTITY_ID, latestEntityID)
        db.update(TABLE_WISHLIST, values,"$COLUMN_PRODUCT_ENTITY_ID = ?", arrayOf(parentID))
        db.close()
        close()
    }

    /*get qty of wishlist products*/
    @Throws(SQLiteConstraintException::class)
    fun getAllWishlistProductQty(): ArrayList<String> {
        // Returns the quantity text of each wishlist row, in cursor order. A failing select
        // creates the table and returns an empty list.
        val qtyList = ArrayList<String>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_WISHLIST, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_WISHLIST_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val strQTy = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_QTY))
                qtyList.add(strQTy)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return qtyList
    }


    /**
     * Writes the same fields as addProductToCart, except fixed width, running meter, width and
     * length, which stay NULL. The entity id takes the product id when the product has none, and
     * the result is true whether or not the insert succeeded.
     */
    @Throws(SQLiteConstraintException::class)
    fun addProductToWishlist(product: ProductsDataModel): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_PRODUCT_ID, (product.productID) ?: "")
        values.put(COLUMN_PRODUCT_ENTITY_ID, if(product.entityID.isNullOrEmpty()) product.productID else product.entityID)
        values.put(COLUMN_PRODUCT_NAME, (product.name) ?: "")
        values.put(COLUMN_PRODUCT_BRAND, (product.brand) ?: "")
        values.put(COLUMN_PRODUCT_REGULAR_PRICE, (product.regularPrice) ?: "")
        values.put(COLUMN_PRODUCT_IMAGE, (product.image) ?: "")
        values.put(COLUMN_PRODUCT_QTY, (product.quantity) ?: "")
        values.put(COLUMN_PRODUCT_FINAL_PRICE, (product.finalPrice) ?: "")
        values.put(COLUMN_PRODUCT_REMAINING_QTY, (product.remainingQuantity) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_VALUE, (product.colorValue) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_VALUE, (product.sizeValue) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_OPTION_CODE, (product.sizeOptionCode) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE, (product.sizeAttributeCode) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_OPTION_CODE, (product.colorOptionCode) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE, (product.colorAttributeCode) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_NAME, (product.colorName) ?: "")
        values.put(COLUMN_PRODUCT_SIZE_NAME, (product.sizeName) ?: "")
        values.put(COLUMN_PRODUCT_DELIVERY_CHARGE, (product.deliveryCharge) ?: "")
        values.put(COLUMN_PRODUCT_INSTALLATION_CHARGE, (product.installationCharge) ?: "")
        values.put(COLUMN_PRODUCT_COLOR_HEX_CODE, (product.hexColor) ?: "")

        db.insert(TABLE_WISHLIST, null, values)
        db.close()
        close()
        return true
    }

    /**
     * Deletes by product_id, so every variant row sharing that product id is removed. The cart
     * delete, by contrast, matches a single entity id.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteProductFromWishlist(productID: String): Boolean {
        val db = writableDatabase
        db.delete(TABLE_WISHLIST, "$COLUMN_PRODUCT_ID = ?", arrayOf(productID))
        db.close()
        close()
        return true
    }

    /**
     * Reads the whole wishlist and filters in Kotlin, collecting the entity id of each row whose
     * product id equals productID. For example, rows (7,"7"), (7,"71") and (8,"8") with productID
     * "7" give ["7","71"].
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllVariationEntityIDs(productID: String): ArrayList<String> {
        val entityIDs = ArrayList<String>()
        val db = writableDatabase
        val cursor = db.query(TABLE_WISHLIST, null, null, null, null, null, null)

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                // Kotlin == on strings compares content. A row whose product_id is NULL never
                // matches a non-null productID.
                if (productID == cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID))) {
                    val strEntityID = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ENTITY_ID))
                    entityIDs.add(strEntityID)
                }
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return entityIDs
    }

    /**
     * Deletes the wishlist rows whose product_id equals productID, but only when the wishlist has
     * at least one row when the cursor is opened. It returns true in every case.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteProductFromWishlistFromProductListing(productID: String): Boolean {
        val db = writableDatabase
        val cursor = db.query(TABLE_WISHLIST, null, null, null, null, null, null)
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                db.delete(TABLE_WISHLIST, "$COLUMN_PRODUCT_ID = ?", arrayOf(productID))
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return true
    }

    /**
     * Counts wishlist rows. Each variant of a product is counted separately.
     */
    val totalWishlistProductCount: Int
        get() {
            val selectQuery = "SELECT  * FROM $TABLE_WISHLIST"
            val db = readableDatabase
            val cursor = db.rawQuery(selectQuery, null)
            val count = cursor.count
            cursor.close()
            close()
            return count
        }

    /**
     * Stores only the listing fields (id, name, brand, notify flag, rating, salable, new, both
     * prices, image, custom made), so entity id stays NULL. No size limit is applied here. Rows
     * are removed only through deleteItemFromRecentlyViewed and deleteFirstRecentlyViewItem.
     */
    @Throws(SQLiteConstraintException::class)
    fun addItemToRecentlyViewed(product: ProductsDataModel): Boolean {
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_PRODUCT_ID, (product.productID) ?: "")
        values.put(COLUMN_PRODUCT_NAME, (product.name) ?: "")
        values.put(COLUMN_PRODUCT_BRAND, (product.brand) ?: "")
        values.put(COLUMN_PRODUCT_IS_NOTIFY, (product.isNotify) ?: "")
        values.put(COLUMN_PRODUCT_RATING, (product.avgRatingPoint) ?: "")
        values.put(COLUMN_PRODUCT_IS_SALABLE, (product.isSaleable) ?: "")
        values.put(COLUMN_PRODUCT_IS_NEW, (product.isNew) ?: "")
        values.put(COLUMN_PRODUCT_REGULAR_PRICE, (product.regularPrice) ?: "")
        values.put(COLUMN_PRODUCT_IMAGE, (product.image) ?: "")
        values.put(COLUMN_PRODUCT_FINAL_PRICE, (product.finalPrice) ?: "")
        values.put(COLUMN_PRODUCT_CUSTOM_MADE, (product.customMade) ?: "")
        db.insert(TABLE_RECENTLY_VIEWED, null, values)
        db.close()
        close()
        return true
    }

    /**
     * Deletes every recently viewed row with this product id, so repeated entries of the same item
     * all go at once.
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteItemFromRecentlyViewed(productID: String): Boolean {
        val db = writableDatabase
        db.delete(TABLE_RECENTLY_VIEWED, "$COLUMN_PRODUCT_ID = ?", arrayOf(productID))
        db.close()
        close()
        return true
    }

    /**
     * Matches on product_id. A null argument becomes the text "null" through toString().
     */
    @Throws(SQLiteConstraintException::class)
    fun isItemPresentInRecentlyViewed(productID: String?): Boolean {
        var present = false
        val db = writableDatabase
        val cursor = db
                .rawQuery("SELECT $COLUMN_PRODUCT_ID FROM $TABLE_RECENTLY_VIEWED where $COLUMN_PRODUCT_ID=?",
                        arrayOf(productID.toString()))
        present = cursor.moveToFirst()
        cursor.close()
        close()
        return present
    }

    /**
     * Maps each recently viewed row to the shorter ProductsDataModel constructor with eleven
     * positional values. Unlike the cart reader, the product id here also goes through
     * Global.checkNull. A failing select creates the table and returns an empty list.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllRecentlyViewedItems(): ArrayList<ProductsDataModel> {
        val productsDataModels = ArrayList<ProductsDataModel>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_RECENTLY_VIEWED, null)
        } catch (e: SQLiteException) {
            db.execSQL(SQL_CREATE_RECENTLY_VIEWED_ENTRIES)
            return ArrayList()
        }

        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val productId = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID)))
                val strName = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_NAME)))
                val strBrand = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_BRAND)))
                val strFinalPrice = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_FINAL_PRICE)))
                val strRegPrice = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_REGULAR_PRICE)))
                val strProdImg = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IMAGE)))
                val strIsSalable = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IS_SALABLE)))
                val strIsNew = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IS_NEW)))
                val strIsNotify = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_IS_NOTIFY)))
                val strRating = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_RATING)))
                val strCustomMade = Global.checkNull(cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_CUSTOM_MADE)))

                val model = ProductsDataModel(productId, strName, strBrand,
                        strProdImg, strFinalPrice, strRegPrice, strIsSalable, strIsNew, strIsNotify, strRating, strCustomMade)
                productsDataModels.add(model)
                cursor.moveToNext()
            }
        }
        cursor?.close()
        close()
        return productsDataModels
    }

    /**
     * Reads the product id of the first row the unordered query returns, then deletes every row
     * with that product id. If that item was stored twice, both copies go. An empty table leaves
     * everything unchanged.
     */
    fun deleteFirstRecentlyViewItem() {
        val db = writableDatabase
        val cursor = db.query(TABLE_RECENTLY_VIEWED, null, null, null, null, null, null)
        if (cursor.moveToFirst()) {

            val rowId = cursor.getString(cursor.getColumnIndex(COLUMN_PRODUCT_ID))
            val whereArgs = arrayOf(rowId)
            db.delete(TABLE_RECENTLY_VIEWED, COLUMN_PRODUCT_ID + "=?", whereArgs)
        }
        cursor.close()
        db.close()
        close()
    }


    /* Recent searches*/
    @Throws(SQLiteConstraintException::class)
    fun addToRecentSearch(product: SearchDataModel): Boolean {
        // recent_s_id is the table's PRIMARY KEY, so inserting an id that is already stored is
        // refused. SQLiteDatabase.insert reports this by returning -1, not by throwing, and true
        // is returned anyway. isPresentInRecentSearch can check for the id beforehand.
        val db = writableDatabase
        val values = ContentValues()
        values.put(COLUMN_S_ID, product.id)
        values.put(COLUMN_S_NAME, product.name)
        values.put(COLUMN_S_TYPE, product.type)
        values.put(COLUMN_S_COUNT, product.productTotal)

        db.insert(TABLE_SEARCH, null, values)
        db.close()
        close()
        return true
    }

    /**
     * Builds one SearchDataModel for each stored search, in cursor order. The fifth constructor
     * value is always an empty string, and the count column is converted to Int.
     */
    @Throws(SQLiteConstraintException::class)
    fun getAllRecentSearch(): ArrayList<SearchDataModel> {
        val productsDataModels = ArrayList<SearchDataModel>()
        val db = writableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("select * from " + TABLE_SEARCH, null)
        } catch (e: SQLiteException) {
            // The recent search table is also created here. Any SQLiteException from
            // the query is taken to mean the table is missing, and an empty list is returned.
            db.execSQL(SQL_CREATE_S_ENTRIES)
            return ArrayList()
        }

        // The !! can only be reached after the try assigned the cursor. The catch path returns
        // before this line.
        if (cursor!!.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val id = cursor.getString(cursor.getColumnIndex(COLUMN_S_ID))
                val name = Global.checkEmptyAndNUll(cursor.getString(cursor.getColumnIndex(COLUMN_S_NAME)))
                val type = Global.checkEmptyAndNUll(cursor.getString(cursor.getColumnIndex(COLUMN_S_TYPE)))
                val count = Global.checkEmptyAndNUll(cursor.getString(cursor.getColumnIndex(COLUMN_S_COUNT)))
                // toInt has no surrounding try, so a stored count that is not a whole number makes
                // NumberFormatException leave this method, and the cursor is not closed.
                val model = SearchDataModel(id, name, count.toInt(), type, "")
                productsDataModels.add(model)
                cursor.moveToNext()
            }
        }
        cursor.close()
        close()
        return productsDataModels
    }


    /**
     * Uses an exact = match on recent_s_id and returns true when at least one row has that id.
     */
    @Throws(SQLiteConstraintException::class)
    fun isPresentInRecentSearch(productID: String): Boolean {
        var present = false
        val db = writableDatabase
        val cursor = db
                .rawQuery("SELECT $COLUMN_S_ID FROM $TABLE_SEARCH where $COLUMN_S_ID=?",
                        arrayOf(productID))
        present = cursor.moveToFirst()
        cursor.close()
        close()
        return present
    }


    /**
     * Matches with LIKE rather than =. Any % or _ in productID acts as a wildcard, and SQLite's
     * LIKE ignores ASCII letter case by default, so the id "ab" also deletes a row stored as "AB".
     */
    @Throws(SQLiteConstraintException::class)
    fun deleteFromRecent(productID: String): Boolean {
        val db = writableDatabase
        db.delete(TABLE_SEARCH, "$COLUMN_S_ID LIKE ?", arrayOf(productID))
        db.close()
        close()
        return true
    }

    /**
     * Deletes the search row whose id comes first in an unordered query of the search table, and
     * does nothing when the table is empty. It closes the SQLiteDatabase but, unlike the other
     * methods, does not call the helper's close().
     */
    fun deleteFirstRow() {
        val db = writableDatabase
        val cursor = db.query(TABLE_SEARCH, null, null, null, null, null, null)
        if (cursor.moveToFirst()) {

            val rowId = cursor.getString(cursor.getColumnIndex(COLUMN_S_ID))
            val whereArgs = arrayOf(rowId)
            db.delete(TABLE_SEARCH, COLUMN_S_ID + "=?", whereArgs)
        }
        cursor.close()
        db.close()
    }


    /**
     * Empties the named table without dropping it. tableName goes straight into the SQL, so it
     * must name an existing table or execSQL throws. TABLE_SEARCH is the only table name constant
     * that is not private.
     */
    fun deleteTable(tableName: String) {
        val db = writableDatabase
        db.execSQL("delete from $tableName")
        close()
    }

    /**
     * Holds the schema: database name and version, table and column names, and the CREATE and DROP
     * statements. Cart and wishlist share one column set. Recently viewed reuses some product
     * columns and adds its own, and search has its own four columns.
     */
    companion object {
        /**
         * Raising this number makes onUpgrade run on the next open, which drops and recreates
         * every table.
         */
        private const val DATABASE_VERSION = 6
        // Database Name
        private const val DATABASE_NAME = "MYATHATH.db"

        //table for cart
        private const val TABLE_CART = "table_cart"
        // Cart Table Columns names
        private const val COLUMN_PRODUCT_ID = "product_id"
        /**
         * This is the key that cart updates, deletes, quantity, length and width lookups, and the
         * wishlist presence check use. It holds product_id when the inserted product had no entity
         * id.
         */
        private const val COLUMN_PRODUCT_ENTITY_ID = "product_entity_id"
        private const val COLUMN_PRODUCT_NAME = "product_name"
        private const val COLUMN_PRODUCT_BRAND = "product_brand"
        /**
         * Prices are stored as text and parsed with parseDouble only in totalCartAmount.
         */
        private const val COLUMN_PRODUCT_REGULAR_PRICE = "product_regular_price"
        private const val COLUMN_PRODUCT_IMAGE = "product_image"
        private const val COLUMN_PRODUCT_QTY = "product_quantity" // no of item selected.
        private const val COLUMN_PRODUCT_FINAL_PRICE = "product_final_price"
        private const val COLUMN_PRODUCT_REMAINING_QTY = "product_remaining_qty" // remaining quantity in stock.
        private const val COLUMN_PRODUCT_SIZE_VALUE = "size_value"
        private const val COLUMN_PRODUCT_COLOR_VALUE = "color_value"
        private const val COLUMN_PRODUCT_SIZE_OPTION_CODE = "size_option_code"
        private const val COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE = "size_attribute_code"
        private const val COLUMN_PRODUCT_COLOR_OPTION_CODE = "color_option_code"
        private const val COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE = "color_attribute_code"
        private const val COLUMN_PRODUCT_COLOR_NAME = "color_name"
        private const val COLUMN_PRODUCT_SIZE_NAME = "size_name"
        private const val COLUMN_PRODUCT_DELIVERY_CHARGE = "delivery_charge"
        private const val COLUMN_PRODUCT_INSTALLATION_CHARGE = "installation_charge"
        private const val COLUMN_PRODUCT_COLOR_HEX_CODE = "color_hex_code"
        private const val COLUMN_PRODUCT_FIXED_WIDTH = "fixed_width"
        /**
         * Stored as text and passed through unchanged. No method here reads its value.
         */
        private const val COLUMN_PRODUCT_IS_RUNNING_METER = "is_running_meter"
        private const val COLUMN_PRODUCT_WIDTH = "width"
        private const val COLUMN_PRODUCT_LENGTH = "length"


        /**
         * Primary key column of the cart, wishlist and recently viewed tables.
         */
        private const val COLUMN_ID = "_id"

        /**
         * Every column is TEXT, so numbers are kept as the strings that were put in, and each
         * reader parses them itself.
         */
        private val SQL_CREATE_CART_ENTRIES = "CREATE TABLE " + TABLE_CART + " (" +
                COLUMN_ID + " TEXT PRIMARY KEY," +
                COLUMN_PRODUCT_ID + " TEXT," +
                COLUMN_PRODUCT_ENTITY_ID + " TEXT," +
                COLUMN_PRODUCT_NAME + " TEXT," +
                COLUMN_PRODUCT_BRAND + " TEXT," +
                COLUMN_PRODUCT_REGULAR_PRICE + " TEXT," +
                COLUMN_PRODUCT_IMAGE + " TEXT," +
                COLUMN_PRODUCT_QTY + " TEXT," +
                COLUMN_PRODUCT_FINAL_PRICE + " TEXT," +
                COLUMN_PRODUCT_REMAINING_QTY + " TEXT," +
                COLUMN_PRODUCT_SIZE_VALUE + " TEXT," +
                COLUMN_PRODUCT_COLOR_VALUE + " TEXT," +
                COLUMN_PRODUCT_SIZE_OPTION_CODE + " TEXT," +
                COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE + " TEXT," +
                COLUMN_PRODUCT_COLOR_OPTION_CODE + " TEXT," +
                COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE + " TEXT," +
                COLUMN_PRODUCT_COLOR_NAME + " TEXT," +
                COLUMN_PRODUCT_SIZE_NAME + " TEXT," +
                COLUMN_PRODUCT_DELIVERY_CHARGE + " TEXT," +
                COLUMN_PRODUCT_INSTALLATION_CHARGE + " TEXT," +
                COLUMN_PRODUCT_COLOR_HEX_CODE + " TEXT," +
                COLUMN_PRODUCT_FIXED_WIDTH + " TEXT," +
                COLUMN_PRODUCT_IS_RUNNING_METER + " TEXT," +
                COLUMN_PRODUCT_WIDTH + " TEXT," +
                COLUMN_PRODUCT_LENGTH + " TEXT" + ")"

        /**
         * IF EXISTS keeps onUpgrade from failing when a table was never created.
         */
        private const val SQL_DELETE_CART_ENTRIES = "DROP TABLE IF EXISTS $TABLE_CART"


        //tables for wishlist
        private const val TABLE_WISHLIST = "table_wishlist"


        /**
         * Same columns as the cart table, so the wishlist reader can reuse the cart mapping.
         */
        private val SQL_CREATE_WISHLIST_ENTRIES = "CREATE TABLE " + TABLE_WISHLIST + " (" +
                COLUMN_ID + " TEXT PRIMARY KEY," +
                COLUMN_PRODUCT_ID + " TEXT," +
                COLUMN_PRODUCT_ENTITY_ID + " TEXT," +
                COLUMN_PRODUCT_NAME + " TEXT," +
                COLUMN_PRODUCT_BRAND + " TEXT," +
                COLUMN_PRODUCT_REGULAR_PRICE + " TEXT," +
                COLUMN_PRODUCT_IMAGE + " TEXT," +
                COLUMN_PRODUCT_QTY + " TEXT," +
                COLUMN_PRODUCT_FINAL_PRICE + " TEXT," +
                COLUMN_PRODUCT_REMAINING_QTY + " TEXT," +
                COLUMN_PRODUCT_SIZE_VALUE + " TEXT," +
                COLUMN_PRODUCT_COLOR_VALUE + " TEXT," +
                COLUMN_PRODUCT_SIZE_OPTION_CODE + " TEXT," +
                COLUMN_PRODUCT_SIZE_ATTRIBUTE_CODE + " TEXT," +
                COLUMN_PRODUCT_COLOR_OPTION_CODE + " TEXT," +
                COLUMN_PRODUCT_COLOR_ATTRIBUTE_CODE + " TEXT," +
                COLUMN_PRODUCT_COLOR_NAME + " TEXT," +
                COLUMN_PRODUCT_SIZE_NAME + " TEXT," +
                COLUMN_PRODUCT_DELIVERY_CHARGE + " TEXT," +
                COLUMN_PRODUCT_INSTALLATION_CHARGE + " TEXT," +
                COLUMN_PRODUCT_COLOR_HEX_CODE + " TEXT," +
                COLUMN_PRODUCT_FIXED_WIDTH + " TEXT," +
                COLUMN_PRODUCT_IS_RUNNING_METER + " TEXT," +
                COLUMN_PRODUCT_WIDTH + " TEXT," +
                COLUMN_PRODUCT_LENGTH + " TEXT" + ")"

        /**
         * Used only by onUpgrade, like the other DROP statements.
         */
        private const val SQL_DELETE_WISHLIST_ENTRIES = "DROP TABLE IF EXISTS $TABLE_WISHLIST"

        /**
         * Table of recently viewed products, keyed in queries by product_id.
         */
        private const val TABLE_RECENTLY_VIEWED = "table_recently_viewed_items"

        // Recently Viewed Table - column names
        private const val COLUMN_PRODUCT_RATING = "product_rating"
        /**
         * This and the three columns below exist only in the recently viewed table.
         */
        private const val COLUMN_PRODUCT_IS_NEW = "product_is_new"
        private const val COLUMN_PRODUCT_IS_NOTIFY = "product_is_notify"
        private const val COLUMN_PRODUCT_IS_SALABLE = "product_is_salable"
        private const val COLUMN_PRODUCT_CUSTOM_MADE = "product_custom_made"


        // Recently Viewed Table create statement
        private val SQL_CREATE_RECENTLY_VIEWED_ENTRIES = "CREATE TABLE " + TABLE_RECENTLY_VIEWED + " (" +
                COLUMN_ID + " TEXT PRIMARY KEY," +
                COLUMN_PRODUCT_ID + " TEXT," +
                COLUMN_PRODUCT_ENTITY_ID + " TEXT," +
                COLUMN_PRODUCT_NAME + " TEXT," +
                COLUMN_PRODUCT_BRAND + " TEXT," +
                COLUMN_PRODUCT_REGULAR_PRICE + " TEXT," +
                COLUMN_PRODUCT_IMAGE + " TEXT," +
                COLUMN_PRODUCT_FINAL_PRICE + " TEXT," +
                COLUMN_PRODUCT_IS_SALABLE + " TEXT," +
                COLUMN_PRODUCT_IS_NEW + " TEXT," +
                COLUMN_PRODUCT_IS_NOTIFY + " TEXT," +
                COLUMN_PRODUCT_RATING + " TEXT," +
                COLUMN_PRODUCT_CUSTOM_MADE + " TEXT" + ")"

        /**
         * Dropped in onUpgrade and rebuilt there by onCreate.
         */
        private const val SQL_DELETE_RECENTLY_VIEWED_ENTRIES = "DROP TABLE IF EXISTS $TABLE_RECENTLY_VIEWED"

        /**
         * Not private, unlike the other table names, so it can be passed to deleteTable from
         * outside this class.
         */
        const val TABLE_SEARCH = "table_search"

        // Recent search table - column names
        private const val COLUMN_S_ID = "recent_s_id"
        /**
         * recent_s_count is stored as text and converted with toInt in getAllRecentSearch.
         */
        private const val COLUMN_S_NAME = "recent_s_name"
        private const val COLUMN_S_TYPE = "recent_s_type"
        private const val COLUMN_S_COUNT = "recent_s_count"

        // Recent search Table create statement
        private val SQL_CREATE_S_ENTRIES = "CREATE TABLE " + TABLE_SEARCH + " (" +
                COLUMN_S_ID + " TEXT PRIMARY KEY," +
                COLUMN_S_NAME + " TEXT," +
                COLUMN_S_TYPE + " TEXT," +
                COLUMN_S_COUNT + " TEXT" + ")"

        /**
         * Used only by onUpgrade to drop the search table before onCreate rebuilds it.
         */
        private const val SQL_DELETE_RECENT_SEARCHES = "DROP TABLE IF EXISTS $TABLE_SEARCH"


    }

}
