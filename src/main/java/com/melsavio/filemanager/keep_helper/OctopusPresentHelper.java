/*
 * Holds promotion entries read from present_octopus.json in the app's files directory and shows
 * them in PresentOctopusDialog. The rotating variant paces itself with a stored timestamp and
 * steps through the list by a stored index, both kept in PreferenceUtils. The type-based variant
 * and the lookups search the same list by its type field. reInit reloads the list after the file
 * changes.
 */
package com.melsavio.filemanager.keep_helper;

import android.app.Activity;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.dialogs.PresentOctopusDialog;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.helpers.ReportHelper;
import com.melsavio.common.io.FileIo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OctopusPresentHelper {
    public static final String PRESENT_OCTOPUS_FILE = "present_octopus.json";
    public static final String LAST_PRESENT_TIME = "last_present_time";
    public static final String LAST_PRESENT_TYPE = "last_present_type";
    public static final String TYPE_HOME_PRESENT = "HOME_PRESENT";
    public static final String TYPE_VIDEO = "VIDEO";
    public static final String TYPE_PERIPHERALS = "PERIPHERALS";
    public static final int TIME_INTERVAL = 8 * 60 * 60 * 1000;
    public static final int DAY_TIME = 24 * 60 * 60 * 1000;
    /**
     * Created lazily by getInstance; the constructor loads the file, so the list reflects the file
     * as of the first call or the last reInit.
     */
    private static OctopusPresentHelper sInstance;
    private List<PresentBean> mPresentBeans = new ArrayList<>();

    public static OctopusPresentHelper getInstance() {
        if (sInstance == null) {
            sInstance = new OctopusPresentHelper();
        }
        return sInstance;
    }

    private OctopusPresentHelper() {
        init();
    }

    private void init() {
        File file = new File(FileManagerApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + PRESENT_OCTOPUS_FILE);
        // A missing file leaves the list empty, so the rotating dialog returns early and type
        // lookups find nothing.
        if (file.exists()) {
            String presetJson = new String(FileIo.readText(file));
            Log.e("octopus_dev", "OctopusPresentHelper : init: " + presetJson);
            mPresentBeans = new Gson().fromJson(presetJson, new TypeToken<List<PresentBean>>() {
            }.getType());
        }
    }

    public void reInit() {
        // Cleared first so that, if the file is gone, the old entries do not linger.
        mPresentBeans.clear();
        init();
    }

    public void showOctopusPresentDialog(Activity activity) {
        // The first call only stores a time one day ahead and shows nothing. Because that stored
        // time is in the future, the difference stays below the interval until more than 32 hours
        // (24 plus 8) after that call. Each later dialog then needs more than 8 hours since the
        // last stored time.
        if (PreferenceUtils.getLong(activity, LAST_PRESENT_TIME, -1L) == -1) {
            PreferenceUtils.putLong(activity, LAST_PRESENT_TIME, System.currentTimeMillis() + DAY_TIME);
        } else if ((System.currentTimeMillis() - PreferenceUtils.getLong(activity, LAST_PRESENT_TIME, 0L)) > TIME_INTERVAL) {
            PreferenceUtils.putLong(activity, LAST_PRESENT_TIME, System.currentTimeMillis());
            if (mPresentBeans.isEmpty()) {
                return;
            }
            // The saved index moves one step and wraps: with three entries and the default 0,
            // dialogs go to index 1, 2, 0, 1. An index at or past the last slot, as after the list
            // shrinks, restarts at 0.
            int typeIndex = PreferenceUtils.getInt(activity, LAST_PRESENT_TYPE, 0);
            if (typeIndex != -1) {
                if (typeIndex >= mPresentBeans.size() - 1) {
                    typeIndex = 0;
                } else {
                    typeIndex++;
                }
            }
            PresentBean bean = mPresentBeans.get(typeIndex);
            // The index is saved even when the entry is disabled, so the next interval moves on.
            PreferenceUtils.putInt(activity, LAST_PRESENT_TYPE, typeIndex);
            if (bean.enable) {
                PresentOctopusDialog presentOctopusDialog = PresentOctopusDialog.newInstance(bean.content, bean.video_url, bean.type);
                presentOctopusDialog.show(activity.getFragmentManager(), "PresentOctopusDialog");
                ReportHelper.reportPresentShown(bean.type);
            }
        }
    }

    /**
     * Shows every entry of the given type, ignoring its enable flag and the time gate; duplicate
     * types each open a dialog under the same tag.
     */
    public void showOctopusPresentDialog(Activity activity, String type) {
        for (int i = 0; i < mPresentBeans.size(); i++) {
            PresentBean bean = mPresentBeans.get(i);
            if (bean.type.equals(type)) {
                PresentOctopusDialog presentOctopusDialog = PresentOctopusDialog.newInstance(bean.content, bean.video_url, bean.type);
                ReportHelper.reportPresentShown(bean.type);
                presentOctopusDialog.show(activity.getFragmentManager(), "PresentOctopusDialog");
            }
        }
    }

    /**
     * True if any entry of the type is enabled; the logs dump the whole list and each entry
     * checked.
     */
    public boolean isTypeEnable(String type) {
        boolean ret = false;
        Log.e("octopus_dev", "OctopusPresentHelper : isTypeEnable: " + mPresentBeans.toString());
        for (int i = 0; i < mPresentBeans.size(); i++) {
            PresentBean bean = mPresentBeans.get(i);
            Log.e("octopus_dev", "OctopusPresentHelper : isTypeEnable: " + bean.toString());
            if (bean.type.equals(type) && bean.enable) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the first entry with the type, or null when none matches.
     */
    public PresentBean getTypeBean(String type) {
        for (int i = 0; i < mPresentBeans.size(); i++) {
            PresentBean bean = mPresentBeans.get(i);
            if (bean.type.equals(type)) {
                return bean;
            }
        }


        return null;
    }

    /**
     * Gson fills these fields by name, so they must match the keys in the JSON file.
     */
    public class PresentBean {
        public String type;
        public boolean enable;
        public String cover_icon_url;
        public String cover_title;
        public String content;
        public String video_url;


        @Override
        public String toString() {
            return "PresentBean{" +
                    "type='" + type + '\'' +
                    ", enable=" + enable +
                    ", cover_icon_url='" + cover_icon_url + '\'' +
                    ", cover_title='" + cover_title + '\'' +
                    ", content='" + content + '\'' +
                    ", video_url='" + video_url + '\'' +
                    '}';
        }
    }
}
