/*
 * Holds static factories for the adult PIN page and its screens. The validate-screen factory
 * passes its arguments straight to the public constructor, which checks them with Preconditions.
 */
package com.welravel.skystore.presentation.AdultPin;

import com.welravel.skystore.core.model.checker.ParentalPinChecker;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.support.preferences.SkyPreferences;

public class Module {

    public static AdultPinSetScreen adultPinSetScreen(ParentalPinStateVO pinState) {
        return new AdultPinSetScreen(pinState);
    }

    public static AdultPinValidateScreen adultPinValidateScreen(SkyPreferences skyPreferences, ParentalPinChecker offlineParentalPinChecker, String ratingId) {
        return new AdultPinValidateScreen(skyPreferences, offlineParentalPinChecker, ratingId);
    }

    public static AdultPinPage adultPinPage() {
        return new AdultPinPage();
    }

}
