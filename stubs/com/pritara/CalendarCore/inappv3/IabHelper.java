// Stand-in for the in-app billing helper (IabHelper, wrapping the store's billing service), which can't be had
// here. There is no billing service: setup always reports "billing unavailable", so nothing can be bought
// through it and it never reports a purchase.
package com.pritara.CalendarCore.inappv3;

import android.content.Context;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(int response, String message);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	public void dispose() {
	}
}
