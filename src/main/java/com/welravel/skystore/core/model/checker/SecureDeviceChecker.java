/*
 * Declares an asynchronous device-security check whose result arrives through a callback.
 */
package com.welravel.skystore.core.model.checker;

public interface SecureDeviceChecker {

    interface IsSecureDeviceCallback {

        void onCompleted(SecureDeviceVO result);
    }

    void isSecureDevice(IsSecureDeviceCallback callback);
}
