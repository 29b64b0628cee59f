/*
 * Shows a preview of the path and title held in FragmentHost's static fields, and keeps
 * FragmentHost.previewClosed false while this screen lives. A new intent re-reads those fields,
 * not the intent itself, so they must be set before the activity is started. Key presses go to the
 * preview view.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melsavio.filemanager.fragments.FragmentHost;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.PPreviewView;

public class PreviewActivity extends Activity {
    PPreviewView previewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_view);
        setTitle(R.string.preview);
        // Cleared before the preview is shown; onDestroy sets it back to true.
        FragmentHost.previewClosed = false;
        previewView = (PPreviewView) findViewById(R.id.preview_content);
        previewView.showPreview(FragmentHost.previewPath, FragmentHost.previewTitle);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        previewView.updatePreview(FragmentHost.previewPath, FragmentHost.previewTitle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view sees every key down, and default handling still runs afterwards.
        previewView.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentHost.previewClosed = true;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing Space closes the preview and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_SPACE) {
            this.finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
