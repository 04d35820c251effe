/*
 * Shows the stored notification history from the SQLite notifications table in a dialog-styled
 * activity. The showexpanded preference picks either a flat cursor-backed list or an expandable
 * list grouped by package. onCreate reads preferences and the calling button's settings, then runs
 * loadGroupedNotifications or queryNotifications. Either one deletes rows older than historyHours
 * whose longdata1 is not 1, queries with the search and package filters, and refills the package
 * spinner through buildAppList and updateHeader. The flat path keeps its database and cursor open
 * for the adapter and closes the database in onDestroy, while the grouped path copies rows into
 * HistoryGroup objects and closes both at once.
 */
package com.meltara.notificationbutton;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import app.settings.AppSettings;
import app.ui.TransparentActivity;
import app.ui.RoundedBackgroundDrawable;
import unnamed.ClickRouter;
import app.ui.ItemComparator;
import app.ui.ViewTextWatcher;
import app.ui.DropDownSimpleAdapter;
import app.ui.HistoryCursorAdapter;
import app.ui.NotificationsDbHelper;
import unnamed.ActionLongClickListener;
import unnamed.NotificationButtonWidget;
import app.ui.HistoryGroup;
import unnamed.NotificationHistoryAdapter;
import unnamed.NotificationItem;
import unnamed.NotificationUtils;
import app.ui.HistoryItemSelectedListener;
import app.ui.MessageHandler;

public class NotificationsHistory extends TransparentActivity {

    /**
     * Static, so all instances share it. onCreate overwrites it from the historylength preference,
     * clamped to 1..24, and both query paths use it as the age in hours after which rows with
     * longdata1 other than 1 are deleted.
     */
    public static int historyHours = 24;
    /**
     * showExpanded picks the flat list when true and the grouped expandable list when false; it
     * also decides which adapter updateEmptyState reads and lets buildAppList skip the Java
     * package checks.
     */
    public boolean showExpanded, darkTheme;
    public Cursor cursor;
    /**
     * filterText is matched against five text columns. packageFilter, when not null, limits the
     * query to one package and makes buildAppList restore the cached app list.
     */
    public String filterText, packageFilter, extraText;
    /**
     * appList backs the package spinner and is refilled in place. cachedAppList keeps the last
     * list built from query rows, so choosing one package does not shrink the spinner to that
     * package.
     */
    public ArrayList cachedAppList, appList;
    public ListView listView;
    public View rootView;
    public NotificationHistoryAdapter expandAdapter;
    public HistoryCursorAdapter listAdapter;
    public Spinner packageSpinner;
    public SQLiteDatabase database;
    public Drawable defaultIcon;
    /**
     * density is the pixel size of 1 dp. buttonId is -1 when the intent carried no BUTTONID extra,
     * and then the per-button package rules are not applied.
     */
    public int textSize, density, itemCount, buttonId;
    public ExpandableListView expandableList;
    public NotificationsDbHelper databaseHelper;
    public NotificationsHistory activity;
    public MessageHandler clickHandler;
    public NotificationButtonWidget settings;
    public final String[] searchColumns = {"title", "text", "bigtext", "infotext", "subtext"};
    public final int[] buttonIds = new int[]{R.id.sendbutton, R.id.widget_deleteall};
    /**
     * Maps each group index, counted from 0 in query order, to its HistoryGroup. The expandable
     * adapter holds this same instance, so it is cleared and refilled rather than replaced.
     */
    public final SparseArray groupedNotifications = new SparseArray();

    public final ActionLongClickListener buttonClickListener = new ActionLongClickListener(this, (byte) 1);
    public final ClickRouter deleteClickListener = new ClickRouter(this, (byte) 5);

    /**
     * Turns a semicolon-separated package list into one SQL condition and skips empty parts.
     * Example: "a;b" with "=" and "OR" gives (package="a" OR package="b"), and with "<>" and "AND"
     * gives (package<>"a" AND package<>"b"). An empty list returns null so callers can leave the
     * condition out.
     */
    public static String buildPackageClause(String packages, final String operator, final String separator) {
        String clause = "";
        if (NotificationUtils.isEmpty(packages)) {
            return null;
        }

        String[] parts = packages.split("[;]");
        int len = parts.length;
        if (len > 0) {
            for (String pkg : parts) {
                if (!NotificationUtils.isEmpty(pkg)) {
                    if (clause.length() > 0) {
                        clause += " " + separator + " ";
                    }
                    clause += "package" + operator + "\"" + pkg + "\"";
                }
            }
        }
        if (!NotificationUtils.isEmpty(clause)) {
            clause = "(" + clause + ")";
        }

        return clause;
    }

    /**
     * Only groups that have items are touched. With populate true each of them is expanded;
     * otherwise each follows its own expanded flag.
     */
    public final void expandGroups(boolean populate) {
        if (expandAdapter != null) {
            for (int i = 0; i < expandAdapter.visibleGroupCount; i++) {
                HistoryGroup group = (HistoryGroup) expandAdapter.getGroup(i);
                if (group.items.size() > 0) {
                    if (group.expanded || populate) {
                        // The false argument expands the group without animation.
                        expandableList.expandGroup(i, false);
                    } else {
                        expandableList.collapseGroup(i);
                    }
                }
            }
        }
    }

    /**
     * Builds groupedNotifications for the expandable list. Rows are sorted by longdata1
     * descending, then package, then newest first, so rows that share a package and a longdata1
     * value sit together and one pass can start a new group whenever either value changes.
     * Per-button package rules are checked here in Java; they mirror the SQL that buildWhereClause
     * gives the flat path.
     */
    public final void loadGroupedNotifications() {
        long now;
        String containsClause;
        String order = "longdata1 DESC ,package ASC, date DESC";
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final int historyLimit = 1;
        groupedNotifications.clear();

        // The same now feeds both the delete and the query window, so both cut at the same
        // instant. With 24 hours the cutoff is now minus 86,400,000 ms, and the 1..24 clamp keeps
        // that int product in range.
        now = System.currentTimeMillis();

        // delete older notifications
        db.execSQL("DELETE FROM notifications WHERE longdata1<>1 AND date<" + (now - historyHours * 3600000));

        String[] columns = new String[]{"_id", "package", "appname", "color", "date", "title", "text", "subtext",
                "infotext", "bigtext", "longdata1"};

        // historyLimit is fixed at 1, so the window is always historyHours. With 24 hours this
        // yields "(longdata1=1 OR date>" + (now - 86400000) + ")": pinned rows show whatever their
        // age, as in the flat list. It is ANDed with the search and package filter.
        containsClause = NotificationUtils.concatWithSeparatorSafe("(longdata1=1 OR date>" + (now - (historyLimit == 1 ? historyHours : 1)
                * 3600000) + ")", buildFilterClause(), " AND ");

        // The result is kept in the cursor field only until the end of this method, which closes
        // it after the app list has been built.
        cursor = db.query("notifications", columns, containsClause, null, null, null, order);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            HistoryGroup currentGroup = null;
            String currentPackage = null, packageName, appName;
            long currentLongData = 0;
            int id = -1, color;
            do {
                packageName = NotificationUtils.getStringColumn(cursor, "package");
                appName = NotificationUtils.getStringColumn(cursor, "appname");
                long notificationDate = NotificationUtils.getLongColumn(cursor, "date");
                long longData = NotificationUtils.getLongColumn(cursor, "longdata1");
                color = NotificationUtils.adjustColorBrightness(NotificationUtils.getIntColumn(cursor, "color"),
                        darkTheme);
                boolean packageFound = NotificationUtils.containsDelimitedValue(settings.packages, packageName, ";");

                // Because && binds tighter than ||, opening without a button (buttonId -1) accepts
                // every row. Otherwise a row must be in the button's include list or that list
                // must be empty. It must also escape the global list, unless it is explicitly
                // included or filterApps is off, and it must not be in the button's exclude list.
                if (null == settings || (buttonId == -1
                        || (NotificationUtils.isEmpty(settings.packages) || packageFound)
                        && (packageFound || !settings.filterApps || NotificationUtils.isEmpty(AppSettings.packages)
                        || !NotificationUtils.containsDelimitedValue(AppSettings.packages, packageName, ";"))
                        && (NotificationUtils.isEmpty(settings.withoutPackages)
                        || !NotificationUtils.containsDelimitedValue(settings.withoutPackages, packageName, ";")))) {
                    // Example: rows (a,1), (a,0), (a,0), (b,0) give groups 0, 1 and 2, with two
                    // items in the middle one. id starts at -1, so the first group gets key 0.
                    if (!packageName.equals(currentPackage) || null == currentPackage
                            || currentLongData != longData) {
                        currentGroup = new HistoryGroup(packageName, notificationDate, longData);
                        currentGroup.appName = appName;
                        currentGroup.appColor = color;
                        id++;
                        currentPackage = packageName;
                        currentLongData = longData;
                    }
                    if (currentGroup != null) {
                        NotificationItem item = new NotificationItem();
                        item.packageName = packageName;
                        item.id = NotificationUtils.getIntColumn(cursor, "_id");
                        item.title = NotificationUtils.getStringColumn(cursor, "title");
                        item.text = NotificationUtils.getStringColumn(cursor, "text");
                        item.infoText = NotificationUtils.getStringColumn(cursor, "infotext");
                        item.bigText = NotificationUtils.getStringColumn(cursor, "bigtext");
                        item.subText = NotificationUtils.getStringColumn(cursor, "subtext");
                        item.longData = NotificationUtils.getLongColumn(cursor, "longdata1");
                        item.date = notificationDate;
                        item.color = NotificationUtils.getIntColumn(cursor, "color");

                        currentGroup.items.add(item);
                        // This runs for each item and repeats the current group's key.
                        // SparseArray.append falls back to put when the key is not larger than the
                        // last one, so each group is stored once.
                        groupedNotifications.append(id, currentGroup);
                    }
                }
            } while (cursor.moveToNext());
        }
        // buildAppList moves the cursor back to its first row itself, so the cursor can be reused
        // after the loop. It must run before the close below.
        buildAppList(cursor);
        updateHeader();

        cursor.close();
        db.close();
    }

    /**
     * The trimmed text is stored back in filterText. Each inner space becomes a LIKE wildcard and
     * single quotes are removed, so "new msg" gives title LIKE '%new%msg%' OR text LIKE
     * '%new%msg%' and so on across all five columns, wrapped in parentheses. The words must
     * therefore appear in that order. A packageFilter adds package='...' joined with AND.
     */
    public final String buildFilterClause() {
        if (null != filterText) {
            filterText = filterText.trim();
        }
        String searchClause = "",
                filterClause = "";
        if (!NotificationUtils.isEmpty(filterText)) {
            for (String col : searchColumns) {
                searchClause = NotificationUtils.concatWithSeparatorSafe(searchClause, col + " LIKE '%" +
                        filterText.replace(" ", "%").replace("'", "") + "%'", " OR ");
            }
            searchClause = "(" + searchClause + ")";
            filterClause = searchClause;
        }
        if (null != packageFilter) {
            return NotificationUtils.concatWithSeparatorSafe(filterClause,
                    "package='" + packageFilter + "'", " AND ");
        }

        return filterClause;
    }

    /**
     * Query for the flat list. The database is opened lazily and kept open, because the returned
     * cursor goes to HistoryCursorAdapter, which reads it after this method returns; onDestroy
     * closes it. Package rules go into the SQL through buildWhereClause, and rows are ordered only
     * by longdata1 and date, not split by package.
     */
    public final Cursor queryNotifications() {
        long now;
        String containsClause;

        if (null == database) {
            database = databaseHelper.getWritableDatabase();
        }

        // delete older notifications
        now = System.currentTimeMillis();
        database.execSQL("DELETE FROM notifications WHERE longdata1<>1 AND date<" + (now - historyHours * 3600000));

        String[] columns = new String[]{"_id", "package", "appname", "color", "date", "title", "text", "subtext",
                "infotext", "bigtext", "longdata1"};

        containsClause = NotificationUtils.concatWithSeparatorSafe(buildWhereClause(now), buildFilterClause(),
                " AND ");
        cursor = database.query("notifications", columns, containsClause, null, null, null,
                "longdata1 DESC, date DESC");
        buildAppList(cursor);
        updateHeader();

        return cursor;
    }

    /**
     * Turns the button's package settings into SQL that matches the Java check in
     * loadGroupedNotifications. It returns whatever containsClause holds when settings is null.
     */
    public final String buildWhereClause(long now) {
        String containsClause = null;

        if (1 == 0) {
            containsClause = "date>" + (now - 3600000L);
        }

        if (null != settings) {
            // Example: include "a;b", exclude "x" and global "c". The include part becomes
            // package="a" OR package="b" and the exclude part package<>"x". The global part is
            // rewritten as (package<>"c") OR the include part, so explicitly included packages
            // escape the global exclusion, as in the Java check.
            String inclusiveClause = buildPackageClause(settings.packages, "=", "OR");
            String exclusiveClause = buildPackageClause(settings.withoutPackages, "<>", "AND");
            String filterClause = buildPackageClause(AppSettings.packages, "<>", "AND");
            if (!NotificationUtils.isEmpty(filterClause) && !NotificationUtils.isEmpty(inclusiveClause)) {
                filterClause = "((" + filterClause + ") OR " + inclusiveClause + ")";
            }
            String packageClause = NotificationUtils.concatWithSeparatorSafe(
                    NotificationUtils.concatWithSeparatorSafe("", inclusiveClause, " AND "), exclusiveClause, " AND ");
            // The global exclusion only applies when a button with filterApps on started the
            // activity. Opened without one, only the button's own include and exclude lists count.
            if (buttonId != -1 && settings.filterApps) {
                packageClause = NotificationUtils.concatWithSeparatorSafe(packageClause, filterClause, " AND ");
            }
            return NotificationUtils.concatWithSeparatorSafe(containsClause, packageClause, " AND ");
        }
        return containsClause;
    }

    /**
     * Rebuilds appList from the cursor rows that pass the button's package rules. In flat mode
     * every row is taken because the SQL already applied those rules. When packageFilter is set
     * and a cache exists, the cached list is restored and the cursor is not read, so every app
     * stays selectable after one is picked.
     */
    public final void buildAppList(Cursor cursor) {
        String pkg, appNameKey = "Name", packageKey = "packageName";
        if (null != cursor) {
            int len = cursor.getCount();
            if (appList == null) {
                appList = new ArrayList();
            } else {
                appList.clear();
                if (null != packageFilter && cachedAppList.size() > 0) {
                    appList.addAll(cachedAppList);
                    return;
                }
            }
            if (len > 0) {
                String name;
                cursor.moveToFirst();
                HashMap appData = new HashMap();
                // The all-apps entry is added before the per-app entries and is sorted together
                // with them below.
                appData.put(packageKey, "com.meltara.notificationbutton.all");
                appData.put(appNameKey, getString(R.string.allapps));
                appList.add(appData);
                do {
                    pkg = NotificationUtils.getStringColumn(cursor, "package");
                    boolean packageFound = NotificationUtils.containsDelimitedValue(this.settings.packages, pkg, ";");
                    if (showExpanded || null == settings || (NotificationUtils.isEmpty(settings.packages)
                            || packageFound) && (packageFound || !settings.filterApps
                            || NotificationUtils.isEmpty(AppSettings.packages)
                            || !NotificationUtils.containsDelimitedValue(AppSettings.packages, pkg, ";"))
                            && (NotificationUtils.isEmpty(settings.withoutPackages)
                            || !NotificationUtils.containsDelimitedValue(settings.withoutPackages, pkg, ";"))) {
                        appData = new HashMap();
                        appData.put(packageKey, pkg);
                        name = NotificationUtils.getStringColumn(cursor, "appname");
                        appData.put(appNameKey, name);
                        // HashMap equality compares both package and name, so repeated rows of one
                        // app add one entry. The same package stored under two app names gives two
                        // entries.
                        if (!appList.contains(appData)) {
                            appList.add(appData);
                        }
                    }
                } while (cursor.moveToNext());

                Collections.sort(appList, new ItemComparator(0));

                // The cache is refreshed only when the cursor had rows, so an empty result leaves
                // the previous cache as it was.
                if (null == cachedAppList) {
                    cachedAppList = new ArrayList();
                }
                cachedAppList.clear();
                cachedAppList.addAll(appList);
                if (null != filterText) {
                    filterText.trim();
                }
            }
        }
    }

    /**
     * The spinner is shown when appList has more than two entries, meaning the all-apps entry plus
     * at least two apps, or while a package filter is active so that it can be changed back.
     * Example: a single app gives size 2 and hides it.
     */
    public final void updateHeader() {
        Bitmap bm;
        boolean isVisible = ((appList != null && appList.size() > 2)) || null != packageFilter;
        // The spinner is set up once. Its adapter is bound to the appList instance, which
        // buildAppList refills in place and does not replace.
        if (isVisible && null == packageSpinner) {
            packageSpinner = rootView.findViewById(R.id.spinner_packages);
            SimpleAdapter adapter = new DropDownSimpleAdapter(this, appList,
                    R.layout.item_spinner_header,
                    new String[]{"Name"},
                    new int[]{R.id.ccontName});

            adapter.setDropDownViewResource(R.layout.item_spinner_package);
            packageSpinner.setAdapter(adapter);
            packageSpinner.setOnItemSelectedListener(new HistoryItemSelectedListener(this));
        }
        NotificationUtils.setVisibilityById(rootView, R.id.spinner_packages, null,
                isVisible ? View.VISIBLE : View.GONE);
        if (packageFilter != null) {
            // The filtered package's icon is used first, then defaultIcon. If both are missing,
            // this app's own icon is loaded and kept in defaultIcon for later calls.
            Drawable appIcon = NotificationUtils.getAppIcon(activity, packageFilter);
            if (null == appIcon) {
                appIcon = defaultIcon;
                if (null == appIcon) {
                    appIcon = NotificationUtils.getAppIcon(activity, "com.meltara.notificationbutton");
                    defaultIcon = appIcon;
                }
            }
            // The icon edge is textSize × pixels per dp × 1.2, rounded. Example: 16 at 3 px per dp
            // gives round(57.6) = 58.
            bm = appIcon != null ? NotificationUtils.scaleBitmap(NotificationUtils.drawableToBitmap(appIcon),
                    Math.round(textSize * density * 1.2f),
                    true) : null;

            ((ImageView) rootView.findViewById(R.id.spinner_appicon)).setImageBitmap(bm);
        }
        NotificationUtils.setVisibilityById(rootView, R.id.spinner_appicon, null,
                (packageFilter != null && isVisible) ? View.VISIBLE : View.GONE);
    }

    /**
     * itemCount counts cursor rows in flat mode and visible groups in grouped mode. Zero shows the
     * no_history placeholder and hides the delete-all button.
     */
    public final void updateEmptyState() {
        itemCount = showExpanded ? listAdapter.count : expandAdapter.visibleGroupCount;
        NotificationUtils.setVisibilityById(rootView, R.id.no_history, null, itemCount > 0 ? View.GONE :
                View.VISIBLE);
        NotificationUtils.setVisibilityById(rootView, R.id.widget_deleteall, null, itemCount > 0 ? View.VISIBLE :
                View.GONE);
    }

    /**
     * The order of steps matters. The button settings are read before setTheme, which must come
     * before setContentView. The chosen list's data is loaded before its adapter is built, and
     * updateEmptyState runs last because it reads that adapter.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        databaseHelper = new NotificationsDbHelper(activity);
        // get the shared preferences
        SharedPreferences prefs = activity.getSharedPreferences("preferences-main", MODE_PRIVATE);
        textSize = prefs.getInt("historytextsize", 16);
        showExpanded = prefs.getBoolean("showexpanded", true);
        int maxAge = 24;

        // Without a stored value the history window is 1 hour. Values outside 1..24 are clamped.
        historyHours = prefs.getInt("historylength", 1);
        if (historyHours > maxAge) {
            historyHours = maxAge;
        }
        if (historyHours < 1) {
            historyHours = 1;
        }

        // Get calling intent
        buttonId = getIntent().getIntExtra("BUTTONID", -1);
        // Loads the settings of the button that opened the activity. buttonId -1 means it was
        // opened without one.
        settings = new NotificationButtonWidget(this, false, buttonId);

        AppSettings.loadPreferences(activity, -1);
        AppSettings.applyLanguage(activity);

        darkTheme = settings.darkTheme;
        // The theme must be set before setContentView for the layout to use it.
        setTheme(darkTheme ? R.style.Dialog_Dark : R.style.Dialog_Light);
        makeStatusBarTransparent();

        settings.borderSize = 0;
        settings.borderColor = !darkTheme ? -791621424 : -801095616;
        setContentView(R.layout.window_notificationshistory);

        rootView = findViewById(R.id.mainLayout);
        RoundedBackgroundDrawable drawable = new RoundedBackgroundDrawable(0);
        drawable.applyColors(NotificationUtils.getStringSafe(activity, R.string.popupbackgroundcolors), darkTheme);
        drawable.radius = 24 * NLService.scale;
        drawable.strokeWidth = 0;
        rootView.setBackground(drawable);

        // Car mode enlarges text by 30%, for example 16 becomes (int) 20.8 = 20. This applies only
        // when opened without a button or when the button uses car mode.
        if (NLService.carModeActive && (buttonId == -1 || settings.useCarMode)) {
            textSize = (int) (textSize * 1.3f);
        }
        density = NotificationUtils.dpToPx(this, 1);

        clickHandler = new MessageHandler(this, this);

        if (!showExpanded) {
            // The rows are loaded before the adapter is built, because adapter.groups is this same
            // SparseArray and updateVisibleGroups, called after it is assigned, reads it.
            loadGroupedNotifications();

            NotificationUtils.setVisibilityById(rootView, R.id.no_history, null,
                    groupedNotifications.size() == 0 ? View.VISIBLE : View.GONE);
            expandableList = findViewById(R.id.listView);
            NotificationHistoryAdapter adapter = new NotificationHistoryAdapter();
            adapter.groups = groupedNotifications;
            adapter.activity = activity;
            adapter.density = NotificationUtils.dpToPx(activity, 1);
            adapter.inflater = getLayoutInflater();
            adapter.imageProcessor = settings;
            adapter.updateVisibleGroups();
            adapter.appColors = NotificationUtils.getStringSafe(activity, R.string.appcolors);
            adapter.darkTheme = settings.darkTheme;
            expandAdapter = adapter;
            expandableList.setAdapter(expandAdapter);
            expandableList.setGroupIndicator(null);

            expandableList.setDivider(activity.getDrawable(darkTheme ? android.R.drawable.divider_horizontal_dark :
                    android.R.drawable.divider_horizontal_bright));
            NotificationHistoryAdapter.textScale = textSize;
            expandAdapter.darkTheme = darkTheme;
            expandAdapter.handler = clickHandler;
            expandAdapter.historyDatabase = databaseHelper;
            // Grouped mode hides the flat list view; the flat branch below hides the expandable
            // one in the same way.
            NotificationUtils.setVisibilityById(rootView, R.id.expandedListView, null, View.GONE);
        } else {
            listView = findViewById(R.id.expandedListView);
            // This call also opens the database field, which is then passed to the adapter further
            // down.
            Cursor historyCursor = queryNotifications();
            HistoryCursorAdapter adapter = new HistoryCursorAdapter(activity, historyCursor, 0);
            adapter.notifications = settings;
            adapter.history = activity;
            adapter.inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            // The count comes from the cursor, and updateEmptyState reads it.
            adapter.count = historyCursor.getCount();
            adapter.iconSize = NotificationUtils.dpToPx(activity, 1);
            adapter.dark = settings.darkTheme;
            listAdapter = adapter;
            NotificationUtils.setVisibilityById(rootView, R.id.listView, null, View.GONE);
            listView.setAdapter(listAdapter);
            listAdapter.dark = darkTheme;
            HistoryCursorAdapter.textSize = textSize;

            listView.setDivider(activity.getDrawable(darkTheme ? android.R.drawable.divider_horizontal_dark :
                    android.R.drawable.divider_horizontal_bright));
            listAdapter.clickHandler = clickHandler;
            listAdapter.database = database;
        }

        EditText filterInput = findViewById(R.id.widget_filter);
        filterInput.setTextSize(textSize * 1.2f);
        filterInput.addTextChangedListener(new ViewTextWatcher(this, 0));

        // buttonIds holds the send button and the delete-all button, which are wired to the two
        // listener fields.
        NotificationUtils.setClickListeners(rootView, buttonIds, deleteClickListener, buttonClickListener);
        if (1 == 0) {
            Toast.makeText(this, NotificationUtils.getStringSafe(activity, R.string.limitedhistory),
                    Toast.LENGTH_LONG).show();
        }
        updateEmptyState();
    }

    @Override
    public final void onDestroy() {
        // Closes only the database that the flat path keeps open; the grouped path has already
        // closed its own.
        super.onDestroy();
        if (null != database && database.isOpen()) {
            database.close();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Only the stored intent is replaced. buttonId and settings, read in onCreate, keep their
        // values.
        setIntent(intent);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
