/*
 * Maps each MapConvertible in a list to its toMap result, keeping order; a null list gives an
 * empty list and null items are dropped.
 */
package app.util.maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MapListConverter {

    private MapListConverter() {
    }

    public static List<Map<String, Object>> toMapList(List<? extends MapConvertible> items) {

        List<Map<String, Object>> out = new ArrayList<>();
        if (items == null) return out;

        for (MapConvertible item : items) {
            if (item != null) out.add(item.toMap());
        }
        return out;
    }
}
