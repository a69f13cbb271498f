/*
 * Handles VIEW intents whose URI path starts with an asset id and may name an action in its second
 * segment. It records a deeplink analytics state with the campaign, then fetches the asset detail
 * asynchronously. When the detail arrives, it opens the programme details screen or a
 * library/downloads browse screen, chosen by the URI authority ("pdp" or "my-library") and sign-in
 * state. The return value and the clearing of the intent are decided before the fetch completes,
 * from the authority alone.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.model.vo.DeepLinkAction;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.services.platform.catalog.GetAssetDetail;
import com.welravel.skystore.support.util.Log;

import java.util.List;

public class PDPDeepLinkHandler implements DeepLinkHandler {

	private static final String TAG = PDPDeepLinkHandler.class.getSimpleName();

	public static final String LOCATION_MY_LIBRARY = "my-library";
	private static final String LOCATION_PDP = "pdp";

	private static final String PARAM_DEEPLINK = "deeplink";

	private static final String CAMPAIGN = "campaign";
	private static final String SEASON_ASSET_ID = "seasonassetid";
	private static final String ITEM_ASSET_ID = "itemassetid";

    private static final String ACTION_PLAY = "play";
    private static final String ACTION_TRAILER = "trailer";
    private static final String ACTION_DOWNLOAD = "download";

    private static final String NO_CAMPAIGN = "no_campaign";
    private final SkyUrlProvider skyUrlProvider;
    private final SkyAccountManager skyAccountManager;
	private final AnalyticsContext analyticsContext;

	public PDPDeepLinkHandler(SkyUrlProvider skyUrlProvider, SkyAccountManager skyAccountManager, AnalyticsContext analyticsContext) {
		this.skyUrlProvider = skyUrlProvider;
		this.skyAccountManager = skyAccountManager;
		this.analyticsContext = analyticsContext;
	}

	@Override
	public boolean handleDeepLink(final Activity activity, final Intent intent) {
		// Null intents and any action other than ACTION_VIEW are rejected with false, so the
		// caller can offer the intent elsewhere.
		if (intent == null || intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_VIEW)) {
			return false;
		}

		final Uri uri = intent.getData();

		if(uri == null) return false;
		boolean clearIntent = false;

		Log.i(TAG, String.format("handleDeepLink(uri:%s)", uri.toString()));

		final String campaignId;
		Action action = null;
		final String assetId;

		// A missing campaign parameter becomes "no_campaign", so the analytics call below always
		// gets a value.
		if (uri.getQueryParameter(CAMPAIGN) != null) {
			campaignId = uri.getQueryParameter(CAMPAIGN);
		} else {
			campaignId = NO_CAMPAIGN;
		}

		// Example: authority "pdp" with path /ABC123/play gives segments [ABC123, play], so
		// assetId is ABC123 and the action is PLAY.
		final List<String> segments = uri.getPathSegments();
		if (segments != null && !segments.isEmpty()) {
			assetId = segments.get(0);

			// The action match ignores case, so "Trailer" works too; an unknown or missing second
			// segment leaves action null.
			if (segments.size() > 1) {
				String deeplinkAction = segments.get(1);
				if (deeplinkAction.equalsIgnoreCase(ACTION_PLAY)) {
					action = Action.PLAY;
				} else if (deeplinkAction.equalsIgnoreCase(ACTION_TRAILER)) {
					action = Action.PLAY_TRAILER;
				} else if (deeplinkAction.equalsIgnoreCase(ACTION_DOWNLOAD)) {
					action = Action.START_DOWNLOAD;
				}
			}
		} else {
			assetId = null;
		}

		// Tracked for every VIEW intent that has data, even when there is no asset id and nothing
		// is opened.
		analyticsContext
				.put(AnalyticDataKey.SECTION_0, PARAM_DEEPLINK)
				.put(AnalyticDataKey.CAMPAIGN, campaignId)
				.trackState();

		if (assetId != null) {
			final String seasonAssetId = uri.getQueryParameter(SEASON_ASSET_ID);
			final String itemAssetId = uri.getQueryParameter(ITEM_ASSET_ID);
			// Copied to a final local so the response lambda can capture it, since action is
			// reassigned above.
			final Action deepLinkAction = action;
			// Uses authenticated headers and no caching, so the detail is fetched fresh for this
			// user.
			final GetRequestFactory<AssetDetailContentDto> requestFactory = GetAssetDetail.getGetAssetDetailRequestFactory(ObjectMapperModule.objectMapper(),
					HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.noCacheStrategy());
			final String url = skyUrlProvider.pdpUrl(assetId);

			final GetAssetDetail getAssetDetail = new GetAssetDetail(url, RequestQueueModule.requestQueue(),
					requestFactory);

			// True only for the two known authorities; any other authority fetches the detail but
			// opens nothing and returns false.
			clearIntent = uri.getAuthority().equals(LOCATION_PDP) || uri.getAuthority().equals(LOCATION_MY_LIBRARY);

			getAssetDetail.execute(assetDetailDto -> {
								// Asset type and catalog section are both required because the
								// programme details intent is built from them; without them the
								// link is dropped silently.
								if (activity == null || !assetDetailDto.getContent().getAssetType().isPresent() ||
										!assetDetailDto.getContent().getCatalogSection().isPresent()) {
					return;
				}

				if (uri.getAuthority().equals(LOCATION_PDP)) {
					final Intent programmeDetailsIntent =
							NavigationController.getProgrammeDetailsIntent(activity, url, deepLinkAction, campaignId, seasonAssetId, itemAssetId, assetDetailDto.getContent().getAssetType().get(), assetDetailDto.getContent().getCatalogSection().get());
					// Tags the details intent so the target screen can tell it came from a deep
					// link.
					programmeDetailsIntent.putExtra(PARAM_DEEPLINK, PARAM_DEEPLINK);
					activity.startActivity(programmeDetailsIntent);
				} else if (uri.getAuthority().equals(LOCATION_MY_LIBRARY)) {
					// Signed-in users go to browse: a download action opens MyDownloads with a
					// DeepLinkAction carrying the asset, season and item ids, and any other action
					// opens MyLibrary. Signed-out users get the programme details screen instead,
					// without the deeplink extra.
					if (skyAccountManager.isSignedIn()) {
						Intent browseIntent;
						if(deepLinkAction == Action.START_DOWNLOAD) {
							final DeepLinkAction deepLinkEvent = new DeepLinkAction(deepLinkAction,assetId,seasonAssetId,itemAssetId);
							browseIntent = NavigationController.getBrowseIntent(activity, ContentType.MyDownloads, deepLinkEvent);
						}else{
							browseIntent = NavigationController.getBrowseIntent(activity, ContentType.MyLibrary);
						}
						activity.startActivity(browseIntent);
					} else {
						activity.startActivity(NavigationController.getProgrammeDetailsIntent(activity, url, deepLinkAction, campaignId, seasonAssetId, itemAssetId, assetDetailDto.getContent().getAssetType().get(), assetDetailDto.getContent().getCatalogSection().get()));
					}
				}
			}, error -> {

			});
		}


		// Clearing action and data makes a later call with the same intent fail the ACTION_VIEW
		// check, so the link is not handled twice.
		if (clearIntent) {
			intent.setAction(null);
			intent.setData(null);
		}

		return clearIntent;
	}
}
