package com.velnelia.cgad.util;

import android.provider.Settings;

public class DeviceIdTool {

    /**
     * The Android ID of the device, sent as $device_id.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(CgInitContentProvider.globalContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
