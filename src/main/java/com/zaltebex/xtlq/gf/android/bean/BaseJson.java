package com.zaltebex.xtlq.gf.android.bean;

import java.io.Serializable;

public class BaseJson<T> implements Serializable {
    private T data;
    private String msg;    //提示
    private Integer status;     //返回码

    public T getData() {
        return data;
    }

    public Integer getCode() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    //这与服务器定义的成功返回码有关系，这里是1，不同的需要改成相应的
    public boolean isSuccess() {
        // Only a status of exactly 1 is success. A response without a status is not
        // a success.
        return Integer.valueOf(1).equals(status);
    }
}
