/*
 * Maps a file name's extension, lower-cased, to a FileKind and a MIME type through two tables that
 * the static block fills once when the class loads. getFileKind and getMimeType read these tables.
 * getMimeType falls back to the platform's MimeTypeMap for extensions the tables lack.
 * getMediaTypeValue turns a kind into MediaStore's media_type text, and getIconName picks the size
 * variant of a kind's icon.
 */
package com.melsavio.filemanager.misc;

import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.melsavio.filemanager.core.FileSystemObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File kinds, MIME types and icon names, decided by the file name's extension.
 */
public class FileTypes {

    /**
     * The kind of a file. toString gives the name of the string resource that labels the kind, and
     * icon the base name of its drawable.
     */
    public enum FileKind {
        /**
         * Kinds may share an icon base name, as VIDEO and EXTRAVIDEO both use "video".
         */
        NONE("file"), FOLDER("folder"), IMAGE("pic_image"), AUDIO("music"), VIDEO("video"),
        EXTRAVIDEO("video"), COMMONTEXT("text"), OFFICEFILE("office"), EBOOK("ebook"),
        COMPRESS("compress"), APP("apk"), SYMBOLIC("application");

        public final String icon;

        FileKind(String icon) {
            this.icon = icon;
        }

        @Override
        public String toString() {
            // The label resource name comes from the constant's name, e.g. EXTRAVIDEO gives
            // "kind_extravideo". Renaming a constant therefore renames the resource it needs.
            return "kind_" + name().toLowerCase(Locale.US);
        }
    }

    private static final Map<String, FileKind> KINDS = new HashMap<>();
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    /**
     * A MIME type ending in "/" is completed with each extension, so "image/" with "png" stores
     * "image/png". An extension added again overwrites its earlier kind and type.
     */
    private static void add(FileKind kind, String mimeType, String... extensions) {
        for (String ext : extensions) {
            KINDS.put(ext, kind);
            MIME_TYPES.put(ext, mimeType.endsWith("/") ? mimeType + ext : mimeType);
        }
    }

    static {
        add(FileKind.IMAGE, "image/", "png", "gif", "bmp", "webp");
        add(FileKind.IMAGE, "image/jpeg", "jpg", "jpeg");
        add(FileKind.AUDIO, "audio/mpeg", "mp3");
        add(FileKind.AUDIO, "audio/", "wav", "ogg", "flac", "aac", "amr", "midi");
        add(FileKind.AUDIO, "audio/mp4", "m4a");
        add(FileKind.AUDIO, "audio/x-ms-wma", "wma");
        add(FileKind.VIDEO, "video/", "mp4", "3gpp", "webm", "mpeg");
        add(FileKind.VIDEO, "video/3gpp", "3gp");
        add(FileKind.VIDEO, "video/x-m4v", "m4v");
        add(FileKind.EXTRAVIDEO, "video/x-matroska", "mkv");
        add(FileKind.EXTRAVIDEO, "video/x-msvideo", "avi");
        add(FileKind.EXTRAVIDEO, "video/x-flv", "flv");
        add(FileKind.EXTRAVIDEO, "video/x-ms-wmv", "wmv");
        add(FileKind.EXTRAVIDEO, "application/vnd.rn-realmedia-vbr", "rmvb");
        add(FileKind.EXTRAVIDEO, "application/vnd.rn-realmedia", "rm");
        add(FileKind.EXTRAVIDEO, "video/quicktime", "mov");
        add(FileKind.EXTRAVIDEO, "video/mp2t", "ts");
        add(FileKind.COMMONTEXT, "text/plain", "txt", "text", "log", "conf", "ini", "diff", "patch", "java", "c", "h", "cpp", "py", "sh", "prop", "md");
        add(FileKind.COMMONTEXT, "text/xml", "xml");
        add(FileKind.COMMONTEXT, "text/csv", "csv");
        add(FileKind.COMMONTEXT, "text/html", "html", "htm");
        add(FileKind.COMMONTEXT, "application/json", "json");
        add(FileKind.OFFICEFILE, "application/msword", "doc", "dot");
        add(FileKind.OFFICEFILE, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add(FileKind.OFFICEFILE, "application/vnd.ms-excel", "xls");
        add(FileKind.OFFICEFILE, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add(FileKind.OFFICEFILE, "application/vnd.ms-powerpoint", "ppt");
        add(FileKind.OFFICEFILE, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add(FileKind.OFFICEFILE, "application/vnd.ms-works", "wps");
        add(FileKind.OFFICEFILE, "application/pdf", "pdf");
        add(FileKind.EBOOK, "application/epub+zip", "epub");
        add(FileKind.EBOOK, "application/x-mobipocket-ebook", "mobi");
        add(FileKind.EBOOK, "application/octet-stream", "umd", "chm");
        add(FileKind.COMPRESS, "application/zip", "zip");
        add(FileKind.COMPRESS, "application/x-rar-compressed", "rar");
        add(FileKind.COMPRESS, "application/x-7z-compressed", "7z");
        add(FileKind.COMPRESS, "application/x-tar", "tar");
        add(FileKind.COMPRESS, "application/gzip", "gz", "tgz");
        add(FileKind.COMPRESS, "application/x-bzip2", "bz2");
        add(FileKind.APP, "application/vnd.android.package-archive", "apk");
        add(FileKind.SYMBOLIC, "application/x-desktop", "desktop", "lnk");
    }

    private static String extension(String name) {
        // Locale.US keeps lower-casing independent of the device language, so "PHOTO.JPG" matches
        // the "jpg" key everywhere.
        return PathUtils.getExtension(name).toLowerCase(Locale.US);
    }

    /**
     * The kind of a file from its name or path; NONE for an unknown extension.
     */
    public static FileKind getFileKind(String name) {
        // A null name gives NONE.
        FileKind kind = name == null ? null : KINDS.get(extension(name));
        return kind == null ? FileKind.NONE : kind;
    }

    /**
     * The name of the drawable for an icon base name: the "_large" variant on large screens, else
     * the "_small" one.
     */
    public static String getIconName(String base) {
        // For example, FOLDER.icon "folder" becomes "folder_large" when sizeLevel is 1, and
        // "folder_small" for any other level.
        return base + (ScreenInfo.sizeLevel == 1 ? "_large" : "_small");
    }

    /**
     * The MIME type of a file name, or null when the extension is unknown.
     */
    public static String getMimeType(String name) {
        String ext = extension(name);
        String type = MIME_TYPES.get(ext);
        // The platform lookup is only tried for a non-empty extension that the table lacks. With
        // no extension, or an unknown one, the result stays null.
        if (type == null && !TextUtils.isEmpty(ext)) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type;
    }

    public static String getMimeType(Context context, FileSystemObject file) {
        // Only the name decides the type, never the file's content.
        return getMimeType(file.getName());
    }

    /**
     * The MediaStore media type of a file, as the text stored in the media_type column.
     */
    public static String getMediaTypeValue(Context context, FileSystemObject file) {
        switch (getFileKind(file.getPath())) {
            case IMAGE:
                return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            case AUDIO:
                return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
            case VIDEO:
            // EXTRAVIDEO files count as video for the media store too. Every other kind, including
            // FOLDER and NONE, maps to MEDIA_TYPE_NONE.
            case EXTRAVIDEO:
                return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            default:
                return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
        }
    }
}
