/*
 * Receives the SMS purchase SDK callbacks. The init result is posted as text to the handler. For a
 * billing success, the paycode is passed to GameActivity.onBillingSuccess, and the progress dialog
 * is hidden after every billing result.
 */
package com.fendarex.fortconquer;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {
	private final String TAG = "IAPListener";
	private IAPHandler iapHandler;
	private GameActivity context;
	
	/**
	 * The context must be a GameActivity, or this cast throws ClassCastException.
	 */
	public IAPListener(Context context, IAPHandler iapHandler) {
		this.context = (GameActivity) context;
		this.iapHandler = iapHandler;
	}
	
	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		
		// Message "what" 10000 carries the reason text in obj; sendToTarget delivers it to
		// iapHandler.
		Message msg = iapHandler.obtainMessage(10000);
		String result = "初始化结果：" + SMSPurchase.getReason(code);
		msg.obj = result;
		msg.sendToTarget();
		
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		Log.d(TAG, "billing finish, status code = " + code);
		
		String result = "订购结果：订购成功";
		iapHandler.obtainMessage(10001);
		
		// Only codes 1001 and 1214 take the success branch. onBillingSuccess runs only when the
		// map is non-null, and it may receive a null or blank paycode.
		if (code == 1001 ||
				code == 1214) {
			if (arg1 != null) {
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result = result + ",Paycode:" + paycode;
				}
				this.context.onBillingSuccess(paycode);
			}
		} else {
			result = "订购结果：" + SMSPurchase.getReason(code);
		}
		
		this.context.hideProgressDialog();
		System.out.println(result);
	}
}
