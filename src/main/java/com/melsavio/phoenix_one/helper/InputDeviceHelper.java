/*
 * Tracks attached external, non-virtual input devices as a lazily created singleton. On
 * construction it registers with InputManager and rescans every device whenever one is added or
 * removed. Each scan rebuilds a bit mask of device kinds (1 mouse, 2 keyboard, 4 gamepad or
 * joystick) and a list of distinct device names, then notifies every registered listener.
 * getDeviceNameCount reports how many distinct names the latest scan found.
 */
package com.melsavio.phoenix_one.helper;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputDevice;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.misc.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class InputDeviceHelper implements InputManager.InputDeviceListener{

    /**
     * getInstance creates this instance without synchronization, so it must be called from a
     * single thread.
     */
    private static InputDeviceHelper instance;

    /**
     * This is a bit mask rebuilt on each refresh: a mouse plus a keyboard gives 1 | 2 = 3.
     */
    private int status = 0;

    private List<StatusListener> listeners = new ArrayList<>();

    private List<String> deviceNames = new ArrayList<>();

    /**
     * Field initializers run before this body, so inputManager is already set when the listener is
     * registered; a null handler delivers callbacks on this thread's Looper.
     */
    private InputDeviceHelper() {
        inputManager.registerInputDeviceListener(this, null);
        // The first scan runs while listeners is still empty, so no one is notified of it.
        refresh();
    }

    public static InputDeviceHelper getInstance() {
        if (instance == null)
            instance = new InputDeviceHelper();
        return instance;
    }

    public void addListener(StatusListener listener) {
        if (listener == null)
            LogUtils.warn("InputDeviceHelper", "the registered InputDeviceStatusChangedListener is null?");
        else
            listeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    private final InputManager inputManager =
            (InputManager) FileManagerApplication.getAppContext().getSystemService(Context.INPUT_SERVICE);

    @Override
    public void onInputDeviceAdded(int deviceId) {
        refresh();
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        refresh();

    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
    }

    private void refresh() {
        // Results are rebuilt from scratch, so a removed device drops out of both the mask and the
        // name list.
        resetState();
        int[] ids = InputDevice.getDeviceIds();
        for (int i = 0; i < ids.length; i++) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            if (device != null && !device.isVirtual() && isExternalDevice(device)) {
                // Checks run in a fixed order and each device sets one bit. A device that is both
                // mouse and keyboard counts as a mouse, and one named "USB Keyboard" with gamepad
                // sources counts as a keyboard, because the gamepad test excludes keyboard names.
                if (device.getName().toLowerCase().contains("mouse") || hasSource(device, InputDevice.SOURCE_MOUSE)) {
                    status |= 1;
                    addDeviceName(device.getName());
                } else if (!device.getName().toLowerCase().contains("keyboard")
                        && ((device.getSources() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                        || (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                        || device.getName().toLowerCase().contains("joystick")
                        || device.getName().toLowerCase().contains("gamepad"))) {
                    status |= 4;
                    addDeviceName(device.getName());
                } else if (device.getName().toLowerCase().contains("keyboard") || hasSource(device, InputDevice.SOURCE_KEYBOARD)) {
                    status |= 2;
                    addDeviceName(device.getName());
                }
            }
        }
        // Listeners are called after every rescan, even when the result did not change.
        for (StatusListener listener : listeners)
            listener.onStatusChanged();
    }


    private void resetState() {
        this.deviceNames.clear();
        status = 0;
    }



    public int getDeviceNameCount() {
        return deviceNames.size();
    }

    private void addDeviceName(String name) {
        // Two devices with the same name count once, so getDeviceNameCount can be lower than the
        // number of devices.
        if (!deviceNames.contains(name))
            deviceNames.add(name);
    }



    public interface StatusListener {
        public void onStatusChanged();
    }






    // InputDevice.isExternal() is hidden API, so it is called by reflection
    private boolean isExternalDevice(InputDevice device) {
        try {
            // If the reflective call fails with any of the three caught exceptions, the method
            // returns false and the device is skipped.
            return device == null ? false : (boolean) InputDevice.class.getDeclaredMethod("isExternal").invoke(device);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasSource(InputDevice device, int source) {
        // All bits of source must be present; SOURCE_MOUSE (0x2002) does not match a touchscreen
        // (0x1002), which shares only the pointer class bit.
        return device != null && (device.getSources() & source) == source;
    }

}
