/*
 * Holds the device, network and event fields of one ad report and moves them across Android
 * components through Parcelable. Code fills an instance through the setters or public fields.
 * writeToParcel flattens all 30 fields in one fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. CgAdUploadParam carries this object as its
 * system_param and parcels it as a nested Parcelable.
 */
package com.velnelia.cgad.ad.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are public and also have accessors, so callers can use either. Any added field must be
 * written in writeToParcel and read in the Parcel constructor at the same position and with the
 * same type.
 */
public class CgAdSystemParam implements Parcelable {
    public String $event;               //事件id
    public int $ad_id;                    //广告id
    public int $ad_direction;             //广告朝向
    /**
     * DataCollectionHelper fills this with integer division of its watch time by 1000, so
     * fractions are dropped: 2999 becomes 2.
     */
    public int $watch_second;          //看广告时长 单位 秒
    /**
     * Filled the same way as $watch_second: adTime / 1000 with the remainder dropped, so 1500
     * becomes 1.
     */
    public int $ad_duration;        //广告时长 ，单位 秒
    public String $ip;           //ip
    public String $lib_version; //lib 版本号 ;
    public String $lib;               //平台 ;
    public String $country;             //国家
    public String $lib_method;           //sdk调用方式 ;
    public int $screen_width;
    public int $screen_height;
    public String $app_version;          //cp的游戏版本号,app版本号 ;
    public String $os;           //操作系统 名称 ;
    public String $os_version;   //操作系统版本 ;
    /**
     * Stored as a long, with setters for both int and long arguments.
     */
    public long $timezone_offset;
    public long $timestamp;//时间戳 ;
    /**
     * This field and the next two are plain ints whose accessors start with "is" but return the
     * int unchanged, not a boolean.
     */
    public int $wifi;
    public int $is_login_id;
    public int $is_first_day;
    public String $browser;             //浏览器的名称 ;
    public String $browser_version;      //浏览器的版本 ;
    public String $province;             //省
    public String $city;                 //市
    public String $network_type;         //4G 、5G ;
    public String $device_id;            //设备唯一标识 ;
    public String $manufacturer;         //设备厂商;
    public String $model;                //设备型号;
    public String $carrier;              //运营商名称;
    public long $add_time;


    /**
     * Leaves every String field null and every number 0 until a setter runs.
     */
    public CgAdSystemParam() {
    }

    public String get$event() {
        return $event;
    }

    public void set$event(String $event) {
        this.$event = $event;
    }

    public int get$ad_id() {
        return $ad_id;
    }

    public void set$ad_id(int $ad_id) {
        this.$ad_id = $ad_id;
    }

    public int get$ad_direction() {
        return $ad_direction;
    }

    public void set$ad_direction(int $ad_direction) {
        this.$ad_direction = $ad_direction;
    }

    public int get$watch_second() {
        return $watch_second;
    }

    public void set$watch_second(int $watch_second) {
        this.$watch_second = $watch_second;
    }

    public int get$ad_duration() {
        return $ad_duration;
    }

    public void set$ad_duration(int $ad_duration) {
        this.$ad_duration = $ad_duration;
    }

    public String get$ip() {
        return $ip;
    }

    public void set$ip(String $ip) {
        this.$ip = $ip;
    }

    public String get$lib_version() {
        return $lib_version;
    }

    public void set$lib_version(String $lib_version) {
        this.$lib_version = $lib_version;
    }

    public String get$lib() {
        return $lib;
    }

    public void set$lib(String $lib) {
        this.$lib = $lib;
    }

    public String get$country() {
        return $country;
    }

    public void set$country(String $country) {
        this.$country = $country;
    }

    public String get$lib_method() {
        return $lib_method;
    }

    public void set$lib_method(String $lib_method) {
        this.$lib_method = $lib_method;
    }

    public int get$screen_width() {
        return $screen_width;
    }

    public void set$screen_width(int $screen_width) {
        this.$screen_width = $screen_width;
    }

    public int get$screen_height() {
        return $screen_height;
    }

    public void set$screen_height(int $screen_height) {
        this.$screen_height = $screen_height;
    }

    public String get$app_version() {
        return $app_version;
    }

    public void set$app_version(String $app_version) {
        this.$app_version = $app_version;
    }

    public String get$os() {
        return $os;
    }

    public void set$os(String $os) {
        this.$os = $os;
    }

    public String get$os_version() {
        return $os_version;
    }

    public void set$os_version(String $os_version) {
        this.$os_version = $os_version;
    }

    public long get$timezone_offset() {
        return $timezone_offset;
    }

    /**
     * The int overload widens its argument to long and writes the same field as the long overload,
     * so callers holding an int need no cast.
     */
    public void set$timezone_offset(int $timezone_offset) {
        this.$timezone_offset = $timezone_offset;
    }

    public void set$timezone_offset(long $timezone_offset) {
        this.$timezone_offset = $timezone_offset;
    }

    public long get$timestamp() {
        return $timestamp;
    }

    public void set$timestamp(long $timestamp) {
        this.$timestamp = $timestamp;
    }

    /**
     * Returns the stored int as is; no value is mapped to true or false here.
     */
    public int is$wifi() {
        return $wifi;
    }

    public void set$wifi(int $wifi) {
        this.$wifi = $wifi;
    }

    public int is$is_login_id() {
        return $is_login_id;
    }

    public void set$is_login_id(int $is_login_id) {
        this.$is_login_id = $is_login_id;
    }

    public int is$is_first_day() {
        return $is_first_day;
    }

    public void set$is_first_day(int $is_first_day) {
        this.$is_first_day = $is_first_day;
    }

    public String get$browser() {
        return $browser;
    }

    public void set$browser(String $browser) {
        this.$browser = $browser;
    }

    public String get$browser_version() {
        return $browser_version;
    }

    public void set$browser_version(String $browser_version) {
        this.$browser_version = $browser_version;
    }

    public String get$province() {
        return $province;
    }

    public void set$province(String $province) {
        this.$province = $province;
    }

    public String get$city() {
        return $city;
    }

    public void set$city(String $city) {
        this.$city = $city;
    }

    public String get$network_type() {
        return $network_type;
    }

    public void set$network_type(String $network_type) {
        this.$network_type = $network_type;
    }

    public String get$device_id() {
        return $device_id;
    }

    public void set$device_id(String $device_id) {
        this.$device_id = $device_id;
    }

    public String get$manufacturer() {
        return $manufacturer;
    }

    public void set$manufacturer(String $manufacturer) {
        this.$manufacturer = $manufacturer;
    }

    public String get$model() {
        return $model;
    }

    public void set$model(String $model) {
        this.$model = $model;
    }

    public String get$carrier() {
        return $carrier;
    }

    public void set$carrier(String $carrier) {
        this.$carrier = $carrier;
    }

    public long get$add_time() {
        return $add_time;
    }

    public void set$add_time(long $add_time) {
        this.$add_time = $add_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.$event);
        dest.writeInt(this.$ad_id);
        dest.writeInt(this.$ad_direction);
        dest.writeInt(this.$watch_second);
        dest.writeInt(this.$ad_duration);
        dest.writeString(this.$ip);
        dest.writeString(this.$lib_version);
        dest.writeString(this.$lib);
        dest.writeString(this.$country);
        dest.writeString(this.$lib_method);
        dest.writeInt(this.$screen_width);
        dest.writeInt(this.$screen_height);
        dest.writeString(this.$app_version);
        dest.writeString(this.$os);
        dest.writeString(this.$os_version);
        // Both time fields are written as longs and must be read with readLong; reading them with
        // readInt would shift every later field.
        dest.writeLong(this.$timezone_offset);
        dest.writeLong(this.$timestamp);
        dest.writeInt(this.$wifi);
        dest.writeInt(this.$is_login_id);
        dest.writeInt(this.$is_first_day);
        dest.writeString(this.$browser);
        dest.writeString(this.$browser_version);
        dest.writeString(this.$province);
        dest.writeString(this.$city);
        dest.writeString(this.$network_type);
        dest.writeString(this.$device_id);
        dest.writeString(this.$manufacturer);
        dest.writeString(this.$model);
        dest.writeString(this.$carrier);
        dest.writeLong(this.$add_time);
    }

    /**
     * Must read in exactly the order writeToParcel wrote. If two reads were swapped, for example
     * $ip before $ad_duration, each later field would receive another field's bytes.
     */
    public CgAdSystemParam(Parcel in) {
        this.$event = in.readString();
        this.$ad_id = in.readInt();
        this.$ad_direction = in.readInt();
        this.$watch_second = in.readInt();
        this.$ad_duration = in.readInt();
        this.$ip = in.readString();
        this.$lib_version = in.readString();
        this.$lib = in.readString();
        this.$country = in.readString();
        this.$lib_method = in.readString();
        this.$screen_width = in.readInt();
        this.$screen_height = in.readInt();
        this.$app_version = in.readString();
        this.$os = in.readString();
        this.$os_version = in.readString();
        this.$timezone_offset = in.readLong();
        this.$timestamp = in.readLong();
        this.$wifi = in.readInt();
        this.$is_login_id = in.readInt();
        this.$is_first_day = in.readInt();
        this.$browser = in.readString();
        this.$browser_version = in.readString();
        this.$province = in.readString();
        this.$city = in.readString();
        this.$network_type = in.readString();
        this.$device_id = in.readString();
        this.$manufacturer = in.readString();
        this.$model = in.readString();
        this.$carrier = in.readString();
        this.$add_time = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel. newArray
     * returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<CgAdSystemParam> CREATOR = new Parcelable.Creator<CgAdSystemParam>() {
        @Override
        public CgAdSystemParam createFromParcel(Parcel source) {
            return new CgAdSystemParam(source);
        }

        @Override
        public CgAdSystemParam[] newArray(int size) {
            return new CgAdSystemParam[size];
        }
    };
}
