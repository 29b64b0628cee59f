package com.melsavio.filemanager.misc;

import android.content.Context;

/**
 * The update check the user asks for from the settings menu: it also says when there is none.
 */
public class UpdateUtils {

    public static void checkForUpdate(Context context) {
        UpdateChecker.run(context, true);
    }
}
