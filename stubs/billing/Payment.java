/*
 * Stand-in for the payment services PayActivity offers (Alipay and WeChat Pay), which can't be had
 * here. It takes no money and always answers that the payment did not complete.
 */
package billing;

import android.app.Activity;

public class Payment {
	public static final String ALIPAY = "alipay";
	public static final String WEIXIN = "weixin";

	/** True once the fee (yuan) is paid through the channel; this stand-in never pays. */
	public static boolean pay(Activity activity, String channel, String totalFee) {
		return false;
	}
}
