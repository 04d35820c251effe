/*
 * Base activity that drops the title bar in onCreate and offers makeStatusBarTransparent for
 * subclasses to call.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class TransparentActivity extends Activity {
    public final void makeStatusBarTransparent() {
        Window w = getWindow();
        if (w != null) {
            w.setStatusBarColor(0);
            w.setNavigationBarColor(0x00000000);
            // Navigation bar contrast enforcement exists only from API 29 (Q), so it is switched
            // off only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                w.setNavigationBarContrastEnforced(false);
            }
            int flags = w.getDecorView().getSystemUiVisibility();
            // Clearing the light-status-bar bit keeps the status bar icons light against the clear
            // bar.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            w.getDecorView().setSystemUiVisibility(flags);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colors set above to take
            // effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setDimAmount(0.25f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses should call
        // setContentView only after this onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
