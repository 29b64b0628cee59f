package com.melsavio.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.melsavio.filemanager.AppRunner;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.PhoneUi;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.events.FocusEvent;
import com.melsavio.phone.bus.events.LayoutModeEvent;
import com.melsavio.phone.event.model.FileChangedEvent;
import com.melsavio.phone.receivers.PhoneReceiverRefresh;
import com.melsavio.phone.core.PhoneHomePage;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseFoldersTest {

    /**
     * From the phone home page a tap opens the storage and then a folder, whose title bar has
     * back and home; a swipe lists it again; back, home and the back key walk the way back.
     */
    @Test
    public void tapsOpenFoldersAndBackAndHomeWalkBack() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");

        View content = main.findViewById(R.id.content_recycler);
        assertNotNull(AppRunner.find(content, "a.txt"));
        assertEquals("Docs", ((android.widget.TextView) main.findViewById(R.id.phone_second_page_label)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_second_page_backhome).getVisibility());

        new File(docs, "b.txt").createNewFile();
        swipeDown(main.findViewById(R.id.refresh_container));
        PhoneUi.waitUntil(() -> AppRunner.find(content, "b.txt") != null);

        PhoneUi.tapId(main, R.id.phone_second_back);
        PhoneUi.waitUntil(() -> "Internal storage".equals(main.getSecondaryPanel().getCurrentNode().getName()));
        PhoneUi.open(main, "Docs");
        PhoneUi.tapId(main, R.id.phone_second_page_backhome);
        PhoneUi.waitUntil(() -> main.getSecondaryPanel().getCurrentNode() instanceof PhoneHomePage);
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_home_page_titlebar).getVisibility());

        // home went on top of the way back, so the back key returns to the folder first
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        PhoneUi.waitUntil(() -> "Docs".equals(main.getSecondaryPanel().getCurrentNode().getName()));
        ShadowToast.reset();
        for (int i = 0; i < 3; i++) {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AppRunner.settle();
        }
        assertTrue(main.getSecondaryPanel().getCurrentNode() instanceof PhoneHomePage);
        assertEquals(main.getString(R.string.confirm_exit), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The list's fragment outlives its view: a layout, a focus or a change that comes while it has
     * none is let go, and the view built again listens once, in the layout picked, and lists a
     * file made meanwhile on the next change.
     */
    @Test
    public void aListWhoseViewIsBuiltAgainListensOnce() throws Exception {
        File docs = PhoneUi.folder("Docs", "a.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        FragmentPhone phone = (FragmentPhone) main.fragmentSwitcher.getFragment(3);
        long receivers = refreshReceivers();
        phone.getChildFragmentManager().beginTransaction().detach(phone.content).commitNow();
        EventBus.getInstance().post(new LayoutModeEvent(2));
        EventBus.getInstance().post(new FocusEvent(1));
        EventBus.getInstance().post(new FileChangedEvent(false));
        AppRunner.settle();
        phone.getChildFragmentManager().beginTransaction().attach(phone.content).commitNow();
        assertEquals(receivers, refreshReceivers());
        RecyclerView content = (RecyclerView) main.findViewById(R.id.content_recycler);
        assertTrue(((GridLayoutManager) content.getLayoutManager()).getSpanCount() > 1);

        new File(docs, "b.txt").createNewFile();
        EventBus.getInstance().post(new FileChangedEvent(false));
        PhoneUi.waitUntil(() -> AppRunner.find(content, "b.txt") != null);
        EventBus.getInstance().post(new FocusEvent(1));
        AppRunner.settle();
        assertTrue(content.hasFocus());
    }

    private static long refreshReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof PhoneReceiverRefresh).count();
    }

    /**
     * Back first closes the search field, then the edit bar; the paste bar stays while back goes
     * up, so what was copied can be pasted in the folder back reaches.
     */
    @Test
    public void backClosesSearchAndEditBarButKeepsThePasteBar() throws Exception {
        PhoneUi.folder("Docs", "a.txt");
        MainActivity main = PhoneUi.start();
        PhoneUi.open(main, "Internal storage");
        PhoneUi.open(main, "Docs");
        PhoneUi.tapId(main, R.id.phone_second_page_more);
        PhoneUi.pick(main.getString(R.string.search));
        back(main);
        assertEquals(View.GONE, main.findViewById(R.id.phone_home_page_search_view).getVisibility());

        PhoneUi.longPress(main, "a.txt");
        back(main);
        assertEquals(View.GONE, main.findViewById(R.id.phone_edit_bar).getVisibility());
        assertEquals("Docs", main.getSecondaryPanel().getCurrentNode().getName());

        PhoneUi.longPress(main, "a.txt");
        PhoneUi.tap(main, main.getString(R.string.copy));
        back(main);
        PhoneUi.waitUntil(() -> "Internal storage".equals(main.getSecondaryPanel().getCurrentNode().getName()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.phone_paste_bar).getVisibility());
    }

    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRunner.settle();
    }

    private static void swipeDown(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // the end of the spinner's animation starts the refresh; no frame is drawn here to end it
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(view)).onAnimationEnd(null);
        AppRunner.settle();
    }
}
