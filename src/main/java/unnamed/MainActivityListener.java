/*
 * One object serves three MainActivity callbacks. A successful billing setup starts the purchase,
 * product details launch the billing flow with the first product, and any failure shows a toast
 * with the response code. A swap in the drag list exchanges two ids in the ;-separated
 * AppSettings.buttons string, saves it and broadcasts an update.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.meltara.notificationbutton.DragLinearLayout;
import com.meltara.notificationbutton.MainActivity;
import com.meltara.notificationbutton.R;

import java.util.List;

import app.settings.AppSettings;

/**
 * MainActivity's listener for the billing connection (connected: query the product), for the
 * product details (found: launch the purchase) and for the drag list (a swap: save the new order).
 */
public final class MainActivityListener implements BillingStateListener, ProductDetailsListener,
        DragLinearLayout.OnViewSwapListener {
    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Response code 0 is success; every other code goes to the toast.
        if (result.responseCode == 0)
            this.activity.launchPurchase();
        else
            showBillingError(result.responseCode);
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, List productDetails) {
        // A null or empty details list counts as a failure, and its response code is shown even
        // when that code is 0.
        if (result.responseCode == 0 && productDetails != null && !productDetails.isEmpty())
            this.activity.billingClient.launchBillingFlow(this.activity, productDetails.get(0));
        else
            showBillingError(result.responseCode);
    }

    private void showBillingError(int responseCode) {
        // billingerror is a format string that receives the integer response code, for example 3.
        Toast.makeText(this.activity.context,
                String.format(NotificationUtils.getStringSafe(this.activity.context, R.string.billingerror), responseCode),
                Toast.LENGTH_LONG).show();
    }

    /** The rows are the buttons in list order, so the two positions swap in AppSettings.buttons. */
    @Override
    public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
        // Example: buttons "0;1" and a swap of positions 0 and 1 give "1;0".
        String[] ids = AppSettings.buttons.split(";");
        String first = ids[firstPosition];
        ids[firstPosition] = ids[secondPosition];
        ids[secondPosition] = first;
        AppSettings.buttons = String.join(";", ids);
        // The new order is saved before the broadcast, so a receiver that reloads the settings
        // finds it.
        AppSettings.savePreferences(this.activity, -1);
        NotificationUtils.sendBroadcastAction(this.activity.context, "notificationbutton.updatebuttons");
    }
}
