package com.torvera.truck.mobile.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆类型，subs 为下一级类型
 */
@Entity
public class CarType implements Parcelable {

    @Id(autoincrement = true)
    private Long id;
    private String code;
    private String name;
    /**
     * The full tree of sub-types lives as text in one column of this row; sub-types are saved and
     * loaded only with their parent.
     */
    @Convert(converter = CarTypeConverter.class, columnType = String.class)
    private List<CarType> subs;
    /**
     * UI selection flag: kept out of the table (@Transient) and out of Gson (transient), so it is
     * not written into the JSON column of subs either.
     */
    @Transient
    private transient boolean selected;

    public CarType() {
    }

    /**
     * greenDAO builds loaded rows with this constructor; selected is not a column, so it starts
     * false.
     */
    public CarType(Long id, String code, String name, List<CarType> subs) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.subs = subs;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never null: CarTypeConverter reads an empty column back as null, and callers loop over the
     * result without a check.
     */
    public List<CarType> getSubs() {
        // Stores the list it creates, so additions made through the result are kept on this
        // object.
        if (subs == null) {
            subs = new ArrayList<>();
        }
        return subs;
    }

    public void setSubs(List<CarType> subs) {
        this.subs = subs;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        // A null list is written as null and comes back null, leaving getSubs to supply the empty
        // list.
        dest.writeTypedList(this.subs);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Field order here has to match writeToParcel exactly, with the selected byte last.
     */
    protected CarType(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.code = in.readString();
        this.name = in.readString();
        this.subs = in.createTypedArrayList(CarType.CREATOR);
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CarType> CREATOR = new Parcelable.Creator<CarType>() {
        @Override
        public CarType createFromParcel(Parcel source) {
            return new CarType(source);
        }

        @Override
        public CarType[] newArray(int size) {
            return new CarType[size];
        }
    };
}
