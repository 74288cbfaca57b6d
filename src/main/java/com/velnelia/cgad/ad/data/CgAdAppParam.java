/*
 * Parcelable holder for a user id and an application number, written and read as two ints in the
 * same order.
 */
package com.velnelia.cgad.ad.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CgAdAppParam implements Parcelable {


    public int uid;
    public int applicationNo;

    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in writeToParcel's
     * order.
     */
    public static final Creator<CgAdAppParam> CREATOR = new Creator<CgAdAppParam>() {
        @Override
        public CgAdAppParam createFromParcel(Parcel in) {
            return new CgAdAppParam(in);
        }

        @Override
        public CgAdAppParam[] newArray(int size) {
            return new CgAdAppParam[size];
        }
    };

    public CgAdAppParam() {
    }

    public int getApplicationNo() {
        return applicationNo;
    }

    public int getUid() {
        return uid;
    }

    public void setApplicationNo(int applicationNo) {
        this.applicationNo = applicationNo;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Zero, as no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(applicationNo);
    }

    /**
     * Reads uid then applicationNo; changing the order on only one side would swap the two values.
     */
    public CgAdAppParam(Parcel in) {
        uid = in.readInt();
        applicationNo = in.readInt();
    }
}
