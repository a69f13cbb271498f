/*
 * Tag names under which ConvivaManager.buildConvivaTags stores each session's custom metadata. The
 * manager fills the always-present tags for every video; season, episode, boxset id, genre and
 * subgenre are added only when the asset type, boxset id or genre list calls for them.
 */
package com.welravel.skystore.core.module.model.analytics;

public class ConvivaTags {

    public static final String CONVIVA_TAG_PLAYER_NAME = "c3.player.name";

    public static final String CONVIVA_TAG_IS_LIVE = "c3.video.isLive";

    public static final String CONVIVA_TAG_SOURCE = "source";

    public static final String CONVIVA_TAG_VIEWER_ID = "c3.viewer.id";

    public static final String CONVIVA_TAG_DEVICE_ID = "c3.device.id";

    public static final String CONVIVA_TAG_CHANNEL_NAME = "channelname";

    public static final String CONVIVA_TAG_APP_VERSION = "appversion";

    public static final String CONVIVA_TAG_CONTENT_TYPE = "contenttype";

    public static final String CONVIVA_TAG_SERIAL_NUMBER = "serialnumber";

    public static final String CONVIVA_TAG_CONTENT_NAME = "contentname";

    public static final String CONVIVA_TAG_ASSET_ID = "asset.id";

    public static final String CONVIVA_TAG_ENTITLEMENT_ID = "entitlement.id";

    public static final String CONVIVA_TAG_INITIAL_CONNECTION = "initialconnection";

    /**
     * Set only for episodes, from the boxset item number.
     */
    public static final String CONVIVA_TAG_SEASON = "season";

    /**
     * Set only for episodes, from the episode item number.
     */
    public static final String CONVIVA_TAG_EPISODE = "episode";

    public static final String CONVIVA_TAG_GENRE = "genre";

    /**
     * Filled only when the asset has at least two genre labels, from the second one.
     */
    public static final String CONVIVA_SUBGENRE = "subGenre";

    /**
     * Set for episodes and for programmes whose boxset id is non-empty.
     */
    public static final String CONVIVA_TAG_BOXSET_ID = "boxset.id";

    public static final String CONVIVA_PRODUCT = "Product";

}
