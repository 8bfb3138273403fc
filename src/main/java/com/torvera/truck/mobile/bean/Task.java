/*
 * Holds one cargo listing: cargo terms, pick-up time, both addresses, price and weight, and flags
 * for the mismatch and sign-up state. It passes between screens as a Parcelable, which writes
 * every field in declaration order and reads them back in that same order.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 货源 (用车需求) 信息
 */

public class Task implements Parcelable {

    private long req_id;
    private String name;
    private PictureBean picture;
    private String desc;
    private String pick_time;
    private String limit_use;
    private String limit_length;
    private String limit_type;
    private Location faddr; //装货地址
    private Location taddr; //卸货地址
    /**
     * Price is per tonne but weight is in kilograms, so a total needs weight divided by 1000
     * first: 4500 fen per tonne and 12000 kg give 4500 × 12 = 54000 fen, or 540.00 yuan.
     */
    private float price; //单价 单位：分/吨
    private float weight; //重量 单位：千克
    /**
     * Both flags read as false when the key is absent from the JSON.
     */
    private boolean is_improper; //是否不匹配
    private boolean is_signup; //是否已报名

    public long getReq_id() {
        return req_id;
    }

    public String getName() {
        return name;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public String getDesc() {
        return desc;
    }

    public String getPick_time() {
        return pick_time;
    }

    public String getLimit_use() {
        return limit_use;
    }

    public String getLimit_length() {
        return limit_length;
    }

    public String getLimit_type() {
        return limit_type;
    }

    public Location getFaddr() {
        return faddr;
    }

    public Location getTaddr() {
        return taddr;
    }

    public float getPrice() {
        return price;
    }

    public float getWeight() {
        return weight;
    }

    public boolean isIs_improper() {
        return is_improper;
    }

    public boolean isIs_signup() {
        return is_signup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor field for field; a field added on one
        // side only shifts every later read.
        dest.writeLong(this.req_id);
        dest.writeString(this.name);
        // writeParcelable records the class before the data, so a null picture or address is
        // written and read back as null.
        dest.writeParcelable(this.picture, flags);
        dest.writeString(this.desc);
        dest.writeString(this.pick_time);
        dest.writeString(this.limit_use);
        dest.writeString(this.limit_length);
        dest.writeString(this.limit_type);
        dest.writeParcelable(this.faddr, flags);
        dest.writeParcelable(this.taddr, flags);
        dest.writeFloat(this.price);
        dest.writeFloat(this.weight);
        // Each boolean goes in as one byte, and the constructor turns any non-zero byte back into
        // true.
        dest.writeByte(this.is_improper ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_signup ? (byte) 1 : (byte) 0);
    }

    public Task() {
    }

    protected Task(Parcel in) {
        this.req_id = in.readLong();
        this.name = in.readString();
        this.picture = in.readParcelable(PictureBean.class.getClassLoader());
        this.desc = in.readString();
        this.pick_time = in.readString();
        this.limit_use = in.readString();
        this.limit_length = in.readString();
        this.limit_type = in.readString();
        this.faddr = in.readParcelable(Location.class.getClassLoader());
        this.taddr = in.readParcelable(Location.class.getClassLoader());
        this.price = in.readFloat();
        this.weight = in.readFloat();
        this.is_improper = in.readByte() != 0;
        this.is_signup = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };
}
