/*
 * Data part of the message list answer, carried by MsgListRep as its data.
 */
package com.torvera.truck.mobile.net.response;

import com.torvera.truck.mobile.bean.Msg;

import java.util.List;

/**
 * 消息列表
 */

public class MsgListBaseRep {

    private List<Msg> items;

    public List<Msg> getItems() {
        return items;
    }
}
