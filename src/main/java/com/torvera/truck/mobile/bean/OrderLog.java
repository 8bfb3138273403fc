/*
 * Holds one entry of an order's history: the state it records, when, from which side and with what
 * note, plus whether a cancel request went through. It passes between screens as part of an
 * Order's parcel.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单状态记录
 */

public class OrderLog implements Parcelable {

    /**
     * 21 lies outside the order's own 1 to 8 states; for such entries pass tells whether the
     * cancel request was accepted and content carries its reason.
     */
    private int state; //该记录对应的订单状态, 21 为取消申请
    private String time;
    private String content; //取消原因等
    private int type; //1 货主, 2 司机
    private boolean pass; //取消申请是否已通过

    public int getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public boolean isPass() {
        return pass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as state, time, content, type, pass and read back in that order; the boolean
        // travels as one byte, non-zero meaning true.
        dest.writeInt(this.state);
        dest.writeString(this.time);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeByte(this.pass ? (byte) 1 : (byte) 0);
    }

    public OrderLog() {
    }

    protected OrderLog(Parcel in) {
        this.state = in.readInt();
        this.time = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.pass = in.readByte() != 0;
    }

    public static final Parcelable.Creator<OrderLog> CREATOR = new Parcelable.Creator<OrderLog>() {
        @Override
        public OrderLog createFromParcel(Parcel source) {
            return new OrderLog(source);
        }

        @Override
        public OrderLog[] newArray(int size) {
            return new OrderLog[size];
        }
    };
}
