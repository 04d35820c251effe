/*
 * STAND-IN for Google Play Billing, which no reachable registry serves. It never connects and never
 * reports a purchase, so the app stays unpaid. Only a test's own call may set it otherwise.
 */
package unnamed;

import android.content.Context;

/** Takes the listeners that MainActivity sets; the client it builds calls none of them. */
public class BillingClientBuilder {
    public PurchaseListener purchaseListener;
    public Object listener;

    public BillingClientBuilder(Context context) {
    }

    /**
     * No listener check here; the library's build() throws without one.
     */
    public BillingClient build() {
        return new BillingClient();
    }
}
