/*
 * Runs the title bar. Its parts are the status icons (clock, Wi-Fi, Ethernet, cast, peripherals,
 * notifications), the back, home and menu buttons, a directory title, and radio buttons that
 * choose the content layout. onAttach takes the controller from the host. onCreate registers the
 * connection and notification receivers with this fragment, and onDestroy unregisters them.
 * onCreateView finds the views and builds menuView, so setContentFragment has to come after it.
 * updateHeader reads the controller's current item to switch between the home and content headers,
 * set the title and check a layout radio. Checking a radio is forwarded to layoutTypeListener.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.callbacks.ActionModeHandler;
import com.melsavio.filemanager.callbacks.PanelProvider;
import com.melsavio.filemanager.core.CategoryFolder;
import com.melsavio.filemanager.core.DateFileItem;
import com.melsavio.filemanager.core.FileSystemObject;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PopupMenuHelper;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.shared.SmbManager;
import com.melsavio.focus.FocusCursorOptions;
import com.melsavio.focus.FocusHelper;
import com.melsavio.phone.browser.BrowserController;
import com.melsavio.phone.core.NetNeighborItem;
import com.melsavio.phoenix_one.item.FileHomeRoot;
import com.melsavio.phoenix_one.notification.NotificationPopManager;
import com.melsavio.phoenix_one.notification.NotificationReceiver;
import com.melsavio.phoenix_one.receivers.ReceiverConnectionChange;
import com.melsavio.phoenix_one.helper.FileTypeQuery;
import com.melsavio.phoenix_one.helper.InputDeviceHelper;
import com.melsavio.phoenix_one.widget.Clock;
import com.melsavio.phoenix_one.widget.FileMenuController;
import com.melsavio.phoenix_one.widget.StatusExpandLayout;
import com.melsavio.phoenix_one.widget.callback.ScrollListener;

public class TitleFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, RadioGroup.OnCheckedChangeListener, InputDeviceHelper.StatusListener {
    public static final String TAG = TitleFragment.class.getName();
    private View rootView;
    private LinearLayout backArea;
    private ImageView backIcon, avatar;
    private TextView titleText;

    private StatusExpandLayout statusArea;
    private Clock clock;
    private ImageView mirrorCastStatus, notificationStatus, peripheralsStatus, ethernetStatus, wifiStatus;
    private ReceiverConnectionChange connectionReceiver;
    private NotificationReceiver notificationReceiver;
    private ImageView backwardButton;
    private TextView currentDirTitle;
    private RadioGroup layoutRadioGroup;
    private RadioButton iconRadio, listRadio, detailRadio;
    private ImageView menuButton;
    private ImageButton homeButton;
    private BrowserController controller;
    private FileMenuController menuView;
    /**
     * Set through setContentFragment. It also becomes the menu listener and fragmentListener.
     */
    private PhoenixOneFragment contentFragment;
    private ActionModeHandler fragmentListener;
    /**
     * Receives the checked radio id from onCheckedChanged.
     */
    private ScrollListener layoutTypeListener;

    public TitleFragment() {

    }

    public void setLayoutTypeListener(ScrollListener layoutTypeListener) {
        this.layoutTypeListener = layoutTypeListener;
    }

    /**
     * controller stays null unless the host implements PanelProvider. updateHeader, the home and
     * menu clicks, and FileMenuController all use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PanelProvider) {
            controller = ((PanelProvider) context).getSecondaryPanel();
        }
    }

    /**
     * The receivers are registered per fragment instance rather than per view. setWifiState and
     * updateNetworkStatus return early while their views are null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionReceiver = new ReceiverConnectionChange(this);
        connectionReceiver.register();
        notificationReceiver = new NotificationReceiver(this);
        notificationReceiver.register();
    }

    /**
     * Each resume without listener access opens the system settings screen again. Each resume with
     * access posts another TitleUpdateTask, 5 s later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isNotificationListenerEnabled()) {
            try {
                // startActivity throws when no activity handles the intent. The error is logged,
                // and nothing else is done.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            } catch (Exception mE) {
                LogUtils.error(TAG, "enable notification listener failed");
            }
        } else {
            LogUtils.d(TAG, "notification access been granted");
            // start the notification popup service a little later
            new Handler().postDelayed(TitleUpdateTask.get(), 5000L);
        }
    }

    /**
     * Run by TitleUpdateTask: starts NotificationPopManager, whose count broadcasts refresh the
     * notification dot.
     */
    static void refreshAll() {
        // The check uses the application context, so it works while the fragment is detached.
        if (FileManagerApplication.getAppContext().getApplicationContext() != null) {
            Intent intent = new Intent(FileManagerApplication.getAppContext().getApplicationContext(), NotificationPopManager.class);
            FileManagerApplication.getAppContext().startService(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so inflate returns the layout itself and the fragment manager adds
        // it to container. The lookups below therefore search only this layout.
        rootView = inflater.inflate(R.layout.fragment_title, container, false);
        backArea = (LinearLayout) rootView.findViewById(R.id.fragment_back_area);
        backIcon = (ImageView) rootView.findViewById(R.id.fragment_back_icon);
        titleText = (TextView) rootView.findViewById(R.id.fragment_title_if_need);
        statusArea = (StatusExpandLayout) rootView.findViewById(R.id.status_area);
        clock = (Clock) rootView.findViewById(R.id.dock_status_area_clock);
        clockHour = (TextView) rootView.findViewById(R.id.dock_status_clock_hour_text);
        mirrorCastStatus = (ImageView) rootView.findViewById(R.id.mirror_cast_status);
        notificationStatus = (ImageView) rootView.findViewById(R.id.notifacation_status);
        peripheralsStatus = (ImageView) rootView.findViewById(R.id.peripherals_status);
        ethernetStatus = (ImageView) rootView.findViewById(R.id.ethernet_status);
        wifiStatus = (ImageView) rootView.findViewById(R.id.wifi_status);
        avatar = (ImageView) rootView.findViewById(R.id.avatar_area);
        backwardButton = (ImageView) rootView.findViewById(R.id.phoenix_one_content_backward);
        currentDirTitle = (TextView) rootView.findViewById(R.id.phoenix_one_content_current_dir_title);
        layoutRadioGroup = (RadioGroup) rootView.findViewById(R.id.phoenix_one_layout_radio_area);
        iconRadio = (RadioButton) rootView.findViewById(R.id.phoenix_one_content_layout_type_icon);
        listRadio = (RadioButton) rootView.findViewById(R.id.phoenix_one_content_layout_type_list);
        detailRadio = (RadioButton) rootView.findViewById(R.id.phoenix_one_content_layout_type_detail_list);
        menuButton = (ImageView) rootView.findViewById(R.id.phoenix_one_content_menu);
        homeButton = (ImageButton) rootView.findViewById(R.id.phoenix_one_back_to_home);
        clock.setOnClickListener(this);
        mirrorCastStatus.setOnClickListener(this);
        peripheralsStatus.setOnClickListener(this);
        ethernetStatus.setOnClickListener(this);
        wifiStatus.setOnClickListener(this);
        avatar.setOnClickListener(this);
        notificationStatus.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // Six views get this listener, but onFocusChange acts only on the avatar.
        wifiStatus.setOnFocusChangeListener(this);
        clock.setOnFocusChangeListener(this);
        mirrorCastStatus.setOnFocusChangeListener(this);
        peripheralsStatus.setOnFocusChangeListener(this);
        ethernetStatus.setOnFocusChangeListener(this);
        avatar.setOnFocusChangeListener(this);
        layoutRadioGroup.setOnCheckedChangeListener(this);
        clock.setTextColor(getResources().getColorStateList(R.color.time_title_text_selector));
        backIcon.setOnClickListener(this);
        // The back icon and the backward button use the same cursor options that onFocusChange
        // applies to the avatar.
        FocusHelper.bindFocus(backIcon, new FocusCursorOptions.Builder()
                .setEnabled(false)
                .setDrawable(getContext().getResources().getDrawable(R.drawable.focus_user_head), true).build());

        backwardButton.setOnClickListener(this);
        FocusHelper.bindFocus(backwardButton, new FocusCursorOptions.Builder()
                .setEnabled(false)
                .setDrawable(getContext().getResources().getDrawable(R.drawable.focus_user_head), true).build());

        // Added on each view creation and removed in onDestroy. Calling onStatusChanged right away
        // makes the peripherals icon match the current device count.
        InputDeviceHelper.getInstance().addListener(this);
        onStatusChanged();
        // setContentFragment passes its listener into this object, so it must run after this line.
        menuView = new FileMenuController(controller, getContext());
        return rootView;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.avatar_area:
                FocusHelper.updateFocus(v, hasFocus, new FocusCursorOptions.Builder()
                        .setEnabled(false)
                        .setDrawable(getResources().getDrawable(R.drawable.focus_user_head), true).build());
                break;
        }
    }

    //网络管理
    public void setWifiState(boolean state) {
        // The Wi-Fi icon is made visible whatever the state, and its activated flag follows the
        // state.
        Log.d("jdoe", "TitleFragment : switchWifiState: " + state);
        if (wifiStatus != null) {
            wifiStatus.setVisibility(View.VISIBLE);
            wifiStatus.setActivated(state);
        }
    }

    /**
     * true shows Ethernet and cast as activated and hides Wi-Fi. false hides Ethernet and cast and
     * shows Wi-Fi. Only ethernetStatus is checked for null, and the other icons are assigned in
     * the same onCreateView.
     */
    public void updateNetworkStatus(boolean state) {
        if (ethernetStatus != null) {
            ethernetStatus.setActivated(state);
            if (state) {
                wifiStatus.setVisibility(View.GONE);
            } else {
                wifiStatus.setVisibility(View.VISIBLE);
            }
            ethernetStatus.setVisibility((state ? View.VISIBLE : View.GONE));
            ethernetStatus.setActivated(state);
            mirrorCastStatus.setVisibility((state ? View.VISIBLE : View.GONE));
            mirrorCastStatus.setActivated(state);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters what onCreate and onCreateView registered, so status calls stop after
        // destruction.
        super.onDestroy();
        if (connectionReceiver != null) {
            connectionReceiver.unregister();
        }
        if (notificationReceiver != null) {
            notificationReceiver.unregister();
        }
        InputDeviceHelper.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoenix_one_content_backward:
            case R.id.fragment_back_icon:
                // Back is delegated to the host only when it is a MainActivity. Otherwise the
                // click does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).handleBack(4);
                }
                break;
            case R.id.phoenix_one_back_to_home:
                controller.backToHome(true);
                break;
            case R.id.phoenix_one_content_layout_type_icon:
            case R.id.phoenix_one_content_layout_type_list:
            case R.id.phoenix_one_content_layout_type_detail_list:
                ((RadioButton) v).setChecked(true);
                break;
            case R.id.phoenix_one_content_menu:
                // The controller prepares its menu before the popup opens.
                controller.prepareMenu();
                final int margin = 0;
                int height = v.getMeasuredHeight() + margin;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Anchors the popup at the button's left edge, just below it. Example: a button at
                // screen (100, 20), 48 px tall, gives x = 100 and y = 68. margin adds 0.
                int x = margin + location[0];
                int y = height + location[1];
                // popupMenu is whatever was last passed to setPopupMenu.
                PopupMenuHelper.show(getContext(), v, x, y, popupMenu, menuView);
                break;
            case R.id.dock_status_area_clock:
                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                break;
            case R.id.mirror_cast_status:
                startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
                break;
            case R.id.wifi_status:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
        }
    }

    @Override
    public void onStatusChanged() {
        if (InputDeviceHelper.getInstance().getDeviceNameCount() > 0) {
            peripheralsStatus.setVisibility(View.VISIBLE);
            peripheralsStatus.setActivated(true);
        } else {
            peripheralsStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the secure setting that holds enabled listener components, separated by colons.
     * Example: "pkg.one/.A:pkg.two/.B" splits into two names, and the result is true if either
     * package equals this app's package. An empty or missing setting gives false, and the method
     * needs an attached activity.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = getActivity().getPackageName();
        Boolean isEnableNotification = false;
        final String flat = Settings.Secure.getString(getActivity().getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    // TextUtils.equals also works when either side is null.
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        isEnableNotification = true;
                    }
                }
            }
        }
        return isEnableNotification;
    }

    /**
     * Any positive count activates the notification icon. Zero or a negative count deactivates it.
     */
    public void setNotificationCount(int count) {
        LogUtils.d(TAG, "notification count" + count);
        if (count > 0) {
            notificationStatus.setActivated(true);
        } else {
            notificationStatus.setActivated(false);
        }
    }

    private TextView clockHour;

    /**
     * Needs the view and the controller. A FileHomeRoot shows the home header. Anything else shows
     * the content header, sets the title and radio visibility, and checks a layout radio.
     */
    public void updateHeader() {
        FileSystemObject current = controller.getCurrent();
        if (current instanceof FileHomeRoot) {
            rootView.findViewById(R.id.phoenix_one_header_at_content).setVisibility(View.GONE);
            rootView.findViewById(R.id.phoenix_one_header_at_home).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.phoenix_one_header_at_content).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.phoenix_one_header_at_home).setVisibility(View.GONE);
            if (current != null && current instanceof DateFileItem) {
                // A null path is normalized as "". The SMB alias is looked up only when the path
                // ends with the base name. Without an alias, getName is shown.
                String path = PathUtils.normalizePath(current.getPath() == null ? "" : current.getPath());
                String title = ((DateFileItem) current).getBaseName();
                // Example: for path "/x/share" and base name "share", the alias of "share" is
                // shown if SmbManager has one. Otherwise getName is shown.
                if (path != null && title != null && path.endsWith(title)) {
                    String name = SmbManager.getInstance().getAliasName(((DateFileItem) current).getBaseName());
                    currentDirTitle.setText(name == null ? current.getName() : name);
                } else {
                    currentDirTitle.setText(current.getName());
                }
            } else {
                currentDirTitle.setText(current.getName());
            }
            // The radio group is hidden for a CategoryFolder with category id 1 and for a
            // NetNeighborItem. updateLayoutType still runs in both cases.
            if ((current instanceof CategoryFolder && current.getCategoryId() == 1)
                    || current instanceof NetNeighborItem) {
                layoutRadioGroup.setVisibility(View.GONE);
            } else {
                layoutRadioGroup.setVisibility(View.VISIBLE);
            }
            updateLayoutType(current);
        }
    }

    /**
     * checkedId is the radio's view id. Checks made in code by updateLayoutType also arrive here,
     * so layoutTypeListener hears them too.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (layoutTypeListener != null) {
            layoutTypeListener.onPageChanged(checkedId);
        }
    }

    /**
     * The query result picks the radio: 1000 icon, 1001 list, 1002 detail. Any other value leaves
     * the current check and sends no callback.
     */
    public void updateLayoutType(FileSystemObject current) {
        switch (FileTypeQuery.queryFileType(getActivity(), current)) {
            case 1000:
                iconRadio.setChecked(true);
                break;
            case 1001:
                listRadio.setChecked(true);
                break;
            case 1002:
                detailRadio.setChecked(true);
                break;
        }
    }

    /**
     * Stored for the menu click, which passes it to PopupMenuHelper.show.
     */
    public void setPopupMenu(com.f.a.a_2 menu) {
        popupMenu = menu;
    }

    /**
     * menuView must already exist. A null argument clears contentFragment but keeps the previous
     * menu listener and fragmentListener.
     */
    public void setContentFragment(PhoenixOneFragment contentFragment) {
        this.contentFragment = contentFragment;
        if (this.contentFragment != null) {
            menuView.setListener(this.contentFragment);
            fragmentListener = this.contentFragment;
        }
    }

    private com.f.a.a_2 popupMenu;
}
