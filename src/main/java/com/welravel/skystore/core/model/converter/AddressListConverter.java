/*
 * Maps a list of postcode lookup addresses one-to-one, in the same order, into client AddressVO
 * objects. Every field is copied as is, except the country code, which goes through
 * CountryCode.fromCode. The headers are ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.enumeration.CountryCode;
import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressListConverter implements Converter<List<ServerPostcodeLookupAddress>, List<AddressVO>> {

    @Override
    public List<AddressVO> convertFromServerVO(List<ServerPostcodeLookupAddress> addressVOs, Map<String, String> headers) {

        List<AddressVO> addressVOList = new ArrayList<>(addressVOs.size());

        for (ServerPostcodeLookupAddress serverPostcodeLookupAddress : addressVOs) {
            // The builder receives each server field directly, so null fields on the server side
            // stay null in the result.
            AddressVO addressVO = AddressVO.Builder.anAddressVO()
                    .houseName(serverPostcodeLookupAddress.getHouseName())
                    .street(serverPostcodeLookupAddress.getStreet())
                    .locality(serverPostcodeLookupAddress.getLocality())
                    .town(serverPostcodeLookupAddress.getTown())
                    .county(serverPostcodeLookupAddress.getCounty())
                    .country(CountryCode.fromCode(serverPostcodeLookupAddress.getCountry()))
                    .postalCode(serverPostcodeLookupAddress.getPostalCode())
                    .build();
            addressVOList.add(addressVO);
        }

        return addressVOList;
    }
}
