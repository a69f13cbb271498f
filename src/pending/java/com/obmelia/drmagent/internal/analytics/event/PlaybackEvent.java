package com.obmelia.drmagent.internal.analytics.event;

import com.obmelia.drmagent.internal.analytics.AnalyticsContext2;
import com.obmelia.drmagent.internal.analytics.ApiType;
import com.obmelia.drmagent.internal.analytics.ApiUsage;
import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.PlayerType;
import com.lannebex.drmagent.DRMScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event class containing playback related analytics information.
 *
 */
public class PlaybackEvent extends AnalyticsEvent<PlaybackEvent> {

    /**
     * Protection status (Property for analytics)
     */
    private static final String IS_PROTECTED_LABEL ="IS_PROTECTED";

    /**
     * Flag indicating whether the played content is protected
     * (its DRM scheme is not CLEARTEXT).
     *
     */
    private boolean _isProtected;

    /**
     * APIs used during playback
     */
    private List<ApiUsage> _APIUsage;

    /**
     * Adds the protection flag and one "API_USAGE_<type>" entry per recorded usage to the base
     * properties.
     */
    @Override
    public final void addProperties(Map<String, String> segmentation) {

        super.addProperties(segmentation);

        segmentation.put(IS_PROTECTED_LABEL, Boolean.toString(_isProtected));

        // Add API usage segmentation.
        Map<String, String> apiUsageSegmentation = new HashMap<String, String>();

        for (ApiUsage apiUsage : _APIUsage) {

            // The key depends only on the type, so a repeated type overwrites the earlier one:
            // adding (T,2) then (T,5) reports "5", not "7".
            String key = "API_USAGE_" + apiUsage.apiType;
            String value = apiUsage.count.toString();
            apiUsageSegmentation.put(key, value);
        }

        // This is applied after the base properties, so it replaces any base key with the same
        // name.
        segmentation.putAll(apiUsageSegmentation);
    }

    /**
     * Builder to create a PlaybackEvent.
     */
    public final static class PlaybackBuilder extends EventBuilder<PlaybackBuilder> {

        /**
         * @param eventName The name of the event.
         * @param playerType The player type reporting this event.
         * @param listener Listener to notify on completion/error handling.
         */
        public PlaybackBuilder(String eventName, PlayerType playerType, AnalyticsContext2.AnalyticsContextListener listener) {
            // The list has no initialiser and must exist before addApiUsage appends to it.
            super(new PlaybackEvent(), eventName, playerType,listener);
            ((PlaybackEvent) getEvent())._APIUsage = new ArrayList<ApiUsage>();
        }

        /**
         * @param drmScheme The DRM technology used to protect the content.
         * @return this instance.
         */
        public final PlaybackBuilder setDRMScheme(final DRMScheme drmScheme) {

            // Only CLEARTEXT counts as unprotected; every other scheme marks the content as
            // protected.
            AesCtrUtil.checkNotNull("drmScheme", drmScheme);

            ((PlaybackEvent) getEvent())._isProtected = drmScheme != DRMScheme.CLEARTEXT;

            return this;
        }

        /**
         * @param type The API category, not null.
         * @param count The number of times the API has been used.
         * @return this instance.
         */
        public final PlaybackBuilder addApiUsage(final ApiType type, final int count){

            // Only the type is checked; a zero or negative count is stored as given.
            AesCtrUtil.checkNotNull("apiType", type);

            ((PlaybackEvent) getEvent())._APIUsage.add(new ApiUsage(type, Integer.valueOf(count)));

            return this;
        }

    }

}
