// Plain stand-in for the China Mobile MM SMS billing callback.
package mm.sms.purchasesdk;

import java.util.HashMap;

public interface OnSMSPurchaseListener {
	String PAYCODE = "Paycode";

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);
}
