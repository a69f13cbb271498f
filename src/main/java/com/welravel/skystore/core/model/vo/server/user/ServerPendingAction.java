/*
 * Describes one pending action with its status, links and the mandatory and ignored values, all
 * stored as given.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerPendingAction {

    private String action;
    private String status;
    private List<HypermediaLink> links;
    /**
     * Kept as a String rather than a boolean, as is ignored, so callers compare the text
     * themselves instead of testing a flag.
     */
    private String mandatory;
    private String ignored;

    /**
     * Takes links third, between status and mandatory, so the four string arguments must be kept
     * in their positions.
     */
    public ServerPendingAction(String action, String status, List<HypermediaLink> links, String mandatory, String ignored) {
        this.action = action;
        this.status = status;
        this.links = links;
        this.mandatory = mandatory;
        this.ignored = ignored;
    }

    private ServerPendingAction() {

    }

    public String getAction() {
        return action;
    }

    public String getStatus() {
        return status;
    }

    public String getMandatory() {
        return mandatory;
    }

    public String getIgnored() {
        return ignored;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}
