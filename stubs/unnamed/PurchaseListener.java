/*
 * STAND-IN for Google Play Billing, which no reachable registry serves. It never connects and never
 * reports a purchase, so the app stays unpaid. Only a test's own call may set it otherwise.
 */
package unnamed;

import java.util.List;

public interface PurchaseListener {
    void onPurchasesUpdated(BillingResult result, List purchases);
}
