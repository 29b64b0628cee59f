/*
 * Shows a three-tab first-run guide as a full-screen translucent window added through the
 * WindowManager, with a ViewPager of text pages and a row of tab indicators and titles kept in
 * step with it. A single static instance is handed out by getInstances and cleared by hide, so
 * show and hide bracket one window at a time. The pager, the prev/next buttons and selectTab all
 * share currentIndex, and index i in indicators, titles and tabColors belongs to the same tab. Tab
 * clicks and dismissal are logged through Analytics.
 */
package com.melsavio.launcher.a;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.phoenixos.R;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.util.Arrays;
import java.util.List;

public  class GuideOverlay implements View.OnClickListener {
    protected Context context;
    protected List<PercentLinearLayout> indicators;
    protected List<Integer> tabColors;
    protected List<TextView> titles;
    protected View rootView;

    private WindowManager windowManager;
    private ViewPager pager;
    private boolean shown;
    private int currentIndex;

    /**
     * Kept until hide clears it; a context passed to getInstances later is ignored while this is
     * set.
     */
    private static GuideOverlay instance;

    private static String source;

    private GuideOverlay(Context context) {
        this.context = context;
    }

    /**
     * One overlay at a time: the same instance is returned until it is hidden.
     */
    public static GuideOverlay getInstances(Context context) {
        if (instance == null) {
            instance = new GuideOverlay(context);
        }
        return instance;
    }

    /**
     * Lays the guide over the activity's window, on its first tab. Does nothing while shown.
     */
    public void show() {
        if (shown) {
            return;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.begin_guide, null);
        indicators = Arrays.asList((PercentLinearLayout) rootView.findViewById(R.id.begin_guide_tab_desktop),
                (PercentLinearLayout) rootView.findViewById(R.id.begin_guide_tab_drag),
                (PercentLinearLayout) rootView.findViewById(R.id.begin_guide_tab_shortcut));
        titles = Arrays.asList((TextView) rootView.findViewById(R.id.begin_guide_title_desktop),
                (TextView) rootView.findViewById(R.id.begin_guide_title_drag),
                (TextView) rootView.findViewById(R.id.begin_guide_title_shortcut));
        tabColors = Arrays.asList(R.color.cz_begin_guide_tab_desktop, R.color.cz_begin_guide_tab_drag,
                R.color.cz_begin_guide_tab_shortcut);
        // Each string is one page, and instantiateItem colours page i from tabColors, so the array
        // may hold at most three entries.
        final String[] pages = context.getResources().getStringArray(R.array.begin_guide_pages);
        pager = (ViewPager) rootView.findViewById(R.id.begin_guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.begin_guide_page, container, false);
                page.setText(pages[position]);
                page.setBackgroundColor(context.getColor(tabColors.get(position)));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // selectTab calls setCurrentItem, which reports the page back here; currentIndex
                // is already equal by then, so this guard stops the loop and only swipes reach
                // selectTab.
                if (position != currentIndex) {
                    currentIndex = position;
                    selectTab(position);
                }
            }
        });
        rootView.findViewById(R.id.img_pre).setOnClickListener(this);
        rootView.findViewById(R.id.img_next).setOnClickListener(this);
        rootView.findViewById(R.id.img_exit).setOnClickListener(this);
        // A TYPE_APPLICATION window is tied to an activity's window, so the context needs to be an
        // activity; LauncherFragment passes its activity.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(rootView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION, 0,
                PixelFormat.TRANSLUCENT));
        // Set before selectTab so the first tab is highlighted and the pager starts on page 0.
        shown = true;
        currentIndex = 0;
        selectTab(currentIndex);
    }

    private void selectTab(int index) {
        // Dims every other indicator to 30% opacity; the chosen one is then drawn at full opacity.
        for (int i = 0; i < indicators.size(); i++) {
            if (i != index) {
                indicators.get(i).setAlpha(0.3f);
            }
        }
        indicators.get(index).setAlpha(1.0f);
        // Titles are reset to gray first so only the chosen title keeps its tab colour.
        for (TextView textView : titles) {
            textView.setTextColor(context.getResources().getColor(R.color.cz_begin_guide_txt_gray));
        }
        titles.get(index).setTextColor(context.getColor(tabColors.get(index)));
        pager.setCurrentItem(index);
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(rootView);
            shown = false;
            rootView = null;
            // Clearing the static instance lets the next getInstances build a fresh overlay with
            // its own context.
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_pre:
                previousTab();
                // Logged after the move, so the index is that of the tab now shown.
                logTabClick (currentIndex);
                break;
            case R.id.img_next:
                nextTab();
                logTabClick (currentIndex);
                break;
            case R.id.img_exit:
                logDismiss ();
                hide();
                break;
            default:
                break;
        }
    }


    private void nextTab() {
        currentIndex++;
        // Wraps forward: with three tabs, 2 becomes 3, which passes the last index 2, so it goes
        // to 0.
        if (currentIndex > indicators.size() - 1) {
            currentIndex = 0;
        }
        selectTab(currentIndex);
    }

    private void previousTab() {
        currentIndex--;
        // Wraps backward: from 0, -1 goes to the last index, which is 2 with three tabs.
        if (currentIndex < 0) {
            currentIndex = indicators.size() - 1;
        }
        selectTab(currentIndex);
    }

    public void logTabClick (int index) {
        // With index 1 and no source set, the event reads "click tab1:".
        Analytics.logEvent("click tab" + index + ":" + (source != null ? source : ""));
    }

    public void logDismiss () {
        Analytics.logEvent("dismiss :" + (source != null ? source : ""));
    }

}
