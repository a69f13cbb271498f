package com.welravel.skystore.core.model.checker;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks an address against Android's e-mail pattern; null or empty is not valid.
 */
public class AndroidEmailChecker implements EmailChecker {

    @Override
    public boolean isValidEmailAddress(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
