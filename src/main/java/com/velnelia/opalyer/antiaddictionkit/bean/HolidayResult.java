/*
 * Carries the result of a day check, a date string, an int status and a long timestamp, and
 * parcels these three fields as string, int, long in that order, read back the same way by the
 * protected constructor that CREATOR calls.
 */
package com.velnelia.opalyer.antiaddictionkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @desc 节假日接口结果bean
 */
public class HolidayResult implements Parcelable {
    /**
     * 结果日期
     */
    private String date;

    /**
     * 日期状态 1表示无效时间，0表示有效时间
     */
    private int status;

    /**
     * 获取请求的服务器时间 时间戳 和本地获取的时间 时间戳进行对比 判断本地时间有没有被篡改
     */
    private long timeStamp;


    public String getDate() {
        return date;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(date);
        parcel.writeInt(status);
        parcel.writeLong(timeStamp);
    }

    public static final Creator<HolidayResult> CREATOR = new Creator<HolidayResult>() {
        @Override
        public HolidayResult createFromParcel(Parcel parcel) {
            return new HolidayResult(parcel);
        }

        @Override
        public HolidayResult[] newArray(int i) {
            return new HolidayResult[i];
        }
    };

    /**
     * The only constructor takes a Parcel, so instances come through CREATOR or a subclass; the
     * reads must mirror the string, int, long order of writeToParcel or later fields get the wrong
     * bytes.
     */
    protected HolidayResult(Parcel parcel) {
        date = parcel.readString();
        status = parcel.readInt();
        timeStamp = parcel.readLong();
    }
}
