/*
 * Callback that hands an implementer a type string and a list of MyListDataModel entries.
 */
package com.lanrevan.myathath.product_details.interfaces

import com.lanrevan.myathath.mylist.model.MyListDataModel

interface CreateBigListInterface {
    fun onCreated(type: String, arrList: List<MyListDataModel>)
}
