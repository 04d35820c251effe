/*
 * STAND-IN for Google Play Billing, which no reachable registry serves. It never connects and never
 * reports a purchase, so the app stays unpaid. Only a test's own call may set it otherwise.
 */
package unnamed;

/** One product to query: its id and type ("inapp"). */
public class ProductItem {
    public String productId;
    public String productType;
}
