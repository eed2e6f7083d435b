// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry); only what ShoppingActivity calls.
package com.tapjoy;

public interface TapjoyFeaturedAppNotifier {
	void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject);

	void getFeaturedAppResponseFailed(String error);
}
