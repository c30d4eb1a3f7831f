/*
 * Runs a pay screen: onCreate reads the order fields from the launching Intent into a PayBean,
 * then sets up the back confirmation, the price labels and two payment choices. The WeChat and
 * Alipay radios and their rows write the chosen paytype into the PayBean and call
 * changeSelectIcon, which keeps last_select_rb on the one checked radio. The confirm button reads
 * that paytype to decide what to start. The lifecycle hooks report to FGSDKApi and use
 * FGSDKApi.option to decide whether a restart ends the screen.
 */
package com.velritec.fgsdk.module.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velritec.fgsdk.R;
import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.e.Constants;
import com.velritec.fgsdk.module.e.eOption;
import com.velritec.fgsdk.module.pay.bean.PayBean;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.ui.dialog.FGCustomDialogUtils;
import com.velritec.fgsdk.utils.LibDataUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Pay screen: builds the order from the launching Intent's extras, lets the user pick between
 * WeChat and Alipay, and starts the chosen payment.
 */
public class FGSDKNewPayActivity extends Activity {

	private RadioButton fg_wx_pay_rb;
	private RadioButton fg_alipay_rb;
	/**
	 * Radio currently shown as chosen; changeSelectIcon compares against it and replaces it, so it
	 * must be set before any selection event, which initView does right after wiring the WeChat
	 * radio.
	 */
	private RadioButton last_select_rb;
	/**
	 * Order built once in initParams; only its paytype changes afterwards, through the selection
	 * listeners.
	 */
	private PayBean payBean;
	private Button fg_pay_sure_pay_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FGSDKApi.onCreate(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fg_activity_pay_new);
		// initParams must run before initView, because initView reads the goods description and
		// money from payBean.
		initParams();
		initView();
	}

	private void initParams() {
		payBean = new PayBean();
		// Needs the launching Intent to carry extras; an absent key leaves a string field null and
		// money or goodsnum at 0, the Bundle defaults.
		Bundle bundle = getIntent().getExtras();
		payBean.setOrderid(bundle.getString("order_no"));
		payBean.setUid(bundle.getString("uid"));
		payBean.setMoney(bundle.getDouble("money"));
		payBean.setGoodsnum(bundle.getInt("goodsnum"));
		payBean.setGoodsdesc(bundle.getString("goodsdesc"));
		payBean.setGoodsname(bundle.getString("goodsname"));
		// The default WeChat paytype must match last_select_rb, which initView starts on fg_wx_pay_rb.
		payBean.setPaytype(Constants.WECHAT_PAY_TYPE_VALUE);
	}
	
	private void initView() {
		findViewById(R.id.fg_pay_back_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back image does not leave directly: the second button listener closes the
				// dialog and finishes the activity, while the first only closes the dialog.
				final FGCustomDialogUtils dialogUtils = new FGCustomDialogUtils(FGSDKNewPayActivity.this);
				dialogUtils.showTwoButtonDialog(FGSDKNewPayActivity.this.getString(R.string.fg_pay_cancle_msg),
						FGSDKNewPayActivity.this.getString(R.string.fg_pay_cancle_cancle),
						FGSDKNewPayActivity.this.getString(R.string.fg_pay_cancle_sure), new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogUtils.closeMessageDialog();

							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogUtils.closeMessageDialog();
								FGSDKNewPayActivity.this.finish();
							}
						});
			}
		});

		((TextView) findViewById(R.id.fg_pay_goodsdesc)).setText(payBean.getGoodsdesc());
		((TextView) findViewById(R.id.fg_pay_price)).setText(payBean.getMoney() + "");

		fg_wx_pay_rb = findViewById(R.id.fg_wx_pay_rb);
		fg_wx_pay_rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					payBean.setPaytype(Constants.WECHAT_PAY_TYPE_VALUE);
					changeSelectIcon(fg_wx_pay_rb);
				}
			}
		});
		last_select_rb = fg_wx_pay_rb;

		fg_alipay_rb = findViewById(R.id.fg_alipay_rb);
		fg_alipay_rb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					payBean.setPaytype(Constants.ALIPAY_TYPE_VALUE);
					changeSelectIcon(fg_alipay_rb);
				}
			}
		});

		// Tapping the whole row goes through changeSelectIcon, which checks the radio; that fires
		// the radio's own listener, which sets the same paytype again.
		findViewById(R.id.fg_wx_pay_item).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payBean.setPaytype(Constants.WECHAT_PAY_TYPE_VALUE);
				changeSelectIcon(fg_wx_pay_rb);
			}
		});

		findViewById(R.id.fg_alipay_item).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payBean.setPaytype(Constants.ALIPAY_TYPE_VALUE);
				changeSelectIcon(fg_alipay_rb);
			}
		});
		
		fg_pay_sure_pay_btn = findViewById(R.id.fg_pay_sure_pay_btn);
		fg_pay_sure_pay_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Disabled before dispatch so a second tap cannot start another payment. The
				// Alipay callback re-enables it through runOnUiThread, whichever thread onPay runs on;
				// a paytype that starts no payment here re-enables it at once.
				fg_pay_sure_pay_btn.setEnabled(false);
				switch (payBean.getPaytype()) {
					case Constants.ALIPAY_TYPE_VALUE:	//选择支付宝支付
						nativeAlipayV2(FGSDKNewPayActivity.this, payBean, new PayListener() {
							@Override
							public void onPay(RetRecord retRecord) {
								Log.i("FGSDKNewPayActivity"," alipay : "+retRecord.getErrno() + " : "+retRecord.getMessage());
								FGSDKNewPayActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										fg_pay_sure_pay_btn.setEnabled(true);
									}
								});
								if (retRecord.getErrno() == 1001) {
								}
							}
						});
						break;
					default:
						fg_pay_sure_pay_btn.setEnabled(true);
						break;
				}
			}
		});
	}
	
	/**
	 * Returns "key=value", URL-encoding value as UTF-8 when isEncode is set; for example key "a"
	 * with value "x y" gives "a=x+y". If the encoding call throws, the raw value is appended
	 * instead.
	 */
	private static String buildKeyValue(String key, String value, boolean isEncode){
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if(isEncode){
        	try {
        		sb.append(URLEncoder.encode(value, "UTF-8"));
        	} catch (UnsupportedEncodingException e) {
        		sb.append(value);
        	}
        }else{
        	sb.append(value);
        }
        return sb.toString();
	}
	
	public void nativeAlipayV2(final Activity activity, final PayBean payBean, final PayListener payListener) {
		// Shows a long toast and calls payListener.onPay directly on the calling thread with a
		// record built from 0, the same message and 302, so the confirm button's callback runs
		// before the click handler returns.
		Toast.makeText(activity,"无法使用支付宝支付",Toast.LENGTH_LONG).show();
		payListener.onPay(LibDataUtils.buildRetRecord(0, "无法使用支付宝支付", 302, null));
	}

	/**
	 * Lets other code set the confirm button's enabled state outside the click flow.
	 */
	public void setPayBtn(boolean b){
		fg_pay_sure_pay_btn.setEnabled(b);
	}

	
	public void choicePayType(View view){
		
	}
	
	/**
	 * Moves the checked state and the checked and unchecked backgrounds from last_select_rb to rb;
	 * when both have the same id nothing changes.
	 */
	private void changeSelectIcon(RadioButton rb) {
		if (last_select_rb.getId() == rb.getId()) {
			// 同一项不用执行改变背景
		} else {
			// 不同才执行改变背景
			last_select_rb.setChecked(false);
			last_select_rb.setBackgroundResource(R.drawable.fg_vou_unchecked);
			rb.setBackgroundResource(R.drawable.fg_vou_checked);
			// This fires rb's listener, which re-enters this method before last_select_rb is
			// updated; the nested call does the same swap and assigns last_select_rb, and because
			// rb is then already checked its own setChecked fires nothing, so the outer call only
			// repeats that assignment.
			rb.setChecked(true);
			last_select_rb = rb;
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
    }
	
	@Override
    protected void onRestart() {
        super.onRestart();
        // onResume resets option to NATIVEPAY and onRestart runs before onResume, so only a
        // WECHATPAYSUCCESS value stored while the screen was stopped closes it here.
        if(FGSDKApi.option == eOption.WECHATPAYSUCCESS){
        	FGSDKNewPayActivity.this.finish();
        }else{
        	FGSDKApi.onRestart(this);
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
        FGSDKApi.onResume(this);
        FGSDKApi.option = eOption.NATIVEPAY;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
}
