// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry); only what ShoppingActivity calls.
// There is no offer wall here: it shows nothing, and no points are ever earned, awarded or spent.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags) {
		if (instance == null) instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	/** The offer wall: nothing to show. */
	public void showOffers() {
	}

	public void showFeaturedAppFullScreenAd() {
	}

	public void getTapPoints(TapjoyNotifier notifier) {
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
	}

	public void enableBannerAdAutoRefresh(boolean enable) {
	}

	public void sendShutDownEvent() {
	}
}
