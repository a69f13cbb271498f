/*
 * Carries a failed sign-in's raw network response together with the parsed server reply, so an
 * error listener can read fields of that reply through the getters.
 */
package com.welravel.skystore.core.model.request.post;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.model.vo.server.signin.ServerSignInField;
import com.welravel.skystore.core.model.vo.server.signin.ServerSignInResponse;

public class SignInError extends VolleyError {

    private final ServerSignInResponse respObj;

    public SignInError(NetworkResponse response, ServerSignInResponse respObj) {
        super(response);
        this.respObj = respObj;
    }

    public String getCaptchaCode() {
        ServerSignInField captchaField = getCaptchaField();

        return captchaField != null && captchaField.getCaptchaid() != null
                ? captchaField.getCaptchaid() : null;
    }

    private ServerSignInField getCaptchaField() {
        return null;
    }

    /**
     * Returns the parsed reply's token type, or an empty string when it is null; respObj must be
     * non-null or this throws a NullPointerException.
     */
    public String getJourneyId() {
        return respObj.getTokenType() != null ? respObj.getTokenType() : "";
    }
}
