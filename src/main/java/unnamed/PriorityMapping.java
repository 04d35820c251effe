/*
 * Two-way mapping between Priority values and the ints 0 to 2. b maps three priorities to ints,
 * and the static block builds the reverse SparseArray a from it. a(Priority) warns and returns 0
 * for an unmapped priority, and b(int) reports an error and returns null for an unknown int.
 */
package unnamed;

import android.util.SparseArray;

import java.util.HashMap;

public abstract class PriorityMapping {
    public static final SparseArray<Priority> a = new SparseArray<>();
    public static final HashMap<Priority, Integer> b = new HashMap<>();

    static {
        b.put(Priority.DEFAULT, 0);
        b.put(Priority.VERY_LOW, 1);
        b.put(Priority.HIGHEST, 2);

        for (Priority priority : b.keySet()) {
            a.append((Integer) b.get(priority), priority);
        }
    }

    public static int a(Priority priority) {
        Integer value = (b.get(priority));
        if (value != null) {
            return (Integer) value;
        }
        ErrorReporter.warn(priority, "PriorityMapping is missing known Priority value ");
        return 0;
    }

    public static Priority b(int value) {
        Priority priority = a.get(value);
        if (priority == null) {
            ErrorReporter.error(CursorUtils.formatMessage(value, "Unknown Priority for value "));
            return null;
        }
        return priority;
    }
}
