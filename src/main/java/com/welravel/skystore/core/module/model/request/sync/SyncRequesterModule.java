/*
 * Builds Sync requesters for menu, library, PDP, legal, help, pin, video and entitlement calls. It
 * combines the Volley queue returned by requestQueue() with request factories from
 * GetRequestFactoryModule, PostRequestFactoryModule and the platform service classes. Most methods
 * also pass skyAccountManager(). Instead, videoDetailsRequester and
 * entitlementsAssetsSyncRequester build a service object with its own header provider and low
 * priority caching, then wrap it in its Sync class. The queue is read each time a method runs, so
 * a requester created before initialiseRequestQueue replaces the queue is handed the earlier one.
 */
package com.welravel.skystore.core.module.model.request.sync;

import static com.welravel.skystore.comms.caching.CacheStrategyModule.lowPriorityCacheStrategy;
import static com.welravel.skystore.core.module.controller.AccountManagerModule.skyAccountManager;
import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.entitlementRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.findOutMoreRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.helpQuestionAnswerRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.helpSummaryRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.highPriorityPdpRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.legalItemRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.menuRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.myLibraryRequestFactory;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.videoOptionsRequestFactory;
import static com.welravel.skystore.core.module.model.request.PostRequestFactoryModule.entitlementsDateSyncPostRequestFactory;
import static com.welravel.skystore.core.module.model.request.PostRequestFactoryModule.parentalPinPostRequestFactory;
import static com.welravel.skystore.core.module.model.request.RequestQueueModule.requestQueue;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.authenticatedHeaderProvider;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.encryptionModeHeaderProvider;
import static com.welravel.skystore.services.platform.user.entitlement.GetEntitlementsAssets.getEntitlementsAssetsRequestFactory;
import static com.welravel.skystore.services.platform.user.video.GetVideoDetails.getVideoDetailsRequestFactory;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.model.request.sync.SyncPostVolleyRequester;
import com.welravel.skystore.core.model.request.sync.SyncRequester;
import com.welravel.skystore.core.model.request.sync.SyncVolleyRequester;
import com.welravel.skystore.core.model.vo.client.AboutUsBannerVO;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;
import com.welravel.skystore.core.model.vo.client.HelpSummaryVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.TextItemVO;
import com.welravel.skystore.core.model.vo.client.UserOptionsVO;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.module.model.converter.ConverterModule;
import com.welravel.skystore.models.user.entitlement.EntitlementsDateSyncBody;
import com.welravel.skystore.models.user.pin.AdultPinDto;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.services.platform.user.entitlement.GetEntitlementsAssets;
import com.welravel.skystore.services.platform.user.entitlement.GetEntitlementsAssetsSync;
import com.welravel.skystore.services.platform.user.video.GetVideoDetails;
import com.welravel.skystore.services.platform.user.video.GetVideoDetailsSync;

import java.util.List;

public class SyncRequesterModule {

  /**
   * Every method builds a new requester, and through the factory modules a new request factory, on
   * each call. Nothing is cached in this class.
   */
  public static SyncRequester<MenuContentVO> menuSyncRequester() {
    return new SyncVolleyRequester<>(requestQueue(), menuRequestFactory(),
        skyAccountManager());
  }

  public static SyncRequester<CatalogVO> myLibrarySyncRequester() {
    return new SyncVolleyRequester<>(requestQueue(), myLibraryRequestFactory(),
        skyAccountManager());
  }

  /**
   * Uses the high priority PDP factory, unlike the low priority cache strategy given to the two
   * service-based requesters further down.
   */
  public static SyncRequester<ProgrammeDetailsWrapperVO> pdpSyncRequester() {
    return new SyncVolleyRequester<>(requestQueue(), highPriorityPdpRequestFactory(),
        skyAccountManager());
  }

  /**
   * POST counterpart of the GET requesters: an AdultPinSyncBody is sent through
   * parentalPinPostRequestFactory() and the reply is typed as AdultPinDto.
   */
  public static SyncPostVolleyRequester<AdultPinSyncBody, AdultPinDto>
      parentalPinRequester() {
    return new SyncPostVolleyRequester<>(requestQueue(),
        parentalPinPostRequestFactory(), skyAccountManager());
  }

  public static SyncRequester<TextItemVO> legalSyncRequester() {
    return new SyncVolleyRequester<>(requestQueue(), legalItemRequestFactory(),
        skyAccountManager());
  }

  public static SyncRequester<List<AboutUsBannerVO>> findOutMoreSyncRequester() {
    return new SyncVolleyRequester<>(requestQueue(),
        findOutMoreRequestFactory(), skyAccountManager());
  }

  public static SyncRequester<HelpSummaryVO> helpSummarySyncRequester() {
    return new SyncVolleyRequester<>(requestQueue(),
        helpSummaryRequestFactory(), skyAccountManager());
  }

  /**
   * Returned as the concrete SyncVolleyRequester, as are the next two methods, rather than the
   * SyncRequester interface used above.
   */
  public static SyncVolleyRequester<List<HelpQuestionAnswerVO>> faqSyncRequester() {
    return new SyncVolleyRequester<>(requestQueue(),
        helpQuestionAnswerRequestFactory(), skyAccountManager());
  }

  /**
   * The entitlement factory takes its converter from ConverterModule.entitlementConverterFactory()
   * at this call site rather than inside GetRequestFactoryModule.
   */
  public static SyncVolleyRequester<UserOptionsVO> userOptionsRequester() {
    return new SyncVolleyRequester<>(requestQueue(),
        entitlementRequestFactory(ConverterModule.entitlementConverterFactory()), skyAccountManager());
  }

  public static SyncVolleyRequester<VideoOptionsWrapperVO> videoOptionsRequester() {
    return new SyncVolleyRequester<>(requestQueue(), videoOptionsRequestFactory(),
        skyAccountManager());
  }

  /**
   * encryptionMode is passed only to encryptionModeHeaderProvider(), so it is the one input that
   * varies between calls. The GetVideoDetails service gets low priority caching and is then
   * wrapped in GetVideoDetailsSync.
   */
  public static GetVideoDetailsSync videoDetailsRequester(String encryptionMode) {
    GetVideoDetails videoDetails = new GetVideoDetails(requestQueue(), getVideoDetailsRequestFactory(objectMapper(),
        encryptionModeHeaderProvider(encryptionMode), lowPriorityCacheStrategy()));
    return new GetVideoDetailsSync(videoDetails);
  }

  /**
   * Same shape as videoDetailsRequester, but with authenticatedHeaderProvider().
   * CacheStrategyModule.lowPriorityCacheStrategy() is the same method as the statically imported
   * one, only written with its class name.
   */
  public static GetEntitlementsAssetsSync entitlementsAssetsSyncRequester() {
    GetEntitlementsAssets entitlementsAssets = new GetEntitlementsAssets(requestQueue(),
        getEntitlementsAssetsRequestFactory(objectMapper(), authenticatedHeaderProvider(),
            CacheStrategyModule.lowPriorityCacheStrategy()));
    return new GetEntitlementsAssetsSync(entitlementsAssets);
  }

  /**
   * Posts an EntitlementsDateSyncBody through the Void-typed factory, so the requester's typed
   * result carries no response data.
   */
  public static SyncPostVolleyRequester<EntitlementsDateSyncBody, Void>
  entitlementsDateSyncRequester() {
    return new SyncPostVolleyRequester<>(requestQueue(),
        entitlementsDateSyncPostRequestFactory(), skyAccountManager());
  }
}
