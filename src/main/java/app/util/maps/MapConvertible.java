/*
 * Anything that can render itself as a string-keyed map of values.
 */
package app.util.maps;

import java.util.Map;

public interface MapConvertible {
    Map<String, Object> toMap();
}
