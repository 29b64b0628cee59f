/*
 * getInstance hands out one shared instance; preloadAds and showInterstitial log the ad unit id
 * from the config passed to init, or null before init runs.
 */
package com.melsavio.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plain stand-in for the ad SDK (its ad networks can't be reached here): no ad is fetched;
 * banners are placeholder views that name their unit, and the interstitial is only logged.
 */
public class AdManager {

    private static final String TAG = "AdManager";
    private static final AdManager instance = new AdManager();
    private AdRequestConfig config;

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context, AdRequestConfig config, boolean test) {
        this.config = config;
        Log.i(TAG, "init app " + config.getAppId() + (test ? " (test)" : ""));
    }

    public void preloadAds(Activity activity) {
        Log.i(TAG, "preload " + (config == null ? null : config.getAdUnitId()));
    }

    public void addBanner(Activity activity, String unitId, ViewGroup parent) {
        parent.addView(placeholder(activity, "Banner " + unitId));
    }

    public void showInterstitial(Activity activity) {
        Log.i(TAG, "interstitial " + (config == null ? null : config.getAdUnitId()));
    }

    public void loadNativeBanner(Activity activity, ViewGroup parent, String placementId) {
        parent.addView(placeholder(activity, "Native banner " + placementId));
    }

    private static TextView placeholder(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFF202020);
        view.setBackgroundColor(0xFFFFE082);
        view.setPadding(16, 16, 16, 16);
        return view;
    }
}
