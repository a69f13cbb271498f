/*
 * Maps a client AddressVO onto a ServerPurchaseAddressRequest, copying the same seven fields in
 * the same order as ServerAddressRequestConverter, including the country as a string from
 * getCountryString.
 */
package com.welravel.skystore.core.model.converter.request;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.ServerPurchaseAddressRequest;

public class ServerPurchaseAddressRequestConverter implements RequestConverter<AddressVO, ServerPurchaseAddressRequest> {

    @Override
    public ServerPurchaseAddressRequest convertFromClientVO(final AddressVO clientVO) {
        if (clientVO != null) {
            return ServerPurchaseAddressRequest.Builder.aPurchaseAddressVO().
                            houseName(clientVO.getHouseName()).
                            street(clientVO.getStreet()).
                            town(clientVO.getTown()).
                            locality(clientVO.getLocality()).
                            county(clientVO.getCounty()).
                            postalCode(clientVO.getPostalCode()).
                            country(clientVO.getCountryString()).
                            build();
        }

        // With no client address there is nothing to copy, so null is returned rather than a
        // request with empty fields.
        return null;
    }
}
