// Billing stand-in for the China Mobile MM SMS SDK: no payment service, every order ends unpaid unless a test calls setPaidForTest(true).
package mm.sms.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 1000;
	public static final int ORDER_OK = 1001;
	/** The stand-in's answer: the order was not paid. */
	public static final int ORDER_UNPAID = 1401;
	private static SMSPurchase sInstance;
	private static boolean sPaid = false;

	public static SMSPurchase getInstance() {
		if (sInstance == null) {
			sInstance = new SMSPurchase();
		}
		return sInstance;
	}

	/** For tests only: make orders answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "init ok";
		case ORDER_OK:
			return "order ok";
		case ORDER_UNPAID:
			return "order not paid: no billing service";
		default:
			return "code " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void smsInit(Context context, final OnSMSPurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void smsOrder(Context context, final String paycode, final OnSMSPurchaseListener listener) {
		final boolean paid = sPaid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					HashMap<String, String> result = new HashMap<String, String>();
					result.put(OnSMSPurchaseListener.PAYCODE, paycode);
					listener.onBillingFinish(ORDER_OK, result);
				} else {
					listener.onBillingFinish(ORDER_UNPAID, null);
				}
			}
		});
	}
}
