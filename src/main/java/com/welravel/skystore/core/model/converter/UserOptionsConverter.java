/*
 * Stamps the configured entitlement id onto a UserOptionsVO and hands back that same instance, so
 * the input object is changed in place rather than copied.
 */
package com.welravel.skystore.core.model.converter;

import android.text.TextUtils;

import com.welravel.skystore.core.model.vo.client.UserOptionsVO;

import java.util.Map;

public class UserOptionsConverter implements Converter<UserOptionsVO, UserOptionsVO>  {
    private final String entitlementId;

    public UserOptionsConverter(final String entitlementId)  {
        this.entitlementId = entitlementId;
    }

    @Override
    public UserOptionsVO convertFromServerVO(UserOptionsVO serverVO, Map<String, String> mapLinkSourceInfo) {
        // A null or zero-length id leaves the VO's existing entitlement untouched.
        if (!TextUtils.isEmpty(entitlementId)) {
            serverVO.setEntitlementVO(entitlementId);
        }

        return serverVO;
    }
}
