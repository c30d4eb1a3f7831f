/*
 * Loads the fgsdkconf.ini asset into Properties and answers key lookups. Each getInstance call
 * builds a new instance through ReadHolder and reads the file again, then stores it in conf.
 */
package com.velritec.fgsdk.utils;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class LibReadConfFile {

	private static LibReadConfFile conf;
	private Properties properties;

	private LibReadConfFile() {
	}

	private LibReadConfFile(Activity ctx) {
		properties = new Properties();

		try {

			AssetManager assetManager = ctx.getResources().getAssets();
			InputStream inputStream = assetManager.open("fgsdkconf.ini");
			// The reader uses the default charset; if the asset is missing, properties stays empty
			// and every lookup gives null or the default.
			properties.load(new BufferedReader(new InputStreamReader(inputStream)));
			inputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized  LibReadConfFile getInstance(Activity act) {
		conf = ReadHolder.getConfInstance(act);
		return conf;
	}

	private static final class ReadHolder {
		private static LibReadConfFile getConfInstance(Activity act) {
			return new LibReadConfFile(act);
		}
	}

	public String get(String key) {
		if(properties != null) {
			return properties.getProperty(key, null);	
		}else {
			return null;
		}
		
	}

	public String get(String key, String defaultValue) {
		// properties is null only for the no-argument constructor, and then null is returned even
		// when a default is given.
		if (properties == null) {
			return null;
		} else {
			return properties.getProperty(key, defaultValue);
		}
	}

}
