// Stand-in for the consent library's (com.lorrefen.gdpr_cmplibrary) user consent: the vendors the user accepted.
package com.lorrefen.gdpr_cmplibrary;

import java.util.ArrayList;

public class GDPRUserConsent {
    public ArrayList<String> acceptedVendors = new ArrayList<>();
}
