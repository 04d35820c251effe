/*
 * Builds and fills the rows of a notification list. getView inflates a row or reuses one, keeps
 * its child views in an ItemViewHolder, and styles them from the shared settings object. It then
 * writes one entry's texts, icons, media progress, time, pin and close buttons into the row. It
 * ends by calling populateActions, which either embeds the notification's own RemoteViews or
 * builds a row of action buttons, each holding an Intent in its tag for the shared click listener.
 * createActionIntent and countClickActions support that step, and createPreviewBitmap draws a
 * sample button through the service's overlay view; clickListener, longClickListener, padding and
 * the size fields must be set before the first getView.
 */
package unnamed;

import app.ui.NotificationData;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.meltara.notificationbutton.ItemRelativeLayout;
import com.meltara.notificationbutton.MyProgressBar;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsListView;
import com.meltara.notificationbutton.NotificationsReceiver;
import com.meltara.notificationbutton.NotificationsService;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;
import com.meltara.notificationbutton.SquareImageView;

import app.ui.ButtonItem;
import app.ui.OverlayView;
import app.ui.NotificationsWindowClickListener;
import app.ui.NotificationListAdapter;
import app.ui.NotificationTag;
import app.ui.RoundedBackgroundDrawable;
import app.ui.TouchListener;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * One instance serves one list: it holds the inflater, the shared settings and the owning list and
 * adapter, and every row it builds points back at these through listeners and tags.
 */
public final class NotificationItemAdapter {
    /**
     * The four body text views of a row; populateActions hides all of them by id when a
     * notification's custom RemoteViews is embedded in their place.
     */
    public static final int[] textViewIds = new int[] {
            R.id.widget_infotext, R.id.widget_subtext, R.id.widget_text, R.id.widget_bigtext
    };

    public final Context              context;
    public final LayoutInflater       inflater;
    /**
     * Shared settings object, read for every style choice; getView also writes borderSize on it
     * for a moment and sets iconPixelSize on it when the left icon is off.
     */
    public final NotificationButtonWidget              settings;
    /**
     * May be null; getView then uses a zoom factor of 1.
     */
    public final NotificationsListView        listView;
    /**
     * May be null; then textScale is 1, no context-menu listener is attached, and no swipe state
     * is set up for the row.
     */
    public final NotificationListAdapter host;
    /**
     * Left and right padding given to each newly inflated row; rows already built keep the value
     * they got.
     */
    public       int                  padding;
    /**
     * Base unit for title, time, app-name and icon sizes; e.g. 10 with a title zoom level of 100
     * gives a title size of 12.
     */
    public       int                  baseSize      = 10;
    /**
     * Base unit for the body texts, and also the size compared with the main text to decide
     * whether sizes must be applied again.
     */
    public       int                  textBaseSize  = 10;
    /**
     * Recomputed at the start of each bind from host.density.
     */
    public       float                textScale;
    /**
     * Attached to the row and its media-next view at inflation, and to action buttons when they
     * are first inflated, so it must be set before the first getView; close and pin buttons get it
     * again on every bind.
     */
    public       NotificationsWindowClickListener clickListener;
    /**
     * Attached only to action buttons, at the moment populateActions first inflates them.
     */
    public       ContextMenuLongClickListener   longClickListener;
    /**
     * Created lazily by createPreviewBitmap with displayMode 0 and kept for later calls.
     */
    public OverlayView previewRenderer;

    public NotificationItemAdapter(Context context,
                                   NotificationButtonWidget settings,
                                   NotificationsListView listView,
                                   NotificationListAdapter host) {
        this.settings = settings;
        this.context = context;
        this.listView = listView;
        this.host = host;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Counts the click responses registered in the private action list of the remote views.
     */
    public static int countClickActions(NotificationData data, RemoteViews contentView) {
        // A null view has no click responses, so 0 lets populateActions compare the result with
        // the action count directly.
        if (contentView == null) {
            return 0;
        }
        int count = 0;
        try {
            // Reads the private mActions list of RemoteViews by reflection and matches entries by
            // class name; any failure lands in the empty catch and returns the count reached so
            // far, 0 if the field was not found.
            Field mActions = contentView.getClass().getDeclaredField("mActions");
            mActions.setAccessible(true);
            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) mActions.get(contentView);
            if (actions != null) {
                for (Parcelable p : actions) {
                    // Only SetOnClickResponse entries count; e.g. a list with two text setters and
                    // three click responses gives 3.
                    if (p.getClass().getName().equals("android.widget.RemoteViews$SetOnClickResponse")) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Returns the PendingIntent that a list button fires for one action. With a remote input it is
     * replaced by an activity intent for ReplyText carrying the action title, the input label and
     * the entry's text, title, key and colour. Without one, a present actionIntent is replaced by
     * a broadcast to NotificationsReceiver carrying position, key and action index. With neither,
     * the action's own intent, null here, is returned unchanged.
     */
    public final PendingIntent createActionIntent(NotificationTag entry, Notification.Action act, int position,
                                                  int actionPos) {
        PendingIntent pi = act.actionIntent;
        RemoteInput[] remoteInputs = act.getRemoteInputs();
        // Only the first RemoteInput is read; its label is sent as the OK text.
        if (remoteInputs != null && remoteInputs[0] != null) {
            Intent notificationIntent = new Intent(context, ReplyText.class);
            // The action string holds the data hash and actionPos, so each reply action of an
            // entry gets its own PendingIntent; FLAG_UPDATE_CURRENT refreshes its extras.
            notificationIntent.setAction("REPLY" + entry.data.hashCode() + "_" + actionPos);
            notificationIntent.putExtra("TITLE", act.title);
            notificationIntent.putExtra("OK", remoteInputs[0].getLabel());
            notificationIntent.putExtra("POSITION", position);
            notificationIntent.putExtra("ACTION", actionPos);
            notificationIntent.putExtra("BUTTON", settings.buttonId);
            notificationIntent.putExtra("PACKAGENAME", entry.data.packageName);
            notificationIntent.putExtra("TEXT2", entry.data.text);
            notificationIntent.putExtra("HEADER", entry.data.title);
            notificationIntent.putExtra("KEY", entry.data.key);
            notificationIntent.putExtra("COLOR", entry.data.color);
            // Request code 1 is the same for every intent built here, so the action string alone
            // decides which PendingIntent is reused.
            pi = PendingIntent.getActivity(context, 1, notificationIntent
                    , PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (act.actionIntent != null) {
            Intent intent = new Intent(context, NotificationsReceiver.class);
            // Same hash-and-index scheme as the reply branch; e.g. hash 42 and action 2 give the
            // suffix 42__2.
            intent.setAction(
                    "notificationbutton.notificationitemaction_" + entry.data.hashCode() + "__" +
                            actionPos);
            intent.putExtra("POSITION", position);
            intent.putExtra("KEY", entry.data.key);
            intent.putExtra("ACTION", actionPos);
            pi = PendingIntent.getBroadcast(context, 1, intent,
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // pi stays act.actionIntent when neither branch ran.
        return pi;
    }

    /**
     * Draws a sample button into a square bitmap for a settings preview, and returns null while
     * the service's overlay view does not exist. Fixed demo values (count 9999, 7 items, 1 new,
     * progress 0.7) are set after the live button state is copied, so the preview follows the
     * current look but not the live counts.
     */
    public final Bitmap createPreviewBitmap() {
        if (NotificationsService.overlayView == null) {
            return null;
        }
        NotificationButtonWidget s = settings;
        int backgroundColor = s.darkTheme ? 0xff202020 : 0xffffffff;
        // Side length in pixels; e.g. a scale of 3 gives a 150 by 150 bitmap filled with the theme
        // background colour.
        int size = NLService.scale * 50;
        RectF rect = new RectF(0, 0, size, size);
        Bitmap bitmap = OverlayView.createBitmap(rect, backgroundColor, size);
        Canvas canvas = new Canvas(bitmap);
        if (previewRenderer == null) {
            previewRenderer = new OverlayView(context);
            previewRenderer.displayMode = 0;
        }
        ButtonItem be = new ButtonItem();
        NotificationsService.copyButtonState(be, settings);
        be.position = 0;
        be.count = 9999;
        be.previousCount = 0;
        be.itemCount = 7;
        be.newCount = 1;
        be.progress = 0.7f;
        be.duration = 100L;
        final Resources res = context.getResources();
        // Emoticon mode uses a bundled bitmap; otherwise the preview icon drawable is converted to
        // a bitmap and rounded to OverlayView.buttonSize.
        be.icon = s.useEmoticon ?
                BitmapFactory.decodeResource(res, R.drawable.emo_im_happy) :
                s.createRoundBitmap(NotificationUtils.drawableToBitmap(
                        res.getDrawable(R.mipmap.preview_icon_round, context.getTheme())),
                        0, true, true, OverlayView.buttonSize);
        // With showNumberOfNew the badge shows newCount 1, otherwise itemCount 7.
        be.displayCount = s.showNumberOfNew ? be.newCount : be.itemCount;
        // Drawing goes through the service's overlay view, so the preview uses the same renderer
        // as the real button.
        NotificationsService.overlayView.drawButton(canvas, rect, be, false, true);
        return bitmap;
    }

    /**
     * Binds list row position to a view, reusing view when one is given. A new view is inflated
     * and its holder built once, with layout choices taken from the settings at that moment; a
     * reused view only gets its sizes checked and its content rewritten. The entry comes from
     * settings.items at position.
     */
    public final View getView(View view, int position) {
        ItemViewHolder holder;
        View returnValue;
        NotificationListAdapter host = this.host;
        final NotificationButtonWidget s = this.settings;
        if (view == null) {
            returnValue = inflater.inflate(R.layout.item_notification, null);
            // Vertical padding is 4 × NLService.scale, e.g. 12 px at scale 3.
            returnValue.setPadding(padding, 4 * NLService.scale, padding, 4 * NLService.scale);
            returnValue.setEnabled(false);
            holder = new ItemViewHolder();
            // Eight slots cap the action buttons and dividers a row can show; populateActions
            // fills them lazily and reuses them on later binds.
            holder.buttonViews = new ViewGroup[8];
            holder.dividerViews = new ViewGroup[8];
            holder.itemView = returnValue;
            holder.text = returnValue.findViewById(R.id.widget_text);
            holder.infoText = returnValue.findViewById(R.id.widget_infotext);
            holder.subText = returnValue.findViewById(R.id.widget_subtext);
            holder.bigText = returnValue.findViewById(R.id.widget_bigtext);
            holder.titleView = returnValue.findViewById(R.id.widget_item_title);
            // The noheader time view is used only when the app name is hidden and the date is
            // shown; the check below hides it in every other case.
            holder.timeView = returnValue.findViewById(
                    (s.hideAppName && !s.hideDate) ? R.id.widget_item_time_noheader :
                            R.id.widget_item_time);
            holder.mediaLeft = returnValue.findViewById(R.id.widget_item_mediatimeleft);
            holder.mediaRight = returnValue.findViewById(R.id.widget_item_mediatimeright);
            if (!s.hideAppName || s.hideDate) {
                NotificationUtils.setVisibilityById(returnValue, -1, new int[] {R.id.widget_item_time_noheader},
                        View.GONE);
            }
            holder.appName = returnValue.findViewById(R.id.widget_item_appname);
            holder.widget = returnValue.findViewById(R.id.widget);
            holder.picture = returnValue.findViewById(s.leftIcon ? R.id.widget_picture_with_left_icon
                    : R.id.widget_picture);
            holder.picture.setSquare(false);
            holder.picture.setupPaint(Math.round(12 * s.density));
            // The two small-icon fields swap ids with hideAppName: with the app name hidden,
            // smallIconRight is the right-id view; otherwise smallIconRight holds the left-id view
            // and smallIconLeft the right one.
            holder.smallIconRight = returnValue.findViewById(
                    s.hideAppName ? R.id.widget_item_notificationiconsmall_right :
                            R.id.widget_item_notificationiconsmall_left);
            holder.smallIconLeft = returnValue.findViewById(
                    !s.hideAppName ? R.id.widget_item_notificationiconsmall_right :
                            R.id.widget_item_notificationiconsmall_left);
            holder.smallIconRight.setCircle(true);
            holder.smallIconLeft.setCircle(true);
            holder.mediaNext = returnValue.findViewById(R.id.widget_item_medianext);
            holder.mediaNext.setOnClickListener(clickListener);
            holder.appIconSmall = returnValue.findViewById(
                    s.leftIcon ? R.id.widget_appicon : R.id.widget_app_icon_small);
            holder.appIconSmall.setSquare(true);
            // Small app icon size; e.g. baseSize 10, scale 3 and appNameZoomLevel 100 give 36 px.
            // In left-icon mode it is 30% of iconPixelSize instead, so 192 gives round(57.6) = 58.
            final float appIconBaseSize = baseSize * 1.2f * NLService.scale;
            int smallAppIconSize = Math.round(s.appNameZoomLevel / 100f * appIconBaseSize);
            if (s.leftIcon) {
                smallAppIconSize = Math.round(0.3f * s.iconPixelSize);
            }
            holder.appIconSmall.setMaxSize(smallAppIconSize);
            // In left-icon mode the app icon lives in widget_appicon, so the default small slot is
            // hidden.
            if (s.leftIcon) {
                returnValue.findViewById(R.id.widget_app_icon_small).setVisibility(View.GONE);
            }
            holder.titleSection = returnValue.findViewById(R.id.widget_titlesection);
            holder.closeSpace = returnValue.findViewById(R.id.widget_closespace);
            MyProgressBar bar = returnValue.findViewById(R.id.widget_progress);
            holder.progressBar = bar;
            // Dark theme takes entries 2 and 0 of progressBarColors for fill and track, light
            // theme 3 and 1; the bar's own view background is cleared so only these colours show.
            int progressColor = NotificationUtils.getColorFromList(s.darkTheme ? 2 : 3, s.progressBarColors);
            int trackColor = NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.progressBarColors);
            bar.fillColor = progressColor;
            bar.setBackgroundColor(0);
            bar.backgroundColor = trackColor;
            // The bar handles its own touches and holds the two media time labels, which it can
            // then update itself.
            bar.setOnTouchListener(bar);
            holder.progressBar.timeLabel = holder.mediaLeft;
            holder.progressBar.durationLabel = holder.mediaRight;
            holder.contentView = returnValue.findViewById(R.id.widget_contentview);
            holder.line2 = returnValue.findViewById(R.id.widget_line2);
            holder.oneRow = returnValue.findViewById(R.id.widget_onerow);
            holder.image = returnValue.findViewById(R.id.widget_image);
            // The large left image is capped at iconPixelSize and drawn as a circle when
            // roundImage is set or left-icon mode is off.
            holder.image.setMaxSize(s.iconPixelSize);
            holder.image.setCircle(s.roundImage || !s.leftIcon);
            holder.image.setSquare(true);
            holder.image.setupPaint(Math.round(12 * NLService.scale));
            TextView[] views = new TextView[] {
                    holder.text, holder.subText, holder.infoText, holder.bigText,
            };
            int gravity = 0;
            // textAlignment 0, 1 and 2 map to centre, left and right; any other value leaves
            // gravity 0.
            switch (s.textAlignment) {
                case 0:
                    gravity = Gravity.CENTER;
                    break;
                case 1:
                    gravity = Gravity.LEFT;
                    break;
                case 2:
                    gravity = Gravity.RIGHT;
                    break;
            }
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null) {
                    views[i].setGravity(gravity);
                }
            }
            views = new TextView[] {
                    holder.titleView,
            };
            gravity = 0;
            // Same mapping for the title view, taken from titleAlignment.
            switch (s.titleAlignment) {
                case 0:
                    gravity = Gravity.CENTER;
                    break;
                case 1:
                    gravity = Gravity.LEFT;
                    break;
                case 2:
                    gravity = Gravity.RIGHT;
                    break;
            }
            if (views[0] != null) {
                views[0].setGravity(gravity);
            }
            // multiLineTitle lets the title wrap; without it the layout's own line setting stays.
            if (s.multiLineTitle) {
                views = new TextView[] {
                        holder.titleView,
                };
                if (views[0] != null) {
                    views[0].setSingleLine(false);
                }
            }
            // hideTexts removes all four body texts for the life of this view.
            NotificationUtils.setAllVisibility(
                    new View[] {holder.text, holder.subText, holder.infoText, holder.bigText},
                    s.hideTexts ? View.GONE : View.VISIBLE);
            NotificationUtils.setAllVisibility(new View[] {holder.image}, s.leftIcon ? View.VISIBLE : View.GONE);
            if (!s.leftIcon) {
                // Notification icon size; e.g. baseSize 10, scale 3 and titleZoomLevel 100 give 10
                // × 3 × 1.35 = 40.5, rounded to 41 px.
                int notificationIconSize = Math.round(
                        baseSize * NLService.scale * 1.35f * s.titleZoomLevel / 100f);
                holder.smallIconRight.setMaxSize(notificationIconSize);
                holder.smallIconLeft.setMaxSize(notificationIconSize);
                NotificationUtils.setVisibilityById(holder.smallIconLeft, -1, null,
                        s.titleAlignment == 0 ? View.VISIBLE : View.GONE);
            }
            // Both small icons are hidden in left-icon mode and shown otherwise; smallIconRight's
            // visibility is set again on each bind.
            NotificationUtils.setAllVisibility(new View[] {holder.smallIconRight, holder.smallIconLeft},
                    s.leftIcon ? View.GONE : View.VISIBLE);
            NotificationUtils.setAllVisibility(new View[] {holder.appIconSmall},
                    (s.leftIcon && s.hideAppIcon) ? View.GONE : View.VISIBLE);
            // Each row gets its own background drawable, so the overlay and stroke colours set
            // while binding stay with this row.
            holder.background = new RoundedBackgroundDrawable(s.itemBackgroundType);
            String ownItemColors =s.ownItemColors;
            holder.background.applyColors(ownItemColors, s.darkTheme);
            holder.background.radius = s.itemCorners * NLService.scale;
            // Item padding grows with the corner radius and entry 5 of ownItemColors; e.g. corners
            // 10, entry 1 and scale 3 give pad 10 and round((2 + 10) × 3 / 1.7) = 21 px on every
            // side.
            float pad = NotificationUtils.getIntFromList(5, ownItemColors) * 2 + 8;
            int itemPadding = Math.round((s.itemCorners / 5f + pad) * NLService.scale / 1.7f);
            holder.widget.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            holder.widget.setBackground(holder.background);
            holder.widget.setCornerRadius(s.itemCorners);
            TextView[] textViews =
                    new TextView[] {holder.text, holder.infoText, holder.bigText, holder.subText};
            // maxLines 0 means no limit and becomes 255.
            int maxLines = s.maxLines;
            if (maxLines == 0) {
                maxLines = 255;
            }
            for (TextView t : textViews) {
                t.setMaxLines(maxLines);
            }
            holder.widget.setOnClickListener(clickListener);
            // Without a host adapter, rows get no context-menu listener.
            if (host != null) {
                holder.widget.setOnCreateContextMenuListener(host.clickHandler);
            }
            // The holder travels in the view's tag, and the reuse branch reads it back from there.
            returnValue.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
            returnValue = view;
        }
        // textScale and zoomScale fall back to 1 without a host or list.
        textScale = host == null ? 1 : host.density;
        float zoomScale = listView == null ? 1 : listView.scaleFactor;
        // Sizes are applied again only when the main text's size differs from textScale ×
        // textBaseSize. With textBaseSize 10 and zoom 1 the body gets 10, info 8, big 10 and sub
        // 9; with zoom levels of 100 the title gets 12, time 10, app name 11 and the media times
        // 8.5.
        if (holder.text.getTextSize() != textScale * textBaseSize * 1) {
            NotificationUtils.setAllTextSizes(new TextView[] {holder.text}, textBaseSize * zoomScale * 1);
            NotificationUtils.setAllTextSizes(new TextView[] {holder.infoText}, textBaseSize * zoomScale * 0.8f);
            NotificationUtils.setAllTextSizes(new TextView[] {holder.bigText}, textBaseSize * zoomScale * 1);
            NotificationUtils.setAllTextSizes(new TextView[] {holder.subText}, textBaseSize * zoomScale * 0.9f);
            NotificationUtils.setAllTextSizes(new TextView[] {holder.titleView},
                    s.titleZoomLevel / 100f * (baseSize * zoomScale * 1.2f));
            NotificationUtils.setAllTextSizes(new TextView[] {holder.timeView},
                    s.timeZoomLevel / 100f * (baseSize * zoomScale * 1f));
            NotificationUtils.setAllTextSizes(new TextView[] {holder.appName},
                    s.appNameZoomLevel / 100f * (baseSize * zoomScale * 1.1f));
            NotificationUtils.setAllTextSizes(new TextView[] {holder.mediaLeft, holder.mediaRight},
                    s.timeZoomLevel / 100f * (baseSize * zoomScale * 0.85f));
        }
        // entry.position, not this list position, is what the intents below send as POSITION.
        NotificationTag entry = s.items.get(position);
        // color 0 means the entry has no own colour, so its default colour is used.
        int color = entry.data.color == 0 ? entry.data.defaultColor :
                entry.data.color;
        // Brightness is adjusted for the theme before this colour is used for texts, the title,
        // borders and the custom-content background.
        color = NotificationUtils.adjustColorBrightness(color, s.darkTheme);
        if (!s.hideTexts) {
            CharSequence styledText = entry.data.styledText;
            // mainText is the main text view, not titleView. It shows the
            // notification title, or the body text when the title is null.
            TextView mainText = holder.text;
            // A styled text takes precedence over the plain text; the view shows it when its
            // string is non-empty and is hidden otherwise.
            if (styledText != null) {
                String text = styledText.toString();
                if (text != null && text.length() > 0) {
                    if (mainText != null) {
                        if (styledText.length() == 0) {
                            mainText.setVisibility(View.GONE);
                        } else {
                            mainText.setText(styledText);
                            mainText.setVisibility(View.VISIBLE);
                        }
                    }
                    NotificationUtils.setVisibilityById(mainText, -1, null, View.VISIBLE);
                } else {
                    NotificationUtils.setVisibilityById(mainText, -1, null, View.GONE);
                }
            } else {
                NotificationUtils.showTextIfChanged(mainText, -1, entry.data.text, null);
            }
            // hideSubText passes null instead of the sub text.
            NotificationUtils.showTextIfChanged(holder.subText, -1, !s.hideSubText ? entry.data.subText : null,
                    null);
            NotificationUtils.showTextIfChanged(holder.infoText, -1, entry.data.infoText, null);
            // Body texts take the notification colour when useNotificationColor is set, else entry
            // 1 (light) or 0 (dark) of textColors; the same index rule picks from every colour
            // list below.
            NotificationUtils.setAllTextColors(
                    new TextView[] {holder.infoText, holder.bigText, mainText},
                    s.useNotificationColor ? color
                            : NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.textColors));
            NotificationUtils.setAllTextColors(new TextView[] {holder.subText},
                    NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.infoTextColors));
            String bigText = entry.data.bigText;
            String text = entry.data.text;
            boolean emptyText = text == null || text.length() == 0;
            // shortTexts drops the big text whenever a plain text exists.
            if (!emptyText && s.shortTexts) {
                bigText = null;
            }
            // Texts over 256 characters are cut to 256 plus "...", so a 300-character big text
            // shows 259 characters.
            String shownBigText = bigText == null || bigText.length() <= 256 ? bigText :
                    bigText.substring(0, 256) + "...";
            String shownText = entry.data.text;
            shownText = shownText == null || shownText.length() <= 256 ? shownText : shownText.substring(0, 256) + "...";
            // When the big text is shown and begins with the plain text, the main text view is
            // hidden so the same words do not appear twice.
            if (NotificationUtils.showTextIfChanged(holder.bigText, -1, shownBigText, shownText)) {
                String fullText = entry.data.text;
                if (fullText != null && bigText.startsWith(fullText)) {
                    NotificationUtils.setVisibilityById(holder.text, -1, null, View.GONE);
                }
            }
        }
        String headerText = entry.data.title;
        NotificationUtils.setTextOrVisibility(holder.titleView, -1, headerText, View.INVISIBLE);
        // With an empty title the whole title section is gone.
        NotificationUtils.setAllVisibility(new View[] {holder.titleSection},
                NotificationUtils.isEmpty(headerText) ? View.GONE : View.VISIBLE);
        if (!s.hidePics) {
            // hidePics hides the picture view; otherwise the entry picture is set on it.
            NotificationUtils.setImageBitmapOn(holder.picture, -1, entry.data.picture, true);
        } else {
            NotificationUtils.setAllVisibility(new View[] {holder.picture}, View.GONE);
        }
        // With the app name hidden, a missing notification icon falls back to the app icon.
        Bitmap icon = NotificationUtils.getNotificationIcon(context, entry.data);
        if (icon == null && s.hideAppName) {
            icon = entry.data.appIcon;
        }
        // For media with border colouring, the colour comes from the icon's average colour. &
        // binds tighter than |, so the alpha is forced to 0xf0; e.g. an adjusted 0xff336699
        // becomes 0xf0336699.
        if (entry.data.media && s.useNotificationColorBorder && icon != null) {
            color = 0xf0000000 | NotificationUtils.adjustColorBrightness(
                    NotificationUtils.getAverageColor(icon), s.darkTheme) & 0x00ffffff;
        }
        NotificationUtils.setAllTextColors(new TextView[] {holder.titleView},
                s.useNotificationColorForTitle ? color :
                        NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.titleColors));

        boolean isMedia = entry.data.media;
        int mediaTimeVisibility = View.GONE;
        if (isMedia) {
            // The session token from the notification extras gives live duration and position,
            // which are written back into entry.data so the time labels and progress bar read
            // them.
            MediaSession.Token token = (MediaSession.Token) entry.data.notification.extras.get(
                    Notification.EXTRA_MEDIA_SESSION);
            if (token != null) {
                MediaController mediaController = new MediaController(context, token);
                MediaMetadata metadata = mediaController.getMetadata();
                if (metadata != null) {
                    // Milliseconds to whole seconds; e.g. 215500 ms gives 215.
                    int duration = (int) (metadata.getLong(
                            MediaMetadata.METADATA_KEY_DURATION) / 1000L);
                    entry.data.durationSeconds = duration;
                }
                PlaybackState state = mediaController.getPlaybackState();
                if (state != null) {
                    entry.data.positionSeconds = (int) (state.getPosition() / 1000L);
                    int playbackState = entry.data.playbackState = state.getState();
                    MyProgressBar progressBar = holder.progressBar;
                    progressBar.playbackSpeed = state.getPlaybackSpeed();
                    progressBar.playbackState = playbackState;
                    // Transport controls are handed to the bar only when the duration is known.
                    if (entry.data.durationSeconds > 0) {
                        progressBar.transportControls = mediaController.getTransportControls();
                        progressBar.durationSeconds = entry.data.durationSeconds;
                    }
                }
            }
            // Both time labels are filled only when the duration is known; otherwise they get an
            // empty string.
            NotificationUtils.setTextOrVisibility(holder.mediaLeft, -1,
                    entry.data.durationSeconds > 0 ?
                            NotificationUtils.formatTimestamp(7, entry.data.positionSeconds, context, s.language) :
                            "", View.INVISIBLE);
            NotificationUtils.setTextOrVisibility(holder.mediaRight, -1,
                    entry.data.durationSeconds > 0 ?
                            NotificationUtils.formatTimestamp(7, entry.data.durationSeconds, context, s.language) : "",
                    View.INVISIBLE);
            NotificationUtils.setAllTextColors(new TextView[] {holder.mediaLeft, holder.mediaRight},
                    NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.timeColors));
            if (entry.data.durationSeconds > 0) {
                mediaTimeVisibility = View.VISIBLE;
            }
        }
        // Non-media rows, and media rows without a duration, hide the time labels.
        NotificationUtils.setVisibilityById(holder.mediaLeft, -1, null, mediaTimeVisibility);
        NotificationUtils.setVisibilityById(holder.mediaRight, -1, null, mediaTimeVisibility);
        boolean playing = entry.data.playbackState == PlaybackState.STATE_PLAYING;
        ItemRelativeLayout itemLayout = holder.widget;
        // Border width from entry 5 of ownItemColors; e.g. 1 × scale 3 × 2 = 6 px.
        int borderWidth = NotificationUtils.getIntFromList(5, s.ownItemColors) * NLService.scale * 2;
        itemLayout.running = playing;
        // Keeps the RGB of color and sets the alpha to 0x38; e.g. 0xff336699 becomes 0x38336699.
        itemLayout.color = color & 0x00ffffff | 0x38000000;
        itemLayout.strokeWidth = borderWidth;
        itemLayout.requestLayout();
        // Twenty bar heights are allocated the first time the row shows a playing session, and
        // kept afterwards.
        if (itemLayout.barHeights == null && playing) {
            itemLayout.barHeights = new float[20];
        }
        // borderSize is held at 0 while the item icon is chosen, then put back.
        int originalBorderSize = s.borderSize;
        s.borderSize = 0;
        Bitmap itemIcon;
        // Without left-icon mode, the icon is used as it is and the shared iconPixelSize is set to
        // 192.
        if (!s.leftIcon) {
            s.iconPixelSize = 192;
            itemIcon = icon;
        } else if (icon == null) {
            int letterColor = NotificationUtils.adjustColorBrightness(entry.data.defaultColor, s.darkTheme);
            final String summary = entry.data.appName;
            float iconSize = s.iconPixelSize;
            int h = s.iconPixelSize;
            int w;
            // An iconPixelSize above 1 sets both sides; otherwise the width copies the height.
            if (iconSize > 1) {
                h = Math.round(iconSize);
                w = Math.round(iconSize);
            } else {
                w = h;
            }
            Bitmap bitmap;
            // A null app name gives no tile, so the item icon stays null.
            if ((summary != null || icon != null)
                    && (bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)) != null) {
                int backgroundColor = icon != null ? NotificationUtils.scaleColor(
                        NotificationUtils.getAverageColor(icon), s.darkTheme ? 1.25f : 0.95f) : letterColor;
                if (icon == null) {
                    bitmap.eraseColor(backgroundColor);
                }
                if (icon != null) {
                    final Canvas c = new Canvas(bitmap);
                    final int wb = c.getWidth();
                    final int hb = c.getHeight();
                    c.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                            new Rect(Math.round(wb / 2f - wb * 0.5f),
                                    Math.round(hb / 2 - hb * 0.5f),
                                    Math.round(wb / 2f + wb * 0.5f),
                                    Math.round(hb / 2 + hb * 0.5f)), null);
                } else {
                    String initials;
                    // Initials are the first character plus the first letter after the first space
                    // or, when there is none, the second character. "Mail App" gives "MA", "mail"
                    // gives "ma", drawn as "MA", and an empty name gives "?".
                    if (summary != null && summary.length() > 0) {
                        initials = summary.length() == 0 || summary.length() <= 0 ? "" :
                                summary.substring(0, 1);
                        int pos = summary.indexOf(" ");
                        if (pos > 0) {
                            // Position just before the first letter following the first space
                            int letterPos = -1;
                            // Scans from the space onward; letterPos ends one before the letter,
                            // so the substring below takes the letter itself. For "Mail App" the
                            // space is at 4 and A at 5, so pos becomes 4.
                            while (pos < summary.length()) {
                                try {
                                    if (Character.isLetter(summary.charAt(pos))) {
                                        letterPos = pos - 1;
                                        break;
                                    }
                                } catch (Exception e) {
                                    break;
                                }
                                pos++;
                            }
                            pos = letterPos;
                        }
                        // pos is -1 when no letter follows the space, which sends the name to the
                        // second-character case.
                        if (pos <= 0 || summary.length() < pos + 2) {
                            if (summary.length() > 1) {
                                initials += summary.substring(1, 2);
                            }
                        } else {
                            initials += summary.length() == 0 || pos + 1 >= summary.length() ? "" :
                                    summary.substring(pos + 1, pos + 2);
                        }
                    } else {
                        initials = "?";
                    }
                    if (initials.length() > 0) {
                        Canvas c = new Canvas(bitmap);
                        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                        p.setColor(Color.WHITE);
                        p.setTextAlign(Paint.Align.CENTER);
                        // Text height is 55% of the tile, and the baseline sits half the measured
                        // glyph height below the centre so the letters look vertically centred.
                        final float textSize = h * 0.55f;
                        p.setTextSize(textSize);
                        Rect bounds = new Rect();
                        p.getTextBounds(initials, 0, initials.length(), bounds);
                        c.drawText(initials.toUpperCase(), w / 2, h / 2 + (bounds.bottom - bounds.top) / 2,
                                p);
                    }
                }
                itemIcon = bitmap;
            } else {
                itemIcon = null;
            }
        } else {
            itemIcon = icon;
        }
        // Media rows with albumImage pass the item icon as the row background; other rows get
        // none.
        holder.widget.setBackground((entry.data.media && s.albumImage) ? itemIcon : null);
        s.borderSize = originalBorderSize;

        // App icon size for the bitmap scaling below; in left-icon mode it is 30% of
        // iconPixelSize.
        float appIconBaseSize = baseSize * 1.2f * s.density;
        int appIconSize = Math.round(s.appNameZoomLevel / 100f * appIconBaseSize);
        if (s.leftIcon) {
            appIconSize = Math.round(0.3f * s.iconPixelSize);
        }
        int timeVisibility = View.GONE;
        String time = "";
        // A time shows only when dates are not hidden and the entry is not media, and only if it
        // either has a positive time with showWhen or is pinned.
        if (!s.hideDate && (entry.data.time > 0 && entry.data.showWhen || entry.data.pinned)
                && !entry.data.media) {
            // Format mode 3 with showTime, 0 without; pinned entries get a fixed prefix and a
            // space before the time.
            time = NotificationUtils.formatTimestamp(s.showTime ? 3 : 0, entry.data.time, context, s.language);
            time = entry.data.pinned ? ("\uD83D\uDCCC" + " " + time) : time;
            // A time of a single space shows "---", and the view becomes invisible for a centred
            // title or gone otherwise.
            boolean emptyTime = " ".equals(time);
            NotificationUtils.setTextOrGone(holder.timeView, -1, emptyTime ? "---" : time);
            NotificationUtils.setAllTextColors(new TextView[] {holder.timeView},
                    NotificationUtils.getColorFromList(
                    !s.darkTheme ? 1 : 0, s.timeColors));
            timeVisibility = !emptyTime ? View.VISIBLE : (s.titleAlignment == 0 ? View.INVISIBLE :
                    View.GONE);
        }
        // Left-icon mode puts the item icon in the large image; otherwise it goes to
        // smallIconLeft, and smallIconRight shows only with an icon, a centred title, and either
        // no time or a visible app name.
        if (s.leftIcon) {
            NotificationUtils.setImageBitmapOn(holder.image, -1, itemIcon, true);
        } else {
            NotificationUtils.setImageBitmapOn(holder.smallIconLeft, -1, itemIcon, true);
            NotificationUtils.setVisibilityById(holder.smallIconRight, -1, null, (itemIcon != null &&
                    s.titleAlignment == 0 &&
                    (timeVisibility == View.GONE || !s.hideAppName)) ?
                    View.VISIBLE : View.GONE);
        }
        // mediaNext holds entry.data in its tag for the shared click listener; a null tag marks
        // rows without media text.
        if (entry.data.mediaText != null) {
            NotificationUtils.setTextSizeById(holder.mediaNext, -1,
                    s.actionsZoomLevel / 100f * (s.textSize * 0.8f));
            NotificationUtils.setTextColorById(holder.mediaNext, -1, NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0,
                    s.textColors));
            holder.mediaNext.setTag(entry.data);
        } else {
            holder.mediaNext.setTag(null);
        }
        NotificationUtils.showTextIfChanged(holder.mediaNext, -1, entry.data.mediaText, null);
        if (!s.hideAppName) {
            String appName = entry.data.appName;
            // Non-empty app names are uppercased.
            appName = NotificationUtils.isEmpty(appName) ? appName : appName.toUpperCase();
            NotificationUtils.setTextOrGone(holder.appName, -1, appName);
            NotificationUtils.setAllTextColors(new TextView[] {holder.appName},
                    (s.ownAppColor ? NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.appColors) :
                            color));
        } else {
            // With the app name hidden, the header time view and, outside left-icon mode, the
            // small app icon are invisible while a time is shown and gone otherwise.
            NotificationUtils.setAllVisibility(new View[] {holder.appName}, View.GONE);
            NotificationUtils.setVisibilityById(returnValue, -1, new int[] {R.id.widget_item_time},
                    timeVisibility == View.VISIBLE ? View.INVISIBLE : View.GONE);
            if (!s.leftIcon) {
                NotificationUtils.setAllVisibility(new View[] {holder.appIconSmall},
                        timeVisibility == View.VISIBLE ? View.INVISIBLE : View.GONE);
            }
        }
        // The app icon is scaled and set when left-icon mode shows it or when the app name is
        // visible.
        if ((s.leftIcon && !s.hideAppIcon) || (!s.leftIcon && !s.hideAppName)) {
            NotificationUtils.setImageBitmapOn(holder.appIconSmall, -1,
                    NotificationUtils.scaleBitmap(entry.data.appIcon, appIconSize, true), true);
        }
        NotificationUtils.setVisibilityById(holder.timeView, -1, null, timeVisibility);
        int itemColor = entry.data.color;
        int closeResource = R.drawable.close_24px;
        // Notification-colour modes use the entry colour (the default colour when it is 0, else
        // theme-adjusted); otherwise entry 1 or 0 of ownItemColors.
        itemColor = (s.useNotificationColorBackground || s.useNotificationColorBorder) ?
                (itemColor == 0 ? entry.data.defaultColor :
                        NotificationUtils.adjustColorBrightness(itemColor, s.darkTheme)) :
                NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.ownItemColors);
        // Pin needs its button enabled and a clearable, non-media, non-summary entry without
        // FLAG_ONGOING_EVENT; close needs only its button enabled and a clearable entry.
        boolean showPin = !s.hidePinButton && !entry.data.media && !entry.data.groupSummary &&
                (entry.data.flags & Notification.FLAG_ONGOING_EVENT) == 0 &&
                (entry.data.clearable);
        boolean showClose = !s.hideCloseButton && (entry.data.clearable);
        int pinResource = entry.data.pinned ? R.drawable.outline_pin_end_24 : R.drawable.keep_24px;
        // Ids for the chosen side and for the other side; the other side's pair is hidden on every
        // bind below.
        int closeId = s.leftCloseButton ? R.id.widget_closeitem_left : R.id.widget_closeitem;
        int pinId = s.leftCloseButton ? R.id.widget_pinneditem_left : R.id.widget_pinneditem;
        int closeIdOther =
                s.leftCloseButton ? R.id.widget_closeitem : R.id.widget_closeitem_left;
        int pinIdOther = s.leftCloseButton ? R.id.widget_pinneditem : R.id.widget_pinneditem_left;
        // closeSpace is hidden when neither button shows, and gets settings.bitmap otherwise.
        if (!(showClose || showPin)) {
            NotificationUtils.setVisibilityById(holder.closeSpace, -1, null, View.GONE);
        } else {
            NotificationUtils.setImageBitmapOn(holder.closeSpace, -1, s.bitmap, true);
        }
        // A bar shows for a known duration or an indeterminate entry; max and progress are in
        // seconds, and startTime records the bind time.
        boolean hasProgress =
                entry.data.durationSeconds > 0 || entry.data.indeterminate;
        if (hasProgress) {
            MyProgressBar progressBar = holder.progressBar;
            progressBar.max = entry.data.durationSeconds;
            progressBar.progress = entry.data.positionSeconds;
            progressBar.startTime = System.currentTimeMillis();
            progressBar.invalidate();
            boolean media = entry.data.media;
            // Non-media bars are reset to speed 0 and STATE_STOPPED so a reused bar does not keep
            // a media playback state.
            if (!media) {
                progressBar.playbackSpeed = 0f;
                progressBar.playbackState = PlaybackState.STATE_STOPPED;
            }
            // The bar's indeterminate flag follows the media flag, and its active flag follows the
            // entry's indeterminate flag.
            progressBar.indeterminate = media;
            progressBar.active = entry.data.indeterminate;
        }
        NotificationUtils.setVisibilityById(holder.progressBar, -1, null, hasProgress ? View.VISIBLE : View.GONE);
        NotificationUtils.setVisibilityById(holder.widget, R.id.widget_item_mediatimes, null,
                hasProgress ? View.VISIBLE : View.GONE);
        // The close button's intent goes in its tag with POSITION, KEY and CLOSE true, for the
        // shared click listener.
        if (showClose) {
            s.setButtonIconLayout(returnValue, closeId, closeResource,
                    NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.closeColors));
            Intent closeIntent = new Intent(context, NotificationsReceiver.class);
            closeIntent.setAction("notificationbutton.itemclick");
            Bundle extras = new Bundle();
            extras.putInt("POSITION", entry.position);
            extras.putString("KEY", entry.data.key);
            extras.putBoolean("CLOSE", true);
            closeIntent.putExtras(extras);
            ImageView imageView =
                    returnValue.findViewById(s.leftCloseButton ? R.id.widget_closeitem_left :
                            R.id.widget_closeitem);
            imageView.setTag(closeIntent);
            imageView.setOnClickListener(clickListener);
            // The button background depends on transparentButtons; opaque buttons are tinted from
            // buttonColors.
            imageView.setBackgroundResource(NotificationButtonWidget.getButtonBackgroundRes(s.transparentButtons));
            if (!s.transparentButtons) {
                NotificationUtils.setBackgroundTint(imageView, NotificationUtils.getColorFromList(
                        !s.darkTheme ? 1 : 0, s.buttonColors));
            }
        }
        // The pin intent has the same action and extras as close, plus DATE with the post time.
        if (showPin) {
            s.setButtonIconLayout(returnValue, pinId, pinResource,
                    NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.pinColors));
            Intent pinIntent = new Intent(context, NotificationsReceiver.class);
            pinIntent.setAction("notificationbutton.itemclick");
            pinIntent.putExtra("POSITION", entry.position);
            pinIntent.putExtra("KEY", entry.data.key);
            pinIntent.putExtra("DATE", entry.data.postTime);
            pinIntent.putExtra("CLOSE", true);
            ImageView imageView =
                    returnValue.findViewById(s.leftCloseButton ? R.id.widget_pinneditem_left :
                            R.id.widget_pinneditem);
            imageView.setTag(pinIntent);
            imageView.setOnClickListener(clickListener);
            imageView.setBackgroundResource(NotificationButtonWidget.getButtonBackgroundRes(s.transparentButtons));
            if (!s.transparentButtons) {
                NotificationUtils.setBackgroundTint(imageView, NotificationUtils.getColorFromList(
                        !s.darkTheme ? 1 : 0, s.buttonColors));
            }
        }
        // A non-clearable, playing entry locks the row against swipes; translation and alpha are
        // reset so a reused row does not keep the offset or fade of an earlier swipe.
        if (host != null) {
            boolean locked = !entry.data.clearable &&
                    entry.data.playbackState == PlaybackState.STATE_PLAYING;
            holder.widget.data = entry.data;
            TouchListener swipeHandler = holder.widget.touchListener;
            swipeHandler.view = returnValue;
            swipeHandler.adapter = host;
            swipeHandler.locked = locked;
            returnValue.setTranslationX(0.0f);
            swipeHandler.view.setAlpha(1.0f);
        }
        NotificationUtils.setVisibilityById(returnValue, pinId, null, showPin ? View.VISIBLE : View.GONE);
        NotificationUtils.setVisibilityById(returnValue, closeId, null, showClose ? View.VISIBLE : View.GONE);
        NotificationUtils.setVisibilityById(returnValue, -1, new int[] {closeIdOther, pinIdOther}, View.GONE);
        // With background colouring the overlay gets itemColor's RGB at alpha 0x40; otherwise it
        // is 0.
        int borderColor = s.useNotificationColorBackground ? itemColor : 0;
        holder.background.overlayColor =
                borderColor != 0 ? borderColor & 0x00ffffff | 0x40000000 : 0;
        // Without border colouring the stroke takes entry 2 (dark) or 3 (light) of ownItemColors.
        if (!s.useNotificationColorBorder) {
            itemColor = NotificationUtils.getColorFromList(s.darkTheme ? 2 : 3, s.ownItemColors);
        }
        // The stroke keeps its own alpha and takes itemColor's RGB; e.g. stroke 0x80000000 and
        // item 0xff3366cc give 0x803366cc. A colour of 0 leaves the stroke unchanged.
        if (itemColor != 0) {
            holder.background.strokeColor = itemColor & 0x00ffffff
                    | holder.background.strokeColor & 0xff000000;
        }
        // The row tag carries both entry.position and the list position.
        final Intent clickIntent = new Intent(context, NotificationsReceiver.class);
        clickIntent.setAction("notificationbutton.itemclick");
        clickIntent.putExtra("POSITION", entry.position);
        clickIntent.putExtra("LISTPOSITION", position);
        clickIntent.putExtra("KEY", entry.data.key);
        holder.widget.setTag(clickIntent);
        // Runs on every bind, so the custom content and action row are rebuilt each time.
        populateActions(entry, holder, entry.position, color, entry.data.picture != null,
                baseSize);
        // Media rows redraw the bar once more after the action row is built.
        if (isMedia && holder.progressBar != null) {
            holder.progressBar.invalidate();
        }
        return returnValue;
    }

    /**
     * Fills the row's custom-content area and action row. Custom RemoteViews are embedded only for
     * rows without a picture that are expanded or have empty content, with contentView taken
     * before bigContentView. The action row is built from actions and then extraActions, up to
     * eight buttons, each reusing its cached view and holding a click Intent with the action's
     * PendingIntent in its tag.
     */
    public final void populateActions(NotificationTag entry, ItemViewHolder holder, int position,
                                      int color, boolean hasImage,
                                      int baseFontSize) {
        LinearLayout contentView = holder.contentView;
        View line2View = holder.line2;
        ViewGroup[] buttonViews = holder.buttonViews;
        // Clearing first is needed because the container is reused across binds.
        contentView.removeAllViews();
        contentView.setBackgroundColor(0);
        int amount = 0;
        int contentVisibility = View.GONE;
        if (!hasImage && (!entry.collapsed || entry.data.emptyContent)) {
            try {
                RemoteViews views = entry.data.contentView;
                View customView;
                if (views != null) {
                    // The notification colour is painted behind the custom view only up to API 30.
                    if (entry.data.useBackgroundColor && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        contentView.setBackgroundColor(color);
                    }
                    customView = entry.data.contentView.apply(context, contentView);
                    contentView.addView(customView);
                    // amount is the number of click responses the custom view already carries; a
                    // failure while applying sets it to -1.
                    amount = countClickActions(entry.data, entry.data.contentView);
                    NotificationUtils.setVisibilityById(holder.itemView, -1, textViewIds, View.GONE);
                    contentVisibility = View.VISIBLE;
                } else if (entry.data.bigContentView != null) {
                    if (entry.data.useBackgroundColor && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        contentView.setBackgroundColor(color);
                    }
                    customView = entry.data.bigContentView.apply(context, contentView);
                    contentView.addView(customView);
                    NotificationUtils.setVisibilityById(holder.itemView, -1, textViewIds, View.GONE);
                    amount = countClickActions(entry.data, entry.data.bigContentView);
                    contentVisibility = View.VISIBLE;
                } else {
                    amount = 0;
                }
            } catch (Exception e) {
                amount = -1;
            }
        }
        contentView.setVisibility(contentVisibility);
        ViewGroup oneRow = holder.oneRow;
        Notification.Action[] actions = entry.data.actions;
        // No action row when there are no actions, when applying custom content failed, or when
        // the action count equals the custom view's click responses; e.g. two actions and two
        // click responses hide it.
        if (actions == null || actions.length <= 0 || amount == -1 || actions.length == amount) {
            NotificationUtils.setAllVisibility(new View[] {oneRow, line2View}, View.GONE);
            return;
        } else {
            oneRow.removeAllViews();
            boolean isMediaView = entry.data.media;
            NotificationButtonWidget s = settings;

            int textColor = NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.titleActionsColors);
            // With eight slots each button gets weight 0.125, so the buttons share the row evenly.
            float weight = buttonViews.length > 0 ? (1f / buttonViews.length) : 1;
            int itemsAdded = 0;
            // Media rows show their buttons even when hideActions is set.
            if (isMediaView || !s.hideActions) {
                int numActions = entry.data.actions.length;
                numActions += entry.data.extraActions != null ? entry.data.extraActions.length : 0;
                for (int k = 0; k < numActions; k++) {
                    int i = k;
                    // Index k walks actions first, then extraActions; e.g. 3 actions and 2 extras
                    // give k 0–2 from actions and k 3–4 as extras 0–1.
                    Notification.Action action = (i < entry.data.actions.length) ?
                            entry.data.actions[i] :
                            entry.data.extraActions != null ?
                                    entry.data.extraActions[i - entry.data.actions.length] :
                                    null;
                    // Stops once eight buttons are placed; any later actions are not shown.
                    if (itemsAdded >= buttonViews.length) {
                        break;
                    }
                    if (buttonViews[itemsAdded] == null) {
                        buttonViews[itemsAdded] = (ViewGroup) View.inflate(context,
                                R.layout.item_notification_button, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.weight = weight;
                        buttonViews[itemsAdded].setLayoutParams(lp);
                        buttonViews[itemsAdded].setBackgroundResource(R.drawable.back_button_transparent);
                        buttonViews[itemsAdded].setOnClickListener(clickListener);
                        buttonViews[itemsAdded].setOnLongClickListener(longClickListener);
                    }
                    // actionPos is the button index itemsAdded, so the reply and broadcast action
                    // strings match the button's slot.
                    PendingIntent pi = createActionIntent(entry, action, position, itemsAdded);
                    Icon icon = null;
                    if (isMediaView) {
                        Icon actIcon = action.getIcon();
                        int iconId;
                        // Icon.getResId exists from API 28 and throws for icons that are not
                        // resource-backed. In that case the legacy action.icon id is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && actIcon != null) {
                            try {
                                iconId = actIcon.getResId();
                            } catch (Exception e) {
                                iconId = action.icon;
                            }
                        } else {
                            iconId = action.icon;
                        }

                        // Icons for indices from mediaActionCount up to the end of actions come
                        // from the notification's package, the rest from this app's package; e.g.
                        // mediaActionCount 3 and 5 actions send buttons 3 and 4 to the
                        // notification package.
                        String iconPackageName = itemsAdded >= entry.data.mediaActionCount &&
                                itemsAdded < entry.data.actions.length ?
                                entry.data.packageName : context.getPackageName();
                        try {
                            icon = iconId != 0 && iconPackageName != null ?
                                    Icon.createWithResource(iconPackageName, iconId) : null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            icon = null;
                        }
                        // The icon is drawn 24 × scale px square, tinted with entry 1 or 0 of
                        // ownPlayerColors.
                        if (icon != null) {
                            int playerColor = NotificationUtils.getColorFromList(!s.darkTheme ? 1 : 0, s.ownPlayerColors);
                            Drawable drawable = icon.loadDrawable(context);
                            if (drawable != null) {
                                Rect bounds =
                                        new Rect(0, 0, Math.round(NLService.scale * 24), Math.round(NLService.scale * 24));
                                drawable.setBounds(bounds);
                                drawable.setTint(playerColor);
                                View v = null;
                                if (buttonViews[itemsAdded] != null) {
                                    v = buttonViews[itemsAdded].findViewById(
                                            R.id.widget_actionbutton);
                                }
                                if (v != null && v instanceof ImageView) {
                                    ImageView b = (ImageView) v;
                                    b.setImageDrawable(drawable);
                                    b.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // Text buttons for non-media notifications
                    if (icon == null && !isMediaView) {
                        // Text buttons show the title, or "-" when it is null, hide the icon view,
                        // take entry 1 or 0 of titleActionsColors, and turn bold when entry 4 is
                        // non-zero.
                        CharSequence title = action.title;
                        NotificationUtils.setTextOrGone(buttonViews[itemsAdded], R.id.widget_text,
                                title != null ? title.toString() : "-");
                        NotificationUtils.setVisibilityById(buttonViews[itemsAdded], R.id.widget_text, null,
                                View.VISIBLE);
                        NotificationUtils.setVisibilityById(buttonViews[itemsAdded], R.id.widget_actionbutton, null,
                                View.GONE);
                        NotificationUtils.setTextColors(buttonViews[itemsAdded],
                                new int[] {R.id.widget_text}, textColor);
                        NotificationUtils.setTextSizes(buttonViews[itemsAdded],
                                new int[] {R.id.widget_text},
                                s.actionsZoomLevel / 100f * (baseFontSize * 1.0f));
                        Typeface typeface = NotificationUtils.getIntFromList(4, s.titleActionsColors) == 0 ?
                                Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
                        if (buttonViews[itemsAdded] != null) {
                            TextView textView = buttonViews[itemsAdded].findViewById(R.id.widget_text);
                            if (textView != null) {
                                textView.setTypeface(typeface);
                            }
                        }
                    } else {
                        // Media buttons hide the text view.
                        NotificationUtils.setVisibilityById(buttonViews[itemsAdded], R.id.widget_text, null,
                                View.GONE);
                    }
                    // Generate intents for this view
                    final Intent clickIntent = new Intent(context, NotificationsReceiver.class);
                    clickIntent.setAction("notificationbutton.itemclick");
                    Bundle extras = new Bundle();
                    extras.putParcelable("PENDINGINTENT", pi);
                    // AUTOCANCEL goes on the intent directly, while the PendingIntent and the
                    // media extras go in a bundle that putExtras merges in.
                    clickIntent.putExtra("AUTOCANCEL", entry.data.autoCancel);
                    // Buttons past the end of actions are extra actions; they get MEDIAITEMS and
                    // the media session token from the notification extras.
                    if (itemsAdded >= entry.data.actions.length) {
                        extras.putBoolean("MEDIAITEMS", true);
                        extras.putParcelable("android.mediaSession",
                                entry.data.notification.extras.getParcelable(
                                        "android.mediaSession"));
                    }
                    clickIntent.putExtras(extras);
                    // Each non-media button after the first is preceded by a divider, cached per
                    // slot and padded 8 × density above and below.
                    if (itemsAdded > 0 && !isMediaView) {
                        float fs = baseFontSize * 1.0f;
                        if (holder.dividerViews[itemsAdded] == null) {
                            holder.dividerViews[itemsAdded] = (ViewGroup) View.inflate(context,
                                    R.layout.item_divider, null);
                        }
                        int padding = s.density * 8;
                        holder.dividerViews[itemsAdded].setPadding(0, padding, 0, padding);
                        NotificationUtils.setTextColors(holder.dividerViews[itemsAdded],
                                new int[] {R.id.widget_text}, textColor);
                        NotificationUtils.setTextSizes(holder.dividerViews[itemsAdded],
                                new int[] {R.id.widget_text}, s.actionsZoomLevel / 100f * (fs * 1.0f));
                        oneRow.addView(holder.dividerViews[itemsAdded]);
                    }
                    // The click intent sits in the button's tag for the shared click listener.
                    buttonViews[itemsAdded].setTag(clickIntent);
                    oneRow.addView(buttonViews[itemsAdded]);
                    itemsAdded++;
                }
            }
            // line2 shows only for non-media rows with buttons, while the button row shows
            // whenever any button was added.
            NotificationUtils.setAllVisibility(new View[] {line2View}, itemsAdded > 0 && !entry.data.media ?
                    View.VISIBLE : View.GONE);
            NotificationUtils.setAllVisibility(new View[] {oneRow}, itemsAdded > 0 ? View.VISIBLE : View.GONE);
            line2View.setBackgroundColor(0xa0808080);
        }
    }
}
