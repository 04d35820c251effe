/*
 * Registers the new object in the owner's provider map under a fixed key, appending an entry to
 * the map's doubly linked list when the key is free. When an entry already holds a non-null value,
 * construction fails through ErrorReporter.fail.
 */
package unnamed;

import java.util.HashSet;

/**
 * Registers itself under the "androidx.savedstate.Restarter" key of the
 * owner's provider map; fails if that key is already taken.
 */
public final class RestarterRegistrar {

    public RestarterRegistrar(Owner owner) {
        ProviderMap map = owner.map;
        ProviderEntry entry = map.get("androidx.savedstate.Restarter");
        Object putIfAbsent;
        if (entry != null) {
            putIfAbsent = entry.value;
        } else {
            ProviderEntry newEntry = new ProviderEntry("androidx.savedstate.Restarter", this);
            // size grows before the entry is linked. An empty list, with tail null, makes the new
            // entry both head and tail.
            map.size++;
            ProviderEntry last = map.tail;
            if (last == null) {
                map.head = newEntry;
                map.tail = newEntry;
            } else {
                last.next = newEntry;
                newEntry.previous = last;
                map.tail = newEntry;
            }
            putIfAbsent = null;
        }
        // putIfAbsent is null after a fresh insert, so only an existing non-null value leads to
        // the failure.
        if (((RestarterRegistrar) putIfAbsent) != null) {
            ErrorReporter.fail("SavedStateProvider with the given key is already registered");
            throw null;
        }
    }

    public final HashSet providers = new HashSet<>();
}
