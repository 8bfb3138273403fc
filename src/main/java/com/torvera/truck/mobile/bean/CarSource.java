/*
 * Holds one vehicle listing that can be flattened into an Android Parcel and rebuilt from it. Most
 * getters return fields unchanged, but several shape values for display: getCarload appends the
 * ton unit and keeps it, getDesc falls back to placeholder text, and getImages creates a missing
 * list. getCarmodelShort trims long models, and getTotalTime turns cardate into a years-in-use
 * sentence. writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 车源信息
 */

public class CarSource implements Parcelable
{
    private long id;
    private List<Addr> addrs;
    private String contact , mobile;
    private CarType cartype;
    private String carmodel;
    private int carnum; //车辆数
    private String carload;//载重 单位：吨
    private String cardate; //车辆出厂日期
    private String desc;
    private String timetxt; //时间文字描述
    private List<PictureBean> images; //图片
    private int count;
    private boolean closed; //是否关闭
    private boolean ismine; //是否是我的车源
    public boolean isIsmine()
    {
        return ismine;
    }

    public void setIsmine(boolean ismine)
    {
        this.ismine = ismine;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public CarType getCartype() {
        return cartype;
    }

    public void setCartype(CarType cartype) {
        this.cartype = cartype;
    }

    public String getCarmodel() {
        return carmodel;
    }

    /**
     * Returns carmodel unchanged when it is null, empty or at most nine characters long. A model
     * of ten or more characters keeps only its first eight, so a 12-character model yields 8. The
     * catch only logs, so any exception returns the original value.
     */
    public String getCarmodelShort()
    {
        String model = carmodel;
        try
        {
            if (!TextUtils.isEmpty(carmodel))
            {
                if (carmodel.length() > 9)
                {
                    model = carmodel.substring(0 , 8);
                }
                else
                {
                    model = carmodel;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return model;
    }

    public void setCarmodel(String carmodel) {
        this.carmodel = carmodel;
    }

    public int getCarnum() {
        return carnum;
    }

    public void setCarnum(int carnum) {
        this.carnum = carnum;
    }

    public String getCarload() {
        // The unit is written back into the field, so the next call and any later writeToParcel
        // see the suffixed text. The endsWith check stops repeated calls from adding 吨 twice, so
        // "5" becomes "5吨" only once.
        if (!TextUtils.isEmpty(carload) && !carload.endsWith("吨"))
        {
            carload = carload + "吨";
        }
        return carload;
    }

    public void setCarload(String carload) {
        this.carload = carload;
    }

    public String getCardate() {
        return cardate;
    }

    /**
     * Expects cardate in the "yyyy年MM月dd日" pattern and counts only calendar years, e.g. 2015 to
     * 2020 gives 5 whatever the month. A result under 1 is shown as 1 year. An unparsable date
     * returns the raw string, and a null cardate an empty one.
     */
    public String getTotalTime()
    {
        if (cardate == null)
        {
            return "";
        }
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = sdf.parse(cardate);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            Calendar curC = Calendar.getInstance();
            curC.setTime(new Date());
            int curYear = curC.get(Calendar.YEAR);
            int time = curYear - year;
            if (time < 1)
            {
                return "该车已使用1年";
            }
            return "该车已使用" + time + "年";
        }
        catch (ParseException pe)
        {
            pe.printStackTrace();
        }
        return cardate;
    }

    public void setCardate(String cardate) {
        this.cardate = cardate;
    }

    public String getDesc() {
        // Null or empty desc yields placeholder text for display only. The field stays empty, so
        // writeToParcel still sends the raw value.
        if (TextUtils.isEmpty(desc))
        {
            return "暂无更多介绍";
        }
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<PictureBean> getImages() {
        // The empty list is stored in the field, so callers can add images without a null check,
        // and a later parcel carries an empty list instead of null.
        if (images == null)
        {
            images = new ArrayList<>();
        }
        return images;
    }

    public void setImages(List<PictureBean> images) {
        this.images = images;
    }

    public List<Addr> getAddrs()
    {
        return addrs;
    }

    public void setAddrs(List<Addr> addrs)
    {
        this.addrs = addrs;
    }

    public String getTimetxt()
    {
        return timetxt;
    }

    public void setTimetxt(String timetxt)
    {
        this.timetxt = timetxt;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This write order is the parcel format. The Parcel constructor must read the same fields
        // in the same order, and any new field has to be added to both at matching positions.
        dest.writeLong(this.id);
        dest.writeString(this.contact);
        dest.writeString(this.mobile);
        // The nested CarType is written together with its class name so readParcelable can rebuild
        // it; a null cartype round-trips as null.
        dest.writeParcelable(this.cartype, flags);
        dest.writeString(this.carmodel);
        dest.writeInt(this.carnum);
        dest.writeString(this.carload);
        dest.writeString(this.cardate);
        dest.writeString(this.desc);
        // A null images or addrs list is written as a -1 length marker, which createTypedArrayList
        // reads back as null.
        dest.writeTypedList(this.images);
        dest.writeTypedList(this.addrs);
        dest.writeString(this.timetxt);
        dest.writeInt(this.count);
        // Each flag is sent as one byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.closed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.ismine ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its default value: zero, false or null.
     */
    public CarSource() {}

    protected CarSource(Parcel in)
    {
        this.id = in.readLong();
        this.contact = in.readString();
        this.mobile = in.readString();
        // Passing the CarType class loader lets the nested parcelable's class be found while
        // unparcelling.
        this.cartype = in.readParcelable(CarType.class.getClassLoader());
        this.carmodel = in.readString();
        this.carnum = in.readInt();
        this.carload = in.readString();
        this.cardate = in.readString();
        this.desc = in.readString();
        this.images = in.createTypedArrayList(PictureBean.CREATOR);
        this.addrs = in.createTypedArrayList(Addr.CREATOR);
        this.timetxt = in.readString();
        this.count = in.readInt();
        this.closed = in.readByte() != 0;
        this.ismine = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild CarSource objects, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<CarSource> CREATOR = new Parcelable.Creator<CarSource>()
    {
        @Override
        public CarSource createFromParcel(Parcel source)
        {
            return new CarSource(source);
        }

        @Override
        public CarSource[] newArray(int size)
        {
            return new CarSource[size];
        }
    };
}
