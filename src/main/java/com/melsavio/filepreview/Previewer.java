package com.melsavio.filepreview;

/**
 * Marker for views that display a file preview.
 */
public interface Previewer {
}
