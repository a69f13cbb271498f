/*
 * Fetches device status as DeviceStatusDto through the shared GET transaction, with a static
 * helper that builds the matching request factory.
 */
package com.welravel.skystore.services.platform.user;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetDeviceStatus extends PlatformGetTransaction<DeviceStatusDto> {

    /**
     * Builds the factory from the DeviceStatusDto class token plus the object mapper, header
     * provider and cache strategy. The factory's type then matches what the constructor requires.
     */
    public static GetRequestFactory<DeviceStatusDto> getGetDeviceStatusRequestFactory(ObjectMapper objectMapper,
                                                                                      HeaderProvider headerProvider,
                                                                                      CacheStrategy cacheStrategy) {
        return new SkyGetRequestFactory<>(objectMapper,
                DeviceStatusDto.class,
                headerProvider,
                cacheStrategy);
    }

    /**
     * Passes the endpoint through as given, adding no parameters. Each execute call targets this
     * same endpoint.
     */
    public GetDeviceStatus(final String endpoint,
                           final RequestQueue requestQueue,
                           final GetRequestFactory<DeviceStatusDto> requestFactory) {
        super(endpoint, requestQueue, requestFactory);
    }
}
