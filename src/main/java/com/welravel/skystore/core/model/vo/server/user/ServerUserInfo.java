/*
 * Holds a user's profile: email, profile id, username, first and family names, state, a nested
 * ServerAccountInfo and hypermedia links.
 */
package com.welravel.skystore.core.model.vo.server.user;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerUserInfo {
    /**
     * Fields are package-private, so other classes in this package can set them directly without
     * going through the constructor.
     */
    String email;
    String profileId;
    String username;
    String firstname;
    String familyname;
    ServerAccountInfo account;
    List<HypermediaLink> links;
    String state;

    /**
     * Takes state before links, the reverse of the field order; swapping those two would not
     * compile, but swapping any two of the five leading strings would pass silently.
     */
    public ServerUserInfo(String email, String profileId, String username, String firstname, String familyname, ServerAccountInfo account, String state, List<HypermediaLink> links) {
        this.email = email;
        this.profileId = profileId;
        this.username = username;
        this.firstname = firstname;
        this.familyname = familyname;
        this.account = account;
        this.links = links;
        this.state = state;
    }

    public ServerUserInfo() {
    }

    public String getProfileId() {
        return profileId;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getFamilyname() {
        return familyname;
    }

    public String getState() {
        return state;
    }

    public ServerAccountInfo getAccount() {
        return account;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }

}
