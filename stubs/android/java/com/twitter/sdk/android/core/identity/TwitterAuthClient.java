// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient.
// Twitter cannot be reached here, so every request fails as it would offline.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    static final String OFFLINE = "Twitter is not reachable";

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.failure(new TwitterException(OFFLINE));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
