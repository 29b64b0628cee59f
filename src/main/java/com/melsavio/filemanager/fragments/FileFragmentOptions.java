package com.melsavio.filemanager.fragments;

/**
 * What a classical browser tells its activity about how it browses: the launch mode (0 normal,
 * 1 pick a folder, 2 pick a file, 3 pick files) and the view mode of the folder on show.
 */
public interface FileFragmentOptions {
    int getLaunchMode();

    String getViewModeName();
}
