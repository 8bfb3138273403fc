/*
 * Carries three lists of CarParamDialog.Item, for vehicle type, length and model, from the
 * constructor to the getters. The getters return the same list references that were passed in, so
 * later changes to a list show through the event. No list is copied or null-checked.
 */
package com.torvera.truck.mobile.util.event;

import com.torvera.truck.mobile.biz.task.CarParamDialog;

import java.util.ArrayList;

/**
 * 点击确定，车辆参数 传回调
 */

public class OnCarParamEvent {
    private ArrayList<CarParamDialog.Item> typeList;
    private ArrayList<CarParamDialog.Item> lengthList;
    private ArrayList<CarParamDialog.Item> modelList;

    public OnCarParamEvent(ArrayList<CarParamDialog.Item> typeList,ArrayList<CarParamDialog.Item> lengthList,ArrayList<CarParamDialog.Item> modelList){
        this.typeList=typeList;
        this.lengthList=lengthList;
        this.modelList=modelList;
    }

    public ArrayList<CarParamDialog.Item> getTypeList() {
        return typeList;
    }

    public ArrayList<CarParamDialog.Item> getLengthList() {
        return lengthList;
    }

    public ArrayList<CarParamDialog.Item> getModelList() {
        return modelList;
    }
}
