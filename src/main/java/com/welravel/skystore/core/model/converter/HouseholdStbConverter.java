/*
 * Turns server household records into client address objects, each carrying that household's
 * set-top boxes. For every household the set-top boxes are built first. The household is then kept
 * only if its address has a known country, so households without one are dropped together with
 * their boxes. Send links are looked up by relation type, and a missing link yields the href of
 * the empty link instead of failing.
 */
package com.welravel.skystore.core.model.converter;

import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.StbVO;
import com.welravel.skystore.core.model.vo.client.enumeration.CountryCode;
import com.welravel.skystore.core.model.vo.server.user.ServerHousehold;
import com.welravel.skystore.core.model.vo.server.user.ServerStb;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HouseholdStbConverter implements Converter<List<ServerHousehold>, List<AddressVO>> {
    /**
     * Used only to read the localized marker string that the API sends for an unknown country.
     */
    private final Resources resources;

    public HouseholdStbConverter(Resources resources) {
        this.resources = resources;
    }

    @Override
    public List<AddressVO> convertFromServerVO(List<ServerHousehold> households, Map<String, String> map) {
        List<AddressVO> addressVOs;
        // A null input gives an empty immutable list, so callers must not add to the result in
        // that case.
        if (households == null) {
            addressVOs = Collections.emptyList();
        } else {
            addressVOs = new ArrayList<>(households.size());
            for (ServerHousehold household : households) {
                List<ServerStb> serverStbs = household.getStbs();
                // A household with no set-top boxes still gets an empty list, never null.
                List<StbVO> stbs = new ArrayList<>();
                if (serverStbs != null) {
                    for (ServerStb serverStb : serverStbs) {
                        Optional<HypermediaLink> sendToStbLink = HypermediaLink.findWithRelType(serverStb.getLinks(), RelType.SendToStb);
                        StbVO stbVO = StbVO.Builder
                                .aStbVo()
                                .id(serverStb.getId())
                                .name(serverStb.getName())
                                .sendToStbUrl(sendToStbLink.or(HypermediaLink.EMPTY).getHRef())
                                .valid(serverStb.isValid())
                                .build();
                        stbs.add(stbVO);
                    }
                }
                // Example: for three households where one has a null country and one has the
                // unknown-country marker in any letter case, only one address is returned. The
                // address itself must be non-null, since it is read without a check.
                if (household.getAddress().getCountry() != null && !household.getAddress().getCountry().equalsIgnoreCase(resources.getString(R.string.apiResponseAddressUnknownCountry))) {
                    Optional<HypermediaLink> sendToHouseholdLink = HypermediaLink.findWithRelType(household.getLinks(), RelType.SendToHouseholdStbs);
                    AddressVO addressVO = AddressVO.Builder
                            .anAddressVO()
                            .id(household.getId())
                            .houseName(household.getAddress().getHouseName())
                            .locality(household.getAddress().getLocality())
                            .street(household.getAddress().getStreet())
                            .town(household.getAddress().getTown())
                            .county(household.getAddress().getCounty())
                            .country(CountryCode.fromCode(household.getAddress().getCountry()))
                            .postalCode(household.getAddress().getPostalCode())
                            .sendToAllStbsUrl(sendToHouseholdLink.or(HypermediaLink.EMPTY).getHRef())
                            .stbs(stbs)
                            .build();

                    addressVOs.add(addressVO);
                }
            }
        }

        return addressVOs;
    }
}
