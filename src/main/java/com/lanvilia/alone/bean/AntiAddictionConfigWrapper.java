/*
 * Carries a type string and an AntiConfig between Android components as a Parcelable: the setters
 * fill it, writeToParcel flattens it, and CREATOR rebuilds it through the protected Parcel
 * constructor.
 */
package com.lanvilia.alone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnelia.opalyer.antiaddictionkit.bean.AntiConfig;

/**
 * Parcelable holder for an anti-addiction config together with its type.
 */

public class AntiAddictionConfigWrapper implements Parcelable {

    private String type;
    private AntiConfig data;

    public AntiAddictionConfigWrapper() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AntiConfig getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(AntiConfig data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Type is written before data, and the Parcel constructor must read the two fields in this
        // same order or the values shift.
        dest.writeString(this.type);
        dest.writeParcelable(this.data, flags);
    }

    protected AntiAddictionConfigWrapper(Parcel in) {
        this.type = in.readString();
        // Passing AntiConfig's class loader lets the parcel resolve that class when unparceling.
        this.data = in.readParcelable(AntiConfig.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<AntiAddictionConfigWrapper> CREATOR = new Parcelable.Creator<AntiAddictionConfigWrapper>() {
        @Override
        public AntiAddictionConfigWrapper createFromParcel(Parcel source) {
            return new AntiAddictionConfigWrapper(source);
        }

        @Override
        public AntiAddictionConfigWrapper[] newArray(int size) {
            return new AntiAddictionConfigWrapper[size];
        }
    };
}
