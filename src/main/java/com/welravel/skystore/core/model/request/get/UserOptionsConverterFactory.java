/*
 * Builds a new UserOptionsConverter for each request, carrying whatever entitlement ID was last
 * set.
 */
package com.welravel.skystore.core.model.request.get;

import com.welravel.skystore.core.model.converter.Converter;
import com.welravel.skystore.core.model.converter.UserOptionsConverter;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.UserOptionsVO;

public class UserOptionsConverterFactory implements ConverterFactory<UserOptionsVO, UserOptionsVO> {

    /**
     * Stays null until setEntitlementId is called.
     */
    private String entitlementId = null;

    public UserOptionsConverterFactory(Converter<EntitlementVO, EntitlementVO> converter) {    }

    @Override
    public Converter<UserOptionsVO, UserOptionsVO> createConverter() {
        // The ID is read at creation time, so setEntitlementId must be called before the request
        // is created for it to take effect.
        return new UserOptionsConverter(entitlementId);
    }

    /**
     * Affects only converters created after this call, not ones already handed out.
     */
    public void setEntitlementId(String entitlementId) {
        this.entitlementId = entitlementId;
    }
}
