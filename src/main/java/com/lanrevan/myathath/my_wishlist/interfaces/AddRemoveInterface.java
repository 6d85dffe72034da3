package com.lanrevan.myathath.my_wishlist.interfaces;

import com.lanrevan.myathath.my_wishlist.model.WishlistResponseModel;

/**
 * onFail carries no payload, so the failure cause never reaches the caller.
 * Written in Java so the response may be null (NotifyUserResponseConsumer passes null) and
 * implementers may declare it nullable or not.
 */
public interface AddRemoveInterface {
    void onSuccess(WishlistResponseModel wishlistResponseModel);
    void onFail();
}
