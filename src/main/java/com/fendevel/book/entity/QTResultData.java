/*
 * Generic wrapper for a server reply with plain getters and setters; T is the payload type picked
 * by the caller, so one class serves every reply shape, and the int fields stay 0 when nothing
 * sets them.
 */
package com.fendevel.book.entity;

/**
 * 服务器返回结果：状态(1为成功)、描述、数据及总数
 */
public class QTResultData<T> {

    private int state;
    private String description;
    private T data;
    private int totalCount;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
