/*
 * Mutable holder for third-party login values that FGSDKApi.login passes on to UserApi.login.
 * Every field starts null and has a plain getter and setter, and nothing checks a value.
 */
package com.velritec.bean;

/**
 * 第三方登陆参数
 */
public class LoginBean {

    private String openid;
    private String nickname;
    private String headico;
    private String code;
    private String unionid;
    /**
     * The underscore in the name is carried into the getter and setter names, so callers use
     * getQq_accessToken.
     */
    private String qq_accessToken;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadico() {
        return headico;
    }

    public void setHeadico(String headico) {
        this.headico = headico;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getQq_accessToken() {
        return qq_accessToken;
    }

    public void setQq_accessToken(String qq_accessToken) {
        this.qq_accessToken = qq_accessToken;
    }
}
