/*
 * Base fragment activity that gives each instance a unique temporary tag, exposes the current
 * fragment's selected paths, and drives the runtime storage-permission request.
 * requestStoragePermissions collects the permissions still missing and either asks for them with
 * request code 10 or calls the onPermissionsGranted hook directly. onRequestPermissionsResult then
 * either calls the same hook or shows a dialog that leads to app settings and finishes the
 * activity.
 */
package com.melsavio.filemanager.activities;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.dialogs.MessageDialog;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityWithTmp extends FragmentActivity {
    private static AtomicInteger counter = new AtomicInteger(1);
    /**
     * getAndAdd returns the value before the increment, so the tag is the creation time in
     * milliseconds followed by 1, 2, 3 and so on across all instances; time 1000 with counter 2
     * gives "10002".
     */
    private final String tmpTag = String.valueOf(System.currentTimeMillis()) + counter.getAndAdd(1);
    public ClassicalFragment currentFragment;
    protected boolean permissionGranted;

    public String getTmpTag() {
        return tmpTag;
    }

    public Collection<String> getSelectedPaths() {
        // Returns null when no fragment is attached.
        return currentFragment != null ? currentFragment.getSelectedPaths() : null;
    }

    public void requestStoragePermissions() {
        List<String> permissionsNeedRequest = new ArrayList<>();
        List<String> permissions = StoragePaths.RequiredPermissions;
        // Before Android M permissions are granted at install, so the list stays empty and the
        // hook runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int res = ActivityCompat.checkSelfPermission(this, permission);
                if (res != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeedRequest.add(permission);
                }
            }
        }
        if (permissionsNeedRequest.size() > 0) {
            String[] permissionsToApply = new String[permissionsNeedRequest.size()];
            permissionsToApply = permissionsNeedRequest.toArray(permissionsToApply);
            // Request code 10 must match the case in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissionsToApply, 10);
        } else {
            onPermissionsGranted();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 10:
                // A single denial shows the dialog and returns without calling the hook; an empty
                // result array skips the loop and is treated as granted.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        new MessageDialog(this, getString(R.string.permission_need),
                                new CompletionCallback() {
                                    @Override
                                    public void onComplete() {
                                        // Confirming opens this app's system settings page, and
                                        // dismissing the dialog finishes the activity.
                                        IntentLauncher.openAppSettings(ActivityWithTmp.this, getPackageName());
                                    }
                                },
                                new DialogInterface.OnDismissListener(){
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                }
                        ).showDialog();
                        return;
                    }
                }
                permissionGranted = true;
                onPermissionsGranted();
                break;
        }
    }


    /**
     * Empty hook for subclasses; it runs once every required permission is held or has just been
     * granted.
     */
    protected void onPermissionsGranted() {

    }
}
