/*
 * Turns a server user-info response into the client UserInfoVO. Personal fields are copied
 * straight from the wrapped content, and the account id is read from an optional account object.
 * The address-list link is looked up among the content's hypermedia links, and the free-text state
 * string is mapped to a UserAccountType.
 */
package com.welravel.skystore.core.model.converter;

import com.welravel.skystore.core.model.vo.client.UserInfoVO;
import com.welravel.skystore.core.model.vo.client.enumeration.UserAccountType;
import com.welravel.skystore.core.model.vo.server.user.ServerUserInfo;
import com.welravel.skystore.core.model.vo.server.user.ServerUserInfoContent;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.Map;

public class UserInfoConverter implements Converter<ServerUserInfoContent, UserInfoVO> {

    private static final String GUEST = "guest";
    private static final String PRIMARY = "primary";
    private static final String SECONDARY = "secondary";
    private static final String AUTHORISED_SECONDARY = "authorisedsecondary";

    @Override
    public UserInfoVO convertFromServerVO(ServerUserInfoContent serverVO, Map<String, String> mapLinkSourceInfo) {
        ServerUserInfo serverUserInfo = serverVO.getContent();

        // The account object may be absent, in which case the VO gets a null account id instead of
        // failing.
        String accountId = serverVO.getContent().getAccount() != null ? serverVO.getContent().getAccount().getAccountId() : null;

        // When no link has the AddressList rel type, HypermediaLink.EMPTY stands in, so the
        // builder receives that link's href rather than a missing value.
        Optional<HypermediaLink> addressesEndpoint = HypermediaLink.findWithRelType(serverUserInfo.getLinks(), RelType.AddressList);
        return UserInfoVO.Builder.anUserInfoVO().
                email(serverUserInfo.getEmail()).
                profileId(serverUserInfo.getProfileId()).
                username(serverUserInfo.getUsername()).
                firstName(serverUserInfo.getFirstname()).
                familyName(serverUserInfo.getFamilyname()).
                accountId(accountId).
                userAccountType(getUserAccountType(serverUserInfo.getState())).
                addressEndpoint(addressesEndpoint.or(HypermediaLink.EMPTY).getHRef()).
                build();
    }

    /**
     * Matches the state without regard to case by lowering it first, e.g. "Primary" becomes
     * "primary" and maps to PRIMARY; a null state or any unrecognised text falls back to GUEST.
     */
    private UserAccountType getUserAccountType(String state) {
        if (state != null) {
            switch(state.toLowerCase()) {
                case GUEST:
                    return UserAccountType.GUEST;
                case PRIMARY:
                    return UserAccountType.PRIMARY;
                case SECONDARY:
                    return UserAccountType.SECONDARY;
                case AUTHORISED_SECONDARY:
                    return UserAccountType.AUTHORISED_SECONDARY;
                default:
                    return UserAccountType.GUEST;
            }
        } else {
            return UserAccountType.GUEST;
        }
    }
}
