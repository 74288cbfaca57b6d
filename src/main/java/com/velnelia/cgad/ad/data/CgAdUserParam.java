/*
 * Carries a gindex number and a platform name for one ad report and parcels them as an int
 * followed by a string.
 */
package com.velnelia.cgad.ad.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CgAdUserParam implements Parcelable {
    /**
     * DataCollectionHelper.dataUpload copies its command argument here unchanged.
     */
    public int gindex;
    /**
     * dataUpload sets this to "Android" for every report.
     */
    public String platform_name;

    public CgAdUserParam() {
    }

    public int getGindex() {
        return gindex;
    }

    public void setGindex(int gindex) {
        this.gindex = gindex;
    }

    public String getPlatform_name() {
        return platform_name;
    }

    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gindex);
        dest.writeString(this.platform_name);
    }

    /**
     * Reads the int, then the string, the reverse of which would corrupt both values.
     */
    public CgAdUserParam(Parcel in) {
        this.gindex = in.readInt();
        this.platform_name = in.readString();
    }

    public static final Parcelable.Creator<CgAdUserParam> CREATOR = new Parcelable.Creator<CgAdUserParam>() {
        @Override
        public CgAdUserParam createFromParcel(Parcel source) {
            return new CgAdUserParam(source);
        }

        @Override
        public CgAdUserParam[] newArray(int size) {
            return new CgAdUserParam[size];
        }
    };
}
