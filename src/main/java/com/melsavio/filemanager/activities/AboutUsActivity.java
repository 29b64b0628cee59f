/*
 * Shows the about screen and, when created, fills its version view with the installed package's
 * version name read through PackageManager; the resume and pause overrides only delegate.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melsavio.filemanager.phoenixos.R;

public class AboutUsActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);

        TextView displayVersion = (TextView)findViewById(R.id.tv_app_version);
        PackageManager mPm = getPackageManager();

        // If the lookup throws, the exception is swallowed and the version view keeps the text
        // from the layout.
        try {
            PackageInfo pi = mPm.getPackageInfo(getPackageName(), 0);
            // The version name is passed as the format argument of the about_app_version string.
            displayVersion.setText(getString(R.string.about_app_version, pi.versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

}
