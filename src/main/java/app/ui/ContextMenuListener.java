/*
 * Fills a context menu in one of two shapes chosen by kind. A notification row gets its
 * notification's actions and an app entry where they apply, then four fixed items. Any other kind
 * lists each configured button as a coloured copy target. A selection handler has to match on
 * these item ids: 100 upward for actions, 5 for the app, 1, 2, 3 and 6 for the fixed items, and
 * the button's own id in group 1.
 */
package app.ui;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.View;

import app.settings.AppSettings;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.MainActivity;
import com.meltara.notificationbutton.R;

import java.util.ArrayList;
import unnamed.NotificationButtonWidget;

/**
 * kind 0 builds the menu for a notification item with a NotificationListAdapter target; any other kind builds
 * the button copy menu with a MainActivity target.
 */
public final class ContextMenuListener implements View.OnCreateContextMenuListener {
	
	public final int kind;
	public final Object target;

	public ContextMenuListener(int kind, Object target) {
		super();
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		switch(kind) {
			case 0: { // notification item
				NotificationListAdapter adapter = (NotificationListAdapter)target;
				NotificationButtonWidget store = adapter.store;
				Intent tag = (Intent)view.getTag();
				// A missing tag or a missing LISTPOSITION extra both give -1, which leaves entry
				// null so only the fixed items are added.
				int position = tag != null ? tag.getIntExtra("LISTPOSITION", -1) : -1;
				ArrayList list;
				NotificationTag entry = (position == -1 || (list = store.items) == null) ? null : (NotificationTag)list.get(position);
				// The do-while(false) is a breakable block: each break skips the rest of the
				// optional items and goes on to the four fixed entries that every notification
				// menu gets.
				do {
					if(entry == null) {
						break;
					}
					NotificationData info = entry.data;
					adapter.selectedKey = info.key;
					if(!info.hidden && store.hideActions) {
						Notification.Action[] actions = info.actions;
						if(actions != null) {
							// Action ids count up from 100, so three actions get 100, 101 and 102,
							// and an action's index in the array is its id minus 100.
							int actionId = 100;
							for(Notification.Action a : actions) {
								menu.add(0, actionId, 0, a.title);
								++actionId;
							}
						}
					}
					Context appContext = adapter.activity;
					String name = entry.data.packageName;
					try {
						PackageManager pm = appContext.getPackageManager();
						ApplicationInfo ai = pm.getApplicationInfo(name, 0);
						if(ai != null) {
							// Installed system apps and updated system apps get no app entry; a
							// package that is not found throws and is skipped in the same way.
							if((ai.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) != 0) {
								break;
							}
							menu.add(0, 5, 0, entry.data.appName);
						}
						break;
					} catch(PackageManager.NameNotFoundException e) {
						// package not installed: no application entry
					}
				} while(false);
				menu.add(0, 1, 0, R.string.selectorshare);
				menu.add(0, 3, 0, R.string.notificationshistory);
				menu.add(0, 2, 0, R.string.dotsettings);
				menu.add(0, 6, 0, R.string.globalsettings);
				break;
			}
			default: { // MainActivity
				MainActivity main = (MainActivity)target;
				if(!NotificationUtils.isEmpty(AppSettings.buttons)) {
					// Each piece must be a decimal integer or parseInt throws
					// NumberFormatException; for example "4;9" gives items numbered 1 and 2 in
					// their titles, with ids 4 and 9.
					String[] ids = AppSettings.buttons.split(";");
					menu.setHeaderTitle(R.string.copyof);
					int number = 1;
					for(String s : ids) {
						int id = Integer.parseInt(s);
						NotificationButtonWidget button = new NotificationButtonWidget(main.context, false, id);
						String text = String.format(NotificationUtils.getStringSafe(main.context, R.string.buttonnr), number);
						SpannableString itemTitle = new SpannableString(text);
						String colors = button.mainButtonColors;
						// Colour index 1 is taken for the light theme and 0 for the dark theme.
						int color = NotificationUtils.getColorFromList(!main.darkTheme ? 1 : 0, colors);
						itemTitle.setSpan(new ForegroundColorSpan(color), 0, itemTitle.length(), 0);
						menu.add(1, id, 0, itemTitle);
						number++;
					}
				}
				break;
			}
		}
	}
}
