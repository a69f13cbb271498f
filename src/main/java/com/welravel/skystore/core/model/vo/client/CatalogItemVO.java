/*
 * Wraps an entitlement asset as a view object whose getters take title, slug, links, stickers and
 * type from the nested asset, with defaults for missing values. convert makes an instance by
 * writing an EntitlementAsset to JSON as the superclass type and reading that JSON back as this
 * class. The entitlement view is derived lazily from the inherited entitlement and cached in
 * entitlementVO, which also feeds getContentsVO. Parcelling carries only superclass state, so the
 * cached entitlement view and the box-set downloads are not restored from a parcel.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.user.entitlement.EntitlementAsset;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

@Deprecated
public class CatalogItemVO extends EntitlementAsset implements Parcelable, EntitlementContentsProvider {

    /**
     * Cache for getEntitlementVO. It is excluded from JSON, so the round trip in convert neither
     * writes nor expects it.
     */
    @JsonIgnore
    private EntitlementVO entitlementVO;

    @JsonCreator
    private CatalogItemVO() {
        super();
    }

    @JsonIgnore
    public AssetType getAssetTypeValue() {
        // A missing asset type defaults to Programme; getAssetType below returns the same value.
        return getAsset().getAssetType().or(AssetType.Programme);
    }

    @JsonIgnore
    public CatalogSectionType getCatalogSectionValue() {
        // A missing section defaults to Na, the same value getCatalogSectionType returns.
        return getAsset().getCatalogSection().or(CatalogSectionType.Na);
    }

    @JsonIgnore
    public String getLabel() {
        return getAsset().getTitle();
    }

    @JsonIgnore
    public String getSlug() {
        return getAsset().getSlug();
    }

    @JsonIgnore
    public String getEndpoint() {
        // Without a self link, the href of HypermediaLink.EMPTY is returned instead.
        return getAsset().getSelfLink().or(HypermediaLink.EMPTY).getHRef();
    }


    @JsonIgnore
    public AssetType getAssetType() {
        return getAsset().getAssetType().or(AssetType.Programme);
    }

    @JsonIgnore
    public CatalogSectionType getCatalogSectionType() {
        return getAsset().getCatalogSection().or(CatalogSectionType.Na);
    }

    @JsonIgnore
    public EntitlementVO getEntitlementVO() {
        // Converted from the inherited entitlement on the first call and reused afterwards. A
        // value passed to setEntitlementVO replaces the cache and is returned unchanged.
        if (entitlementVO == null) {
            entitlementVO = EntitlementVO.convert(getEntitlement());
        }

        return entitlementVO;
    }

    public void setEntitlementVO(EntitlementVO entitlementVO) {
        this.entitlementVO = entitlementVO;
    }

    @JsonIgnore
    public PurchaseStatus getPurchaseStatus() {
        // Read again from the entitlement's type string on every call, independent of the cached
        // entitlement view.
        return PurchaseStatus.fromString(getEntitlement().getType());
    }

    @Override
    @JsonIgnore
    public List<EntitlementContentVO> getContentsVO() {
        // Goes through getEntitlementVO, so the first call also triggers the entitlement
        // conversion.
        return this.getEntitlementVO().getContentVO().getContentsVO();
    }

    @JsonIgnore
    public String getId() {
        return getAsset().getId();
    }

    @JsonIgnore
    public String getMediumSynopsis() {
        return getAsset().getMediumSynopsis();
    }

    @JsonIgnore
    public List<HypermediaLink> getLinks() {
        return getAsset().getLinks();
    }

    @JsonIgnore
    public String getStickerClass() {
        return getAsset().getStickerClass();
    }

    @JsonIgnore
    public String getStickerTitle() {
        return getAsset().getStickerTitle();
    }

    /**
     * An EntitlementAsset instance is not a CatalogItemVO, so it cannot simply be cast. Instead
     * the asset is serialised with the superclass writer and deserialised into this class through
     * the private JsonCreator constructor, while getters marked JsonIgnore stay out of the JSON.
     * Either Jackson failure prints its stack trace and ends in an IllegalStateException.
     */
    public static CatalogItemVO convert(EntitlementAsset entitlementAsset) {
        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            String json = objectMapper.writerFor(CatalogItemVO.class.getSuperclass()).writeValueAsString(entitlementAsset);
            return objectMapper.readerFor(CatalogItemVO.class).readValue(json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException(CatalogItemVO.class.getSimpleName() + " could not convert from "
                + CatalogItemVO.class.getSuperclass().getSimpleName());
    }

    @JsonIgnore
    private List<DrmDownload> boxSetDownloads;

    /**
     * Runs the no-arg superclass constructor, so inherited asset and entitlement data start as the
     * superclass sets them. Only the entitlement view and the box-set downloads come from the
     * builder.
     */
    private CatalogItemVO(Builder builder) {
        super();
        this.entitlementVO = builder.entitlement;
        this.boxSetDownloads = builder.boxSetDownloads;
    }

    /**
     * Restores only what the superclass parcel constructor reads. entitlementVO stays null and is
     * rebuilt by getEntitlementVO when first requested.
     */
    public CatalogItemVO(Parcel parcel) {
        super(parcel);
    }


    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes superclass fields only, matching the Parcel constructor.
        super.writeToParcel(parcel, i);
    }

    public static final Creator<CatalogItemVO> CREATOR = new Creator<CatalogItemVO>() {
        @Override
        public CatalogItemVO createFromParcel(Parcel in) {
            return new CatalogItemVO(in);
        }

        @Override
        public CatalogItemVO[] newArray(int size) {
            return new CatalogItemVO[size];
        }
    };

    @JsonIgnore
    public List<DrmDownload> getDownloadedEpisodes() {
        return null;
    }

    public static class Builder {
        public String id;
        private String label;
        private String slug;
        private String endpoint;
        private EntitlementVO entitlement;
        private AssetType assetType;
        private CatalogSectionType catalogSectionType;
        private PurchaseStatus purchaseStatus;
        private List<EntitlementContentVO> contents;
        private List<DrmDownload> boxSetDownloads;

        private String mediumSynopsis;

        private List<HypermediaLink> links;

        private String stickerClass;

        private String stickerTitle;

        public Builder() {
        }

        public static Builder aCatalogItemVO() {
            return new Builder();
        }

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder slug(String slug) {
            this.slug = slug;
            return this;
        }

        public Builder endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder entitlement(EntitlementVO entitlement) {
            this.entitlement = entitlement;
            return this;
        }

        public Builder assetType(AssetType assetType) {
            this.assetType = assetType;
            return this;
        }

        public Builder catalogSectionType(CatalogSectionType catalogSectionType) {
            this.catalogSectionType = catalogSectionType;
            return this;
        }

        public Builder purchaseStatus(PurchaseStatus purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder contents(List<EntitlementContentVO> contents) {
            this.contents = contents;
            return this;
        }

        public Builder boxSetDownloads(List<DrmDownload> boxSetDownloads) {
            this.boxSetDownloads = boxSetDownloads;
            return this;
        }

        public Builder mediumSynopsis(String mediumSynopsis) {
            this.mediumSynopsis = mediumSynopsis;
            return this;
        }

        public Builder links(List<HypermediaLink> links) {
            this.links = links;
            return this;
        }

        public Builder stickerClass(String stickerClass) {
            this.stickerClass = stickerClass;
            return this;
        }

        public Builder stickerTitle(String stickerTitle) {
            this.stickerTitle = stickerTitle;
            return this;
        }
        /**
         * Builder values reach the object only through the private constructor, which reads the
         * entitlement and the box-set downloads.
         */
        public CatalogItemVO build() {
            return new CatalogItemVO(this);
        }
    }
}
