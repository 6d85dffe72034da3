/*
 * Describes one list with its owner, counts, completion flag and product entries; every field
 * defaults to null.
 */
package com.lanrevan.myathath.mylist.model

import java.io.Serializable

/**
 * Java serialization throws NotSerializableException unless a non-null user and bigListProducts
 * entries are serializable too.
 */
data class MyListDataModel
    (
    val createdAt: String? = null,
    val user: User? = null,
    val id: Int? = null,
    val title: String? = null,
    val updatedAt: String? = null,
    val totalBigListProducts: Int? = null,
    val isCompleted: Int? = null,
    val totalProductPurchaseCount: Int? = null,
    val bigListProducts: List<MyListDetailDataModel>? = null,
) : Serializable
