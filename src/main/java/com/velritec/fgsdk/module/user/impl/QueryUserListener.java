/*
 * Receives a user query's RetRecord, which RunMThread posts to the main thread.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface QueryUserListener {
    void onUserInfo(RetRecord r);
}
