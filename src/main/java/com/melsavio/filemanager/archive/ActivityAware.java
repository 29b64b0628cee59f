package com.melsavio.filemanager.archive;

import android.app.Activity;

/**
 * An archive that can ask the user, in the given activity, what to do with an entry whose file
 * already exists.
 */
public interface ActivityAware {

    void attach(Activity activity);
}
