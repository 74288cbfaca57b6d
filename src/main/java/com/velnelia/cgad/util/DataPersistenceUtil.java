/*
 * Stores and reads SDK data through SharePreferenceUtil. It rebuilds cached upload params from the
 * stored strings, and keeps a per-day read counter that decides whether today still counts as the
 * first day. saveReadRecord updates the counter and isFirstReadToday checks it, and both compare
 * against the device-local yyyy-MM-dd date.
 */
package com.velnelia.cgad.util;

import com.velnelia.cgad.ad.data.CgAdReadRecord;
import com.velnelia.cgad.ad.data.CgAdUploadParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class DataPersistenceUtil {

    public static ArrayList<CgAdUploadParam> getAllCacheUploadList() {

        // This returns null, not an empty list, when the store is empty or unreadable. A non-empty
        // store with no valid entries gives an empty list.
        ArrayList<CgAdUploadParam> allCachedList = null;

        Map<String, ?> all = SharePreferenceUtil.getAllData();

        if (all != null && all.size() > 0) {
            Collection<?> values = all.values();
            if (values != null && !values.isEmpty()) {

                allCachedList = new ArrayList<>();

                // Every string value is parsed, whatever its key. Only entries with a non-empty
                // appId and a key above 0 are kept, and non-string values are skipped.
                for (Object obj : values) {
                    if (obj instanceof String) {
                        CgAdUploadParam param = CgGsonUtil.fromJson((String) obj, CgAdUploadParam.class);

                        if (param != null && param.getAppId() != null && !param.getAppId().isEmpty() && param.getKey() > 0) {
                            allCachedList.add(param);
                        }
                    }
                }
            }
        }
        return allCachedList;
    }


    /**
     * 是否今天第一次读取
     */
    public static boolean isFirstReadToday() {

        CgAdReadRecord param = SharePreferenceUtil.getValue(SharePreferenceUtil.KEY_OF_READ_RECORD, CgAdReadRecord.class);

        if (param == null) {
            return true;
        } else {
            // A count of 1 or less still counts as the first day. After one save today the count
            // is 1 and the result is true. After a second save the same day the count is 2, the
            // date matches and the result is false. A record dated on an earlier day also gives
            // true.
            if (param.getCount() <= 1) {
                return true;
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String format = simpleDateFormat.format(Calendar.getInstance().getTime());

            if (param.getDate() != null && param.getDate().equals(format)) {
                return false;
            }

            return true;
        }
    }

    public static void saveReadRecord() {
        CgAdReadRecord param = SharePreferenceUtil.getValue(SharePreferenceUtil.KEY_OF_READ_RECORD, CgAdReadRecord.class);
        if (param == null) {
            param = new CgAdReadRecord();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String format = simpleDateFormat.format(Calendar.getInstance().getTime());
            param.setDate(format);
            param.setCount(1);

        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String format = simpleDateFormat.format(Calendar.getInstance().getTime());
            // A save on the same day increments the count. A save on a new day resets the record,
            // so {yesterday, 5} becomes {today, 1}.
            if (param.getDate() != null && param.getDate().equals(format)) {
                param.setCount(param.getCount() + 1);
            } else {
                param.setDate(format);
                param.setCount(1);
            }

        }
        SharePreferenceUtil.putValue(SharePreferenceUtil.KEY_OF_READ_RECORD, param);
    }


}
