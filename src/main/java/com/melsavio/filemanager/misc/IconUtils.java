/*
 * Reads and trims the MediaStore's index of external files. selection turns a category code into a
 * WHERE clause and fills the argument list in placeholder order, queryPaths runs that clause, and
 * queryBuckets groups images into albums by bucket id. refresh checks every indexed category path
 * on disk and hands the missing ones to removeFiles. Each query logs any exception, closes its
 * cursor in finally, and returns whatever it had gathered before the failure.
 */
package com.melsavio.filemanager.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.model.MediaBucket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The media index: files of each category (1 images, 2 audio, 3 video, 5 documents, 6 apps, 7
 * images and video) and image albums, as the MediaStore knows them.
 */
public class IconUtils {

    private static final String DATA = MediaStore.Files.FileColumns.DATA;
    private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;
    private static final String BUCKET_ID = "bucket_id";
    private static final String[] DOC_EXTENSIONS = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "pdf",
            "txt", "epub", "mobi", "umd", "chm"};

    private static ContentResolver resolver() {
        return FileManagerApplication.getAppContext().getContentResolver();
    }

    private static Uri filesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    /**
     * The selection and its arguments for a category; null for an unknown one.
     */
    private static String[] selection(int category, List<String> args) {
        // Wrapping the clause in a one-element array lets an unknown category such as 4 return
        // null. Every value appended to args must line up with a ? in the returned clause.
        switch (category) {
            case 1:
            case 2:
            case 3:
                // Category 1 binds the image media type, 2 binds audio, and 3 binds video.
                args.add(String.valueOf(category == 1 ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                        : category == 2 ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                        : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                return new String[]{MEDIA_TYPE + "=?"};
            case 7:
                args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
                args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
                // Category 7 binds image first, then video, one value for each of the two
                // placeholders.
                return new String[]{MEDIA_TYPE + "=? OR " + MEDIA_TYPE + "=?"};
            case 5: {
                StringBuilder sb = new StringBuilder();
                for (String ext : DOC_EXTENSIONS) {
                    // Only the first extension skips the " OR ", so the 13 extensions build 13
                    // DATA LIKE ? terms. They are bound to the 13 patterns "%.doc" through
                    // "%.chm", each of which matches a path ending in that extension.
                    sb.append(sb.length() == 0 ? "" : " OR ").append(DATA).append(" LIKE ?");
                    args.add("%." + ext);
                }
                return new String[]{sb.toString()};
            }
            case 6:
                args.add("%.apk");
                return new String[]{DATA + " LIKE ?"};
            default:
                return null;
        }
    }

    private static boolean isHiddenPath(String path) {
        // Any path segment that starts with a dot marks the whole path as hidden, so
        // "/sdcard/.thumbs/a.jpg" counts as hidden.
        return path.contains("/.");
    }

    /**
     * The paths of a category's files; hidden ones only when asked.
     */
    public static HashSet<String> queryCategoryFiles(int category, boolean includeHidden) {
        List<String> args = new ArrayList<>();
        String[] where = selection(category, args);
        // An unknown category gives an empty set without touching the resolver.
        if (where == null) {
            return new HashSet<>();
        }
        return queryPaths(where[0], args.toArray(new String[0]), includeHidden);
    }

    /**
     * The paths of the indexed files that the selection picks; hidden ones only when asked.
     */
    private static HashSet<String> queryPaths(String where, String[] args, boolean includeHidden) {
        HashSet<String> paths = new HashSet<>();
        Cursor cursor = null;
        try {
            // The projection holds only DATA, which is why the loop reads column 0. No sort order
            // is given, because the result goes into a set.
            cursor = resolver().query(filesUri(), new String[]{DATA}, where, args, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with an empty path are dropped, and the HashSet collapses duplicate paths.
                if (!TextUtils.isEmpty(path) && (includeHidden || !isHiddenPath(path))) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    public static int countFiles(int category, boolean includeHidden) {
        return queryCategoryFiles(category, includeHidden).size();
    }

    /**
     * The image albums: one bucket per folder holding images, with the folder as name, its first
     * image as path and the number of images.
     */
    public static List<MediaBucket> queryBuckets(boolean includeHidden) {
        // The LinkedHashMap keeps albums in first-seen order. Since rows come newest first by
        // DATE_MODIFIED, each album's path is its newest image and albums are ordered by their
        // newest image.
        Map<String, MediaBucket> buckets = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = resolver().query(filesUri(), new String[]{DATA, BUCKET_ID}, MEDIA_TYPE + "=?",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String id = cursor.getString(1);
                // Rows without a path or bucket id are skipped, and hidden images add nothing to
                // any album's count.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(id) || (!includeHidden && isHiddenPath(path))) {
                    continue;
                }
                MediaBucket bucket = buckets.get(id);
                if (bucket == null) {
                    bucket = new MediaBucket();
                    bucket.id = id;
                    // The name holds the parent folder's full path, for example
                    // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
                    bucket.name = PathUtils.getParentPath(path);
                    bucket.path = path;
                    buckets.put(id, bucket);
                }
                bucket.count++;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(buckets.values());
    }

    /**
     * The images of one album.
     */
    public static HashSet<String> getAlbumFiles(String bucketId, boolean includeHidden) {
        // The type filter keeps videos that share the bucket id out of the album.
        return queryPaths(BUCKET_ID + "=? AND " + MEDIA_TYPE + "=?",
                new String[]{bucketId, String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)}, includeHidden);
    }

    /**
     * Drops the index entries of files that are gone.
     */
    public static void removeFiles(String[] paths) {
        for (String path : paths) {
            // Each path gets its own try, so one failed delete does not stop the rest.
            try {
                resolver().delete(filesUri(), DATA + "=?", new String[]{path});
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Drops the index entries of albums whose folder is gone.
     */
    public static void removeBuckets(String[] bucketIds) {
        for (String id : bucketIds) {
            try {
                resolver().delete(filesUri(), BUCKET_ID + "=?", new String[]{id});
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Drops the index entries of every category file that no longer exists.
     */
    public static void refresh() {
        List<String> gone = new ArrayList<>();
        // Category 7 is left out because its images and videos are already covered by 1 and 3.
        // Hidden paths are included so that their stale entries are removed too.
        for (int category : new int[]{1, 2, 3, 5, 6}) {
            for (String path : queryCategoryFiles(category, true)) {
                if (!new File(path).exists()) {
                    gone.add(path);
                }
            }
        }
        // Deletion runs only after all the queries have finished, in a single pass over the
        // collected paths.
        removeFiles(gone.toArray(new String[0]));
    }

    /**
     * The file path behind a file: or content: address; null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A URI without a scheme is taken as a bare path, so Uri.parse("/sdcard/a.txt") yields
        // "/sdcard/a.txt" with no query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{DATA}, null, null, null);
            // Only the first row's DATA is used. A provider that rejects the DATA projection
            // throws, which is logged and gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
