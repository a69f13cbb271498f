/*
 * Holds how far a user has watched an asset, as whole seconds plus a percentage, and derives that
 * from server entitlement data and any local DRM download. Every getProgress overload ends in the
 * DrmDownload variant. The callers look up the download by asset id and pass the server position.
 * That variant then prefers the download's own position, falls back to the server values, and
 * clears finished programmes. The parcel holds the seconds and the raw stored percentage, in that
 * order.
 */
package com.welravel.skystore.core.phenix.model.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.phenix.model.util.AssetDataUtil;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.EntitlementContent;
import com.welravel.skystore.models.user.video.VideoDetailSub;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;

/**
 * Represents the user's progress in an asset.
 */
public class AssetProgress implements Parcelable {

    /**
     * Shared instance returned for a null EntitlementVO, so every such caller receives this same
     * object.
     */
    public static final AssetProgress ZERO = new AssetProgress(0, 0);

    private int progressSeconds = 0;

    /**
     * Kept on a 0 to 100 scale, as setProgressSeconds computes 100 times seconds over duration.
     */
    private float progressPercentage = 0f;

    public AssetProgress(int progressSeconds, float progressPercentage) {
        this.progressSeconds = progressSeconds;
        this.progressPercentage = progressPercentage;
    }

    public int getProgressSeconds() {
        return progressSeconds;
    }

    /**
     * Values strictly between 0 and 1 are reported as 1, so barely started content still shows
     * progress: 0.3 reads as 1, while 0 stays 0 and 57.5 stays 57.5. The field itself keeps the
     * raw value.
     */
    public float getProgressPercentage() {
        return (progressPercentage > 0 && progressPercentage < 1) ? 1 : progressPercentage;
    }

    /**
     * A non-positive position or duration clears both fields, which also avoids dividing by zero.
     * Example: 300 of 1200 seconds gives 25. The position is not capped, so 1500 of 1200 gives
     * 125.
     */
    public void setProgressSeconds(final int progressSeconds, final int durationSeconds) {
        if (progressSeconds > 0 && durationSeconds > 0) {
            this.progressSeconds = progressSeconds;
            progressPercentage = 100f * progressSeconds / durationSeconds;
        } else {
            this.progressSeconds = 0;
            progressPercentage = 0f;
        }
    }

    public void reset() {
        this.progressSeconds = 0;
        this.progressPercentage = 0f;
    }

    /**
     * Reads in the order writeToParcel writes: the int seconds, then the float percentage.
     */
    protected AssetProgress(Parcel in) {
        progressSeconds = in.readInt();
        progressPercentage = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progressSeconds);
        dest.writeFloat(progressPercentage);
    }

    public static final Creator<AssetProgress> CREATOR = new Creator<AssetProgress>() {
        @Override
        public AssetProgress createFromParcel(Parcel in) {
            return new AssetProgress(in);
        }

        @Override
        public AssetProgress[] newArray(int size) {
            return new AssetProgress[size];
        }
    };

    /**
     * Uses only the server DTO and never consults a local download. With neither a video nor a
     * resume video it returns a fresh zero progress.
     */
    public static AssetProgress buildFromNewDto(final Entitlement entitlementDto) {
        Preconditions.checkNotNull(entitlementDto);

        // In this builder the direct video wins over the resume entry. The resume branch is used
        // only when the resume content carries a video.
        if (entitlementDto.getContent().getVideo().isPresent()) {
            final VideoDetailSub videoDetail = entitlementDto.getContent().getVideo().get();
            return new AssetProgress(videoDetail.getPlaybackPositionInSeconds(), videoDetail.getProgressPercent());
        } else if (entitlementDto.getContent().getResume().isPresent()
                && entitlementDto.getContent().getResume().get().getVideo().isPresent()) {
            final VideoDetailSub videoDetail = entitlementDto.getContent().getResume().get().getVideo().get();
            return new AssetProgress(videoDetail.getPlaybackPositionInSeconds(), videoDetail.getProgressPercent());
        }
        return new AssetProgress(0, 0);
    }

    /**
     * Unlike buildFromNewDto, the resume video is checked before the direct video. Whichever is
     * used is then reconciled with the asset's local download.
     */
    public static AssetProgress getProgress(final EntitlementContent entitlementContent) {
        final DrmDownload downloadForEntitlement = AssetDataUtil.getDrmDownloadForEntitlement(entitlementContent.getAsset().getId());

        final Optional<EntitlementContent> resume = entitlementContent.getResume();
        if (resume.isPresent() && resume.get().getVideo().isPresent()) {
            final VideoDetailSub videoDetail = resume.get().getVideo().get();
            return getProgress(downloadForEntitlement, videoDetail.getPlaybackPositionInSeconds(), videoDetail.getProgressPercent());
        } else if (entitlementContent.getVideo().isPresent()) {
            final VideoDetailSub videoDetail = entitlementContent.getVideo().get();
            return getProgress(downloadForEntitlement, videoDetail.getPlaybackPositionInSeconds(), videoDetail.getProgressPercent());
        } else {
            return getProgress(downloadForEntitlement, 0, 0f);
        }
    }

    public static AssetProgress getProgress(final EntitlementVO entitlement) {
        if (entitlement != null) {
            return getProgress(AssetDataUtil.getDrmDownloadForEntitlement(entitlement.getAssetId()), entitlement.getProgressInSeconds(), entitlement.getProgressPercent());
        }

        return ZERO;
    }

    public static AssetProgress getProgress(final Entitlement entitlement) {
        return getProgress(AssetDataUtil.getDrmDownloadForEntitlement(entitlement.getAssetId()), entitlement.getPlaybackPositionInSeconds(), entitlement.getProgressPercent());
    }

    public static AssetProgress getProgress(final String assetId, final int positionSeconds, final float positionPercentage) {
        final DrmDownload downloadForEntitlement = AssetDataUtil.getDrmDownloadForEntitlement(assetId);
        return getProgress(downloadForEntitlement, positionSeconds, positionPercentage);
    }

    /**
     * A download with a positive position supplies the values. Otherwise the server values are
     * used if either is positive. Last, a Programme download at exactly 100 percent is reset to
     * zero. Example: a download at 600 of 1200 seconds gives 600 and 50, even if the server says
     * 900. With no download and a server value of 0 seconds at 0.4 percent, the result is 0
     * seconds and 1 percent.
     */
    public static AssetProgress getProgress(final DrmDownload downloadForEntitlement, final int positionSeconds, final float positionPercentage) {
        int progressSecondsToUse = 0;
        float progressPercentageToUse = 0f;

        if (downloadForEntitlement != null && downloadForEntitlement.getPlaybackPosition() > 0) {
            final AssetProgress assetProgressForDownload = getProgressForDownload(downloadForEntitlement);
            progressSecondsToUse = assetProgressForDownload.getProgressSeconds();
            progressPercentageToUse = assetProgressForDownload.getProgressPercentage();
        }

        // Going through a temporary instance applies the sub-1 percent rounding of
        // getProgressPercentage to the server value.
        if (progressSecondsToUse <= 0 && (positionSeconds > 0 || positionPercentage > 0)) {
            final AssetProgress assetProgress = new AssetProgress(positionSeconds, positionPercentage);

            progressSecondsToUse = assetProgress.getProgressSeconds();
            progressPercentageToUse = assetProgress.getProgressPercentage();
        }

        // This compares after rounding, so only exactly 100 resets; a Programme download at 99.9
        // keeps its progress.
        if (downloadForEntitlement != null && downloadForEntitlement.getAssetType() == AssetType.Programme && progressPercentageToUse == 100) {
            progressSecondsToUse = 0;
            progressPercentageToUse = 0f;
        }

        return new AssetProgress(progressSecondsToUse, progressPercentageToUse);
    }

    /**
     * A zero or negative duration makes setProgressSeconds return zero progress, even when the
     * position is positive.
     */
    private static AssetProgress getProgressForDownload(final DrmDownload downloadForEntitlement) {
        final int positionSeconds = (downloadForEntitlement.getPlaybackPosition() > 0) ? downloadForEntitlement.getPlaybackPosition() : 0;
        final int playbackDuration = downloadForEntitlement.getPlaybackDuration();

        final AssetProgress assetProgress = new AssetProgress(0, 0);
        assetProgress.setProgressSeconds(positionSeconds, playbackDuration);
        return assetProgress;
    }

    /**
     * Episodes count any positive percentage, including 100. Other types need a positive value
     * that is below 100 after truncation, so 99.6 counts and 100 does not.
     */
    public boolean hasProgress(AssetType assetType) {
        if (assetType == AssetType.Episode
                && (int) Math.ceil(getProgressPercentage()) > 0) {
            return true;
        } else {
            return Math.ceil(getProgressPercentage()) > 0 &&
                    (int) getProgressPercentage() < 100;
        }
    }
}
