// Stand-in for the popup-menu library that the code imports as com.f.a (no registry serves it):
// a popup list of a Menu's items at a point on the screen, on the platform's ListPopupWindow.
package com.f.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class f_2 {
    private final ListPopupWindow window;
    private final List<e_2> items = new ArrayList<>();

    /**
     * Lists the visible items of the menu; a click closes the popup and reports the item to the
     * listener. With no anchor the popup hangs off the activity's window.
     */
    public f_2(Context context, View anchor, Menu menu, final com.f.a.a_2 listener) {
        final List<String> titles = new ArrayList<>();
        final List<View> actionViews = new ArrayList<>();
        final List<Drawable> icons = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            String title = item.getTitle() == null ? "" : item.getTitle().toString();
            items.add(new d_2(item.getItemId(), item.isEnabled(), title));
            titles.add(title);
            actionViews.add(item.getActionView());
            icons.add(item.getIcon());
        }
        if (anchor == null && context instanceof Activity) {
            anchor = ((Activity) context).getWindow().getDecorView();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, titles) {
            @Override
            public boolean isEnabled(int position) {
                return items.get(position).d();
            }

            /** An item with an action view (a switch row) shows that view, and a click hands it on. */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View actionView = actionViews.get(position);
                View row = actionView != null ? actionView : super.getView(position, null, parent);
                if (actionView == null) {
                    // the others show their icon (a check mark, say) before their title
                    ((TextView) row).setCompoundDrawablesWithIntrinsicBounds(icons.get(position), null, null, null);
                }
                // a disabled item shows greyed
                row.setEnabled(isEnabled(position));
                return row;
            }
        };
        window = new ListPopupWindow(context);
        window.setAnchorView(anchor);
        window.setModal(true);
        window.setAdapter(adapter);
        window.setContentWidth(measureWidth(context, adapter));
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                a(true);
                if (listener != null) listener.a(view, items.get(position));
            }
        });
    }

    /** Opens the popup with its top left corner at the screen point (x, y). */
    public void show(int x, int y) {
        View anchor = window.getAnchorView();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        window.setHorizontalOffset(x - location[0]);
        window.setVerticalOffset(y - location[1] - anchor.getHeight());
        window.show();
    }

    /** Closes the popup. */
    public void a(boolean itemClicked) {
        window.dismiss();
    }

    private static int measureWidth(Context context, ArrayAdapter<String> adapter) {
        ViewGroup parent = new FrameLayout(context);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        return width;
    }

    public static class a_2 {
        /** Builds a Menu from a menu resource. */
        public static Menu a(Context context, int menuRes) {
            Menu menu = new PopupMenu(context, new View(context)).getMenu();
            new MenuInflater(context).inflate(menuRes, menu);
            return menu;
        }
    }
}
