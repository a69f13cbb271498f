/*
 * Sends a delivery address to a server endpoint for validation and hands the server's per-field
 * verdict back as a new DeliveryAddressInfo. execute converts the held address into a
 * ServerAddressRequest, builds a POST request through the validate-address request factory and
 * adds it to the shared Volley request queue. The response is converted back by buildFromLegacyDto
 * and passed to the success callback, while request errors go straight to the error callback. Both
 * converters are static and read no instance state, so one instance can be executed repeatedly
 * with the same endpoint and address.
 */
package com.welravel.skystore.presentation.address.legacyinterop.services;

import com.android.volley.Request;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddressRequest;
import com.welravel.skystore.core.model.vo.server.user.address.ServerValidateAddressResponse;
import com.welravel.skystore.core.model.vo.server.user.address.ServerValidatedAddress;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.services.AsyncTransaction;

@Deprecated
public class ValidateAddress implements AsyncTransaction<DeliveryAddressInfo> {

    private final String validationEndpoint;
    private final DeliveryAddressInfo deliveryAddress;

    public ValidateAddress(String validationEndpoint, DeliveryAddressInfo deliveryAddress) {
        this.validationEndpoint = validationEndpoint;
        this.deliveryAddress = deliveryAddress;
    }

    /**
     * Only enqueues the request and returns at once; exactly one of the callbacks is invoked
     * later, when the queue delivers a response or an error.
     */
    public void execute(final SuccessCallback<DeliveryAddressInfo> successCallback, final ErrorCallback errorCallback) {
        Request<ServerValidateAddressResponse> request = PostRequestFactoryModule.validateAddressRequestFactory()
                .createRequest(
                        validationEndpoint,
                        Request.Method.POST,
                        buildFromDto(deliveryAddress),
                        response -> successCallback.onSuccess(buildFromLegacyDto(response)),
                        errorCallback::onError);
        RequestQueueModule.requestQueue().add(request);
    }

    private static final ServerAddressRequest buildFromDto(DeliveryAddressInfo deliveryAddressInfo) {
        // Every absent optional field falls back to this entry, so the request carries an empty
        // string for it rather than null; only the value is sent, never the entry's false flag.
        final DeliveryAddressInfo.Entry nothing = new DeliveryAddressInfo.Entry("", false);

        return new ServerAddressRequest.Builder()
                .houseName(deliveryAddressInfo.getHouseName().or(nothing).getValue())
                .street(deliveryAddressInfo.getStreet().or(nothing).getValue())
                .locality(deliveryAddressInfo.getLocality().or(nothing).getValue())
                .town(deliveryAddressInfo.getTown().or(nothing).getValue())
                .county(deliveryAddressInfo.getCounty().or(nothing).getValue())
                .country(deliveryAddressInfo.getCountry().or(nothing).getValue())
                .postalCode(deliveryAddressInfo.getPostalCode().or(nothing).getValue())
                .build();
    }

    /**
     * Copies each field's value and validity flag from the response content, in the same order the
     * constructor takes them, and ends with the overall validity of the whole address; the content
     * and every field must be present, since each is dereferenced directly.
     */
    private static final DeliveryAddressInfo buildFromLegacyDto(ServerValidateAddressResponse response) {
        final ServerValidatedAddress validatedAddress = response.getContent();

        return new DeliveryAddressInfo(
                new DeliveryAddressInfo.Entry(validatedAddress.getHouseName().getValue(), validatedAddress.getHouseName().isValid()),
                new DeliveryAddressInfo.Entry(validatedAddress.getStreet().getValue(), validatedAddress.getStreet().isValid()),
                new DeliveryAddressInfo.Entry(validatedAddress.getLocality().getValue(), validatedAddress.getLocality().isValid()),
                new DeliveryAddressInfo.Entry(validatedAddress.getTown().getValue(), validatedAddress.getTown().isValid()),
                new DeliveryAddressInfo.Entry(validatedAddress.getCounty().getValue(), validatedAddress.getCounty().isValid()),
                new DeliveryAddressInfo.Entry(validatedAddress.getCountry().getValue(), validatedAddress.getCountry().isValid()),
                new DeliveryAddressInfo.Entry(validatedAddress.getPostalCode().getValue(), validatedAddress.getPostalCode().isValid()),
                validatedAddress.isValid()
        );
    }
}
