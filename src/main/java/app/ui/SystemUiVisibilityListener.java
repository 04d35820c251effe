package app.ui;

import android.view.View;

import app.settings.AppSettings;

import com.meltara.notificationbutton.NotificationsService;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final NotificationsService service;

    public SystemUiVisibilityListener(NotificationsService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Acts only while an overlay exists and hiding in fullscreen is enabled; otherwise
        // visibility changes leave started untouched.
        if(NotificationsService.overlayView != null && AppSettings.hideInFullscreen) {
            // started follows bit 4 of the visibility flags and drives the overlay alpha.
            this.service.started = (visibility & 4) != 0;
            NotificationsService.setOverlayAlpha(this.service.started);
        }
    }
}
