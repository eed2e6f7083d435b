// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry); only what ShoppingActivity calls.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
