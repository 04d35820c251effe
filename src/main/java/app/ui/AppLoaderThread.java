/*
 * Builds AppEntry rows for installed packages on a background thread and hands them to the UI
 * thread in one batch. run lists packages with their metadata and names each one by its label, or
 * by its package name when it has no label. It drops non-launchable packages when launchableOnly
 * is set, skips packages already in entries, and marks packages in selectedApps as pinned.
 */
package app.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.SelectApplications;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This thread gathers the installed apps off the UI thread; the UI thread then adds them to
 * applications.entries, sorts them and handles the messages, so the shown list never changes under it.
 */
public final class AppLoaderThread extends Thread {
    public final SelectApplications applications;

    public AppLoaderThread(SelectApplications applications) {
        this.applications = applications;
    }

    @Override
    public final void run() {
        PackageManager pManager = applications.getPackageManager();
        List<ApplicationInfo> packageList = pManager.getInstalledApplications(PackageManager.GET_META_DATA);
        final List<AppEntry> found = new java.util.ArrayList<AppEntry>();
        if (packageList.size() > 0) {
            for (ApplicationInfo mInfo : packageList) {
                String packageName = mInfo.packageName;
                if (packageName == null) {
                    continue;
                }
                String appName = packageName;
                // A labelRes above 0 means a label resource is declared, so the loaded label is
                // used; otherwise the package name is the display name.
                if (mInfo.labelRes > 0) {
                    appName = mInfo.loadLabel(pManager).toString();
                }
                // When launchableOnly is set, a package is kept only if it has a launch intent;
                // when it is not set, every package passes.
                if (!applications.launchableOnly || (applications.launchableOnly && applications.context.getPackageManager().getLaunchIntentForPackage(packageName) != null)) {
                    boolean exists = false;
                    // A package whose name equals an existing entry's text is skipped, so running
                    // the loader again adds no duplicate rows; the scan is linear for each
                    // package.
                    if (applications.entries != null && applications.entries.size() != 0) {
                        Iterator<AppEntry> it = applications.entries.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            AppEntry entry = it.next();
                            if (entry.text.equals(packageName)) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists) {
                            continue;
                        }
                    }
                    // A package whose label loads as empty is dropped rather than shown as a blank
                    // row.
                    if (appName != null && appName.length() > 0) {
                        AppEntry newEntry = new AppEntry();
                        newEntry.label = appName;
                        newEntry.text = packageName;
                        // selectedApps is a list of package names split by semicolons, and a match
                        // marks the entry pinned.
                        if (NotificationUtils.containsDelimitedValue(applications.selectedApps, packageName, ";")) {
                            newEntry.pinned = true;
                        }
                        found.add(newEntry);
                    }
                }
            }
        }
        applications.runOnUiThread(() -> {
        applications.entries.addAll(found);
        // ItemComparator(2) falls into its default branch, which puts pinned apps first and then
        // orders by label, ignoring case. The handler receives message 2 and then message 1, in
        // that order, after the sort.
        Collections.sort(applications.entries, new ItemComparator(2));
        applications.handler.sendEmptyMessage(2);
        applications.handler.sendEmptyMessage(1);
        });
    }
}
