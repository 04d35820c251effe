/*
 * STAND-IN for Google Play Billing, which no reachable registry serves. It never connects and never
 * reports a purchase, so the app stays unpaid. Only a test's own call may set it otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProductUtils {
    private ProductUtils() {
    }

    /** An unmodifiable copy of the given products. */
    public static List toProductList(List products) {
        return Collections.unmodifiableList(new ArrayList(products));
    }
}
