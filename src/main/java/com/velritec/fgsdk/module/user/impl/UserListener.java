/*
 * MainLoginDialog calls beforeAuth and doAuth; RunMThread posts afterAuth's record.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface UserListener {
    void beforeAuth();

    void doAuth();

    void afterAuth(RetRecord retRecord);
}
