package com.velnelia.cgad.ad.data;

/**
 * How many times ads were read on date (yyyy-MM-dd), stored as JSON under KEY_OF_READ_RECORD.
 */
public class CgAdReadRecord {

    public String date;
    public int count;

    public CgAdReadRecord() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
