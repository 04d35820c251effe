/*
 * One click handler shared by many screens: kind picks a branch, and target is cast to the object
 * that branch works on, such as a seek bar layout, a list adapter or an activity. Each branch
 * reads the clicked view's id, and sometimes its tag, to choose an action, then changes settings,
 * starts an intent, or sets a result and finishes the target activity. The caller must pair each
 * kind with a target of the matching type, or the cast throws ClassCastException. Any kind outside
 * 0 to 8 falls into the last branch.
 */
package app.colorpicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.NotificationUtils;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.R;

import java.util.ArrayList;

import app.settings.AppSettings;
import app.ui.DialogClickListener;

public final class ViewClickListener implements View.OnClickListener {
   /**
    * Fixed for the listener's life; selects the branch taken in onClick.
    */
   public final int kind;
   /**
    * Cast in each branch to the type it needs; kinds 5, 7 and 8 cast it only once the view id
    * matches.
    */
   public final Object target;

   public ViewClickListener(final int kind_1, final Object target_1) {
      kind=kind_1;
      target=target_1;
   }

   @Override
   public final void onClick(final View view) {
      switch (kind) {
         case 0:
            SeekBarLayout seekbar=(SeekBarLayout)target;
            int id=view.getId();
            // Id 10001 steps the bar down by one and 10002 steps it up by one; the bounds checks
            // skip the step at 0 and at max, so progress stays within 0 to max.
            if (id!=10001) {
              if (id==10002 && seekbar.seekBar.getProgress()<seekbar.seekBar.getMax()) seekbar.seekBar.incrementProgressBy(1);
            }
            else if (seekbar.seekBar.getProgress()>0) seekbar.seekBar.incrementProgressBy(-1);
            break;

         case 1:
            app.ui.SelectableItemAdapter adapter=(app.ui.SelectableItemAdapter)target;
            id=view.getId();
            // The clicked view's id was read before this forward, so the toggle below runs only
            // when the clicked view itself is isselected.
            if (view.getId()==R.id.itemback) view.findViewById(R.id.isselected).performClick();
            if (id==R.id.isselected) {
              // The isselected view's tag must hold its row position as an Integer; that entry's
              // selected flag flips, and notifyDataSetChanged redraws the list.
              int position=((Integer)view.getTag()).intValue();
              ((app.ui.BluetoothDeviceEntry)adapter.items.get(position)).selected=!((app.ui.BluetoothDeviceEntry)adapter.items.get(position)).selected;
              adapter.notifyDataSetChanged();
            }
            break;

         case 2:
            com.meltara.notificationbutton.ContextMenu contextmenu=(com.meltara.notificationbutton.ContextMenu)target;
            id=view.getId();
            // The view id indexes actionOrder, and the value stored there picks the action; an id
            // outside the array, or a stored value other than 0 to 3, runs no action, but the menu
            // is still finished.
            if (id>=0 && id<contextmenu.actionOrder.length) switch (contextmenu.actionOrder[id]) {
               case 0:
                 NotificationUtils.sendBroadcastAction(contextmenu.context,"notificationbutton.minimize");
                 break;
               case 1:
                 NotificationUtils.openPreferencesActivity(contextmenu.context,contextmenu.selectedButton);
                 break;
               case 2:
                 NotificationUtils.openMainActivity(contextmenu.context,false);
                 break;
               case 3:
                 NotificationUtils.openHistoryActivity(contextmenu.context,contextmenu.selectedButton);
            }
            contextmenu.finish();
            break;

         case 3:
            com.meltara.notificationbutton.MainActivity activity=(com.meltara.notificationbutton.MainActivity)target;
            id=view.getId();
            // Arrow buttons move the stored offsets by one step and notify the overlay: up and
            // left decrement, down and right increment.
            switch (id) {
              case R.id.up:
                AppSettings.topOffset--;
                com.meltara.notificationbutton.MainActivity.notifyOverlay(activity.context);
                break;

              case R.id.left:
                AppSettings.leftOffset--;
                com.meltara.notificationbutton.MainActivity.notifyOverlay(activity.context);
                break;

              case R.id.down:
                AppSettings.topOffset++;
                com.meltara.notificationbutton.MainActivity.notifyOverlay(activity.context);
                break;

              case R.id.right:
                AppSettings.leftOffset++;
                com.meltara.notificationbutton.MainActivity.notifyOverlay(activity.context);
                break;

              // Puts the overlay back at fixed defaults. The mode passed to savePreferences is
              // the orientation: 1 in portrait and 2 in landscape.
              case R.id.resetposition: { 
                AppSettings.leftOffset=128;
                AppSettings.topOffset=20;
                AppSettings.mainButtonOrientation=1;
                AppSettings.mainButtonAttachment=0;
                AppSettings.savePreferences(activity.context,!NotificationsService.isLandscape() ? 1 : 2);
                NotificationUtils.sendRestartButtonsBroadcast(activity.context);
                break;
              }

              case R.id.setoverlay:
                NotificationUtils.requestOverlayPermission(activity);
                activity.recreatePending=true;
                break;

              case R.id.disablebatteryoptimization: { 
                Context context=activity.context;
                Intent intent=new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
                // The package: URI targets this app, and the flags start the screen as a new task
                // kept out of history and recents.
                intent.setData(Uri.fromParts("package",context.getPackageName(),null)).addCategory("android.intent.category.DEFAULT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // A failed launch is ignored, and recreatePending is still set.
                try { context.startActivity(intent); } catch (Exception exception) { }
                activity.recreatePending=true;
                break;
              }

              case R.id.setnotificationsaccess: { 
                Intent intent=new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // A failed launch is swallowed here too, but recreatePending is not set.
                try { activity.startActivity(intent); } catch (Exception exception) { }
                break;
              }

              case R.id.settings:
                // The clicked view's tag must hold an Integer button index, which is passed on as
                // the preferences target.
                NotificationUtils.openPreferencesActivity(activity.context,((Integer)view.getTag()).intValue());
                break;

              case R.id.appsettings:
                activity.recreatePending=true;
                // recreatePending is set before the preferences screen opens, which gets -1 rather
                // than a tag index.
                NotificationUtils.openPreferencesActivity(activity.context,-1);
                break;

              case R.id.notificationshistory:
                NotificationUtils.openHistoryActivity(activity.context,-1);
                break;

              case R.id.addnewbutton:
                activity.removeButton(-1,-1);
                NotificationUtils.sendBroadcastAction(activity.context,"notificationbutton.updatebuttons");
                break;

              case R.id.buyfull:
                if (false) activity.startBilling(activity.context);
                activity.updateVisibility();
                break;

              case R.id.understand:
                activity.finish();
                break;

              case R.id.clean:
                // Clean and delete both go through a confirm dialog whose DialogClickListener
                // holds this listener, the clicked view and an action code: 0 for clean, 1 for
                // delete.
                activity.showConfirmDialog(activity.context,R.string.cleanbutton,new DialogClickListener(this,view,0));
                break;

              case R.id.delete:
                activity.showConfirmDialog(activity.context,R.string.deletebutton,new DialogClickListener(this,view,1));
                break;

              default:
                // Any other id is read as 1000 plus a button index; for example, id 1003 opens
                // preferences for button 3.
                NotificationUtils.openPreferencesActivity(activity.context,id-1000);
            }

            break;

         case 4:
            com.meltara.notificationbutton.Media media=(com.meltara.notificationbutton.Media)target;
            id=view.getId();
            // The view id is a queue position; an id outside the adapter's items, or a null entry,
            // skips nothing, yet the screen still finishes.
            if (id>=0 && id<media.adapter.items.size()) {
              MediaSession.QueueItem queueItem=(MediaSession.QueueItem)media.adapter.items.get(id);
              if (queueItem!=null) media.transportControls.skipToQueueItem(queueItem.getQueueId());
            }
            media.finish();
            break;

         case 5:
            // Only the delete-all view reacts to a short click, and the target is cast only in
            // that case.
            if (view.getId()==R.id.widget_deleteall) {
              com.meltara.notificationbutton.NotificationsHistory notificationshistory=(com.meltara.notificationbutton.NotificationsHistory)target;
              // A short click only shows a hint, using the longclicktodelete string.
              Toast.makeText(notificationshistory.activity,NotificationUtils.getStringSafe(notificationshistory.activity,R.string.longclicktodelete),Toast.LENGTH_LONG).show();
            }
            break;

         case 6:
            com.meltara.notificationbutton.ReplyText replytext=(com.meltara.notificationbutton.ReplyText)target;
            id=view.getId();
            // Views with ids of 1000 or more carry their text as a String tag, which is appended
            // to the input; the checks below still run afterwards.
            if (id>=1000) replytext.appendText((String)view.getTag());
            if (id!=R.id.appimage) {
              // The else binds to the empty-input check, so the send button starts speech input
              // when the field is empty and sends the reply otherwise; any other id does nothing
              // here.
              if (id==R.id.sendbutton) if (replytext.input.getText().toString().length()==0) {
                if (true) {
                  Intent intent=new Intent("android.speech.action.RECOGNIZE_SPEECH");
                  intent.putExtra("android.speech.extra.LANGUAGE_MODEL","free_form");
                  intent.putExtra("android.speech.extra.PROMPT",NotificationUtils.getStringSafe(replytext.activity,R.string.send));
                  // A missing speech recognizer is ignored; results come back under request code
                  // 1.
                  try { replytext.startActivityForResult(intent,1); } catch (ActivityNotFoundException exception) { }
                }
                else Toast.makeText(replytext,R.string.voiceinput,Toast.LENGTH_LONG).show();
              }
              else replytext.sendReply();
            }
            else if (replytext.contentIntent!=null) {
              // The app image fires the stored content intent and closes the screen; with no
              // content intent the click does nothing.
              NotificationUtils.sendPendingIntent(replytext.contentIntent);
              replytext.finish();
            }
            break;

         case 7:
            if (view.getId()==R.id.addApps) {
              com.meltara.notificationbutton.SelectApplications selectapplications=(com.meltara.notificationbutton.SelectApplications)target;
              String packages=null;
              Intent intent_1=new Intent();
              // PACKAGES is null when there are no entries, an empty string when none is pinned,
              // and otherwise the pinned entries' text joined by semicolons; for example, pinned a
              // and b give "a;b".
              if (selectapplications.entries!=null && selectapplications.entries.size()!=0) {
                packages="";
                for (app.ui.AppEntry pair : selectapplications.entries) if (pair.pinned) {
                  if (packages.length()>0) packages+=";";
                  packages+=pair.text;
                }
              }
              intent_1.putExtra("PACKAGES",packages);
              selectapplications.setResult(Activity.RESULT_OK,intent_1);
              selectapplications.finish();
            }
            break;

         case 8:
            if (view.getId()==R.id.okbutton) {
              com.meltara.notificationbutton.SelectBluetoothDevices selectbluetoothdevices=(com.meltara.notificationbutton.SelectBluetoothDevices)target;
              selectbluetoothdevices.getClass();
              Intent intent_2=new Intent();
              ArrayList addresses=new ArrayList();
              // The addresses of the selected devices go back as an ArrayList extra under "VALUES".
              for (Object device : selectbluetoothdevices.adapter.items) if (((app.ui.BluetoothDeviceEntry)device).selected) addresses.add(((app.ui.BluetoothDeviceEntry)device).address);
              // An empty selection still returns RESULT_OK, with an empty list.
              intent_2.putExtra("VALUES",addresses);
              selectbluetoothdevices.setResult(Activity.RESULT_OK,intent_2);
              selectbluetoothdevices.finish();
            }
            break;

         default:
            com.meltara.notificationbutton.SmartSelect smartselect=(com.meltara.notificationbutton.SmartSelect)target;
            switch (view.getId()) {
               case R.id.backspacebutton:
                 // Backspace clears the whole text rather than one character, and the screen stays
                 // open.
                 smartselect.text="";
                 ((TextView)smartselect.findViewById(R.id.outputtext)).setText(smartselect.text);
                 break;

               case R.id.copybutton:
                 // The edited field is read back into text first; blank or whitespace-only text is
                 // not copied, but the screen finishes either way.
                 smartselect.text=((EditText)smartselect.findViewById(R.id.outputtext)).getText().toString();
                 if (smartselect.text.trim().length()>0) {
                   ((ClipboardManager)smartselect.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("SmartNotify",smartselect.text));
                   // textcopied is used as a format string, with the copied text as its argument.
                   Toast.makeText(smartselect.activity,String.format(NotificationUtils.getStringSafe(smartselect.activity,R.string.textcopied),smartselect.text),Toast.LENGTH_LONG).show();
                 }
                 smartselect.finish();
                 break;

               // A click on the main layout itself just closes the screen.
               case R.id.mainLayout:
                 smartselect.finish();
                 break;

               case R.id.sharebutton:
                 String s_1=((EditText)smartselect.findViewById(R.id.outputtext)).getText().toString();
                 // Blank text shares nothing, and unlike copy, share leaves the screen open; a
                 // missing share target is ignored.
                 if (s_1.trim().length()>0) {
                   Intent intent_3=new Intent("android.intent.action.SEND");
                   intent_3.setType("text/plain");
                   intent_3.putExtra("android.intent.extra.TEXT",s_1);
                   try { smartselect.startActivity(Intent.createChooser(intent_3,NotificationUtils.getStringSafe(smartselect.activity,R.string.share))); } catch (ActivityNotFoundException exception) { }
                 }
            }
      }
   }
}
