/*
 * Enumerates four authenticator request kinds; the constant names are their only content.
 */
package com.welravel.skystore.core.controller;

public enum AuthenticatorRequestType {
    SignIn,
    PendingAction,
    LinkSkyAccount,
    Transact;
}
