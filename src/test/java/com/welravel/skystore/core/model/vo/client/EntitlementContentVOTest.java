package com.welravel.skystore.core.model.vo.client;

import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static org.junit.Assert.assertEquals;

import com.welravel.skystore.models.user.entitlement.EntitlementContent;

import org.junit.Test;

/**
 * An entitlement's nested contents (a series' seasons and their episodes) are found by id.
 */
public class EntitlementContentVOTest {

    @Test
    public void aSeriesNeverPlayedFindsItsEpisodesAndTheirSeason() throws Exception {
        EntitlementContentVO series = EntitlementContentVO.convert(objectMapper().readValue(
                "{\"asset\":{\"id\":\"t-3001\"},\"contents\":["
                        + "{\"asset\":{\"id\":\"s-3101\"},\"contents\":[{\"asset\":{\"id\":\"e-3111\"}},{\"asset\":{\"id\":\"e-3112\"}}]}]}",
                EntitlementContent.class));

        assertEquals(1, series.getContentsVO().size());
        assertEquals("e-3112", EntitlementContentVO.getVOById(series.getContentsVO(), "e-3112").getAssetId());
        assertEquals("s-3101", EntitlementContentVO.getParentVOById(series.getContentsVO(), "e-3111").getAssetId());
    }
}
