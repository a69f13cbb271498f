/*
 * Single-method callback reporting that payment account processing succeeded.
 */
package com.welravel.skystore.core.controller;

public interface OnPaymentAccountSideMenuListener {

    void onPaymentAccountProcessedWithSuccess();
}
