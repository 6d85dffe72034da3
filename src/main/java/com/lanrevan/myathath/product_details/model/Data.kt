/*
 * Empty class with no members, used as the type of AddToBigListResponseModel's data field.
 */
package com.lanrevan.myathath.product_details.model

class Data
