/*
 * Reads the preselected packages and two flags from the intent, inflates the dialog, and connects
 * a SelectApplicationsAdapter to this activity's entries list and a fresh filteredIndices list. It
 * then starts AppLoaderThread, which reports through MessageHandler when loading is done. Item
 * taps go to ItemClickListener and the addApps button to ViewClickListener; both receive this
 * activity.
 */
package com.meltara.notificationbutton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.ArrayList;

import app.colorpicker.ViewClickListener;
import app.ui.AppLoaderThread;
import app.ui.AppEntry;
import app.ui.ItemClickListener;
import app.ui.MessageHandler;
import app.ui.SelectApplicationsAdapter;
import unnamed.NotificationUtils;

/**
 * App picker started for a result. PACKAGES holds the ';'-separated packages ticked so far; the
 * installed apps load in the background (AppLoaderThread), and addApps returns the ticked ones as
 * PACKAGES. SINGLESELECTION allows one ticked app only, LAUNCHABLEONLY lists launchable apps only.
 */
public class SelectApplications extends Activity {

    public Context context;
    /**
     * The adapter is given this very list, so entries added here are the ones it shows.
     */
    public final ArrayList<AppEntry> entries = new ArrayList<AppEntry>();
    /**
     * The ';'-separated packages from the PACKAGES extra, null when the extra is missing.
     */
    public String selectedApps;
    public boolean launchableOnly;
    public boolean singleSelection;
    public MessageHandler handler;
    public SelectApplicationsAdapter appsAdapter;
    public ListView listView;
    public View mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content is set, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before inflation so the layout takes the dark or light dialog theme.
        setTheme(NotificationUtils.isDarkMode(this) ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light);
        context = this;
        Intent intent = getIntent();
        selectedApps = intent.getStringExtra("PACKAGES");
        launchableOnly = intent.getBooleanExtra("LAUNCHABLEONLY", false);
        singleSelection = intent.getBooleanExtra("SINGLESELECTION", false);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.window_selectapplications, null);
        listView = (ListView) mainView.findViewById(R.id.appsList);

        appsAdapter = new SelectApplicationsAdapter();
        appsAdapter.inflater = inflater;
        appsAdapter.layoutId = R.layout.item_selectapplications;
        appsAdapter.activity = this;
        appsAdapter.apps = entries;
        // Starts empty; it is the adapter's own list of indices into apps.
        appsAdapter.filteredIndices = new ArrayList();
        listView.setAdapter(appsAdapter);
        listView.setOnItemClickListener(new ItemClickListener(this, 0));
        mainView.findViewById(R.id.addApps).setOnClickListener(new ViewClickListener(7, this));
        setContentView(mainView);

        // The loader tells the handler when it is done: 2 shows the search, 1 refreshes the list.
        handler = new MessageHandler(this, this);
        new AppLoaderThread(this).start();
    }
}
