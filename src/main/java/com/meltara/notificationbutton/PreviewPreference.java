/*
 * Preference that draws a live preview of a button inside its widget_frame. On the first bind,
 * onBindView builds a NotificationButtonWidget from this preference's shared preferences, fills it
 * with two sample notifications, creates a NotificationItemAdapter and registers a change listener
 * on that file. Each bind then clears the frame and adds one view chosen by the XML "position"
 * attribute: 2 gives the end-of-list control row, 4 gives a bitmap while the overlay is shown, and
 * any other value gives the adapter's item view. Nothing is persisted: the initial-value hook is
 * empty and saved state adds nothing of its own.
 */
package com.meltara.notificationbutton;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.ui.NotificationTag;
import unnamed.NotificationButtonWidget;
import app.ui.NotificationData;
import unnamed.NotificationItemAdapter;
import unnamed.NotificationUtils;
import app.ui.PrefsChangeListener;
import app.ui.BundleSavedState;
import unnamed.TransparencyDrawable;

public class PreviewPreference extends Preference {
   
    /**
     * Built once on the first bind and reused by every later bind.
     */
    public NotificationButtonWidget buttonConfig;
    public View previewView;
    public NotificationItemAdapter renderer;
    /**
     * Read from the "position" attribute with default 0; it chooses which view onBindView shows.
     */
    public int position;
    /**
     * Set by Preferences.setupPreference before the first bind, since onBindView passes it to the
     * widget constructor.
     */
    public int buttonId;
    public final Context context;
    /** Held here: SharedPreferences keeps its listeners only weakly. */
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener;
 
    public PreviewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    	if (attrs != null) {
			position = attrs.getAttributeIntValue(null, "position", 0);
		}
    }
 
    public PreviewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    	if (attrs != null) {
			position = attrs.getAttributeIntValue(null, "position", 0);
		}
    }
 
    /**
     * This constructor takes no attributes, so position stays 0.
     */
    public PreviewPreference(Context context) {
        super(context);
        this.context = context;
    }
 
	@Override
    public final void onBindView(View boundView) {
        super.onBindView(boundView);
        
        previewView = boundView;
        // The sample data, adapter and listener are created only once per preference object.
        if (buttonConfig == null) {
            buttonConfig = new NotificationButtonWidget(context, true, buttonId);
            // Points the widget at the same file the preference screen edits, then reads its
            // settings from it.
            buttonConfig.preferences = getSharedPreferences();
            buttonConfig.alwaysShow = true;
            buttonConfig.readPreferences(context);
            buttonConfig.updateIconBitmap();
            SharedPreferences sp;
            
            {
    	        Context context = buttonConfig.context;
    	        NotificationButtonWidget settings = buttonConfig;
    	        if (settings.items == null) {
    	        	settings.items = new ArrayList<NotificationTag>();
    	        } else {
    	        	settings.items.clear();
    	        }
    	        
        		// First sample: a pinned, active item with a large icon and a picture, timed one
        		// hour before now.
        		NotificationTag holder = new NotificationTag();
        		NotificationData data = new NotificationData();
        		holder.data = data;
        		holder.type = 0;
        		data.title = NotificationUtils.getStringSafe(context, R.string.app_name);
        		data.color = 0xFF80FF00;
        		data.appIcon = NotificationUtils.drawableToBitmap(NotificationUtils.getAppIcon(context, context.getPackageName()));
        		data.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.emo_im_happy);
        		data.picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.preview);
        		data.active = true;
        		data.pinned = true;
        		data.text = NotificationUtils.getStringSafe(context, R.string.globalsettings);
        		data.time = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
        		data.subText = NotificationUtils.getStringSafe(context, R.string.pinbuttonfree);
	        	data.infoText = NotificationUtils.getStringSafe(context, R.string.pinbutton);
        		settings.items.add(holder);
	        }
	        {
    	        Context context = buttonConfig.context;
    	        NotificationButtonWidget settings = buttonConfig;
    	        settings.items = settings.items == null ? new ArrayList<NotificationTag>() : settings.items;
    	        
        		// Second sample: progress at 50 of 100 seconds and one action with no icon and no
        		// intent.
        		NotificationTag holder = new NotificationTag();
        		NotificationData data = new NotificationData();
        		holder.data = data;
        		holder.type = 0;
        		data.title = NotificationUtils.getStringSafe(context, R.string.app_name);
        		data.color = 0xFFFF0000;
        		data.appIcon = NotificationUtils.drawableToBitmap(NotificationUtils.getAppIcon(context, context.getPackageName()));
        		data.active = true;
        		data.positionSeconds = 50;
        		data.durationSeconds = 100;
        		data.time = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
        		data.subText = NotificationUtils.getStringSafe(context, R.string.progressbarcolor);
        		
        		String actionText = NotificationUtils.getStringSafe(context, R.string.actions);
        		data.actions = new Notification.Action[1];
        		Notification.Action action = new Notification.Action(0, actionText, null);
        		data.actions[0] = action;
        		
        		settings.items.add(holder);
	        }
            renderer = new NotificationItemAdapter(context, buttonConfig, null, null);
            
            prefListener = new PrefsChangeListener(2, this);
            sp = buttonConfig.preferences;
            // The listener goes on the same file the widget read its settings from.
            if (sp != null) {
            	sp.registerOnSharedPreferenceChangeListener(prefListener);
            }
        }
        if (previewView == null || renderer == null) {
        	return;
        }
        // android.R.id.widget_frame is the preference layout's widget slot, and the preview is
        // placed there.
        LinearLayout root = previewView.findViewById(android.R.id.widget_frame);
        if (root == null) {
        	return;
        }
        root.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // Height wraps content and width matches the parent. The cast below requires
        // widget_frame to sit in a LinearLayout, or it throws ClassCastException.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Example: density 3 gives a margin of 24, used for the frame margins and padding; density
        // × 8 is also passed to TransparencyDrawable.
        int margin = buttonConfig.density * 8;
        ((LinearLayout.LayoutParams) params).setMargins(0, margin, 0, margin);
        root.setLayoutParams(params);
        // An earlier bind may have left a preview here, so the old children are removed first.
        int len = root.getChildCount();
        if (len > 0) {
        	root.removeViews(0, len);
        }
        renderer.baseSize = buttonConfig.textSize;
        // round(1.0 × baseSize): a text size of 14 gives 14.
        renderer.textBaseSize = Math.round(1.0f * renderer.baseSize);
        root.setBackgroundDrawable(new TransparencyDrawable(buttonConfig.density * 8, true, buttonConfig.darkTheme));
        View itemView = null;
        NotificationItemAdapter renderer = this.renderer;
        switch (position) {
        	case 2: {
        		itemView = renderer.inflater.inflate(R.layout.item_notification_end, null);
        		NotificationButtonWidget config = renderer.settings;
        		View view = itemView;
        		boolean darkTheme = config.darkTheme;
        		config.setupCarModeButton(view, darkTheme, null);
        		config.setupHistoryButton(view, darkTheme, null, null);
        		config.updateItemCountBadge(view, darkTheme, true);
        		config.setupCloseAllButton(view, darkTheme, true, null, null);
        		config.setupSettingsButton(view, darkTheme, null, null);
        		int[] buttonIds = { R.id.widget_left, R.id.widget_right };
        		int len2 = buttonIds.length;
        		
        		// Index 0 of each color list is used with the dark theme and index 1 with the
        		// light theme.
        		String buttonColors = config.arrowColors;
        		config.setButtonIconLayout(view, R.id.widget_left, R.drawable.chevron_left_24px,
        				NotificationUtils.getColorFromList(darkTheme ? 0 : 1, buttonColors));
        		config.setButtonIconLayout(view, R.id.widget_right, R.drawable.chevron_right_24px,
        				NotificationUtils.getColorFromList(darkTheme ? 0 : 1, config.arrowColors));
        		NotificationUtils.setClickListeners(view, buttonIds, null, null);
        		// Transparent or shared backgrounds select a different resource, and the arrows
        		// are tinted with buttonColors only when neither is set.
        		int backgroundRes = NotificationButtonWidget.getButtonBackgroundRes(
        				config.transparentButtons || config.commonBackground);
        		View button;
        		for (int i = 0; i < len2; i++) {
        			button = itemView.findViewById(buttonIds[i]);
        			if (button != null) {
        				button.setBackgroundResource(backgroundRes);
        			}
        		}
        		if (!(config.transparentButtons || config.commonBackground)) {
        			int[] buttonIds2 = { R.id.widget_left, R.id.widget_right };
        			len2 = buttonIds2.length;
        			int color = NotificationUtils.getColorFromList(darkTheme ? 0 : 1, config.buttonColors);
        			for (int i = 0; i < len2; i++) {
        				button = itemView.findViewById(buttonIds2[i]);
        				if (button != null) {
        					NotificationUtils.setBackgroundTint(button, color);
        				}
        			}
        		}
        		int[] hideButtonIds = { R.id.widget_left, R.id.widget_right };
        		// The arrow buttons are forced visible in the preview.
        		NotificationUtils.setVisibilityById(itemView, -1, hideButtonIds, View.VISIBLE);
        		
        		config.setupListBackground(itemView, darkTheme);
        		break;
            }
        	case 4: {
        		// Without an overlay view, nothing is added for this position.
        		if (NotificationsService.overlayView != null) {
        			ImageView imageView = new ImageView(renderer.context);
        			itemView = imageView;
        			imageView.setImageBitmap(renderer.createPreviewBitmap());
        		}
        		break;
            }
        	default: {
        		itemView = renderer.getView(null, position);
        		break;
            }
        }
        if (itemView != null) {
        	itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Tilts the frame 3 degrees around X when starWarsStyle is on and resets it to 0
        // otherwise, since the frame may be reused.
        root.setRotationX(buttonConfig.starWarsStyle ? 3.0f : 0);
        if (itemView != null) root.addView(itemView);
        root.setPadding(margin, margin, margin, margin);
    }
	
	@Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a raw string.
        return a.getString(index);
    }
	
	@Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Any other state goes straight to the superclass; a BundleSavedState is unwrapped first,
        // and only its super state is used.
        if (state == null || !(state instanceof BundleSavedState)) {
        	super.onRestoreInstanceState(state);
        	return;
        }
        BundleSavedState myState = (BundleSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
    }
    
    @Override
    public final Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }
    
    @Override
    public final void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {}
}
