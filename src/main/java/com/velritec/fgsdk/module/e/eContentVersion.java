package com.velritec.fgsdk.module.e;

/**
 * The server answers an ordinal, so the declaration order is fixed.
 */
public enum eContentVersion
{
	PLATFORM,				// 平台版
	THIRDPARTY				// 第三方版
}
