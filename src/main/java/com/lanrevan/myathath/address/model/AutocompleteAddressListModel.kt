/*
 * Holds one autocomplete suggestion's description, value and place id, all mutable.
 */
package com.lanrevan.myathath.address.model

data class AutocompleteAddressListModel(
    var description: String?,
    var value: String?,
    var place_id : String?
)
