/*
 * Keeps a static, sorted list of NotificationData snapshots in step with the system's active
 * notifications, for other code in the app to read. Posted and removed notifications, and listener
 * connects and disconnects, do not change the list directly; each asks scheduleTask for a refresh,
 * and scheduleTask coalesces bursts through refreshHandler. refreshNotifications matches active
 * notifications to existing entries by key and post time, builds new entries with createEntry,
 * drops entries that are neither active nor pinned, and sorts the list. It can also write each new
 * entry to a history database and prune it. At the end it schedules task 2, which broadcasts that
 * the list changed.
 */
package com.meltara.notificationbutton;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import unnamed.NotificationReceiver;
import unnamed.EntryUpdater;
import app.ui.NotificationData;
import app.settings.AppSettings;
import unnamed.IntentEntry;
import app.ui.ItemComparator;
import unnamed.NotificationUtils;
import app.ui.NotificationsDbHelper;
import app.ui.MessageHandler;

public class NLService extends NotificationListenerService {

    /**
     * Title extras passed to NotificationUtils.getNotificationText, with the big title listed
     * before the plain title.
     */
    public static final String[] titleKeys = {
        Notification.EXTRA_TITLE_BIG,
        Notification.EXTRA_TITLE
    };

    public static final String[] infoTextKeys = {
        Notification.EXTRA_INFO_TEXT
    };

    /**
     * Hours of history kept in the database, read from preferences by each refresh and clamped to
     * 1..24.
     */
    public static int historyLength;
    public static boolean olderFirst;
    public static boolean keepPinned;
    public static boolean pinnedTop;
    public static boolean notificationsActive;
    /**
     * True while refreshNotifications runs. It is static, so other code can read it without a
     * service instance.
     */
    public static boolean refreshing;
    public static long lastRefreshTime;
    public static boolean carModeActive;
    public static long lastCleanTime;
    public static long fvtTime;
    public static boolean receiverRegistered;
    public static Set carModeSet;

    /**
     * Pixels per dp, set in onCreate. createEntry multiplies it by 256 for pictures and 192 for
     * large icons.
     */
    public static int scale = 1;

    public MessageHandler refreshHandler;
    /**
     * Last run time in milliseconds for each task id, indexed by task (1 is refresh, 2 is the
     * update broadcast). Slot 0 is not used by the tasks in this class.
     */
    public final long[] lastRunTimes = new long[3];

    /**
     * Shared list that refreshNotifications rebuilds. It is null until the first refresh, so every
     * static lookup checks for null first.
     */
    public static ArrayList<NotificationData> notifications;
    public static ArrayList intentEntries;
    public NotificationsDbHelper databaseHelper;
    public SQLiteDatabase database;

    public Context context;
    public NotificationReceiver notificationReceiver;

    /**
     * Actions for the filter that onCreate registers for notificationReceiver.
     */
    public static final String[] intentActions = {
        "android.bluetooth.device.action.ACL_CONNECTED",
        "android.bluetooth.device.action.ACL_DISCONNECTED",
        "com.meltara.notificationbutton.NOTIFICATION_LISTENER",
        "com.meltara.notificationbutton.readnotifications"
    };

    /**
     * Parallel arrays read by the same index j in createEntry: command id, icon and PlaybackState
     * capability bit. Index 1 pairs command 0 with play/pause. The pause or play icon for that
     * slot is chosen at build time from the playback state.
     */
    public static final int[] commandIds = {2, 0, 1};
    public static final int[] actionIcons = {R.drawable.baseline_skip_previous_24, R.drawable.baseline_play_arrow_24, R.drawable.baseline_skip_next_24};
    public static final long[] actionMasks = {PlaybackState.ACTION_SKIP_TO_PREVIOUS, PlaybackState.ACTION_PLAY_PAUSE, PlaybackState.ACTION_SKIP_TO_NEXT};

    /**
     * Nulls the cache field of every entry in place, so the next reader has to rebuild it. An
     * empty or null list is a no-op.
     */
    public static void clearNotificationCaches() {
        if (notifications != null && !notifications.isEmpty()) {
            for (Object entryObj : notifications) {
                NotificationData entry = (NotificationData) entryObj;
                entry.cache = null;
            }
        }
    }

    /**
     * Linear search of intentEntries. Returns true at the first entry whose id matches, and false
     * when the list is null or empty.
     */
    public static boolean hasIntentEntry(long id) {
        if (intentEntries != null && intentEntries.size() != 0) {
            for (Object entryObj : intentEntries) {
                IntentEntry entry = (IntentEntry) entryObj;
                if (entry.id == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first entry with an equal key, or null. A null key never matches, because the
     * guard returns before the loop.
     */
    public static NotificationData findByKey(String key) {
        if (key != null && notifications != null && notifications.size() != 0) {
            for (Object entryObj : notifications) {
                NotificationData entry = (NotificationData) entryObj;
                if (key.equals(entry.key)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Widens the int id to long to compare it with the id of each entry. Returns the pending
     * intent of the first match, or null.
     */
    public static PendingIntent getIntentById(int id) {
        if (intentEntries != null && intentEntries.size() != 0) {
            for (Object entryObj : intentEntries) {
                IntentEntry entry = (IntentEntry) entryObj;
                if (entry.id == id) {
                    return entry.pendingIntent;
                }
            }
        }
        return null;
    }

    /**
     * Builds a detached snapshot of one StatusBarNotification. It copies flags and intents, merges
     * messaging text into HTML, derives media buttons and an up-next line from the media session,
     * loads and scales images, and resolves the app label and icon. It returns null only in the
     * custom-view case near the end. Exceptions from platform calls are not caught here;
     * refreshNotifications catches them and skips the notification.
     */
    public static NotificationData createEntry(Context context, StatusBarNotification statusBarNotification) {
        Notification notification = statusBarNotification.getNotification();
        int pxPerDp = scale;
        NotificationData entry = new NotificationData();
        entry.notification = notification;

        entry.key = statusBarNotification.getKey();
        entry.originalKey = entry.key;
        entry.packageName = statusBarNotification.getPackageName();
        entry.groupSummary = (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0;
        entry.hasContentIntent = notification.contentIntent != null;
        entry.contentIntent = notification.contentIntent;
        entry.when = notification.when;
        boolean showWhen = false;
        // Uses the raw extras key for the messages array. The flag only records whether the array
        // is present, not how many messages it holds.
        entry.hasMessages = notification.extras.getParcelableArray("android.messages") != null;
        entry.flags = notification.flags;
        entry.ongoing = (entry.flags & Notification.FLAG_NO_CLEAR) != 0;

        boolean hasActions = false;
        if (notification.actions != null && notification.actions.length > 0) {
            hasActions = true;
        }
        entry.hasActions = hasActions;

        // When the notification has no actions of its own, falls back to the actions of its
        // wearable extension and copies them into an array of the same length.
        if (!entry.hasActions) {
            List<Notification.Action> wearableActions = new Notification.WearableExtender(notification).getActions();
            if (wearableActions != null && wearableActions.size() > 0) {
                entry.actions = new Notification.Action[wearableActions.size()];
                int index = 0;
                for (Notification.Action action : wearableActions) {
                    entry.actions[index++] = action;
                }
                entry.hasActions = true;
            }
        } else {
            entry.actions = notification.actions;
        }

        // The timestamp is shown only if the notification asks for it and `when` is positive.
        // Later this decides whether `time` uses `when` or the post time.
        if (notification.extras.getBoolean(Notification.EXTRA_SHOW_WHEN, false) && entry.when > 0) {
            showWhen = true;
        }
        entry.showWhen = showWhen;

        entry.autoCancel = (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
        // Detects a media notification by comparing its template extra with the MediaStyle class
        // name. Which style class built the notification does not matter.
        entry.media = Notification.MediaStyle.class.getName().equals(notification.extras.getString(Notification.EXTRA_TEMPLATE));
        entry.clearable = statusBarNotification.isClearable();

        if (entry.media) {
            MediaSession.Token token = (MediaSession.Token) notification.extras.get(Notification.EXTRA_MEDIA_SESSION);
            if (token != null) {
                MediaController controller = new MediaController(context, token);
                PlaybackState playbackState = controller.getPlaybackState();
                if (playbackState != null) {
                    entry.playbackState = playbackState.getState();
                    // On Android 13 and later, a media entry that is paused or stopped is marked
                    // clearable, even if the status bar reported it as not clearable.
                    if (entry.playbackState != PlaybackState.STATE_PLAYING) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            entry.clearable = true;
                        }
                    }
                    // Build transport buttons from the session when the notification has no actions
                    if (entry.actions == null) {
                        entry.mediaActionCount = 0;

                        List<PlaybackState.CustomAction> customActions = playbackState.getCustomActions();

                        // First counts how many of previous, play/pause and next the session
                        // supports. Custom actions are added to get the array size. Example: a
                        // session supports previous and next and has 2 custom actions, so size is
                        // 4 and the array holds previous, next, custom 1, custom 2.
                        for (int j = 0; j < 3; j++) {
                            long stateActions = playbackState.getActions();
                            if ((actionMasks[j] & stateActions) != 0) {
                                entry.mediaActionCount++;
                            }
                        }

                        int size = entry.mediaActionCount;
                        if (customActions != null) {
                            size += customActions.size();
                        }

                        Notification.Action[] mediaActions;
                        if (size == 0) {
                            mediaActions = null;
                        } else {
                            mediaActions = new Notification.Action[size];
                            int actionIndex = 0;
                            for (int j = 0; j < 3; j++) {
                                int commandId = commandIds[j];
                                long stateActions = playbackState.getActions();
                                if ((actionMasks[j] & stateActions) != 0) {
                                    Intent intent = new Intent(context, NotificationsReceiver.class);
                                    // The action string joins the notification hash code and the
                                    // command id. With request code 0 for every broadcast, this
                                    // keeps each button's PendingIntent distinct.
                                    // FLAG_CANCEL_CURRENT replaces an older intent that has the
                                    // same action.
                                    intent.setAction("notificationbutton.itemclick_" + entry.notification.hashCode() + "_" + commandId);
                                    intent.putExtra("COMMAND", commandId);
                                    intent.putExtra(Notification.EXTRA_MEDIA_SESSION, token);
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                    // Command 0 shows a pause icon while playing and a play icon
                                    // otherwise. The other commands use the icon at the same index
                                    // in actionIcons.
                                    Icon icon = Icon.createWithResource(context, commandId == 0 ? entry.playbackState == PlaybackState.STATE_PLAYING ? R.drawable.baseline_pause_24 : R.drawable.baseline_play_arrow_24 : actionIcons[j]);
                                    mediaActions[actionIndex++] = new Notification.Action.Builder(icon, "B", pendingIntent).build();
                                }
                            }

                            if (customActions != null && customActions.size() > 0) {
                                for (PlaybackState.CustomAction customAction : customActions) {
                                    Intent intent = new Intent(context, NotificationsReceiver.class);
                                    intent.setAction("notificationbutton.itemclick_" + entry.notification.hashCode() + "_" + customAction.getAction());
                                    // Custom actions all carry command 3 and the CustomAction
                                    // itself. Their action string ends with the custom action
                                    // name, so the intents stay distinct.
                                    intent.putExtra("COMMAND", 3);
                                    intent.putExtra("CUSTOMACTION", customAction);
                                    intent.putExtra(Notification.EXTRA_MEDIA_SESSION, token);
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                    Icon icon = Icon.createWithResource(context, customAction.getIcon());
                                    mediaActions[actionIndex++] = new Notification.Action.Builder(icon, customAction.getName(), pendingIntent).build();
                                }
                            }
                        }

                        entry.actions = mediaActions;
                        // Recomputed because mediaActions is null when the session supports none
                        // of the three controls and has no custom actions.
                        entry.hasActions = (entry.actions != null && entry.actions.length > 0);
                    }
                }

                // Metadata is read even when there is no playback state, so album art and the
                // up-next line do not depend on it.
                MediaMetadata metadata = controller.getMetadata();
                if (metadata != null) {
                    Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    if (albumArt != null) {
                        entry.largeIcon = albumArt;
                    }
                    String mediaId = metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID);
                    List<MediaSession.QueueItem> queue = controller.getQueue();
                    if (queue != null && queue.size() > 0) {
                        // Find the queue item after the current one, wrapping to the start
                        MediaSession.QueueItem nextElement = null;
                        if (!NotificationUtils.isEmpty(mediaId)) {
                            int queueIndex = 0;
                            for (MediaSession.QueueItem queueItem : queue) {
                                MediaDescription description = queueItem.getDescription();
                                if (description != null && !NotificationUtils.isEmpty(description.getMediaId()) && description.getMediaId().equals(mediaId)) {
                                    if (queueIndex + 1 < queue.size()) {
                                        nextElement = queue.get(queueIndex + 1);
                                        break;
                                    }
                                    if (queue.size() > 1) {
                                        nextElement = queue.get(0);
                                        break;
                                    }
                                }
                                queueIndex++;
                            }
                        }
                        if (nextElement != null && nextElement.getDescription() != null) {
                            MediaDescription nextDescription = nextElement.getDescription();
                            // Title and subtitle of the next item go through appendSequence into
                            // mediaText, and the localized "next" string is placed before them.
                            // Only a non-empty result adds the single queue button in
                            // extraActions, with action suffix 4 and the MEDIAITEMS extra.
                            entry.mediaText = NotificationUtils.appendSequence(entry.mediaText, nextDescription.getTitle());
                            entry.mediaText = NotificationUtils.appendSequence(entry.mediaText, nextDescription.getSubtitle());
                            if (!NotificationUtils.isEmpty(entry.mediaText)) {
                                entry.mediaText = NotificationUtils.getStringSafe(context, R.string.next) + entry.mediaText;
                                if (entry.media) {
                                    Notification.Action[] mediaActions = new Notification.Action[1];
                                    Intent intent = new Intent(context, NotificationsReceiver.class);
                                    intent.setAction("notificationbutton.itemclick_" + entry.notification.hashCode() + "_4");
                                    intent.putExtra("MEDIAITEMS", true);
                                    intent.putExtra(Notification.EXTRA_MEDIA_SESSION, token);
                                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                                    Icon icon = Icon.createWithResource(context, R.drawable.baseline_playlist_play_24);
                                    mediaActions[0] = new Notification.Action.Builder(icon, "C", pendingIntent).build();
                                    entry.extraActions = mediaActions;
                                }
                            }
                        }
                    }
                }
            }
        }

        entry.useBackgroundColor = notification.extras.getBoolean(Notification.EXTRA_COLORIZED, false);
        entry.groupKey = statusBarNotification.getGroupKey();
        entry.color = notification.color;

        if (!entry.media) {
            // Media entries keep their default duration. Others take the progress maximum, with -1
            // when it is missing, and read the position only when the maximum is positive.
            entry.durationSeconds = notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX, -1);
        }
        if (entry.durationSeconds > 0) {
            entry.positionSeconds = notification.extras.getInt(Notification.EXTRA_PROGRESS, -1);
        }

        // Title order is: the conversation title if present; else, when a self display name
        // exists, the first message sender that differs from it; else the title from titleKeys. An
        // empty result falls back to that title from titleKeys.
        String title = NotificationUtils.getNotificationText(notification, titleKeys, false);
        entry.title = title;
        if (entry.notification.extras != null) {
            title = entry.notification.extras.getString(Notification.EXTRA_CONVERSATION_TITLE);
            if (title == null) {
                String displayName = entry.notification.extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME);
                if (displayName != null) {
                    Parcelable[] messages = entry.notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
                    if (messages != null) {
                        for (Parcelable message : messages) {
                            Notification.MessagingStyle.Message messageObj = NotificationUtils.bundleToMessage((Bundle) message);
                            if (messageObj != null && messageObj.getSender() != null && !messageObj.getSender().equals(displayName)) {
                                title = messageObj.getSender().toString();
                                break;
                            }
                        }
                    }
                }
            }
            if (NotificationUtils.isEmpty(title)) {
                title = entry.title;
            }
        }
        entry.title = title;

        // From here `title` is reused as the last sender written. A header is emitted only when
        // the sender changes, so a first message from the sender that matches the entry title gets
        // no header. Example: messages from X, X, Y give "<b>X</b><br>m1", a small double break,
        // "m2", a small double break, "<b>Y</b><br>m3". entry.title was already set and does not
        // change.
        String htmlText = null;
        if (entry.notification.extras != null) {
            String participantsText = "";
            String selfDisplayName = entry.notification.extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME);
            Parcelable[] messages = entry.notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
            if (messages != null) {
                for (Parcelable message : messages) {
                    Notification.MessagingStyle.Message messageObj = NotificationUtils.bundleToMessage((Bundle) message);
                    if (messageObj != null) {
                        CharSequence text = messageObj.getText();
                        CharSequence name = messageObj.getSender();
                        if (name == null) {
                            name = "";
                        }
                        if (text == null) {
                            text = "";
                        }
                        if (participantsText.length() > 0) {
                            participantsText = participantsText + "<small><br><br></small>";
                        }
                        // Sender header only when the sender changes
                        if (!name.equals(title)) {
                            title = name.toString();
                            // Sender names of one character or less, including empty ones, are
                            // replaced by the self display name in bold with a colon when one
                            // exists. If none exists, no header is written for them.
                            if (name.toString().length() > 1) {
                                name = "<b>" + name + "</b><br>";
                            } else if (selfDisplayName != null) {
                                name = "<b>" + selfDisplayName + ":</b> ";
                            }
                            participantsText = participantsText + name;
                        }
                        participantsText = participantsText + text.toString().trim();
                    }
                }
                if (!NotificationUtils.isEmpty(participantsText)) {
                    // Newlines inside message text become <br> so that Html.fromHtml keeps the
                    // line breaks.
                    htmlText = participantsText.replace("\n", "<br>");
                }
            }
        }

        // When message HTML was built, the parsed styled text is kept and its plain string is used
        // as the text. Otherwise the plain EXTRA_TEXT is used.
        String notificationText = htmlText;
        if (NotificationUtils.isEmpty(notificationText)) {
            notificationText = NotificationUtils.getNotificationText(notification, new String[]{Notification.EXTRA_TEXT}, true);
        } else {
            entry.styledText = Html.fromHtml(notificationText, Html.FROM_HTML_MODE_LEGACY);
            notificationText = entry.styledText.toString();
        }

        entry.text = NotificationUtils.nullIfEmptyOrEqual(notificationText, entry.title);

        // Subtext, info text, text lines and big text are read only when no styled message text
        // was produced. Message notifications therefore show the merged conversation instead.
        if (entry.styledText == null || entry.styledText.length() == 0) {
            String textLines = null;
            CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (lines != null && lines.length > 0) {
                textLines = "";
                int lineIndex = 0;
                // Joins the non-null inbox lines, each trimmed, with newlines. Null lines are
                // skipped without leaving an empty line.
                while (lineIndex < lines.length) {
                    if (lines[lineIndex] != null) {
                        if (textLines.length() > 0) {
                            textLines = textLines + "\n";
                        }
                        textLines = textLines + lines[lineIndex].toString().trim();
                    }
                    lineIndex++;
                }
            }
            if (!entry.media) {
                entry.subText = NotificationUtils.nullIfEmptyOrEqual(NotificationUtils.getNotificationText(notification, new String[]{Notification.EXTRA_SUB_TEXT}, true), notificationText);
            }
            entry.infoText = NotificationUtils.nullIfEmptyOrEqual(NotificationUtils.getNotificationText(notification, infoTextKeys, true), entry.subText);

            // Purely numeric info text is dropped
            if (!NotificationUtils.isEmpty(entry.infoText)) {
                // Example: info text "12" parses as a long and is dropped, while "12 new" throws,
                // and the catch keeps it.
                try {
                    Long.parseLong(entry.infoText);
                    entry.infoText = null;
                } catch (Exception ignored) {
                }
            }
            if (textLines != null) {
                // If the joined lines already start with the main text, they replace it. Otherwise
                // they are appended after a newline, or used alone when there is no text.
                if (textLines.startsWith(notificationText)) {
                    entry.text = textLines;
                } else if (!NotificationUtils.isEmpty(entry.text)) {
                    entry.text += "\n" + textLines;
                } else {
                    entry.text = textLines;
                }
            }
            entry.bigText = NotificationUtils.getNotificationText(notification, new String[]{Notification.EXTRA_BIG_TEXT}, true);
        }
        entry.messages = notification.extras.getParcelableArray(Notification.EXTRA_MESSAGES);
        Bitmap rawPicture;
        // The picture is the bitmap extra, or else a bitmap drawn from the picture Icon, scaled to
        // 256 dp.
        if (notification.extras == null) {
            rawPicture = null;
        } else {
            rawPicture = (Bitmap) notification.extras.get(Notification.EXTRA_PICTURE);
            if (rawPicture == null) {
                Icon pictureIcon = (Icon) notification.extras.get(Notification.EXTRA_PICTURE_ICON);
                if (pictureIcon != null) {
                    rawPicture = NotificationUtils.drawableToBitmap(pictureIcon.loadDrawable(context));
                }
            }
        }
        entry.picture = NotificationUtils.scaleBitmap(rawPicture, pxPerDp * 256, false);

        // Fall back to the first image attached to a message
        if (entry.picture == null && entry.messages != null) {
            for (Parcelable message : entry.messages) {
                Notification.MessagingStyle.Message messageObj = NotificationUtils.bundleToMessage((Bundle) message);
                if (messageObj == null) {
                    continue;
                }
                String dataType = messageObj.getDataMimeType();
                if (dataType != null && dataType.startsWith("image/")) {
                    Uri imageUri = messageObj.getDataUri();
                    if (entry.picture == null && imageUri != null) {
                        Bitmap decodedImage = null;
                        try {
                            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
                            if (inputStream != null) {
                                decodedImage = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                            }
                        } catch (Exception ignored) {
                            decodedImage = null;
                        }
                        entry.picture = NotificationUtils.scaleBitmap(decodedImage, pxPerDp * 256, false);
                    }
                    break;
                }
            }
        }

        if (!entry.media) {
            // RemoteViews are cloned for non-media entries only, so the entry does not share view
            // objects with the live notification.
            entry.contentView = notification.contentView != null ? notification.contentView.clone() : null;
            entry.bigContentView = notification.bigContentView != null ? notification.bigContentView.clone() : null;
        }

        // For the package named in the check below, an entry with custom views and no text of any
        // kind is discarded by returning null. If it has text, its custom views are dropped so
        // that the text is shown.
        entry.emptyContent = NotificationUtils.isEmpty(entry.text) && NotificationUtils.isEmpty(entry.infoText) && NotificationUtils.isEmpty(entry.bigText) && NotificationUtils.isEmpty(entry.subText);
        if ((entry.contentView != null || entry.bigContentView != null) && NotificationUtils.containsDelimitedValue("com.amazon.dee.app", entry.packageName, ";")) {
            if (entry.emptyContent) {
                return null;
            }
            entry.contentView = null;
            entry.bigContentView = null;
        }

        // A media entry with album art takes its color from the art's average color instead of the
        // notification color.
        if (entry.media && entry.largeIcon != null) {
            entry.color = NotificationUtils.getAverageColor(entry.largeIcon);
        }

        long postTime = statusBarNotification.getPostTime();
        entry.postTime = postTime;
        // Example: showWhen true and when 1000 gives time 1000. When showWhen is false, or when is
        // 0, time is the post time.
        entry.time = (entry.showWhen && entry.when > 0) ? entry.when : postTime;

        // Album art from the session is kept only for media entries. Every other entry takes its
        // large icon from the notification and its raw icon from the big large-icon extra, falling
        // back to the normal large-icon extra.
        if (entry.largeIcon == null || !entry.media) {
            entry.largeIcon = notification.largeIcon;
            entry.largeIconRaw = notification.extras.get(Notification.EXTRA_LARGE_ICON_BIG);
            if (entry.largeIconRaw == null) {
                entry.largeIconRaw = notification.extras.get(Notification.EXTRA_LARGE_ICON);
            }
        }

        if (entry.largeIconRaw instanceof Bitmap) {
            // Only bitmap raw icons are scaled to 192 dp. A raw icon of any other type is stored
            // unchanged.
            entry.largeIconRaw = NotificationUtils.scaleBitmap((Bitmap) entry.largeIconRaw, pxPerDp * 192, false);
        }
        entry.largeIcon = NotificationUtils.scaleBitmap(entry.largeIcon, pxPerDp * 192, false);

        String packageName = entry.packageName;
        // "?" stays as the name when the package lookup throws, returns nothing, or finds the app
        // disabled.
        String appName = "?";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (Exception ignored) {
        }
        if (appInfo != null && appInfo.enabled) {
            CharSequence label = packageManager.getApplicationLabel(appInfo);
            if (label != null) {
                appName = label.toString();
            }
        }
        entry.appName = appName;

        // If no app icon can be obtained, the app's own launcher foreground is used. defaultColor
        // is then the average color of whichever icon was chosen.
        entry.appIcon = NotificationUtils.drawableToBitmap(NotificationUtils.getAppIcon(context, entry.packageName));
        if (entry.appIcon == null) {
            entry.appIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_foreground);
        }

        entry.defaultColor = NotificationUtils.getAverageColor(entry.appIcon);
        entry.indeterminate = notification.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE);
        // An indeterminate progress sets the duration to 1, so the entry counts as having progress
        // even without a maximum.
        if (entry.indeterminate) {
            entry.durationSeconds = 1;
        }
        return entry;
    }

    /**
     * Removes the first entry with a matching id and returns at once. Returning straight after
     * remove keeps the for-each loop from going on over a changed list.
     */
    public static void removeIntentEntry(long id) {
        if (intentEntries == null || intentEntries.size() == 0) {
            return;
        }
        for (Object entryObj : intentEntries) {
            IntentEntry entry = (IntentEntry) entryObj;
            if (entry.id == id) {
                intentEntries.remove(entry);
                return;
            }
        }
    }

    /**
     * One full rebuild of the shared list. Entries are first marked inactive, matched ones are
     * marked active again, new ones are added, and then the list is swept and sorted. Set
     * `refreshing` true for the whole pass; the method always ends by recording the time and
     * scheduling the update broadcast, even when the pass threw.
     */
    public final void refreshNotifications() {
        refreshing = true;
        SharedPreferences sharedPrefs = getSharedPreferences("preferences-main", Context.MODE_PRIVATE);
        boolean hideHistory = sharedPrefs.getBoolean("hidenotificationshistory", false);
        olderFirst = sharedPrefs.getBoolean("olderfirst", false);
        keepPinned = sharedPrefs.getBoolean("keeppinned", true);
        pinnedTop = sharedPrefs.getBoolean("pinnedtop", true);

        int historyHours = NotificationsHistory.historyHours;
        int newHistoryLength = sharedPrefs.getInt("historylength", 1);
        if (newHistoryLength > 24) {
            newHistoryLength = 24;
        }
        if (newHistoryLength < 1) {
            newHistoryLength = 1;
        }
        historyLength = newHistoryLength;

        // While Notifications is not in the foreground, every current entry's seenTime is moved up
        // to its time.
        if (!Notifications.foreground && notifications != null && notifications.size() != 0) {
            for (Object entryObj : notifications) {
                NotificationData entry = (NotificationData) entryObj;
                if (entry != null) {
                    entry.seenTime = entry.time;
                }
            }
        }
        if (notifications == null) {
            notifications = new ArrayList();
        }
        try {
            long currentTime;
            StatusBarNotification[] activeNotifications = getActiveNotifications();
            if (activeNotifications != null) {
                if (activeNotifications.length > 0) {
                    notificationsActive = true;
                }

                // The history database is opened only when history is shown. It stays open through
                // the loop because EntryUpdater runs for each new entry. The close calls below
                // depend on this same flag.
                if (!hideHistory) {
                    NotificationsDbHelper dbHelper = new NotificationsDbHelper(context);
                    databaseHelper = dbHelper;
                    database = dbHelper.getWritableDatabase();

                    // Prune old history at most every four hours
                    currentTime = System.currentTimeMillis();
                    if (currentTime - lastCleanTime > 14400000) {
                        lastCleanTime = currentTime;
                        // Example: historyLength 3 deletes rows dated more than 10,800,000 ms
                        // before now, except rows whose longdata1 is 1.
                        database.execSQL("DELETE FROM notifications WHERE longdata1<>1 AND date<" + (currentTime - (historyLength * 3600000)));
                    }
                }

                for (NotificationData entry : notifications) {
                    entry.active = false;
                }

                for (StatusBarNotification statusBarNotification : activeNotifications) {
                    Notification notification = statusBarNotification.getNotification();
                    // Notifications posted by this app itself are never mirrored.
                    if (notification != null && !"com.meltara.notificationbutton".equals(statusBarNotification.getPackageName())) {
                        NotificationData existingEntry = findByKey(statusBarNotification.getKey());

                        // The same key and post time mean the notification has not been reposted,
                        // so the entry is kept and only its group key, its actions when present,
                        // and its active flag are updated.
                        if (existingEntry != null && existingEntry.postTime == statusBarNotification.getPostTime()) {
                            if (existingEntry.groupKey != null && !existingEntry.groupKey.equals(statusBarNotification.getGroupKey())) {
                                existingEntry.groupKey = statusBarNotification.getGroupKey();
                            }
                            if (notification.actions != null) {
                                existingEntry.actions = notification.actions;
                            }
                            existingEntry.active = true;
                        } else {
                            // An entry that cannot be built is skipped; the rest of the pass goes on.
                            NotificationData newEntry = null;
                            try {
                                newEntry = createEntry(context, statusBarNotification);
                            } catch (Exception ignored) {
                            }
                            if (newEntry != null) {
                                newEntry.active = true;

                                // A repost under the same key gives a new entry that takes over
                                // seenTime and cache from the old one. The old entry stays
                                // inactive and is removed in the sweep below unless it is pinned.
                                if (existingEntry != null) {
                                    newEntry.seenTime = existingEntry.seenTime;
                                    newEntry.cache = existingEntry.cache;
                                } else {
                                    newEntry.seenTime = newEntry.time;
                                }

                                if (!hideHistory) {
                                    // The updater is called through run() directly, so its work
                                    // finishes before the entry is added to the list.
                                    EntryUpdater updater = new EntryUpdater(this, newEntry, (byte) 1, false);
                                    updater.run();
                                }

                                notifications.add(newEntry);

                                // When the conversation that ReplyText is tracking is rebuilt, its
                                // new text is broadcast along with the package name.
                                if (newEntry.hasMessages && newEntry.packageName.equals(ReplyText.packageName) && ReplyText.notificationKey != null && ReplyText.notificationKey.equals(newEntry.key)) {
                                    try {
                                        context.sendBroadcast(new Intent("notificationbutton.update_reply_text").putExtra("PACKAGENAME", newEntry.packageName).putExtra("TEXT", newEntry.text));
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (notifications != null) {
                for (int i = 0; i < notifications.size(); i++) {
                    NotificationData entry = notifications.get(i);
                    // Example: entries [a inactive, b active] remove a at i = 0, then i-- makes
                    // the loop look at index 0 again, now b, so no entry is skipped. Pictures of
                    // removed entries are recycled first.
                    if (!entry.active && !entry.pinned) {
                        if (entry.picture != null) {
                            entry.picture.recycle();
                        }
                        entry.picture = null;
                        notifications.remove(i--);
                    }
                }
                Collections.sort(notifications, new ItemComparator((byte) 1));
            }

            if (!hideHistory) {
                database.close();
                databaseHelper.close();
            }
        } catch (Exception ignored) {
            // A pass that fails after opening the history database still closes it.
            if (database != null && database.isOpen()) {
                database.close();
                databaseHelper.close();
            }
        }

        lastRefreshTime = System.currentTimeMillis();
        refreshing = false;
        scheduleTask(2, -1);
    }

    /**
     * Task 1 rebuilds the list and records when it ran. Task 2 only broadcasts that the list
     * changed and records no time.
     */
    public final void runTask(int task) {
        if (task == 1) {
            refreshNotifications();
            lastRunTimes[task] = System.currentTimeMillis();
        } else if (task == 2) {
            NotificationUtils.sendBroadcastAction(context, "notificationbutton.updatenotifications");
        }
    }

    /**
     * Group summary entries (FLAG_GROUP_SUMMARY) are ignored in the count. If no other entries of
     * the same package and group remain, apart from excludeKey, the last such entry is cancelled.
     * packageName and excludeKey must be non-null.
     */
    public final void cancelGroupIfEmpty(String packageName, String groupKey, String excludeKey) {
        // A null groupKey, or no entries, means there is nothing to count.
        if (groupKey == null || notifications == null || notifications.size() == 0) {
            return;
        }
        int entryCount = 0;
        String summaryKey = null;
        for (Object entryObj : notifications) {
            NotificationData entry = (NotificationData) entryObj;
            if (packageName.equals(entry.packageName) && !excludeKey.equals(entry.key) && groupKey.equals(entry.groupKey)) {
                if (!entry.groupSummary) {
                    entryCount++;
                } else {
                    summaryKey = entry.key;
                }
            }
        }
        // Example: a group holds a summary and one child, and the child's key is excludeKey. The
        // count is 0, so the summary is cancelled. A cancel failure is ignored.
        if (entryCount == 0 && summaryKey != null) {
            try {
                cancelNotification(summaryKey);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A delay of -1 means 500 ms. Pending messages for the task are removed first. The task then
     * runs at once if its last run is older than the delay plus 1 ms; otherwise it runs later
     * through the handler. Example: last run 10000, now 10300, delay 500 means 10000 is not below
     * 9799, so the task is posted for 500 ms later. Without a handler the task runs at once.
     */
    public final void scheduleTask(int task, int delay) {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(task);
            long currentTime = System.currentTimeMillis();
            if (lastRunTimes[task] < (currentTime - (delay == -1 ? 500 : delay)) - 1) {
                runTask(task);
            } else {
                refreshHandler.sendEmptyMessageDelayed(task, delay == -1 ? 500 : delay);
            }
        } else {
            runTask(task);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration config) {
        // Runs the dark-mode check on each configuration change, before the platform handles it.
        NotificationUtils.isDarkMode(this);
        super.onConfigurationChanged(config);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A static flag allows only one registration at a time across instances. It is set even
        // when registration throws, so onDestroy tries to unregister anyway.
        if (!receiverRegistered) {
            notificationReceiver = new NotificationReceiver(this, (byte) 1);
            IntentFilter filter = NotificationUtils.createIntentFilter(intentActions);
            try {
                NotificationUtils.registerReceiverCompat(context, notificationReceiver, filter);
            } catch (Exception ignored) {
            }
            receiverRegistered = true;
        }
        refreshHandler = new MessageHandler(this, this);
        // The handler and the scale must be set before the first scheduled refresh, because
        // scheduleTask and createEntry read them.
        scale = NotificationUtils.dpToPx(context, 1);
        SharedPreferences sharedPrefs = getSharedPreferences("preferences-main", Context.MODE_PRIVATE);
        fvtTime = sharedPrefs.getLong("fvt", 0);
        carModeSet = sharedPrefs.getStringSet("carmodehf", null);
        AppSettings.initialize(context);
        AppSettings.startNotificationService(getApplicationContext());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            try {
                context.unregisterReceiver(notificationReceiver);
            } catch (Exception ignored) {
            }
            receiverRegistered = false;
        }
    }

    @Override
    public final void onListenerConnected() {
        // Sets the last refresh time to 0 and schedules a refresh with a 1500 ms window once the
        // listener is connected.
        notificationsActive = false;
        lastRefreshTime = 0L;
        scheduleTask(1, 1500);
    }

    @Override
    public final void onListenerDisconnected() {
        // Disconnecting also schedules a refresh, but it does not reset lastRefreshTime.
        notificationsActive = false;
        scheduleTask(1, 1500);
    }

    @Override
    public final void onNotificationPosted(StatusBarNotification sbn) {
        // Any post, including this app's own, sets notificationsActive. Only posts from other apps
        // request a refresh in the default 500 ms window, so a burst of posts collapses into a few
        // refreshes.
        notificationsActive = true;
        if (!"com.meltara.notificationbutton".equals(sbn.getPackageName())) {
            scheduleTask(1, -1);
        }
    }

    @Override
    public final void onNotificationRemoved(StatusBarNotification statusBn) {
        // Removals follow the same rule as posts, so the inactive entry is swept out by the next
        // refresh unless it is pinned.
        notificationsActive = true;
        if (!"com.meltara.notificationbutton".equals(statusBn.getPackageName())) {
            scheduleTask(1, -1);
        }
    }
}
