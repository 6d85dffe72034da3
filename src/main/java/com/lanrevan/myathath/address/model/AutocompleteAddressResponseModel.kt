/*
 * Models a place autocomplete reply as nested immutable classes: a status plus predictions, each
 * with matched ranges, formatting, terms and types. Snake_case property names match the reply keys
 * for name-based JSON mapping.
 */
package com.lanrevan.myathath.address.model

data class AutocompleteAddressResponseModel(
    val predictions: List<AutocompleteAddressPrediction>,
    val status: String?
) {
    data class AutocompleteAddressPrediction(
        val description: String?,
        val id: String?,
        val matched_substrings: List<AutocompleteAddressMatchedSubstring>,
        val place_id: String?,
        val reference: String?,
        val structured_formatting: StructuredFormatting?,
        val terms: List<AutocompleteAddressTerm>,
        val types: List<String>
    ) {
        data class StructuredFormatting(
            val main_text: String?,
            val main_text_matched_substrings: List<MainTextMatchedSubstring>?,
            val secondary_text: String?
        ) {
            /**
             * Each entry marks a matched range inside main_text by start offset and length.
             */
            data class MainTextMatchedSubstring(
                val length: Int?,
                val offset: Int?
            )
        }

        /**
         * Pairs a piece of text with its offset.
         */
        data class AutocompleteAddressTerm(
            val offset: Int?,
            val value: String?
        )

        data class AutocompleteAddressMatchedSubstring(
            val length: Int?,
            val offset: Int?
        )
    }
}
