/*
 * Requests to change the user's details or the Mmp details.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnChangeUserDetailsListener {
    void onChangeUserDetails();

    void onChangeMmpDetails();
}
