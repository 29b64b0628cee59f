package com.melsavio.filemanager.misc;

import android.graphics.Point;

import com.melsavio.filemanager.core.FileSystemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Back and forward history of the classical browser. Each step keeps the folder and the sidebar
 * position that was selected with it.
 */
public class NavigationHistory {

    public static class Step {
        public final Point position;
        public final FileSystemObject node;

        Step(Point position, FileSystemObject node) {
            this.position = position;
            this.node = node;
        }
    }

    private final List<Step> steps = new ArrayList<>();
    private int index = -1;

    /**
     * Drops the forward steps and appends the node. Opening the folder on show again adds nothing.
     */
    public void push(Point position, FileSystemObject node) {
        if (node == null || (index >= 0 && node.equals(steps.get(index).node))) {
            return;
        }
        while (steps.size() > index + 1) {
            steps.remove(steps.size() - 1);
        }
        steps.add(new Step(position == null ? null : new Point(position), node));
        index = steps.size() - 1;
    }

    public Step back() {
        return canGoBack() ? steps.get(--index) : null;
    }

    public Step forward() {
        return canGoForward() ? steps.get(++index) : null;
    }

    public Step first() {
        if (steps.isEmpty()) {
            return null;
        }
        index = 0;
        return steps.get(0);
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public boolean canGoForward() {
        return index < steps.size() - 1;
    }

    public boolean isEmpty() {
        return steps.isEmpty();
    }
}
