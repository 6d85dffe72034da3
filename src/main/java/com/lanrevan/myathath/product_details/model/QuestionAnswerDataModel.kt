/*
 * Holds one question with its answer; either may be absent, and instances are Serializable.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable

data class QuestionAnswerDataModel(
    val question: String? = null, val answer: String? = null
) : Serializable
