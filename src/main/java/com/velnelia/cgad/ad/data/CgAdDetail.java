/*
 * Parcelable record of one ad. It holds the ad's number and name, horizontal and vertical video
 * and image URLs, and its music, download and jump links. It also holds type and behaviour flags
 * as strings, two timestamps, the owning application number and a status. writeToParcel and the
 * Parcel constructor move all 18 fields in one fixed order, and CREATOR uses that constructor to
 * rebuild objects and arrays. isMute, closeEveryTime and isValid turn the string flags into
 * booleans, each treating "0" as true. CgAdSdk.init reads only the application number from a
 * detail returned by the server.
 */
package com.velnelia.cgad.ad.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CgAdDetail implements Parcelable {


    public int advertisingNo;
    public String advertisingName;
    public String videoHorizontalUrl;
    public String videoVerticalUrl;
    public String imageHorizontalUrl;
    public String backgroundMusicUrl;
    public String imageVerticalUrl;
    public String imageDownloadUrl;
    public String jumpAddress;
    /**
     * Stored as a string, like the flag fields below it; this class does no parsing of it.
     */
    public String overTime;
    public String closeType;
    public String muteType;
    public String playEndType;
    public String advertisingType;
    /**
     * Both times are longs and go through writeLong/readLong, so the parcel layout depends on
     * their types as well as their order.
     */
    public long createTime;
    public long updateTime;
    public int applicationNo;
    public String dataStatus;

    /**
     * Rebuilds an instance from a Parcel through the constructor below; newArray supplies typed
     * arrays of the requested size.
     */
    public static final Creator<CgAdDetail> CREATOR = new Creator<CgAdDetail>() {
        @Override
        public CgAdDetail createFromParcel(Parcel in) {
            return new CgAdDetail(in);
        }

        @Override
        public CgAdDetail[] newArray(int size) {
            return new CgAdDetail[size];
        }
    };

    /**
     * True only for exactly "0": "0" gives true, and "1" or "" gives false; a null muteType throws
     * NullPointerException because equals is called on it.
     */
    public boolean isMute() {
        return muteType.equals("0");
    }

    /**
     * Same "0" rule applied to closeType, with the same NullPointerException when it is null.
     */
    public boolean closeEveryTime() {
        return closeType.equals("0");
    }

    /**
     * Same rule on dataStatus: "0" means valid, and any other value, including " 0" with a space,
     * means invalid.
     */
    public boolean isValid() {
        return dataStatus.equals("0");
    }

    public int getAdvertisingNo() {
        return advertisingNo;
    }

    public String getAdvertisingName() {
        return advertisingName;
    }

    public String getVideoHorizontalUrl() {
        return videoHorizontalUrl;
    }

    public String getVideoVerticalUrl() {
        return videoVerticalUrl;
    }

    public String getImageHorizontalUrl() {
        return imageHorizontalUrl;
    }

    public String getBackgroundMusicUrl() {
        return backgroundMusicUrl;
    }

    public String getImageVerticalUrl() {
        return imageVerticalUrl;
    }

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    public String getJumpAddress() {
        return jumpAddress;
    }

    public String getOverTime() {
        return overTime;
    }

    public String getCloseType() {
        return closeType;
    }

    public String getMuteType() {
        return muteType;
    }

    public String getPlayEndType() {
        return playEndType;
    }

    public String getAdvertisingType() {
        return advertisingType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getApplicationNo() {
        return applicationNo;
    }

    public String getDataStatus() {
        return dataStatus;
    }

    public void setAdvertisingNo(int advertisingNo) {
        this.advertisingNo = advertisingNo;
    }

    public void setAdvertisingName(String advertisingName) {
        this.advertisingName = advertisingName;
    }

    public void setVideoHorizontalUrl(String videoHorizontalUrl) {
        this.videoHorizontalUrl = videoHorizontalUrl;
    }

    public void setVideoVerticalUrl(String videoVerticalUrl) {
        this.videoVerticalUrl = videoVerticalUrl;
    }

    public void setImageHorizontalUrl(String imageHorizontalUrl) {
        this.imageHorizontalUrl = imageHorizontalUrl;
    }

    public void setBackgroundMusicUrl(String backgroundMusicUrl) {
        this.backgroundMusicUrl = backgroundMusicUrl;
    }

    public void setImageVerticalUrl(String imageVerticalUrl) {
        this.imageVerticalUrl = imageVerticalUrl;
    }

    public void setImageDownloadUrl(String imageDownloadUrl) {
        this.imageDownloadUrl = imageDownloadUrl;
    }

    public void setJumpAddress(String jumpAddress) {
        this.jumpAddress = jumpAddress;
    }

    public void setOverTime(String overTime) {
        this.overTime = overTime;
    }

    public void setCloseType(String closeType) {
        this.closeType = closeType;
    }

    public void setMuteType(String muteType) {
        this.muteType = muteType;
    }

    public void setPlayEndType(String playEndType) {
        this.playEndType = playEndType;
    }

    public void setAdvertisingType(String advertisingType) {
        this.advertisingType = advertisingType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setApplicationNo(int applicationNo) {
        this.applicationNo = applicationNo;
    }

    public void setDataStatus(String dataStatus) {
        this.dataStatus = dataStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format: backgroundMusicUrl sits between the horizontal and
        // vertical image URLs, and the constructor must read it at that same position.
        dest.writeInt(advertisingNo);
        dest.writeString(advertisingName);
        dest.writeString(videoHorizontalUrl);
        dest.writeString(videoVerticalUrl);
        dest.writeString(imageHorizontalUrl);
        dest.writeString(backgroundMusicUrl);
        dest.writeString(imageVerticalUrl);
        dest.writeString(imageDownloadUrl);
        dest.writeString(jumpAddress);
        dest.writeString(overTime);
        dest.writeString(closeType);
        dest.writeString(muteType);
        dest.writeString(playEndType);
        dest.writeString(advertisingType);
        // Longs and ints must be read back with the matching type; reading a long as an int would
        // shift every later field.
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(applicationNo);
        dest.writeString(dataStatus);
    }

    /**
     * Mirrors writeToParcel field for field, so a new field must go into the same position in both
     * methods.
     */
    public CgAdDetail(Parcel in) {
        advertisingNo = in.readInt();
        advertisingName = in.readString();
        videoHorizontalUrl = in.readString();
        videoVerticalUrl = in.readString();
        imageHorizontalUrl = in.readString();
        backgroundMusicUrl = in.readString();
        imageVerticalUrl = in.readString();
        imageDownloadUrl = in.readString();
        jumpAddress = in.readString();
        overTime = in.readString();
        closeType = in.readString();
        muteType = in.readString();
        playEndType = in.readString();
        advertisingType = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        applicationNo = in.readInt();
        dataStatus = in.readString();
    }

    /**
     * Empty constructor that builds an instance without a Parcel, to be filled through the
     * setters.
     */
    public CgAdDetail() {
    }
}
