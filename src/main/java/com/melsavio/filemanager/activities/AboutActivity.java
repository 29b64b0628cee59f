/*
 * Provides a second about-screen activity whose layout, version text and configuration handling
 * all come unchanged from AboutUsActivity.
 */
package com.melsavio.filemanager.activities;

import android.content.res.Configuration;
import android.os.Bundle;


/**
 * Uses AboutUsActivity unchanged; both overrides only call through.
 */
public class AboutActivity extends AboutUsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
