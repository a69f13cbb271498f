/*
 * Groups one validated delivery address, a list of postcode-lookup candidates and a list of
 * hypermedia links. All three are set only by the constructor. The getters return the stored
 * objects without copying or null checks, so an instance made with the empty constructor returns
 * null for all three.
 */
package com.welravel.skystore.core.model.vo.server.user.address;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

public class ServerAddressContent {
    private ServerValidatedAddress deliveryAddress;
    private List<ServerPostcodeLookupAddress> addresses;
    private List<HypermediaLink> links;

    public ServerAddressContent() {
    }

    public ServerAddressContent(ServerValidatedAddress deliveryAddress, List<ServerPostcodeLookupAddress> addresses, List<HypermediaLink> links) {
        this.deliveryAddress = deliveryAddress;
        this.addresses = addresses;
        this.links = links;
    }

    public ServerValidatedAddress getDeliveryAddress() {
        return deliveryAddress;
    }

    public List<ServerPostcodeLookupAddress> getAddresses() {
        return addresses;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }
}
