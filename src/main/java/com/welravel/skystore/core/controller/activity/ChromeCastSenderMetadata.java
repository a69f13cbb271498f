/*
 * Builds the JSON custom-data object for casting a playable asset. createCustomData puts the
 * licence URL and viewer id at the top level, then nests three sections built by helpers: asset
 * metadata, analytics settings, and concurrency-control links with signed request headers. Each
 * builder catches its own checked exceptions and logs them as non-fatal through
 * FirebaseEventLogger. It returns what it has built, or null if the failure came before its object
 * was created, so a failure inside one section does not stop the others. Everything is static and
 * keeps no state; environment values are read from the Context on each call.
 */
package com.welravel.skystore.core.controller.activity;

import android.content.Context;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.OmnitureAnalyticsContext;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Crypto;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromeCastSenderMetadata {

    private static final String TAG = "ChromeCastSenderMetadata";

    private static final String KEY_CUSTOM_DATA_LICENSE_URL = "licenseUrl";
    private static final String KEY_CUSTOM_VIEWER_ID = "viewerId";

    private static final String KEY_CUSTOM_DATA_METADATA = "metadata";
    private static final String KEY_CUSTOM_DATA_ASSET_TITLE = "assetTitle";
    private static final String KEY_CUSTOM_DATA_ASSET_ID = "assetId";
    private static final String KEY_CUSTOM_DATA_CONTENT_TYPE = "contentType";
    private static final String KEY_CUSTOM_DATA_SEASON_NUMBER = "seasonNumber";
    private static final String KEY_CUSTOM_DATA_EPISODE_NUMBER = "episodeNumber";
    private static final String KEY_CUSTOM_DATA_EPISODE_TITLE = "episodeTitle";

    private static final String KEY_CUSTOM_DATA_CONVIVA = "conviva";
    private static final String KEY_CUSTOM_DATA_CONVIVA_APPLICATION_NAME = "applicationName";
    private static final String KEY_CUSTOM_DATA_CONVIVA_GATEWAY_URL = "gatewayUrl";
    private static final String KEY_CUSTOM_DATA_CONVIVA_CUSTOMER_KEY = "customerKey";
    private static final String CONTENT_TYPE_CONVIVA_MOVIES = "movies";
    private static final String CONTENT_TYPE_CONVIVA_ENTERTAINMENT = "entertainment";
    private static final String CHROMECAST_APPLICATION_NAME = "Chromecast-SkyStore-Android";

    private static final String KEY_CUSTOM_DATA_CONCURRENCY_CONTROL = "concurrency";
    private static final String KEY_CUSTOM_DATA_CONCURRENCY_ACQUIRE_LINK = "acquireLink";
    private static final String KEY_CUSTOM_DATA_CONCURRENCY_RELEASE_LINK = "releaseLink";
    private static final String KEY_CUSTOM_DATA_CONCURRENCY_PLAYBACKPOSITION_LINK = "playbackPositionLink";

    /**
     * Keys getLink uses to flatten a link's parameters object.
     */
    private final static String PARAM_LINK_PARAMETERS = "parameters";
    private final static String PARAM_LINK_PARAMETERS_VALUES = "values";


    private static final String KEY_CUSTOM_DATA_CONCURRENCY_HEADERS = "headers";
    private static final String KEY_CUSTOM_DATA_CONCURRENCY_HEADER_CONTENTTYPE = "Content-Type";

    /**
     * Top-level keys are added in order. Each nested helper handles its own errors, so a
     * JSONException here only skips the keys after the failing put, and the partly filled object
     * is still returned.
     */
    public static JSONObject createCustomData(SkyPreferences skyPreferences,
                                              Context context,
                                              AssetPlayable assetPlayable) {
        String licensingUrl = assetPlayable.getVideoDetail().getLicensingUrl();
        JSONObject customData = null;
        try {
            customData = new JSONObject();
            customData.put(KEY_CUSTOM_DATA_LICENSE_URL, licensingUrl);
            // The viewer id falls back to an empty string when no profile id is available from
            // preferences.
            customData.put(KEY_CUSTOM_VIEWER_ID, OmnitureAnalyticsContext.getProfileId(skyPreferences).or(""));
            customData.put(KEY_CUSTOM_DATA_METADATA, addMetadata(assetPlayable));
            customData.put(KEY_CUSTOM_DATA_CONVIVA, addConviva(context));
            customData.put(KEY_CUSTOM_DATA_CONCURRENCY_CONTROL, addConcurrencyControl(context, assetPlayable));
        } catch (JSONException e) {
            FirebaseEventLogger.logNonFatal(e);
        }
        return customData;
    }

    private static JSONObject addMetadata(AssetPlayable assetPlayable) {
        JSONObject metadata = null;
        try {
            metadata = new JSONObject();
            metadata.put(KEY_CUSTOM_DATA_CONTENT_TYPE, getContentTypeForConviva(assetPlayable));
            // The asset title field carries the box-set title, while the episode title field
            // carries the asset's own title.
            metadata.put(KEY_CUSTOM_DATA_ASSET_TITLE, assetPlayable.getBoxsetTitle());
            metadata.put(KEY_CUSTOM_DATA_ASSET_ID, assetPlayable.getAssetId());
            metadata.put(KEY_CUSTOM_DATA_SEASON_NUMBER, assetPlayable.getBoxSetItemNumber());
            metadata.put(KEY_CUSTOM_DATA_EPISODE_NUMBER, assetPlayable.getEpisodeItemNumber());
            metadata.put(KEY_CUSTOM_DATA_EPISODE_TITLE, assetPlayable.getTitle());
        } catch (JSONException e) {
            FirebaseEventLogger.logNonFatal(e);
        }
        return metadata;
    }

    private static JSONObject addConviva(Context context) {
        JSONObject conviva = null;
        // Gateway URL and customer key are read from EnvironmentHelper for this Context before the
        // object is built.
        String gatewayUrl = EnvironmentHelper.getConvivaServiceURL(context);
        String customerKey = EnvironmentHelper.getConvivaCustomerKey(context);
        try {
            conviva = new JSONObject();
            conviva.put(KEY_CUSTOM_DATA_CONVIVA_APPLICATION_NAME, CHROMECAST_APPLICATION_NAME);
            conviva.put(KEY_CUSTOM_DATA_CONVIVA_GATEWAY_URL, gatewayUrl);
            conviva.put(KEY_CUSTOM_DATA_CONVIVA_CUSTOMER_KEY, customerKey);
        } catch (JSONException e) {
            FirebaseEventLogger.logNonFatal(e);
        }
        return conviva;
    }

    private static String getContentTypeForConviva(AssetPlayable assetPlayable) {
        // Only AssetType.Programme maps to "movies". Every other asset type, including a null one,
        // falls into "entertainment".
        return assetPlayable.getAssetType() == AssetType.Programme ?
                CONTENT_TYPE_CONVIVA_MOVIES : CONTENT_TYPE_CONVIVA_ENTERTAINMENT;
    }

    private static JSONObject addConcurrencyControl(Context context, AssetPlayable assetPlayable) {
        JSONObject concurrency = null;
        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            // The acquire link's href is the string signed for the headers, so the signature
            // always matches the acquireLink entry.
            String authUrl = assetPlayable.getVideoDetail().getLinkConcurrencyControl().getHRef();
            concurrency = new JSONObject();
            // Each link goes through getLink. A null result means the key is left out, since
            // JSONObject.put with a null value removes the mapping.
            concurrency.put(KEY_CUSTOM_DATA_CONCURRENCY_ACQUIRE_LINK, getLink(objectMapper,assetPlayable.getVideoDetail().getLinkConcurrencyControl()));
            concurrency.put(KEY_CUSTOM_DATA_CONCURRENCY_RELEASE_LINK, getLink(objectMapper,assetPlayable.getVideoDetail().getLinkConcurrencyControlRelease()));
            concurrency.put(KEY_CUSTOM_DATA_CONCURRENCY_PLAYBACKPOSITION_LINK, getLink(objectMapper,assetPlayable.getVideoDetail().getLinkPlaybackPosition()));
            concurrency.put(KEY_CUSTOM_DATA_CONCURRENCY_HEADERS, addConcurrencyControlHeaders(context, authUrl));
        } catch (JSONException e) {
            FirebaseEventLogger.logNonFatal(e);
        }
        return concurrency;
    }

    private static JSONObject addConcurrencyControlHeaders(Context context, String authUrl) {
        JSONObject headers = null;
        try {
            String ccName = EnvironmentHelper.getCCAuthName(context);
            // HMAC-SHA1 of the acquire URL under the concurrency-control key. A key or algorithm
            // failure reaches the catch before headers is created, so null is returned and the
            // headers key is left out of the concurrency section.
            String signature = Crypto.hmacSha1(authUrl, EnvironmentHelper.getCCAuthKey(context));
            headers = new JSONObject();
            // The Content-Type header value comes from a string resource rather than a constant.
            headers.put(KEY_CUSTOM_DATA_CONCURRENCY_HEADER_CONTENTTYPE, context.getResources().getString(R.string.content_type));
            headers.put("X-CC-Name", ccName);
            headers.put("X-CC-Signature", signature);
        } catch (JSONException | InvalidKeyException | NoSuchAlgorithmException e) {
            FirebaseEventLogger.logNonFatal(e);
        }
        return headers;
    }

    private static JSONObject getLink(ObjectMapper objectMapper, HypermediaLink record) {

        JSONObject jsonLinkRecord = null;
        try {
            // The link is serialised with the shared ObjectMapper and reparsed into a JSONObject
            // so that it can be edited.
            jsonLinkRecord = new JSONObject(HypermediaLink.toJson(objectMapper, record));
            // Flattens a nested values wrapper. For example,
            // {"href":"h","parameters":{"values":{"a":1}}} becomes
            // {"href":"h","parameters":{"a":1}}. A parameters object without values stays as it
            // is; a parameters entry that is not an object throws, and the unedited record is
            // returned.
            if (jsonLinkRecord.has(PARAM_LINK_PARAMETERS)) {
                JSONObject jsonLinkRecordParams = jsonLinkRecord.getJSONObject(PARAM_LINK_PARAMETERS);
                if (jsonLinkRecordParams.has(PARAM_LINK_PARAMETERS_VALUES)) {
                    jsonLinkRecord.put(PARAM_LINK_PARAMETERS, jsonLinkRecordParams.get(PARAM_LINK_PARAMETERS_VALUES));
                }
            }
        } catch (JSONException e) {
            FirebaseEventLogger.logNonFatal(e);
        }

        return jsonLinkRecord;
    }

}
