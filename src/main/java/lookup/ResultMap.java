/*
 * Typed lookup that casts raw HashMap values to ResultEntry.
 */
package lookup;

import java.util.HashMap;

public final class ResultMap extends BaseResultMap {

    public HashMap map;

    @Override
    public final ResultEntry get(Object key) {
        return (ResultEntry) map.get(key);
    }
}
