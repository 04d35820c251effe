/*
 * Keeps one process-wide AppComponent, created lazily under a lock on INSTANCE so concurrent first
 * calls share it.
 */
package app.settings;

import android.content.Context;

public final class AppComponentHolder {
  public AppComponent component = null;
  public static final AppComponentHolder INSTANCE = new AppComponentHolder();

  public static AppComponent getComponent(Context context) {
    synchronized (INSTANCE) {
      if (INSTANCE.component == null) {
        // Uses the application context when one exists, else the passed context.
        Context applicationContext =
            context.getApplicationContext() != null
                ? context.getApplicationContext()
                : context;

        INSTANCE.component = new AppComponent();
        INSTANCE.component.context = applicationContext;
      }
      return INSTANCE.component;
    }
  }
}
