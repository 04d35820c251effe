/*
 * STAND-IN for Google Play Billing, which no reachable registry serves. It never connects and never
 * reports a purchase, so the app stays unpaid. Only a test's own call may set it otherwise.
 */
package unnamed;

import android.content.Context;

public class BillingClientBuilder {
    public final Context context;
    public PurchaseListener purchaseListener;
    public Object listener;

    public BillingClientBuilder(Context context) {
        this.context = context;
    }

    public BillingClient build() {
        return new BillingClient(this.context, this.purchaseListener);
    }
}
