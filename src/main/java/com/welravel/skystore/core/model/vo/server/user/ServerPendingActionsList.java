/*
 * Lists a user's pending actions under a first name, along with a separate set of hypermedia links
 * besides those each ServerPendingAction carries.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerPendingActionsList {

    private String firstname;
    private List<ServerPendingAction> actions;
    private List<HypermediaLink> links;

    /**
     * Stores both lists by reference, so later changes made through the caller's lists show
     * through the getters.
     */
    public ServerPendingActionsList(String firstname, List<ServerPendingAction> actions, List<HypermediaLink> links) {
        this.firstname = firstname;
        this.actions = actions;
        this.links = links;
    }

    private ServerPendingActionsList() {
    }

    public String getFirstname() {
        return firstname;
    }

    public List<ServerPendingAction> getActions() {
        return actions;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}
