/*
 * Item exposing a title, subtitle and URL plus a map form of itself.
 */
package app.util.maps;

import java.util.Map;

public interface LinkedItem {
    String getTitle();
    String getSubtitle();
    String getUrl();
    Map<String, Object> toMap();
}
