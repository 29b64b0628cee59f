package com.melsavio.filemanager.shared;

import java.net.MalformedURLException;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

/**
 * An SmbFile that keeps the name it is shown under, such as a recent folder's saved name.
 */
public class SmbFileEntry extends SmbFile {
    private final String label;

    public SmbFileEntry(String url, String label) throws MalformedURLException {
        super(url);
        this.label = label;
    }

    public SmbFileEntry(String url, String label, NtlmPasswordAuthentication auth) throws MalformedURLException {
        super(url, auth);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
