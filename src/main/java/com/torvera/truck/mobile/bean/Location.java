/*
 * Carries an address string with its latitude and longitude, such as an order's loading or
 * unloading point, and passes between screens as a Parcelable.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地址信息 (装货 / 卸货地址) and its position
 */

public class Location implements Parcelable {

    private String addr;
    private double lat;
    private double lng;

    /**
     * Builds a point from known values; the no-argument constructor instead leaves addr null and
     * both coordinates 0.
     */
    public Location(String addr, double lat, double lng) {
        this.addr = addr;
        this.lat = lat;
        this.lng = lng;
    }

    public String getAddr() {
        return addr;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as addr, lat, lng and read back in the same order; swapping the two doubles on
        // one side would go unnoticed, since both are plain doubles.
        dest.writeString(this.addr);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    public Location() {
    }

    protected Location(Parcel in) {
        this.addr = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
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
