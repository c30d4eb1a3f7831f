package com.velritec.fgsdk.module.e;

/**
 * Declaration order fixes ordinal(), so new constants go only at the end. OTHER_1 and OTHER_2 also
 * hold ordinal slots, and removing them would shift every later payment type.
 */
public enum ePay
{
	H5PAY,						// 第三方H5支付
	ALIPAY,						// 阿里支付
	WECHATSCANPAY,				// 微信扫码支付
	WECHATSPUBILCPAY,			// 微信WAP支付
	YYBPAY,						// 应用宝支付
	WECHATAPPPAY,				// 微信APP支付
    SAMSUNGPAY,                 // 三星支付
    ANZHIPAY,                   // 安智支付
    HAOYOUPAY,                  // 好游快爆支付
    OTHER_1,                    // 其它支付1
    OTHER_2,                    // 其它支付2
    OPPOPAY,                    // OPPO支付
    VIVOPAY,                    // vivo支付
    XIAOMIPAY,                  // 小米支付
    HUAWEIPAY,                  // 华为支付
    MEIZUPAY,                   // 魅族支付
    ALIJYPAY,                   // 阿里九游支付
    BAIDUPAY,                   // 百度支付
    QIHOOPAY,                   // 奇虎支付
    TTPAY,                      // 天天支付
    MMPAY,                      // 移动MM支付
    LHHPAY,                     // 乐嗨嗨支付
    JIUYAOPAY,                  // 酒妖支付
    COOLPADPAY,                 // 酷派支付
    LENOVOPAY,					// 联想支付
    MZWPAY,						//魅族玩支付
    DANGLEPAY,					//当乐支付
    XIAO7PAY					//小七支付

}
