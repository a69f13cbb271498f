/*
 * Parses one hypermedia link from JSON through the shared object mapper and checks that its
 * parameter map keeps a key whose value is null, next to a plain string value.
 */
package com.welravel.skystore.models;

import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A link's parameters keep every value the server sends, a null one too.
 */
public class HypermediaLinkTest {

    @Test
    public void aNullParameterValueIsKept() {
        HypermediaLink link = HypermediaLink.fromJson(objectMapper(),
                "{\"rel\":\"payWithAccount\",\"href\":\"/api/pay\",\"parameters\":{\"totalPrice\":\"3.49\",\"promoCode\":null}}");

        assertNotNull(link);
        assertEquals("3.49", link.getParameters().getValues().get("totalPrice"));
        // Only containsKey can prove this, since get would return null both for a key kept with a
        // null value and for a dropped key.
        assertTrue(link.getParameters().getValues().containsKey("promoCode"));
    }
}
