/*
 * Registers Activity instances in a static LinkedHashMap keyed by full class name, so a second
 * instance of one class replaces the first. Insertion order lets getHead return the oldest key
 * still held, and replacing a value keeps that key's place.
 */
package com.velritec.fgsdk.module.actmanage;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIActivityManager
{
	private static Map<String,Activity> manager;
	
	/**
	 * 存入实例
	 */
	public static void put(Activity value)
	{
		if(manager==null){ manager=new LinkedHashMap<String, Activity>(); }
		manager.put(value.getClass().getName(), value);
	}
	
	/**
	 * 根据页面名称获取实例
	 */
	public static Activity get(String key)
	{
		if (manager==null) {return null;}
		return manager.get(key);
	}
	
	/**
	 * 获取链表头中的实例
	 */
	public static Activity getHead()
	{
		if (manager==null || manager.isEmpty()) {return null;}
		else{ return manager.entrySet().iterator().next().getValue(); }
	}
	
	/**
	 * Returns false both before any put and when the name is absent.
	 */
	public static boolean removeItem(String value){ return manager!=null && manager.remove(value)!=null; }
}
