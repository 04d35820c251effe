/*
 * Builds and refreshes the rows of a notification list, one row per NotificationTag in
 * settings.items. getView inflates a row once, caches its views in a NotificationViewHolder stored
 * as the row's tag, and on every call re-applies text sizes, texts, colors, icons, media progress,
 * pin and close buttons, and a content Intent. It then hands off to bindActions, which embeds the
 * notification's own RemoteViews and builds up to eight action buttons. Taps go through
 * clickListener and the Intent set as each view's tag, or through PendingIntents from
 * createActionIntent aimed at NotificationsReceiver or ReplyText. getView also writes two
 * WidgetConfig fields and restores only one.
 */
package app.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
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

import app.colorpicker.LongClickMenuListener;
import com.google.android.gms.internal.play_billing.d0_2;
import com.meltara.notificationbutton.ItemRelativeLayout;
import com.meltara.notificationbutton.MyProgressBar;
import com.meltara.notificationbutton.NLService;
import com.meltara.notificationbutton.NotificationsListView;
import com.meltara.notificationbutton.NotificationsReceiver;
import com.meltara.notificationbutton.R;
import com.meltara.notificationbutton.ReplyText;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class NotificationAdapter {

    /**
     * Used to inflate action panels, build every Intent and PendingIntent, and open
     * MediaControllers.
     */
    public final Context context;
    /**
     * Attached only when a row or action panel is first created, so it must be assigned before the
     * first getView; recycled views keep whichever listener they got at creation.
     */
    public NotificationsWindowClickListener clickListener;
    /**
     * Read for nearly every styling choice. getView writes borderSize (restored before it returns)
     * and iconPixelSize (not restored).
     */
    public final WidgetConfig settings;
    /**
     * May be null. In that case the scale stays 1, no context-menu listener is attached and the
     * per-row touch setup is skipped.
     */
    public final NotificationListAdapter listConfig;
    /**
     * May be null, in which case text sizes use a scale factor of 1.
     */
    public final NotificationsListView listView;
    public OverlayView swipeHandler;
    /**
     * Horizontal padding, applied only to newly inflated rows, so changing it later does not reach
     * rows that are recycled.
     */
    public int padding;
    /**
     * Base size for the title, date, app name and media-time texts, each multiplied by a ratio and
     * a zoom percentage. With scaleFactor 1 and titleZoomLevel 150, the title gets 10 × 1.2 × 1.5
     * = 18.
     */
    public int titleBaseSize = 10;
    /**
     * Base size for the four body texts; also the value getView compares against to decide whether
     * text sizes need to be reapplied.
     */
    public int bodyBaseSize = 10;
    /**
     * Reset from listConfig.density on every getView call and only used in that text-size
     * comparison.
     */
    public float scale;
    public final LayoutInflater inflater;
    /**
     * Attached to each action panel when the panel is first inflated, alongside clickListener.
     */
    public LongClickMenuListener longClickListener;
    /**
     * The four body text ids of a row; bindActions passes them to d0_2.t0 with 8 whenever the
     * notification's own RemoteViews were inflated into the row.
     */
    public static final int[] widgetIds = new int[]{
            R.id.widget_infotext, R.id.widget_subtext, R.id.widget_text, R.id.widget_bigtext
    };

    /**
     * Only stores its arguments and fetches the inflater; clickListener and longClickListener stay
     * null until assigned from outside.
     */
    public NotificationAdapter(Context context, WidgetConfig config, NotificationsListView listView, NotificationListAdapter listConfig) {
        this.settings = config;
        this.context = context;
        this.listView = listView;
        this.listConfig = listConfig;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Counts the click responses registered in the RemoteViews, read via reflection.
    public static int countClickResponses(NotificationData data, RemoteViews views) {
        // Reads the private mActions list of the RemoteViews by reflection and counts entries
        // whose runtime class name is the nested SetOnClickResponse type. Any failure, such as a
        // missing field, a null list or a non-Parcelable entry, is swallowed and the count reached
        // so far is returned. bindActions compares this count with the number of notification
        // actions: if a layout holds 3 actions, 2 of them click responses, the result is 2.
        int count = 0;
        if (views == null) return 0;
        try {
            Field field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);
            ArrayList<?> list = (ArrayList<?>) field.get(views);
            for (Object o : list) {
                Parcelable p = (Parcelable) o;
                if (p.getClass().getName().equals("android.widget.RemoteViews$SetOnClickResponse")) {
                    count++;
                }
            }
        } catch (Exception ignored) {
        }
        return count;
    }

    /**
     * Returns the PendingIntent to fire for one action button. Actions with a remote input get an
     * activity Intent for ReplyText; other actions get a broadcast to NotificationsReceiver. If
     * the action has neither an input nor an actionIntent, the null actionIntent is returned
     * unchanged.
     */
    public final PendingIntent createActionIntent(NotificationTag tag, Notification.Action action, int position, int actionIndex) {
        PendingIntent pending = action.actionIntent;
        RemoteInput[] inputs = action.getRemoteInputs();
        if (inputs != null && inputs[0] != null) {
            Intent reply = new Intent(this.context, ReplyText.class);
            // Every PendingIntent here uses request code 1. Putting the hash of the notification
            // data in the action string keeps replies for different entries from matching the same
            // PendingIntent, because Intent matching compares the action string.
            reply.setAction("REPLY" + tag.data.hashCode());
            reply.putExtra("TITLE", action.title);
            reply.putExtra("OK", inputs[0].getLabel());
            reply.putExtra("POSITION", position);
            reply.putExtra("ACTION", actionIndex);
            reply.putExtra("BUTTON", this.settings.buttonId);
            reply.putExtra("PACKAGENAME", tag.data.channelId);
            reply.putExtra("TEXT2", tag.data.infoText);
            reply.putExtra("HEADER", tag.data.bigText);
            reply.putExtra("KEY", tag.data.group);
            reply.putExtra("COLOR", tag.data.accentColor);
            // The extras carry everything the reply screen shows and needs to route the reply
            // back: the title, the label of the first remote input, the list position, the action
            // index, the button id and the notification key.
            return PendingIntent.getActivity(this.context, 1, reply, 0xA000000);
        }
        if (action.actionIntent != null) {
            Intent intent = new Intent(this.context, NotificationsReceiver.class);
            // The action string holds both the data hash and the action index, so each button of
            // each entry gets its own broadcast PendingIntent despite the shared request code.
            intent.setAction("notificationbutton.notificationitemaction_" + tag.data.hashCode() + "__" + actionIndex);
            intent.putExtra("POSITION", position);
            intent.putExtra("KEY", tag.data.group);
            intent.putExtra("ACTION", actionIndex);
            pending = PendingIntent.getBroadcast(this.context, 1, intent, 0xA000000);
        }
        return pending;
    }

    /**
     * Returns the row for the given index into settings.items, inflating it when convertView is
     * null and otherwise reusing it through its holder tag. Layout choices made at inflation, such
     * as which ids back infoTextView, iconView or removeIcon, alignment and max lines, follow the
     * settings at that moment and are not re-applied to recycled rows.
     */
    public final View getView(View convertView, final int position) {
        NotificationViewHolder holder;
        View view;
        final WidgetConfig cfg = this.settings;
        final NotificationListAdapter listConfig = this.listConfig;
        if (convertView == null) {
            // Inflated without a parent, so the root's layout params are left to the list view.
            view = this.inflater.inflate(R.layout.item_notification, null);
            // Vertical padding is four density units; horizontal padding comes from the padding
            // field.
            view.setPadding(padding, NLService.density * 4, padding, NLService.density * 4);
            view.setEnabled(false);
            holder = new NotificationViewHolder();
            holder.rightPanels = new ViewGroup[8];
            holder.leftPanels = new ViewGroup[8];
            holder.rootView = view;
            holder.titleView = view.findViewById(R.id.widget_text);
            holder.subtitleView = view.findViewById(R.id.widget_infotext);
            holder.timeView = view.findViewById(R.id.widget_subtext);
            holder.appNameView = view.findViewById(R.id.widget_bigtext);
            holder.bigTextView = view.findViewById(R.id.widget_item_title);
            // The header-less date view is used only when the app name is hidden and the date is
            // shown; in every other case the header variant is used and the header-less id is
            // passed to d0_2.t0 just below.
            holder.infoTextView = view.findViewById(cfg.hideAppName && !cfg.hideDate ? R.id.widget_item_time_noheader : R.id.widget_item_time);
            holder.subTextView = view.findViewById(R.id.widget_item_mediatimeleft);
            holder.pendingView = view.findViewById(R.id.widget_item_mediatimeright);

            if (!cfg.hideAppName || cfg.hideDate) {
                d0_2.t0(view, -1, new int[]{R.id.widget_item_time_noheader}, 8);
            }
            holder.countView = view.findViewById(R.id.widget_item_appname);

            holder.itemLayout = view.findViewById(R.id.widget);
            holder.iconView = view.findViewById(cfg.leftIcon ? R.id.widget_picture_with_left_icon : R.id.widget_picture);
            // pictureView and appIconView swap between the left and right small-icon ids depending
            // on hideAppName, so each holder field points at a different physical view under the
            // two settings.
            holder.pictureView = view.findViewById(cfg.hideAppName ? R.id.widget_item_notificationiconsmall_right : R.id.widget_item_notificationiconsmall_left);
            holder.appIconView = view.findViewById(cfg.hideAppName ? R.id.widget_item_notificationiconsmall_left : R.id.widget_item_notificationiconsmall_right);
            holder.durationView = view.findViewById(R.id.widget_item_medianext);
            holder.durationView.setOnClickListener(this.clickListener);
            // With a left icon, removeIcon is the large app-icon view and the separate small one
            // is hidden right after.
            holder.removeIcon = view.findViewById(cfg.leftIcon ? R.id.widget_appicon : R.id.widget_app_icon_small);
            if (cfg.leftIcon) {
                view.findViewById(R.id.widget_app_icon_small).setVisibility(View.GONE);
            }
            holder.divider = view.findViewById(R.id.widget_titlesection);
            holder.footer = view.findViewById(R.id.widget_closespace);
            holder.progressBar = view.findViewById(R.id.widget_progress);
            MyProgressBar progress = holder.progressBar;
            // Like the other color lookups in this class, d0_2.w receives index 0 or 2 for the
            // dark theme and 1 or 3 for the light theme, together with a color array from the
            // settings.
            progress.backgroundColor = d0_2.w(cfg.isDarkTheme ? 2 : 3, cfg.progressBarColors);
            progress.setBackgroundColor(0);
            progress.progressColor = d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.progressBarColors);
            // The progress bar is its own touch listener, so touches on it are handled by
            // MyProgressBar itself.
            progress.setOnTouchListener(progress);

            MyProgressBar bar = holder.progressBar;
            TextView left = holder.subTextView;
            TextView right = holder.pendingView;
            // The bar keeps references to the two media time labels that getView fills in below.
            bar.elapsedTimeView = left;
            bar.totalTimeView = right;
            holder.extraLayout = view.findViewById(R.id.widget_contentview);
            holder.spacer = view.findViewById(R.id.widget_line2);
            holder.actionLayout = view.findViewById(R.id.widget_onerow);
            holder.expandIcon = view.findViewById(R.id.widget_image);

            // Alignment code 0 maps to center, 1 to left, 2 to right; any other code passes 0 as
            // the gravity.
            int align = cfg.textAlignment == 0 ? Gravity.CENTER
                    : (cfg.textAlignment == 1 ? Gravity.LEFT : (cfg.textAlignment == 2 ? Gravity.RIGHT : 0));
            TextView[] texts = {holder.titleView, holder.timeView, holder.subtitleView, holder.appNameView};
            for (TextView t : texts) if (t != null) t.setGravity(align);

            align = cfg.titleAlignment == 0 ? Gravity.CENTER
                    : (cfg.titleAlignment == 1 ? Gravity.LEFT : (cfg.titleAlignment == 2 ? Gravity.RIGHT : 0));
            TextView[] titles = {holder.bigTextView};
            for (TextView t : titles) if (t != null) t.setGravity(align);

            if (cfg.multiLineTitle) {
                for (TextView t : titles) if (t != null) t.setSingleLine(false);
            }
            d0_2.u0(new View[]{holder.titleView, holder.timeView, holder.subtitleView, holder.appNameView}, cfg.hideTexts ? View.GONE : View.VISIBLE);
            d0_2.u0(new View[]{holder.expandIcon}, cfg.leftIcon ? View.VISIBLE : View.GONE);
            if (cfg.leftIcon == false) {
                // Square size of the small picture views, from the title size and zoom. With
                // titleBaseSize 10, density 3 and titleZoomLevel 100: round(10 × 3 × 1.35) =
                // round(40.5) = 41 pixels.
                int size = Math.round(titleBaseSize * NLService.density * 1.35F * (float) cfg.titleZoomLevel / 100f);
                ViewGroup.LayoutParams lp = holder.pictureView.getLayoutParams();
                lp.height = size;
                lp.width = size;
                holder.pictureView.setLayoutParams(lp);
                // appIconView's visibility follows the title alignment: VISIBLE only for centered
                // titles.
                d0_2.t0(holder.appIconView, -1, null, cfg.titleAlignment == 0 ? View.VISIBLE : View.GONE);
                lp = holder.appIconView.getLayoutParams();
                lp.height = size;
                lp.width = size;
                holder.appIconView.setLayoutParams(lp);
            }
            d0_2.u0(new View[]{holder.pictureView, holder.appIconView}, cfg.leftIcon ? View.GONE : View.VISIBLE);
            d0_2.u0(new View[]{holder.removeIcon}, cfg.leftIcon && cfg.hideAppIcon ? View.GONE : View.VISIBLE);
            holder.background = new RoundedBackgroundDrawable(cfg.itemBackgroundType);

            holder.background.applyColors(cfg.ownItemColors, cfg.isDarkTheme);
            holder.background.cornerRadius = cfg.itemCorners * NLService.density;
            // Inner padding grows with the value d0_2.E reads from the item colors and with the
            // corner radius. If that value is 2, itemCorners is 10 and density is 3: (8 + 4 + 2) ×
            // 3 / 1.7 ≈ 24.7, rounded to 25.
            int padSize = Math.round((8 + d0_2.E(5, cfg.ownItemColors) * 2 + cfg.itemCorners / 5.0F) * NLService.density / 1.7F);
            holder.itemLayout.setPadding(padSize, padSize, padSize, padSize);
            holder.itemLayout.setBackground(holder.background);
            holder.itemLayout.setCornerRadius(cfg.itemCorners);

            for (TextView t : new TextView[]{holder.titleView, holder.subtitleView, holder.appNameView, holder.timeView}) {
                // A maxLines setting of 0 means unlimited, here approximated by 255 lines.
                t.setMaxLines(cfg.maxLines == 0 ? 255 : cfg.maxLines);
            }
            holder.itemLayout.setOnClickListener(this.clickListener);
            if (listConfig != null) holder.itemLayout.setOnCreateContextMenuListener(listConfig.clickHandler);
            // Storing the holder as the tag is what lets the reuse branch below skip all the
            // lookups.
            view.setTag(holder);
        } else {
            holder = (NotificationViewHolder) convertView.getTag();
            view = convertView;
        }

        // Recomputed on each call because the list's density can change between binds.
        this.scale = listConfig == null ? 1.0F : listConfig.density;
        float scaleFactor = this.listView == null ? 1.0F : this.listView.scaleFactor;
        // Sizes are reapplied only when the title's current pixel size differs from scale ×
        // bodyBaseSize. With scale 2 and bodyBaseSize 10, a title already at 20 skips the whole
        // block.
        if (holder.titleView.getTextSize() != this.scale * this.bodyBaseSize * 1.0F) {
            d0_2.r0(new TextView[]{holder.titleView}, this.bodyBaseSize * scaleFactor * 1.0F);
            // Ratios relative to the base size: subtitle 0.8, time 0.9, title and app name 1.0;
            // the header texts below also apply their own zoom percentage.
            d0_2.r0(new TextView[]{holder.subtitleView}, this.bodyBaseSize * scaleFactor * 0.8F);
            d0_2.r0(new TextView[]{holder.appNameView}, this.bodyBaseSize * scaleFactor * 1.0F);
            d0_2.r0(new TextView[]{holder.timeView}, this.bodyBaseSize * scaleFactor * 0.9F);
            d0_2.r0(new TextView[]{holder.bigTextView}, (this.titleBaseSize * scaleFactor * 1.2F) * ((float) cfg.titleZoomLevel / 100f));
            d0_2.r0(new TextView[]{holder.infoTextView}, (this.titleBaseSize * scaleFactor * 1.0F) * ((float) cfg.timeZoomLevel / 100F));
            d0_2.r0(new TextView[]{holder.countView}, (this.titleBaseSize * scaleFactor * 1.1F) * ((float) cfg.appNameZoomLevel / 100F));
            d0_2.r0(new TextView[]{holder.subTextView, holder.pendingView}, (this.titleBaseSize * scaleFactor * 0.85F) * ((float) cfg.timeZoomLevel / 100F));
        }

        // position must be a valid index into settings.items, and the element must be a
        // NotificationTag.
        NotificationTag tag = (NotificationTag) cfg.items.get(position);
        NotificationData data = tag.data;
        // A notification without an accent color falls back to its priority field as the color
        // source.
        int color = data.accentColor == 0 ? data.priority : data.accentColor;
        int adjustedColor = d0_2.X(color, cfg.isDarkTheme);

        if (!cfg.hideTexts) {
            // Plain infoText is used when there is no styled text; otherwise the styled
            // CharSequence is set directly so its spans are kept.
            if (data.styledText == null) {
                d0_2.l0(holder.titleView, -1, data.infoText, null);
            } else {
                CharSequence styled = data.styledText;
                TextView titleView = holder.titleView;
                String plain = styled.toString();
                if (plain != null && plain.length() > 0) {
                    if (titleView != null) {
                        if (styled.length() == 0) {
                            titleView.setVisibility(View.GONE);
                        } else {
                            titleView.setText(styled);
                            titleView.setVisibility(View.VISIBLE);
                        }
                    }
                    d0_2.t0(titleView, -1, null, 0);
                } else {
                    d0_2.t0(titleView, -1, null, 8);
                }
            }
            d0_2.l0(holder.timeView, -1, data.subText, null);
            d0_2.l0(holder.subtitleView, -1, data.text, null);
            d0_2.o0(new TextView[]{holder.subtitleView, holder.appNameView, holder.timeView, holder.titleView}, cfg.useNotificationColor ? adjustedColor : d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.textColors));

            String text1 = data.title;
            // With shortTexts on and an info text present, the title is dropped so appNameView
            // shows only the info text.
            if (data.infoText != null && data.infoText.length() > 0 && cfg.shortTexts && !(1 == 0)) {
                text1 = null;
            }
            // When the app-name view receives text and the title starts with the info text,
            // titleView is passed 8 so the same words do not appear twice.
            if (d0_2.l0(holder.appNameView, -1, d0_2.R(text1), d0_2.R(data.infoText))
                    && data.infoText != null && text1.startsWith(data.infoText)) {
                d0_2.t0(holder.titleView, -1, null, 8);
            }
        }

        String bigText = data.bigText;
        // When the app name is hidden and d0_2.N accepts the big text, the ticker is shown in the
        // header instead.
        if (d0_2.N(bigText) && cfg.hideAppName) {
            bigText = data.ticker;
        }
        d0_2.k0(holder.bigTextView, -1, bigText, 4);
        d0_2.u0(new View[]{holder.divider}, d0_2.N(bigText) ? View.GONE : View.VISIBLE);
        if (!cfg.hidePics) {
            d0_2.g0(holder.iconView, -1, cfg.roundBitmap(data.largeIcon, 10, false, false, 192), true);
        } else {
            d0_2.u0(new View[]{holder.iconView}, 8);
        }

        // Falls back to the notification's small icon only when the app name is hidden.
        Bitmap bitmap = d0_2.I(context, data);
        if (bitmap == null && cfg.hideAppName) bitmap = data.smallIcon;
        if (data.isCountdown && cfg.useNotificationColorBorder && bitmap != null) {
            int domColor = d0_2.x(bitmap);
            // For media entries with border coloring, the accent color comes from the artwork
            // instead: d0_2.X's result keeps its RGB bits and gets a fixed alpha byte of 0xF0.
            adjustedColor = d0_2.X(domColor, cfg.isDarkTheme) & 16777215 | -268435456;
        }

        d0_2.o0(new TextView[]{holder.bigTextView}, cfg.useNotificationColorForTitle ? adjustedColor : d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.titleColors));
        int visibility = 8;
        boolean hasProgress = false;
        NotificationData nd = tag.data;
        // For media entries, the session token in the notification extras is used to read live
        // duration, position, state and speed from the player.
        if (nd.isCountdown) {
            Object token = nd.notification.extras.get("android.mediaSession");
            MediaController controller = null;
            if (token != null) {
                controller = new MediaController(context, (MediaSession.Token) token);
                MediaMetadata meta = controller.getMetadata();
                if (meta != null) {
                    // Stored in seconds in badgeIcon: a 215000 ms track gives 215. The bar's
                    // maxValue and the total-time label below read this field.
                    tag.data.badgeIcon = (int) (meta.getLong("android.media.metadata.DURATION") / 1000);
                }
                PlaybackState state = controller.getPlaybackState();
                if (state != null) {
                    // The playback position in seconds goes into color, and the raw PlaybackState
                    // state goes into defaults; later code reads both fields with these meanings.
                    tag.data.color = (int) (state.getPosition() / 1000);
                    data.defaults = state.getState();
                    holder.progressBar.playbackRate = state.getPlaybackSpeed();
                    holder.progressBar.playState = data.defaults;
                    // Transport controls are handed to the bar only when a positive duration is
                    // known.
                    if (tag.data.badgeIcon > 0) {
                        holder.progressBar.transportControls = controller.getTransportControls();
                        holder.progressBar.transportDuration = tag.data.badgeIcon;
                    }
                }
            }
            String elapsed = "";
            if (nd.badgeIcon > 0) {
                // Elapsed and total labels stay empty strings unless a duration is known.
                elapsed = d0_2.K(7, nd.color, this.context, cfg.language);
            }
            d0_2.k0(holder.subTextView, -1, elapsed, 4);
            String total = "";
            if (nd.badgeIcon > 0) {
                total = d0_2.K(7, nd.badgeIcon, this.context, cfg.language);
            }
            d0_2.k0(holder.pendingView, -1, total, 4);
            d0_2.o0(new TextView[]{holder.subTextView, holder.pendingView}, d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.timeColors));
            // The time labels receive 8 for non-media entries and for media entries without a
            // duration.
            visibility = nd.badgeIcon > 0 ? View.VISIBLE : View.GONE;
            hasProgress = true;
        }
        d0_2.t0(holder.subTextView, -1, null, visibility);
        d0_2.t0(holder.pendingView, -1, null, visibility);

        ItemRelativeLayout container = holder.itemLayout;
        // PlaybackState.STATE_PLAYING has the value 3, so this is true only for a session that
        // reported playing.
        boolean isActive = data.defaults == 3;
        int padding = d0_2.E(5, cfg.ownItemColors) * 2 * NLService.density;
        container.playing = isActive;
        // The playing-bar color is the accent's RGB at a fixed low alpha of 0x38.
        container.barColor = (adjustedColor & 16777215) | 0x38000000;
        container.strokeWidth = padding;
        container.requestLayout();
        // The 20 bar heights are filled from getValue once, the first time the container is bound
        // as playing, and are kept on later binds.
        if (container.barHeights == null && isActive) {
            container.barHeights = new int[20];
            for (int i = 0; i < container.barHeights.length; i++) {
                container.barHeights[i] = container.getValue();
            }
        }

        int savedBorder = cfg.borderSize;
        // borderSize is zeroed for the roundBitmap calls below and restored after them; an
        // exception in between would leave it at 0.
        cfg.borderSize = 0;
        if (!cfg.leftIcon) {
            // Without a left icon the pixel size is forced to 192, and this value stays in the
            // settings after the call.
            cfg.iconPixelSize = 192;
        }

        if (cfg.leftIcon) {
            // Without an icon bitmap, a placeholder is drawn: a square filled with the priority
            // color, showing up to two letters of the ticker. If the ticker is null, the bitmap
            // stays null.
            if (bitmap == null) {
                int fallbackColor = data.priority;
                String fallbackText = data.ticker;
                int size = cfg.iconPixelSize;
                int w = size, h = size;
                if (cfg.iconPixelSize > 1.0F) {
                    w = Math.round(cfg.iconPixelSize);
                    h = Math.round(cfg.iconPixelSize);
                }
                if (fallbackText != null || bitmap != null) {
                    Bitmap canvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    if (canvas != null) {
                        int bgColor = fallbackColor;
                        if (bitmap != null) {
                            bgColor = d0_2.x(bitmap);
                            bgColor = d0_2.T(bgColor, cfg.isDarkTheme ? 1.25F : 0.95F);
                        }
                        if (bitmap == null) canvas.eraseColor(bgColor);
                        if (bitmap != null) {
                            Bitmap small = bitmap;
                            Canvas c = new Canvas(canvas);
                            int cw = c.getWidth(), ch = c.getHeight();
                            Rect src = new Rect(0, 0, small.getWidth(), small.getHeight());
                            Rect dst = new Rect(Math.round(cw / 2.0F - cw * 0.5F), Math.round(ch / 2 - ch * 0.5F),
                                    Math.round(cw / 2.0F + cw * 0.5F), Math.round(ch / 2 + ch * 0.5F));
                            c.drawBitmap(small, src, dst, null);
                        } else {
                            String label = "?";
                            // Label example: "Mail App" has a space at index 4, the loop finds 'A'
                            // at 5, and the label is "M" + "A". "Mail" has no space and gives
                            // "Ma". An empty ticker keeps "?". The label is uppercased when drawn.
                            if (fallbackText != null && fallbackText.length() > 0) {
                                String first = fallbackText.substring(0, 1);
                                int spaceIdx = fallbackText.indexOf(" ");
                                if (spaceIdx > 0) {
                                    // Position just before the first letter after the space, or -1 if there is none
                                    int letterIdx = -1;
                                    for (int i = spaceIdx; i < fallbackText.length(); i++) {
                                        if (Character.isLetter(fallbackText.charAt(i))) {
                                            letterIdx = i - 1;
                                            break;
                                        }
                                    }
                                    spaceIdx = letterIdx;
                                }
                                if (spaceIdx > 0 && fallbackText.length() >= spaceIdx + 2) {
                                    first = first + fallbackText.substring(spaceIdx + 1, spaceIdx + 2);
                                } else if (fallbackText.length() > 1) {
                                    first = first + fallbackText.substring(1, 2);
                                }
                                label = first;
                            }
                            if (label != null && label.length() > 0) {
                                Canvas c = new Canvas(canvas);
                                Paint p = new Paint(1);
                                p.setColor(-1);
                                p.setTextAlign(Paint.Align.CENTER);
                                // White anti-aliased text at 55% of the square's height, shifted
                                // down by half its measured height so it sits near the vertical
                                // center.
                                p.setTextSize(h * 0.55F);
                                Rect r = new Rect();
                                p.getTextBounds(label, 0, label.length(), r);
                                c.drawText(label.toUpperCase(), w / 2, h / 2 + (r.bottom - r.top) / 2, p);
                            }
                        }
                        bitmap = canvas;
                    } else {
                        bitmap = null;
                    }
                } else {
                    bitmap = null;
                }
            }
            // Both a real icon and a placeholder are passed to d0_2.D with iconPixelSize.
            bitmap = d0_2.D(bitmap, cfg.iconPixelSize, true);
        }

        // Album art is used as the row background only for media entries with albumImage set;
        // otherwise the background bitmap is cleared.
        container.setBackground((data.isCountdown && cfg.albumImage) ? bitmap : null);
        int radius = NLService.density * 12;
        // Corner radius is 12 density units; rounding is requested when roundImage is set or no
        // left icon is used.
        bitmap = cfg.roundBitmap(bitmap, radius, cfg.roundImage || !cfg.leftIcon, true, cfg.iconPixelSize);

        cfg.borderSize = savedBorder;
        // Small icon size follows the app-name zoom: zoom 100, titleBaseSize 10 and density 3 give
        // round(1.0 × 12 × 3) = 36. With a left icon it is 30% of iconPixelSize instead.
        int smallIconSize = Math.round((float) cfg.appNameZoomLevel / 100.0F * (titleBaseSize * 1.2F * cfg.density));
        if (cfg.leftIcon) {
            smallIconSize = Math.round(cfg.iconPixelSize * 0.3F);
        }

        int dateVisibility = 8;
        if (!cfg.hideDate) {
            long timeout = data.timeoutMillis;
            // && binds tighter than ||, so the date is shown for a reply entry with a positive
            // timeout, or for any expanded entry; media entries never show it.
            if (timeout > 0L && data.isReply || data.isExpanded) {
                if (!data.isCountdown) {
                    String dateText = d0_2.K(cfg.showTime ? 3 : 0, timeout, context, cfg.language);
                    if (data.isExpanded) dateText = "\uD83D\uDCCC " + dateText;
                    // A date text of a single space is replaced by "---", and its view stays GONE,
                    // or becomes INVISIBLE when titles are centered, so centered layouts keep
                    // their spacing.
                    boolean empty = " ".equals(dateText);
                    d0_2.j0(holder.infoTextView, -1, empty ? "---" : dateText);
                    d0_2.o0(new TextView[]{holder.infoTextView}, d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.timeColors));
                    if (empty) {
                        if (cfg.titleAlignment == 0) dateVisibility = 4;
                    } else {
                        dateVisibility = View.VISIBLE;
                    }
                }
            }
        }

        if (cfg.leftIcon) {
            d0_2.g0(holder.expandIcon, -1, bitmap, true);
        } else {
            d0_2.g0(holder.appIconView, -1, bitmap, true);
            // The second picture view appears only with a bitmap, centered titles, and either no
            // date or a visible app name.
            boolean showIcon = bitmap != null && cfg.titleAlignment == 0 && (dateVisibility == 8 || cfg.hideAppName == false);
            d0_2.t0(holder.pictureView, -1, null, showIcon ? View.VISIBLE : View.GONE);
        }

        if (data.sound != null) {
            d0_2.p0(holder.durationView, -1, cfg.textSize * 0.8F * ((float) cfg.actionsZoomLevel / 100f));
            d0_2.m0(holder.durationView, -1, d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.textColors));
            // Tagging the view with the data lets the click listener identify the entry; a null
            // tag on rows without sound keeps a recycled row from pointing at a previous entry.
            holder.durationView.setTag(data);
        } else {
            holder.durationView.setTag(null);
        }
        d0_2.l0(holder.durationView, -1, data.sound, null);

        if (!cfg.hideAppName) {
            String appName = data.ticker;
            if (!d0_2.N(appName)) appName = appName.toUpperCase();
            d0_2.j0(holder.countView, -1, appName);
            d0_2.o0(new TextView[]{holder.countView}, cfg.ownAppColor ? d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.appColors) : adjustedColor);
        } else {
            d0_2.u0(new View[]{holder.countView}, 8);
            if (!cfg.leftIcon) {
                // With the app name hidden, removeIcon holds space (4) while the date is visible
                // and otherwise gets 8.
                d0_2.u0(new View[]{holder.removeIcon}, dateVisibility == 0 ? 4 : 8);
            }
        }

        if (!cfg.leftIcon || !cfg.hideAppIcon) {
            if (cfg.leftIcon || !cfg.hideAppName) {
                d0_2.g0(holder.removeIcon, -1, d0_2.D(data.smallIcon, smallIconSize, true), true);
            }
        }
        d0_2.t0(holder.infoTextView, -1, null, dateVisibility);

        int borderColor;
        // Derives the border color from the accent in HSV. Dark theme: hue, saturation and value
        // all come from the accent. Light theme: hue from the accent, saturation × 0.8, the custom
        // color's value × 0.6. Pure red on a white custom color in the light theme gives hue 0,
        // saturation 0.8, value 0.6, about RGB(153, 31, 31). The alpha byte comes from the theme's
        // own item color.
        if ((cfg.useNotificationColorBackground || cfg.useNotificationColorBorder) && tag.data.accentColor != 0) {
            int accent = d0_2.X(adjustedColor, cfg.isDarkTheme) & 16777215 | 0x80000000;
            int custom = d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.ownItemColors);
            boolean dark = cfg.isDarkTheme;
            float[] hsvAccent = new float[3];
            Color.colorToHSV(accent, hsvAccent);
            float[] hsvCustom = new float[3];
            Color.colorToHSV(custom, hsvCustom);
            hsvCustom[0] = hsvAccent[0];
            hsvCustom[1] = dark ? hsvAccent[1] : hsvAccent[1] * 0.1F;
            float value = dark ? hsvAccent[2] * 0.3F : hsvCustom[2];
            hsvCustom[2] = value;
            hsvCustom[2] = dark ? hsvAccent[2] : value * 0.6F;
            hsvCustom[1] = dark ? hsvAccent[1] : hsvAccent[1] * 0.8F;
            int combined = Color.HSVToColor(hsvCustom);
            int alpha = d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.ownItemColors);
            borderColor = combined & 16777215 | alpha & 0xFF000000;
        } else {
            borderColor = d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.ownItemColors);
        }

        boolean hasPin = false;
        boolean hasClose = false;
        // A pin button needs all of these: pins enabled, not media, not local-only, bit 2 of
        // visibility clear, and isSilent; a close button only needs close enabled and isSilent.
        if (!cfg.hidePinButton && !data.isCountdown && !data.isLocalOnly && (data.visibility & 2) == 0 && data.isSilent) {
            hasPin = true;
        }
        if (!cfg.hideCloseButton && data.isSilent) {
            hasClose = true;
        }

        // The button ids on the chosen side are used; the other side's ids are passed to d0_2.t0
        // with 8 further down.
        int closeId = cfg.leftCloseButton ? R.id.widget_closeitem_left : R.id.widget_closeitem;
        int pinId = cfg.leftCloseButton ? R.id.widget_pinneditem_left : R.id.widget_pinneditem;
        int closeHide = cfg.leftCloseButton ? R.id.widget_closeitem : R.id.widget_closeitem_left;
        int pinHide = cfg.leftCloseButton ? R.id.widget_pinneditem : R.id.widget_pinneditem_left;

        if (!hasClose && !hasPin) {
            d0_2.t0(holder.footer, -1, null, 8);
        } else {
            d0_2.g0(holder.footer, -1, cfg.iconBitmap, true);
        }

        boolean showProgress = false;
        // Also used for non-media progress. Non-media bars get playState 1 and rate 0, and the
        // time stamp records when the position was read.
        if (data.badgeIcon > 0 || data.isLights) {
            showProgress = true;
            holder.progressBar.maxValue = data.badgeIcon;
            holder.progressBar.position = data.color;
            holder.progressBar.positionTime = System.currentTimeMillis();
            holder.progressBar.invalidate();
            if (!data.isCountdown) {
                holder.progressBar.playState = 1;
                holder.progressBar.playbackRate = 0.0f;
            }
            holder.progressBar.isMedia = data.isCountdown;
            holder.progressBar.isLights = data.isLights;
        }

        d0_2.t0(holder.progressBar, -1, null, showProgress ? View.VISIBLE : View.GONE);
        d0_2.t0(holder.itemLayout, R.id.widget_item_mediatimes, null, showProgress ? View.VISIBLE : View.GONE);

        if (hasClose) {
            cfg.setupImageView(view, closeId, R.drawable.close_24px, d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.closeColors));
            Intent closeIntent = new Intent(context, NotificationsReceiver.class);
            closeIntent.setAction("notificationbutton.itemclick");
            Bundle extras = new Bundle();
            // POSITION carries tag.id, not the list index; the CLOSE flag and the notification key
            // travel in the same bundle.
            extras.putInt("POSITION", tag.id);
            extras.putString("KEY", data.group);
            extras.putBoolean("CLOSE", true);
            closeIntent.putExtras(extras);
            ImageView closeBtn = view.findViewById(cfg.leftCloseButton ? R.id.widget_closeitem_left : R.id.widget_closeitem);
            // The Intent is stored as the button's tag for clickListener, which is shared with the
            // row and the action panels.
            closeBtn.setTag(closeIntent);
            closeBtn.setOnClickListener(clickListener);
            closeBtn.setBackgroundResource(WidgetConfig.getButtonBackgroundRes(cfg.transparentButtons));
            if (!cfg.transparentButtons) {
                d0_2.c0(closeBtn, d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.buttonColors));
            }
        }
        if (hasPin) {
            // Expanded entries show the unpin icon; others show the pin icon.
            int iconRes = data.isExpanded ? R.drawable.outline_pin_end_24 : R.drawable.keep_24px;
            cfg.setupImageView(view, pinId, iconRes, d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.pinColors));
            Intent pinIntent = new Intent(context, NotificationsReceiver.class);
            pinIntent.setAction("notificationbutton.itemclick");
            pinIntent.putExtra("POSITION", tag.id);
            pinIntent.putExtra("KEY", data.group);
            pinIntent.putExtra("DATE", data.date);
            pinIntent.putExtra("CLOSE", true);
            ImageView pinBtn = view.findViewById(cfg.leftCloseButton ? R.id.widget_pinneditem_left : R.id.widget_pinneditem);
            pinBtn.setTag(pinIntent);
            pinBtn.setOnClickListener(clickListener);
            pinBtn.setBackgroundResource(WidgetConfig.getButtonBackgroundRes(cfg.transparentButtons));
            if (!cfg.transparentButtons) {
                d0_2.c0(pinBtn, d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.buttonColors));
            }
        }

        if (listConfig != null) {
            // The touch listener is locked for entries that are not silent and are playing.
            boolean enableDrag = !data.isSilent && data.defaults == 3;
            container.dragHelper = data;
            TouchListener touchListener = container.touchListener;
            touchListener.view = view;
            touchListener.adapter = listConfig;
            touchListener.locked = enableDrag;
            // Resets any offset and fade left on a reused row by an earlier touch gesture.
            view.setTranslationX(0.0F);
            touchListener.view.setAlpha(1.0F);
        }
        d0_2.t0(view, pinId, null, hasPin ? View.VISIBLE : View.GONE);
        d0_2.t0(view, closeId, null, hasClose ? View.VISIBLE : View.GONE);
        d0_2.t0(view, -1, new int[]{closeHide, pinHide}, 8);

        int overlay = cfg.useNotificationColorBackground ? borderColor : 0;
        // The background overlay uses the border color's RGB at alpha 0x40, or nothing when
        // notification-colored backgrounds are off.
        holder.background.overlayColor = overlay != 0 ? overlay & 16777215 | 0x40000000 : 0;
        if (!cfg.useNotificationColorBorder) {
            borderColor = d0_2.w(cfg.isDarkTheme ? 2 : 3, cfg.ownItemColors);
        }
        if (borderColor != 0) {
            // Only the RGB of the border color changes; the stroke keeps its existing alpha. A
            // zero border color leaves the stroke untouched.
            holder.background.strokeColor = borderColor & 16777215 | holder.background.strokeColor & 0xFF000000;
        }

        Intent contentIntent = new Intent(context, NotificationsReceiver.class);
        contentIntent.setAction("notificationbutton.itemclick");
        // Carries both the stable entry id and the list position, so the receiver gets both.
        contentIntent.putExtra("POSITION", tag.id);
        contentIntent.putExtra("LISTPOSITION", position);
        contentIntent.putExtra("KEY", data.group);
        holder.itemLayout.setTag(contentIntent);
        // tag.id, not the list position, becomes the position passed to the action PendingIntents.
        bindActions(tag, holder, tag.id, adjustedColor, data.largeIcon != null, this.titleBaseSize);
        if (hasProgress && holder.progressBar != null) {
            holder.progressBar.invalidate();
        }
        return view;
    }

    /**
     * Fills the row's embedded area with the notification's own RemoteViews when possible, then
     * decides whether to draw separate action buttons. The ViewGroup arrays in the holder cache up
     * to eight panels and dividers, reused across binds.
     */
    public final void bindActions(NotificationTag tag, NotificationViewHolder holder, int position, int color, boolean largeIcon, int baseSize) {
        final WidgetConfig cfg = this.settings;
        LinearLayout parent = holder.extraLayout;
        ViewGroup[] panels = holder.rightPanels;
        // Clearing first keeps each bind from stacking a second inflated notification view on top
        // of the previous one.
        parent.removeAllViews();
        parent.setBackgroundColor(0);
        int actionCount = 0;
        int rootVisibility = View.GONE;

        if (!largeIcon) {
            // Embedding is tried only for entries without a large icon that are not cancelled or
            // that use a chronometer; contentView is preferred over bigContentView.
            if (!tag.cancelled || tag.data.usesChronometer) {
                try {
                    NotificationData data = tag.data;
                    RemoteViews contentView = data.contentView;
                    int[] hiddenIds = widgetIds;
                    if (contentView != null) {
                        if (data.isGroupSummary) {
                            // On SDK levels up to R (30), group summaries get the accent color
                            // behind the embedded view.
                            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                                parent.setBackgroundColor(color);
                            }
                        }
                        View inflated = tag.data.contentView.apply(this.context, parent);
                        parent.addView(inflated);
                        actionCount = countClickResponses(tag.data, tag.data.contentView);
                        // Ongoing entries, like inflation failures, set the count to -1, which
                        // stops separate buttons from being drawn.
                        if (tag.data.isOngoing) actionCount = -1;
                        d0_2.t0(holder.rootView, -1, hiddenIds, 8);
                        rootVisibility = View.VISIBLE;
                    } else if (data.bigContentView != null) {
                        if (data.isGroupSummary) {
                            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                                parent.setBackgroundColor(color);
                            }
                        }
                        View inflated = tag.data.bigContentView.apply(this.context, parent);
                        parent.addView(inflated);
                        d0_2.t0(holder.rootView, -1, hiddenIds, 8);
                        actionCount = countClickResponses(tag.data, tag.data.bigContentView);
                        if (tag.data.isOngoing) actionCount = -1;
                        rootVisibility = View.VISIBLE;
                    }
                } catch (Exception ex) {
                    actionCount = -1;
                    rootVisibility = View.GONE;
                }
            }
        }

        parent.setVisibility(rootVisibility);
        ViewGroup actionRow = holder.actionLayout;
        Notification.Action[] actions = tag.data.actions;

        // Buttons are built only when the embedded view does not expose the same number of click
        // targets as there are actions. Three actions with three click responses give no buttons;
        // with none, three buttons are built.
        if (actions != null && actions.length > 0 && actionCount != -1 && actions.length != actionCount) {
            // Cached panels and dividers are re-added on every bind, and a view can have only one
            // parent, so the row must be emptied first.
            actionRow.removeAllViews();
            boolean forPlayer = tag.data.isCountdown;
            int colorVal = d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.actionsColors);
            // Each panel gets weight 1/8, so all buttons share the row equally however many there
            // are.
            float weight = panels.length > 0 ? 1.0F / panels.length : 1.0F;
            int index = 0;
            if (forPlayer || !cfg.hideActions) {
                NotificationData data = tag.data;
                int extraLength = data.extraActions != null ? data.extraActions.length : 0;
                int total = data.actions.length + extraLength;

                // Walks the regular actions followed by any extra actions, stopping after eight
                // panels.
                for (int i = 0; i < total && index < panels.length; i++) {
                    NotificationData d = tag.data;
                    Notification.Action action = i < d.actions.length ? d.actions[i] : (d.extraActions != null ? d.extraActions[i - d.actions.length] : null);
                    if (panels[index] == null) {
                        panels[index] = (ViewGroup) View.inflate(this.context, R.layout.item_notification_button, null);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2);
                        lp.weight = weight;
                        panels[index].setLayoutParams(lp);
                        panels[index].setBackgroundResource(R.drawable.back_button_transparent);
                        panels[index].setOnClickListener(this.clickListener);
                        panels[index].setOnLongClickListener(this.longClickListener);
                    }
                    PendingIntent pending = createActionIntent(tag, action, position, index);
                    Icon shownIcon = null;
                    if (forPlayer) {
                        Icon actionIcon = action.getIcon();
                        int icon;
                        // On API 28+ the Icon's resource id is preferred; getResId throws for
                        // icons that are not resources, and then the legacy icon id is used.
                        if (Build.VERSION.SDK_INT >= 28 && actionIcon != null) {
                            try {
                                icon = actionIcon.getResId();
                            } catch (Exception ex) {
                                icon = action.icon;
                            }
                        } else {
                            icon = action.icon;
                        }
                        String pkg;
                        // Indexes from flags up to the number of regular actions load icons from
                        // channelId as the package; every other index uses this app's package.
                        if (index >= tag.data.flags && index < tag.data.actions.length) {
                            pkg = tag.data.channelId;
                        } else {
                            pkg = context.getPackageName();
                        }
                        Icon resIcon = null;
                        if (pkg != null && icon != 0) {
                            try {
                                resIcon = Icon.createWithResource(pkg, icon);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (resIcon != null) {
                            int tintColor = d0_2.w(cfg.isDarkTheme ? 0 : 1, cfg.ownPlayerColors);
                            Bitmap original = d0_2.q(resIcon.loadDrawable(this.context), -251658241, 0);
                            if (original != null) {
                                Paint paint = new Paint();
                                // LightingColorFilter with a zero offset multiplies each channel
                                // by the tint, so a white glyph comes out exactly in the tint
                                // color.
                                paint.setColorFilter(new LightingColorFilter(tintColor, 0));
                                Bitmap result;
                                try {
                                    result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                                } catch (Exception | OutOfMemoryError ignored) {
                                    result = original;
                                }
                                // The untinted icon is kept when the copy could not be created
                                if (result != original) {
                                    if (result != null) {
                                        new Canvas(result).drawBitmap(original, 0.0F, 0.0F, paint);
                                    }
                                    original = result;
                                }
                                d0_2.g0(panels[index], R.id.widget_actionbutton, original, true);
                                shownIcon = resIcon;
                            }
                        }
                    }
                    // Non-player actions are shown as text with the action title, or "-" when the
                    // title is null.
                    if (shownIcon == null && !forPlayer) {
                        d0_2.j0(panels[index], R.id.widget_text, action.title != null ? action.title.toString() : "-");
                        d0_2.t0(panels[index], R.id.widget_text, null, 0);
                        d0_2.t0(panels[index], R.id.widget_actionbutton, null, 8);
                        d0_2.n0(panels[index], new int[]{R.id.widget_text}, colorVal);
                        d0_2.q0(panels[index], new int[]{R.id.widget_text}, 1.0F * baseSize * ((float) cfg.actionsZoomLevel / 100F));
                        View panel = panels[index];
                        int style = d0_2.E(4, cfg.actionsColors);
                        // Regular weight when d0_2.E(4, cfg.actionsColors) is 0, bold for any
                        // other value.
                        Typeface font = style == 0 ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
                        if (panel != null) {
                            TextView tv = panel.findViewById(R.id.widget_text);
                            if (tv != null) tv.setTypeface(font);
                        }
                    } else {
                        d0_2.t0(panels[index], R.id.widget_text, null, 8);
                    }
                    // The real PendingIntent travels inside this broadcast under PENDINGINTENT;
                    // entries at or beyond the regular action count are flagged MEDIAITEMS and
                    // carry the media session token.
                    Intent clickIntent = new Intent(context, NotificationsReceiver.class);
                    clickIntent.setAction("notificationbutton.itemclick");
                    Bundle extras = new Bundle();
                    extras.putParcelable("PENDINGINTENT", pending);
                    clickIntent.putExtra("AUTOCANCEL", tag.data.isVibrating);
                    if (index >= tag.data.actions.length) {
                        extras.putBoolean("MEDIAITEMS", true);
                        extras.putParcelable("android.mediaSession", tag.data.notification.extras.getParcelable("android.mediaSession"));
                    }
                    clickIntent.putExtras(extras);
                    // A divider goes before every text button except the first; player rows have
                    // none.
                    if (index > 0 && !forPlayer) {
                        ViewGroup[] divs = holder.leftPanels;
                        if (divs[index] == null) {
                            divs[index] = (ViewGroup) View.inflate(this.context, R.layout.item_divider, null);
                        }
                        int pad = 8 * cfg.density;
                        divs[index].setPadding(0, pad, 0, pad);
                        d0_2.n0(divs[index], new int[]{R.id.widget_text}, colorVal);
                        d0_2.q0(divs[index], new int[]{R.id.widget_text}, 1.0F * baseSize * ((float) cfg.actionsZoomLevel / 100F));
                        actionRow.addView(divs[index]);
                    }
                    panels[index].setTag(clickIntent);
                    actionRow.addView(panels[index]);
                    index++;
                }
            }
            View[] hideViews = {holder.spacer};
            d0_2.u0(hideViews, View.GONE);
            // The action row is shown only when at least one panel was added, which cannot happen
            // for non-player entries while hideActions is set.
            d0_2.u0(new View[]{holder.actionLayout}, index > 0 ? View.VISIBLE : View.GONE);
            holder.spacer.setBackgroundColor(-1602191232);
        } else {
            // With no actions, or when the embedded view handles them, the action row and spacer
            // both receive 8.
            d0_2.u0(new View[]{actionRow, holder.spacer}, 8);
        }
    }

}
