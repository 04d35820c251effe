/*
 * Gives plain default behaviour for two callback interfaces, so one object can be passed wherever
 * either listener is required.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * The listener that does the default thing: as a window insets listener the view applies the
 * insets itself; as a billing listener it ignores the result.
 */
public final class DefaultListener implements View.OnApplyWindowInsetsListener, BillingStateListener {

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Handing the insets back to the view keeps its standard handling, as if no listener were
        // set.
        return v.onApplyWindowInsets(insets);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
    }
}
