package com.melsavio.launcher;

import com.melsavio.filemanager.activities.MainActivity;

public class Launcher extends MainActivity {
    private final String tag = Launcher.class.getSimpleName();

    /**
     * Overrides the parent's choice so the fragment controller always runs in mode 2.
     */
    @Override
    protected void chooseFragmentType() {
        fragmentSwitcher.selectType(2);
    }

    /**
     * The mode the file manager stored for its own tabs names no tab here, so the desktop is
     * switched to after the start.
     */
    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        fragmentSwitcher.switchTo(this, 2);
    }

}
