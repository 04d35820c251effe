/*
 * These Robolectric tests drive the app picker and the Bluetooth device picker, then hand each
 * picker's result intent to Preferences through receiveResult and read back what it stored. The
 * app helpers install fake packages into the shadow PackageManager and launch SelectApplications
 * with the PACKAGES and SINGLESELECTION extras. They then wait for the background loader by
 * polling the adapter's enabled flag. The device helper seeds bonded devices on the shadow adapter
 * and grants the connect permission before launching. It then invokes the permission callback
 * itself so the list is built.
 */
package com.meltara.notificationbutton;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.ui.BluetoothDeviceEntry;
import app.ui.AppLoaderThread;
import app.ui.AppEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    /**
     * Every helper installs into and reads from this one application, so packages and preference
     * files written in a test are visible to the activities it launches.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both PackageInfo and its ApplicationInfo carry the name, so the package is found whichever
     * of the two a lookup reads.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Opens the app picker on the given list and waits for its loader thread. */
    private SelectApplications openApps(String packages) throws InterruptedException {
        return openApps(packages, false);
    }

    /**
     * Two of the three names contain "example" and one does not, which the search tests rely on.
     */
    private SelectApplications openApps(String packages, boolean single) throws InterruptedException {
        install("com.example.alpha");
        install("com.example.beta");
        install("org.other.gamma");
        Intent intent = new Intent(app, SelectApplications.class).putExtra("PACKAGES", packages)
                .putExtra("SINGLESELECTION", single);
        SelectApplications activity = Robolectric.buildActivity(SelectApplications.class, intent).setup().get();
        // Up to 200 rounds of 10 ms, about two seconds: the sleep gives the loader thread time to
        // run, and idling the main looper runs whatever it posted, which is what flips enabled; on
        // timeout the activity is returned anyway and the assertions fail.
        for (int i = 0; i < 200 && !activity.appsAdapter.enabled; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Linear scan by entry text; returns null when the package is not listed, which the loader
     * test checks for.
     */
    private AppEntry row(SelectApplications activity, String packageName) {
        for (int i = 0; i < activity.appsAdapter.getCount(); i++) {
            AppEntry entry = (AppEntry) activity.appsAdapter.getItem(i);
            if (entry.text.equals(packageName)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void appPickerLoadsInstalledAppsWithTheChosenOnesTicked() throws InterruptedException {
        // The ticked package must be sorted to the top and pinned, and the reading indicator must
        // be gone once loading finished.
        SelectApplications activity = openApps("com.example.beta");

        // Only a lower bound is checked, so packages other than the three installed here do not
        // break the test.
        assertTrue(activity.appsAdapter.getCount() >= 3);
        assertEquals("com.example.beta", ((AppEntry) activity.appsAdapter.getItem(0)).text);
        assertTrue(row(activity, "com.example.beta").pinned);
        assertFalse(row(activity, "com.example.alpha").pinned);
        assertEquals(android.view.View.GONE, activity.mainView.findViewById(R.id.reading).getVisibility());
    }

    @Test
    public void searchNarrowsTheAppList() throws InterruptedException {
        SelectApplications activity = openApps("");

        ((EditText) activity.mainView.findViewById(R.id.search)).setText("example");

        // "example" matches alpha and beta but not org.other.gamma, so two rows remain.
        assertEquals(2, activity.appsAdapter.getCount());
    }

    @Test
    public void tickedAppsComeBackAndPreferencesStoresThem() throws InterruptedException {
        // Beta starts ticked, so it is pinned at row 0.
        SelectApplications picker = openApps("com.example.beta");
        ListView list = picker.listView;
        int alpha = -1;
        for (int i = 0; i < picker.appsAdapter.getCount(); i++) {
            if (((AppEntry) picker.appsAdapter.getItem(i)).text.equals("com.example.alpha")) {
                alpha = i;
            }
        }
        // Clicking alpha's row ticks it, and clicking row 0 then unticks beta, so the returned
        // list holds alpha alone.
        list.performItemClick(null, alpha, alpha);
        list.performItemClick(null, 0, 0);
        picker.mainView.findViewById(R.id.addApps).performClick();
        ShadowActivity shadowPicker = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        Intent result = shadowPicker.getResultIntent();
        assertEquals("com.example.alpha", result.getStringExtra("PACKAGES"));

        // BUTTONID 4 makes the screen write to the preferences-4 file.
        Preferences prefs = Robolectric.buildActivity(Preferences.class,
                new Intent(app, Preferences.class).putExtra("BUTTONID", 4)).setup().get();
        // The selectapplications2 row must open the picker with request code 2, and the result it
        // gets back is stored under the withoutpackages key.
        prefs.findPreference("selectapplications2").performClick(prefs.getPreferenceScreen());
        ShadowActivity.IntentForResult started = shadowOf(prefs).getNextStartedActivityForResult();
        assertEquals(SelectApplications.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.requestCode);
        shadowOf(prefs).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals("com.example.alpha",
                app.getSharedPreferences("preferences-4", Context.MODE_PRIVATE).getString("withoutpackages", null));
    }

    @Test
    public void singleSelectionInASearchKeepsOneApp() throws InterruptedException {
        // Gamma is the preselected app, but the search hides it. Clicking row 0 of the filtered
        // list picks alpha, and in single selection the result holds only alpha, dropping the
        // hidden gamma.
        SelectApplications picker = openApps("org.other.gamma", true);
        ((EditText) picker.mainView.findViewById(R.id.search)).setText("example");

        picker.listView.performItemClick(null, 0, 0);
        picker.mainView.findViewById(R.id.addApps).performClick();

        assertEquals("com.example.alpha", shadowOf(picker).getResultIntent().getStringExtra("PACKAGES"));
    }

    @Test
    public void loaderChangesTheShownListOnTheUiThreadOnly() throws InterruptedException {
        SelectApplications picker = openApps("");
        install("com.example.delta");
        // The loader is run on a plain thread and joined, so its work is finished before the first
        // assertion.
        Thread loader = new AppLoaderThread(picker);
        loader.start();
        loader.join();

        // Delta is not listed until the main looper runs, so the loader's new list only reaches
        // the adapter through a post to the UI thread.
        assertEquals(null, row(picker, "com.example.delta"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(picker, "com.example.delta") != null);
    }

    /**
     * Two bonded devices with fixed addresses and names; chosen holds the addresses passed in
     * SELECTEDVALUES.
     */
    private SelectBluetoothDevices openDevices(ArrayList<String> chosen) {
        BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(car).setName("Car");
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(phone).setName("Headset");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(car, phone)));
        Intent intent = new Intent(app, SelectBluetoothDevices.class).putStringArrayListExtra("SELECTEDVALUES", chosen);
        SelectBluetoothDevices activity = Robolectric.buildActivity(SelectBluetoothDevices.class, intent).setup().get();
        // The callback is called directly with request code 1 and the activity's own permission
        // array, so the activity proceeds as if the user had granted it.
        activity.onRequestPermissionsResult(1, activity.permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        return activity;
    }

    @Test
    public void bluetoothPickerListsBondedDevicesWithTheChosenTicked() {
        // Only the car's address is chosen, so each entry's selected flag must equal whether its
        // name is Car.
        SelectBluetoothDevices activity = openDevices(new ArrayList<>(Arrays.asList("00:11:22:33:44:55")));

        assertEquals(2, activity.adapter.getCount());
        for (Object item : activity.devices) {
            BluetoothDeviceEntry device = (BluetoothDeviceEntry) item;
            assertEquals(device.name.equals("Car"), device.selected);
        }
    }

    @Test
    public void bluetoothPickerResultIsSavedAsAddressesToCarmodehf() {
        // Nothing is preselected. Selection is set on the entry objects directly rather than by
        // clicks, so only the headset is marked when OK builds the result.
        SelectBluetoothDevices picker = openDevices(new ArrayList<String>());
        for (Object item : picker.devices) {
            ((BluetoothDeviceEntry) item).selected = ((BluetoothDeviceEntry) item).name.equals("Headset");
        }
        picker.findViewById(R.id.okbutton).performClick();
        Intent result = shadowOf(picker).getResultIntent();

        // BUTTONID -1 makes the screen write to the preferences-main file.
        Preferences prefs = Robolectric.buildActivity(Preferences.class,
                new Intent(app, Preferences.class).putExtra("BUTTONID", -1)).setup().get();
        prefs.findPreference("carmodehf").performClick(prefs.getPreferenceScreen());
        ShadowActivity.IntentForResult started = shadowOf(prefs).getNextStartedActivityForResult();
        // The carmodehf row must open the device picker with request code 11.
        assertEquals(11, started.requestCode);
        shadowOf(prefs).receiveResult(started.intent, Activity.RESULT_OK, result);

        // The choice is stored as a string set of addresses, not names.
        Set<String> saved = app.getSharedPreferences("preferences-main", Context.MODE_PRIVATE).getStringSet("carmodehf", null);
        assertEquals(new HashSet<>(Arrays.asList("66:77:88:99:AA:BB")), saved);
    }
}
