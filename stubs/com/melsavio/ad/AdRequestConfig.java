package com.melsavio.ad;

/**
 * Stand-in for the ad SDK's request settings (the ad networks can't be reached here): it only
 * keeps the ids it is given.
 */
public class AdRequestConfig {

    private String appId;
    private String adUnitId;

    public AdRequestConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public AdRequestConfig setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
