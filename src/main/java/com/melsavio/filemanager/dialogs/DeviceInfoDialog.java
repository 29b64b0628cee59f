/*
 * Displays CPU, memory, resolution and density from DeviceUtils.getDeviceInfo and lets the user
 * copy a plain-text summary to the clipboard. The constructor fills the value views and builds the
 * copy text in the same pass, so both follow one version and channel rule that drops the
 * resolution line. The class itself is the click listener for both buttons and dispatches by view
 * id. show logs an analytics event and styles the positive button after the dialog appears.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.DialogFactory;
import com.melsavio.filemanager.misc.ResourceUtils;
import com.melsavio.filemanager.phoenixos.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private Button positiveButton;
    private Button copyButton;
    /**
     * Built once in the constructor as label-plus-value lines, each ending in "\n"; it is not
     * refreshed later.
     */
    private String info;

    @SuppressLint("InflateParams")
    public DeviceInfoDialog(Context context) {
        this.context = context;

        dialog = DialogFactory.createDialog(this.context,
                R.layout.dialog_device_info,
                context.getString(R.string.device_info));

        final View decorView = dialog.getWindow().getDecorView();

        DeviceUtils.DeviceInfo deviceInfo = DeviceUtils.getDeviceInfo(context);

        ((TextView) decorView.findViewById(R.id.cpu_value)).setText(
                deviceInfo.cpuName + " " + deviceInfo.cpuDetail);
        ((TextView) decorView.findViewById(R.id.mem_value)).setText(deviceInfo.memory);
        ((TextView) decorView.findViewById(R.id.resolution_value)).setText(deviceInfo.resolution);
        ((TextView) decorView.findViewById(R.id.density_value)).setText(deviceInfo.density);

        // All four label ids, including resolution even when that row is hidden, are passed to
        // adjustLabels.
        final List<Integer> resourceIds = new ArrayList<>();
        resourceIds.add(R.id.cpu);
        resourceIds.add(R.id.mem);
        resourceIds.add(R.id.resolution);
        resourceIds.add(R.id.density);

        Resources res = context.getResources();
        info =
                res.getString(R.string.cpu_label) + deviceInfo.cpuName + " " + deviceInfo.cpuDetail+"\n"+
                        res.getString(R.string.mem_label) + deviceInfo.memory + "\n";

        // Above API 23 (M), or when either channel check passes, the resolution line is left out
        // of both the copy text and the dialog; e.g. on API 24 the text has only the CPU, memory
        // and density lines, while otherwise resolution sits between memory and density.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M || ChannelHelper.isLenovo() || ChannelHelper.isLenovoNoCTA()) {
            info +=
                    res.getString(R.string.density_label) + deviceInfo.density + "\n";
            decorView.findViewById(R.id.resolution).setVisibility(View.GONE);
            decorView.findViewById(R.id.resolution_value).setVisibility(View.GONE);
        } else {
            info +=
                    res.getString(R.string.resolution_lable) + deviceInfo.resolution + "\n" +
                            res.getString(R.string.density_label) + deviceInfo.density + "\n";
        }
        positiveButton = (Button) decorView.findViewById(R.id.property_positive);
        copyButton = (Button) decorView.findViewById(R.id.property_copy);

        positiveButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);

        // adjustLabels takes an int array, so the boxed list is unboxed here.
        int[] ids = new int[resourceIds.size()];
        for (int i = 0; i < resourceIds.size(); i++) {
            ids[i] = resourceIds.get(i);
        }
        ResourceUtils.adjustLabels(decorView, ids, true);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !ChannelHelper.isLenovo() && ChannelHelper.isLenovoNoCTA()) {
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            Analytics.logEvent("ClassicalShowDeviceInfo");
            DeviceUtils.styleDefaultButton(positiveButton);
        }
    }

    @Override
    public void onClick(View view) {
        // The positive button dismisses the dialog; the copy button copies and leaves the dialog
        // open.
        switch (view.getId()) {
            case R.id.property_positive:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.property_copy:
                copyInfo();
                break;
            default:
                break;
        }
    }

    private void copyInfo() {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Plain-text clip with a null label that replaces the current primary clip.
        ClipData clip = ClipData.newPlainText(null, info);
        clipboardManager.setPrimaryClip(clip);
        Toast.makeText(context, context.getResources().getString(R.string.copy_info_success), Toast.LENGTH_SHORT).show();
    }
}
