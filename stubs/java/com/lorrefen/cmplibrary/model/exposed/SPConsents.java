// Stand-in for the consent library's (com.lorrefen.cmplibrary) consents: the campaigns that apply and the vendors
// the user accepted. It reaches no consent service, so no vendor is ever accepted.
package com.lorrefen.cmplibrary.model.exposed;

import java.util.ArrayList;
import java.util.List;

public class SPConsents {
    public final boolean gdprApplies;
    public final boolean ccpaApplies;
    public final List<String> acceptedVendors = new ArrayList<>();

    public SPConsents(boolean gdprApplies, boolean ccpaApplies) {
        this.gdprApplies = gdprApplies;
        this.ccpaApplies = ccpaApplies;
    }
}
