/*
 * Keeps undo state shared across the process in static lists. pending holds undoables waiting to
 * be taken, and history is a stack that pop empties newest first. Pausing affects only pending:
 * addPending drops its argument and takePending returns null, while push and pop keep working.
 */
package com.melsavio.filemanager.undo;

import android.content.Context;

import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {
    public static interface Undoable {
        void undo(Context context);

        int getTitleRes();
    }

    static boolean paused;

    static List<Undoable> history = new ArrayList<Undoable>();

    static List<Undoable> pending = new ArrayList<Undoable>();

    public static void clearHistory() {
        history.clear();
    }

    public static void addPending(Undoable p) {
        if (!isPaused()) {
            pending.add(p);
        }
    }

    public static Undoable takePending() {
        if (isPaused() || pending.size() == 0) {
            return null;
        }

        int lastIndex = pending.size();
        Undoable ret = pending.get(lastIndex - 1);
        pending.remove(lastIndex - 1);
        return ret;
    }

    public static void push(Undoable undo) {
        // drop the oldest entry once the history holds more than 10
        if (history.size() > 10) {
            history.remove(0);
        }
        history.add(undo);
    }

    public static Undoable pop() {
        if (history.size() == 0) {
            return null;
        }

        int lastIndex = history.size();

        Undoable ret = history.get(lastIndex - 1);
        history.remove(lastIndex - 1);

        return ret;
    }

    public static boolean isEmpty() {
        return history == null || history.isEmpty();
    }

    public static int getLastTitleRes() {
        // With an empty history, the generic undo string stands in for an entry's own title.
        if (history.size() == 0) {
            return R.string.undo;
        }

        return history.get(history.size() - 1).getTitleRes();
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }
}
