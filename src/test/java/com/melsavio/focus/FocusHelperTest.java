package com.melsavio.focus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melsavio.resources.Res;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // FileManagerApplication is not in the build yet
public class FocusHelperTest {

    @Test
    public void focusedViewsShareOneCursorViewOverTheWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        Button first = new Button(activity);
        Button second = new Button(activity);
        root.addView(first);
        root.addView(second);
        activity.setContentView(root);
        FocusCursorOptions options = new FocusCursorOptions.Builder().build();
        FocusHelper.bindFocus(first, options);
        FocusHelper.bindFocus(second, options);

        first.requestFocus();
        second.requestFocus();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ArrayList<FocusCursorView> cursors = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FocusCursorView) {
                cursors.add((FocusCursorView) decor.getChildAt(i));
            }
        }
        assertEquals(1, cursors.size());
        assertEquals(0x7f0f0007, cursors.get(0).getId());
        assertNotNull(decor.findViewById(Res.IdRes.cz_focus_cursor_view));
        assertEquals(200, activity.getResources().getInteger(Res.AnimRes.update_duration));
    }
}
