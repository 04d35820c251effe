package app.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.d0_2;
import unnamed.NotificationUtils;
import com.meltara.notificationbutton.ItemRelativeLayout;
import com.meltara.notificationbutton.NotificationsReceiver;

import component.ComponentHolder;
import component.DefaultCallback;

import factory.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import billing.BillingConnection;
import billing.MenuContext;

import org.json.JSONObject;

import provider.ValueProvider;

import app.settings.AppSettings;
import app.ui.NotificationData;
import app.ui.OnToggleCallback;

public final class PurchaseCallbackHolder implements ValueProvider, OnToggleCallback {

    /** Selects what this holder carries; kind 8 builds a component in get(). */
    public final int kind;
    public Object payload;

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

    public PurchaseCallbackHolder(int kind, boolean flag) {
        this.kind = kind;
    }

    @Override
    public void onToggle(boolean checked) {
        ItemRelativeLayout layout = (ItemRelativeLayout) this.payload;
        NotificationData data = layout.dragHelper;
        if (data != null) {
            String group = data.group;
            NotificationsReceiver.dismissNotificationItem(layout.context, data.id, group, checked);
            NotificationUtils.cancelNotifications(layout.context, group);
            if (checked) {
                long itemId = layout.dragHelper.id;
                if (itemId > 0) {
                    NotificationUtils.updateNotificationLongData(1, itemId, layout.context, group);
                }
            }
        }
    }

    public void onPurchasesUpdated(MenuContext result, List purchases) {
        androidx.activity.f_2 holder = (androidx.activity.f_2) this.payload;
        BillingConnection billingClient = (BillingConnection) holder.c;
        Context context = (Context) holder.d;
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
                if (productIds.contains("full_version") && purchaseJson.optInt("purchaseState", 1) != 4) {
                    AppSettings.firstRunTime = System.currentTimeMillis();
                    d0_2.Y(context);
                    NotificationUtils.sendBroadcastAction(context, "notificationbutton.updatemainactivity");
                    if (!purchaseJson.optBoolean("acknowledged", true)) {
                        String orderId = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (orderId == null) {
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        PurchaseCallbackHolder wrapper = new PurchaseCallbackHolder(7, false);
                        wrapper.payload = orderId;
                        billingClient.acknowledgePurchase(wrapper, new DefaultCallback());
                    }
                }
            }
        }
        billingClient.endConnection();
        AppSettings.servicesStarted = responseOk;
        AppSettings.savePreferences(context, -1);
    }

    @Override
    public Object get() {
        switch (kind) {
            case 8: {
                Context context = (Context) ((PurchaseCallbackHolder) payload).payload;
                ServiceFactory billingFactory = new ServiceFactory();
                DefaultCallback callbackHolder = new DefaultCallback();
                return new ComponentHolder(context, billingFactory, callbackHolder, 7);
            }
            default:
                return payload;
        }
    }
}
