package com.melsavio.filemanager.fragments;

/**
 * The page of the file-share root: the shared folders as tiles.
 */
public class FragmentFileShareRoot extends ListFragment {
}
