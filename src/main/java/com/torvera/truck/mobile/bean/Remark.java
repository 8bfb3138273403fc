/*
 * Stores a local note for an order in the app's database, with a flag for whether the contact has
 * been called. The type column keeps the shipper's and the driver's notes on the same order id
 * apart.
 */
package com.torvera.truck.mobile.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 订单备忘 (本地保存)，按 order_id + type 查找
 */
@Entity
public class Remark {

    /**
     * Boxed Long, so a null id lets greenDAO assign the next row id on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private long order_id;
    private int type; //1: OrderDetailActivity, OrderViewHolder (货主端); 2: DOrderDetailActivity (司机端)
    private String remark;
    /**
     * An int rather than a boolean; 1 means called and a new note starts at 0.
     */
    private int isCall; //1 已拨打过电话

    public Remark() {
    }

    /**
     * Sets every column, id included; a null id marks a row not yet stored.
     */
    public Remark(Long id, long order_id, int type, String remark, int isCall) {
        this.id = id;
        this.order_id = order_id;
        this.type = type;
        this.remark = remark;
        this.isCall = isCall;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getOrder_id() {
        return order_id;
    }

    public void setOrder_id(long order_id) {
        this.order_id = order_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getIsCall() {
        return isCall;
    }

    public void setIsCall(int isCall) {
        this.isCall = isCall;
    }
}
