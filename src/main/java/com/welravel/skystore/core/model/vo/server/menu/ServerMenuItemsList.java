/*
 * Holds the top-level menu entries under a list id and a navClass string; ServerMenuContent wraps
 * it as its content.
 */
package com.welravel.skystore.core.model.vo.server.menu;

import java.util.List;

@Deprecated
public class ServerMenuItemsList {
    private String id;
    private List<ServerMenuItem> items;
    /**
     * ServerMenuContent.buildFromNewDto always sets this to an empty string.
     */
    private String navClass;

    public ServerMenuItemsList(String id, List<ServerMenuItem> items, String navClass) {
        this.id = id;
        this.items = items;
        this.navClass = navClass;
    }

    private ServerMenuItemsList(){}

    public List<ServerMenuItem> getItems() {
        return items;
    }

    public String getId() {
        return id;
    }

    public String getNavClass() {
        return navClass;
    }
}
