/*
 * STAND-IN for Google Play Billing, which no reachable registry serves. It never connects and never
 * reports a purchase, so the app stays unpaid. Only a test's own call may set it otherwise.
 */
package unnamed;

/** Told the result of a connection attempt or of an acknowledge. */
public interface BillingStateListener {
    /**
     * The library's listener also has onBillingServiceDisconnected, which this one lacks.
     */
    void onBillingSetupFinished(BillingResult result);
}
