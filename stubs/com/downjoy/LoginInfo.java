// Stand-in for the Downjoy channel SDK (sign-in and billing service, not rebuilt).
package com.downjoy;

public class LoginInfo {

    private final String umid;
    private final String token;
    private final String nickName;
    private final String msg;

    LoginInfo(String umid, String token, String nickName, String msg) {
        this.umid = umid;
        this.token = token;
        this.nickName = nickName;
        this.msg = msg;
    }

    public String getUmid() {
        return umid;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMsg() {
        return msg;
    }
}
