/*
 * Holds one Task in item; TaskInfoRep uses this class as its BaseResponse payload.
 */
package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Task;

/**
 * 货源详情
 */

public class TaskInfoBase {

    private Task item;

    public Task getItem() {
        return item;
    }

    public void setItem(Task task) {
        this.item = task;
    }
}
