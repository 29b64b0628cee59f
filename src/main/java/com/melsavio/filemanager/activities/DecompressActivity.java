/*
 * Opens a DecompressDialog for the file in the launching intent's data once that file is confirmed
 * to exist and be readable. It then hands the dialog any destination directory picked in another
 * activity. On matching channels it also runs a CacheManager for the activity's lifetime, stopped
 * in onDestroy.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.dialogs.DecompressDialog;
import com.melsavio.filemanager.misc.CacheManager;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.IconUtils;
import com.melsavio.filemanager.phoenixos.R;

public class DecompressActivity extends Activity {

    private DecompressDialog dialog;
    private CacheManager cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(ChannelHelper.isLenovoLike()) {
            cacheManager = new CacheManager();
            cacheManager.start();
        }
        String path = IconUtils.getPath(this, getIntent().getData());
        FileSystemObject src = FileSystemObject.createFromPath(path);
        // A null, missing or unreadable source ends the activity with a toast before any dialog is
        // made.
        if(src == null || !src.exists() || !src.canRead()){
            Toast.makeText(this, R.string.error_access_fail, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        dialog = new DecompressDialog(this, getString(R.string.create_decompress), src);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // Request code 1 brings a picked directory in the "ret_dir_path" extra; other request
            // codes and non-OK results are ignored.
            case 1:
                handleDirectoryPicked(resultCode, data);
                break;
        }
    }

    private void handleDirectoryPicked(int resultCode, Intent data){
        switch (resultCode){
            case RESULT_OK:
                dialog.setPath(data.getStringExtra("ret_dir_path"));
                break;
        }
    }

    @Override
    protected void onDestroy(){
        // Null when the channel check in onCreate was false.
        if(cacheManager != null){
            cacheManager.stop();
        }
        super.onDestroy();
    }
}
