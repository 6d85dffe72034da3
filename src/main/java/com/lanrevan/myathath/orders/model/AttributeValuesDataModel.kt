/*
 * Holds an option id, a value and a colour code; colorCode is typed Any?, so any object fits
 * there.
 */
package com.lanrevan.myathath.orders.model

data class AttributeValuesDataModel(

    val optionId: Int? = null,

    val value: String? = null,

    val colorCode: Any? = null
)
