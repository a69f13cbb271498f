package com.welravel.skystore.core.model.vo.client.enumeration;

public enum UserAccountType {

    GUEST                   ( "Guest"                   ),
    SECONDARY               ( "Secondary"               ),
    AUTHORISED_SECONDARY    ( "AuthorisedSecondary"     ),
    PRIMARY                 ( "Primary"                 );
    ;

    private final String apiKey;

    private UserAccountType(final String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * First tests for the backend value via the {@link #apiKey}...
     * followed by the in-app value that is this specific name....falling back to {@link #GUEST}
     */
    public static UserAccountType toUserAccountType(final String value) {

        try {

            for (UserAccountType type : values()) {

                if ( type.apiKey.equalsIgnoreCase(value) ) {
                    return type;
                }

            }

            // valueOf() is case-sensitive and throws on null or an unknown name; both end in
            // GUEST. For example, "AUTHORISED_SECONDARY" matches here, but "authorised_secondary"
            // falls to GUEST.
            return valueOf(value);


        } catch (Exception e) {
            // regardless of error, default to GUEST on failure
        }

        return GUEST;
    }

}
