/*
 * Holds a DocumentRef given at construction together with an enabled flag that the constructor
 * sets to false.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public final DocumentRef listeners;
    /** Always {@code false}. */
    public final boolean enabled;

    public ListenerRegistry(DocumentRef listeners) {
        this.listeners = listeners;
        new CopyOnWriteArrayList<>();
        this.enabled = false;
    }
}
