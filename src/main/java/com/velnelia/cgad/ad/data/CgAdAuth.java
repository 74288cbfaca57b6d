/*
 * Parcelable pair of a timestamp and an app secret; CgAdSdk.init fills one and passes it to
 * HttpUtil.paramEncrypt to build its auth query value.
 */
package com.velnelia.cgad.ad.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CgAdAuth implements Parcelable {

    public int timestamp;
    public String appSecret;

    /**
     * Reads the int timestamp and then the string secret, matching writeToParcel, so the two
     * methods must change together.
     */
    public CgAdAuth(Parcel in) {
        timestamp = in.readInt();
        appSecret = in.readString();
    }

    public static final Creator<CgAdAuth> CREATOR = new Creator<CgAdAuth>() {
        @Override
        public CgAdAuth createFromParcel(Parcel in) {
            return new CgAdAuth(in);
        }

        @Override
        public CgAdAuth[] newArray(int size) {
            return new CgAdAuth[size];
        }
    };

    public String getAppSecret() {
        return appSecret;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Zero, as no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timestamp);
        dest.writeString(appSecret);
    }

    /**
     * No-argument constructor used by init before the setters are called.
     */
    public CgAdAuth() {
    }
}
