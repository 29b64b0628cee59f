package com.melsavio.filemanager.misc;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.phoenixos.R;

/**
 * Resources of the application looked up by id or by name.
 */
public class ResourceUtils {

    private static Context context() {
        return FileManagerApplication.getAppContext();
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static int getInteger(int resId) {
        return context().getResources().getInteger(resId);
    }

    /**
     * The drawable with this name; the plain file icon when there is none.
     */
    public static int getDrawableId(String name) {
        int id = context().getResources().getIdentifier(name, "drawable", context().getPackageName());
        if (id == 0) {
            id = ScreenInfo.sizeLevel == 1 ? R.drawable.file_large : R.drawable.file_small;
        }
        return id;
    }

    /**
     * The string resource with this name; the name itself when there is none.
     */
    public static String getStringByName(String name) {
        int id = context().getResources().getIdentifier(name, "string", context().getPackageName());
        return id == 0 ? name : context().getString(id);
    }

    public static int getIconRes(FileTypes.FileKind kind) {
        return getDrawableId(FileTypes.getIconName(kind.icon));
    }

    /**
     * Gives the label views one width, the widest label's, so the fields beside them line up;
     * alignEnd puts each text at the end of its label.
     */
    public static void adjustLabels(View root, int[] ids, boolean alignEnd) {
        int width = 0;
        for (int id : ids) {
            TextView label = (TextView) root.findViewById(id);
            if (label != null) {
                width = Math.max(width, (int) Math.ceil(label.getPaint().measureText(label.getText().toString()))
                        + label.getPaddingLeft() + label.getPaddingRight());
            }
        }
        for (int id : ids) {
            TextView label = (TextView) root.findViewById(id);
            if (label != null) {
                label.setWidth(width);
                if (alignEnd) {
                    label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                }
            }
        }
    }

    public static void setViewsVisible(View root, int[] ids, boolean visible) {
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
