/*
 * Checks how the detail layout's name and date columns are resized. drag sends a down, move and up
 * sequence to the separator between their headers. The new widths are then read both from the
 * views and from the saved preferences, whose keys end in PORTRAIT or LANDSPACE. The first drag
 * checks the exchange of width; the second checks the clamp at the smallest column width.
 */
package com.melsavio.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizeColumnsTest {

    /**
     * Dragging the separator between the name and date headers of the detail layout gives
     * one column what the other loses, and the widths are kept for this orientation. A drag stops
     * where the shrinking column reaches its smallest width.
     */
    @Test
    public void aSeparatorDragMovesWidthBetweenItsColumns() throws Exception {
        PhoneUi.folder("Docs", "a.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.detail_view));
        View name = main.findViewById(R.id.name);
        View date = main.findViewById(R.id.date);
        // The widths are measured after the detail layout is in place. Both must be positive, or
        // the later sums would prove nothing.
        int nameWidth = name.getWidth();
        int dateWidth = date.getWidth();
        assertTrue(nameWidth > 0 && dateWidth > 0);

        // A drag of 30 px to the left takes 30 px from the name column and gives it to date. Only
        // the portrait keys are written, so the landscape key still reads the default 0.
        drag(main.findViewById(R.id.sep_name_date), -30);
        assertEquals(nameWidth - 30, PreferenceUtils.getInt(main, "SAVED:NAME:WIDTH:KEY:PORTRAIT", 0));
        assertEquals(dateWidth + 30, PreferenceUtils.getInt(main, "SAVED:DATE:WIDTH:KEY:PORTRAIT", 0));
        assertEquals(nameWidth - 30, name.getWidth());
        assertEquals(0, PreferenceUtils.getInt(main, "SAVED:NAME:WIDTH:KEY:LANDSPACE", 0));

        // A 5000 px drag goes past what the name column has, so name stops at the smallest width.
        // Date gains only what name gave up, and the sum is unchanged.
        drag(main.findViewById(R.id.sep_name_date), -5000);
        int smallest = main.getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        assertEquals(smallest, name.getWidth());
        assertEquals(nameWidth + dateWidth, name.getWidth() + date.getWidth());
    }

    /**
     * The coordinates are relative to the separator. The move goes to half of dx, and the up event
     * ends at the full dx.
     */
    private static void drag(View separator, int dx) {
        long t = SystemClock.uptimeMillis();
        separator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        separator.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx / 2f, 0, 0));
        separator.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, 0, 0));
        AppRunner.settle();
    }
}
