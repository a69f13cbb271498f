package com.welravel.skystore.models.catalog;

import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static org.junit.Assert.assertEquals;

import com.welravel.skystore.models.user.entitlement.Entitlement;

import org.junit.Test;

/**
 * An offer's availability reads back as it was, after the entitlement is written as JSON and read
 * again (as the downloads table keeps it).
 */
public class AvailabilityTest {

    @Test
    public void aPreOrderOfferReadsBackAsAPreOrder() {
        Entitlement received = Entitlement.fromJson(objectMapper(),
                "{\"assetId\":\"m-1001\",\"offer\":{\"type\":\"EST\",\"availability\":\"PreOrder\"}}");
        Entitlement stored = Entitlement.fromJson(objectMapper(), Entitlement.toJson(objectMapper(), received));

        assertEquals(Availability.PreOrder, received.getOffer().get().getAvailability());
        assertEquals(Availability.PreOrder, stored.getOffer().get().getAvailability());
    }
}
