/*
 * Reports a platform login: success with a string, or failure without data.
 */
package com.velritec.fgsdk.module.user.impl;

public interface PlatformLoginResultListener {
    void onSuccess(String s);

    void onFailed();
}
