/*
 * Maps a client AddressVO onto a ServerAddressRequest by copying its seven address fields one to
 * one through the request builder, with the country taken from the VO's string form via
 * getCountryString.
 */
package com.welravel.skystore.core.model.converter.request;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddressRequest;

public class ServerAddressRequestConverter implements RequestConverter<AddressVO, ServerAddressRequest> {

    @Override
    public ServerAddressRequest convertFromClientVO(AddressVO clientVO) {
        if(clientVO != null) {
            return ServerAddressRequest.Builder.aServerDeliveryAddressRequest().
                            houseName(clientVO.getHouseName()).
                            street(clientVO.getStreet()).
                            town(clientVO.getTown()).
                            locality(clientVO.getLocality()).
                            county(clientVO.getCounty()).
                            postalCode(clientVO.getPostalCode()).
                            country(clientVO.getCountryString()).
                            build();
        }

        // A null client address gives a null request instead of an empty one.
        return null;
    }
}
