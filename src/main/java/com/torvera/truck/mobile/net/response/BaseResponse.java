/*
 * JsonConvert is given a plain Class, which carries no type argument, so response classes extend
 * this with T fixed, as AddrRep does with List<Addr>.
 */
package com.torvera.truck.mobile.net.response;

/**
 * 接口返回的公共结构: {"code":int,"msg":String,"data":T}
 */

public class BaseResponse<T> {

    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
