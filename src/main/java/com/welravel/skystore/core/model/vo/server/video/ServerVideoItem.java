/*
 * Describes one encoding of a video: coding, aspect ratio, size, bitrate, audio language and
 * format, definition, DRM, a rel value, runtime and download size, plus hypermedia links.
 */
package com.welravel.skystore.core.model.vo.server.video;

import com.welravel.skystore.models.HypermediaLink;

import java.util.List;

@Deprecated
public class ServerVideoItem {
    private String videoCoding;
    private String aspectRatio;
    private int width;
    private int height;
    private float bitrate;
    private String audioLanguage;
    private String audioFormat;
    private String definition;
    private String drm;
    private String rel;
    private int runtimeInSeconds;
    /**
     * The download size is a double here, unlike the long used in ServerVideoData.
     */
    private double downloadSize;
    private List<HypermediaLink> links;

    /**
     * Constructor order differs from field order: runtimeInSeconds comes third, straight after
     * aspectRatio and before width and height. All three are ints, so passing a width in the
     * runtime slot compiles and silently mixes the values.
     */
    public ServerVideoItem(String videoCoding, String aspectRatio, int runtimeInSeconds, int width, int height, float bitrate, String audioLanguage, String audioFormat, String definition, String drm, String rel, double downloadSize, List<HypermediaLink> links) {
        this.videoCoding = videoCoding;
        this.aspectRatio = aspectRatio;
        this.runtimeInSeconds = runtimeInSeconds;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.audioLanguage = audioLanguage;
        this.audioFormat = audioFormat;
        this.definition = definition;
        this.drm = drm;
        this.rel = rel;
        this.downloadSize = downloadSize;
        this.links = links;
    }

    /**
     * Leaves the numbers at 0 and the strings and links null.
     */
    private ServerVideoItem() {
    }

    public String getVideoCoding() {
        return videoCoding;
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

    public String getAudioLanguage() {
        return audioLanguage;
    }

    public String getAudioFormat() {
        return audioFormat;
    }

    public String getDefinition() {
        return definition;
    }

    public String getDrm() {
        return drm;
    }

    public String getRel() {
        return rel;
    }

    /**
     * Returns the stored list directly, with no copy and no null check.
     */
    public List<HypermediaLink> getLinks() {
        return links;
    }

    public int getRuntimeInSeconds() {
        return runtimeInSeconds;
    }

    public double getDownloadSize() {
        return downloadSize;
    }
}
