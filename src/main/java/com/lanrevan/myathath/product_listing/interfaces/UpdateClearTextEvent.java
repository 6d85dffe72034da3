package com.lanrevan.myathath.product_listing.interfaces;

/**
 * Tells the filter screen that a value was ticked or unticked, so it can re-colour its "Clear"
 * text. Written in Java so implementers may take the flag as Boolean or Boolean?.
 */
public interface UpdateClearTextEvent {
    void onFilterItemClicked(String type, Boolean checked);
}
