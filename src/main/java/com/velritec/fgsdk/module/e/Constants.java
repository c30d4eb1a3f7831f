/*
 * Holds the server base URL, fixed request values, and the key names passed to FGSDKApi.getConfig.
 * DOMAIN_URL is the only mutable field. The request code builds endpoint URLs from it at call
 * time, so a change affects later requests.
 */
package com.velritec.fgsdk.module.e;

public class Constants {
    public static void setDomainUrl(String baseurl) {
        // A null argument leaves the current base URL in place.
        if (baseurl != null) {
            DOMAIN_URL = baseurl;
        }
    }

    public static final String ROLE_USER_VALUE = "2";
    public static final String PLATFORM_VERSION_VALUE = "100";
    public static String DOMAIN_URL = "https://sdkserver.example";
    public static final int ALIPAY_TYPE_VALUE = 4;
    public static final int WECHAT_PAY_TYPE_VALUE = 5;

    public static final class ConfigParamsName {
        public static final String QQ_APP_ID = "QQ_APP_ID";
        public static final String WX_APP_ID = "WX_APP_ID";
        public static final String WX_APP_SECRET = "WX_APP_SECRET";
        public static final String CHANNEL_ID = "CHANNEL_ID";
        public static final String SDK_APP_ID = "SDK_APP_ID";
        public static final String FG_APP_KEY = "FG_APP_KEY";
        public static final String FG_GAME_TYPE = "FG_GAME_TYPE";
    }
}
