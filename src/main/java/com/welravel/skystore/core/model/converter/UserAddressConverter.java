/*
 * Assembles a user's address view from the server address payload by handing two parts to injected
 * converters. The delivery address goes through the validated-address converter, and the
 * postcode-lookup list goes through the list converter. The server links are copied across as they
 * are.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.UserAddressesVO;
import com.welravel.skystore.core.model.vo.client.ValidatedAddressVO;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddress;
import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupAddress;
import com.welravel.skystore.core.model.vo.server.user.address.ServerValidatedAddress;

import java.util.List;
import java.util.Map;

public class UserAddressConverter implements Converter<ServerAddress, UserAddressesVO> {
    private final Converter<ServerValidatedAddress, ValidatedAddressVO> validatedAddressConverter;
    private final Converter<List<ServerPostcodeLookupAddress>, List<AddressVO>> addressConverter;

    public UserAddressConverter(Converter<ServerValidatedAddress, ValidatedAddressVO> validatedAddressConverter, Converter<List<ServerPostcodeLookupAddress>, List<AddressVO>> addressConverter) {
        this.validatedAddressConverter = validatedAddressConverter;
        this.addressConverter = addressConverter;
    }

    @Override
    public UserAddressesVO convertFromServerVO(ServerAddress serverAddress, Map<String, String> hypermediaLinks) {
        // Both delegates receive the same hypermedia map. The content is read three times, so it
        // must be non-null.
        return UserAddressesVO.Builder.anUserAddressVO()
                .deliveryAddresses(validatedAddressConverter.convertFromServerVO(serverAddress.getContent().getDeliveryAddress(), hypermediaLinks))
                .addresses(addressConverter.convertFromServerVO(serverAddress.getContent().getAddresses(), hypermediaLinks))
                .links(serverAddress.getContent().getLinks())
                .build();
    }
}
