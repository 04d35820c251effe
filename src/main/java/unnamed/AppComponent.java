package unnamed;

import android.os.Looper;

/**
 * Shared instance created with the main looper; the looper itself is not kept.
 */
public final class AppComponent {
    public static final AppComponent instance;
    public final ComponentData data;

    static {
        ComponentData componentData = new ComponentData();
        Looper mainLooper = Looper.getMainLooper();
        instance = new AppComponent(componentData, mainLooper);
    }

    public AppComponent(ComponentData data, Looper looper) {
        this.data = data;
    }
}
