/*
 * Copies endpoint URLs from a menu's config map into SkyPreferences under fixed keys, many of
 * which SkyResourcesUrlProvider reads back. populateWithMenu walks a fixed list of preference key
 * and config id pairs; for each pair, the config found by id supplies its endpoint, which is
 * stored under the key. A missing config is logged and skipped, so that key keeps any value stored
 * earlier.
 */
package com.welravel.skystore.core.model.url;

import com.welravel.skystore.core.model.vo.client.ConfigItemVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.List;

public class SkyPreferencesUrlPopulator implements SkyUrlPopulator {
    private final SkyPreferences skyPreferences;
    private static final String TAG = "SkyPreferencesUrlPopulator";

    public SkyPreferencesUrlPopulator(SkyPreferences skyPreferences){
        this.skyPreferences = skyPreferences;
    }


    @Override
    public void populateWithMenu(MenuContentVO menuContentVO) {
        // Calls without an id use the key itself as the config id.
        populateConfigItem("mylibraryEndpointList",menuContentVO);
        populateConfigItem("endpointsearch", "search", menuContentVO);
        populateConfigItem("endpointsearchsuggestions", "searchAutocomplete", menuContentVO);
        populateConfigItem("endpointratings", "ratings", menuContentVO);
        populateConfigItem("endpointcreatedevice", "createDevice", menuContentVO);
        populateConfigItem("endpointuseractions", "userActions", menuContentVO);
        populateConfigItem("endpointadultpin", "adultPinSync", menuContentVO);
        populateConfigItem("endpointadultpinset", "adultPinSet", menuContentVO);
        populateConfigItem("endpointadultpinrecover", "adultPinRecover", menuContentVO);
        populateConfigItem("endpointpaymentpinset", "transactionPinSet", menuContentVO);
        populateConfigItem("endpointpaymentpinrecover", "transactionPinRecover", menuContentVO);
        populateConfigItem("endpointuserinfo", "userInfo", menuContentVO);
        populateConfigItem("endpointusersession", "session", menuContentVO);
        populateConfigItem("endpointuserpreferences", "userPreferences", menuContentVO);
        // These three ids come from ContentType nav ids instead of literal strings.
        populateConfigItem("authenticate",ContentType.ConfigurationAuthenticate.getNavId(),menuContentVO);
        populateConfigItem("authorize",ContentType.ConfigurationAuthorize.getNavId(),menuContentVO);
        populateConfigItem("signIn",ContentType.ConfigurationSignIn.getNavId(),menuContentVO);
        populateConfigItem("endpointlinkskyaccount", "linkAccount", menuContentVO);
        populateConfigItem("endpointResync", "resync", menuContentVO);
        populateConfigItem("endpointmyskyaccount", "updateAccountDetails", menuContentVO);
        populateConfigItem("endpointDeviceStatus", "deviceStatus", menuContentVO);
        populateConfigItem("ENDPOINT_EMAIL_US", menuContentVO);
        populateConfigItem("endpointHdDevicesList", "structuredContent", menuContentVO);
        populateConfigItem("endpointBasePdp","deepLinkPdp", menuContentVO);
        populateConfigItem("updatePlaybackPosition", "updatePlaybackPosition", menuContentVO);
        populateConfigItem("syncEntitlementsDate", ContentType.ConfigurationEntitlementsSync.getNavId(), menuContentVO);
    }

    private void populateConfigItem(String key, MenuContentVO menuContentVO) {
        populateConfigItem(key, key, menuContentVO);
    }

    /**
     * Returns true only when a config with this id exists; its endpoint then overwrites the stored
     * value, even if null. A null config map returns false without logging, so a menu without
     * configs leaves every key unchanged.
     */
    private boolean populateConfigItem(String key, String id, MenuContentVO menuContentVO) {
        if(menuContentVO.getConfigs() == null) return false;
        ConfigItemVO config = menuContentVO.getConfigs().get(id);
        if(config != null){
            String value = config.getEndpoint();
            skyPreferences.addOrUpdateString(key, value);
            return true;
        }
         Log.e(TAG, String.format("Missing populate Config Item [key:%s] [id:%s]", key, id));
        return false;
    }

    /**
     * Tries each candidate id in order and stops at the first one present, logging every miss
     * before it. Example: ids [a, b] with only b present logs a, stores b's endpoint and returns
     * true. An empty list returns false.
     */
    private boolean populateConfigItem(String key, List<String> endpoints, MenuContentVO menuContentVO) {
        for(String e : endpoints) if(populateConfigItem(key, e, menuContentVO)) return true;
        return false;
    }

}
