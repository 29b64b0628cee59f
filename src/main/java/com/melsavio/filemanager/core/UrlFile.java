/*
 * Node for a URL string whose content is read through java.net.URL.
 */
package com.melsavio.filemanager.core;

import java.io.InputStream;
import java.net.URL;

public class UrlFile extends EmptyFileSystemObject {

    public static String httpPrefix = "http";

    public UrlFile(String path) {
        super();
        this.path = path;
        this.url = this.path;
    }

    @Override
    public boolean isUri() {
        return true;
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Returns null rather than throwing when the path is not a valid URL or the stream cannot
        // be opened, so callers must check for null.
        InputStream inputStream = null;
        try {
            URL url = new URL(this.path);
            inputStream = url.openStream();
        } catch (Exception e) {
        }

        return inputStream;
    }

}
