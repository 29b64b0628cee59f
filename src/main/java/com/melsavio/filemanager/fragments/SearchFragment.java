package com.melsavio.filemanager.fragments;

/**
 * The grid page of categories and search: large tiles, and no jumping to names as keys are
 * typed.
 */
public class SearchFragment extends ListFragment {
}
