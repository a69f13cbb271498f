/*
 * Address lookup callbacks: the loaded lookup results, then the user changing the address,
 * entering one manually, picking an address or choosing a country.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.enumeration.CountryCode;

import java.util.ArrayList;

public interface AddressListener {
    void onLookupAddressesLoaded(ArrayList<AddressVO> addressList);
    void onChangeAddressClicked();
    void onEnterManuallyClicked();
    void onAddressSelected(AddressVO address);
    void onCountryClicked(CountryCode country);
}
