/*
 * Holds one stored image or video reference with its original and thumbnail addresses, and travels
 * inside Order and Task parcels as a Parcelable.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片信息
 */

public class PictureBean implements Parcelable {

    /**
     * Plain int codes rather than an enum; a key absent from the JSON reads as 0, which is neither
     * listed code.
     */
    private int type; //50: 视频 (CarSourceDetailAct), 16: 车源列表的封面 (CarSourceItemHolder)
    private String ourl; //原图
    private String surl; //缩略图

    public int getType() {
        return type;
    }

    public String getOurl() {
        return ourl;
    }

    public String getSurl() {
        return surl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as type, ourl, surl and read back in that order; a change on one side only
        // garbles the other two fields.
        dest.writeInt(this.type);
        dest.writeString(this.ourl);
        dest.writeString(this.surl);
    }

    public PictureBean() {
    }

    protected PictureBean(Parcel in) {
        this.type = in.readInt();
        this.ourl = in.readString();
        this.surl = in.readString();
    }

    public static final Parcelable.Creator<PictureBean> CREATOR = new Parcelable.Creator<PictureBean>() {
        @Override
        public PictureBean createFromParcel(Parcel source) {
            return new PictureBean(source);
        }

        @Override
        public PictureBean[] newArray(int size) {
            return new PictureBean[size];
        }
    };
}
