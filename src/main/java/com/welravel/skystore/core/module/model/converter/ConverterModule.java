/*
 * Builds the converters that turn server responses into client value objects. Most methods wrap a
 * freshly built converter in a SingleInstanceConverterFactory. Entitlements use a
 * UserOptionsConverterFactory instead, and a few methods return bare converters so sibling methods
 * can compose them. Programme, box-set season and box-set movie details each layer an outer
 * converter over an item-level one obtained from a sibling method. Nothing is cached here: every
 * call builds new converter objects. Converters needing preferences or resources fetch them from
 * their modules at that moment.
 */
package com.welravel.skystore.core.module.model.converter;

import com.welravel.skystore.core.model.converter.AboutUsConverter;
import com.welravel.skystore.core.model.converter.AddressListConverter;
import com.welravel.skystore.core.model.converter.AddressLookupConverter;
import com.welravel.skystore.core.model.converter.BoxSetMovieDetailsConverter;
import com.welravel.skystore.core.model.converter.BoxSetMovieDetailsItemConverter;
import com.welravel.skystore.core.model.converter.BoxSetSeasonDetailsConverter;
import com.welravel.skystore.core.model.converter.BoxSetSeasonDetailsItemConverter;
import com.welravel.skystore.core.model.converter.BoxSetSeasonEntitlementsConverter;
import com.welravel.skystore.core.model.converter.CatalogItemsConverter;
import com.welravel.skystore.core.model.converter.CompatibleDevicesConverter;
import com.welravel.skystore.core.model.converter.Converter;
import com.welravel.skystore.core.model.converter.EntitlementItemConverter;
import com.welravel.skystore.core.model.converter.FranchiseItemsConverter;
import com.welravel.skystore.core.model.converter.HelpQuestionAnswerConverter;
import com.welravel.skystore.core.model.converter.HelpSummaryConverter;
import com.welravel.skystore.core.model.converter.HouseholdStbConverter;
import com.welravel.skystore.core.model.converter.HouseholdsConverter;
import com.welravel.skystore.core.model.converter.LandingSignInConverter;
import com.welravel.skystore.core.model.converter.LegalItemConverter;
import com.welravel.skystore.core.model.converter.MenuItemsConverter;
import com.welravel.skystore.core.model.converter.MyLibraryItemsConverter;
import com.welravel.skystore.core.model.converter.ParentalPinConverter;
import com.welravel.skystore.core.model.converter.ProgrammeDetailsConverter;
import com.welravel.skystore.core.model.converter.ProgrammeDetailsWrapperConverter;
import com.welravel.skystore.core.model.converter.SearchResultsConverter;
import com.welravel.skystore.core.model.converter.SearchSuggestionsConverter;
import com.welravel.skystore.core.model.converter.TransactPinInfoConverter;
import com.welravel.skystore.core.model.converter.UserAddressConverter;
import com.welravel.skystore.core.model.converter.UserInfoConverter;
import com.welravel.skystore.core.model.converter.ValidatedAddressConverter;
import com.welravel.skystore.core.model.converter.VideoOptionsConverter;
import com.welravel.skystore.core.model.request.get.ConverterFactory;
import com.welravel.skystore.core.model.request.get.SingleInstanceConverterFactory;
import com.welravel.skystore.core.model.request.get.UserOptionsConverterFactory;
import com.welravel.skystore.core.model.vo.client.AboutUsBannerVO;
import com.welravel.skystore.core.model.vo.client.AddressVO;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.EntitlementContentVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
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
import com.welravel.skystore.core.model.vo.client.ValidatedAddressVO;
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
import com.welravel.skystore.core.model.vo.server.user.ServerHousehold;
import com.welravel.skystore.core.model.vo.server.user.ServerHouseholds;
import com.welravel.skystore.core.model.vo.server.user.ServerUserInfoContent;
import com.welravel.skystore.core.model.vo.server.user.address.ServerAddress;
import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupAddress;
import com.welravel.skystore.core.model.vo.server.user.address.ServerPostcodeLookupList;
import com.welravel.skystore.core.model.vo.server.user.address.ServerValidatedAddress;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoOptionsContent;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.search.SearchContentModel;
import com.welravel.skystore.models.search.SearchModel;
import com.welravel.skystore.models.user.entitlement.EntitlementAssetsDto;
import com.welravel.skystore.models.user.entitlement.EntitlementModel;

import java.util.List;

public class ConverterModule {

    /**
     * Input and output are both CatalogVO, so this converter works on client-side objects rather
     * than server types; the franchise factory below has the same shape.
     */
    public static ConverterFactory<CatalogVO, CatalogVO> catalogItemsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new CatalogItemsConverter());
    }

    public static ConverterFactory<FranchiseVO, FranchiseVO> franchiseItemsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new FranchiseItemsConverter());
    }

    /**
     * Unlike most factories here, entitlements go through UserOptionsConverterFactory, which is
     * handed the converter built by entitlementItemConverter().
     */
    public static UserOptionsConverterFactory entitlementConverterFactory() {
        return new UserOptionsConverterFactory(entitlementItemConverter());
    }

    /**
     * Builds the same kind of factory as boxSetSeasonEntitlementConverterFactory: both wrap a new
     * BoxSetSeasonEntitlementsConverter from EntitlementModel to EntitlementContentVO.
     */
    public static ConverterFactory<EntitlementModel, EntitlementContentVO> entitlementSeasonConverterFactory() {
        return new SingleInstanceConverterFactory<>(new BoxSetSeasonEntitlementsConverter());
    }

    /**
     * Kept as a separate method so entitlementConverterFactory can obtain a fresh item converter;
     * each call returns a new instance.
     */
    public static Converter<EntitlementVO, EntitlementVO> entitlementItemConverter() {
        return new EntitlementItemConverter();
    }

    /**
     * Item-level converter for one AssetDetailModel, used as the inner step of
     * boxSetSeasonDetailsConverter().
     */
    public static Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> boxSetSeasonDetailsItemConverter() {
        return new BoxSetSeasonDetailsItemConverter();
    }

    /**
     * Season details are converted in two layers: this outer converter takes the whole
     * AssetDetailContentDto and is given the item converter for the AssetDetailModel level.
     */
    public static Converter<AssetDetailContentDto, ProgrammeDetailsWrapperVO> boxSetSeasonDetailsConverter() {
        return new BoxSetSeasonDetailsConverter(boxSetSeasonDetailsItemConverter());
    }

    /**
     * Bare converter form used by boxSetSeasonEntitlementConverterFactory; callers needing a plain
     * Converter rather than a factory can call it directly.
     */
    public static Converter<EntitlementModel, EntitlementContentVO> boxSetSeasonEntitlementsConverter() {
        return new BoxSetSeasonEntitlementsConverter();
    }

    public static Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> boxSetMovieDetailsItemConverter() {
        return new BoxSetMovieDetailsItemConverter();
    }

    /**
     * Movie details follow the same two-layer shape as season details. The outer
     * BoxSetMovieDetailsConverter receives the item converter from
     * boxSetMovieDetailsItemConverter().
     */
    public static Converter<AssetDetailContentDto, ProgrammeDetailsWrapperVO> boxSetMovieConverter() {
        return new BoxSetMovieDetailsConverter(boxSetMovieDetailsItemConverter());
    }

    /**
     * Item-level converter for standard programme details; within this class only
     * programmeDetailsConverterFactory uses it.
     */
    public static Converter<AssetDetailModel, ProgrammeDetailsWrapperVO> programmeDetailsWrapperConverter() {
        return new ProgrammeDetailsWrapperConverter();
    }

    /**
     * Wraps a ProgrammeDetailsConverter built around programmeDetailsWrapperConverter(), matching
     * the outer-plus-item layering of the box-set factories.
     */
    public static ConverterFactory<AssetDetailContentDto, ProgrammeDetailsWrapperVO> programmeDetailsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new ProgrammeDetailsConverter(programmeDetailsWrapperConverter()));
    }

    /**
     * Factory form of boxSetSeasonDetailsConverter(); each call builds a new outer and item
     * converter pair.
     */
    public static ConverterFactory<AssetDetailContentDto, ProgrammeDetailsWrapperVO> boxSetSeasonDetailsConverterFactory() {
        return new SingleInstanceConverterFactory<>(boxSetSeasonDetailsConverter());
    }

    public static ConverterFactory<EntitlementModel, EntitlementContentVO> boxSetSeasonEntitlementConverterFactory() {
        return new SingleInstanceConverterFactory<>(boxSetSeasonEntitlementsConverter());
    }

    /**
     * Factory form of boxSetMovieConverter(), again creating a new outer and item converter pair
     * per call.
     */
    public static ConverterFactory<AssetDetailContentDto, ProgrammeDetailsWrapperVO> boxSetMovieDetailsConverterFactory() {
        return new SingleInstanceConverterFactory<>(boxSetMovieConverter());
    }

    public static ConverterFactory<ServerVideoOptionsContent, VideoOptionsWrapperVO> videoOptionsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new VideoOptionsConverter());
    }

    /**
     * The menu converter is given SkyPreferences, fetched from SkyPreferencesModule each time this
     * method runs.
     */
    public static ConverterFactory<ServerMenuContent, MenuContentVO> menuItemConverterFactory() {
        return new SingleInstanceConverterFactory<>(new MenuItemsConverter(SkyPreferencesModule.skyPreferences()));
    }

    /**
     * Library entitlements arrive as EntitlementAssetsDto but come out as CatalogVO, the same
     * output type as the catalog factory.
     */
    public static ConverterFactory<EntitlementAssetsDto, CatalogVO> myLibraryItemsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new MyLibraryItemsConverter());
    }

    /**
     * Search results stay within the search model types on both sides, from SearchModel to
     * SearchContentModel.
     */
    public static ConverterFactory<SearchModel, SearchContentModel> searchResultsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new SearchResultsConverter());
    }

    /**
     * One ServerSuggestionsList response becomes a list of SearchSuggestionItemVO.
     */
    public static ConverterFactory<ServerSuggestionsList, List<SearchSuggestionItemVO>> searchSuggestionsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new SearchSuggestionsConverter());
    }

    /**
     * Help content has two factories: the structured summary maps to a single HelpSummaryVO, while
     * FAQ detail content maps to a list of question-answer values.
     */
    public static ConverterFactory<ServerStructuredContent, HelpSummaryVO> helpSummaryConverterFactory() {
        return new SingleInstanceConverterFactory<>(new HelpSummaryConverter());
    }

    public static ConverterFactory<ServerFaqDetailContent, List<HelpQuestionAnswerVO>> helpQuestionAnswerConverterFactory() {
        return new SingleInstanceConverterFactory<>(new HelpQuestionAnswerConverter());
    }

    /**
     * Legal items and compatible devices both map to TextItemVO, the shared text output type.
     */
    public static ConverterFactory<ServerMenuLegalItem, TextItemVO> legalItemConverterFactory() {
        return new SingleInstanceConverterFactory<>(new LegalItemConverter());
    }

    public static ConverterFactory<ServerCompatibleDevices, TextItemVO> compatibleDevicesConverterFactory() {
        return new SingleInstanceConverterFactory<>(new CompatibleDevicesConverter());
    }

    public static ConverterFactory<ServerUserInfoContent, UserInfoVO> userInfoConverterFactory() {
        return new SingleInstanceConverterFactory<>(new UserInfoConverter());
    }

    public static ConverterFactory<ServerParentalPinContent, ParentalPinStateVO> parentalPinConverterFactory() {
        return new SingleInstanceConverterFactory<>(new ParentalPinConverter());
    }

    public static ConverterFactory<ServerTransactionPinInfoContent, TransactPinInfoVO> transactPinInfoConverterFactory() {
        return new SingleInstanceConverterFactory<>(new TransactPinInfoConverter());
    }

    /**
     * Bare list converter for postcode lookup addresses, embedded in addressConverterFactory
     * rather than wrapped in a factory of its own.
     */
    public static Converter<List<ServerPostcodeLookupAddress>, List<AddressVO>> addressListConverter() {
        return new AddressListConverter();
    }

    /**
     * Needs the app Resources from MainAppModule, fetched on each call; householdsConverterFactory
     * composes it.
     */
    public static Converter<List<ServerHousehold>, List<AddressVO>> householdStbConverter() {
        return new HouseholdStbConverter(MainAppModule.resources());
    }

    /**
     * A UserAddressConverter is handed both the validated-address converter and the
     * postcode-lookup list converter, each freshly built by its sibling method.
     */
    public static ConverterFactory<ServerAddress, UserAddressesVO> addressConverterFactory() {
        return new SingleInstanceConverterFactory<>(new UserAddressConverter(validatedAddressConverter(), addressListConverter()));
    }

    /**
     * Converts a whole ServerPostcodeLookupList with AddressLookupConverter, a separate class from
     * the AddressListConverter inside the user address converter.
     */
    public static ConverterFactory<ServerPostcodeLookupList, List<AddressVO>> addressLookupConverterFactory() {
        return new SingleInstanceConverterFactory<>(new AddressLookupConverter());
    }

    /**
     * Households convert to the same List of AddressVO as postcode lookups, using a
     * HouseholdsConverter built around the converter from householdStbConverter().
     */
    public static ConverterFactory<ServerHouseholds, List<AddressVO>> householdsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new HouseholdsConverter(householdStbConverter()));
    }

    /**
     * Maps hero items content into a list of AboutUsBannerVO through AboutUsConverter.
     */
    public static ConverterFactory<ServerHeroItemsContent, List<AboutUsBannerVO>> findOutMoreConverterFactory() {
        return new SingleInstanceConverterFactory<>(new AboutUsConverter());
    }

    /**
     * Kept as a standalone bare converter so addressConverterFactory can embed it.
     */
    public static Converter<ServerValidatedAddress, ValidatedAddressVO> validatedAddressConverter() {
        return new ValidatedAddressConverter();
    }

    /**
     * Wraps the identity CatalogFranchiseConverter, so franchise values pass through this factory
     * unchanged.
     */
    public static ConverterFactory<FranchiseVO, FranchiseVO> catalogFranchiseItemsConverterFactory() {
        return new SingleInstanceConverterFactory<>(new CatalogFranchiseConverter());
    }

    public static SingleInstanceConverterFactory landingSignInConverterFactory() {
        return new SingleInstanceConverterFactory<>(new LandingSignInConverter());
    }
}
