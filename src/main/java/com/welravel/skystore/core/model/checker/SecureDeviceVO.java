/*
 * Carries the outcome of a device-security check: a secure flag, whether a dialog about
 * blacklisted apps should be shown, and the names of those apps. Instances come only from the
 * nested Builder, reached through static factories that share its name. One factory starts empty
 * and the other copies an existing value.
 */
package com.welravel.skystore.core.model.checker;

import java.util.ArrayList;
import java.util.List;

public class SecureDeviceVO{

    private final boolean isSecure;
    private final boolean showBlackListedAppsDialog;
    private final List<String> blackListedApps;

    private SecureDeviceVO(Builder builder) {
        this.isSecure = builder.isSecure;
        this.showBlackListedAppsDialog = builder.showBlackListedAppsDialog;
        // The list reference is stored as given, so a value and any builder or copy made from it
        // share one list.
        this.blackListedApps = builder.blackListedApps;
    }

    public boolean isSecure() {
        return isSecure;
    }

    public boolean showBlackListedAppsDialog() {
        return showBlackListedAppsDialog;
    }

    public List<String> getBlackListedApps() {
        return blackListedApps;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static Builder Builder(SecureDeviceVO secureDeviceVO) {
        return new Builder()
                .isSecure(secureDeviceVO.isSecure)
                .showBlackListedAppsDialog(secureDeviceVO.showBlackListedAppsDialog)
                .blackListedApps(secureDeviceVO.blackListedApps);
    }

    public static final class Builder {
        private boolean isSecure;
        private boolean showBlackListedAppsDialog;
        /**
         * Defaults are false, false and an empty list. Passing null to blackListedApps replaces
         * the list with null.
         */
        private List<String> blackListedApps = new ArrayList<>();

        private Builder() {
        }

        public Builder isSecure(boolean isSecure) {
            this.isSecure = isSecure;
            return this;
        }

        public Builder showBlackListedAppsDialog(boolean showBlackListedAppsDialog){
            this.showBlackListedAppsDialog = showBlackListedAppsDialog;
            return this;
        }

        public Builder blackListedApps(List<String> blackListedApps) {
            this.blackListedApps = blackListedApps;
            return this;
        }

        public SecureDeviceVO build() {
            return new SecureDeviceVO(this);
        }
    }
}
