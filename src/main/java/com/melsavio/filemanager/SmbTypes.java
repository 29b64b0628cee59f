package com.melsavio.filemanager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * File types that open from an SMB share through a local copy, by upper-case extension. An app
 * may change an OPENABLE file, and the change stays in the copy, so the user is told first; a
 * READ_ONLY type is only viewed.
 */
public class SmbTypes {

    public static final Set<String> OPENABLE = new HashSet<>(Arrays.asList(
            "TXT", "LOG", "XML", "INI", "CONF", "CSV", "JSON", "HTM", "HTML",
            "DOC", "DOCX", "XLS", "XLSX", "PPT", "PPTX", "RTF", "ODT", "ODS", "ODP", "WPS", "ET", "DPS"));

    public static final Set<String> READ_ONLY = new HashSet<>(Arrays.asList(
            "JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP",
            "MP3", "WAV", "OGG", "FLAC", "AAC", "M4A", "WMA", "AMR", "MIDI",
            "PDF", "EPUB", "CHM", "APK",
            "ZIP", "RAR", "7Z", "TAR", "GZ"));
}
