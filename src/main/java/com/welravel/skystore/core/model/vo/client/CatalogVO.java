/*
 * Wraps an entitlement assets list as a view model. It exposes the entries as CatalogItemVO
 * objects and the metadata index as submenu items. convert turns the DTO into this subclass by a
 * JSON round trip through the shared ObjectMapper, and both derived lists are built on first
 * access and then cached. Only superclass state is parcelled, so the caches are rebuilt after
 * unparcelling.
 */
package com.welravel.skystore.core.model.vo.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.IndexEntry;
import com.welravel.skystore.models.user.entitlement.EntitlementAsset;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Deprecated
public class CatalogVO extends EntitlementAssetsDto implements Parcelable {

    @JsonIgnore
    private List<CatalogItemVO> catalogItems;
    private List<MenuItemVO> submenuItems = null;

    /**
     * Serialises with the superclass writer and reads back into this class through the private
     * JsonCreator constructor. A Jackson failure prints its stack trace and ends in an
     * IllegalStateException.
     */
    public static CatalogVO convert(EntitlementAssetsDto entitlementAssetsDto) {
        try {
            ObjectMapper objectMapper = ObjectMapperModule.objectMapper();
            String json = objectMapper.writerFor(CatalogVO.class.getSuperclass()).writeValueAsString(entitlementAssetsDto);
            return objectMapper.readerFor(CatalogVO.class).readValue(json);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException(CatalogVO.class.getSimpleName() + " could not convert from "
                + CatalogVO.class.getSuperclass().getSimpleName());
    }

    @JsonCreator
    private CatalogVO() {
        super();
    }

    public CatalogVO(Parcel parcel) {
        super(parcel);
    }

    @JsonIgnore
    public List<CatalogItemVO> getCatalogItems() {
        // Built once. With no content the cached list stays empty; otherwise each entitlement
        // asset goes through CatalogItemVO.convert, one JSON round trip per item, in source order.
        if (catalogItems == null) {
            catalogItems = new ArrayList<>();
            if (getContent() != null) {
                for (EntitlementAsset entitlementAsset : getContent().getEntitlementsAssets()) {
                    CatalogItemVO catalogItemVO = CatalogItemVO.convert(entitlementAsset);
                    catalogItems.add(catalogItemVO);
                }
            }
        }
        return catalogItems;
    }

    @JsonIgnore
    public List<MenuItemVO> getSubMenuItems() {
        // An empty index caches an immutable empty list. Otherwise each entry becomes a menu item
        // labelled from the entry and linked through its Catalog rel link. For three index
        // entries, the list is sized to three and keeps the same order.
        if (submenuItems == null) {
            List<IndexEntry> indexEntries = getMeta().getIndex();
            if (!indexEntries.isEmpty()) {
                submenuItems = new ArrayList<>(indexEntries.size());
                for (IndexEntry indexEntry : indexEntries) {
                    Optional<HypermediaLink> result = HypermediaLink.findWithRelType(indexEntry.getLinks(), RelType.Catalog);
                    submenuItems.add(MenuItemVO.Builder.aMenuItemVO()
                            .label(indexEntry.getLabel())
                            .linksFromServer(result.get())
                            .build());
                }
            } else {
                submenuItems = Collections.emptyList();
            }
        }
        return submenuItems;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        super.writeToParcel(parcel, i);
    }

    public static final Creator<CatalogVO> CREATOR = new Creator<CatalogVO>() {
        @Override
        public CatalogVO createFromParcel(Parcel in) {
            return new CatalogVO(in);
        }

        @Override
        public CatalogVO[] newArray(int size) {
            return new CatalogVO[size];
        }
    };
}
