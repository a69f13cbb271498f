/*
 * Builds GET request factories for the app's data calls, one method per endpoint family. Each call
 * returns a new factory and fetches its dependencies from their modules at that moment. Most
 * methods pair the object mapper with a converter factory, a response class, a header provider and
 * a cache strategy, and the result is typed by the client value object that the converter
 * produces. The parts that vary are the converter, the response class, which header provider is
 * used and which cache tier applies. The template, My Library and maintenance factories use
 * different constructors.
 */
package com.welravel.skystore.core.module.model.request;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.model.request.get.ConverterFactory;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.request.get.LegacySkyGetRequestFactory;
import com.welravel.skystore.core.model.request.get.MaintenanceRequestFactory;
import com.welravel.skystore.core.model.request.get.MyLibraryGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.AboutUsBannerVO;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.FranchiseVO;
import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;
import com.welravel.skystore.core.model.vo.client.HelpSummaryVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.SearchSuggestionItemVO;
import com.welravel.skystore.core.model.vo.client.TextItemVO;
import com.welravel.skystore.core.model.vo.client.TransactPinInfoVO;
import com.welravel.skystore.core.model.vo.client.UserAddressesVO;
import com.welravel.skystore.core.model.vo.client.UserInfoVO;
import com.welravel.skystore.core.model.vo.client.UserOptionsVO;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.model.vo.server.faq.ServerCompatibleDevices;
import com.welravel.skystore.core.model.vo.server.faq.ServerFaqDetailContent;
import com.welravel.skystore.core.model.vo.server.faq.ServerStructuredContent;
import com.welravel.skystore.core.model.vo.server.hero.ServerHeroItemsContent;
import com.welravel.skystore.core.model.vo.server.legal.ServerMenuLegalItem;
import com.welravel.skystore.core.model.vo.server.menu.ServerMenuContent;
import com.welravel.skystore.core.model.vo.server.parentalpin.ServerParentalPinContent;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionPinInfoContent;
import com.welravel.skystore.core.model.vo.server.suggest.ServerSuggestionsList;
import com.welravel.skystore.core.model.vo.server.user.ServerHouseholds;
import com.welravel.skystore.core.model.vo.server.user.ServerUserInfoContent;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddress;
import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupList;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoOptionsContent;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.converter.ConverterModule;
import com.welravel.skystore.core.phenix.model.request.TemplateRequestFactory;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.MaintenancePageXMLParser;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.models.search.SearchContentModel;
import com.welravel.skystore.models.search.SearchModel;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;
import com.welravel.skystore.models.user.entitlement.EntitlementModel;

import java.util.List;

public class GetRequestFactoryModule {

    /**
     * Menu content is read as ServerMenuContent and converted to MenuContentVO. It uses the high
     * priority cache strategy, the same tier as the My Library factory and the high priority
     * detail page factory.
     */
    public static LegacyGetRequestFactory<MenuContentVO> menuRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.menuItemConverterFactory(),
                                                ServerMenuContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.highPriorityCacheStrategy());
    }

    /**
     * Differs from franchiseRequestFactory only in its converter. Both use FranchiseVO itself as
     * the response class rather than a separate server type, and both cache at medium priority.
     */
    public static LegacyGetRequestFactory<FranchiseVO> catalogFranchiseRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.catalogFranchiseItemsConverterFactory(),
                                                FranchiseVO.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.mediumPriorityCacheStrategy());
    }

    /**
     * Has the same response class, headers and cache tier as catalogFranchiseRequestFactory, and
     * only the franchise items converter differs, so a change to one should be checked against the
     * other.
     */
    public static LegacyGetRequestFactory<FranchiseVO> franchiseRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.franchiseItemsConverterFactory(),
                                                FranchiseVO.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.mediumPriorityCacheStrategy());
    }

    /**
     * Uses CatalogVO as its own response class with low priority caching. By contrast,
     * myLibraryRequestFactory produces CatalogVO from EntitlementAssetsDto and caches at high
     * priority.
     */
    public static LegacyGetRequestFactory<CatalogVO> hardCatalogRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.catalogItemsConverterFactory(),
                                                CatalogVO.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Takes no converter and no response class, only the object mapper, a medium priority cache
     * strategy and the authenticated header provider. In this constructor the cache strategy comes
     * before the header provider, the reverse of the order used by the other factories.
     */
    public static TemplateRequestFactory templateRequestFactory() {
        return new TemplateRequestFactory(ObjectMapperModule.objectMapper(), CacheStrategyModule.mediumPriorityCacheStrategy(), HeaderProviderModule.authenticatedHeaderProvider());
    }

    /**
     * The only factory here that gets the request queue, which MyLibraryGetRequestFactory takes as
     * an extra constructor argument. Responses are read as EntitlementAssetsDto and converted to
     * CatalogVO, with high priority caching.
     */
    public static LegacyGetRequestFactory<CatalogVO> myLibraryRequestFactory() {
        return new MyLibraryGetRequestFactory(ObjectMapperModule.objectMapper(),
                                              ConverterModule.myLibraryItemsConverterFactory(),
                                              EntitlementAssetsDto.class,
                                              HeaderProviderModule.authenticatedHeaderProvider(),
                                              CacheStrategyModule.highPriorityCacheStrategy(),
                                              RequestQueueModule.requestQueue());
    }

    /**
     * Reads AssetDetailContentDto and uses the acetrax header provider instead of the
     * authenticated one, with low priority caching. highPriorityPdpRequestFactory uses the same
     * converter and response class but different headers and a different cache tier.
     */
    public static LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> pdpRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.programmeDetailsConverterFactory(),
                                                AssetDetailContentDto.class,
                                                HeaderProviderModule.acetraxHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Has the same response class, acetrax headers and low priority cache as pdpRequestFactory;
     * only the box set movie details converter differs.
     */
    public static LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> boSetMovieDetailsRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.boxSetMovieDetailsConverterFactory(),
                                                AssetDetailContentDto.class,
                                                HeaderProviderModule.acetraxHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Matches boSetMovieDetailsRequestFactory except for the season details converter, so both box
     * set variants share one response class, one header provider and one cache tier.
     */
    public static LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> boxSetSeasonDetailsRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.boxSetSeasonDetailsConverterFactory(),
                                                AssetDetailContentDto.class,
                                                HeaderProviderModule.acetraxHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Reads EntitlementModel with authenticated headers and low priority caching, and produces
     * EntitlementContentVO through the box set season entitlement converter.
     */
    public static LegacyGetRequestFactory<EntitlementContentVO> boxSetSeasonEntitlementRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.boxSetSeasonEntitlementConverterFactory(),
                                                EntitlementModel.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Identical to boxSetSeasonEntitlementRequestFactory except for the converter, so the two
     * differ only in how an EntitlementModel becomes an EntitlementContentVO.
     */
    public static LegacyGetRequestFactory<EntitlementContentVO> entitlementSeasonRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.entitlementSeasonConverterFactory(),
                                                EntitlementModel.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Uses the same converter and AssetDetailContentDto response as pdpRequestFactory, but with
     * authenticated headers and the high priority cache strategy. A caller picks between the two
     * by the headers and cache tier it needs.
     */
    public static LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> highPriorityPdpRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.programmeDetailsConverterFactory(),
                                                AssetDetailContentDto.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.highPriorityCacheStrategy());
    }

    /**
     * The only factory whose converter comes from the caller. The converter must map UserOptionsVO
     * to UserOptionsVO, because that class is also the response class here; results use the low
     * priority cache.
     */
    public static LegacyGetRequestFactory<UserOptionsVO> entitlementRequestFactory(ConverterFactory<UserOptionsVO, UserOptionsVO> converterFactory) {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                converterFactory,
                                                UserOptionsVO.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Reads ServerVideoOptionsContent and converts it to VideoOptionsWrapperVO, with authenticated
     * headers and low priority caching.
     */
    public static LegacyGetRequestFactory<VideoOptionsWrapperVO> videoOptionsRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.videoOptionsConverterFactory(),
                                                ServerVideoOptionsContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Search results use the no-cache strategy, while search suggestions below use low priority
     * caching. The response is read as SearchModel and converted to SearchContentModel.
     */
    public static LegacyGetRequestFactory<SearchContentModel> searchResultsRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.searchResultsConverterFactory(),
                                                SearchModel.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.noCacheStrategy());
    }

    /**
     * Suggestions arrive as ServerSuggestionsList and come out as a list of
     * SearchSuggestionItemVO, so the factory's type parameter is itself a List.
     */
    public static LegacyGetRequestFactory<List<SearchSuggestionItemVO>> searchSuggestionsRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.searchSuggestionsConverterFactory(),
                                                ServerSuggestionsList.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Reads ServerStructuredContent into HelpSummaryVO. Like the other help and legal factories,
     * it caches at low priority and uses authenticated headers.
     */
    public static LegacyGetRequestFactory<HelpSummaryVO> helpSummaryRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.helpSummaryConverterFactory(),
                                                ServerStructuredContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Reads ServerFaqDetailContent and returns a list of HelpQuestionAnswerVO rather than a single
     * value object.
     */
    public static LegacyGetRequestFactory<List<HelpQuestionAnswerVO>> helpQuestionAnswerRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.helpQuestionAnswerConverterFactory(),
                                                ServerFaqDetailContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * This method and legalItemRequestFactory both produce TextItemVO, this one from
     * ServerCompatibleDevices and the other from ServerMenuLegalItem, so callers get the same
     * value type from either.
     */
    public static LegacyGetRequestFactory<TextItemVO> compatibleDevicesRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.compatibleDevicesConverterFactory(),
                                                ServerCompatibleDevices.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Has the same shape as compatibleDevicesRequestFactory, with the legal item converter and
     * response class.
     */
    public static LegacyGetRequestFactory<TextItemVO> legalItemRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.legalItemConverterFactory(),
                                                ServerMenuLegalItem.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * User info uses the no-cache strategy, as do the parental PIN, user address, households,
     * address lookup and transaction PIN factories below.
     */
    public static LegacyGetRequestFactory<UserInfoVO> userInfoRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.userInfoConverterFactory(),
                                                ServerUserInfoContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.noCacheStrategy());
    }


    /**
     * Reads ServerParentalPinContent into ParentalPinStateVO with authenticated headers and no
     * caching.
     */
    public static LegacyGetRequestFactory<ParentalPinStateVO> parentalPinGetRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.parentalPinConverterFactory(),
                                                ServerParentalPinContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.noCacheStrategy());
    }

    /**
     * Reads a single ServerAddress but produces UserAddressesVO through the address converter.
     */
    public static LegacyGetRequestFactory<UserAddressesVO> userAddressRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.addressConverterFactory(),
                                                ServerAddress.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.noCacheStrategy());
    }

    /**
     * The households and address lookup factories both return a list of AddressVO, this one from
     * ServerHouseholds and the next from ServerPostcodeLookupList, and each has its own converter.
     */
    public static LegacyGetRequestFactory<List<AddressVO>> householdsRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.householdsConverterFactory(),
                                                ServerHouseholds.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.noCacheStrategy());
    }

    /**
     * Postcode lookup results are read as ServerPostcodeLookupList and converted to a list of
     * AddressVO, with no caching.
     */
    public static LegacyGetRequestFactory<List<AddressVO>> addressLookupRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.addressLookupConverterFactory(),
                                                ServerPostcodeLookupList.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.noCacheStrategy());
    }

    /**
     * Reads ServerTransactionPinInfoContent into TransactPinInfoVO, uncached, with authenticated
     * headers.
     */
    public static LegacyGetRequestFactory<TransactPinInfoVO> transactPinInfoRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.transactPinInfoConverterFactory(),
                                                ServerTransactionPinInfoContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.noCacheStrategy());
    }

    /**
     * Reads ServerHeroItemsContent into a list of AboutUsBannerVO with low priority caching.
     * landingSignInRequestFactory reads the same response class with a different converter.
     */
    public static LegacyGetRequestFactory<List<AboutUsBannerVO>> findOutMoreRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.findOutMoreConverterFactory(),
                                                ServerHeroItemsContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

    /**
     * Unlike the mapper-based factories, this one takes no object mapper or converter. It gets the
     * authorized header provider rather than the authenticated one, the no-cache strategy, and a
     * new MaintenancePageXMLParser on each call.
     */
    public static MaintenanceRequestFactory maintenancePageRequestFactory() {
        return new MaintenanceRequestFactory(HeaderProviderModule.authorizedHeaderProvider(), CacheStrategyModule.noCacheStrategy(), new MaintenancePageXMLParser());
    }

    /**
     * Declares the raw LegacySkyGetRequestFactory type instead of the LegacyGetRequestFactory
     * interface, so callers get no generic result type. It shares ServerHeroItemsContent,
     * authenticated headers and low priority caching with findOutMoreRequestFactory.
     */
    public static LegacySkyGetRequestFactory landingSignInRequestFactory() {
        return new LegacySkyGetRequestFactory<>(ObjectMapperModule.objectMapper(),
                                                ConverterModule.landingSignInConverterFactory(),
                                                ServerHeroItemsContent.class,
                                                HeaderProviderModule.authenticatedHeaderProvider(),
                                                CacheStrategyModule.lowPriorityCacheStrategy());
    }

}
