/*
 * Stand-in for the Alipay SDK's PayTask (a payment service, not rebuilt here).
 * It takes no payment: every order is answered unpaid, in the SDK's
 * resultStatus={…};memo={…};result={…} form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores orderInfo, where the real SDK sends the order to Alipay for payment.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={stand-in: no payment was taken};result={}";
	}

	public String getVersion() {
		// Returns a fixed string, where the real SDK reports its own version.
		return "stand-in 1.0";
	}

}
