/*
 * Callback contract that passes an attribute change to an implementer: the attribute id, the
 * Attribute, a config type, a type string and a position.
 */
package com.lanrevan.myathath.product_details.interfaces

import com.lanrevan.myathath.product_listing.model.Attribute

interface AttributeInterface {
    fun onAttributeChange(attributeId: String, attr: Attribute, configType: Int, type: String, position: Int)
}
