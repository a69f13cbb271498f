/*
 * Unwraps the household list from its server envelope and hands it, with the same map, to the
 * injected list converter, which decides the resulting addresses.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.server.user.ServerHousehold;
import com.welravel.skystore.core.model.vo.server.user.ServerHouseholds;

import java.util.List;
import java.util.Map;

public class HouseholdsConverter implements Converter<ServerHouseholds, List<AddressVO>> {
    private final Converter<List<ServerHousehold>, List<AddressVO>> householdStbConverter;

    public HouseholdsConverter(Converter<List<ServerHousehold>, List<AddressVO>> householdStbConverter) {
        this.householdStbConverter = householdStbConverter;
    }

    @Override
    public List<AddressVO> convertFromServerVO(ServerHouseholds households, Map<String, String> map) {
        // The envelope must be non-null, and a null inner list is passed through as is.
        return householdStbConverter.convertFromServerVO(households.getContent(), map);
    }
}
