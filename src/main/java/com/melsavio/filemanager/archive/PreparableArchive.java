package com.melsavio.filemanager.archive;

/**
 * An archive whose unpacked size is read from its entry headers. Called with the listener's
 * keepRunning set, extract only adds that size to the listener's total and writes nothing.
 */
public interface PreparableArchive extends Archive {
}
