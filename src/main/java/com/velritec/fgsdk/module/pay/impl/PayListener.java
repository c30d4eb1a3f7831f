/*
 * Gets a RetRecord; getFGOrder gives one listener success and another failure.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface PayListener {
    void onPay(RetRecord retRecord);
}
