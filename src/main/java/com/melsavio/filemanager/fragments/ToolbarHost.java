package com.melsavio.filemanager.fragments;

/**
 * The bar that tells the state of the page: a summary of its nodes, and whether one node alone
 * is selected.
 */
public interface ToolbarHost {
    void setSummary(String summary);

    void setSingleSelection(boolean single);
}
