/*
 * Runs the main settings screen, showing one row per saved button id from AppSettings.buttons and
 * letting the user add, copy, delete and drag rows. removeButton keeps that id list and the
 * per-button preference files named "preferences-" plus the id in step, then saves the list and
 * calls populateButtons to rebuild the rows. onCreate registers a broadcast receiver for
 * updateActions and a preference listener, and onDestroy removes both. onPause and onResume toggle
 * NotificationsService.forceShow and the background animation and send update broadcasts.
 * Purchases run from startBilling to launchPurchase and a product query, and onPurchasesUpdated
 * unlocks and acknowledges the full version.
 */
package com.meltara.notificationbutton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import app.settings.AppSettings;
import unnamed.BillingClient;
import unnamed.BillingClientBuilder;
import unnamed.BillingResult;
import unnamed.BillingStateListener;
import unnamed.ButtonBackground;
import app.ui.ButtonItem;
import unnamed.ClickRouter;
import app.ui.ContextMenuListener;
import unnamed.DefaultListener;
import app.ui.AnimatorHolder;
import app.ui.DragTouchListener;
import unnamed.ErrorReporter;
import unnamed.MainActivityListener;
import unnamed.NotificationButtonWidget;
import unnamed.NotificationItemAdapter;
import unnamed.NotificationReceiver;
import unnamed.NotificationUtils;
import app.ui.OverlayView;
import app.billing.PurchaseCallbackHolder;
import app.ui.PrefsChangeListener;
import unnamed.ProductItem;
import unnamed.ProductParams;
import unnamed.ProductUtils;
import unnamed.PurchaseListener;

/**
 * Serves as its own billing state and purchase listener, and startBilling hands it to the billing
 * client builder.
 */
public class MainActivity extends Activity implements BillingStateListener, PurchaseListener {
    /**
     * Both this field and context point to this activity once onCreate has run, and are null
     * before that.
     */
    public MainActivity activity;
    public BillingClient billingClient;
    public BackgroundLayout backgroundLayout;
    public MainActivity context;
    public NotificationButtonWidget buttonConfig;
    public boolean darkTheme;
    public int selectedButton;
    /**
     * Views in the main layout whose clicks all go to buttonClickListener, wired in onCreate.
     */
    public final int[] buttonIds;
    public final NotificationReceiver updateReceiver;
    public final ClickRouter buttonClickListener;
    public final ContextMenuListener contextMenuListener;
    public View rootView;
    /**
     * Requested in onCreate when not yet granted, with request code 5469.
     */
    public static final String[] notificationPermissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
    public boolean recreatePending;
    /** Kept here, since SharedPreferences holds its listeners only weakly. */
    public final PrefsChangeListener prefsListener = new PrefsChangeListener(0, this);
    /**
     * The actions updateReceiver is registered for in onCreate.
     */
    public static final String[] updateActions = new String[]{"notificationbutton.updatenotifications", "notificationbutton.updatemainactivity"};

    public MainActivity() {
        this.selectedButton = -1;
        this.buttonIds = new int[]{
            R.id.buyfull, R.id.understand, R.id.appsettings,
            R.id.addnewbutton, R.id.copynewbutton, R.id.setnotificationsaccess,
            R.id.notificationshistory, R.id.setoverlay, R.id.resetposition,
            R.id.left, R.id.right, R.id.up,
            R.id.down, R.id.disablebatteryoptimization
        };
        this.updateReceiver = new NotificationReceiver(this, (byte)0);
        this.buttonClickListener = new ClickRouter(this, (byte)2);
        this.contextMenuListener = new ContextMenuListener(1, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 finishes and then still recreates. 5469 is also the permission request code from
        // onCreate, so a granted notification permission ends up here as well.
        switch (requestCode) {
            case 1:
                this.finish();
                // falls through to recreate
            case 5469:
                this.recreate();
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // Group 1 item ids are passed as the button to copy from, and -1 as the first argument
        // makes removeButton add a new button rather than delete one.
        if (item.getGroupId() == 1) {
            this.removeButton(-1, item.getItemId());
            NotificationUtils.sendBroadcastAction(this.context, "notificationbutton.updatebuttons");
        }

        // Every item is reported as handled, including those of other groups.
        return true;
    }

    public final void launchPurchase() {
        // Builds a one-product list. Every entry is typed "inapp", so the type set holds a single
        // member and the query runs unless toProductList gives null.
        ProductItem product = new ProductItem();
        ArrayList products = new ArrayList();
        products.add(product);
        ProductParams params = new ProductParams();
        if (products.isEmpty()) {
            ErrorReporter.report("Product list cannot be empty.");
        } else {
            HashSet productTypes = new HashSet();
            int size = products.size();

            for (int index = 0; index < size; ++index) {
                productTypes.add("inapp");
            }

            if (productTypes.size() > 1) {
                ErrorReporter.report("All products should be of the same product type.");
            } else {
                params.productList = ProductUtils.toProductList(products);
                if (params.productList != null) {
                    ProductParams queryParams = new ProductParams();
                    queryParams.productList = params.productList;
                    // The query result goes to MainActivityListener, not back to this method.
                    this.billingClient.queryProductDetails(queryParams, new MainActivityListener(this));
                } else {
                    ErrorReporter.report("Product list must be set to a non empty list.");
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        // Settings are loaded first because populateButtons below reads AppSettings.buttons.
        AppSettings.initialize(this);
        AppSettings.loadPreferences(this.context, -1);
        // setTheme has to run before setContentView for the theme to style the inflated views.
        this.setTheme(NotificationUtils.isDarkMode(this) ? R.style.Theme_Full_Dark : R.style.Theme_Full_Light);
        NotificationsService.updateScreenSize(this);
        // Reset on every create; in this file, only onPurchasesUpdated sets it to true.
        AppSettings.fullVersion = false;
        // The feature must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppSettings.applyLanguage(this);
        this.buttonConfig = new NotificationButtonWidget(this.context, false, -1);
        this.darkTheme = NotificationUtils.isDarkMode(this);
        // A grant reaches onRequestPermissionsResult and from there onActivityResult with code
        // 5469, which recreates the screen.
        if (this.checkSelfPermission(notificationPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(notificationPermissions, 5469);
        }

        this.setContentView(R.layout.window_main);
        this.rootView = this.findViewById(R.id.mainLayout);
        this.backgroundLayout = this.findViewById(R.id.parent_layout);
        DefaultListener insetsListener = new DefaultListener();
        this.backgroundLayout.setOnApplyWindowInsetsListener(insetsListener);
        // Every id in buttonIds gets the shared click router.
        NotificationUtils.setClickListeners(this.rootView, this.buttonIds, this.buttonClickListener, null);
        NotificationUtils.setTextColorById(this.rootView, R.id.privacypolicy, this.darkTheme ? -6226016 : -16736256);
        View helpParent = this.rootView;
        int helpBackground = this.darkTheme ? R.drawable.background_item_dark : R.drawable.background_item_light;
        if (helpParent != null) {
            View help = helpParent.findViewById(R.id.help);
            if (help != null) {
                help.setBackgroundResource(helpBackground);
            }
        }

        this.updateVisibility();
        this.populateButtons(this.rootView);
        // A long press on the copy button opens a context menu, and its choices reach
        // onContextItemSelected.
        this.rootView.findViewById(R.id.copynewbutton).setOnCreateContextMenuListener(this.contextMenuListener);
        IntentFilter filter = NotificationUtils.createIntentFilter(updateActions);

        // A failed registration is ignored; the unregister in onDestroy then throws, and that is
        // ignored as well.
        try {
            NotificationUtils.registerReceiverCompat(this.context, this.updateReceiver, filter);
        } catch (Exception e) {
        }

        // Registered on "preferences-main" and removed from the same file in onDestroy.
        this.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this.prefsListener);
        if (this.getIntent().getBooleanExtra("BUY", false) && false) {
            Intent intent = this.getIntent();
            intent.removeExtra("BUY");
            this.setIntent(intent);
            this.startBilling(this.context);
            this.updateVisibility();
        }

    }

    @Override
    public final void onDestroy() {
        // The connection is ended only when a client exists and reports ready.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
        }

        super.onDestroy();
        this.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this.prefsListener);

        // unregisterReceiver throws if the receiver is not registered, for example after a failed
        // registration in onCreate, so the exception is swallowed.
        try {
            this.unregisterReceiver(this.updateReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (intent.getBooleanExtra("BUY", false) && false) {
            intent.removeExtra("BUY");
            this.startBilling(this.context);
        }

        super.onNewIntent(intent);
    }

    @Override
    public final void onPause() {
        // Leaving the screen clears forceShow and, when restore is enabled, sets the overlay state
        // to 1. It then broadcasts a button update and stops the background animation.
        super.onPause();
        NotificationsService.forceShow = false;
        if (NotificationsService.restoreEnabled) {
            OverlayView overlayView = NotificationsService.overlayView;
            if (overlayView != null) {
                overlayView.state = 1;
            }
        }

        NotificationUtils.sendBroadcastAction(this.context, "notificationbutton.updatebuttons");
        if (this.backgroundLayout != null) {
            this.backgroundLayout.setAnimationMode(0, false);
        }

    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A granted permission recreates the screen as onActivityResult does for its code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) onActivityResult(requestCode, RESULT_OK, null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Mirrors onPause by turning forceShow and the background animation on, then sends the
        // restart, read and update broadcasts.
        NotificationsService.forceShow = true;
        if (this.backgroundLayout != null) {
            this.backgroundLayout.setAnimationMode(0, true);
        }

        NotificationUtils.sendRestartButtonsBroadcast(this.context);
        NotificationUtils.sendBroadcastAction(this.context, "com.meltara.notificationbutton.readnotifications");
        NotificationUtils.sendBroadcastAction(this.context, "notificationbutton.updatenotifications");
        // A pending recreate replaces the visibility refresh, because onCreate in the new instance
        // calls updateVisibility itself.
        if (this.recreatePending) {
            this.recreate();
            this.recreatePending = false;
        } else {
            this.updateVisibility();
        }

    }

    /**
     * Rebuilds the button list from AppSettings.buttons, a ";"-separated list of integer ids.
     * An empty list leaves the area empty, and a non-numeric id makes Integer.parseInt throw.
     */
    public final void populateButtons(View window) {
        // Rows are rebuilt from scratch on each call, so the area first loses all its old
        // children.
        DragLinearLayout buttonsArea = window.findViewById(R.id.buttonsarea);
        buttonsArea.removeAllViews();
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(NotificationUtils.dpToPx(this.context, 32), NotificationUtils.dpToPx(this.context, 32));
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemParams.setMargins(0, NLService.scale * 4, 0, 0);
        if (NotificationUtils.isEmpty(AppSettings.buttons)) {
            return;
        }

        // One ButtonItem and one widget are reused for every id; the widget reloads each id's
        // preferences, so its values are read within the same iteration.
        ButtonItem entry = new ButtonItem();
        String[] savedIds = AppSettings.buttons.split(";");
        NotificationButtonWidget widget = null;
        for (int position = 0; position < savedIds.length; position++) {
            int buttonId = Integer.parseInt(savedIds[position]);
            entry.buttonId = buttonId;
            if (widget == null) {
                // Created only for the first id; later ids load their preferences into the same
                // object.
                widget = new NotificationButtonWidget(this.context, false, buttonId);
            } else {
                widget.loadButtonPreferences(buttonId, false);
            }

            widget.lastRefreshTime = 0L;
            widget.updateItems(false);
            entry.itemCount = widget.itemsTotal;
            // Index 1 of each color list is used with the light theme and index 0 with the dark
            // one.
            entry.backgroundColor = NotificationUtils.getColorFromList(!this.darkTheme ? 1 : 0, widget.mainButtonColors);
            entry.textColor = NotificationUtils.getColorFromList(!this.darkTheme ? 1 : 0, widget.mainTextColors);
            entry.position = position;
            View item = View.inflate(this.context, R.layout.item_settings_button, null);
            if (!NotificationUtils.isEmpty(widget.packages)) {
                LinearLayout appIcons = new LinearLayout(this.context);
                appIcons.setOrientation(LinearLayout.HORIZONTAL);
                appIcons.setGravity(Gravity.CENTER);

                // The package list is separated by ";"; packages without an icon are skipped.
                for (String packageName : widget.packages.split(";")) {
                    Drawable icon = NotificationUtils.getAppIcon(this.context, packageName);
                    if (icon != null) {
                        ImageView iconView = new ImageView(this.context);
                        iconView.setLayoutParams(iconParams);
                        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                        int padding = widget.density * 4;
                        iconView.setPadding(padding, padding, padding, padding);
                        iconView.setImageDrawable(icon);
                        appIcons.addView(iconView);
                    }
                }

                ((LinearLayout)item.findViewById(R.id.appsarea)).addView(appIcons);
            }

            NotificationUtils.setImageButtonIcon(item, R.id.settings, R.drawable.settings_24px,
                    NotificationUtils.getColorFromList(!this.darkTheme ? 1 : 0, widget.settingsColors));
            NotificationUtils.setImageButtonIcon(item, R.id.clean, R.drawable.cleaning_services_24px,
                    NotificationUtils.getColorFromList(!this.darkTheme ? 1 : 0, widget.closeColors));
            NotificationUtils.setImageButtonIcon(item, R.id.delete, R.drawable.delete_24px,
                    NotificationUtils.getColorFromList(!this.darkTheme ? 1 : 0, widget.closeColors));
            NotificationUtils.setImageIconSized(item, R.id.dragbutton, R.drawable.drag_handle_24px,
                    NotificationUtils.getColorFromList(!this.darkTheme ? 1 : 0, widget.settingsColors), 0,
                    this.buttonConfig.density * 24);
            Button countButton = new Button(this);
            LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = NLService.scale * 8;
            countParams.setMargins(0, margin, 0, margin);
            countButton.setLayoutParams(countParams);
            // View ids are offset by 1000, so button 3 gets id 1003.
            item.setId(entry.buttonId + 1000);
            countButton.setId(entry.buttonId + 1000);
            countButton.setText(Long.toString(entry.itemCount));
            countButton.setTextColor(entry.textColor);
            countButton.setGravity(Gravity.CENTER);
            countButton.setAllCaps(false);
            countButton.setEllipsize(TextUtils.TruncateAt.END);
            countButton.setTag(entry.buttonId);
            // Descriptions number the rows from 1, so position 0 is shown as 1.
            NotificationUtils.setButtonDescription(this.context, item, R.id.delete, R.string.deletebutton, entry.position + 1);
            NotificationUtils.setButtonDescription(this.context, item, R.id.clean, R.string.cleanbutton, entry.position + 1);
            NotificationUtils.setButtonDescription(this.context, item, R.id.settings, R.string.settings, entry.position + 1);
            NotificationUtils.setImageBitmapOn(item, R.id.dotimage,
                    (new NotificationItemAdapter(this.context, widget, null, null)).createPreviewBitmap(), true);
            int[] actionIds = new int[]{R.id.delete, R.id.settings, R.id.clean};
            int tag = entry.buttonId;

            // The three action buttons share one click router and carry the button id as their
            // tag, so a single listener serves every row.
            for (int index = 0; index < 3; index++) {
                ImageButton actionButton = item.findViewById(actionIds[index]);
                if (actionButton != null) {
                    actionButton.setOnClickListener(this.buttonClickListener);
                    actionButton.setTag(tag);
                }
            }

            ButtonBackground background = new ButtonBackground(this, entry);
            item.findViewById(R.id.button).setBackground(background);
            View dragHandle = item.findViewById(R.id.dragbutton);
            buttonsArea.addView(item);
            // A missing drag handle reports an error and ends the whole rebuild. Later ids get no
            // row, and the scroll container and swap listener are not set.
            if (dragHandle == null) {
                ErrorReporter.report("Draggable children and their drag handles must not be null.");
                return;
            }

            // Dragging is wired only when the row really became a child of the area; the animator
            // is keyed by the row's child index.
            if (buttonsArea == item.getParent()) {
                dragHandle.setOnTouchListener(new DragTouchListener(buttonsArea, item));
                buttonsArea.childAnimators.put(buttonsArea.indexOfChild(item), new AnimatorHolder());
            } else {
                Log.e("DragLinearLayout", item + " is not a child, cannot make draggable.");
            }
        }

        // Set once, after all rows are added; swap events go to MainActivityListener.
        buttonsArea.setContainerScrollView((ScrollView)window.findViewById(R.id.scrollview));
        buttonsArea.setOnViewSwapListener(new MainActivityListener(this));
    }

    @Override
    public final void onBillingSetupFinished(BillingResult result) {
        String message = result.debugMessage;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        // Only response code 0 with a non-null list is processed.
        if (billingResult.responseCode == 0 && purchases != null) {
            for (Purchase purchase : (List<Purchase>)purchases) {
                JSONObject stateJson = purchase.c;
                JSONObject purchaseJson = purchase.c;
                // A purchase counts when purchaseState, read with a default of 1, is not 4 and
                // purchase.a() contains "full_version".
                if (stateJson.optInt("purchaseState", 1) != 4 && purchase.a().contains("full_version")) {
                    AppSettings.fullVersion = true;
                    AppSettings.fullVersionActive = true;
                    this.updateVisibility();
                    NotificationUtils.sendBroadcastAction(this.context, "notificationbutton.updatenotifications");
                    // A purchase that is not acknowledged is acknowledged with its token, read from
                    // "token" or else "purchaseToken".
                    if (!purchaseJson.optBoolean("acknowledged", true)) {
                        String token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
                        if (token == null) {
                            ErrorReporter.report("Purchase token must be set");
                            return;
                        }

                        // The token travels in a PurchaseCallbackHolder payload, and the outcome
                        // is reported back to this activity.
                        PurchaseCallbackHolder payload = new PurchaseCallbackHolder(1, false);
                        payload.payload = token;
                        this.billingClient.acknowledgePurchase(payload, this);
                    }
                }
            }
        }
    }

    /**
     * Adds or removes a button depending on selectedId. With -1 it adds the lowest free id,
     * copying the settings of copyFromId unless that is -1; any other value deletes that id and
     * clears its preferences. In both cases the list is saved and the rows rebuilt, except when no
     * id is free.
     */
    public final void removeButton(int selectedId, int copyFromId) {
        String buttonList;
        if (!NotificationUtils.isEmpty(AppSettings.buttons)) {
            String[] savedIds = AppSettings.buttons.split(";");
            if (selectedId == -1) {
                // look for the lowest id that is not in use yet
                int newId = 0;
                search:
                while (true) {
                    // Ids run from 0 to 254. With "0;1;3" the search rejects 0 and 1 and stops at
                    // 2.
                    if (newId >= 255) {
                        newId = -1;
                        break;
                    }

                    for (String savedId : savedIds) {
                        if (Integer.parseInt(savedId) == newId) {
                            newId++;
                            continue search;
                        }
                    }

                    break;
                }
                // All 255 ids are in use: nothing to add.
                if (newId == -1) {
                    return;
                }

                buttonList = NotificationUtils.appendWithSeparator(AppSettings.buttons, Long.toString(newId), ";");
                if (copyFromId != -1) {
                    // Copying clears the new button's preference file and fills it from the source
                    // file. A failure before commit leaves the file unchanged, and readPreferences
                    // then loads whatever it holds into the widget.
                    NotificationButtonWidget widget = new NotificationButtonWidget(this.context, false, newId);
                    Context ctx = this.context;
                    SharedPreferences target = ctx.getSharedPreferences("preferences-" + widget.buttonId, Context.MODE_PRIVATE);
                    SharedPreferences source = ctx.getSharedPreferences("preferences-" + copyFromId, Context.MODE_PRIVATE);

                    try {
                        SharedPreferences.Editor editor = target.edit();
                        editor.clear();
                        Preferences.copyPreferences(source, editor);
                        editor.commit();
                    } catch (Exception e) {
                    }

                    widget.readPreferences(ctx);
                }
            } else {
                // The id may be taken again later: its new button starts from the defaults.
                this.getSharedPreferences("preferences-" + selectedId, Context.MODE_PRIVATE).edit().clear().commit();
                buttonList = "";
                // Keeps every other id in its original order; removing the only id leaves an empty
                // list.
                for (String savedId : savedIds) {
                    if (Integer.parseInt(savedId) != selectedId) {
                        buttonList = NotificationUtils.appendWithSeparator(buttonList, savedId, ";");
                    }
                }
            }
        } else {
            // With no saved buttons, the list becomes just id 0 whatever selectedId is, and
            // copyFromId is not applied.
            buttonList = "0";
        }

        AppSettings.buttons = buttonList;
        // Saved before the list is rebuilt from AppSettings.buttons.
        AppSettings.savePreferences(this, -1);
        this.populateButtons(this.rootView);
    }

    /**
     * The negative button has no listener, so it only dismisses the dialog.
     */
    public final void showConfirmDialog(MainActivity context, int message, DialogInterface.OnClickListener confirmListener) {
        (new AlertDialog.Builder(context, this.darkTheme ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light)).setTitle(R.string.app_name).setMessage(message).setPositiveButton(android.R.string.yes, confirmListener).setNegativeButton(android.R.string.no, null).setIcon(R.mipmap.ic_launcher_round).show();
    }

    public final void startBilling(MainActivity ctx) {
        // The client is built once and reused, and purchase updates come back to
        // onPurchasesUpdated.
        if (this.billingClient == null) {
            BillingClientBuilder billingclientbuilder = new BillingClientBuilder(ctx);
            billingclientbuilder.purchaseListener = this;
            billingclientbuilder.listener = new DefaultListener();
            this.billingClient = billingclientbuilder.build();
        }

        // Without a ready client, only the connection is started here; a ready client goes
        // straight to launchPurchase.
        if (!this.billingClient.isReady()) {
            try {
                this.billingClient.startConnection(new MainActivityListener(this));
            } catch (Exception ex) {
                // The exception message is added on a new line after the formatted error string,
                // and nothing is added when the message is null.
                String stacktrace = ex.getMessage();
                if (stacktrace == null) {
                    stacktrace = "";
                } else {
                    stacktrace = "\n" + stacktrace;
                }

                stacktrace =
                    String.format(
                            NotificationUtils.getStringSafe(this.context, R.string.billingerror),
                            255
                        )
                    + stacktrace;
                Toast.makeText(
                        this.context,
                        stacktrace,
                        Toast.LENGTH_LONG
                    )
                    .show();
            }

        } else {
            this.launchPurchase();
        }
    }

    public final void updateVisibility() {
        PorterDuff.Mode tintMode = PorterDuff.Mode.SRC;
        int[] fullVersionIds = new int[]{R.id.fullversionarea};
        View root = this.rootView;
        // 8 and 0 are View.GONE and View.VISIBLE, so the full-version area is hidden and its text
        // shown.
        NotificationUtils.setVisibilityById(root, -1, fullVersionIds, 8);
        NotificationUtils.setVisibilityById(this.rootView, R.id.fullversiontext, null, 0);
        Button accessButton = (Button)this.rootView.findViewById(R.id.setnotificationsaccess);
        if (accessButton != null) {
            // Access counts as missing unless NLService holds a notifications object and marks it
            // active. A missing access gets full opacity and a present one half.
            boolean accessMissing = !(NLService.notifications != null && NLService.notificationsActive);
            accessButton.setBackgroundTintList(ColorStateList.valueOf(accessMissing ? -1593859936 : -1602191232));
            accessButton.setBackgroundTintMode(tintMode);
            accessButton.setAlpha(accessMissing ? 1.0F : 0.5F);
        }

        // The overlay button is shown only while drawing over other apps is not allowed.
        NotificationUtils.setVisibilityById(this.rootView, -1, new int[]{R.id.setoverlay}, !Settings.canDrawOverlays(this.context) ? View.VISIBLE : View.GONE);
        View batteryRoot = this.rootView;
        int[] batteryIds = new int[]{R.id.disablebatteryoptimization, R.id.disablebatteryoptimization_desc};
        Context ctx = this.context;
        PowerManager powerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not ignoring, which keeps the battery views visible.
        boolean ignoringOptimizations = powerManager == null ? false : powerManager.isIgnoringBatteryOptimizations(ctx.getPackageName());
        NotificationUtils.setVisibilityById(batteryRoot, -1, batteryIds, !ignoringOptimizations ? View.VISIBLE : View.GONE);
        // The add and copy buttons are shown on every refresh.
        NotificationUtils.setVisibilityById(this.rootView, -1, new int[]{R.id.addnewbutton, R.id.copynewbutton}, View.VISIBLE);
    }

    /**
     * Tells the overlay window to refresh, then saves settings with 2 in landscape and 1
     * otherwise.
     */
    public static void notifyOverlay(MainActivity context) {
        context.sendBroadcast(new Intent("notificationbutton.updateoverlaywindow"));
        AppSettings.savePreferences(context, NotificationsService.isLandscape() ? 2 : 1);
    }
}
