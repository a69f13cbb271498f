/*
 * Pairs an entitlement id with its license-issue string; both are set once by the constructor and
 * have no setters, and EntitlementsDateSyncBody groups these pairs into an array.
 */
package com.welravel.skystore.models.user.entitlement;

public class EntitlementDateItem {

    private String entitlementId;
    private String licenseIssue;

    public String getEntitlementId() {
        return entitlementId;
    }

    public String getLicenseIssue() {
        return licenseIssue;
    }

    public EntitlementDateItem(String entitlementId, String licenseIssue) {
        this.entitlementId = entitlementId;
        this.licenseIssue = licenseIssue;
    }

}
