/*
 * Carries one of the user's vehicles: its plate, type, axle count and the size and weight figures
 * used for truck routing, so it can be handed between screens as a Parcelable. Every figure is
 * kept as the text it was read as, so callers convert it before passing it to the navigation API.
 * The parcel writer and the Parcel constructor move all nine fields in one fixed order, which both
 * must keep.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 我的车辆信息 (用于货车导航)
 */

public class CarInfo implements Parcelable {

    /**
     * Primitive long, so an id absent from the JSON reads as 0.
     */
    private long id;
    private String number; //车牌号
    private String type;
    private String axles; //轴数 (AMapCarInfo.setVehicleAxis)
    private String mass; //AMapCarInfo.setVehicleWeight
    private String load; //AMapCarInfo.setVehicleLoad
    private String width;
    private String height;
    private String length;

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getType() {
        return type;
    }

    public String getAxles() {
        return axles;
    }

    public String getMass() {
        return mass;
    }

    public String getLoad() {
        return load;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getLength() {
        return length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; a field added on one
        // side only shifts every later read.
        dest.writeLong(this.id);
        dest.writeString(this.number);
        dest.writeString(this.type);
        dest.writeString(this.axles);
        dest.writeString(this.mass);
        dest.writeString(this.load);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeString(this.length);
    }

    /**
     * Leaves every field at its default, so id is 0 and every figure null until filled.
     */
    public CarInfo() {
    }

    protected CarInfo(Parcel in) {
        this.id = in.readLong();
        this.number = in.readString();
        this.type = in.readString();
        this.axles = in.readString();
        this.mass = in.readString();
        this.load = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.length = in.readString();
    }

    public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel source) {
            return new CarInfo(source);
        }

        @Override
        public CarInfo[] newArray(int size) {
            return new CarInfo[size];
        }
    };
}
