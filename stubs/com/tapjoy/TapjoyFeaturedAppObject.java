// Stand-in for the Tapjoy SDK (com.tapjoy, not served by any registry); only what ShoppingActivity calls.
package com.tapjoy;

public class TapjoyFeaturedAppObject {
}
