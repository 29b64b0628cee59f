/*
 * Chooses the preview type from the file extension, compared case-insensitively, and reaches into
 * preview containers by the fixed previewer id. isPreviewable and createFilePreviewer test the
 * same set of extensions, so a type added to one must be added to the other. isPlaying and
 * setOverScrollHandler expect the container returned by FilePreviewer.createView.
 */
package com.melsavio.filepreview;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melsavio.res.AppResources;
import com.melsavio.filepreview.gif.GifPreviewController;
import com.melsavio.filepreview.image.ImagePreviewer;
import com.melsavio.filepreview.image.ScrollableImageView;
import com.melsavio.filepreview.docFileViewer.DocFilePreviewController;
import com.melsavio.filepreview.docFileViewer.DocxFilePreviewController;
import com.melsavio.filepreview.docFileViewer.TextFilePreviewController;

public class PreviewManager {
    public static boolean isPreviewable(String filePath) {
        boolean ret = false;
        // The extension keeps its leading dot. For example, "a/b.PNG" gives ".PNG", which matches
        // ".png".
        String extension = getExtension(filePath);
        // A null or empty path, or a path with no dot, is logged and reported as not previewable.
        if (TextUtils.isEmpty(extension)) {
            Log.e("PreviewManager", "Invalid file path!");
        } else if (extension.equalsIgnoreCase(".gif") ||

                extension.equalsIgnoreCase(".jpg") ||
                extension.equalsIgnoreCase(".jpeg") ||
                extension.equalsIgnoreCase(".png") ||
                extension.equalsIgnoreCase(".bmp") ||
                extension.equalsIgnoreCase(".webp") ||


                extension.equalsIgnoreCase(".doc") ||
                extension.equalsIgnoreCase(".docx") ||

                extension.equalsIgnoreCase(".txt") ||
                extension.equalsIgnoreCase(".text") ||
                extension.equalsIgnoreCase(".log") ||
                extension.equalsIgnoreCase(".xml") ||
                extension.equalsIgnoreCase(".conf") ||
                extension.equalsIgnoreCase(".csv") ||
                extension.equalsIgnoreCase(".ini") ||
                extension.equalsIgnoreCase(".diff") ||
                extension.equalsIgnoreCase(".patch"))


        {
            // A path such as "dir.v2/readme" yields ".v2/readme", which matches nothing, so it
            // stays false.
            ret = true;
        }

        return ret;
    }

    /**
     * Returns null for unknown or missing extensions, so callers must check the result.
     */
    public static FilePreviewer createFilePreviewer(Context context, String filePath) {
        FilePreviewer ret = null;
        String extension = getExtension(filePath);
        if (TextUtils.isEmpty(extension)) {
            Log.e("PreviewManager", "Invalid file path!");
        } else if (extension.equalsIgnoreCase(".gif")) {
            ret = new GifPreviewController(context, filePath);
        } else if (extension.equalsIgnoreCase(".jpg") ||
                extension.equalsIgnoreCase(".jpeg") ||
                extension.equalsIgnoreCase(".png") ||
                extension.equalsIgnoreCase(".bmp") ||
                extension.equalsIgnoreCase(".webp")) {
            ret = new ImagePreviewer(context, filePath);
        } else if (extension.equalsIgnoreCase(".doc")) {
            ret = new DocFilePreviewController(context, filePath);
        } else if (extension.equalsIgnoreCase(".docx")) {
            ret = new DocxFilePreviewController(context, filePath);
        } else if (extension.equalsIgnoreCase(".txt") ||
                extension.equalsIgnoreCase(".text") ||
                extension.equalsIgnoreCase(".log") ||
                extension.equalsIgnoreCase(".xml") ||
                extension.equalsIgnoreCase(".conf") ||
                extension.equalsIgnoreCase(".csv") ||
                extension.equalsIgnoreCase(".ini") ||
                extension.equalsIgnoreCase(".diff") ||
                extension.equalsIgnoreCase(".patch")) {
            ret = new TextFilePreviewController(context, filePath);
        }
        return ret;
    }

    public static boolean isPlaying(View container) {
        View previewer = container.findViewById(AppResources.IdRes.previewer_id);
        // Returns false when no view carries the previewer id or when that view is not a
        // ScrollableImageView.
        return previewer instanceof ScrollableImageView && ((ScrollableImageView) previewer).isPlaying();
    }

    public static void setOverScrollHandler(View container, OverScrollHandler handler) {
        View previewer = container.findViewById(AppResources.IdRes.previewer_id);
        // For any other previewer type the handler is silently dropped.
        if (previewer instanceof ScrollableImageView) {
            ((ScrollableImageView) previewer).setOnOverScrollHandler(handler);
        }
    }


    /**
     * Takes everything from the last dot onward. "photo.tar.gz" gives ".gz", "file." gives "." and
     * "README" gives null, as do null and empty paths.
     */
    public static String getExtension(String filePath) {
        String extension = null;
        if (!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf(".");
            if (index >= 0) {
                extension = filePath.substring(index);
            }
        }
        return extension;
    }
}
