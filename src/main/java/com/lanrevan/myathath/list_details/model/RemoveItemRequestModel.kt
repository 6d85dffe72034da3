/*
 * User, big list and product ids for removing an item, each null by default.
 */
package com.lanrevan.myathath.list_details.model

class RemoveItemRequestModel(
        val userId:String? = null,
        val bigListId:Int? = null,
        val productId:Int? = null
)
