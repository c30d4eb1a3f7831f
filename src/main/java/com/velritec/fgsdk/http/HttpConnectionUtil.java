package com.velritec.fgsdk.http;

import com.raldania.xxsf.dangle.HttpRequest;

import org.json.JSONObject;

/**
 * Posts form fields and blocks for the answer off the main thread; HttpRequest does the work.
 */
public class HttpConnectionUtil {

    private static final HttpConnectionUtil http = new HttpConnectionUtil();

    public static HttpConnectionUtil getHttp() {
        return http;
    }

    /**
     * @return 响应内容，出错时为异常信息或null
     */
    public String postRequest(String url, JSONObject params) {
        return new HttpRequest().setUrl(url).setParams(params).post();
    }
}
