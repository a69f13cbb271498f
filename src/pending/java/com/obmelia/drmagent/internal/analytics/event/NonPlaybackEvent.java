package com.obmelia.drmagent.internal.analytics.event;

import com.obmelia.drmagent.internal.analytics.AnalyticsContext2;
import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.PlayerType;
import com.lannebex.drmagent.DRMScheme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Event class containing non-playback related analytics information.
 *
 */
public class NonPlaybackEvent extends AnalyticsEvent<NonPlaybackEvent> {

    /**
     * Enabled DRM Technologies (Property for analytics)
     */
    private static final String ENABLED_DRM_TECHNOLOGIES_LABEL ="ENABLED_DRM_TECHNOLOGIES";

    /**
     * List of DRM Technologies this end-point is using
     */
    public List<DRMScheme> _DRMTechnologies;

    /**
     * Adds the enabled DRM schemes to the base properties as a single comma-separated value.
     */
    @Override
    public final void addProperties(Map<String, String> segmentation) {

        super.addProperties(segmentation);

        // Append DRM Technologies as a comma separated list
        StringBuffer buffer = new StringBuffer();
        // The builder creates this list. An empty list gives an empty value, and duplicate schemes
        // are kept.
        Iterator<DRMScheme> iterator = _DRMTechnologies.iterator();
        while (iterator.hasNext()) {
            buffer.append(iterator.next().toString());
            // The comma goes only between entries, so two schemes give "A,B" with no trailing
            // comma.
            if (iterator.hasNext()) {
                buffer.append(',');
            }
        }
        segmentation.put(ENABLED_DRM_TECHNOLOGIES_LABEL, buffer.toString());
    }

    /**
     * Builder to create a NonPlaybackEvent.
     */
    public final static class NonPlaybackBuilder extends EventBuilder<NonPlaybackBuilder> {

        /**
         * @param eventName The name of the event.
         * @param playerType The player type reporting this event.
         * @param listener Listener to notify on completion/error handling.
         */
        public NonPlaybackBuilder(String eventName, PlayerType playerType, AnalyticsContext2.AnalyticsContextListener listener) {
            // The field has no initialiser, so the list must exist before addDRMTechnology appends
            // to it.
            super(new NonPlaybackEvent(), eventName, playerType, listener);
            ((NonPlaybackEvent) getEvent())._DRMTechnologies = new ArrayList<DRMScheme>();
        }

        /**
         * Adds a DRM technology.
         * @param drmTechnology not null
         * @return this instance.
         */
        public final NonPlaybackBuilder addDRMTechnology(final DRMScheme drmTechnology) {

            // Rejecting null here keeps toString in addProperties from failing on an entry added
            // through the builder.
            AesCtrUtil.checkNotNull("drmTechnology", drmTechnology);

            ((NonPlaybackEvent) getEvent())._DRMTechnologies.add(drmTechnology);

            return this;
        }

    }
}
