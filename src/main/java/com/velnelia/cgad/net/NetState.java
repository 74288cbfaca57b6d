/*
 * Sorts the device's current connection into integer codes (no connection, wifi, 2G to 5G,
 * unknown) and turns a code into a short label. getNetType reads the active network through
 * NetworkCapabilities from API 24 on, and through the older NetworkInfo below that. Both paths
 * sort cellular radio types with the same subtype table. CgAdParamHelper passes the code to
 * getDesByState and compares it with NET_WIFI when it fills the system params.
 */
package com.velnelia.cgad.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velnelia.cgad.util.CgInitContentProvider;

public class NetState {

    /**
     * 未知网络
     */
    public static final int NET_UNKNOWN = -1;
    /**
     * 无网络
     */
    public static final int NET_NO_CONNECT = 0;
    /**
     * wifi
     */
    public static final int NET_WIFI = 1;
    /**
     * 2g
     */
    public static final int NET_2G = 2;
    /**
     * 3g
     */
    public static final int NET_3G = 3;
    /**
     * 4g
     */
    public static final int NET_4G = 4;
    /**
     * 5g
     */
    public static final int NET_5G = 5;
    /**
     * 没有读取手机信息的权限
     */
    public static final int NOT_PERMISSION_READ_PHONE_STATE_ONLY_GPRS = -2;
    /**
     * 没有获取网络信息的权限
     */
    public static final int NOT_PERMISSION_ACCESS_NETWORK_STATE = -3;

    /**
     * 将网络状态数值转为文字描述
     *
     * @param network 网络状态数值
     */
    public static String getDesByState(int network) {
        // Codes outside the listed cases, including -2 and -3, fall to the default and give an
        // empty string. For example, 4 gives "4G" and -1 gives "未知".
        String netWorkName;
        switch (network) {
            case NET_UNKNOWN:
                netWorkName = "未知";
                break;
            case NET_NO_CONNECT:
                netWorkName = "网络未连接";
                break;
            case NET_WIFI:
                netWorkName = "wifi";
                break;
            case NET_2G:
                netWorkName = "2G";
                break;
            case NET_3G:
                netWorkName = "3G";
                break;
            case NET_4G:
                netWorkName = "4G";
                break;
            case NET_5G:
                netWorkName = "5G";
                break;
            default:
                netWorkName = "";
        }
        return netWorkName;
    }

    /**
     * 获取网络状态，wifi,2g,3g,4g,5g,NONE
     *
     * @param context 参数
     */
    @SuppressLint("MissingPermission")
    public static int getNetType(Context context) {
        // This manager comes from the caller's context and is used only by the branch for releases
        // before API 24.
        ConnectivityManager systemConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        int netType;
        // getDataNetworkType is available only from API 24, so the capability-based path is
        // limited to that level and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This reads CgInitContentProvider.globalContext, so the provider's onCreate must
            // already have run.
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    CgInitContentProvider.globalContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network activeNetwork = connectivityManager.getActiveNetwork();
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            // A missing active network and missing capabilities are both reported as no
            // connection, not unknown.
            if (activeNetwork == null) {
                netType = NET_NO_CONNECT;
            } else if (networkCapabilities == null) {
                netType = NET_NO_CONNECT;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // Wifi is tested before cellular, so a network that reports both transports comes
                // out as NET_WIFI.
                netType = NET_WIFI;
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                TelephonyManager telephonyManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                // Any exception from getDataNetworkType, such as a SecurityException when
                // phone-state permission is missing, is printed and leaves NETWORK_TYPE_UNKNOWN,
                // which maps to NET_UNKNOWN.
                try {
                    networkType = telephonyManager.getDataNetworkType();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // NR maps to 5G and LTE to 4G. CDMA, EDGE, GPRS, 1xRTT and IDEN map to 2G, and the
                // EVDO, HSPA, UMTS and EHRPD family maps to 3G. Every other value maps to unknown.
                // For example, NETWORK_TYPE_HSPAP gives NET_3G.
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        netType = NET_5G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NET_4G;

                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NET_2G;

                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NET_3G;

                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        netType = NET_UNKNOWN;

                        break;
                }
            } else {
                // Transports other than wifi and cellular, such as ethernet, are reported as
                // NET_NO_CONNECT on this path.
                netType = NET_NO_CONNECT;
            }
            return netType;
        }
        // On older releases a network that is still connecting counts as connected. Only a null
        // info or a network that is neither connected nor connecting returns NET_NO_CONNECT.
        NetworkInfo info = systemConnectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnectedOrConnecting()) {
            return NET_NO_CONNECT;
        }
        int netTypeInfo = info.getType();
        switch (netTypeInfo) {
            case ConnectivityManager.TYPE_WIFI:
                netType = NET_WIFI;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                // This is the same subtype table as the API 24 path, applied to the NetworkInfo
                // subtype.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_NR:
                        netType = NET_5G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NET_4G;

                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NET_2G;

                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NET_3G;

                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        netType = NET_UNKNOWN;

                        break;
                }
                break;
            // On this path any connected type other than wifi or mobile, such as ethernet, gives
            // NET_UNKNOWN, whereas the newer path gives NET_NO_CONNECT.
            default:
                netType = NET_UNKNOWN;
                break;
        }
        return netType;
    }
}
