/*
 * Reacts to system UI visibility changes so the overlay can respond to fullscreen. It acts only
 * while NotificationsService.overlayView is non-null and AppSettings.hideInFullscreen is set.
 * Otherwise the change is ignored and started keeps its previous value.
 */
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
        if(NotificationsService.overlayView != null && AppSettings.hideInFullscreen) {
            // started follows the SYSTEM_UI_FLAG_FULLSCREEN bit of the visibility flags and drives the overlay alpha.
            this.service.started = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
            NotificationsService.setOverlayAlpha(this.service.started);
        }
    }
}
