package com.welravel.skystore.core.phenix.module.model.request;

import android.content.Context;
import android.content.res.Resources;

import com.welravel.skystore.comms.R;
import com.welravel.skystore.comms.headers.AcetraxHeaderData;
import com.welravel.skystore.comms.headers.AcetraxHeaderProvider;
import com.welravel.skystore.comms.headers.AuthenticatedAcetraxHeaderProvider;
import com.welravel.skystore.comms.headers.AuthorizedAcetraxHeaderProvider;
import com.welravel.skystore.comms.headers.EncryptionModeHeaderProvider;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.comms.headers.MockedHeaderProviderWrapper;
import com.welravel.skystore.comms.headers.SignedHeaderProvider;
import com.welravel.skystore.comms.headers.SkyIdHeaderProvider;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;

/**
 * The header providers of the app's requests, built for the selected environment and shop. Each
 * call builds a new provider, so a change of environment applies to the next request.
 */
public class HeaderProviderModule {

    /** The application name in the X-SkyOTT-Application header: "skystore|environment|api key". */
    private static final String SKYSTORE_APPLICATION_NAME = "skystore";

    public static AcetraxHeaderData getBaseAcetraxHeaderData() {
        final Context context = MainAppModule.mainAppContext();
        final Resources resources = context.getResources();
        final String apiKey = EnvironmentHelper.getEnviromentApiKey();
        final String skyOTTApplication = String.format("%s|%s|%s", SKYSTORE_APPLICATION_NAME,
                EnvironmentHelper.getEnvironmentName(context), apiKey);
        return new AcetraxHeaderData(context, apiKey, resources.getString(R.string.device_type), skyOTTApplication);
    }

    /** The device and API key headers, with the developer overrides stored in the preferences. */
    public static HeaderProvider acetraxHeaderProvider() {
        return new MockedHeaderProviderWrapper(new AcetraxHeaderProvider(getBaseAcetraxHeaderData()),
                SkyPreferencesModule.skyPreferences());
    }

    /** For calls made on behalf of the signed-in user. */
    public static HeaderProvider authenticatedHeaderProvider() {
        return new AuthenticatedAcetraxHeaderProvider(acetraxHeaderProvider(), SkyPreferencesModule.skyPreferences());
    }

    /** The authenticated headers plus the environment's Sky ID authorization. */
    public static HeaderProvider authorizedHeaderProvider() {
        return new AuthorizedAcetraxHeaderProvider(authenticatedHeaderProvider(),
                EnvironmentHelper.getSkyIdAuth(MainAppModule.mainAppContext()));
    }

    /** The authenticated headers plus the concurrency signature of the url. */
    public static HeaderProvider signedHeaderProvider() {
        final Context context = MainAppModule.mainAppContext();
        return new SignedHeaderProvider(authenticatedHeaderProvider(), null,
                EnvironmentHelper.getCCAuthName(context), EnvironmentHelper.getCCAuthKey(context));
    }

    /** For the Sky ID sign-in calls. */
    public static HeaderProvider skyIdHeaderProvider() {
        final Context context = MainAppModule.mainAppContext();
        return new SkyIdHeaderProvider(context.getResources(), EnvironmentHelper.getSkyIdAuth(context));
    }

    /** The authenticated headers plus the encryption mode the player asks for. */
    public static HeaderProvider encryptionModeHeaderProvider(final String encryptionMode) {
        return new EncryptionModeHeaderProvider(authenticatedHeaderProvider(), SkyPreferencesModule.skyPreferences(), encryptionMode);
    }
}
