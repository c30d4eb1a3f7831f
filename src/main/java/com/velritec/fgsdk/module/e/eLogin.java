package com.velritec.fgsdk.module.e;

/**
 * Declaration order fixes ordinal(). Adding a constant anywhere but the end shifts the ordinal of
 * every later one.
 */
public enum eLogin
{
	GUEST,					// 游客登录
	QQ,						// QQ登录
	WX,						// 微信登录（APP微信）
	PHONE,					// 手机登录
	VELRITEC,
	SAMSUNG,				// 三星登录
    ANZHI,				    // 安智登录
    HAOYOU,				    // 国内好游快爆登录
    WXSMALLPROJECT,			// 微信登录（微信公众号）
    OPPO,					// oppo登录
    VIVO,					// vivo登录
    MI,					    // 小米登录
    HUAWEI,					// 华为登录
    MEIZU,					// 魅族登录
    ALIJIUYOU,					// 阿里九游登录
    BAIDU,					// 百度登录
    QIHOO,					// 奇虎登录
    TT,						// 天天登录
    MOVEMM,					// 移动mm登录
    LEHAIHAI,				// 乐嗨嗨登录
    JIUYAO,
    COOLPAD,				// 酷派登陆
    LENOVO,
    MZW,					//魅族玩登陆
    DANGLE,					//当乐网
    XIAO7					//小七	
}
