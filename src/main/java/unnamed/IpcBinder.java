package unnamed;

import android.os.Binder;

/**
 * Binder without additional methods.
 */
public final class IpcBinder extends Binder {

    public IpcBinder() {
    }
}
