package com.velnelia.cgad.util;

import com.velnelia.cgcore.provider.DeviceProvider;

public class DeviceIdTool {

    /**
     * The app's persistent device id, sent as $device_id.
     */
    public static String getDeviceId() {
        return DeviceProvider.Companion.getUniqueDeviceId(CgInitContentProvider.globalContext);
    }
}
