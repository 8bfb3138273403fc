/*
 * Holds one notification with its title, body, time and read flag, plus an args string of JSON
 * naming an action and its target. It passes between screens as a Parcelable, which writes and
 * reads the six fields in the same order.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息通知
 */

public class Msg implements Parcelable {

    private int id;
    private String title;
    private String body;
    private String time;
    /**
     * Stored as raw text, so whoever acts on it must parse it as JSON first; a null value means no
     * action is attached.
     */
    private String args; //JSON 字符串, 如 {"act":"OpenCarSrc","cid":"..."}
    private boolean readed; //是否已读

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTime() {
        return time;
    }

    public String getArgs() {
        return args;
    }

    public boolean isReaded() {
        return readed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.time);
        dest.writeString(this.args);
        // The boolean goes in as one byte, 1 or 0, and the Parcel constructor turns any non-zero
        // byte back into true.
        dest.writeByte(this.readed ? (byte) 1 : (byte) 0);
    }

    public Msg() {
    }

    protected Msg(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.body = in.readString();
        this.time = in.readString();
        this.args = in.readString();
        this.readed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Msg> CREATOR = new Parcelable.Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel source) {
            return new Msg(source);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };
}
