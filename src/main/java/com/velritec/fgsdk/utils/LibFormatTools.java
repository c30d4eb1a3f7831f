/*
 * Hands out one lazily created instance, built under the class lock.
 */
package com.velritec.fgsdk.utils;

public class LibFormatTools {

	private static LibFormatTools tools;

	public static synchronized LibFormatTools getInstance() {
		if (tools == null) {
			tools = new LibFormatTools();
		}
		return tools;
	}
}
