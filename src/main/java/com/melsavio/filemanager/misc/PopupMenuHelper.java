package com.melsavio.filemanager.misc;

import android.content.Context;
import android.view.View;

import com.f.a.a_2;
import com.f.a.f_2;
import com.melsavio.filemanager.callbacks.MenuHost;

/**
 * Opens a popup menu at a point of the screen.
 */
public class PopupMenuHelper {

    public static f_2 show(Context context, View anchor, int x, int y, a_2 listener, MenuHost menuHost) {
        f_2 popup = new f_2(context, anchor, menuHost.getMenu(), listener);
        popup.show(x, y);
        return popup;
    }
}
