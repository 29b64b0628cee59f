/*
 * Receives drag start, move and end events, each with coordinates and an integer state.
 */
package com.melsavio.filemanager.callbacks;

public interface DragCallback {
    void onDragStart(float x, float y, int state);

    void onDragMove(float x, float y, int state);

    void onDragEnd(float x, float y, int state);
}
