/*
 * Builds a client ValidatedAddressVO from a server address-validation result, carrying the
 * validity flag across and passing each of the seven address parts through
 * ConverterUtils.convertToAddressValueObjectVO.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.ValidatedAddressVO;
import com.welravel.skystore.core.model.vo.server.user.address.ServerValidatedAddress;
import com.welravel.skystore.core.util.ConverterUtils;

import java.util.Map;

public class ValidatedAddressConverter implements Converter<ServerValidatedAddress, ValidatedAddressVO> {

    @Override
    public ValidatedAddressVO convertFromServerVO(ServerValidatedAddress serverVA, Map<String, String> mapLinkSourceInfo) {
        // A null server result is not treated as an error: it produces an address marked invalid,
        // so callers get a VO either way.
        if(serverVA != null) {
            return ValidatedAddressVO.Builder.aValidatedAddressVO()
                    .isValid(serverVA.isValid())
                    .houseName(ConverterUtils.convertToAddressValueObjectVO( serverVA.getHouseName()))
                    .street(ConverterUtils.convertToAddressValueObjectVO( serverVA.getStreet()))
                    .locality(ConverterUtils.convertToAddressValueObjectVO( serverVA.getLocality()))
                    .town(ConverterUtils.convertToAddressValueObjectVO( serverVA.getTown()))
                    .county(ConverterUtils.convertToAddressValueObjectVO( serverVA.getCounty()))
                    .country(ConverterUtils.convertToAddressValueObjectVO( serverVA.getCountry()))
                    .postalCode(ConverterUtils.convertToAddressValueObjectVO( serverVA.getPostalCode()))
                    .build();
        } else {
            // Only isValid is set here; every address part is left at whatever the builder holds
            // by default.
            return ValidatedAddressVO.Builder.aValidatedAddressVO()
                    .isValid(false)
                    .build();
        }

    }
}
