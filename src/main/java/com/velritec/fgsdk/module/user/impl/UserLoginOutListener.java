/*
 * Receives the RetRecord of a logout.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface UserLoginOutListener {
    void onLoginOut(RetRecord retRecord);
}
