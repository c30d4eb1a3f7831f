/*
 * Receives the data of the errno 1001 reply from checkOpenService, on the request thread.
 */
package com.velritec.fgsdk.module.openservice;

import org.json.JSONObject;

public interface OpenServiceListener {
    void entrySuccess(JSONObject data);
}
