package com.melsavio.filemanager.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupMenu;

import com.melsavio.filemanager.menu.OptionMenu;
import com.melsavio.filemanager.model.NavEntry;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of menu entries that drops down under a button. It does not take the focus: its owner
 * closes it when a touch lands outside (see contains). A picked entry goes to the listener as a
 * built-in NavEntry.
 */
public class DropDownList {

    /**
     * The page that runs the picked entries.
     */
    public interface OptionMenuListener extends OptionMenu.OptionMenuListener {
    }

    private final Activity activity;
    private final OptionMenu.OptionMenuListener listener;
    private final int width;
    private PopupWindow window;

    public DropDownList(Activity activity, OptionMenu.OptionMenuListener listener, int width) {
        this.activity = activity;
        this.listener = listener;
        this.width = width;
    }

    /**
     * Shows the visible, enabled items of a menu resource under the anchor.
     */
    public void show(View anchor, int menuRes) {
        hide();
        Menu menu = new PopupMenu(activity, anchor).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        final List<MenuItem> items = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).isEnabled()) {
                items.add(menu.getItem(i));
                titles.add(menu.getItem(i).getTitle());
            }
        }
        ListView list = new ListView(activity);
        list.setBackgroundResource(R.drawable.drop_down_background);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.item_drop_down, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hide();
                MenuItem item = items.get(position);
                listener.onOperation(new NavEntry(item.getItemId(), String.valueOf(item.getTitle())));
            }
        });
        window = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    /**
     * Whether a point in screen coordinates lies on the list.
     */
    public boolean contains(int rawX, int rawY) {
        if (!isShowing()) {
            return false;
        }
        View content = window.getContentView();
        int[] location = new int[2];
        content.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + content.getWidth(),
                location[1] + content.getHeight()).contains(rawX, rawY);
    }

    public void hide() {
        if (isShowing()) {
            window.dismiss();
        }
        window = null;
    }
}
