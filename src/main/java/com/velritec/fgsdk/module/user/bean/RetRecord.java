/*
 * One server reply: an error number, a message, a status code and optional JSON data. The ints
 * start at 0 and the others at null until set.
 */
package com.velritec.fgsdk.module.user.bean;

import org.json.JSONObject;

/**
 * 服务器返回记录：errno 1001 为成功
 */
public class RetRecord {

    private int errno;
    private String message;
    /**
     * Kept apart from errno, so a reply can carry both a status and an error number.
     */
    private int statusCode;
    private JSONObject data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
