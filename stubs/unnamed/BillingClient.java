/*
 * STAND-IN for Google Play Billing, which no reachable registry serves. It never connects and never
 * reports a purchase, so the app stays unpaid. Only a test's own call may set it otherwise.
 */
package unnamed;

/**
 * Answers every connection attempt with BILLING_UNAVAILABLE (3), so it is never ready, queries
 * nothing and never calls its PurchaseListener.
 */
public class BillingClient {
    public static final int BILLING_UNAVAILABLE = 3;

    public boolean isReady() {
        return false;
    }

    /**
     * Calls back at once on the caller's thread, unlike the library, which reports setup later.
     */
    public void startConnection(BillingStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing is not available"));
    }

    public void endConnection() {
    }

    public void queryProductDetails(ProductParams params, ProductDetailsListener listener) {
    }

    public void queryPurchasesAsync(PurchaseListener listener) {
    }

    public void acknowledgePurchase(Object params, BillingStateListener listener) {
    }

    public void launchBillingFlow(android.app.Activity activity, Object productDetails) {
    }
}
