/*
 * Describes one household: an id, a looked-up postal address, its ServerStb entries and hypermedia
 * links. All four are held as given and returned directly, without copying or sanitizing.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupAddress;
import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerHousehold {

    private String id;

    private ServerPostcodeLookupAddress address;

    private List<ServerStb> stbs;

    private List<HypermediaLink> links;

    /**
     * Leaves all four fields null.
     */
    public ServerHousehold() {
    }

    public ServerHousehold(String id, ServerPostcodeLookupAddress address, List<ServerStb> stbs, List<HypermediaLink> links) {
        this.id = id;
        this.address = address;
        this.stbs = stbs;
        this.links = links;
    }

    public String getId() {
        return id;
    }

    public ServerPostcodeLookupAddress getAddress() {
        return address;
    }

    public List<ServerStb> getStbs() {
        return stbs;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}
