/*
 * Gathers seven string values from the remote-config singleton and passes them to a single
 * listener call. Callers get a Builder from with, set the listener with onUpdateNeeded, then call
 * check on the builder or on the built instance. Each check reads the values again.
 */
package com.lanrevan.myathath.helper;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Reads the remote-config keys (defaults set in AppController) and hands them to the listener.
 * Written in Java so that listeners may declare the parameters nullable or not.
 */
public class KeyChecker {

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String secretKeyDev, String secretKeyLive, String ivDev, String ivLive,
                            String auth, String versionCode, String priority);
    }

    private final OnUpdateNeededListener onUpdateNeededListener;

    private KeyChecker(OnUpdateNeededListener onUpdateNeededListener) {
        this.onUpdateNeededListener = onUpdateNeededListener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void check() {
        // Without a listener nothing is read.
        if (onUpdateNeededListener == null) return;
        // Only the values this instance already holds are read; nothing is fetched or activated
        // here.
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        onUpdateNeededListener.onUpdateNeeded(
                value(remoteConfig, "secret_key_dev"), value(remoteConfig, "secret_key_live"),
                value(remoteConfig, "initial_vector_dev"), value(remoteConfig, "initial_vector_live"),
                value(remoteConfig, "auth_token"), value(remoteConfig, "version_code"),
                value(remoteConfig, "update_priority"));
    }

    private static String value(FirebaseRemoteConfig remoteConfig, String key) {
        String value = remoteConfig.getString(key);
        // A null from getString becomes an empty string, so the listener gets no null from this
        // method.
        return value == null ? "" : value;
    }

    public static class Builder {
        private OnUpdateNeededListener onUpdateNeededListener;

        public Builder(Context context) {
        }

        public Builder onUpdateNeeded(OnUpdateNeededListener onUpdateNeededListener) {
            this.onUpdateNeededListener = onUpdateNeededListener;
            return this;
        }

        public KeyChecker build() {
            return new KeyChecker(onUpdateNeededListener);
        }

        /**
         * Returns the built checker so the caller can run check again later without a new builder.
         */
        public KeyChecker check() {
            KeyChecker keyChecker = build();
            keyChecker.check();
            return keyChecker;
        }
    }
}
