/*
 * Holds the two backend endpoints, token checking and payment signing, each built from the shared
 * domain constant.
 */
package com.raldania.xxsf.dangle.comm;

import com.velritec.fgsdk.module.e.Constants;

public class ApiUrls {
    /**
     * 检测token
     */
    public static final String VERIFY_URL = Constants.DOMAIN_URL + "/api/appsdk/dlwverify";
    /**
     * 支付签名
     */
    public static final String SIGN_URL = Constants.DOMAIN_URL + "/api/appsdk/dlwsign";
}
