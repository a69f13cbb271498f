/*
 * Adapts an entitlement for the client, with getters that read through its content, asset, resume
 * entry and playback rules. The content is exposed as a lazily converted EntitlementContentVO.
 * Instances come from convert, which round-trips a plain Entitlement through JSON, or from a
 * Parcel, which restores only superclass state. Resume data drives the last-played lookups:
 * getLastPlayedId picks the resumed asset id, and getLastPlayed finds that asset among the
 * converted nested contents.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.EntitlementContent;
import com.welravel.skystore.models.user.video.VideoDetailSub;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

@Deprecated
public class EntitlementVO extends Entitlement implements Parcelable {

	private EntitlementContentVO contentVO;

	/**
	 * Set only through setTimestamp. It is not written by writeToParcel, so an unparcelled copy
	 * starts at 0.
	 */
	private long timestamp;

	@JsonCreator
	private EntitlementVO() {}

	@Override
	@JsonIgnore
	public boolean isPlayableInCurrentLocation() {
		return getPlaybackRules().isPlayableInCurrentLocation();
	}

	@JsonIgnore
	public boolean isPlayableInCurrentDeviceShop() {
		return getPlaybackRules().isPlayableInCurrentDeviceShop();
	}

	@JsonIgnore
	public String getVideoOptionsEndpoint() {
		// Returns null when there is no content or no video.
		if (getContent() != null && getContent().getVideo().isPresent()) {
			return getContent().getVideo().get().getVideoOptionsLink().getHRef();
		}

		return null;
	}

	@Override
	@JsonIgnore
	public String getAssetId() {
		if (getContent() != null && getContent().getAsset() != null) {
			return getContent().getAsset().getId();
		}

		return null;
	}
	
	@JsonIgnore
	public String getHouseholdStbsUrl() {
		return HypermediaLink.findWithRelType(getLinks(), RelType.GetHouseholdStbs).or(HypermediaLink.EMPTY).getHRef();
	}

	@JsonIgnore
	public long getTimestamp() {
		return timestamp;
	}

	@JsonIgnore
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@JsonIgnore
	public EntitlementContentVO getContentVO() {
		// Converted once. A failed conversion throws IllegalStateException from
		// EntitlementContentVO.convert and leaves the cache null, so the next call tries again.
		if (contentVO == null) {
			this.contentVO = EntitlementContentVO.convert(getContent());
		}

		return contentVO;
	}

	@JsonIgnore
	public boolean isBoxSet() {
		// False when the content or asset is missing. A missing asset type counts as Programme,
		// which does not equal Boxset.
		return (getContent() != null && getContent().getAsset() != null && getContent().getAsset().getAssetType().or(AssetType.Programme).equals(AssetType.Boxset));
	}

	@JsonIgnore
	public String getLastPlayedId() {
		// Unlike getAssetId, this method and the content getters below it read getContent()
		// without a null check, so they need an entitlement that has content.
		if (getContent().getResume().isPresent()) {
			return getContent().getResume().get().getAsset().getId();
		}
		return null;
	}

	@JsonIgnore
	public String getYear() {
		return String.valueOf(getContent().getAsset().getYear());
	}

	@JsonIgnore
	public List<RatingModel> getRatings() {
		return getContent().getAsset().getRatings();
	}

	@JsonIgnore
	public String getDuration() {
		// Treats the asset duration as minutes and turns it into display text with the shared time
		// formatter.
		return TimeFormatterModule.timeFormatter().formatFromMinutes(getContent().getAsset().getDuration());
	}

	@JsonIgnore
	public float getLastPlayedTitleProgressPercentage() {
		if (getContent().getResume().isPresent() && getContent().getResume().get().getVideo().isPresent()) {
			return getContent().getResume().get().getVideo().get().getProgressPercent();
		}

		return 0;
	}

	@JsonIgnore
	public int getProgressInSeconds() {
		// Prefers the resume video's position, and otherwise uses the entitlement's own playback
		// position from the superclass.
		if (getContent() != null && getContent().getResume().isPresent() && getContent().getResume().get().getVideo().isPresent()) {
			return getContent().getResume().get().getVideo().get().getPlaybackPositionInSeconds();
		}

		return super.getPlaybackPositionInSeconds();
	}

	@JsonIgnore
	public boolean isFullfiled() {
		return getPlaybackRules().isFullfiled();
	}

	@JsonIgnore
	public boolean isPlayed() {
		return getProgressInSeconds() > 0;
	}

	@JsonIgnore
	public boolean hasExpiry() {
		// True when either the licence expiry or the store expiry string is non-empty.
		return !Strings.isNullOrEmpty(getLicenseExpires()) || !Strings.isNullOrEmpty(getExpireOnStoreDate());
	}

	@JsonIgnore
	public EntitlementContentVO getLastPlayed() {
		// Null when there is no resume entry, because getVOById returns null for a null id. The
		// search covers the nested contents only, not the top-level content itself.
		return EntitlementContentVO.getVOById(getContentVO().getContentsVO(), getLastPlayedId());
	}

	@JsonIgnore
	public boolean isEmpty() {
		// An entitlement with content but a null asset id also counts as empty.
		return getContent() == null || getContent().getAsset().getId() == null;
	}


	/*
	 * Parcelable Support 
	 */

	public static final Parcelable.Creator<EntitlementVO> CREATOR = new Parcelable.Creator<EntitlementVO>() {
		@Override
		public EntitlementVO createFromParcel(Parcel source) {
			return new EntitlementVO(source);            
		}

		@Override
		public EntitlementVO[] newArray(int size) {
			return new EntitlementVO[size];
		}          
	};

	public EntitlementVO(Parcel source) {
		super(source);
	}

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {		
		super.writeToParcel(dest, flags);
	}

	/**
	 * Serialises the source with the superclass writer and reads the JSON back as this subclass. A
	 * failure is printed and becomes an IllegalStateException.
	 */
	public static EntitlementVO convert(Entitlement entitlement) {
		try {
			final ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
			final String json = objectMapper.writerFor(EntitlementVO.class.getSuperclass()).writeValueAsString(entitlement);
			return objectMapper.readerFor(EntitlementVO.class).readValue(json);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		throw new IllegalStateException(EntitlementVO.class.getSimpleName() + " could not convert from " + EntitlementVO.class.getSuperclass().getSimpleName());
	}
}
