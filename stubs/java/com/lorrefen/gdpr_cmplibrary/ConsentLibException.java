// Stand-in for the consent library's (com.lorrefen.gdpr_cmplibrary) error.
package com.lorrefen.gdpr_cmplibrary;

public class ConsentLibException extends Exception {
    public final String consentLibErrorMessage;

    public ConsentLibException(String message) {
        super(message);
        consentLibErrorMessage = message;
    }
}
