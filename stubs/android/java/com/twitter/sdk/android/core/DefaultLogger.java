// Stand-in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger: keeps the log level only.
package com.twitter.sdk.android.core;

public class DefaultLogger {
    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
