/*
 * Serves as one callback object for several jobs: kind is fixed at construction, and payload is
 * cast to whatever the callback in use expects. As a toggle callback, payload must be an
 * ItemRelativeLayout whose notification data is updated and whose notifications are cancelled. As
 * the purchase check, billingClient and a Context payload must both be set before setup finishes.
 * onBillingSetupFinished then queries purchases with this same object as listener.
 * onPurchasesUpdated records the outcome in static AppSettings fields, acknowledges matching
 * purchases, ends the connection and saves preferences.
 */
package app.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import unnamed.NotificationUtils;
import com.meltara.notificationbutton.ItemRelativeLayout;
import com.meltara.notificationbutton.NotificationsReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.BillingClient;
import unnamed.BillingResult;
import unnamed.BillingStateListener;
import unnamed.DefaultListener;
import unnamed.PurchaseListener;

import org.json.JSONObject;

import app.settings.AppSettings;
import app.ui.NotificationData;
import app.ui.OnToggleCallback;

public final class PurchaseCallbackHolder implements OnToggleCallback, BillingStateListener, PurchaseListener {

    /** Selects what this holder carries; kind 8 builds a component in get(). */
    public final int kind;
    public Object payload;
    /** The client of the purchase check that AppSettings.initialize starts (kind 15). */
    public BillingClient billingClient;

    /**
     * Kind 1 starts with an empty HashMap as payload; every other kind gets an empty
     * CopyOnWriteArraySet.
     */
    public PurchaseCallbackHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1: this.payload = new HashMap(); break;
            default: this.payload = new CopyOnWriteArraySet();
        }
    }

    public PurchaseCallbackHolder(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Payload stays null until it is assigned, as the acknowledgement wrapper in
     * onPurchasesUpdated does right after construction.
     */
    public PurchaseCallbackHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Nothing happens when the layout has no data. Otherwise the state is stored and the group's
     * notifications are cancelled whether checked or not, and only a checked toggle with a
     * positive postTime passes it on to updateNotificationLongData.
     */
    @Override
    public void onToggle(boolean checked) {
        ItemRelativeLayout layout = (ItemRelativeLayout) this.payload;
        NotificationData data = layout.data;
        if (data != null) {
            String group = data.key;
            NotificationsReceiver.updateItemState(layout.context, data.postTime, group, checked);
            NotificationUtils.cancelNotifications(layout.context, group);
            if (checked) {
                long itemId = layout.data.postTime;
                if (itemId > 0) {
                    NotificationUtils.updateNotificationLongData(1, itemId, layout.context, group);
                }
            }
        }
    }

    /** Once connected, the purchase check asks for the purchases made. */
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.responseCode == 0) {
            // Passing this holder as the listener routes the result to onPurchasesUpdated, which
            // reuses the same billingClient and payload.
            this.billingClient.queryPurchasesAsync(this);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
        BillingClient billingClient = this.billingClient;
        Context context = (Context) this.payload;
        int responseCode = result.responseCode;
        boolean responseOk = false;
        if (responseCode == 0) {
            responseOk = true;
            AppSettings.billingAvailable = true;
        }
        if (purchases != null) {
            for (Purchase purchase : (List<Purchase>) purchases) {
                ArrayList productIds = purchase.a();
                JSONObject purchaseJson = purchase.c;
                // A purchase counts when the list from a() holds "full_version" and its
                // purchaseState is not 4; a JSON without purchaseState defaults to 1 and so
                // counts.
                if (productIds.contains("full_version") && purchaseJson.optInt("purchaseState", 1) != 4) {
                    AppSettings.firstRunTime = System.currentTimeMillis();
                    NotificationUtils.sendBroadcastAction(context, "notificationbutton.updatemainactivity");
                    // A missing acknowledged flag defaults to true, so only purchases explicitly
                    // marked unacknowledged are acknowledged here.
                    if (!purchaseJson.optBoolean("acknowledged", true)) {
                        String orderId = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (orderId == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        PurchaseCallbackHolder wrapper = new PurchaseCallbackHolder(7, false);
                        wrapper.payload = orderId;
                        billingClient.acknowledgePurchase(wrapper, new DefaultListener());
                    }
                }
            }
        }
        // The connection is ended after every update, including responses with a code other than 0
        // and a null list, before the flags are saved.
        billingClient.endConnection();
        AppSettings.servicesStarted = responseOk;
        AppSettings.savePreferences(context, -1);
    }

    public Object get() {
        return payload;
    }
}
