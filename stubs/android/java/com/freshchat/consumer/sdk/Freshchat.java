// Stand-in for Freshchat's com.freshchat.consumer.sdk.Freshchat. The chat service cannot be reached
// here: the config and user are kept, and opening conversations only logs that chat is unavailable.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

public class Freshchat {
    private static Freshchat instance;
    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        if (config == null) throw new MethodNotAllowedException("Freshchat is not initialized");
        this.user = user;
    }

    public static void showConversations(Context context) {
        Log.w("Freshchat", "chat service not reachable; conversations not shown");
    }
}
