/*
 * Immutable record of a user's identity and account details, created only through its Builder
 * because the constructor is private. It carries plain values: email, profile and account ids,
 * names, account type and an address endpoint. It has no parcelling or JSON annotations of its
 * own.
 */
package com.welravel.skystore.core.model.vo.client;

import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType;

@Deprecated
public class UserInfoVO {

    private final String email;
    private final String profileId;
    private final String username;
    private final String firstName;
    private final String familyName;
    private final String accountId;
    private final UserAccountType userAccountType;
    private final String addressEndpoint;

    /**
     * Copies each builder field once, so later changes to the builder do not affect an instance
     * already built.
     */
    private UserInfoVO(Builder builder) {
        email = builder.email;
        profileId = builder.profileId;
        username = builder.username;
        firstName = builder.firstName;
        familyName = builder.familyName;
        accountId = builder.accountId;
        userAccountType = builder.userAccountType;
        addressEndpoint = builder.addressEndpoint;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAddressEndpoint() {
        return addressEndpoint;
    }

    public UserAccountType getUserAccountType() {
        return userAccountType;
    }

    /**
     * Every setter returns the builder for chaining; fields never set stay null in the built
     * object, and one builder can build several independent instances.
     */
    public static class Builder {
        private String email;
        private String profileId;
        private String username;
        private String firstName;
        private String familyName;
        private String accountId;
        private String addressEndpoint;
        private UserAccountType userAccountType;

        /**
         * Static entry point that returns a new Builder, used to start a chain.
         */
        public static Builder anUserInfoVO() {
            return new Builder();
        }

        public Builder email(String val) {
            this.email = val;
            return this;
        }

        public Builder profileId(String val) {
            this.profileId = val;
            return this;
        }

        public Builder username(String val) {
            this.username = val;
            return this;
        }

        public Builder firstName(String val) {
            this.firstName = val;
            return this;
        }

        public Builder familyName(String val) {
            this.familyName = val;
            return this;
        }

        public Builder accountId(String val) {
            this.accountId = val;
            return this;
        }

        public Builder addressEndpoint(String val) {
            this.addressEndpoint = val;
            return this;
        }

        public Builder userAccountType(UserAccountType val) {
            this.userAccountType = val;
            return this;
        }

        public UserInfoVO build() {
            return new UserInfoVO(this);
        }
    }
}
