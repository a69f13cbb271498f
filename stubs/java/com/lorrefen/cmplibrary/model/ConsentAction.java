// Stand-in for the consent library's (com.lorrefen.cmplibrary) consent action: what the user did on a message, and
// the campaign (GDPR, CCPA, USNAT) it belongs to.
package com.lorrefen.cmplibrary.model;

public class ConsentAction {
    public final String actionType;
    public final String campaignType;

    public ConsentAction(String actionType, String campaignType) {
        this.actionType = actionType;
        this.campaignType = campaignType;
    }
}
