/*
 * Country constants whose codes come from app string resources at enum initialization; fromCode
 * maps a string back, falling back to INVALID.
 */
package com.welravel.skystore.core.model.vo.client.enumeration;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

public enum CountryCode {

    GBR(MainAppModule.mainApp().getString(R.string.constant_gbr_label)),
    IRL(MainAppModule.mainApp().getString(R.string.constant_irl_label)),
    INVALID(""),
    ;

    private String code;

    private CountryCode(final String code) {
        this.code = code;
    }

    /**
     * Exact, case-sensitive match against GBR and then IRL; null or any other string yields
     * INVALID.
     */
    public static CountryCode fromCode(final String value) {

        if (GBR.code().equals(value)) {
            return GBR;
        }

        if (IRL.code().equals(value)) {
            return IRL;
        }

        return INVALID;
    }

    public String code() {
        return code;
    }

}
