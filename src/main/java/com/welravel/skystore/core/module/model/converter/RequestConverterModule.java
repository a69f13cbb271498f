/*
 * Supplies converters that turn a client AddressVO into server request bodies. One produces a
 * ServerAddressRequest and the other a ServerPurchaseAddressRequest. Each call creates a new
 * converter instance, and neither method keeps any state between calls.
 */
package com.welravel.skystore.core.module.model.converter;

import com.welravel.skystore.core.model.converter.request.RequestConverter;
import com.welravel.skystore.core.model.converter.request.ServerAddressRequestConverter;
import com.welravel.skystore.core.model.converter.request.ServerPurchaseAddressRequestConverter;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.ServerPurchaseAddressRequest;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddressRequest;

public class RequestConverterModule {
    public static RequestConverter<AddressVO, ServerAddressRequest> serverAddressRequestConverter() {
        return new ServerAddressRequestConverter();
    }

    public static RequestConverter<AddressVO, ServerPurchaseAddressRequest> serverPurchaseAddressRequestConverter() {
        return new ServerPurchaseAddressRequestConverter();
    }
}
