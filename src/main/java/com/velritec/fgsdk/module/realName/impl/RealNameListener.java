/*
 * Receives a RetRecord that FGSDKApi.RunMThread posts to the main thread.
 */
package com.velritec.fgsdk.module.realName.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface RealNameListener {
    void onRealName(RetRecord retRecord);
}
