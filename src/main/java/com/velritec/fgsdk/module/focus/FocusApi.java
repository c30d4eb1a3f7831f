/*
 * Issues a POST through LibHttpUtils with an empty URL and a null body. All three listener
 * callbacks are empty, so the caller gets no result back.
 */
package com.velritec.fgsdk.module.focus;

import okhttp3.Response;

import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.utils.LibHttpUtils;

public class FocusApi {
    public static void focus() {

        LibHttpUtils.httpPostResponse("", null, new LibHttpUtils.OnRequestListener() {
            @Override
            public void beforeRequest(Object request) {

            }

            @Override
            public void afterRequestSuccess(Response res) {

            }

            @Override
            public void afterRequestFailed(RetRecord retRecord) {


            }
        });

    }
}
