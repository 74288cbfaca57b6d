/*
 * Holds one login response: an int age, an int uid, a long time, and five strings for login name,
 * birthday, uuid, password and token. Setters fill it after the no-argument constructor, toString
 * prints every field in declaration order, and writeToParcel together with the Parcel constructor
 * carries it across components in one fixed field order.
 */
package com.velnelia.opalyer.antiaddictionkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResult implements Parcelable {

    /**
     * 用户年龄
     */
    private int age;

    /**
     * 登录uid
     */
    private int uid;

    /**
     * 时间戳
     */
    private long time;

    /**
     * 登录名
     */
    private String loginName;

    /**
     * 成人生日  可能为null 具体根据后台接口返回为准
     */
    private String birthday;

    /**
     * 用户唯一标识 用于cg用户数据的同步
     */
    private String uuid;

    /**
     * 登录密码
     */
    private String loginPassword;

    /**登录token*/
    private String token;



    /**
     * Leaves age, uid and time at 0 and all strings null, which is also what a caller reads for
     * any field the setters never touch.
     */
    public LoginResult() {
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public long getTime() {
        return time;
    }

    public String getToken() {
        return token;
    }

    public int getUid() {
        return uid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Wraps each string field in single quotes, so a null field prints as 'null' and an empty
        // one as ''.
        return "LoginResult{" +
                "age=" + age +
                ", uid=" + uid +
                ", time=" + time +
                ", loginName='" + loginName + '\'' +
                ", birthday='" + birthday + '\'' +
                ", uuid='" + uuid + '\'' +
                ", loginPassword='" + loginPassword + '\'' +
                ", token='" + token + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is int age, int uid, long time, then the five strings; the protected
        // constructor relies on this exact sequence.
        parcel.writeInt(age);
        parcel.writeInt(uid);
        parcel.writeLong(time);
        parcel.writeString(loginName);
        parcel.writeString(birthday);
        parcel.writeString(uuid);
        parcel.writeString(loginPassword);
        parcel.writeString(token);
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel parcel) {
            return new LoginResult(parcel);
        }

        @Override
        public LoginResult[] newArray(int i) {
            return new LoginResult[i];
        }
    };

    /**
     * Mirrors writeToParcel field for field; reading uid before age, for example, would hand each
     * the other's value without any error, since both are ints.
     */
    protected LoginResult(Parcel parcel) {
        age = parcel.readInt();
        uid = parcel.readInt();
        time = parcel.readLong();
        loginName = parcel.readString();
        birthday = parcel.readString();
        uuid = parcel.readString();
        loginPassword = parcel.readString();
        token = parcel.readString();
    }

}
