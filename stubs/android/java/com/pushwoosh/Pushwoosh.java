// Stand-in for the Pushwoosh SDK's com.pushwoosh.Pushwoosh; the push service cannot be reached here,
// so registration never completes and there is no push token.
package com.pushwoosh;

public class Pushwoosh {
    private static final Pushwoosh INSTANCE = new Pushwoosh();

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications() {
    }

    public String getPushToken() {
        return null;
    }
}
