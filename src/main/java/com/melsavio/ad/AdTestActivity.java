/*
 * Demo screen for the ad library. It sets up the shared AdManager once on creation. Button taps
 * then fill two container layouts with banner or native banner ads, or ask for an interstitial.
 * All three buttons route to one onClick that branches on the view id.
 */
package com.melsavio.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class AdTestActivity extends Activity implements View.OnClickListener {
    private LinearLayout parentLayout;
    private LinearLayout bannerLayout;
    private LinearLayout nativeBannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_test_layout);
        parentLayout = (LinearLayout) findViewById(R.id.parentview);
        bannerLayout = (LinearLayout) findViewById(R.id.banner_group);
        nativeBannerLayout = (LinearLayout) findViewById(R.id.native_banner_group);
        parentLayout.findViewById(R.id.add_banner).setOnClickListener(this);
        parentLayout.findViewById(R.id.show_intestitial).setOnClickListener(this);
        parentLayout.findViewById(R.id.native_banner_ad).setOnClickListener(this);

        // Runs after the views are bound, so the manager is set up before any button can be
        // tapped.
        loadAds();
    }

    private void loadAds() {
        AdRequestConfig requestConfig = new AdRequestConfig()
                .setAppId("YOUR_ADMOB_APP_ID")
                .setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        // init is called before preloadAds, both on the instance returned by getInstance.
        AdManager.getInstance().init(this, requestConfig, true);

        AdManager.getInstance().preloadAds(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_banner) {
            // Clears banners left from earlier taps before the two new requests are made.
            bannerLayout.removeAllViews();
            AdManager.getInstance().addBanner(this, "YOUR_ADMOB_BANNER_ID_1", bannerLayout);
            AdManager.getInstance().addBanner(this, "YOUR_ADMOB_BANNER_ID_2", bannerLayout);
        } else if (v.getId() == R.id.show_intestitial) {
            AdManager.getInstance().showInterstitial(this);
        } else if (v.getId() == R.id.native_banner_ad) {
            // Four placements are requested into the same group, which, unlike the banner branch,
            // is not emptied beforehand.
            AdManager.getInstance().loadNativeBanner(this, nativeBannerLayout, "YOUR_FACEBOOK_PLACEMENT_ID_1");
            AdManager.getInstance().loadNativeBanner(this, nativeBannerLayout, "YOUR_FACEBOOK_PLACEMENT_ID_2");
            AdManager.getInstance().loadNativeBanner(this, nativeBannerLayout, "YOUR_FACEBOOK_PLACEMENT_ID_3");
            AdManager.getInstance().loadNativeBanner(this, nativeBannerLayout, "YOUR_FACEBOOK_PLACEMENT_ID_4");
        }
    }
}
