package com.melsavio.filemanager.activities;

import android.os.Bundle;

import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.phoenixos.R;

/**
 * The folder picker (for instance for the destination of a compress or an extract): a classical
 * browser in pick mode whose OK button returns the folder on show under "ret_dir_path".
 * Extras: show_network_dir (false hides the network entries), is_multi_select_mode (return
 * several files instead).
 */
public class DirSelectionActivity extends ActivityWithTmp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dir_selection);
        currentFragment = new ClassicalFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.dir_selection_container, currentFragment).commit();
    }
}
