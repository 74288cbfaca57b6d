/*
 * Builds a CgAdSystemParam snapshot of device, app and network state. Every lookup goes through
 * CgInitContentProvider.globalContext, so this must run after that provider's onCreate. It gathers
 * orientation, real screen size, SDK config values, app version, server-adjusted time, OS and
 * hardware details, network type, the first-day flag, login status, device id, default browser and
 * SIM carrier. A lookup that throws NameNotFoundException only leaves its own fields unset, and
 * the other fields are still filled.
 */
package com.velnelia.cgad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.ad.data.CgAdSystemParam;
import com.velnelia.cgad.net.NetState;

import java.util.Calendar;
import java.util.List;

public class CgAdParamHelper {
    public static CgAdSystemParam getSystemParam() {

        CgAdSystemParam systemParam = new CgAdSystemParam();
        Configuration configuration = CgInitContentProvider.globalContext.getResources().getConfiguration();
        int orientation = configuration.orientation;
        // Landscape gives 1 and portrait gives 2. Any other orientation value leaves ad_direction
        // at whatever CgAdSystemParam holds by default.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                systemParam.set$ad_direction(1);
            }
            break;

            case Configuration.ORIENTATION_PORTRAIT: {
                systemParam.set$ad_direction(2);
            }
            break;
        }

        Point point = new Point();
        WindowManager wm = (WindowManager) CgInitContentProvider.globalContext.getSystemService(Context.WINDOW_SERVICE);
        // getRealSize includes the system bar areas and follows the current rotation. A 1080x2400
        // screen reports 2400x1080 while in landscape.
        wm.getDefaultDisplay().getRealSize(point);

        systemParam.set$screen_width(point.x);
        systemParam.set$screen_height(point.y);
        systemParam.set$lib(CgAdSdk.getInstance().getConfig().getLibName());
        systemParam.set$lib_method("代码埋点");
        systemParam.set$lib_version("1.0");
        try {
            // If the package lookup throws, app_version stays unset and the method carries on.
            systemParam.set$app_version(CgInitContentProvider.globalContext.getPackageManager().getPackageInfo(CgInitContentProvider.globalContext.getOpPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // TimeHelper.getTime returns seconds adjusted by the server offset, not raw device
        // milliseconds.
        systemParam.set$timestamp(TimeHelper.getTime());
        // The seconds are multiplied by 1000 back into milliseconds for getOffset, which returns
        // milliseconds including daylight saving. Dividing by 1000 stores seconds, so UTC+8 gives
        // 28800000 / 1000 = 28800.
        systemParam.set$timezone_offset(Calendar.getInstance().getTimeZone().getOffset(TimeHelper.getTime() * 1000l)/1000);
        systemParam.set$os("Android");
        systemParam.set$os_version(Build.VERSION.RELEASE);
        int netState = NetState.getNetType(CgInitContentProvider.globalContext);
        // The wifi flag is 1 only for NET_WIFI. Cellular, unknown and no-connection codes all give
        // 0.
        systemParam.set$wifi(netState == NetState.NET_WIFI ? 1 : 0);
        systemParam.set$network_type(NetState.getDesByState(netState));
        // The flag follows the read-record rules in DataPersistenceUtil.isFirstReadToday, with
        // true stored as 1.
        systemParam.set$is_first_day(DataPersistenceUtil.isFirstReadToday() ? 1 : 0);
        // When no request callback is configured, login status is reported as 0.
        if (CgAdSdk.getInstance().getConfig().getCgAdParamRequestCallback() != null) {
            systemParam.set$is_login_id(CgAdSdk.getInstance().getConfig().getCgAdParamRequestCallback().getLoginStatus());
        } else {
            systemParam.set$is_login_id(0);
        }
        systemParam.set$device_id(DeviceIdTool.getDeviceId());
        systemParam.set$manufacturer(Build.MANUFACTURER);
        systemParam.set$model(Build.MODEL);
        systemParam.set$add_time(TimeHelper.getTime());
        try {
            PackageManager pm = CgInitContentProvider.globalContext.getPackageManager();
            // The intent carries an http scheme data URI. The first resolving activity is taken as the
            // browser, and the browser fields stay unset when nothing resolves.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, 0);
            if (resolveInfo.size() > 0) {
                ResolveInfo info = resolveInfo.get(0);
                String packageName = info.activityInfo.packageName;
                // If either package lookup throws, control jumps to the catch before either setter
                // runs, so browser and browser_version stay unset together.
                PackageInfo info2 = pm.getPackageInfo(packageName, 0);

                final ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);

                String appName = pm.getApplicationLabel(applicationInfo).toString();
                systemParam.set$browser(appName);
                systemParam.set$browser_version(info2.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TelephonyManager telephonyManager = (TelephonyManager) CgInitContentProvider.globalContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the operator code as a string, which is empty without a SIM. An
        // empty or unmatched code falls to the default case and leaves carrier unset.
        String imsi = telephonyManager.getSimOperator();


        if (imsi != null) {
            //中国移动MNC:00 02 07
            //中国联通MNC:01
            //中国电信MNC:03
            int sim = -1;
            // The sim value only groups operator codes. 46000, 46002 and 46007 become 0, 2 and 4,
            // which share one carrier label. 46001 gives 1 and 46003 gives 3, and every other code
            // keeps -1, which no label matches.
            switch (imsi) {
                case "46000":
                    sim = 0;
                    break;
                case "46002":
                    sim = 2;
                    break;
                case "46007":
                    sim = 4;
                    break;
                case "46001":
                    sim = 1;
                    break;
                case "46003":
                    sim = 3;
                    break;
                default:
                    break;
            }
            switch (sim) {
                case 0:
                case 2:
                case 4:
                    systemParam.set$carrier("中国移动");
                    break;
                case 1:
                    systemParam.set$carrier("中国联通");
                    break;
                case 3:
                    systemParam.set$carrier("中国电信");
                    break;
            }
        }

        return systemParam;
    }



}
