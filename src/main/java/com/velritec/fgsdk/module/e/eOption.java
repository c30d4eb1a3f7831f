package com.velritec.fgsdk.module.e;

public enum eOption
{
	NATIVEPAY,				// 原生支付
	WECHATPAYSUCCESS,		// 微信支付成功
	LOGIN,					// 登录
	SWITCHACCOUNT			// 切换账号
}
