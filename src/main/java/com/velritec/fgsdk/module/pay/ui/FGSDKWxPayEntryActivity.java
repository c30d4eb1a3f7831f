/*
 * Holds a title-less activity that stores each new Intent as its current one and can build an
 * Intent that reorders the activity returned by UIActivityManager.getHead() to the front.
 */
package com.velritec.fgsdk.module.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.velritec.fgsdk.module.actmanage.UIActivityManager;

public class FGSDKWxPayEntryActivity extends Activity{
	
		private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		}
		
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			
			// Without this, getIntent would keep returning the Intent that first created the
			// activity.
			setIntent(intent);
		}
		
		public Intent getSkipIntent(){
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(this,UIActivityManager.getHead().getClass());
			return intent;
		}
		
	}
