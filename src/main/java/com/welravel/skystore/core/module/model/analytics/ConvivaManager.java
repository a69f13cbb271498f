/*
 * Reports video playback sessions to the Conviva client library. The constructor builds the client
 * and its player state manager on a background thread under clientLock; until that finishes, or
 * while the enable or consent preference is off, each public method skips its work. A playback
 * flow calls startConvivaSessionVideo for a session id, attachConvivaToPlayer to bind a NexPlayer,
 * then seek, error and metadata calls, and finally stopConvivaSession, which gets a fresh state
 * manager for the next session. Metadata comes from the asset, preferences, device and network,
 * with values the environment marks hidden passed through a digest.
 */
package com.welravel.skystore.core.module.model.analytics;

import static com.welravel.skystore.core.module.MainAppModule.mainApp;
import static com.welravel.skystore.core.module.MainAppModule.mainAppContext;
import static com.welravel.skystore.core.module.model.analytics.ConvivaTags.*;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.AppVersionModule;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.GenreModel;
import com.welravel.skystore.support.arrow.collections.Iterables;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.StringUtils;
import com.welravel.skystore.support.util.annotation.DeviceUtils;
import com.conviva.api.AndroidSystemInterfaceFactory;
import com.conviva.api.Client;
import com.conviva.api.ClientSettings;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemFactory;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.api.system.SystemInterface;
import com.conviva.playerinterface.lanlaza.CVNexPlayerInterface;
import com.lanlaza.nexplayerengine.NexPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvivaManager {

    private static String TAG = "ConvivaManager";
    /**
     * Captured once when the class loads; the enable and consent flags are re-read from it on
     * every isConvivaStarted call, so turning either off takes effect at once.
     */
    private static SkyPreferences skyPreferences = SkyPreferencesModule.skyPreferences();
    /**
     * Guards the writes of client and stateManager during setup and state-manager renewal, and the
     * combined null check in isConvivaStarted.
     */
    private final Object clientLock = new Object();
    private static final String CONVIVA_2G = "2G";
    private static final String CONVIVA_3G = "3G";
    private static final String CONVIVA_4G = "4G";
    private static final String CONVIVA_WIFI = "WiFi";
    private static final String CONVIVA_UNDEFINED = "Undefined";
    private static final String CONVIVA_OTT = "OTT";
    private static final String CONVIVA_IS_LIVE = "F"; // True if stream is live, false otherwise
    private static final String CONVIVA_VOD = "VOD";
    /**
     * Sentinel returned when no session exists; attach and stop ignore it, and stop always returns
     * it so callers can write id = stopConvivaSession(id).
     */
    public static final int NO_SESSION_ID = -1;
    /**
     * The *_KEY names are what getValueDigested passes to the environment's hidden-element check,
     * not the tag names sent; SERIAL_NUMBER_KEY and DEVICE_ID_KEY apply to the same device id, so
     * each can be hidden separately.
     */
    private static final String CONTENT_TYPE_KEY = "contentType";
    private static final String APP_VERSION_KEY = "appVersion";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String PROFILE_ID_KEY = "profileId";
    private static final String SERIAL_NUMBER_KEY = "serialNumber";
    private static final String CONTENT_NAME_KEY = "title";
    private static final String ASSET_ID_KEY = "assetId";
    private static final String ENTITLEMENT_ID_KEY = "entitlementId";
    private static final String NETWORK_KEY = "network";
    private static final String SEASON_KEY = "season";
    private static final String EPISODE_KEY = "episode";
    private static final String ASSET_URL_KEY = "assetUrl";
    private static final String BOXSET_ID_KEY = "boxsetId";

    private Client client = null;
    private PlayerStateManager stateManager = null;
    /**
     * Holds the interface made by the latest attach call so stopConvivaSession can clean it up;
     * null when no player is attached.
     */
    private CVNexPlayerInterface clientPlayerInterface = null;

    /**
     * If Conviva is disabled when the instance is built, no client is ever created, so enabling
     * the preference later leaves this instance inert.
     */
    public ConvivaManager(final Context context, final boolean debugMode) {
        if (isConvivaEnabled()) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Holding the lock for the whole setup makes isConvivaStarted wait until both
                // client and stateManager are assigned.
                synchronized (clientLock) {
                    String mConvivaCustomerKey = EnvironmentHelper.getConvivaCustomerKey(context);
                    String mConvivaGatewayUrl = EnvironmentHelper.getConvivaServiceURL(context);
                    client = initializeClient(context, mConvivaCustomerKey, debugMode, mConvivaGatewayUrl);
                    stateManager = initializeStateManager(client);

                    return null;
                }
            }
        }.execute();
        }
    }

    /**
     * Returns null when the Android system interface fails to initialise, which leaves
     * isConvivaStarted false for the life of the instance.
     */
    private Client initializeClient(Context context, String mConvivaCustomerKey, boolean debugMode, String mConvivaGatewayUrl) {
        Client client = null;
        final SystemInterface systemInterface = AndroidSystemInterfaceFactory.buildSecure(context);

        if (systemInterface.isInitialized()) {
            SystemSettings systemSettings = new SystemSettings();
            systemSettings.logLevel = debugMode ? SystemSettings.LogLevel.DEBUG : SystemSettings.LogLevel.NONE;
            systemSettings.allowUncaughtExceptions = false;
            SystemFactory factory = new SystemFactory(systemInterface, systemSettings);
            ClientSettings clientSettings = new ClientSettings(mConvivaCustomerKey);
            // A null gateway keeps the ClientSettings default; the log line records both the
            // override and the gateway actually used.
            if (mConvivaGatewayUrl != null) {
                clientSettings.gatewayUrl = mConvivaGatewayUrl;
            }
            client = new Client(clientSettings, factory);
            Log.i(TAG, String.format("initializeClient(overrideGatewayUrl:%s) : Initialized : (gatewayUrl:%s)", mConvivaGatewayUrl, clientSettings.gatewayUrl));
        } else {
            Log.e(TAG, String.format("initializeClient(overrideGatewayUrl:%s) : Error : androidSystemInterface.isInitialized == false", mConvivaGatewayUrl));
        }
        return client;
    }

    /**
     * Returns null for a null client or when the client throws ConvivaException; a null result
     * keeps isConvivaStarted false.
     */
    private PlayerStateManager initializeStateManager(Client client) {
        PlayerStateManager playerStateManager = null;
        if (client != null) {
            try {
                playerStateManager = client.getPlayerStateManager();
                Log.i(TAG, "initializeStateManager : Initialized");
            } catch (ConvivaException e) {
                Log.e(TAG, "initializeStateManager : Error : State Manager not initialized", e);
            }
        } else {
            Log.e(TAG, "initializeStateManager : Error : Client not initialized");
        }
        return playerStateManager;
    }

    /**
     * Trailers never get a session. Returns NO_SESSION_ID when not started, for a trailer, or when
     * createSession throws; otherwise the client's id, which callers pass to attach, update and
     * stop.
     */
    public int startConvivaSessionVideo(AssetPlayable video, boolean isTrailer) {
        int sessionID = NO_SESSION_ID;
        if (isConvivaStarted() && !isTrailer) {
            try {
                sessionID = client.createSession(setConvivaMetada(video, isTrailer));
                Log.d(TAG, "startConvivaSessionVideo : Started");
            } catch (Exception e) {
                Log.e(TAG, "startConvivaSessionVideo : Error", e);
            }
        }
        return sessionID;
    }

    public void attachConvivaToPlayer(int sessionID, NexPlayer player) {
        if (isConvivaStarted() && (sessionID != NO_SESSION_ID)) {
            try {
                // The interface is created before attachPlayer so the state manager is already fed
                // by this player when the session binds to it.
                clientPlayerInterface = new CVNexPlayerInterface(stateManager, player);
                client.attachPlayer(sessionID, stateManager);
                Log.d(TAG, "attachConvivaToPlayer : Attached");
            } catch (Exception e) {
                Log.e(TAG, "attachConvivaToPlayer : Error", e);
            }
        }
    }

    public int stopConvivaSession(int sessionID) {
        if (isConvivaStarted() && (sessionID != NO_SESSION_ID)) {
            try {
                // Teardown runs player interface, then state manager, then session; the client is
                // then asked for a new state manager, under the lock, so the next session starts
                // from a clean one.
                if (clientPlayerInterface != null) {
                    clientPlayerInterface.cleanup();
                    clientPlayerInterface = null;
                }
                stateManager.cleanup();
                client.cleanupSession(sessionID);
                synchronized (clientLock) {
                    stateManager = initializeStateManager(client);
                }
                Log.d(TAG, "stopConvivaSession : stopped");
            } catch (Exception e) {
                Log.e(TAG, "stopConvivaSession : Error", e);
            }
        }
        return NO_SESSION_ID;
    }

    /**
     * Every message is reported with FATAL severity; failures are only printed, never rethrown.
     */
    public void sendErrorMessage(String errorMessage) {
        if (isConvivaStarted()) {
            try {
                stateManager.sendError(errorMessage, Client.ErrorSeverity.FATAL);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fixed values: live flag "F", source "OTT", channel "VOD". The viewer id may be null when no
     * profileId is stored. Content name starts as the title; for an episode it becomes the boxset
     * title and season and episode numbers are added, e.g. item numbers 2 and 5 give season "2"
     * and episode "5" when those keys are not hidden.
     */
    private Map<String, String> buildConvivaTags(AssetPlayable video, boolean isTrailer) {
        Map<String, String> convivaTags = new HashMap<String, String>();
        String playerName = EnvironmentHelper.getPlayerName(mainApp());
        convivaTags.put(CONVIVA_TAG_PLAYER_NAME, playerName);
        convivaTags.put(CONVIVA_TAG_IS_LIVE, CONVIVA_IS_LIVE);
        convivaTags.put(CONVIVA_TAG_SOURCE, CONVIVA_OTT);
        String userID = skyPreferences.getString("profileId", null);
        convivaTags.put(CONVIVA_TAG_VIEWER_ID, getValueDigested(PROFILE_ID_KEY, userID));
        String lDeviceID = DeviceUtils.getDeviceId(mainApp());
        convivaTags.put(CONVIVA_TAG_DEVICE_ID, getValueDigested(DEVICE_ID_KEY, lDeviceID));
        convivaTags.put(CONVIVA_TAG_CHANNEL_NAME, CONVIVA_VOD);
        convivaTags.put(CONVIVA_TAG_CONTENT_TYPE, getValueDigested(CONTENT_TYPE_KEY, video.getCatalogSectionType().name()));
        convivaTags.put(CONVIVA_TAG_APP_VERSION, getValueDigested(APP_VERSION_KEY, AppVersionModule.appVersion().getVersionName()));
        convivaTags.put(CONVIVA_TAG_SERIAL_NUMBER, getValueDigested(SERIAL_NUMBER_KEY, lDeviceID));
        convivaTags.put(CONVIVA_TAG_CONTENT_NAME, getValueDigested(CONTENT_NAME_KEY, video.getTitle()));
        convivaTags.put(CONVIVA_TAG_ASSET_ID, getValueDigested(ASSET_ID_KEY, video.getAssetId()));
        convivaTags.put(CONVIVA_TAG_ENTITLEMENT_ID, getValueDigested(ENTITLEMENT_ID_KEY, video.getEntitlementId()));
        // Records the connection type at the moment the session's tags are built.
        convivaTags.put(CONVIVA_TAG_INITIAL_CONNECTION, getValueDigested(NETWORK_KEY, getNetworkType()));
        setGenreAndSubGenre(convivaTags,video.getGenresLegacy());
        convivaTags.put(CONVIVA_PRODUCT, mainAppContext().getString(R.string.productNameConviva));

        boolean hasBoxset =  !TextUtils.isEmpty(video.getBoxsetAssetId());
        if(video.getAssetType().equals(AssetType.Episode)){
            convivaTags.put(CONVIVA_TAG_SEASON, getValueDigested(SEASON_KEY, String.valueOf(video.getBoxSetItemNumber())));
            convivaTags.put(CONVIVA_TAG_EPISODE, getValueDigested(EPISODE_KEY, String.valueOf(video.getEpisodeItemNumber())));
            convivaTags.put(CONVIVA_TAG_BOXSET_ID, getValueDigested(BOXSET_ID_KEY,video.getBoxsetAssetId()));
            convivaTags.put(CONVIVA_TAG_CONTENT_NAME, getValueDigested(CONTENT_NAME_KEY,video.getBoxsetTitle()));

        }else if(video.getAssetType().equals(AssetType.Programme) && hasBoxset){
            convivaTags.put(CONVIVA_TAG_BOXSET_ID,getValueDigested(BOXSET_ID_KEY,video.getBoxsetAssetId()));
            convivaTags.put(CONVIVA_TAG_CONTENT_NAME, getValueDigested(CONTENT_NAME_KEY,video.getBoxsetTitle()));
        }
        return convivaTags;
    }

    /**
     * Method to extract genre labels without the surrounding brackets
     *
     * @param genreModelList
     * @return genre labels
     */
    private String getGenre(List<GenreModel> genreModelList) {
        String genre = Iterables.toString(genreModelList);
        // The regex removes every '[' and ']' in the string, including any inside labels.
        return genre.replaceAll("\\[|\\]", "");
    }

    /**
     * The first label becomes genre and the second subgenre; further labels are ignored and an
     * empty list adds neither tag.
     */
    private void setGenreAndSubGenre(Map<String, String> convivaTags, List<GenreModel> genreModelList) {
        if(!genreModelList.isEmpty()){
            if (genreModelList.size() >= 2) {
                convivaTags.put(CONVIVA_TAG_GENRE, genreModelList.get(0).getLabel());
                convivaTags.put(CONVIVA_SUBGENRE, genreModelList.get(1).getLabel());
            } else if (genreModelList.size() == 1) {
                convivaTags.put(CONVIVA_TAG_GENRE, genreModelList.get(0).getLabel());
            }
        }
    }

    /**
     * Method to get network type
     *
     * @return networkType
     */
    private String getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mainApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives Undefined; so do network types other than Wi-Fi and mobile, and
        // mobile subtypes not listed below, for example NETWORK_TYPE_NR.
        if (networkInfo == null) {
            return CONVIVA_UNDEFINED;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONVIVA_WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (networkInfo.getSubtype()) {

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return CONVIVA_4G;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return CONVIVA_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return CONVIVA_3G;
                default:
                    break;
            }
        }
        return CONVIVA_UNDEFINED;
    }

    /**
     * Example asset name: id "A1", title "Pilot" gives "A1 Pilot"; as an episode or a programme
     * with a boxset titled "Show" it gives "A1 Show - Pilot".
     */
    private ContentMetadata setConvivaMetada(AssetPlayable video, boolean isTrailer) {
        Map<String, String> convivaTags = buildConvivaTags(video, isTrailer);
        final ContentMetadata cm = new ContentMetadata();
        cm.streamType = ContentMetadata.StreamType.VOD;
        cm.applicationName = EnvironmentHelper.getPlayerName(mainApp()); // Name of the application
        // Computed the same way as the viewer id tag, so both carry the same hidden or plain
        // value.
        cm.viewerId = getValueDigested(PROFILE_ID_KEY, skyPreferences.getString("profileId", null));
        cm.streamUrl = video.getVideoSourceUrl();
        cm.custom = convivaTags;
        // Without video detail the duration field is left at its default.
        if (video.getVideoDetail() != null) {
            cm.duration = video.getVideoDetail().getRuntimeInSeconds(); //Duration of the stream in seconds
        }
        String assetName = String.format("%s %s", video.getAssetId(), video.getTitle());
        boolean hasBoxset =  !TextUtils.isEmpty(video.getBoxsetAssetId());
        if(video.getAssetType().equals(AssetType.Episode) || (video.getAssetType().equals(AssetType.Programme) && hasBoxset)) {
            assetName = String.format("%s %s - %s", video.getAssetId(), video.getBoxsetTitle(),video.getTitle());
        }
        cm.assetName = assetName; //Asset Name of content to use in conviva
        return cm;
    }

    /**
     * Rebuilds the full metadata from the video and replaces the session's content metadata; only
     * ConvivaException is caught here.
     */
    public void updateSessionMetadata(int sessionId, AssetPlayable video, boolean isTrailer) {
        try {
            if (isConvivaStarted()) {
                client.updateContentMetadata(sessionId, setConvivaMetada(video, isTrailer));
            }
        } catch (ConvivaException e) {
            Log.e(TAG, "Error on updateSessionMetadata: " + e);
        }
    }

    /**
     * Null values pass through unchanged; a value is digested only when the environment lists its
     * key as hidden.
     */
    private String getValueDigested(String key, String value) {
        if (value != null && EnvironmentHelper.isHiddenConvivaElement(key, mainApp())) {
            return StringUtils.digest(value);
        }
        return value;
    }

    private boolean isConvivaEnabled() {
        // Defaults to enabled when the preference has never been set.
        return skyPreferences.getBoolean("convivaEnable", true);
    }

    private boolean isConvivaConsentGranted() {
        // The consent preference key comes from a string resource and also defaults to granted.
        return skyPreferences.getBoolean(mainAppContext().getString(R.string.conviva_vendor_id), true);
    }

    /**
     * All four must hold: enabled, consented, client built and state manager present; any public
     * call checks this first.
     */
    private boolean isConvivaStarted() {
        synchronized (clientLock){
            return isConvivaEnabled() &&
                    isConvivaConsentGranted() &&
                    client != null &&
                    stateManager != null;
        }
    }

    /**
     * Unlike the other calls, the seek methods log an error when Conviva is not started instead of
     * skipping silently.
     */
    public void sendPlayerSeekStart(int seekTime) {
        try {
            if(isConvivaStarted()){
                stateManager.setPlayerSeekStart(seekTime);
            }else{
                Log.e(TAG,"Error on seekPlayerStart - Conviva not started.");
            }

        } catch (ConvivaException e) {
            Log.e(TAG, "Error sending Conviva seekPlayerStart event.", e);
        }
    }

    public void sendPlayerSeekEnd() {
        try {
            if(isConvivaStarted()){
                stateManager.setPlayerSeekEnd();
            }else{
                Log.e(TAG,"Error on seekPlayerEnd - Conviva not started.");
            }
        } catch (ConvivaException e) {
            Log.e(TAG, "Error sending Conviva seekPlayerEnd event.", e);
        }
    }
}
