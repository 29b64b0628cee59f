package com.melsavio.filemanager.helpers;

import com.melsavio.filemanager.misc.Analytics;

/**
 * Reports what the promotion dialogs showed, as usage events.
 */
public class ReportHelper {

    public static void reportPresentShown(String type) {
        Analytics.logEvent("PresentShown:" + type);
    }
}
