/*
 * Holds one order as the server sends it: its state and log history, the other party's contact,
 * the cargo terms, both addresses, money in fen, the driver's last position and vehicle licence
 * details. Parcelable copies the whole object, nested logs, pictures and addresses included, so
 * the receiving screen gets its own instance. Every field is written in declaration order and read
 * back in that same order.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单信息
 */

public class Order implements Parcelable {

    private long id;
    /**
     * Gson leaves 0 when the key is absent, which matches none of the listed states.
     */
    private int state; //订单状态 1 待沟通 2 不匹配 3 待确认 4 已取消 5 待出发 6 已出发 7 已送达 8 已完成
    /**
     * Null when the JSON has no logs; writeTypedList and createTypedArrayList carry that null
     * through a parcel unchanged.
     */
    private List<OrderLog> logs;
    private String name;
    private String mobile;
    private PictureBean picture;
    private String remarks;
    private String desc;
    private String pick_time;
    private String limit_use;
    private String limit_length;
    private String limit_type;
    private Location faddr; //装货地址
    private Location taddr; //卸货地址
    /**
     * Price is per tonne but weight is in kilograms, so a total needs weight divided by 1000
     * first: 5000 fen per tonne and 20000 kg give 5000 × 20 = 100000 fen, or 1000.00 yuan. A float
     * holds whole numbers exactly only up to 16777216, so larger values lose their last digits.
     */
    private float price; //单价 单位：分/吨
    private float weight; //重量 单位：千克
    /**
     * Deposit in fen, so 50000 means 500.00 yuan; an int of fen reaches at most about 21.47
     * million yuan.
     */
    private int amount; //保证金 单位：分
    /**
     * Test both coordinates for 0 before treating them as a position, since 0 here means no fix
     * rather than a real point.
     */
    private double loc_lat; //司机位置, 0 为未定位
    private double loc_lng;
    private boolean refund; //保证金是否已退还
    private PictureBean image_car;
    /**
     * The licence fields, driving_ower included, keep their spelling because Gson matches each
     * JSON key to the field name; renaming one would leave it null.
     */
    private String driving_number;
    private String driving_model;
    private String driving_type;
    private String driving_ower;
    private String driving_load;
    private String driver_type;

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public List<OrderLog> getLogs() {
        return logs;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public PictureBean getPicture() {
        return picture;
    }

    public String getRemarks() {
        return remarks;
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

    public int getAmount() {
        return amount;
    }

    public double getLoc_lat() {
        return loc_lat;
    }

    public double getLoc_lng() {
        return loc_lng;
    }

    public boolean isRefund() {
        return refund;
    }

    public PictureBean getImage_car() {
        return image_car;
    }

    public String getDriving_number() {
        return driving_number;
    }

    public String getDriving_model() {
        return driving_model;
    }

    public String getDriving_type() {
        return driving_type;
    }

    public String getDriving_ower() {
        return driving_ower;
    }

    public String getDriving_load() {
        return driving_load;
    }

    public String getDriver_type() {
        return driver_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field goes out in declaration order and the Parcel constructor reads in the same
        // order; a field added to one side only shifts every later read.
        dest.writeLong(this.id);
        dest.writeInt(this.state);
        dest.writeTypedList(this.logs);
        dest.writeString(this.name);
        dest.writeString(this.mobile);
        // writeParcelable records the class before the data, so a null picture or address is
        // written and read back as null.
        dest.writeParcelable(this.picture, flags);
        dest.writeString(this.remarks);
        dest.writeString(this.desc);
        dest.writeString(this.pick_time);
        dest.writeString(this.limit_use);
        dest.writeString(this.limit_length);
        dest.writeString(this.limit_type);
        dest.writeParcelable(this.faddr, flags);
        dest.writeParcelable(this.taddr, flags);
        dest.writeFloat(this.price);
        dest.writeFloat(this.weight);
        dest.writeInt(this.amount);
        dest.writeDouble(this.loc_lat);
        dest.writeDouble(this.loc_lng);
        // The boolean goes in as one byte, and the constructor turns any non-zero byte back into
        // true.
        dest.writeByte(this.refund ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.image_car, flags);
        dest.writeString(this.driving_number);
        dest.writeString(this.driving_model);
        dest.writeString(this.driving_type);
        dest.writeString(this.driving_ower);
        dest.writeString(this.driving_load);
        dest.writeString(this.driver_type);
    }

    public Order() {
    }

    protected Order(Parcel in) {
        this.id = in.readLong();
        this.state = in.readInt();
        // OrderLog.CREATOR rebuilds each log entry, pairing with writeTypedList above.
        this.logs = in.createTypedArrayList(OrderLog.CREATOR);
        this.name = in.readString();
        this.mobile = in.readString();
        // The class loader lets readParcelable find PictureBean by the name writeParcelable
        // stored.
        this.picture = in.readParcelable(PictureBean.class.getClassLoader());
        this.remarks = in.readString();
        this.desc = in.readString();
        this.pick_time = in.readString();
        this.limit_use = in.readString();
        this.limit_length = in.readString();
        this.limit_type = in.readString();
        this.faddr = in.readParcelable(Location.class.getClassLoader());
        this.taddr = in.readParcelable(Location.class.getClassLoader());
        this.price = in.readFloat();
        this.weight = in.readFloat();
        this.amount = in.readInt();
        this.loc_lat = in.readDouble();
        this.loc_lng = in.readDouble();
        this.refund = in.readByte() != 0;
        this.image_car = in.readParcelable(PictureBean.class.getClassLoader());
        this.driving_number = in.readString();
        this.driving_model = in.readString();
        this.driving_type = in.readString();
        this.driving_ower = in.readString();
        this.driving_load = in.readString();
        this.driver_type = in.readString();
    }

    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
