/*
 * Settings screen for either the app-wide settings or a single button. A BUTTONID extra of -1
 * selects the file "preferences-main" and R.xml.prefs_main; any other id selects
 * "preferences-<id>" and R.xml.prefs. onCreate binds that file and loads the XML tree, then
 * setupPreference walks it recursively: it removes premiumKeys entries, attaches click listeners
 * and fills summaries through updateSummary, getSummaryText and formatSummaryValue.
 * onActivityResult receives results from pickers and backup choosers and writes them both to prefs
 * and to the buttonConfig object built in onCreate. On destroy, button edits are merged back into
 * the global AppSettings and a broadcast tells the buttons or notifications to refresh.
 */
package com.meltara.notificationbutton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.meltara.preferences.ColorPickerTextPreference;
import com.meltara.preferences.SeekBarPreference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import unnamed.NotificationButtonWidget;
import unnamed.NotificationUtils;
import app.settings.AppSettings;
import app.ui.PrefsChangeListener;
import unnamed.PreferenceClickListener;
import app.ui.NamePair;

public class Preferences extends PreferenceActivity {
	
	/**
	 * Preferences whose summaries are refreshed on resume.
	 */
	public static final String[] refreshKeys = {
		"transparency", "language"
	};
	
	/**
	 * Preferences available only in the full version.
	 */
	public static final String[] summaryKeys = {
		"textsize",
		"selectapplications2",
		"ownactionstextcolor",
		"closecolor", "closecolordark",
		"owntitlecolor",
		"ownappcolor",
		"ownnothingtodisplay",
		"ownnothingtodisplaycolor",
		"hideactions",
		"hidetexts",
		"noroundedcorners",
		"datecolor", "datecolordark",
		"timetextsize",
		"datetextsize",
		"battcolor", "battcolordark",
		"usenotificationcolorbackground",
		"ownitemcolor",
		"ownbackgroundcolor",
		"nodarklightmode",
		"datecolor2",
		"batterycolor2",
		"usenotificationcolorfortitle",
		"selectapplications3",
		"settingstransparency",
		"shorttexts",
		"batterylimit",
		"hideappname",
		"levelbatterycolor",
		"backupread",
		"historycolors",
		"transparentbuttons",
		"owndateformat",
		"selectapplications5",
		"selectapplications6",
		"ownplayercolors",
		"zoomlevel",
		"lowchargevalue",
		"batterycolor2low",
		"levelbatterycolorlow",
		"buttonslevel",
		"fullscreenhistory",
		"enabletextfilter",
		"ownbuttonscolor",
		"settingscolors",
		"closecolors",
		"pincolors",
		"appcolors",
		"buttoncolors",
		"textcolors",
		"timecolors",
		"titlecolors",
		"mainbuttonbordersize",
		"newdotcolors",
		"appnamezoomlevel",
		"heightadjust",
		"keeppinned",
		"buttonsbackgroundcolors",
		"timezoomlevel",
		"actionszoomlevel",
		"actionscolors",
		"historylength",
		"titlezoomlevel",
		"progressbarcolors",
		"maxlines",
		"selectapplications9",
		"batterynumbercolors",
		"batterybackgroundcolors",
		"infotextcolors"
	};
	
	/**
	 * Full-version preferences that are not disabled.
	 */
	public static final String[] colorKeys = {
		"datecolor2", "batterycolor2", "timecolor2", "textsize", "usenotificationcolorbackground",
		"ownappcolor", "hideappname", "appnamezoomlevel", "appcolors", "appnamezoomlevel", "titlezoomlevel", "titlecolors",
		"usenotificationcolorfortitle", "hidetexts", "shorttexts", "textcolors", "timecolors",
		"timezoomlevel",
		"hideactions", "actionszoomlevel", "ownplayercolors", "actionscolors", "progressbarcolors",
		"maxlines", "infotextcolors"
	};
	
	/**
	 * setupPreference removes any preference whose key is listed here from its parent screen or
	 * category.
	 */
	public static final String[] premiumKeys = {
		"buyfull"
	};
	
	/**
	 * Parallel to formatStringIds: the key at index i is shown with the format string at the same
	 * index, so both arrays must keep the same length (27) and order; for example "historylength"
	 * at index 24 pairs with R.string.prefshours.
	 */
	public static final String[] formatKeys = {
		"transparency", "days",
		
		"textsize", "closebuttonsize", "settingstransparency",
		"batterylimit", "datetextsize", "batterytextsize", "timetextsize",
		"bordersize", "historytextsize", "zoomlevel", "lowchargevalue",
		"buttonslevel", "mainbuttonsize", "itemcorners", "mainbuttonbordersize",
		"textzoomlevel", "appnamezoomlevel", "widthadjust", "shadowsize",
		"heightadjust", "timezoomlevel", "actionszoomlevel", "historylength",
		"titlezoomlevel", "maxlines"
	};
	/**
	 * Each id names a format string that formatSummaryValue applies with String.format to the raw
	 * value.
	 */
	public static final int[] formatStringIds = {
		R.string.prefspercents, R.string.prefsdays,
		
		R.string.prefsdp, R.string.prefsdp, R.string.prefspercents,
		R.string.prefspercents, R.string.prefspixels, R.string.prefspixels, R.string.prefspixels,
		R.string.prefspixels, R.string.prefspixels, R.string.prefspercents, R.string.prefspercents,
		R.string.prefspercents, R.string.prefsdp, R.string.prefsdp, R.string.prefspercents,
		R.string.prefspercents, R.string.prefspercents, R.string.prefspercents,
		R.string.prefsdp, R.string.prefspercents, R.string.prefspercents, R.string.prefspercents,
		R.string.prefshours, R.string.prefspercents, R.string.prefslines
	};
	
	/**
	 * Set to this in onCreate; the backup, settings-reload and broadcast calls use it as their
	 * Context.
	 */
	public Preferences activity;
	/**
	 * Lazily created list of NamePair entries holding the first summary seen for each key;
	 * getSummaryText reads and fills it.
	 */
	public ArrayList summaryCache;
	/**
	 * -1 for the app-wide screen, otherwise the button whose "preferences-<id>" file is edited; it
	 * is set from the BUTTONID extra.
	 */
	public int buttonId;
	/**
	 * Localized R.string.onlyinfullversion text, loaded in onCreate and used by getSummaryText.
	 */
	public String fullVersionText;
	
	public final PreferenceClickListener clickListener = new PreferenceClickListener(this);
	/**
	 * Registered on prefs at the end of onCreate and unregistered in onDestroy; the field keeps it
	 * strongly reachable while it is registered.
	 */
	public PrefsChangeListener prefListener;
	/**
	 * Same file the PreferenceManager is pointed at in onCreate, so editor writes in
	 * onActivityResult land beside the values the screen shows.
	 */
	public SharedPreferences prefs;
	/**
	 * Button model for buttonId; onActivityResult updates its package fields together with the
	 * stored strings so the in-memory copy matches prefs.
	 */
	public NotificationButtonWidget buttonConfig;
	
	/**
	 * Copies every entry of sourcePrefs into the editor with its type kept; values of other types,
	 * such as string sets, are skipped. Nothing is committed here, so the caller must apply or
	 * commit targetPrefs.
	 */
	public static void copyPreferences(SharedPreferences sourcePrefs, SharedPreferences.Editor targetPrefs) {
		Map<String, ?> all = sourcePrefs.getAll();
		Iterator entries = all.entrySet().iterator();
		Object value;
		String key;
		Map.Entry entry;
		while (entries.hasNext()) {
			entry = (Map.Entry) entries.next();
			value = entry.getValue();
			key = (String) entry.getKey();
			if (value instanceof String) {
				targetPrefs.putString(key, (String) value);
			} else if (value instanceof Integer) {
				targetPrefs.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				targetPrefs.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				targetPrefs.putFloat(key, (Float) value);
			} else if (value instanceof Boolean) {
				targetPrefs.putBoolean(key, (Boolean) value);
			}
		}
	}
	
	/**
	 * Returns "" for a null value. Otherwise it looks the key up in formatKeys and formats the
	 * value with the matching formatStringIds string; for example "days" (index 1) uses
	 * R.string.prefsdays with the value as argument. A key not in formatKeys returns the value
	 * unchanged.
	 */
	public static String formatSummaryValue(Preferences context, String key, String value) {
		if (value == null) {
			return "";
		}
		int len = formatKeys.length;
		for (int i = 0; i < len; i++) {
			if (formatKeys[i].compareTo(key) == 0) {
				return String.format(NotificationUtils.getStringSafe(context, formatStringIds[i]), value);
			}
		}
		return value;
	}
	
	/**
	 * Exact, case-sensitive linear search; a null or empty key, or an empty array, gives false.
	 * Elements of items must not be null, because compareTo is called on them.
	 */
	public static boolean containsKey(final String[] items, String key) {
		if (key == null || key.length() == 0 || items.length == 0) {
			return false;
		}
		int len = items.length;
		for (int i = 0; i < len; i++) {
			if (items[i].compareTo(key) == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the summary a preference had the first time it was seen, so repeated calls don't
	 * stack text onto it. With addDefaultValue the result is "<original> (<fullVersionText>)", or
	 * only fullVersionText when the original is empty; without it, the original alone.
	 */
	public final String getSummaryText(Preference pref, boolean addDefaultValue) {
		String key = pref.getKey();
		CharSequence summarySource = null;
		if (key != null) {
			if (summaryCache == null) {
				summaryCache = new ArrayList();
			}
			int len = summaryCache.size();
			NamePair cached;
			// Linear scan keyed by the preference key; the first matching NamePair wins.
			for (int i = 0; i < len; i++) {
				cached = (NamePair) summaryCache.get(i);
				if (key.equals(cached.key)) {
					summarySource = cached.summary;
					break;
				}
			}
		}
		CharSequence summary = pref.getSummary();
		if (summary == null) {
			summary = "";
		}
		if (summarySource == null) {
			// Remember the original summary so the full-version note is not appended repeatedly
			NamePair cached = new NamePair();
			cached.key = key;
			cached.summary = summary.toString();
			summaryCache.add(cached);
			summarySource = summary;
		}
		if (summarySource.length() == 0) {
			return addDefaultValue ? fullVersionText : "";
		}
		if (addDefaultValue) {
			return summarySource + " (" + fullVersionText + ")";
		}
		return summarySource.toString();
	}
	
	/**
	 * Prepares pref and, for screens and categories, every descendant. Returns true only when pref
	 * was removed from its parent, so the caller's loop steps back one index and shrinks its
	 * count. A premium preference without a parent is disabled instead and returns false.
	 */
	public final boolean setupPreference(Preference pref, PreferenceScreen parentScreen, PreferenceCategory parentCategory) {
		String key = pref.getKey();
		boolean keyNull = key == null || key.length() == 0;
		boolean isActive = true;
		if (!keyNull && containsKey(premiumKeys, key)) {
			if (parentScreen != null) {
				parentScreen.removePreference(pref);
			} else {
				if (parentCategory != null) {
					parentCategory.removePreference(pref);
				} else {
					pref.setEnabled(false);
					return false;
				}
			}
			return true;
		}
		String[] items = summaryKeys;
		if (!isActive && containsKey(items, key) && !containsKey(colorKeys, key)) {
			pref.setEnabled(false);
		}
		
		if (pref instanceof PreferenceScreen) {
	        PreferenceScreen screen = (PreferenceScreen) pref;
	        if (containsKey(items, key) && !isActive) {
	        	pref.setSummary(getSummaryText(pref, true));
	        }
	        int len = screen.getPreferenceCount();
	        // Example: children [a, buyfull, b] with len 3. At i 1 buyfull is removed, i drops to
	        // 0 and len to 2, so the loop next visits b at index 1.
	        for (int i = 0; i < len; i++) {
	        	if (setupPreference(screen.getPreference(i), screen, null)) {
	        		i--;
	        		len--;
	        	}
	        }
	    } else {
	        if (pref instanceof PreferenceCategory) {
	        	PreferenceCategory cat = (PreferenceCategory) pref;
	            int len = cat.getPreferenceCount();
	            for (int i = 0; i < len; i++) {
	            	if (setupPreference(cat.getPreference(i), null, cat)) {
	            		i--;
	            		len--;
	            	}
	            }
	        } else {
	        	// A preview gets only the button id and is disabled so it can't be clicked; it
	        	// gets no summary and no click listener.
	        	if (pref instanceof PreviewPreference) {
	        		((PreviewPreference) pref).buttonId = buttonId;
	        		pref.setEnabled(false);
	        	} else {
		        	// Color pickers keep their own click handling; every other leaf gets the
		        	// shared clickListener and a summary.
		        	if (!(pref instanceof ColorPickerTextPreference)) {
		        		pref.setOnPreferenceClickListener(clickListener);
		        	}
		        	updateSummary(pref);
	        	}
	        }
	    }
		return false;
	}
	
	/**
	 * ids is a ';'-separated list. For example, "3;7" transfers preferences-3 with
	 * notificationdots-3.bak and preferences-7 with notificationdots-7.bak through the same uri,
	 * importing when restore is true and exporting otherwise.
	 */
	public final void transferBackup(String ids, Uri uri, boolean restore) {
		if (NotificationUtils.isEmpty(ids)) {
			return;
		}
		String[] buttonIds = ids.split(";");
		int len = buttonIds.length;
		for (int i = 0; i < len; i++) {
			if (restore) {
				NotificationUtils.importPreferences(activity, "preferences-" + buttonIds[i], "notificationdots-" + buttonIds[i] + ".bak", uri);
			} else {
				NotificationUtils.exportPreferences(activity, "preferences-" + buttonIds[i], "notificationdots-" + buttonIds[i] + ".bak", uri);
			}
		}
	}
	
	/**
	 * Rewrites pref's summary from its current value according to its type; null input is ignored,
	 * so findPreference results can be passed in directly.
	 */
	public final void updateSummary(Preference pref) {
		if (pref == null) {
			return; 
		}
		String key = pref.getKey();
		if (key != null && key.equals("listtype")) {
			// A non-zero listtype enables contact selection and disables the unknown-numbers
			// option; zero does the reverse. Both keys must exist in the loaded screen.
			boolean selectContacts = NotificationUtils.getIntPref(pref.getSharedPreferences(),
					"listtype", "0") != 0L;
			getPreferenceScreen().findPreference("selectcontacts").setEnabled(selectContacts); // Selected contacts
			getPreferenceScreen().findPreference("showunknownnumbers").setEnabled(!selectContacts); // Show unknown numbers
		}
		
		String[] items = summaryKeys;
		if (pref instanceof ListPreference) {
			// A ListPreference shows the label of its selected entry; with no selection the
			// summary stays as it is.
			CharSequence entry = ((ListPreference) pref).getEntry();
			String result = null;
			if (entry != null) {
				result = entry.toString();
			}
			if (result != null && (true || !containsKey(items, key))) {
				pref.setSummary(result);
			}
		}
		if (pref instanceof EditTextPreference) {
	    	EditTextPreference editPref = (EditTextPreference) pref;
        	// An EditTextPreference shows its text through formatSummaryValue, so a null text
        	// clears the summary to "".
        	pref.setSummary(formatSummaryValue(this, pref.getKey(), editPref.getText()));
        }
		if (pref instanceof SeekBarPreference && pref.getSharedPreferences() != null && pref.getKey() != null) {
        	// -1 marks a missing value, and then the summary is left untouched.
        	int val = pref.getSharedPreferences().getInt(pref.getKey(), -1);
        	if (val != -1) {
        		String result = Integer.toString(val);
        		boolean longForm = false;
        		String extraText = null;
        		// Zero with a nullText shows that text verbatim instead of a formatted number.
        		if (val == 0) {
        			extraText = ((SeekBarPreference) pref).nullText;
        			if (extraText != null) {
        				longForm = true;
        				result = extraText;
        			}
        		}
        		// The original summary from getSummaryText goes on a second line. For example,
        		// zoomlevel stored as 80 becomes the R.string.prefspercents format applied to
        		// "80", then a newline and the original summary.
        		String summarySource = getSummaryText(pref, false);
        		if (!NotificationUtils.isEmpty(summarySource)) {
        			extraText = "\n" + summarySource;
        		} else {
        			extraText = "";
        		}
        		pref.setSummary((longForm ? result : formatSummaryValue(this, pref.getKey(), result)) + extraText);
        	}
        }
		if (!true && containsKey(items, key)) {
        	pref.setSummary(getSummaryText(pref, true));
        }
	}
	
	@Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, and only once onCreate has set prefs; a missing
		// PACKAGES extra is stored as "".
		if (resultCode == RESULT_OK && prefs != null) {
			SharedPreferences.Editor editor = this.prefs.edit();
			String packageList = data.getStringExtra("PACKAGES");
			if (packageList == null) {
				packageList = "";
			}
			// Codes 1, 2, 3, 7 and 9 each store the package list under their own key and in the
			// matching buttonConfig field.
			switch (requestCode) {
				case 9: { // Bottom packages
					editor.putString("bottompackages", packageList);
					buttonConfig.bottomPackages = packageList;
					break;
				}
				case 11: { // Car mode
					ArrayList<String> elements = data.getStringArrayListExtra("VALUES");
					// The set is replaced rather than merged, then saved to preferences-main as
					// carmodehf, together with fvt when that value is non-zero.
					if (elements != null) {
						NLService.carModeSet = new HashSet<String>();
						NLService.carModeSet.addAll(elements);
						
						SharedPreferences.Editor mainEditor = getSharedPreferences("preferences-main", Context.MODE_PRIVATE).edit();
						if (NLService.fvtTime != 0) {
							mainEditor.putLong("fvt", NLService.fvtTime);
						}
						if (NLService.carModeSet != null) {
							mainEditor.putStringSet("carmodehf", NLService.carModeSet);
						}
						mainEditor.commit();
					}
					break;
				}
				case 16:
				case 15: {
					Uri uri = data.getData();
					boolean restore = requestCode == 16;
					// The main file is transferred first, then one file per id in
					// AppSettings.buttons. After an import, buttons are told to reload.
					if (restore) {
						NotificationUtils.importPreferences(activity, "preferences-main", "notificationdots-main.bak", uri);
						// AppSettings is reloaded from the just-imported main file, so
						// AppSettings.buttons names the restored buttons before their files are
						// imported.
						AppSettings.loadPreferences(activity, -1);
						transferBackup(AppSettings.buttons, uri, true);
						NotificationUtils.sendBroadcastAction(activity, "notificationbutton.updatebuttons");
					} else {
					    NotificationUtils.exportPreferences(activity, "preferences-main", "notificationdots-main.bak", uri);
					    transferBackup(AppSettings.buttons, uri, false);
					}
					break;
				}
				case 7: { // No RemoteViews packages
					editor.putString("noremoteviewspackages", packageList);
					buttonConfig.noRemoteViewsPackages = packageList;
					break;
				}
				case 2: { // Without packages
					editor.putString("withoutpackages", packageList);
					buttonConfig.withoutPackages = packageList;
					break;
				}
				case 1: { // Packages
					buttonConfig.packages = packageList;
					editor.putString("packages", packageList);
					break;
				}
				case 3: { // Priority packages
					editor.putString("prioritypackages", packageList);
					buttonConfig.priorityPackages = packageList;
					break;
				}
				case 5469: { // Restart
					recreate();
					break;
				}
			}
			// Committed for every successful result, including codes that put nothing into editor.
			editor.commit();
		}
	}
	
	@Override
    public final void onBackPressed() {
    	// Returns the edited button id to the caller as BUTTONID, then broadcasts
    	// notificationbutton.prefschanged.
    	Intent intent = new Intent();
    	intent.putExtra("BUTTONID", buttonId);
    	setResult(RESULT_OK, intent);
		super.onBackPressed();
    	NotificationUtils.sendBroadcastAction(this, "notificationbutton.prefschanged");
    	finish();
    }
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
		int buttonId = getIntent().getIntExtra("BUTTONID", -1);
		this.buttonId = buttonId;
    	// The window feature and the theme must be set before super.onCreate builds the content.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        setTheme(NotificationUtils.isDarkMode(this) ? R.style.Theme_Dark : R.style.Theme_Light);
        super.onCreate(savedInstanceState);
        
        fullVersionText = NotificationUtils.getStringSafe(this, R.string.onlyinfullversion);

        buttonConfig = new NotificationButtonWidget(this, false, buttonId);
        buttonConfig.saveListPosition(this);
        activity = this;
        AppSettings.loadPreferences(this, -1);
        AppSettings.applyLanguage(activity);
        
        // The PreferenceManager must point at the per-button file before
        // addPreferencesFromResource; otherwise the preferences would read and write the default
        // file.
        getPreferenceManager().setSharedPreferencesName(
        		buttonId == -1 ? "preferences-main" :
        						 ("preferences-" + buttonId));
        prefs = getSharedPreferences(
        		buttonId == -1 ? "preferences-main" :
        						 ("preferences-" + buttonId), Context.MODE_PRIVATE);
        
        addPreferencesFromResource(buttonId == -1 ? R.xml.prefs_main : R.xml.prefs);
        
        PreferenceScreen root = getPreferenceScreen();
        // Without a root there is nothing to set up, so the activity closes.
        if (root == null) {
            finish();
            return;
        }
        setupPreference(root, null, null);
        
        prefListener = new PrefsChangeListener(1, this);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }
	
	@Override
    public final void onDestroy() {
		// After a button's settings change, the global AppSettings package list and text filters
		// are rebuilt from every button listed in AppSettings.buttons.
		if (buttonId != -1) {
			AppSettings.loadPreferences(activity, -1);
			String packages = "";
			String buttonIds = AppSettings.buttons;
			String titleFilter = "", infoFilter = "", textFilter = "";
			NotificationButtonWidget config = null;
			if (buttonIds != null && buttonIds.length() != 0) {
				String[] ids = buttonIds.split("[;]");
				int len = ids.length;
				int currentId;
				for (int i = 0; i < len; i++) {
					if (ids[i].trim().length() > 0) {
						currentId = -1;
						try {
							// Ids that don't parse stay -1 and are skipped.
							currentId = Integer.parseInt(ids[i]);
						} catch (Exception e) {}
						if (currentId >= 0) {
							// One widget object is created, then reloaded for each following id.
							if (config == null) {
								config = new NotificationButtonWidget(activity, false, currentId);
							} else {
								config.loadButtonPreferences(currentId, false);
							}
							if (!NotificationUtils.isEmpty(config.packages)) {
								String[] items = config.packages.split("[;]");
								for (String s : items) {
									// Packages of a button with enableTextFilter set are left out.
									// Otherwise each entry is appended with ';' unless
									// containsDelimitedValue reports it is already listed.
									if (!NotificationUtils.containsDelimitedValue(packages, s, ";") && !config.enableTextFilter) {
										packages = NotificationUtils.appendWithSeparator(packages, s, ";");
									}
								}
							}
							
							infoFilter = AppSettings.mergeSplitEntries(infoFilter, config.infoTextFilter);
							titleFilter = AppSettings.mergeSplitEntries(titleFilter, config.titleFilter);
							textFilter = AppSettings.mergeSplitEntries(textFilter, config.mainTextFilter);
						}
					}
				}
				// Written only when at least one button id is listed; otherwise the loaded values
				// are saved unchanged.
				AppSettings.packages = packages;
				AppSettings.infoFilter = infoFilter;
				AppSettings.titleFilter = titleFilter;
				AppSettings.textFilter = textFilter;
			}
			AppSettings.savePreferences(activity, -1);
            NLService.clearNotificationCaches();
	        if (!AppSettings.showNotification) {
	        	NotificationsService.cancelNotification(activity);
	        }
		}
		if (prefListener != null && prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		}
		// Button screens refresh the notifications; the app-wide screen restarts the buttons.
		if (buttonId != -1) {
			NotificationUtils.sendBroadcastAction(activity, "notificationbutton.updatenotifications");
		} else {
			NotificationUtils.sendRestartButtonsBroadcast(activity);
		}
		super.onDestroy();
    }
	
	@Override
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {}
    
	@Override
	public final void onPause() {
		super.onPause();
	}
    
    @Override
    public final void onResume() {
    	super.onResume();
    	// Buttons are restarted each time the screen comes to the front, then the refreshKeys
    	// summaries are redrawn.
    	NotificationUtils.sendRestartButtonsBroadcast(activity);
    	String[] refreshKeys = Preferences.refreshKeys;
    	for (int i = 0, len = refreshKeys.length; i < len; i++) {
    		updateSummary(findPreference(refreshKeys[i]));
    	}
    }
}
