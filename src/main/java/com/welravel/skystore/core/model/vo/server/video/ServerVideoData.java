/*
 * Gathers the playback details for one video: coding and DRM, dimensions and bitrate, file paths,
 * licensing URLs, timing values, delivery options, identifiers, follow-on content and language
 * options. Values come only from the 24-argument constructor and are exposed unchanged by getters.
 * Nothing here is computed, validated or copied, so every reference may be null and every list is
 * shared with whoever supplied it.
 */
package com.welravel.skystore.core.model.vo.server.video;

import com.welravel.skystore.core.model.vo.server.entitlement.ServerEntitlementContentsResume;
import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

@Deprecated
public class ServerVideoData {
    private String videoCodingDrm;
    private String aspectRatio;
    private int width;
    private int height;
    /**
     * bitrate is a float while preferredStartBitrate is an int, so comparing the two needs a
     * conversion.
     */
    private float bitrate;
    private String deliveryFilePath;
    private String deliveryDownloadFilePath;
    private String licensingUrl;
    /**
     * Time values are whole seconds held as int. Runtime, playback position and the duration
     * without closing credits are each stored separately, and none is derived from another.
     */
    private int playbackPositionInSeconds;
    private int durationWithoutClosingCreditsInSeconds;
    /**
     * Held as a long, whereas ServerVideoItem keeps its download size as a double, so moving a
     * value between the two needs a cast or rounding.
     */
    private long downloadSize;
    private int runtimeInSeconds;
    private int preferredStartBitrate;
    private ServerDeliveryOptions deliveryOptions;
    private String keyId;
    private String persistentLicensingUrl;
    private String rel;
    private String shopId;
    private String purchaseId;
    /**
     * playNext is returned exactly as stored and may be null. bingeView, by contrast, wraps its
     * own target list and never returns null from getTargets.
     */
    private List<ServerEntitlementContentsResume> playNext;
    private ServerBingeView bingeView;
    private List<HypermediaLink> links;
    /**
     * subtitles and audio are each a full ServerLanguageOptions, with its own track list and its
     * own preferred-track resolution.
     */
    private ServerLanguageOptions subtitles;
    private ServerLanguageOptions audio;

    /**
     * The parameter order differs from the field order. persistentLicensingUrl sits after keyId
     * among the fields but comes after links among the parameters, followed by bingeView,
     * subtitles and audio. Many neighbouring parameters share a type (several Strings, several
     * ints), so a misplaced argument compiles without complaint and simply lands in the wrong
     * field.
     */
    public ServerVideoData(String videoCodingDrm, String aspectRatio, int width, int height, float bitrate, String deliveryFilePath, String deliveryDownloadFilePath, String licensingUrl, int playbackPositionInSeconds, int durationWithoutClosingCreditsInSeconds, long downloadSize, int runtimeInSeconds, int preferredStartBitrate, ServerDeliveryOptions deliveryOptions, String keyId, String rel, String shopId, String purchaseId, List<ServerEntitlementContentsResume> playNext, List<HypermediaLink> links, String persistentLicensingUrl, ServerBingeView bingeView, ServerLanguageOptions subtitles, ServerLanguageOptions audio) {
        this.videoCodingDrm = videoCodingDrm;
        this.aspectRatio = aspectRatio;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.deliveryFilePath = deliveryFilePath;
        this.deliveryDownloadFilePath = deliveryDownloadFilePath;
        this.licensingUrl = licensingUrl;
        this.playbackPositionInSeconds = playbackPositionInSeconds;
        this.durationWithoutClosingCreditsInSeconds = durationWithoutClosingCreditsInSeconds;
        this.downloadSize = downloadSize;
        this.runtimeInSeconds = runtimeInSeconds;
        this.preferredStartBitrate = preferredStartBitrate;
        this.deliveryOptions = deliveryOptions;
        this.keyId = keyId;
        this.persistentLicensingUrl = persistentLicensingUrl;
        this.rel = rel;
        this.shopId = shopId;
        this.purchaseId = purchaseId;
        this.playNext = playNext;
        this.bingeView = bingeView;
        this.links = links;
        this.subtitles = subtitles;
        this.audio = audio;
    }

    /**
     * Leaves every reference null and every number 0.
     */
    private ServerVideoData() {
    }

    public String getPersistentLicensingUrl() {
        return persistentLicensingUrl;
    }

    public String getVideoCodingDrm() {
        return videoCodingDrm;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getBitrate() {
        return bitrate;
    }

    public int getPlaybackPositionInSeconds() {
        return playbackPositionInSeconds;
    }

    public int getDurationWithoutClosingCreditsInSeconds() {
        return durationWithoutClosingCreditsInSeconds;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public int getRuntimeInSeconds() {
        return runtimeInSeconds;
    }

    public int getPreferredStartBitrate() {
        return preferredStartBitrate;
    }

    public ServerDeliveryOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getRel() {
        return rel;
    }

    public String getDeliveryFilePath() {
        return deliveryFilePath;
    }

    public String getDeliveryDownloadFilePath() {
        return deliveryDownloadFilePath;
    }

    public String getLicensingUrl() {
        return licensingUrl;
    }

    public String getShopId() {
        return shopId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    /**
     * Returns the stored list itself, neither copied nor wrapped. Callers may get null, and
     * changes made through a mutable list reach this object.
     */
    public List<ServerEntitlementContentsResume> getPlayNext() {
        return playNext;
    }

    public List<HypermediaLink> getLinks() {
        return links;
    }

    public ServerBingeView getBingeView() {
        return bingeView;
    }

    public ServerLanguageOptions getSubtitles() {
        return subtitles;
    }

    public ServerLanguageOptions getAudio() {
        return audio;
    }
}
