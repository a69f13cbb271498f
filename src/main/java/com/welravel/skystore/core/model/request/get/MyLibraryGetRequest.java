/*
 * Fetches the user's library as a catalog through the legacy JSON GET path, then evicts cache
 * entries that the new library no longer refers to. After a successful parse, the cached copy of
 * the previous response is parsed again with the same converter to recover the old catalog. Image,
 * endpoint and video-options URLs in both catalogs are then compared, and the old ones that are
 * missing from the new catalog are removed from the Volley cache. Every removal is keyed by URL,
 * and no entry is added.
 */
package com.welravel.skystore.core.model.request.get;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.model.converter.Converter;
import com.welravel.skystore.core.model.vo.client.CatalogItemVO;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyLibraryGetRequest extends LegacySkyGetRequest<EntitlementAssetsDto, CatalogVO> {

    /**
     * The request queue's cache, the store that the stale entries are removed from.
     */
    private final Cache cache;

    public MyLibraryGetRequest(String url, Response.Listener<CatalogVO> listener, Response.ErrorListener errorListener,
                               ObjectMapper objectMapper, Converter<EntitlementAssetsDto, CatalogVO> converter,
                               Class<EntitlementAssetsDto> serverVOclass, HeaderProvider headerProvider, CacheStrategy cacheStrategy,
                               Cache cache) {

        super(url, listener, errorListener, objectMapper, converter, serverVOclass, headerProvider, cacheStrategy);
        this.cache = cache;
    }

    @Override
    protected Response<CatalogVO> parseNetworkResponse(NetworkResponse response) {
        // The new response is parsed first. If it fails, no cache entries are touched.
        Response<CatalogVO> parsedObj = super.parseNetworkResponse(response);

        // Meaning something has been parsed successfully
        if (parsedObj.isSuccess() && getCacheEntry() != null) {
            // The cache entry attached to this request holds the previous body and headers, and it
            // is parsed the same way. If that parse fails, its result is null and no eviction
            // happens.
            Response<CatalogVO> originalResponse = super.parseNetworkResponse(
                    new NetworkResponse(getCacheEntry().data, getCacheEntry().responseHeaders));
            CatalogVO newCatalogVO = parsedObj.result;
            CatalogVO oldCatalogVO = originalResponse.result;
            removeMyLibraryCacheEntries(newCatalogVO, oldCatalogVO);
        }
        return parsedObj;
    }

    private void removeMyLibraryCacheEntries(CatalogVO newCatalogVO, CatalogVO oldCatalogVO) {
        // With a null old catalog or a null item list on either side, the method returns without
        // removing anything.
        List<CatalogItemVO> oldItems = oldCatalogVO != null ? oldCatalogVO.getCatalogItems() : null;
        List<CatalogItemVO> newItems = newCatalogVO.getCatalogItems();
        if (newCatalogVO.getCatalogItems() != null && oldItems != null) {
            // The sets hold every URL that the new catalog still uses. For example, old items A
            // and B with new items B and C remove only A's entries.
            Set<String> newImageSet = new HashSet<>(newItems.size());
            Set<String> newEndPointSet = new HashSet<>(newItems.size());
            Set<String> newVideoOptionsEndpointSet = new HashSet<>(newItems.size());
            for (CatalogItemVO item : newItems) {
                Optional<HypermediaLink> image = HypermediaLink.findWithRelType(item.getLinks(), RelType.Image);
                if (image.isPresent()) {
                    newImageSet.add(image.get().getHRef());
                }
                newEndPointSet.add(item.getEndpoint());
                newVideoOptionsEndpointSet.add(item.getEntitlementVO().getVideoOptionsEndpoint());
            }

            for (CatalogItemVO item : oldItems) {
                // Cache based on image
                Optional<HypermediaLink> oldImage = HypermediaLink.findWithRelType(item.getLinks(), RelType.Image);
                // The removal key is the generated packshot URL for the old image, not the raw
                // link href. It is removed only when that href is absent from the new images.
                if (oldImage.isPresent() && !newImageSet.contains(oldImage.get().getHRef())) {
                    String url = ImageUrlGeneratorModule.imageUrlGenerator()
                            .getPackshotURL(oldImage, ConfigUI.PackshotType.packshotCatalog);
                    cache.remove(url);
                }

                // Remove the old item's endpoint when it is not present in newEndPointSet
                if (item.getEndpoint() != null && ! newEndPointSet.contains(item.getEndpoint())) {
                    cache.remove(item.getEndpoint());
                }
                // Cache based on videoOptionsEndPoint
                if (item.getEntitlement() != null && item.getEntitlementVO().getVideoOptionsEndpoint() != null) {
                    if (!newVideoOptionsEndpointSet.contains(item.getEntitlementVO().getVideoOptionsEndpoint())) {

                        cache.remove(item.getEntitlementVO().getVideoOptionsEndpoint());
                    }
                }
            }
        }
    }
}
