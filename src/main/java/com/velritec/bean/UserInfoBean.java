/*
 * bean2String always returns the text of an empty JSON object, since nothing is added.
 */
package com.velritec.bean;

import org.json.JSONObject;

/**
 * 会员信息
 */
public class UserInfoBean {

    public String bean2String() {
        return new JSONObject().toString();
    }
}
