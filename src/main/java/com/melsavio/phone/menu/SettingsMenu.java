/*
 * Builds the settings menu and handles taps on its items. getMenu draws the hidden-files and
 * mode-bar switch rows from stored state and may drop the update-check item. a(view, actionItem)
 * runs the chosen action and redraws the tapped switch row. Flipping the mode switch posts a
 * ModeChangeEvent, which FragmentSwitcher's subscription uses to show or hide its tab bar.
 */
package com.melsavio.phone.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.activities.AboutActivity;
import com.melsavio.filemanager.activities.BrowserTransportActivity;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.activities.NewFeedbackActivity;
import com.melsavio.filemanager.callbacks.MenuHost;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.UpdateUtils;
import com.melsavio.filemanager.storage.StoragePaths;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.phone.bus.EventBus;
import com.melsavio.phone.bus.event.ModeChangeEvent;
import com.melsavio.television.activity.TVAboutActivity;
import com.f.a.e_2;

public class SettingsMenu implements MenuHost, com.f.a.a_2 {

    private Context context;

    public SettingsMenu(Context ctx) {
        context = ctx;
    }


    @Override
    public void a(View view, e_2 actionItem) {
        // Acts only when actionItem.d() is true, and dispatches on actionItem.c() compared with
        // the settings item ids. Any other value has no effect.
        if (actionItem.d()) {
            switch (actionItem.c()) {
                case R.id.settings_show_hidden_file:
                    // The stored setting is flipped first, so updateHiddenSwitch draws the new
                    // state into the tapped row's view.
                    StoragePaths.toggleHiddenFiles(context);
                    updateHiddenSwitch(view);
                    break;
                case R.id.settings_about:
                    if (DeviceUtils.isTvDevice(context)) {
                        context.startActivity(new Intent(context, TVAboutActivity.class));
                    } else {
                        context.startActivity(new Intent(context, AboutActivity.class));
                    }
                    break;
                case R.id.settings_feedback:
                    Intent feedbackIntent = new Intent(context, NewFeedbackActivity.class);
                    feedbackIntent.setClass(context, NewFeedbackActivity.class);
                    context.startActivity(feedbackIntent);
                    break;
                case R.id.settings_check_for_update:
                    // When updates are disabled on the device, the tap does nothing.
                    if (!DeviceUtils.isUpdateDisabled()) {
                        UpdateUtils.checkForUpdate(context);
                    }
                    break;
                case R.id.exit:
                    // Only an Activity context is finished; with any other context, exit does
                    // nothing.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    break;
                case R.id.show_mode_change:
                    // The flag is flipped before the redraw and the event, so both the row and the
                    // tab-bar subscriber read the new value.
                    StoragePaths.setSwitchViewMode(!StoragePaths.isSwitchViewMode());
                    updateModeSwitch(view);
                    EventBus.getInstance().post(new ModeChangeEvent());
                    break;
                case R.id.settings_browser_transport:
                    context.startActivity(new Intent(context, BrowserTransportActivity.class));
                    Analytics.logEvent("browser_transport_click");
            }
        }
    }

    @Override
    public Menu getMenu() {
        Menu menu = com.f.a.f_2.a_2.a(context, R.menu.settings);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // Only items with an action view are touched. Each gets an Intent with the action
            // string below, and the two switch ids also have their row drawn from current state.
            if (menuItem.getActionView() != null) {
                View view = menuItem.getActionView();
                menuItem.setIntent(new Intent("DELAY:HIDDEN:WINDOW:INTENT"));
                switch (menuItem.getItemId()) {
                    case R.id.settings_show_hidden_file:
                        updateHiddenSwitch(view);
                        break;
                    case R.id.show_mode_change:
                        updateModeSwitch(view);
                        // The mode switch is shown only when MainActivity reports hasFragmentView.
                        // With another context its visibility is left unchanged.
                        if (context instanceof MainActivity) {
                            menuItem.setVisible(((MainActivity) context).hasFragmentView);
                        }
                        break;

                }
            }
        }
        // The update check is removed while the hide flag is set and the current time in seconds
        // is at or below hideUpdateCheckUntil. For example, with a limit of 1000 it is hidden at
        // 1000 and kept at 1001.
        if(Analytics.hideUpdateCheck && System.currentTimeMillis()/1000 <= Analytics.hideUpdateCheckUntil) {
            menu.removeItem(R.id.settings_check_for_update);
        }
        return menu;
    }

    /**
     * The row view must contain switch_text and switch_icon. When on, it shows switch2_normal with
     * blue text; when off, it shows switch_normal with normal-colored text.
     */
    private void updateHiddenSwitch(View view) {
        TextView textView = (TextView) view.findViewById(R.id.switch_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.switch_icon);
        textView.setText(R.string.settings_show_hidden_file);
        if (StoragePaths.isHiddenFilesShown()) {
            imageView.setImageResource(R.drawable.switch2_normal);
            textView.setTextColor(ContextCompat.getColor(context, R.color.blue));
        } else {
            imageView.setImageResource(R.drawable.switch_normal);
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_text_normal));
        }
    }

    /**
     * Uses the same drawing rule as updateHiddenSwitch, driven by the switch-view-mode flag.
     */
    private void updateModeSwitch(View view) {
        TextView textView = (TextView) view.findViewById(R.id.switch_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.switch_icon);
        textView.setText(R.string.show_mode_switch);
        if (StoragePaths.isSwitchViewMode()) {
            imageView.setImageResource(R.drawable.switch2_normal);
            textView.setTextColor(ContextCompat.getColor(context, R.color.blue));
        } else {
            imageView.setImageResource(R.drawable.switch_normal);
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_text_normal));
        }
    }
}
