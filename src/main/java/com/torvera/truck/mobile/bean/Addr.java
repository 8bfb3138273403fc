/*
 * Holds one service area, with its child areas nested in subs, so a whole region tree can live in
 * one table row and travel between screens. greenDAO keeps the scalar fields as columns and the
 * subs tree in one String column through AddrConverter. Parcelable copies the area, every nested
 * child and their selection flags. The parcel writer and the Parcel constructor must handle the
 * fields in the same order.
 */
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
 * 服务区域，subs 为下级区域
 */
@Entity
public class Addr implements Parcelable {

    /**
     * Boxed Long, so a null id lets greenDAO assign the next row id on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String code;
    private String name;
    @Convert(converter = AddrConverter.class, columnType = String.class)
    private List<Addr> subs;
    /**
     * UI selection flag: kept out of the table (@Transient) and out of Gson (transient), so it is
     * not written into the JSON column of subs either.
     */
    @Transient
    private transient boolean selected;

    public Addr() {
    }

    /**
     * Sets the four stored columns only; selected keeps its default false, so an area built here
     * starts unselected.
     */
    public Addr(Long id, String code, String name, List<Addr> subs) {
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
     * Never null: AddrConverter reads an empty column back as null, and callers loop over the
     * result without a check.
     */
    public List<Addr> getSubs() {
        if (subs == null) {
            subs = new ArrayList<>();
        }
        return subs;
    }

    public void setSubs(List<Addr> subs) {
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
        // writeValue tags the value with its type, so a null id survives the round trip where
        // writeLong could not hold it.
        dest.writeValue(this.id);
        dest.writeString(this.code);
        dest.writeString(this.name);
        // writeTypedList writes each child through its own writeToParcel, so the whole tree below
        // this area goes along. A null list is written as absent and read back as null, which
        // getSubs then replaces.
        dest.writeTypedList(this.subs);
        // Unlike the table and the JSON, the parcel keeps the selection flag, so a receiving
        // screen sees what the sender had ticked.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    protected Addr(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.code = in.readString();
        this.name = in.readString();
        // Must pair with writeTypedList above; Addr.CREATOR rebuilds each child recursively, down
        // to the deepest level.
        this.subs = in.createTypedArrayList(Addr.CREATOR);
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Addr> CREATOR = new Parcelable.Creator<Addr>() {
        @Override
        public Addr createFromParcel(Parcel source) {
            return new Addr(source);
        }

        @Override
        public Addr[] newArray(int size) {
            return new Addr[size];
        }
    };
}
