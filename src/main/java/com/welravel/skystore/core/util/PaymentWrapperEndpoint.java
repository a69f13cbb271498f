/*
 * Builds the payment setup URL by adding the card content's parameters as a query string to its
 * link.
 */
package com.welravel.skystore.core.util;

import com.welravel.skystore.models.CreditCardDto;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class PaymentWrapperEndpoint {
    public static String getSetupWrapperEndpoint(CreditCardDto creditCardDto) {
        String baseUrl = creditCardDto.getContent().getHRef();
        final Map<String, Object> parameters = creditCardDto.getContent().getParameters().getValues();

        String queryString = "";
        // Values are URL-encoded as UTF-8 after String.valueOf, and keys are added as they are.
        // Each pair ends with "&", so {a: "x y"} gives "href?a=x+y&", and no parameters give
        // "href?".
        for (final String key : parameters.keySet()) {
            try {
                queryString += key + "=" + URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return baseUrl + "?" + queryString;
    }
}
