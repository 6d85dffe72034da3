/*
 * Callbacks for address rows: a click by type and position, or an update request with data.
 */
package com.lanrevan.myathath.address.interfaces

import com.lanrevan.myathath.address.model.AddressListingDataModel

interface UpdateAddressItemEvent {
    fun onAddressClickEvent(type:String? ,position:Int)
    fun onAddressUpdateClicked(data: AddressListingDataModel?,id: String,type:String)
}
