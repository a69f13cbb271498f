/*
 * Builds the parental PIN state from the server payload, copying the rate limit, hash and attempt
 * counts, and always starts in the confirm state.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PinChangeState;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerParentalPin;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerParentalPinContent;

import java.util.Map;

public class ParentalPinConverter implements Converter<ServerParentalPinContent, ParentalPinStateVO> {
    @Override
    public ParentalPinStateVO convertFromServerVO(ServerParentalPinContent parentalPinContent, Map<String, String> hypermediaLinks) {

        ServerParentalPin serverParentalPin = parentalPinContent.getContent();

        return new ParentalPinStateVO(getEnabled(serverParentalPin), serverParentalPin.getVerificationRateLimit(), serverParentalPin.getHash(), PinChangeState.Confirm, serverParentalPin.getAvailableAttempts(), serverParentalPin.getTotalAttempts());
    }

    /**
     * Enabled only when the server flag is set and a rate limit is present; for example, an
     * enabled flag with a null limit gives false.
     */
    private boolean getEnabled(ServerParentalPin serverParentalPin) {
        return serverParentalPin.isEnabled() && serverParentalPin.getVerificationRateLimit() != null;
    }
}
