package com.melsavio.filemanager.misc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.views.NormalPreview;
import com.melsavio.filepreview.FilePreviewer;
import com.melsavio.filepreview.OverScrollHandler;
import com.melsavio.filepreview.PreviewManager;
import com.melsavio.filepreview.decode.BitmapUtils;
import com.melsavio.filepreview.decode.FileUtils;

/**
 * Builds one preview page: the previewer PreviewManager picks for the file, or the info card
 * (NormalPreview) for folders and files it cannot show.
 */
public class PreviewHelper {

    public static class PreviewResult {
        public View view;
        /**
         * Size for the page to give the view; -1 (MATCH_PARENT) lets it fill the page.
         */
        public Point size = new Point(-1, -1);
        /**
         * Null for the info card.
         */
        public FilePreviewer previewer;
    }

    /**
     * An image gets the size it has when fitted into maxSize, never enlarged.
     */
    @SuppressLint("InflateParams")
    public static PreviewResult createPreview(Activity activity, FileSystemObject file, Point maxSize,
                                              OverScrollHandler handler) {
        PreviewResult result = new PreviewResult();
        String path = file.getPath();
        if (!file.isDirectory() && PreviewManager.isPreviewable(path)) {
            result.previewer = PreviewManager.createFilePreviewer(activity, path);
            if (result.previewer != null) {
                result.view = result.previewer.createView(activity);
            }
            if (result.view != null) {
                if (handler != null) {
                    PreviewManager.setOverScrollHandler(result.view, handler);
                }
                Point image = BitmapUtils.getImageSize(path);
                if (image.x > 0 && image.y > 0 && maxSize.x > 0 && maxSize.y > 0) {
                    result.size = FileUtils.fitSize(image.x, image.y, maxSize.x, maxSize.y);
                }
                return result;
            }
            result.previewer = null;
        }
        NormalPreview card = (NormalPreview) LayoutInflater.from(activity).inflate(R.layout.normal_preview, null);
        card.setData(file);
        result.view = card;
        return result;
    }
}
