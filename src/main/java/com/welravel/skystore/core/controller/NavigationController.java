/*
 * Keeps the app's navigation state and builds the Intents that open each screen and service. The
 * class is a lazily created singleton. Most static methods only forward their arguments to a
 * factory method on the target activity, page controller or service. The instance side runs
 * start-up: it resolves the boot URL, fetches the boot document, and stores its links, feature
 * flags, experience name and first startup message. It then loads the menu through
 * BrowseMenuRequestDispatcher, which reports back through onMenuLoaded or onDispatchError, and
 * those drain the callback queues filled by loadNavigation. getSettingsIntent,
 * getLandingSignInIntent, navIdExist, getFilter and updateFilter read that menu state, so the menu
 * must have loaded before they give useful results.
 */
package com.welravel.skystore.core.controller;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ChromeCast.ChromeCastSenderActivity;
import com.welravel.skystore.core.controller.activity.BarclaysCardActivity;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.activity.LandingSignInActivity;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.activity.SearchActivity;
import com.welravel.skystore.core.controller.activity.SendSTBActivity;
import com.welravel.skystore.core.controller.activity.SkyPlayerActivity;
import com.welravel.skystore.core.controller.activity.WebExternalActivity;
import com.welravel.skystore.core.controller.service.DrmDownloadService;
import com.welravel.skystore.core.model.dispatcher.BrowseMenuRequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.BrowseMenuDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.NavigationDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.TemplateRequestListener;
import com.welravel.skystore.core.model.receiver.Receiver;
import com.welravel.skystore.core.model.search.SearchType;
import com.welravel.skystore.core.model.url.SkyUrlPopulator;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.ParentalPinStateVO;
import com.welravel.skystore.core.model.vo.client.TransactPinStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.DrmDownloadServiceCommand;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.DynamicLabelsModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.receiver.ReceiverModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlPopulatorModule;
import com.welravel.skystore.core.module.util.time.NetworkChangedUtil;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.consume.ConsumePreparationActivity;
import com.welravel.skystore.core.phenix.devtools.DevToolsPageController;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.envselection.EnvironmentSelectionPageController;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.DeepLinkAction;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.Orientation;
import com.welravel.skystore.core.util.PlayStoreUtils;
import com.welravel.skystore.core.util.SkyAlert;
import com.welravel.skystore.core.util.SkyForceUpdateDialogActivity;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.HrefVars;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.platform.content.BootContentModel;
import com.welravel.skystore.models.platform.content.BootModel;
import com.welravel.skystore.models.platform.content.StartupMessageModel;
import com.welravel.skystore.models.user.details.DeliveryAddressInfo;
import com.welravel.skystore.models.user.details.UserAddressesContent;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.payment.PaymentOption;
import com.welravel.skystore.models.user.payment.PaymentOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.presentation.AdultPin.AdultPinPageController;
import com.welravel.skystore.presentation.Payment.SecureProtocolWebViewActivity;
import com.welravel.skystore.presentation.PendingActions.PendingActionsController;
import com.welravel.skystore.presentation.TransactPin.TransactPinPageController;
import com.welravel.skystore.presentation.Wishlist.WishlistPageController;
import com.welravel.skystore.presentation.address.DeliveryAddressPageController;
import com.welravel.skystore.presentation.contract.ContractSelectionPageController;
import com.welravel.skystore.presentation.filteringpage.FilteringPageController;
import com.welravel.skystore.presentation.franchise.FranchisePageController;
import com.welravel.skystore.presentation.remotedownload.RemoteDownloadPageController;
import com.welravel.skystore.presentation.settings.SettingsPageController;
import com.welravel.skystore.presentation.settings.settingsFragments.AboutUsActivity;
import com.welravel.skystore.presentation.transact.TransactPageController;
import com.welravel.skystore.services.AsyncTransaction;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.features.FeatureSet;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import java8.util.stream.StreamSupport;

public class NavigationController implements BrowseMenuDispatcherListener {

   /**
    * The fully qualified class name is used as the log tag and also as the key passed to
    * scheduleRetryOnConnected.
    */
   private String TAG = NavigationController.class.getName();
   private final SkyUrlPopulator skyUrlPopulator;
   private final BrowseMenuRequestDispatcher browseMenuRequestDispatcher;
   private final NetworkChangedUtil networkChangedUtil;
   /**
    * Holds the singleton. It is written only inside the synchronized getInstance, and volatile
    * makes the assigned reference visible to other threads.
    */
   private static volatile NavigationController navigationController = null;
   /**
    * A null value means the menu has not loaded yet. loadNavigation, getMenuContent, navIdExist
    * and onDispatchError all branch on that null. The first onMenuLoaded sets the field.
    */
   private MenuContentVO menuContent = null;
   /**
    * Maps an A-Z menu item to the sub-items that should replace its children. The field is
    * replaced on every onMenuLoaded and read only by setAzMenu.
    */
   private Map<MenuItemVO, List<MenuItemVO>> aToZSubMenuItems = null;
   /**
    * Starts as an empty list, so getFilter returns absent before the menu loads. onMenuLoaded
    * swaps in the dispatcher's list, and replaceFilter edits that list in place.
    */
   private List<Template> filterTemplates = new ArrayList<>();
   /**
    * Feature-flag strings from the boot response. Because the list starts empty,
    * showOsVersionUpdate returns false until boot completes. isActAsPlayer can still return true
    * from the stored preference.
    */
   private List<String> appFeatureSet = new ArrayList<>();
   private String experienceName = null;
   /**
    * Set only from the first element of a non-empty boot list. If a later boot sends no messages,
    * the earlier value stays.
    */
   private StartupMessageModel startupMessage;
   /**
    * Assigned only by reloadNavigation. Once set, it is notified after every later successful menu
    * load, not just the one that reloadNavigation started.
    */
   private NavigationDispatcherListener navigationDispatcherListener;
   /**
    * Success callbacks waiting for the menu. Every caller that arrives while the menu is still
    * missing is queued here, and onMenuLoaded answers all of them with the same response.
    */
   private ConcurrentLinkedQueue<AsyncTransaction.SuccessCallback<MenuContentVO>> successCallbacks = new ConcurrentLinkedQueue<>();
   /**
    * Error callbacks waiting for the menu. onDispatchError drains this queue; onMenuLoaded
    * discards it when it has served success callbacks.
    */
   private ConcurrentLinkedQueue<AsyncTransaction.ErrorCallback> errorCallbacks = new ConcurrentLinkedQueue<>();

   /**
    * Protected, so getInstance is the normal way to get an object. The three dependencies are
    * stored in final fields and never replaced afterwards.
    */
   protected NavigationController(BrowseMenuRequestDispatcher dispatcher,
                                  NetworkChangedUtil networkChangedUtil,
                                  SkyUrlPopulator skyUrlPopulator) {
      this.browseMenuRequestDispatcher = dispatcher;
      this.networkChangedUtil = networkChangedUtil;
      this.skyUrlPopulator = skyUrlPopulator;
   }

   /**
    * The first call builds the instance with the default dispatcher, network-change helper and URL
    * populator from their modules. Every later call returns that same object.
    */
   public static synchronized NavigationController getInstance() {
      if (navigationController == null) {
         navigationController =
                 new NavigationController(
                         DispatcherModule.browseMenuRequestDispatcher(),
                         NetworkChangedUtil.networkChangedUtil(),
                         SkyUrlPopulatorModule.skyUrlPopulator());
      }
      return navigationController;
   }

   /**
    * This and the following getBrowseIntent overloads add no logic. Each one passes its arguments
    * unchanged to the BrowseActivity method of the same shape.
    */
   public static Intent getBrowseIntent(Context context) {
      return BrowseActivity.getBrowseIntent(context);
   }

   public static Intent getBrowseIntent(Context context, ContentType contentType, int index) {
      return BrowseActivity.getBrowseIntent(context, contentType, index);
   }

   public static Intent getBrowseIntent(Context context, ContentType contentType, String preSelectedAlphabet) {
      return BrowseActivity.getBrowseIntent(context, contentType, preSelectedAlphabet);
   }

   public static Intent getBrowseIntent(Context context, ContentType contentType) {
      return BrowseActivity.getBrowseIntent(context, contentType);
   }

   public static Intent getBrowseIntent(Context context, ContentType contentType, DeepLinkAction deepLinkAction) {
      return BrowseActivity.getBrowseIntent(context, contentType, deepLinkAction);
   }

   public static Intent getBrowseIntent(Context context, ContentType contentType, Template filterTemplate) {
      return BrowseActivity.getBrowseIntent(context, contentType, filterTemplate);
   }

   /**
    * Passes null as the URL, so the page that opens depends only on the given state. Compare the
    * String overload below, which forces State.Specific_URL.
    */
   public static Intent getWebExternalIntent(Context context, WebExternalActivity.State state) {
      return WebExternalActivity.getWebExternalIntent(context, state, null);
   }

   public static Intent getBarclaysCardIntent(Context context, String url) {
      return BarclaysCardActivity.getBarclaysIntent(context, url);
   }

   public static Intent getSecureNavigationIntent(Context context, String url) {
      return SecureProtocolWebViewActivity.getSecureNavigationIntent(context, url);
   }

   /**
    * Uses State.Specific_URL together with the caller's URL.
    */
   public static Intent getWebExternalIntent(Context context, String url) {
      return WebExternalActivity.getWebExternalIntent(context, WebExternalActivity.State.Specific_URL, url);
   }

   public static Intent getAddressIntent(Context context, UserAddressesContent userAddressesContent, OfferModel entitlementOfferModel){
      return DeliveryAddressPageController.getNavigationIntent(context,userAddressesContent,entitlementOfferModel);
   }
   public static Intent getContractSelectionIntent(Context context, PaymentOptionsContent paymentOptionsContent){
      return ContractSelectionPageController.getNavigationIntent(context,paymentOptionsContent);
   }

   /**
    * The dialog overloads narrow down to the seven-argument String version. Anything a caller does
    * not supply (positive button text, button intent, exit strategy) is passed on as null.
    */
   public static Intent getSkyGenericDialogIntent(final Context context, final String title, final String body,final AlertType alertType) {
      return getSkyGenericDialogIntent(context, title, body, null, null, null, alertType);
   }

   /**
    * Keeps the button as a resource key and passes null for the button intent and the exit
    * strategy. Resolution to text happens in the int overload below.
    */
   public static Intent getSkyGenericDialogIntent(final Context context, final int titleKey, final int bodyKey, int positiveButtonKey, final AlertType alertType) {
      return getSkyGenericDialogIntent(context, titleKey, bodyKey, positiveButtonKey, null, null, alertType);
   }

   public static Intent getSkyGenericDialogIntent(final Context context, final String title, final String body, String positiveButton,final AlertType alertType) {
      return getSkyGenericDialogIntent(context, title, body, positiveButton, null, null, alertType);
   }

   /**
    * Converts resource keys to strings through SkyResources before calling the String form. The
    * positive button key is looked up only when it is greater than zero, so 0 produces a null
    * button label. For example, the four-argument int overload passes 0 and gets no positive
    * label.
    */
   public static Intent getSkyGenericDialogIntent(final Context context, final int titleKey, final int bodyKey, int positiveButtonKey, final Intent positiveButtonIntent, final SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY exitStrategy, final AlertType alertType) {
      SkyResources skyResources = MainAppModule.resources();
      String title = skyResources.getString(titleKey);
      String body = skyResources.getString(bodyKey);
      String positiveButton = (positiveButtonKey > 0) ? skyResources.getString(positiveButtonKey) : null;
      return getSkyGenericDialogIntent(context, title, body, positiveButton, positiveButtonIntent, exitStrategy, alertType);
   }

   /**
    * The end point of the dialog overloads. It hands all seven values to SkyGenericDialogActivity.
    */
   public static Intent getSkyGenericDialogIntent(final Context context, final String title, final String body, String positiveButton, final Intent positiveButtonIntent, final SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY exitStrategy, final AlertType alertType) {
      return SkyGenericDialogActivity.getSkyGenericDialogActivity(context, title,
              body, positiveButton, positiveButtonIntent, exitStrategy, alertType);
   }

   /**
    * Builds a force-update dialog. Unlike the generic dialog, it takes no exit-strategy argument.
    */
   public static Intent getSkyForceUpdateDialogActivityIntent(final Context context, final String title, final String body, String positiveButton, final Intent positiveButtonIntent, final AlertType alertType) {
      return SkyForceUpdateDialogActivity.getSkyForceUpdateDialogActivity(context, title,
              body, positiveButton, positiveButtonIntent, alertType);
   }

   /**
    * Instance method that returns a SkyAlert bound to the given context. handleBootError uses it
    * to show the update prompt on the current activity.
    */
   public SkyAlert createAlert(final Context context) {
      return new SkyAlert().create(context);
   }

   /**
    * Passes null for the positive button and forwards the gravity and button list. Note that the
    * target method takes them in a different order: alert type, gravity, then buttons.
    */
   public static Intent getSkyGenericDialogIntent(final Context context, final String title, final String body,final AlertType alertType,final ArrayList<DialogButtonVO> dialogActions,final int gravity) {
      return SkyGenericDialogActivity.getSkyGenericDialogActivity(context, title, body,null,alertType, gravity, dialogActions);
   }

   /**
    * Uses 0 as the positive button key. Under the rule in the int overload, that means the dialog
    * shows no positive label.
    */
   public static Intent getSkyGenericDialogIntent(final Context context, final int titleKey, final int bodyKey,final AlertType alertType) {
      return getSkyGenericDialogIntent(context,titleKey,bodyKey,0,alertType);
   }

   /**
    * Forwards to ConsumePreparationActivity without an autoplay argument. The overload below adds
    * one.
    */
   public static Intent getPlaybackPreparationIntent(final Context context, AssetPlayable assetPlayable, Entitlement entitlement,
                                                     String sourceId, boolean isTrailer) {
       return ConsumePreparationActivity.getPlaybackPreparationIntent(context, assetPlayable, entitlement, sourceId, isTrailer);
   }

   public static Intent getPlaybackPreparationIntent(final Context context, AssetPlayable assetPlayable, Entitlement entitlement,
                                                     String sourceId, boolean autoplay, boolean isTrailer) {
       return ConsumePreparationActivity.getPlaybackPreparationIntent(context, assetPlayable, entitlement, sourceId, autoplay, isTrailer);
   }

   /**
    * Both download overloads pass null as the last argument of the ConsumePreparationActivity
    * call.
    */
   public static Intent getDownloadPreparationIntent(final Context context, AssetPlayable assetPlayable, Entitlement entitlement) {
      return ConsumePreparationActivity.getDownloadPreparationIntent(context, assetPlayable, entitlement, null);
   }

   public static Intent getDownloadPreparationIntent(final Context context, AssetPlayable assetPlayable, Optional<UserOptionsContent> optionalUserOptionsContent) {
      return ConsumePreparationActivity.getDownloadPreparationIntent(context, assetPlayable, optionalUserOptionsContent, null);
   }

   public static Intent getCastingPreparationIntent(final Context context, AssetPlayable assetPlayable, Entitlement entitlement,
                                                     String sourceId) {
      return ConsumePreparationActivity.getCastingPreparationIntent(context, assetPlayable, entitlement, sourceId);
   }

   public static Intent getFindOutMoreIntent(Context context, String endpoint) { return AboutUsActivity.getFindOutMoreIntent(context, endpoint); }

   public static Intent getProgrammeDetailsIntent(Context context, String id, AssetType assetType, CatalogSectionType sectionType) {
      return ProgrammeDetailsActivity.getProgrammeDetailsIntent(context, id, assetType, sectionType);
   }

   public static Intent getProgrammeDetailsIntent(Context context, String id, Action action,
                                                  String entitledBy, String qualityLabel, String objectId, AssetType assetType, CatalogSectionType sectionType) {
      return ProgrammeDetailsActivity.getProgrammeDetailsIntent(context, id, action, entitledBy, qualityLabel, objectId, assetType, sectionType);
   }

   public static Intent getProgrammeDetailsIntent(Context context, String id, EntitlementVO entitlementVO,
                                                  Action action, String entitledBy, String qualityLabel, ActionBarState previousActionBarState,
                                                  AssetType assetType, CatalogSectionType sectionType) {
      // Passes null for the two ProgrammeDetailsActivity parameters that sit between
      // previousActionBarState and assetType.
      return ProgrammeDetailsActivity.getProgrammeDetailsIntent(context, id, entitlementVO, action, entitledBy, qualityLabel, previousActionBarState, null, null, assetType, sectionType);
   }

   public static Intent getSearchIntent(Context context, String keyword) {
      return SearchActivity.getSearchIntent(context, keyword);
   }

   public static Intent getSendSTBIntent(Context context, String retrieveDownloadKey) {
      return SendSTBActivity.getSendSTBIntent(context, retrieveDownloadKey);
   }

   public static Intent getSettingsStructuredIntent(Context context, MenuItemVO navigationSettingsStructured,
                                                    ArrayList<MenuItemVO> path, String headerText) {
      return SettingsPageController.getNavigationIntent(context, navigationSettingsStructured, path, headerText);
   }

   public static Intent getSettingsIntent(Context context, ContentType contentType) {
      // Builds the path from the settings menu's top-level items down to the item whose nav id
      // matches the content type. A null content type becomes a null nav id. This reads the
      // singleton's menuContent directly, so the menu must already be loaded.
      ArrayList<MenuItemVO> path = MenuItemVO.getChildPath(getInstance().menuContent.getSettingsStructured().getItems(), contentType == null ? null : contentType.getNavId());
      return getSettingsStructuredIntent(context, getInstance().menuContent.getSettingsStructured(), path, null);
   }

   public static Intent getLandingSignInIntent(Context context) {
      // Looks up the LandingPage entry among the settings items. If the navigation response has no
      // such entry, this throws a RuntimeException instead of returning null.
      MenuItemVO menu = MenuItemVO.getChild(getInstance().menuContent.getSettingsStructured().getItems(), ContentType.LandingPage.getNavId());
      if (menu != null)
         return LandingSignInActivity.getLandingSignInIntent(context, menu);
      else
         throw new RuntimeException("Could not get landing page endpoint from the navigation response.");
   }

   /**
    * Casting goes to the ChromeCast sender with no entitlement, video model or play-next item,
    * autoplay off and the trailer flag on. Otherwise it calls the long player factory with a null
    * entitlement, start position 0, all URLs and ids null, ChromeCast disallowed and -1 as
    * maximumBitRate.
    */
   public static Intent getPlayerIntentForTrailer(Context context, AssetPlayable assetPlayable, AssetDetailModel assetModel, boolean isCasting) {
      if (isCasting) {
         return getCastingPlayerActivityIntent(context, assetPlayable, assetModel, null, null, null, false, true);
      } else {
         return getPlayerActivityIntent(context, assetPlayable, null, false, 0, null,
                 null, null, null, null, false, null, false, false, true, null, null, -1, false);
      }
   }

   public static Intent getPlayerActivityIntent(Context context, AssetPlayable assetPlayable, Entitlement entitlement, boolean offlinePlayback,
                                                int startPositionInMillisecond, String videoUrl, String licenceUrl, String channelId,
                                                String networkId, String sourceId, boolean isTrailer, PlayNext playNext,
                                                boolean autoplay, boolean allowChromeCast, Boolean isLive, String bitrates,
                                                String casKey, int maximumBitRate, boolean isCastingToExternalDevice) {
       // Passes all nineteen arguments to SkyPlayerActivity unchanged and in the same order.
       return SkyPlayerActivity.getPlayerActivityIntent(context, assetPlayable, entitlement, offlinePlayback, startPositionInMillisecond,
               videoUrl, licenceUrl, channelId, networkId, sourceId, isTrailer, playNext, autoplay, allowChromeCast, isLive, bitrates, casKey,
               maximumBitRate, isCastingToExternalDevice);
   }

   public static Intent getCastingPlayerActivityIntent(Context context, AssetPlayable assetPlayable, AssetDetailModel assetModel,
                                                       Entitlement entitlement, VideoDetailModel videoDetailModel, PlayNext playNext, boolean autoplay, boolean isTrailer) {
       return ChromeCastSenderActivity.getCastingPlayerActivityIntent(context, assetPlayable, assetModel, entitlement, videoDetailModel, playNext, autoplay, isTrailer);
   }

   /**
    * Forwards the asset, offer, payment options and source to TransactPageController.
    */
   public static Intent getTransactActivityIntent(Context context, AssetDetailModel assetDetailModel, OfferModel offerModel, PaymentOptionsContent paymentOptionsContent, String sourceId) {
      return TransactPageController.getNavigationIntent(context, assetDetailModel, offerModel, paymentOptionsContent, sourceId);
   }

   public static Intent getPendingActionsIntent(Context context, String source, boolean isDownload, boolean successTransaction){
      return PendingActionsController.getNavigationIntent(context,source,isDownload,successTransaction);
   }

   public static Intent getTransactPinPageController(Context context,
                                                     String purchasingAssetId,
                                                     String supplierReference,
                                                     AssetType assetType,
                                                     CatalogSectionType catalogSectionType,
                                                     PaymentOption paymentOption,
                                                     UserAddressesContent userAddressesContent,
                                                     DeliveryAddressInfo deliveryAddressInfo,
                                                     String transactAction,
                                                     OfferModel offerModel,
                                                     boolean userHasPin,
                                                     String source){

      // Passes all twelve purchase arguments to TransactPinPageController unchanged.
      return TransactPinPageController.getNavigationIntent(context,purchasingAssetId,supplierReference,assetType,catalogSectionType,paymentOption,
              userAddressesContent,deliveryAddressInfo,transactAction,offerModel,userHasPin,source);
   }

   public static Intent getFranchisePageController(Context context, String links) {
      // The target method takes links before context, the reverse of this wrapper's parameter
      // order.
      return FranchisePageController.getNavigationIntent(links,context);
   }

   public static Intent getWishListPageController(Context context, String source, HrefVars hrefVars) {
      // Again the target takes source before context, followed by the href vars.
      return WishlistPageController.getNavigationIntent(source,context, hrefVars);
   }

   public static Intent getTransactPinPageControllerSet(Context context, TransactPinStateVO transactPinStateVO, String source){

      // Uses the set-PIN entry point of TransactPinPageController, driven by a state object
      // instead of purchase details.
      return TransactPinPageController.getNavigationIntentSetPin(context,transactPinStateVO,source);
   }

   public static Intent getAdultPinValidationController(Context context, String assetId, String offerType,boolean isTrailer){
      // The asset id overload of AdultPinPageController opens PIN validation. The state overload
      // below opens PIN setup.
      return AdultPinPageController.getNavigationIntent(context,assetId,offerType,isTrailer);
   }
   public static Intent getAdultPinSetController(Context context, ParentalPinStateVO state,String source){
      return AdultPinPageController.getNavigationIntent(context,state,source);
   }

   public static Intent getRRDActivityIntent(Context context, List<RemoteDownloadOption> options, String source) {
      return RemoteDownloadPageController.getNavigationIntent(context, options, source);
   }

    public static Intent getFilteringActivityIntent(final Context context, final Template template, final ContentType contentType, final float containerHeight) {
        return FilteringPageController.getNavigationIntent(context, template, contentType, containerHeight);
    }

   public static Intent getEnvironmentSelectionIntent(Context context, ArrayList<Environment> environments) {
      return EnvironmentSelectionPageController.getNavigationIntent(context, environments);
   }

   public static Intent getDevInfoIntent(Context context) {
       return DevToolsPageController.getNavigationIntent(context);
   }

   public static Intent getSearchIntent(Context context, String sourceId, String categoryId, SearchType searchType) {
      return SearchActivity.getSearchIntent(context, sourceId, categoryId, searchType);
   }

    /**
     * Calls the service factory with only a command, supplying no download keys.
     */
    public static Intent getDrmDownloadServiceIntent(Context context, DrmDownloadServiceCommand command) {
       return DrmDownloadService.getDrmDownloadServiceIntent(context, command);
    }

   public static Intent getDrmDownloadServiceIntent(Context context, DrmDownloadServiceCommand command, String... downloadKeys) {
      return DrmDownloadService.getDrmDownloadServiceIntent(context, command, downloadKeys);
   }

   public static Intent getDrmDownloadServiceIntent(Context context, DrmDownloadServiceCommand command, boolean isUpdate, String... downloadKeys) {
      // Fills the ten optional fields (source, query, licence, models, keys, entitlement and
      // ratings) with null and keeps only the update flag and the download keys.
      return getDrmDownloadServiceIntent(context, command, null, null, null, null, null, null, null, null, null, null, isUpdate, downloadKeys);
   }

   public static Intent getDrmDownloadServiceIntent(Context context, DrmDownloadServiceCommand command, String sourceId, String deepQuery, String licenceUrl, AssetDetailModel assetDetailModel, VideoDetailModel videoModel, String transactionKey, String entitlementKey, AssetDetailModel seriesModel, Entitlement userEntitlement, List<RatingModel> ratings, boolean isUpdate, String... downloadKeys) {
      return DrmDownloadService.getDrmDownloadServiceIntent(context, command, sourceId, deepQuery, licenceUrl, assetDetailModel, videoModel, transactionKey, entitlementKey, seriesModel, userEntitlement, ratings, isUpdate, downloadKeys);
   }

    /**
     Runs the boot request, stores the boot settings and then loads the navigation menu.
    */
   public void bootAndNavigation(){
      // The only success action is a debug log. Failures go to handleBootError through the
      // one-argument overload.
      bootAndNavigation(voidRes -> {
         Log.d(TAG, "Success boot");
      });
   }

   public void bootAndNavigation(AsyncTransaction.SuccessCallback<Void> callback) {
      // Sends boot and menu failures to handleBootError, which shows a blocking dialog or an
      // update prompt.
      bootAndNavigation(callback, this::handleBootError);
   }

   /**
    * Builds a relaunch Intent for the app's launcher activity and uses it as the retry button
    * action. The flags CLEAR_TOP and NEW_TASK are needed because the start comes from the
    * application context, not an activity. No-connection errors and other non-403 errors open a
    * dialog that never closes. An HTTP 403 response opens an update prompt instead.
    */
   private void handleBootError(VolleyError volleyError) {

      Context context = MainAppModule.mainAppContext();
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

      if (volleyError instanceof NoConnectionError) {
         Intent dialogBoot = NavigationController.getSkyGenericDialogIntent(context,
                 R.string.errorCannotConnectToSkystore, R.string.genericANetworkConnectionIsRequired,
                 R.string.errorRetry, intent, SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY.NEVER_CLOSE, AlertType.ERROR);
         // NO_HISTORY keeps the error dialog out of the back stack. NEW_TASK is required to start
         // an activity from the application context.
         dialogBoot.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(dialogBoot);
      } else if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 403) {
         SkyResources skyResources = MainAppModule.resources();
         // This alert is created on the current activity, not on the application context that the
         // other two branches use.
         Activity activity = MainAppModule.mainApp().getCurrentActivity();
         SkyAlert skyAlert = NavigationController.getInstance().createAlert(activity);
         ArrayList<DialogButtonVO> buttons = new ArrayList<>();
         DialogButtonVO button = DialogButtonVO.Builder.aDialogButtonVO()
                 .isPrimary(true)
                 .label(skyResources.getString(R.string.updateApp))
                 .listener(() -> {
                    // The only button sends the user to the app's Play Store page, identified by
                    // this package name.
                    PlayStoreUtils.goToAppInPlayStore(activity, context.getPackageName());
                 }).build();
         buttons.add(button);
         skyAlert.setTitle(skyResources.getString(R.string.forcedUpdateAppTitle));
         skyAlert.setMessage(skyResources.getString(R.string.appUpdateNeededDescription));
         skyAlert.renderButtons(buttons, Orientation.HORIZONTAL);
         skyAlert.show();
      } else {
         // Any other failure, including one with no network response, gets the generic fatal-error
         // dialog with the same retry relaunch.
         Intent dialogBoot = NavigationController.getSkyGenericDialogIntent(context,
                 R.string.errorServer, R.string.genericErrorFatal,
                 R.string.errorRetry, intent, SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY.NEVER_CLOSE, AlertType.ERROR);
         dialogBoot.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(dialogBoot);
      }
   }

   /**
    * When the environment yields no boot URL, nothing is requested and neither callback fires.
    */
   public void bootAndNavigation(AsyncTransaction.SuccessCallback<Void> callback, AsyncTransaction.ErrorCallback errorCallback) {
      String bootReference = EnvironmentHelper.getEnviromentBootUrl();
      if (bootReference != null) {
         // When offline, a network-change listener is registered. On the first connected event it
         // disables itself and restarts the whole boot sequence with the same callbacks.
         if (!ConnectivityCheckerModule.androidConnectivityChecker().isConnected()) {
            Receiver connectivityReceiver = ReceiverModule.networkChangeReceiver();
            Log.i(TAG, "There is no connection on Boot. We'll register network receiver to update Boot when Network is available.");
            connectivityReceiver.setListener((context, intent, receiver) -> {
               if (ConnectivityCheckerModule.androidConnectivityChecker().isConnected()) {
                  Log.i(TAG, "Calling BootAndNavigation after Network is available.");
                  connectivityReceiver.disable();
                  bootAndNavigation(callback, errorCallback);
               }
            });
         }
         // The boot request is still sent at once, even when the device was found to be offline.
         requestBootRequest(callback, errorCallback, bootReference);
      }
   }

   private void requestBootRequest(AsyncTransaction.SuccessCallback<Void> callback, AsyncTransaction.ErrorCallback errorCallback, String bootReference) {
      // Uses the shared request queue, the object mapper, authenticated headers and the
      // high-priority cache strategy. A success goes on to handleBootRequestSuccess; a failure is
      // logged and passed straight to the error callback.
      new GetBootRequest(bootReference, RequestQueueModule.requestQueue(),
            GetBootRequest.getBootRequestFactory(
                  ObjectMapperModule.objectMapper(),
                  HeaderProviderModule.authenticatedHeaderProvider(),
                  CacheStrategyModule.highPriorityCacheStrategy())).execute(
            bootModel -> {
               handleBootRequestSuccess(bootModel, callback, errorCallback);
            }, error -> {
               Log.i(TAG, "Boot failed.");
               errorCallback.onError(error);
            }
      );
   }

   /**
    * The order matters. The HTML label and menu hrefs are saved to preferences under "htmllabel"
    * and "endpointMenu", and the feature set is stored before isActAsPlayer reads it. Only after
    * that does the menu load. The caller's callback fires only once a menu is available, and menu
    * failures reach the same error callback.
    */
   private void handleBootRequestSuccess(BootModel bootModel, AsyncTransaction.SuccessCallback<Void> callback, AsyncTransaction.ErrorCallback errorCallback) {
      Log.i(TAG, "Boot completed successfully.");
      BootContentModel bootContentModel = bootModel.getContent();
      bootContentModel.tryGetLink(RelType.HtmlLabel)
            .ifPresent(link -> SkyPreferencesModule.skyPreferences().addOrUpdateString("htmllabel", link.getHRef()));
      bootContentModel.tryGetLink(RelType.Navigation)
            .ifPresent(link -> SkyPreferencesModule.skyPreferences().addOrUpdateString("endpointMenu", link.getHRef()));
      setAppFeatureSet(bootContentModel.getAppFeatureSet());
      setExperienceName(bootContentModel.getExperienceName());
      setStartupMessage(bootContentModel.getStartupMessages());
      // The preference is only ever set to true here and never cleared. Once the flag has appeared
      // in one boot, isActAsPlayer keeps returning true on later boots even if the flag
      // disappears.
      if (isActAsPlayer()) {
         SkyPreferencesModule.skyPreferences().addOrUpdateBoolean("act_as_player", true);
      }
      DynamicLabelsModule.dynamicLabelsChecker().updateLabels(false);
      // If a menu is already cached, loadNavigation answers immediately and no new menu request is
      // sent.
      loadNavigation(menuContentVO -> {
         callback.onSuccess(null);
      }, errorCallback);
   }

   /**
    * Requires both the OS_VERSION_UPDATE boot flag and an SDK level of 21 or lower. For example,
    * API 21 with the flag returns true, while API 22 with the flag returns false.
    */
   public boolean showOrHideOsVersionPopUp() {
      return showOsVersionUpdate() && checkLegacyVersion();
   }

   /**
    * With a cached menu, the success callback runs synchronously and the error callback is
    * ignored. Otherwise each non-null callback is queued and a dispatch is sent. A call made while
    * another is still waiting dispatches again, and both callers are answered by whichever
    * response arrives first. Null callbacks are accepted, as in the retry and getMenuContent
    * paths.
    */
   public void loadNavigation(AsyncTransaction.SuccessCallback<MenuContentVO> successCallback, AsyncTransaction.ErrorCallback errorCallback) {
      if (menuContent == null) {
         if (successCallback != null) {
            successCallbacks.add(successCallback);
         }
         if (errorCallback != null) {
            errorCallbacks.add(errorCallback);
         }
         browseMenuRequestDispatcher.dispatch(this);
      } else if (successCallback != null) {
         successCallback.onSuccess(menuContent);
      }
   }

   /**
    * The same load for callers written against the menu callbacks below (deep links).
    */
   public interface ContentCallback extends AsyncTransaction.SuccessCallback<MenuContentVO> {
      void onContentLoaded(MenuContentVO menu);

      /**
       * Maps the generic success call onto onContentLoaded. Implementers write only
       * onContentLoaded and can still pass the object to loadNavigation.
       */
      @Override
      default void onSuccess(MenuContentVO menu) {
         onContentLoaded(menu);
      }
   }

   /**
    * Redeclares onError with the same signature, so this type can be passed wherever an
    * AsyncTransaction.ErrorCallback is expected.
    */
   public interface OnResponseErrorListener extends AsyncTransaction.ErrorCallback {
      void onError(VolleyError volleyError);
   }

   /**
    * Always dispatches, even when a menu is cached, and adds nothing to the callback queues. The
    * listener is assigned after the dispatch call and stays in place for later loads.
    */
   public void reloadNavigation(NavigationDispatcherListener listener) {
      browseMenuRequestDispatcher.dispatch(this);
      navigationDispatcherListener = listener;
   }

   /**
    * Replaces the menu, the A-Z map and the filter templates, splices the A-Z sub-items into the
    * menu tree, and hands the menu to the URL populator. Only after that are the waiting callers
    * and the reload listener notified.
    */
   @Override
   public void onMenuLoaded(MenuContentVO menuContentVO, Map<MenuItemVO, List<MenuItemVO>> aToZSubMenuItems, List<Template> filterTemplates) {
      menuContent = menuContentVO;
      this.aToZSubMenuItems = aToZSubMenuItems;
      this.filterTemplates = filterTemplates;
      setAzMenu(menuContent.getMenu());
      skyUrlPopulator.populateWithMenu(menuContentVO);
      if (successCallbacks.size() > 0) {
         AsyncTransaction.SuccessCallback<MenuContentVO> successCallback;
         // The loop polls until the queue is empty, so callbacks queued during the drain are also
         // answered with this menu.
         do {
            successCallback = successCallbacks.poll();
            if (successCallback != null) {
               successCallback.onSuccess(menuContentVO);
            }
         } while (successCallbacks.size() > 0);
         // Pending error callbacks are dropped so those callers are not later told about a failure
         // for a load that succeeded. This happens only when at least one success callback was
         // waiting.
         errorCallbacks.clear();
      }
      if (navigationDispatcherListener != null) {
         navigationDispatcherListener.navigationDidReload();
      }
   }

   @Override
   public void onDispatchError(VolleyError volleyError) {
      // Logging, the non-fatal report and the retry happen only when an HTTP response exists. For
      // example, status 500 logs "Failed load Navigation. Status Code [500]". A null error, or one
      // without a response, skips straight to the callbacks.
      if (volleyError != null && volleyError.networkResponse != null) {
         String message = String.format("Failed load Navigation. Status Code [%s]", volleyError.networkResponse.statusCode);
         Log.e(TAG, message);
         FirebaseEventLogger.logNonFatal(new NetworkErrorException(message));
         if (menuContent == null) {
            // The retry is scheduled only while no menu has ever loaded. It passes null callbacks,
            // so it only refills the state, and callers still queued are answered when it
            // succeeds.
            networkChangedUtil.scheduleRetryOnConnected(TAG, () -> loadNavigation(null, null));
         }
      }

      AsyncTransaction.ErrorCallback errorCallback;
      // Every queued error callback gets the same error. Success callbacks stay queued, so those
      // callers can still be answered by a later successful load.
      while (errorCallbacks.size() > 0) {
         errorCallback = errorCallbacks.poll();
         if (errorCallback != null) {
            errorCallback.onError(volleyError);
         }
      }
   }

   @Deprecated
   public MenuContentVO getMenuContent() {
      // When no menu is present, this reports a non-fatal error and starts a load without
      // callbacks, but it still returns null to this caller.
      if (menuContent == null) {
         String message = "Navigation Menu Content is NULL";
         Log.e(TAG, message);
         FirebaseEventLogger.logNonFatal(new NullPointerException(message));
         loadNavigation(null, null);
      }
      return menuContent;
   }

   public boolean navIdExist(String navId) {
      boolean navIdExist = false;
      if (menuContent != null) {
         // Returns false before the menu loads. After that, it returns true when a non-empty path
         // to the nav id exists in the main menu.
         ArrayList<MenuItemVO> children = MenuItemVO.getChildPath(menuContent.getMenu(), navId);
         navIdExist = children != null && children.size() > 0;
      }
      return navIdExist;
   }

   /**
    * Depth-first walk of the menu tree. At each level, the first item of type AToZ that is not
    * library-related gets its children replaced by the mapped list, but only when that list is
    * non-empty. The break then stops the scan of that level, and items before the A-Z item are
    * searched recursively. With a null map, the walk visits every item and changes nothing.
    */
   private void setAzMenu(List<MenuItemVO> menuItems) {
      for (MenuItemVO menuItem : menuItems) {
         if (aToZSubMenuItems != null && !ContentType.isMyLibraryRelated(menuItem.getContentType()) && menuItem.getContentType() == ContentType.AToZ) {
            // The lookup uses the MenuItemVO as a map key, so it matches through that class's
            // equals and hashCode.
            if (aToZSubMenuItems.get(menuItem) != null && !aToZSubMenuItems.get(menuItem).isEmpty()) {
               menuItem.getItems().clear();
               menuItem.getItems().addAll(aToZSubMenuItems.get(menuItem));
            }
            break;
         } else if (menuItem.getItems() != null && menuItem.getItems().size() > 0) {
            setAzMenu(menuItem.getItems());
         }
      }
   }

   public Optional<Template> getFilter(MenuItemVO menuItem) {
      // Takes the first TEMPLATE-rel link among the item's links. A null item, a missing link or
      // no matching template all give absent.
      java8.util.Optional<MenuItemLinkVO> link = menuItem != null ? StreamSupport.stream(menuItem.getAllItemsLinksByRel(MenuItemLinkVO.REL.TEMPLATE)).findFirst() : java8.util.Optional.empty();
      return link.isPresent() ? getFilter(link.get().getHref()) : Optional.absent();
   }

   public Optional<Template> getFilter(String href) {
      // Compares base URLs with the href, ignoring case. The search result is wrapped with
      // fromNullable, so a null result becomes absent.
      return Optional.fromNullable(ListHelper.find(filterTemplates, template -> template.getBaseUrl().equalsIgnoreCase(href)));
   }

   @Deprecated
   public void updateFilter(ContentType contentType, String filter, TemplateRequestListener templateRequestListener) {
      // Reads menuContent directly, so the menu must already be loaded. If no section matches the
      // content type's nav id, the method does nothing and the listener is never called.
      MenuItemVO menuSection = MenuItemVO.getChild(menuContent.getMenu(), contentType.getNavId());
      if (menuSection != null) {
         Optional<Template> t = getFilter(menuSection);
         if (t.isPresent()) {
            updateFilter(t.get(), filter, templateRequestListener);
         } else {
            // The section exists but has no matching template, so the listener is told the update
            // failed.
            templateRequestListener.onTemplateUpdatedError();
         }
      }
   }

   public void updateFilter(Template template, String filter, TemplateRequestListener templateRequestListener) {
      // The dispatcher identifies the template to update by its base URL.
      getBrowseMenuRequestDispatcher().updateFilter(template.getBaseUrl(), filter, templateRequestListener);
   }

   public void replaceFilter(Template template) {
      // Replaces a stored template only when one with the same base URL (compared ignoring case)
      // is already present. Unknown templates are not added. The replacement goes to the end of
      // the list.
      Optional<Template> oldFilterTemplate = getFilter(template.getBaseUrl());
      if (oldFilterTemplate.isPresent()) {
         filterTemplates.remove(oldFilterTemplate.get());
         filterTemplates.add(template);
      }
   }

   public List<String> getAppFeatureSet() {
      return appFeatureSet;
   }

   public void setAppFeatureSet(List<String> appFeatureSet) {
      // Calls toString on the list for logging, so the argument is expected to be non-null.
      this.appFeatureSet = appFeatureSet;
      Log.v(TAG, "FeatureSet: " + appFeatureSet.toString());
   }

   public boolean checkLegacyVersion() {
      // True on API 21 (Lollipop) and below.
      return android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP;
   }

   public boolean isActAsPlayer() {
      // Either the boot feature set or the persisted act_as_player preference is enough. The
      // preference default comes from SkyPreferences.getBoolean.
      return getAppFeatureSet().contains(FeatureSet.ACT_AS_PLAYER.getValue()) || SkyPreferencesModule.skyPreferences().getBoolean("act_as_player");
   }

   public boolean showOsVersionUpdate() {
      return getAppFeatureSet().contains(FeatureSet.OS_VERSION_UPDATE.getValue());
   }

   public String getExperienceName() {
      return experienceName;
   }

   public void setExperienceName(String experienceName) {
      this.experienceName = experienceName;
      Log.v(TAG, "ExperienceName: " + experienceName);
   }

   public StartupMessageModel getStartupMessage() {
      return startupMessage;
   }

   /**
    * Keeps only the first message, and only when it is non-null. A null list, an empty list or a
    * null first entry logs and leaves the earlier message in place.
    */
   public void setStartupMessage(List<StartupMessageModel> startupMessagesList) {
      if (startupMessagesList != null && startupMessagesList.size() > 0 && startupMessagesList.get(0) != null) {
         startupMessage = startupMessagesList.get(0);
         Log.v(TAG, startupMessage.toString());
      } else {
         Log.v(TAG, "Empty list of startup messages. Will not show any startup modal.");
      }
   }

   /**
    * Receives an Intent that was built asynchronously, as in getSignInIntentHammerTime.
    */
   public interface IntentReady {
      void ready(Intent intent);
   }

   public enum NAV_CLASS_FEATURE {
      /**
       * NONE is the only constant: it has no override key and is not on by default.
       */
      NONE(null, false);

      private final String sharedPreferencesOverrideKey;
      private final boolean isDefault;

      NAV_CLASS_FEATURE(String sharedPreferencesOverrideKey, boolean isDefault) {
         this.sharedPreferencesOverrideKey = sharedPreferencesOverrideKey;
         this.isDefault = isDefault;
      }

      /**
       * Default features are always on. Otherwise an override preference set to true turns the
       * feature on. Failing both, the feature is on only when "navigationRootNavClass" equals the
       * constant's name with underscores turned into hyphens.
       */
      public boolean isActive(SkyPreferences skyPreferences) {
         if (isDefault) { return true; }
         //IF the feature has an override key, and its active, assume its on
         if (sharedPreferencesOverrideKey != null && skyPreferences.getBoolean(sharedPreferencesOverrideKey, false)) { return true; }

         //check the value of navigationRootNavClass - if it matches the name of this enum (underscores as hyphens), must be on
         String navclassFeatureActivePreference = skyPreferences.getString("navigationRootNavClass", null);
         // For NONE, the name has no underscores, so the feature is active only when the stored
         // value is exactly "NONE". A missing preference compares against null and gives false.
         return this.name().replaceAll("_", "-").equals(navclassFeatureActivePreference);
      }
   }

   /**
    * Exposes the shared dispatcher. updateFilter calls it for template refreshes.
    */
   public BrowseMenuRequestDispatcher getBrowseMenuRequestDispatcher() {
      return browseMenuRequestDispatcher;
   }

   public void getSignInIntentHammerTime(final Context context, final IntentReady callback) {
      // The authentication environment is resolved from the context first, because both the
      // extra-parameter lookup and the login Intent need it.
      final com.welravel.skystore.authentication.Module.Environment environment = AccountManagerModule.getAuthenticationEnvironment(context);
      // The Intent is delivered only through the callback, once the extra query parameters arrive,
      // which may be after this method has returned.
      AccountManagerModule.getAuthenticationQueryExtraParamsAsync(environment, extraParams -> {
         callback.ready(com.welravel.skystore.authentication.Module.getLoginIntent(context, environment, extraParams));
      });

   }
}
