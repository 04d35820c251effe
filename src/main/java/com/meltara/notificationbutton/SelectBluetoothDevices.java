/*
 * Lists the device's paired Bluetooth devices in a dialog-themed activity, marking as selected
 * those whose addresses arrived in the SELECTEDVALUES string-list extra. On Android 12 and later
 * the list is filled only after BLUETOOTH_CONNECT is granted through the permission callback; on
 * older versions onCreate fills it directly. loadBondedDevices rebuilds the devices list that the
 * adapter displays, and the OK button is wired to a ViewClickListener.
 */
package com.meltara.notificationbutton;

import app.colorpicker.ViewClickListener;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import unnamed.NotificationUtils;

import java.util.ArrayList;
import java.util.Set;

import app.ui.BluetoothDeviceEntry;
import app.ui.SelectableItemAdapter;

/**
 * SelectBluetoothDevices
 * 
 * display Bluetooth paired device list.
 * 
 */
public class SelectBluetoothDevices extends Activity {

  //region variables

  public final String[] permissions = new String[] {Manifest.permission.BLUETOOTH_CONNECT};

  public View rootView;
  /**
   * Addresses to preselect; it stays null when the intent or extra is absent, and then no entry is
   * marked.
   */
  public ArrayList selectedAddresses;
  public ListView deviceList;
  public ArrayList devices;
  public SelectableItemAdapter adapter;
  public final int[] buttonIds = new int[] {R.id.okbutton};
  public final ViewClickListener clickListener = new ViewClickListener(8, this);

  //endregion

  @Override
  public final void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // The theme is set before the layout is inflated below, so the inflated views pick up the dark
    // or light dialog style.
    setTheme(NotificationUtils.isDarkMode(this) ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light);
    Intent intent = getIntent();
    if (intent != null) {
      selectedAddresses = intent.getStringArrayListExtra("SELECTEDVALUES");
    }

    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    rootView = inflater.inflate(R.layout.window_selectbluetoothdevices, null);
    // Without a root view onCreate returns before setContentView, leaving the activity without
    // content.
    if (rootView == null) {
      return;
    }

    deviceList = rootView.findViewById(R.id.appsList);

    devices = new ArrayList();
    adapter = new SelectableItemAdapter(this, devices);
    deviceList.setAdapter(adapter);

    // Request code 1 here has to match the code checked in onRequestPermissionsResult.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

      requestPermissions(permissions, 1);
    } else {
      loadBondedDevices();
    }

    View emptyView = rootView.findViewById(android.R.id.empty);
    if (emptyView != null) {
      deviceList.setEmptyView(emptyView);
    }

    // A transparent cache colour hint keeps the list from drawing a solid background behind its
    // rows while scrolling.
    deviceList.setCacheColorHint(Color.parseColor("#00000000"));
    setContentView(rootView);
    NotificationUtils.setClickListeners(rootView, buttonIds, clickListener, null);
  }

  /**
   * Clears and refills devices in place; the adapter receives the list and a change notice only
   * when at least one device is paired, and an exception ends the fill with no message.
   */
  public final void loadBondedDevices() {

    if (devices == null) {
      devices = new ArrayList();
    } else {
      devices.clear();
    }

    try {
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
      if (pairedDevices.size() > 0) {

        for (BluetoothDevice device : pairedDevices) {
          BluetoothDeviceEntry item = new BluetoothDeviceEntry();
          item.name = device.getName();
          String address = device.getAddress();
          item.address = address;
          // Matching is by exact address string, so an entry is preselected only when its address
          // appears verbatim in the extra.
          if (selectedAddresses != null && selectedAddresses.contains(address)) {
            item.selected = true;
          }
          devices.add(item);
        }
        adapter.items = devices;
        adapter.notifyDataSetChanged();
      }

    } catch (Exception e) {
    }
  }

  //region Lifecycle events

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event) {

    if (keyCode == KeyEvent.KEYCODE_BACK) {

      // After finish is called, the key still goes on to the superclass handler below.
      finish();
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    // Only the first result is checked, since one permission is requested; on denial nothing is
    // loaded and the empty view shows.
    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1){
      loadBondedDevices();
    }
  }

  //endregion
}
