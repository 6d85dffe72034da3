/*
 * Wraps a list of question-answer entries with a message and integer status, all nullable and
 * Serializable.
 */
package com.lanrevan.myathath.product_details.model

import java.io.Serializable
import java.util.ArrayList

data class QuestionAnswerResponseModel (
    val data: ArrayList<QuestionAnswerDataModel>? = null,
    val message: String? = null,
    val status: Int? = null
) : Serializable {
}
