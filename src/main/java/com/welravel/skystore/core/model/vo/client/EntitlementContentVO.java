/*
 * Adapts an entitlement content record for the client. Its getters reach into the asset, the
 * resume entry and the video details, with fixed fallbacks, and the nested contents are exposed as
 * a lazily built list of this same type. Instances come from convert, which round-trips a plain
 * EntitlementContent through JSON into this subclass, or from a Parcel, which restores only
 * superclass state. getVOById and getParentVOById walk the nested lists depth first, converting
 * children on demand through getContentsVO.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.SanitizationUtils;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.EntitlementContent;
import com.welravel.skystore.models.user.video.VideoDetailSub;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the entitlement content that exposes the asset, resume and video
 * details, and the nested contents, in one place.
 */
@Deprecated
public class EntitlementContentVO extends EntitlementContent implements Parcelable, EntitlementContentsProvider {

	/**
	 * Cache for getContentsVO. It is not parceled, so it is rebuilt after unparcelling.
	 */
	@JsonIgnore
	private List<EntitlementContentVO> contentsVO;

	@JsonCreator
	private EntitlementContentVO() {
		// Default constructor needed for JSON serialisation/deserialisation
	}

	/**
	 * Replaces the cache, so a later getContentsVO returns this list instead of converting
	 * getContents().
	 */
	@JsonIgnore
	public void setContentsVO(List<EntitlementContentVO> contentsVO) {
		this.contentsVO = contentsVO;
	}

	@JsonIgnore
	public String getTitle() {
		return getAsset().getTitle(); 
	}

	@JsonIgnore
	public String getSlug() {
		return getAsset().getSlug();
	}

	@JsonIgnore
	public String getAssetId() {
		return getAsset().getId();
	}

    @JsonIgnore
    public String getShortSynopsis() {
		return getAsset().getShortSynopsis();
    }

	@JsonIgnore
	public AssetType getAssetType() {
		// Falls back to Programme when the asset gives no type.
		return getAsset().getAssetType().or(AssetType.Programme);
	}
	
	@JsonIgnore
	public int getPlaybackPositionInSeconds() {
		// Gives 0 unless both a resume entry and its video are present. getProgressPercent follows
		// the same rule.
		if (getResume().isPresent()) {
			Optional<VideoDetailSub> video = getResume().get().getVideo();
			return (video.isPresent()) ? video.get().getPlaybackPositionInSeconds() : 0;
		}
		
		return 0;
	}
	
	@JsonIgnore
	public float getProgressPercent() {
		if (getResume().isPresent()) {
			Optional<VideoDetailSub> video = getResume().get().getVideo();
			return (video.isPresent()) ? video.get().getProgressPercent() : 0;
		}
		
		return 0;
	}
	
	@JsonIgnore
	public String getVideoOptionsUrl() {

		// A present resume entry decides the link even when it has no video. The content's own
		// video is consulted only when there is no resume entry at all.
		HypermediaLink videoOptionLink = HypermediaLink.EMPTY;
		if (getResume().isPresent()) {
			Optional<VideoDetailSub> video = getResume().get().getVideo();
			if (video.isPresent()) {
				videoOptionLink = video.get().getVideoOptionsLink();
			}

		} else if (getVideo().isPresent()) {
			videoOptionLink = getVideo().get().getVideoOptionsLink();
		}
		
		//If no link return empty link instead of null
		return videoOptionLink.getHRef();
	}

	@JsonIgnore
	public String getEntitlementUrl() {
		return HypermediaLink.findWithRelType(SanitizationUtils.sanitizeList(getLinks()), RelType.Self).or(HypermediaLink.EMPTY).getHRef();
	}

	@JsonIgnore
	public int getDuration() {
		return getAsset().getDuration();
	}

	@JsonIgnore
	public String getYear() {
		// Formats the numeric year as a decimal string.
		return Integer.toString(getAsset().getYear());
	}

	@JsonIgnore
	public int getNumber() {
		return getAsset().getNumber();
	}

	@JsonIgnore
	public int getSeasonNumber() {
		return getAsset().getSeasonNumber();
	}
    
    @JsonIgnore
    public String getStickerTitle() {
    	return getAsset().getStickerTitle();
    }
    
    @JsonIgnore
    public String getStickerClass() {
    	return getAsset().getStickerClass();
    }
	@JsonIgnore
	public List<HypermediaLink> getAssetLinks() {
		return getAsset().getLinks();
	}

	@JsonIgnore
	public List<RatingModel> getRatings() {
		return getAsset().getRatings();
	}
	
	@JsonIgnore
	public CatalogSectionType getCatalogSection() {
		// Returns null, not an Optional, when the section is absent.
		return getAsset().getCatalogSection().orNull();
	}

	/**
	 * Built once and cached. Every nested content is converted, whether or not a resume entry is
	 * present.
	 */
	@Override	@JsonIgnore
	public List<EntitlementContentVO> getContentsVO() {
		// Conversion happens once. Each child goes through convert, which throws
		// IllegalStateException if its JSON round trip fails.
		if (contentsVO == null) {
			contentsVO = new ArrayList<>();
			for (EntitlementContent content : getContents()) {
				contentsVO.add(convert(content));
			}
		}

		return contentsVO;
	}

	@JsonIgnore
	public static EntitlementContentVO getVOById(List<EntitlementContentVO> contentVOs, String selectedId) {
		// Returns the first content, in depth-first order, whose asset id equals selectedId
		// ignoring case, checking each node before its children. A null list or id gives null.
		// Example: for a box set holding seasons of episodes, an episode id matches only after the
		// box set and the subtrees of earlier seasons have been searched.
		if (contentVOs != null && selectedId != null) {
			for (EntitlementContentVO contentVO : contentVOs) {
				if (selectedId.equalsIgnoreCase(contentVO.getAssetId())) {
					return contentVO;
				}

				EntitlementContentVO childVO = getVOById(contentVO.getContentsVO(), selectedId);
				if (childVO != null) {
					return childVO;
				}
			}
		}

		return null;
	}

	@JsonIgnore
	public static EntitlementContentVO getParentVOById(List<EntitlementContentVO> contentVOs, String selectedId) {
		// Returns the top-level entry that either matches selectedId itself or contains it
		// anywhere below it. For an episode id, this yields the enclosing entry from the list
		// passed in. Null entries are skipped.
		if (contentVOs != null && selectedId != null) {
			for (EntitlementContentVO parentVO : contentVOs) {
				if (parentVO != null) {
					if (selectedId.equalsIgnoreCase(parentVO.getAssetId())) {
						return parentVO;
					}

					EntitlementContentVO childVO =  getVOById(parentVO.getContentsVO(), selectedId);
					if (childVO != null) {
						return parentVO;
					}
				}
			}
		}

		return null;
	}

	/*
	 * Parcelable Support
	 */

	public static final Parcelable.Creator<EntitlementContentVO> CREATOR = new Parcelable.Creator<EntitlementContentVO>() {
		@Override
		public EntitlementContentVO createFromParcel(Parcel source) {
			return new EntitlementContentVO(source);            
		}

		@Override
		public EntitlementContentVO[] newArray(int size) {
			return new EntitlementContentVO[size];
		}          
	};

	/**
	 * Only superclass state is read. contentsVO starts null and is rebuilt on first access.
	 */
	public EntitlementContentVO(Parcel source) {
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
	 * Writes the source with the superclass's writer, so it is serialised as a plain
	 * EntitlementContent. It then reads that JSON back as this subclass through the private JSON
	 * creator. JsonProcessingException is caught first because it is a subtype of IOException.
	 * Either failure is printed and followed by an IllegalStateException.
	 */
	public static EntitlementContentVO convert(EntitlementContent entitlementContent) {
		try {
			final ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
			final String json = objectMapper.writerFor(EntitlementContentVO.class.getSuperclass()).writeValueAsString(entitlementContent);
			return objectMapper.readerFor(EntitlementContentVO.class).readValue(json);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		throw new IllegalStateException(EntitlementContentVO.class.getSimpleName() + " could not convert from " + EntitlementContentVO.class.getSuperclass().getSimpleName());
	}

}
