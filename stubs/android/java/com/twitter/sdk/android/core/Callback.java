// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback (the service is not reachable here).
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
