/*
 * Loads catalog detail for one playable asset and derives a display label for it. run fetches the
 * asset's details endpoint without caching, and the response tree is then searched depth-first for
 * the asset by id and for a boxset by type. If the asset is missing but a boxset exists, the block
 * looks inside the season with the asset's season id and, failing that, fetches that season again
 * through its self link with low-priority caching. setData stores the chosen asset and, when a
 * boxset is present, builds an "n of total" label for a programme or an "S Ep" label for an
 * episode.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.services.platform.catalog.GetAssetDetail;
import com.fasterxml.jackson.databind.ObjectMapper;

import java8.util.stream.StreamSupport;

public class AssetDetailsBlock extends BaseBlock {
    private final RequestQueue requestQueue;
    private final ObjectMapper jsonMapper;
    private final HeaderProvider headerProvider;
    /**
     * Used only for the first request; the season self-link fetch uses the low-priority cache
     * strategy instead.
     */
    private final CacheStrategy noCache;
    /**
     * First set straight from the id search, so it can be null until setData stores the chosen
     * asset.
     */
    private AssetDetailModel data;
    private AssetDetailModel boxsetData;
    private final AssetPlayable playableAsset;
    /**
     * Stays null unless setData matched a Programme or Episode while a boxset was present.
     */
    private String label;

    public AssetDetailsBlock(RequestQueue requestQueue, AssetPlayable playableAsset) {
        this.requestQueue = requestQueue;
        this.playableAsset = playableAsset;
        this.jsonMapper = ObjectMapperModule.objectMapper();
        this.headerProvider = HeaderProviderModule.authenticatedHeaderProvider();
        this.noCache = CacheStrategyModule.noCacheStrategy();
    }

    @Override
    public void run() {
        final GetAssetDetail getAssetDetail = new GetAssetDetail(
            playableAsset.getPdpDetailsEndpoint(),
            requestQueue,
            GetAssetDetail.getGetAssetDetailRequestFactory(jsonMapper, headerProvider, noCache)
        );

        getAssetDetail.execute(
            assetDetailContentDto -> handleGetAssetDetailSuccess(assetDetailContentDto.getContent()),
            volleyError -> handleGetAssetDetailError());
    }


    private void handleGetAssetDetailSuccess(final AssetDetailModel assetDetailModel) {
        this.data = getById(assetDetailModel, playableAsset.getAssetId());
        this.boxsetData = getByType(assetDetailModel, AssetType.Boxset);

        // Succeeds at once when the asset is found or when no boxset exists; in the second case
        // the whole response stands in for the asset, e.g. a lone movie response whose id differs
        // still completes with the root model.
        if (this.data != null || this.boxsetData == null) {
            setData(this.data != null ? this.data : assetDetailModel, boxsetData);
            endOnSuccess(this);
        } else {
            // The asset is not part of the loaded data but a boxset exists.
            //
            // Try to find it from the season for speed but otherwise
            // do a fetch by self to get just this item.
            //
            AssetDetailModel season = getById(assetDetailModel, playableAsset.getSeasonId());
            if (season != null) {
                // A season that already holds the asset is searched locally, avoiding a second
                // request.
                final AssetDetailModel seasonAsset = getById(season, playableAsset.getAssetId());
                if (seasonAsset != null) {
                    setData(seasonAsset, boxsetData);
                    endOnSuccess(this);
                } else {
                    // A season without the asset is fetched again by its self link. A missing link
                    // falls back to the href of HypermediaLink.EMPTY.
                    String selfHref = season.getSelfLink().or(HypermediaLink.EMPTY).getHRef();
                    final GetAssetDetail getAssetDetailSelf = new GetAssetDetail(
                        selfHref,
                        requestQueue,
                        GetAssetDetail.getGetAssetDetailRequestFactory(jsonMapper, headerProvider, CacheStrategyModule.lowPriorityCacheStrategy())
                    );

                    getAssetDetailSelf.execute(
                        assetDetailContentDto -> {
                            // The refetched season is searched again by asset id; a miss fails the
                            // block instead of falling back to the season itself.
                            final AssetDetailModel asset = getById(assetDetailContentDto.getContent(), playableAsset.getAssetId());
                            if (asset == null) {
                                endOnFail(this);
                                return;
                            }
                            setData(asset, boxsetData);
                            endOnSuccess(this);
                        },
                        volleyError -> endOnFail(this));
                }
            } else {
                // Without a season matching the asset's season id there is nothing left to search,
                // so the block fails.
                endOnFail(this);
            }
        }
    }

    private void handleGetAssetDetailError() {
        endOnFail(this);
    }

    @Override
    public void onDestroy() {

    }

    private void setData(final AssetDetailModel data, final AssetDetailModel boxsetData) {
        this.data = data;

        // Example: a boxset whose first included asset holds three movies, with this programme
        // second among them, gives index 1 and total 3, so the label reads "2 of 3".
        if (boxsetData != null && data.getAssetType().get() == AssetType.Programme) {
            final int index = getIndexById(boxsetData, data.getId());
            // Takes the boxset's first included asset when one exists, otherwise the boxset
            // itself, and counts that node's included assets as the total.
            final AssetDetailModel boxset = StreamSupport.stream(boxsetData.getIncludedAssets()).findFirst().orElse(boxsetData);
            final int total = boxset.getIncludedAssets().size();
            this.label = getBoxsetMovieLabel(index, total);
        } else if (boxsetData != null && data.getAssetType().get() == AssetType.Episode) {
            // Example: season number 2 and episode number 5 give "S2 Ep5".
            this.label = getEpisodeLabel(data.getSeasonNumber(), data.getNumber());
        }
    }

    public AssetDetailModel getData() {
        return data;
    }

    public AssetDetailModel getBoxsetData() {
        return boxsetData;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Pre-order depth-first search that returns the first node of the given type, the root
     * included, and null for a null root or no match.
     */
    private AssetDetailModel getByType(AssetDetailModel assetDetailModel, AssetType assetType) {
        AssetDetailModel matchingAssetDetailModel;
        if (assetDetailModel != null && assetDetailModel.getAssetType().get() == assetType) {
            return assetDetailModel;
        } else if (assetDetailModel != null && assetDetailModel.getIncludedAssets() != null && assetDetailModel.getIncludedAssets().size() > 0) {
            for (AssetDetailModel includedAssetDetailModel : assetDetailModel.getIncludedAssets()) {
                matchingAssetDetailModel = getByType(includedAssetDetailModel, assetType);
                if (matchingAssetDetailModel != null) {
                    return matchingAssetDetailModel;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getByType but matching ids case-insensitively; null ids are skipped rather than
     * compared.
     */
    private AssetDetailModel getById(AssetDetailModel assetDetailModel, String id) {
        AssetDetailModel matchingAssetDetailModel;
        if (assetDetailModel != null && assetDetailModel.getId() != null && assetDetailModel.getId().equalsIgnoreCase(id)) {
            return assetDetailModel;
        } else if (assetDetailModel != null && assetDetailModel.getIncludedAssets() != null && assetDetailModel.getIncludedAssets().size() > 0) {
            for (AssetDetailModel includedAssetDetailModel : assetDetailModel.getIncludedAssets()) {
                matchingAssetDetailModel = getById(includedAssetDetailModel, id);
                if (matchingAssetDetailModel != null) {
                    return matchingAssetDetailModel;
                }
            }
        }
        return null;
    }

    /**
     * Returns the position within whichever included list holds the id, not a path, and never
     * compares the root itself. Example: root [X, Y] with Y holding [P, Q], searching Q, recurses
     * into X for -1, then into Y, and returns 1.
     */
    private int getIndexById(AssetDetailModel assetDetailModel, String id) {
        AssetDetailModel matchingAssetDetailModel;
        if (assetDetailModel != null && assetDetailModel.getIncludedAssets() != null && assetDetailModel.getIncludedAssets().size() > 0) {
            for (int i = 0; i< assetDetailModel.getIncludedAssets().size(); i++) {
                matchingAssetDetailModel = assetDetailModel.getIncludedAssets().get(i);
                if (matchingAssetDetailModel != null && matchingAssetDetailModel.getId() != null && matchingAssetDetailModel.getId().equalsIgnoreCase(id)) {
                    return i;
                } else {
                    int index = getIndexById(matchingAssetDetailModel, id);
                    if (index >=0) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * index is zero-based, so 0 with a count of 3 prints "1 of 3", and -1 from a missed lookup
     * prints "0 of 3".
     */
    private String getBoxsetMovieLabel(int index, int count) {
        return String.format(
            "%d of %d",
            index + 1,
            count
        );
    }

    private String getEpisodeLabel(int seasonNumber, int episodeNumber) {
        return String.format(
            "S%d Ep%d",
            seasonNumber,
            episodeNumber
        );
    }
}
