/*
 * Holds a name, an id, a valid flag and hypermedia links for one entry in a household's list.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerStb {

    private String name;
    private boolean valid;
    private String id;
    private List<HypermediaLink> links;

    /**
     * Leaves valid false and the other fields null until filled by direct field access.
     */
    public ServerStb() {
    }

    public ServerStb(String name, boolean valid, String id, List<HypermediaLink> links) {
        this.name = name;
        this.valid = valid;
        this.id = id;
        this.links = links;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return valid;
    }

    public String getId() {
        return id;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}
