/*
 * Applies the same address mapping as AddressListConverter, but first takes the address list out
 * of the lookup response's content. Each address keeps its order, the country is converted with
 * CountryCode.fromCode, and the headers are ignored.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.enumeration.CountryCode;
import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupAddress;
import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressLookupConverter implements Converter<ServerPostcodeLookupList, List<AddressVO>> {

    @Override
    public List<AddressVO> convertFromServerVO(ServerPostcodeLookupList serverAddressLookupList, Map<String, String> headers) {
        // The wrapper's content is the list of addresses found for the postcode.
        List<ServerPostcodeLookupAddress> lookupAddresses = serverAddressLookupList.getContent();

        List<AddressVO> addressVOList = new ArrayList<>(lookupAddresses.size());

        for (ServerPostcodeLookupAddress serverPostcodeLookupAddress : lookupAddresses) {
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
