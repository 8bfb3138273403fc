package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地址信息 (装货 / 卸货地址)
 */

public class Location implements Parcelable {

    private String addr;

    public String getAddr() {
        return addr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.addr);
    }

    public Location() {
    }

    protected Location(Parcel in) {
        this.addr = in.readString();
    }

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            return new Location(source);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
