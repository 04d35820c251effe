/*
 * Shows a small dialog-style activity listing four fixed labels, themed by the system's dark mode.
 * It reads the BUTTON extra into selectedButton, hands list rows and the background view to one
 * shared click listener, and finishes itself as soon as it is paused.
 */
package com.meltara.notificationbutton;

import app.colorpicker.ViewClickListener;
import app.ui.SelectableItemAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import unnamed.NotificationUtils;

import java.util.ArrayList;

public class ContextMenu extends Activity {
  public ContextMenu context;
  public ArrayList<String> items;
  public int selectedButton;
  public SelectableItemAdapter adapter;
  public final int initialSelection = -1;
  public View rootView;
  public ListView listView;
  public final int[] labelIds = new int[] {
    R.string.minimize,
    R.string.notificationshistory,
    R.string.dotsettings,
    R.string.globalsettings
  };
  /**
   * Display order for the four labels, kept next to menuActions' numbering.
   */
  public final int[] actionOrder = new int[] {
    0,
    3,
    1,
    2
  };
  public final ViewClickListener clickListener = new ViewClickListener(2,
      this);
  /**
   * The rows in ClickRouter's numbering (0 minimize, 1 history, 2 button settings, 3 global
   * settings); the menu itself uses actionOrder with ViewClickListener.
   */
  public static final int[] menuActions = {0, 1, 2, 3};

  @Override
  public final void onCreate(final Bundle bundle) {
    context = this;
    // The theme is set before super.onCreate so views inflated later pick up the dialog style.
    overridePendingTransition(R.anim.fadeon, 0);
    setTheme(NotificationUtils.isDarkMode(this) ? R.style.Dialog_Dark
        : R.style.Dialog_Light);
    super.onCreate(bundle);
    items = new ArrayList<>();
    for (final int labelId : labelIds) {
      items.add(NotificationUtils.getStringSafe(context, labelId));
    }
    if (items == null || items.size() == 0) {
      finish();
      return;
    }
    // -1 when the launching intent carries no BUTTON extra.
    selectedButton = getIntent().getIntExtra("BUTTON", -1);
    final LayoutInflater inflater = (LayoutInflater) getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.window_media, null);
    if (rootView == null) {
      return;
    }
    listView = rootView.findViewById(R.id.appsList);
    // A transparent cache hint stops the list painting a solid colour behind rows while scrolling.
    listView.setCacheColorHint(Color.parseColor("#00000000"));
    final SelectableItemAdapter itemAdapter = new SelectableItemAdapter();
    itemAdapter.items = items;
    itemAdapter.layoutRes = R.layout.item_contextmenu;
    itemAdapter.inflater = (LayoutInflater) context.getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    adapter = itemAdapter;
    listView.setAdapter(adapter);
    listView.setDivider(null);
    adapter.clickListener = clickListener;
    if (initialSelection != -1 && initialSelection < items.size()) {
      listView.setSelection(initialSelection);
    }
    setContentView(rootView);
    // Taps on the background outside the list go to the same listener as the rows.
    rootView.setOnClickListener(clickListener);
    final Window window = getWindow();
    if (window != null) {
      // Zero dim leaves the screen behind the dialog undarkened.
      window.setDimAmount(0);
    }
  }

  @Override
  public final void onPause() {
    // Closing on pause means the menu never survives being sent to the background.
    finish();
    super.onPause();
  }
}
