/*
 * Fetches payment information as a PaymentInfoDto through the platform GET transaction. The static
 * helper builds the request factory that both constructors need, tying the DTO class to the
 * mapper, headers and cache strategy.
 */
package com.welravel.skystore.core.model.vo.client;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.SkyGetRequestFactory;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.services.platform.PlatformGetTransaction;
import com.fasterxml.jackson.databind.ObjectMapper;

public class GetPaymentInfo extends PlatformGetTransaction<PaymentInfoDto> {

	/**
	 * Pass the factory returned here to either constructor so responses are parsed into
	 * PaymentInfoDto.
	 */
	public static GetRequestFactory<PaymentInfoDto> getPaymentInfoRequestFactory(ObjectMapper objectMapper,
			HeaderProvider headerFactory, CacheStrategy cacheStrategy) {
		return new SkyGetRequestFactory<PaymentInfoDto>(objectMapper, PaymentInfoDto.class,
				headerFactory, cacheStrategy);
	}

	public GetPaymentInfo(HypermediaLink link, RequestQueue requestQueue,
			GetRequestFactory<PaymentInfoDto> getRequestFactory) {
		// Uses the link's href as the request URL, so the link must carry one.
		this(link.getHRef(), requestQueue, getRequestFactory);
	}

	public GetPaymentInfo(String url, RequestQueue requestQueue, GetRequestFactory<PaymentInfoDto> getRequestFactory) {
		super(url, requestQueue, getRequestFactory);
	}
}
