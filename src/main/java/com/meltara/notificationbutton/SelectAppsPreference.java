/*
 * Shows, inside a preference row's widget frame, the icons of up to three apps from the package
 * list stored for this preference. On the first bind it builds a NotificationButtonWidget helper
 * over the preference's SharedPreferences. It takes the list slot from the numeric suffix of the
 * key and registers a change listener on that store. Every bind then rebuilds the icons through
 * updateIcons, which clears the frame first so repeated calls don't stack icons.
 */
package com.meltara.notificationbutton;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.NotificationUtils;

import app.ui.BundleSavedState;
import app.ui.PrefsChangeListener;
import unnamed.NotificationButtonWidget;

/**
 * Preference that shows the icons of the selected apps in its widget frame.
 */
public class SelectAppsPreference extends Preference implements Comparable<Preference> {

  public final Context context;
  public PrefsChangeListener preferenceListener;
  /**
   * Row view from the latest bind; it is null until onBindView runs, so updateIcons does nothing
   * before then.
   */
  public View boundView;
  public NotificationButtonWidget helper;
  /**
   * List slot parsed from the key's numeric suffix in onBindView; it selects which package list
   * the helper returns.
   */
  public int valueIndex;

  public SelectAppsPreference(Context context) {
    super(context);
    this.context = context;
    NotificationUtils.isDarkMode(context);
  }

  public SelectAppsPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    NotificationUtils.isDarkMode(context);
  }

  public SelectAppsPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    NotificationUtils.isDarkMode(context);
  }

  /**
   * Rebuilds the frame from the helper's current list; a non-null boundView implies onBindView has
   * already created helper, which this method dereferences.
   */
  public final void updateIcons() {

    if (boundView == null) return;
    LinearLayout frame = boundView.findViewById(android.R.id.widget_frame);
    if (frame == null) return;

    frame.setVisibility(View.VISIBLE);

    // Margin and padding scale with density: at density 3 this is 6 px, and each icon below
    // becomes 72 by 72 px.
    int pad = 2 * helper.density;
    int childCount = frame.getChildCount();
    // Removing the old children keeps a rebuild from appending to the icons of the previous one.
    if (childCount > 0) frame.removeViews(0, childCount);

    String packageList = helper.getPackageListForType(valueIndex);
    if (!NotificationUtils.isEmpty(packageList)) {

      LinearLayout iconsLayout = new LinearLayout(context);
      iconsLayout.setOrientation(LinearLayout.HORIZONTAL);
      iconsLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      // at most three icons are shown
      int i = 0;
      // The list is semicolon-separated, so "a;b;c;d" yields icons for a, b and c only.
      for (String packageName : packageList.split("[;]")) {

        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(24 * helper.density, 24 * helper.density);
        iconParams.setMargins(pad, pad, pad, pad);
        icon.setLayoutParams(iconParams);
        Drawable appIcon = NotificationUtils.getAppIcon(context, packageName);
        icon.setImageDrawable(appIcon);
        iconsLayout.addView(icon);

        // i reaches 3 right after the third icon is added, which ends the loop there.
        if (++i > 2) break;
      }
      frame.addView(iconsLayout);
    }
    frame.setPadding(pad, pad, pad, pad);
  }

  @Override
  public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {}

  @Override
  public final Object onGetDefaultValue(TypedArray a, int index) {
    return (a.getString(index));
  }

  @Override
  public final void onBindView(View view) {

    super.onBindView(view);
    boundView = view;
    // A null helper marks the first bind, so the helper is built and the listener registered once
    // even though the row may be bound many times.
    if (helper == null) {

      helper = new NotificationButtonWidget(context, false, AppWidgetManager.INVALID_APPWIDGET_ID);
      helper.preferences = getSharedPreferences();
      helper.alwaysShow = true;
      helper.readPreferences(context);

      valueIndex = NotificationButtonWidget.parseSuffixNumber(getKey());

      preferenceListener = new PrefsChangeListener(3, this);
      getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    updateIcons();
  }

  @Override
  public final Parcelable onSaveInstanceState() {

    Parcelable superState = super.onSaveInstanceState();
    return superState;
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {

    // Only a BundleSavedState is unwrapped to its inner state; any other state, including null,
    // goes to the superclass unchanged.
    if (state == null || !(state instanceof BundleSavedState)) {
      super.onRestoreInstanceState(state);
    } else {
      BundleSavedState s = (BundleSavedState) state;
      super.onRestoreInstanceState(s.getSuperState());
    }
  }
}
