// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter: holds the config; nothing is contacted.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
