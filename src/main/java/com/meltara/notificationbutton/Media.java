/*
 * Shows a dialog listing the play queue of the media session whose token arrives in the launching
 * intent under "android.mediaSession". onCreate picks a dark or light dialog theme, builds a
 * MediaController from the token, and finds the queue entry whose media ID equals the ID in the
 * current metadata. The queue, theme colors, shared click router and matched index are handed to a
 * QueueAdapter behind a ListView. If no queue can be read, the activity finishes before any view
 * is built, and it also finishes whenever it is paused.
 */
package com.meltara.notificationbutton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaDescription;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.util.List;

import unnamed.ClickRouter;
import app.ui.QueueAdapter;
import unnamed.NotificationUtils;

public class Media extends Activity {
    public List queueItems;
    public ListView appsList;
    public QueueAdapter adapter;
    public MediaController.TransportControls transportControls;
    /**
     * Stays -1 when there is no metadata, no media ID, or no queue entry with a matching ID;
     * otherwise it is the matching entry's position in queueItems.
     */
    public int selectedIndex = -1;
    public boolean darkTheme;
    public Media activity;
    public View rootView;
    public final ClickRouter clickListener = new ClickRouter(this, (byte) 3);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        activity = this;
        overridePendingTransition(R.anim.fadeon, 0);
        // requestWindowFeature has to run before any content view is set, so it comes first in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        darkTheme = NotificationUtils.isDarkMode(this);
        // The theme is chosen before super.onCreate and before inflation so the dialog window and
        // inflated views pick it up.
        setTheme(darkTheme ? R.style.Theme_Dialog_Dark : R.style.Theme_Dialog_Light);
        super.onCreate(savedInstanceState);
        MediaSession.Token token = getIntent().getParcelableExtra("android.mediaSession");
        if (token != null) {
            MediaController controller = new MediaController(activity, token);
            transportControls = controller.getTransportControls();
            if (transportControls != null) {
                MediaMetadata metadata = controller.getMetadata();
                if (metadata != null) {
                    String mediaId = metadata.getString(MediaMetadata.METADATA_KEY_MEDIA_ID);
                    queueItems = controller.getQueue();
                    if (queueItems != null && queueItems.size() > 0) {
                        int itemIndex = 0;
                        // The counter advances past entries with no description or media ID, so it
                        // always equals the position in the queue; for IDs a, b, c and current ID
                        // b the loop stops with selectedIndex 1.
                        for (Object o : queueItems) {
                            MediaSession.QueueItem queueItem = (MediaSession.QueueItem) o;
                            MediaDescription description = queueItem.getDescription();
                            if (description != null) {
                                if (description.getMediaId() != null) {
                                    if (description.getMediaId().equals(mediaId)) {
                                        selectedIndex = itemIndex;
                                        break;
                                    }
                                }
                            }
                            itemIndex++;
                        }
                    }
                }
            }
        }

        // queueItems is assigned only once token, controls and metadata are all present, so a null
        // token, missing controls, missing metadata or an empty queue all end here.
        if (queueItems == null || queueItems.size() == 0) {
            finish();
            return;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.window_media, null);
        if (rootView == null) return;

        appsList = rootView.findViewById(R.id.appsList);
        appsList.setCacheColorHint(Color.parseColor("#00000000"));

        adapter = new QueueAdapter();
        adapter.items = queueItems;
        adapter.layoutRes = R.layout.item_media;
        adapter.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both colors are opaque ARGB values that follow darkTheme, like the divider drawable
        // below.
        adapter.textColor = darkTheme ? 0xffa0a0a0 : 0xff202020;
        adapter.highlightColor = darkTheme ? 0xffa0ffa0 : 0xff20a020;
        appsList.setAdapter(adapter);

        adapter.clickListener = clickListener;
        adapter.selected = selectedIndex;
        appsList.setDivider(activity.getDrawable(darkTheme ? android.R.drawable.divider_horizontal_dark : android.R.drawable.divider_horizontal_bright));
        // Scrolls the list to the playing entry only when a match was found.
        if (selectedIndex != -1 && selectedIndex < queueItems.size()) appsList.setSelection(selectedIndex);

        setContentView(rootView);
        rootView.setOnClickListener(clickListener);
    }

    @Override
    public final void onPause() {
        // Finishing on pause closes the dialog as soon as anything else takes the foreground, so
        // it is never resumed with a stale queue.
        finish();
        super.onPause();
    }
}
