package com.melsavio.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melsavio.filemanager.misc.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON body of a request to the app's server: who asks (package, version, device, language),
 * plus what a subclass adds.
 */
public abstract class BaseRequestParams {

    protected abstract void injectExtraData(JSONObject jsonResult);

    public String toJsonString(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("package", context.getPackageName());
            try {
                json.put("version_code", context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                json.put("version_code", 0);
            }
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("language", DeviceUtils.getLanguage());
        } catch (JSONException e) {
            // the keys are plain strings: put cannot fail
        }
        injectExtraData(json);
        return json.toString();
    }
}
