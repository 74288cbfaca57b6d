/*
 * Bundles the app, system and user parameter objects with an app id, a timestamp and a key into
 * the single object that DataCollectionHelper encrypts and posts. When an upload fails,
 * DataCollectionHelper keeps it locally under its key. Parceling writes the three nested objects
 * through their own Parcelable code, with the plain fields between them in a fixed order that the
 * Parcel constructor repeats.
 */
package com.velnelia.cgad.ad.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CgAdUploadParam implements Parcelable {
    public CgAdAppParam param;
    public CgAdSystemParam system_param;
    public long timestamp;
    public CgAdUserParam user_param;
    public String appId;
    /**
     * DataCollectionHelper fills this from TimeHelper.getTime() and turns it into a string with
     * key + "" to name the stored copy of a failed upload.
     */
    public long key;

    public CgAdUploadParam() {
    }


    public CgAdAppParam getParam() {
        return param;
    }

    public void setParam(CgAdAppParam param) {
        this.param = param;
    }

    public CgAdSystemParam getSystem_param() {
        return system_param;
    }

    public void setSystem_param(CgAdSystemParam system_param) {
        this.system_param = system_param;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public CgAdUserParam getUser_param() {
        return user_param;
    }

    public void setUser_param(CgAdUserParam user_param) {
        this.user_param = user_param;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also records each nested object's class, and it accepts null, so a
        // missing param is read back as null.
        dest.writeParcelable(this.param, flags);
        dest.writeParcelable(this.system_param, flags);
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.user_param, flags);
        dest.writeString(this.appId);
        dest.writeLong(this.key);
    }

    public CgAdUploadParam(Parcel in) {
        // Each nested object is read with its own class's loader, in the order written: param,
        // system_param, timestamp, user_param, appId, key.
        this.param = in.readParcelable(CgAdAppParam.class.getClassLoader());
        this.system_param = in.readParcelable(CgAdSystemParam.class.getClassLoader());
        this.timestamp = in.readLong();
        this.user_param = in.readParcelable(CgAdUserParam.class.getClassLoader());
        this.appId = in.readString();
        this.key = in.readLong();
    }

    public static final Creator<CgAdUploadParam> CREATOR = new Creator<CgAdUploadParam>() {
        @Override
        public CgAdUploadParam createFromParcel(Parcel source) {
            return new CgAdUploadParam(source);
        }

        @Override
        public CgAdUploadParam[] newArray(int size) {
            return new CgAdUploadParam[size];
        }
    };
}
