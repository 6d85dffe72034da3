/*
 * Holds one FAQ entry: a question, an answer the adapter renders as HTML, and an id, each
 * optional.
 */
package com.lanrevan.myathath.faq.model

data class FaqItemModel(
    val question: String? = null,
    val answer: String? = null,
    val id: Int? = null
)
