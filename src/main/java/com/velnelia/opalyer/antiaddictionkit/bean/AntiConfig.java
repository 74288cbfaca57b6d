/*
 * Plain holder for six string settings and two int sizes, filled through setters after the
 * no-argument constructor and carried between Android components as a Parcelable. writeToParcel
 * flattens the fields in one fixed order, and CREATOR rebuilds an instance through the protected
 * Parcel constructor, which reads them back in that same order, so the two lists must always
 * change together.
 */
package com.velnelia.opalyer.antiaddictionkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AntiConfig implements Parcelable {

    private String style;//弹窗整体样式

    private String loginPicPath;
    private String ageTipPicPath;

    private String showText;

    private String wIndex;

    private int width;

    private int height;

    private String zoom;


    /**
     * Leaves every string null and width and height at 0 until the setters run; null strings
     * survive a Parcel round trip as null.
     */
    public AntiConfig() {
    }

    public String getAgeTipPicPath() {
        return ageTipPicPath;
    }

    public int getHeight() {
        return height;
    }

    public String getLoginPicPath() {
        return loginPicPath;
    }

    public String getShowText() {
        return showText;
    }

    public String getStyle() {
        return style;
    }

    public int getWidth() {
        return width;
    }

    public String getZoom() {
        return zoom;
    }

    public String getwIndex() {
        return wIndex;
    }

    public void setAgeTipPicPath(String ageTipPicPath) {
        this.ageTipPicPath = ageTipPicPath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLoginPicPath(String loginPicPath) {
        this.loginPicPath = loginPicPath;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    public void setwIndex(String wIndex) {
        this.wIndex = wIndex;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(style);
        parcel.writeString(loginPicPath);
        parcel.writeString(ageTipPicPath);
        parcel.writeString(showText);
        parcel.writeString(wIndex);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(zoom);
    }

    public static final Creator<AntiConfig> CREATOR = new Creator<AntiConfig>() {
        @Override
        public AntiConfig createFromParcel(Parcel parcel) {
            return new AntiConfig(parcel);
        }

        @Override
        public AntiConfig[] newArray(int i) {
            return new AntiConfig[i];
        }
    };


    /**
     * Reads in exactly the write order; swapping the width and height reads, for example, would
     * silently exchange the two sizes, since both are plain ints.
     */
    protected AntiConfig(Parcel parcel) {
        style = parcel.readString();
        loginPicPath = parcel.readString();
        ageTipPicPath = parcel.readString();
        showText = parcel.readString();
        wIndex = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
        zoom = parcel.readString();
    }
}
