/*
 * Takes the entitlement data from two nested content levels and builds an EntitlementContentVO
 * with EntitlementContentVO.convert; the headers are ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.models.user.entitlement.EntitlementModel;

import java.util.Map;

public class BoxSetSeasonEntitlementsConverter implements Converter<EntitlementModel, EntitlementContentVO> {

    @Override
    public EntitlementContentVO convertFromServerVO(final EntitlementModel serverEntitlementModel, final Map<String, String> map) {
        return EntitlementContentVO.convert(serverEntitlementModel.getContent().getContent());
    }
}
