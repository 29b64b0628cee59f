/*
 * Presents an SmbRandomAccessFile as an OutputStream. Each write and close goes straight to the
 * file with no buffering of its own, so flush keeps OutputStream's default.
 */
package com.melsavio.filemanager.model;

import java.io.IOException;
import java.io.OutputStream;

import jcifs.smb.SmbRandomAccessFile;

public class SmbOutputStreamAdapter extends OutputStream {

    private SmbRandomAccessFile file;

    public SmbOutputStreamAdapter(SmbRandomAccessFile file) {
        this.file = file;
    }

    @Override
    public void write(int oneByte) throws IOException {
        this.file.write(oneByte);
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        this.file.write(buffer);
    }

    @Override
    public void write(byte[] buffer, int offset, int len) throws IOException {
        this.file.write(buffer, offset, len);
    }

    @Override
    public void close() throws IOException {
        // Closing the stream also closes the wrapped file.
        this.file.close();
    }
}
