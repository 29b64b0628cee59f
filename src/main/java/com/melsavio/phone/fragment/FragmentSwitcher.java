/*
 * Switches the activity between mode fragments, keeping one instance per mode type that is created
 * lazily and cached in a map. Types become known through selectType or addType, which add them to
 * an ordered set; getFragment returns null for any other type. switchTo hides the shown fragment,
 * adds or shows the target in R.id.root, hands over the current folder and highlights its tab.
 * createTabView builds the tab bar from the known types. The constructor subscribes to
 * ModeChangeEvent to show or hide that bar, and release must be called to end the subscription.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.fragments.ClassicalFragment;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.launcher.fragment.LauncherFragment;
import com.melsavio.phoenix_one.fragment.PhoenixOneFragment;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.event.ModeChangeEvent;
import com.melsavio.phone.dialog.DialogSwitchMode;
import com.melsavio.television.fragment.FragmentTelevision;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FragmentSwitcher {

    PhoneFragment currentFragment;
    LinearLayout tabContainer;
    /**
     * Insertion-ordered, so tabs appear in the order their types were registered.
     */
    private Set<Integer> tabIds = new LinkedHashSet<>();
    private Map<Integer, PhoneFragment> fragments = new HashMap<>();
    /**
     * currentType is set by selectType, and lastType is the type last shown by switchTo, which is
     * what getCurrentType returns. Both start at -1, meaning none.
     */
    private int currentType = -1;
    private int lastType = -1;
    private Subscription subscription;

    public FragmentSwitcher() {
        subscribeModeChanges();
    }

    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Registers the type, marks it current and creates its fragment at once if missing. It does
     * not display it.
     */
    public void selectType(int type) {
        currentType = type;
        tabIds.add(type);
        if (!fragments.containsKey(type)) {
            PhoneFragment fragment = createFragment(type);
            fragments.put(type, fragment);
        }
    }

    /**
     * Registers a type for the tab bar without creating its fragment; getFragment creates it on
     * first use.
     */
    public void addType(int type) {
        tabIds.add(type);
    }

    public int getType() {
        return currentType;
    }

    // 2 launcher, 3 phone, 4 television, 5 Phoenix One, anything else the classic view
    private PhoneFragment createFragment(int type) {
        PhoneFragment fragment;
        switch (type) {
            case 2:
                fragment = new LauncherFragment();
                break;
            case 3:
                fragment = new FragmentPhone();
                break;
            case 4:
                fragment = new FragmentTelevision();
                break;
            case 5:
                fragment = new PhoenixOneFragment();
                break;
            default:
                fragment = new ClassicalFragment();
        }
        return fragment;
    }

    public PhoneFragment getFragment(int type) {
        if (!tabIds.contains(type)) {
            return null;
        }
        if (!fragments.containsKey(type)) {
            PhoneFragment fragment = createFragment(type);
            fragments.put(type, fragment);
        }
        return fragments.get(type);
    }

    private int getTitleRes(int type) {
        PhoneFragment fragment = getFragment(type);
        return fragment == null ? 0 : fragment.getTitleRes();
    }

    public void switchTo(Context context, int pageTag) {
        PhoneFragment next = getFragment(pageTag);
        // Switching to the type already shown returns early, so the same fragment is not added
        // twice or hidden and shown in one transaction.
        if (next == null || lastType == pageTag) {
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        // When the target is the classic fragment, MainActivity is given a direct reference to it.
        if (next instanceof ClassicalFragment && context instanceof MainActivity) {
            ((MainActivity) context).currentFragment = (ClassicalFragment) next;
        }
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        FileSystemObject current = null;
        if (currentFragment != null) {
            ft.hide(currentFragment);
            current = currentFragment.getCurrentFolder();
        }
        // The target receives the folder the previous fragment had open, or null on the first
        // switch.
        next.setCurrentFolder(current);
        // A fragment not yet in the manager is added, and later switches only show it. Adding
        // commits while allowing state loss, whereas showing uses a plain commit.
        if (!next.isAdded()) {
            ft.add(R.id.root, next).commitAllowingStateLoss();
        } else {
            ft.show(next).commit();
        }
        currentFragment = next;
        lastType = pageTag;
        updateTabs(context, pageTag);
        // The chosen type is stored only when there are at least two tabs, so a single-mode setup
        // does not write it.
        if (tabIds.size() > 1) {
            PreferenceUtils.putInt(context, "FRAGMENT_TYPE_KEY", pageTag);
        }
        if (context instanceof MainActivity && next instanceof ActionModeHandler) {
            ((MainActivity) context).openItem((ActionModeHandler) next);
        }
    }

    public void updateTabs(Context context, int tag) {
        if (tabContainer == null) {
            return;
        }
        View child;
        View icon;
        TextView text;
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            child = tabContainer.getChildAt(i);
            icon = child.findViewById(R.id.icon);
            text = (TextView) child.findViewById(R.id.text);
            // A negative tag, such as -1 before the first switch, leaves every tab unchanged.
            // Children without icon or text views are skipped as well.
            if (tag < 0 || icon == null || text == null) {
                continue;
            }
            // The tab whose tag equals the shown type gets white text and a visible icon; every
            // other tab gets assist-colored text and a hidden icon.
            if (tag == (Integer) child.getTag()) {
                text.setTextColor(context.getResources().getColor(R.color.color_white_text));
                icon.setVisibility(View.VISIBLE);
            } else {
                text.setTextColor(context.getResources().getColor(R.color.color_text_assist));
                icon.setVisibility(View.GONE);
            }
        }
    }

    public View createTabView(final Context context) {
        // With zero or one registered type there is no bar, and null is returned.
        if (tabIds == null || tabIds.size() <= 1) {
            return null;
        }
        // no tab bar in television mode
        if (getType() == 4) {
            return null;
        }
        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundResource(R.color.color_mode_bg);
        View child;
        TextView tabText;
        boolean isFirst = true;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Each type after the first is preceded by a divider tagged -1. So three types give five
        // children: tab, divider, tab, divider, tab.
        for (int type : tabIds) {
            if (isFirst) {
                isFirst = false;
            } else {
                child = inflater.inflate(R.layout.yline_layout, tabContainer, false);
                child.setTag(-1);
                tabContainer.addView(child);
            }
            child = inflater.inflate(R.layout.icon_text_layout, tabContainer, false);
            tabText = (TextView) child.findViewById(R.id.text);
            // Every type here comes from tabIds, so getTitleRes finds a fragment and does not fall
            // back to 0.
            tabText.setText(context.getResources().getString(getTitleRes(type)));
            child.setTag(type);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer type = (Integer) v.getTag();
                    switchTo(context, type);
                    Analytics.logModeSwitch(type);
                }
            });
            child.findViewById(R.id.switch_mode_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogSwitchMode dialogSwitchMode = new DialogSwitchMode(context, tabContainer, getCurrentType());
                    dialogSwitchMode.show();
                }
            });
            tabContainer.addView(child);
        }
        // The last child is always a tab, and only that tab shows the switch-mode button.
        tabContainer.getChildAt(tabContainer.getChildCount() - 1).findViewById(R.id.switch_mode_button).setVisibility(View.VISIBLE);
        // Highlights the tab of the type last shown. Before any switch, lastType is -1 and nothing
        // is highlighted.
        updateTabs(context, lastType);

        // Initial visibility follows the same flag that the ModeChangeEvent handler reads.
        if (StoragePaths.isSwitchViewMode()) {
            tabContainer.setVisibility(View.VISIBLE);
        } else {
            tabContainer.setVisibility(View.GONE);
        }

        return tabContainer;
    }

    private void subscribeModeChanges() {
        subscription = EventBus.getInstance().toObservable(ModeChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ModeChangeEvent>() {
                    @Override
                    public void call(ModeChangeEvent modeChangeEvent) {
                        // the tab bar exists only once createTabView has built it
                        if (tabContainer == null) {
                            return;
                        }
                        if (StoragePaths.isSwitchViewMode()) {
                            tabContainer.setVisibility(View.VISIBLE);
                        } else {
                            tabContainer.setVisibility(View.GONE);
                        }
                    }
                });
    }

    public int getCurrentType() {
        return lastType;
    }

    // The same calls under the names other screens use.

    public int getMode() {
        return getCurrentType();
    }

    public int getCurrentMode() {
        return getCurrentType();
    }

    public void switchMode(Context context, int type) {
        switchTo(context, type);
    }
}
