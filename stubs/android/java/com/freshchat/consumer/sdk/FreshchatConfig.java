// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatConfig (app id, key, domain and options).
package com.freshchat.consumer.sdk;

public class FreshchatConfig {
    private final String appId;
    private final String appKey;
    private String domain;
    /**
     * These options are only stored here, unlike Freshchat, whose chat screens apply them.
     */
    private boolean cameraCaptureEnabled, gallerySelectionEnabled, responseExpectationEnabled;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setCameraCaptureEnabled(boolean enabled) {
        cameraCaptureEnabled = enabled;
    }

    public void setGallerySelectionEnabled(boolean enabled) {
        gallerySelectionEnabled = enabled;
    }

    public void setResponseExpectationEnabled(boolean enabled) {
        responseExpectationEnabled = enabled;
    }
}
