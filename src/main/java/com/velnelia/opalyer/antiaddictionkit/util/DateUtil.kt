/*
 * Holds a clock offset taken from the server and today's holiday or make-up-workday status, both
 * fetched by getServiceDate, and uses them to compute an age and whether play is allowed now.
 * getServiceDate must succeed first. Until then the offset is zero and both flags are false, so
 * local time is used and only the weekday rules apply.
 */
package com.velnelia.opalyer.antiaddictionkit.util

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult
import com.velnelia.opalyer.antiaddictionkit.bean.HolidayResult
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateUtil {
    /**
     * Local time minus server time, so subtracting it from local time gives server time; for
     * example, local 1100 with an offset of 100 reads as 1000.
     */
    var timeVerify = 0L

    var todayIsWork = false
    var todayisHoliday = false

    private val realDate: Date
        get() {
            val ca = Calendar.getInstance()
            ca.timeInMillis = ca.timeInMillis - timeVerify
            return ca.time
        }

    /**判断当前时间是否能玩(周五、周六、周日及法定节假日的20点到21点, 调休的周末工作日除外) */
    fun canPlay(): Boolean {
        val ca = Calendar.getInstance()
        ca.timeInMillis = ca.timeInMillis - timeVerify
        // Setting the zone after the instant makes the day and hour fields read in GMT+8, whatever
        // the device zone is.
        ca.timeZone = TimeZone.getTimeZone("GMT+8:00")
        val day = ca[Calendar.DAY_OF_WEEK]
        val hour = ca[Calendar.HOUR_OF_DAY]
        val min = ca[Calendar.MINUTE]

        Log.d("DateUtil", "$day / $hour / $min")
        //计算是否能玩
        // (周五 || 周六周日 || 法定节假日) && 晚8点到9点
        return if (todayisHoliday || day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            when {
                (day == Calendar.SATURDAY || day == Calendar.SUNDAY) && todayIsWork -> false
                // Matches 20:00 through 20:59 only.
                hour in 20..20 -> true
                else -> false
            }
        } else {
            false
        }
    }

    fun getAge(birthDay: Date): Int {
        var age: Int
        val ca = Calendar.getInstance()
        ca.time = realDate
        if (ca.time.before(birthDay)) {// 如果生日在当前日期之后
            return -1
        }
        val yearNow = ca[Calendar.YEAR]// 当前日期-年
        val monthNow = ca[Calendar.MONTH]// 当前日期-月
        val dayNow = ca[Calendar.DATE]// /当前日期-日
        ca.time = birthDay
        val yearBirth = ca[Calendar.YEAR]// 生日-年
        val monthBirth = ca[Calendar.MONTH]// 生日-月
        val dayBirth = ca[Calendar.DATE]// 生日-日
        age = yearNow - yearBirth// 计算整岁数
        // Example: a year difference of 18, with the current month equal to the birth month but
        // day 10 against 15, gives 17; an earlier current month also gives 17.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {// 当前月和生日月相同，未到生日则减1
                if (dayNow < dayBirth) {
                    age--
                }
            } else {// 当前月在生日月之前则减1
                age--
            }
        }
        return age
    }

    /**获取服务器的节假日状态和时间 */
    fun getServiceDate() {
        HttpUtil.get("apiuser/v1/independent/user/getTodayIsHoliday", "", object : TypeToken<BaseResult<HolidayResult>>() {}.type, object : NetCallback<BaseResult<HolidayResult>> {
            override fun onStart() {
                Log.d("", "")
            }

            override fun onNext(result: BaseResult<HolidayResult>?) {
                if (result != null && result.isOk && result.data != null) {
                    val status = result.data?.status ?: 0
                    todayisHoliday = status == 1
                    // Status 1 marks a holiday and 2 a working weekend; any other value clears
                    // both flags.
                    todayIsWork = status == 2
                    timeVerify = System.currentTimeMillis() - (result.data?.timeStamp ?: System.currentTimeMillis())
                }
            }

            override fun onError(e: Exception?) {
                Log.d("", "")
            }
        })
    }
}
