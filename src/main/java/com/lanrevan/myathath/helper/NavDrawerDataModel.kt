/*
 * Holds one navigation drawer row's icon, text, flag, expandable state and count.
 */
package com.lanrevan.myathath.helper

class NavDrawerDataModel(
    //region ---------------- Model Variables  ------------------------

    var icon: Int,
    var name: String,
    var isExpandable: Boolean? = false,
    var subTitle: String,
    var flag: String,
    var count: Int = 0
)
