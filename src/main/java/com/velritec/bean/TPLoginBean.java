package com.velritec.bean;

/**
 * 第三方登陆界面参数
 */
public class TPLoginBean {
}
