/*
 * Holds what is needed to play or download one video: delivery paths, licensing and key data,
 * positions and durations, delivery and track options, next items and hypermedia links. An
 * instance is filled in one of three ways: by Jackson through fromJson, by the Builder, or from a
 * Parcel written by writeToParcel. toJson and fromJson wrap a given ObjectMapper and turn failures
 * into null. The link helpers search the base class's links by rel name, and the concurrency
 * helpers pull a key and a hook name out of one link's parameters.
 */
package com.welravel.skystore.models.user.video;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.ModelBase;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused"})
public class VideoDetailModel extends ModelBase implements Parcelable {

    public static final Creator<VideoDetailModel> CREATOR = new Creator<VideoDetailModel>() {
        @Override
        public VideoDetailModel createFromParcel(final Parcel in) {
            return new VideoDetailModel(in);
        }

        @Override
        public VideoDetailModel[] newArray(final int size) {
            return new VideoDetailModel[size];
        }
    };

    public String getVideoCodingDrm() {
        return videoCodingDrm;
    }

    private String videoCodingDrm;

    public String getAspectRatio() {
        return aspectRatio;
    }

    private String aspectRatio;

    public int getWidth() {
        return width;
    }

    private int width;

    public int getHeight() {
        return height;
    }

    private int height;

    public float getBitrate() {
        return bitrate;
    }

    private float bitrate;

    public String getDeliveryFilePath() {
        return deliveryFilePath;
    }

    private String deliveryFilePath;

    public String getDeliveryDownloadFilePath() {
        return deliveryDownloadFilePath;
    }

    private String deliveryDownloadFilePath;

    // The getter is ignored but the setter is annotated, so Jackson reads licensingUrl from JSON
    // yet leaves it out of toJson output. A toJson then fromJson round trip therefore drops it,
    // while the Parcel keeps it.
    @JsonIgnore
    public String getLicensingUrl() {
        return licensingUrl;
    }

    @JsonProperty
    public void setLicensingUrl(final String licensingUrl) {
        this.licensingUrl = licensingUrl;
    }

    private String licensingUrl;

    public int getPlaybackPositionInSeconds() {
        return playbackPositionInSeconds;
    }

    private int playbackPositionInSeconds;

    public int getDurationWithoutClosingCreditsInSeconds() {
        return durationWithoutClosingCreditsInSeconds;
    }

    private int durationWithoutClosingCreditsInSeconds;

    public long getDownloadSize() {
        return downloadSize;
    }

    private long downloadSize;

    public int getRuntimeInSeconds() {
        return runtimeInSeconds;
    }

    private int runtimeInSeconds;

    public int getPreferredStartBitrate() {
        return preferredStartBitrate;
    }

    private int preferredStartBitrate;

        public DeliveryOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    private DeliveryOptions deliveryOptions;

    public String getKeyId() {
        return keyId;
    }

    private String keyId;

        // Same arrangement as licensingUrl: fromJson fills it through the setter, and toJson omits
        // it.
        @JsonIgnore
        public String getPersistentLicensingUrl() {
        return persistentLicensingUrl;
    }

    @JsonProperty
    public void setPersistentLicensingUrl(final String persistentLicensingUrl) {
        this.persistentLicensingUrl = persistentLicensingUrl;
    }

        private String persistentLicensingUrl;

    public boolean getShouldReDownload() {
        return shouldReDownload;
    }

    // This is one of four setters in the class, so this value can change after the model is built
    // or parsed.
    public void setShouldReDownload(final boolean shouldReDownload) {
        this.shouldReDownload = shouldReDownload;
    }

        private boolean shouldReDownload;

    public String getEncryptionMode() {
        return encryptionMode;
    }

    public void setEncryptionMode(final String encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

        private String encryptionMode;

    public String getShopId() {
        return shopId;
    }

    private String shopId;

    public String getPurchaseId() {
        return purchaseId;
    }

    private String purchaseId;

    public List<PlayNext> getPlayNext() {
        return playNext;
    }

    private List<PlayNext> playNext;

    public BingeView getBingeView() {
        return bingeView;
    }

    private BingeView bingeView;

    public LanguageOptions getSubtitles() {
        return subtitles;
    }

    private LanguageOptions subtitles;

    public LanguageOptions getAudio() {
        return audio;
    }

    // The JSON key for this field is "audios", not the Java name audio.
    @JsonProperty("audios")
    private LanguageOptions audio;

    // Copies every builder field, including links, which is stored on the base class. Any builder
    // field left unset arrives as null, zero or false.
    public VideoDetailModel(Builder builder){
        videoCodingDrm = builder.videoCodingDrm;
        aspectRatio = builder.aspectRatio;
        width = builder.width;
        height = builder.height;
        bitrate = builder.bitrate;
        deliveryFilePath = builder.deliveryFilePath;
        deliveryDownloadFilePath = builder.deliveryDownloadFilePath;
        licensingUrl = builder.licensingUrl;
        playbackPositionInSeconds = builder.playbackPositionInSeconds;
        durationWithoutClosingCreditsInSeconds = builder.durationWithoutClosingCreditsInSeconds;
        downloadSize = builder.downloadSize;
        runtimeInSeconds = builder.runtimeInSeconds;
        preferredStartBitrate = builder.preferredStartBitrate;
        deliveryOptions = builder.deliveryOptions;
        keyId = builder.keyId;
        persistentLicensingUrl = builder.persistentLicensingUrl;
        shouldReDownload = builder.shouldReDownload;
        encryptionMode = builder.encryptionMode;
        shopId = builder.shopId;
        purchaseId = builder.purchaseId;
        playNext = builder.playNext;
        bingeView = builder.bingeView;
        subtitles = builder.subtitles;
        audio = builder.audio;
        links = builder.links;
    }

    private VideoDetailModel() {
        // This is empty
    }

    // Reads fields in exactly the order writeToParcel writes them, after the base class's own
    // part. Parcel data carries no names, so reordering or adding a field on only one side shifts
    // every later value. For example, swapping the keyId and persistentLicensingUrl reads would
    // silently exchange the two strings.
    protected VideoDetailModel(final Parcel in) {
        super(in);
        this.videoCodingDrm = in.readString();
        this.aspectRatio = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.bitrate = in.readFloat();
        this.deliveryFilePath = in.readString();
        this.deliveryDownloadFilePath = in.readString();
        this.licensingUrl = in.readString();
        this.playbackPositionInSeconds = in.readInt();
        this.durationWithoutClosingCreditsInSeconds = in.readInt();
        this.downloadSize = in.readLong();
        this.runtimeInSeconds = in.readInt();
        this.preferredStartBitrate = in.readInt();
        // writeParcelable stores the class name before the content, and the class loader resolves
        // that name here. A null value written there reads back as null.
        this.deliveryOptions = in.readParcelable(DeliveryOptions.class.getClassLoader());
        this.keyId = in.readString();
        this.persistentLicensingUrl = in.readString();
        this.encryptionMode = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        this.shouldReDownload = in.readByte() != 0;
        this.shopId = in.readString();
        this.purchaseId = in.readString();
        // Pairs with writeTypedList; a null list written there comes back as null rather than as
        // an empty list.
        this.playNext = in.createTypedArrayList(PlayNext.CREATOR);
        this.bingeView = in.readParcelable(BingeView.class.getClassLoader());
        // The base-class links are parcelled here, between bingeView and subtitles, and must sit
        // at the same position in writeToParcel.
        this.links = in.createTypedArrayList(HypermediaLink.CREATOR);
        this.subtitles = in.readParcelable(LanguageOptions.class.getClassLoader());
        this.audio = in.readParcelable(LanguageOptions.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The base class writes first so that super(in) in the Parcel constructor consumes its
        // part before these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.videoCodingDrm);
        dest.writeString(this.aspectRatio);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeFloat(this.bitrate);
        dest.writeString(this.deliveryFilePath);
        dest.writeString(this.deliveryDownloadFilePath);
        dest.writeString(this.licensingUrl);
        dest.writeInt(this.playbackPositionInSeconds);
        dest.writeInt(this.durationWithoutClosingCreditsInSeconds);
        dest.writeLong(this.downloadSize);
        dest.writeInt(this.runtimeInSeconds);
        dest.writeInt(this.preferredStartBitrate);
        dest.writeParcelable(this.deliveryOptions, flags);
        dest.writeString(this.keyId);
        dest.writeString(this.persistentLicensingUrl);
        dest.writeString(this.encryptionMode);
        dest.writeByte((byte) (this.shouldReDownload ? 1 : 0));
        dest.writeString(this.shopId);
        dest.writeString(this.purchaseId);
        dest.writeTypedList(this.playNext);
        dest.writeParcelable(this.bingeView, flags);
        dest.writeTypedList(this.links);
        dest.writeParcelable(this.subtitles, flags);
        dest.writeParcelable(this.audio, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Serializes with a writer from the given mapper. It returns null both for a null model and
    // when Jackson throws (after printing the stack trace), so a null result does not tell the two
    // apart. Properties hidden from JSON, such as the two licensing URLs and the audio track
    // names, are not written.
    public static String toJson(ObjectMapper objectMapper, VideoDetailModel model) {
        if(model != null) {
            try {
                ObjectWriter objectWriter = objectMapper.writer();
                return objectWriter.writeValueAsString(model);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // Returns null for a null or empty string (checked with TextUtils.isEmpty) and for any
    // exception during parsing, which is printed and swallowed. Otherwise it returns the parsed
    // model.
    public static VideoDetailModel fromJson(ObjectMapper objectMapper, String videoInJson) {
        VideoDetailModel result = null;
        if(!TextUtils.isEmpty(videoInJson)) {
            try {
                result = objectMapper.readerFor(VideoDetailModel.class)
                        .readValue(videoInJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // Each setter stores one value and returns the same builder. build passes the builder to the
    // public constructor, which copies references, so two builds from one builder share the same
    // list and option objects.
    @SuppressWarnings({"WeakerAccess"})
    public static class Builder {
        // Static entry point that returns a fresh, empty builder.
        public static Builder VideoDetail() {
            return new Builder();
        }

        private String videoCodingDrm;

        public Builder videoCodingDrm(final String videoCodingDrm) {
            this.videoCodingDrm = videoCodingDrm;
            return this;
        }

        private String aspectRatio;

        public Builder aspectRatio(final String aspectRatio) {
            this.aspectRatio = aspectRatio;
            return this;
        }

        private int width;

        public Builder width(final int width) {
            this.width = width;
            return this;
        }

        private int height;

        public Builder height(final int height) {
            this.height = height;
            return this;
        }

        private float bitrate;

        public Builder bitrate(final float bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        private String deliveryFilePath;

        public Builder deliveryFilePath(final String deliveryFilePath) {
            this.deliveryFilePath = deliveryFilePath;
            return this;
        }

        private String deliveryDownloadFilePath;

        public Builder deliveryDownloadFilePath(final String deliveryDownloadFilePath) {
            this.deliveryDownloadFilePath = deliveryDownloadFilePath;
            return this;
        }

        private String licensingUrl;

        public Builder licensingUrl(final String licensingUrl) {
            this.licensingUrl = licensingUrl;
            return this;
        }

        private int playbackPositionInSeconds;

        public Builder playbackPositionInSeconds(final int playbackPositionInSeconds) {
            this.playbackPositionInSeconds = playbackPositionInSeconds;
            return this;
        }

        private int durationWithoutClosingCreditsInSeconds;

        public Builder durationWithoutClosingCreditsInSeconds(final int durationWithoutClosingCreditsInSeconds) {
            this.durationWithoutClosingCreditsInSeconds = durationWithoutClosingCreditsInSeconds;
            return this;
        }

        private long downloadSize;

        public Builder downloadSize(final long downloadSize) {
            this.downloadSize = downloadSize;
            return this;
        }

        private int runtimeInSeconds;

        public Builder runtimeInSeconds(final int runtimeInSeconds) {
            this.runtimeInSeconds = runtimeInSeconds;
            return this;
        }

        private int preferredStartBitrate;

        public Builder preferredStartBitrate(final int preferredStartBitrate) {
            this.preferredStartBitrate = preferredStartBitrate;
            return this;
        }

        private DeliveryOptions deliveryOptions;

        public Builder deliveryOptions(final DeliveryOptions deliveryOptions) {
            this.deliveryOptions = deliveryOptions;
            return this;
        }

        private String keyId;

        public Builder keyId(final String keyId) {
            this.keyId = keyId;
            return this;
        }

        private String persistentLicensingUrl;

        public Builder persistentLicensingUrl(final String persistentLicensingUrl) {
            this.persistentLicensingUrl = persistentLicensingUrl;
            return this;
        }

        // Public, unlike most builder fields, so it can be assigned directly as well as through
        // encryptionMode(...).
        public String encryptionMode;

        public Builder encryptionMode(final String encryptionMode) {
            this.encryptionMode = encryptionMode;
            return this;
        }

        // Also public, so it can be set directly or through shouldReDownload(...).
        public boolean shouldReDownload;

        public Builder shouldReDownload(final boolean shouldReDownload) {
            this.shouldReDownload = shouldReDownload;
            return this;
        }

        private String shopId;

        public Builder shopId(final String shopId) {
            this.shopId = shopId;
            return this;
        }

        private String purchaseId;

        public Builder purchaseId(final String purchaseId) {
            this.purchaseId = purchaseId;
            return this;
        }

        private List<PlayNext> playNext;

        public Builder playNext(final List<PlayNext> playNext) {
            this.playNext = playNext;
            return this;
        }

        private BingeView bingeView;

        public Builder bingeView(final BingeView bingeView) {
            this.bingeView = bingeView;
            return this;
        }

        private LanguageOptions subtitles;

        public Builder subtitles(final LanguageOptions subtitles) {
            this.subtitles = subtitles;
            return this;
        }

        private LanguageOptions audio;

        public Builder audio(final LanguageOptions audio) {
            this.audio = audio;
            return this;
        }

        private List<HypermediaLink> links;

        // Ends up in the built model's base-class links, which the getLink helpers search.
        public Builder links(final List<HypermediaLink> links) {
            this.links = links;
            return this;
        }

        public VideoDetailModel build() {
            return new VideoDetailModel(this);
        }
    }

    // Looks up the link with rel type "playbackPosition" in the base-class links. For a rel that
    // is absent, the result is whatever HypermediaLink.findWithRelType returns.
    public HypermediaLink getLinkPlaybackPosition() {
        return HypermediaLink.findWithRelType(getLinks(), "playbackPosition");
    }

    public HypermediaLink getLinkStartPlayback() {
        return HypermediaLink.findWithRelType(getLinks(), "startPlayback");
    }

    // Both concurrency helpers below start from this lookup.
    public HypermediaLink getLinkConcurrencyControl() {
        return HypermediaLink.findWithRelType(getLinks(), "concurrencyControl");
    }

    public HypermediaLink getLinkConcurrencyControlRelease() {
        return HypermediaLink.findWithRelType(getLinks(), "concurrencyControlRelease");
    }

    public HypermediaLink getLinkDownloadState() {
        return HypermediaLink.findWithRelType(getLinks(), "downloadState");
    }

    // Returns the first key of the "keyValues" map inside the concurrency-control link's
    // parameters. It gives null when the link, its href (null or empty), its parameters or the
    // keyValues entry is absent. toArray(new String[1]) on an empty key set leaves the single slot
    // null, so an empty keyValues map also gives null. With several keys, which one comes first
    // depends on the map's iteration order.
    public String getConcurrencyControlKey() {
        String hookKey = null;
        HypermediaLink concurrencyControlLink = getLinkConcurrencyControl();
        if(concurrencyControlLink != null &&
                concurrencyControlLink.getHRef() != null &&
                !concurrencyControlLink.getHRef().isEmpty() &&
                concurrencyControlLink.getParameters() != null) {
            Map<String, Object> values = concurrencyControlLink.getParameters().getValues();
            values = (Map<String, Object>) values.get("keyValues");
            if (values != null) {
                hookKey = values.keySet().toArray(new String[1])[0];
            }
        }

        return hookKey;
    }

    // Uses the same link and href checks as getConcurrencyControlKey, but here the parameters are
    // optional. Without them, or without a "hookName" entry, the result is null; otherwise the
    // entry is cast to String.
    public String getConcurrencyControlHookName() {
        String hookName = null;
        HypermediaLink concurrencyControlLink = getLinkConcurrencyControl();
        if (concurrencyControlLink != null &&
                concurrencyControlLink.getHRef() != null &&
                !concurrencyControlLink.getHRef().isEmpty()) {

            HypermediaLink.Parameters concurrencyControlLinkParameters = concurrencyControlLink.getParameters();
            if (concurrencyControlLinkParameters != null) {
                Map<String, Object> parameterValues = concurrencyControlLinkParameters.getValues();
                hookName = (String) parameterValues.get("hookName");
            }

        }
        return hookName;
    }

    // Returns the first PlayNext entry, or null when the list is null or empty.
    public PlayNext getFirstPlayNext() {
        if(null != playNext && playNext.size() > 0)
            return playNext.get(0);

        return null;
    }

    // Shows only the class name, keyId and deliveryFilePath, e.g.
    // com.welravel.skystore.models.user.video.VideoDetailModel[keyId:k1][deliveryFilePath:null]
    // when no path is set.
    @Override
    public String toString() {
        return VideoDetailModel.class.getName() +
                String.format("[keyId:%s]", this.keyId) +
                String.format("[deliveryFilePath:%s]", this.deliveryFilePath);
    }

    // Kept out of JSON so the derived list is never serialized as a property. It returns null when
    // there are no audio options, which differs from an audio block whose tracks are all
    // unavailable for download: that case gives an empty list. Names keep the order of the track
    // list.
    @JsonIgnore
    public List<String> getAudioTrackNames() {

        List<String> audioTracks = null;
        if (this.getAudio() != null) {
            audioTracks = new ArrayList<>();

            for (LanguageTrack track : this.getAudio().getTrackList()) {
                if (track.isAvailableForDownload()) {
                    audioTracks.add(track.getName());
                }
            }
        }
        return audioTracks;
    }
}
