/*
 * Presents an SmbRandomAccessFile as an InputStream by passing every read and close straight to
 * it. Only the array-only read logs an SmbException through LogUtils before rethrowing it. The
 * other reads let failures propagate unlogged.
 */
package com.melsavio.filemanager.model;

import java.io.IOException;
import java.io.InputStream;

import com.melsavio.filemanager.misc.LogUtils;

import jcifs.smb.SmbException;
import jcifs.smb.SmbRandomAccessFile;

public class SmbInputStreamAdapter extends InputStream {
    private SmbRandomAccessFile file;

    public SmbInputStreamAdapter(SmbRandomAccessFile file) {
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        return this.file.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        int c = 0;
        try {
            c = file.read(b);
        } catch (SmbException e) {
            LogUtils.logException(e);
            throw e;
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return this.file.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        // Closing the stream closes the wrapped file, so the adapter owns it.
        this.file.close();
    }
}
