/*
 * Shows a developer information screen that lists app, API, device, user and configuration
 * details. The constructor gathers the static values into a DevInfo right away and starts three
 * network requests: device status, pending actions and user info. Each response is stored in a
 * field and written to the page only if a page is currently attached. onShow binds the layout and
 * replays any responses that arrived earlier, so the results appear whether a request finishes
 * before or after the page is shown. Only the DevInfo survives saveScreenState.
 */
package com.welravel.skystore.core.phenix.devtools.info;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.AcetraxHeaderData;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.converter.DeviceStatusUpdateSkyPreferencesData;
import com.welravel.skystore.core.model.vo.client.UserInfoVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.devtools.CTAHandler;
import com.welravel.skystore.core.phenix.devtools.DevToolsInspector;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.devtools.admin.model.Environment;
import com.welravel.skystore.core.phenix.devtools.admin.model.Shop;
import com.welravel.skystore.core.util.AppVersion;
import com.welravel.skystore.core.view.widget.SkyTextView;
import com.welravel.skystore.core.view.widget.Toolbar;
import com.welravel.skystore.models.PendingActionsDto;
import com.welravel.skystore.models.PendingActionsModel;
import com.welravel.skystore.models.deviceStatus.DeviceStatusDto;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.obfuscation.DummyClass;
import com.welravel.skystore.presentation.PendingActions.services.GetPendingActions;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.services.platform.user.GetDeviceStatus;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.lang.ref.WeakReference;
import java.util.List;

import static com.welravel.skystore.core.module.MainAppModule.mainApp;
import static com.welravel.skystore.core.module.MainAppModule.mainAppContext;
import static com.welravel.skystore.core.module.controller.DynamicLabelsModule.dynamicLabelsChecker;
import static com.welravel.skystore.core.module.controller.ToasterModule.skyToaster;
import static com.welravel.skystore.core.module.model.ObjectMapperModule.objectMapper;
import static com.welravel.skystore.core.module.model.request.GetRequestFactoryModule.userInfoRequestFactory;
import static com.welravel.skystore.core.module.model.request.RequestQueueModule.requestQueue;
import static com.welravel.skystore.core.module.model.url.SkyUrlProviderModule.skyUrlProvider;
import static com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule.authenticatedHeaderProvider;
import static com.welravel.skystore.core.util.SkyLocalization.arg;
import static com.welravel.skystore.presentation.PendingActions.services.GetPendingActions.getPendingActionsRequestFactory;

public class DevInfoScreen extends ScreenController<CTAHandler.Dispatcher> {
    public static final ScreenController.Creator<DevInfoScreen> CREATOR = DevInfoScreen::new;

    /**
     * Number of taps on the device id within the time window needed to show the DummyClass
     * results.
     */
    public static final int INFO_SCREEN_CLICK_TIMES_FOLLOWTHROUGH = 5;

    private static final String DEV_INFO_KEY = "DevInfoScreen.DevInfo";

    /**
     * The page is held weakly, so a late network response does not keep it from being garbage
     * collected. It is null until onShow runs, and every response handler checks for both cases.
     */
    private WeakReference<PageController> host;

    private PendingActionsDto pendingActionsDto;

    private UserInfoVO userInfoVO;

    /**
     * Tap counter and the time its current sequence started. The start time is 0 at first, so the
     * first tap always falls into the reset branch.
     */
    private int versionClickCounter;
    private long versionClickLastClick;

    private DevInfo info;
    private DeviceStatusDto deviceStatusDto;

    /**
     * Only the DevInfo snapshot is saved. Device status, pending actions and user info are not
     * stored and stay empty on a screen rebuilt from this bundle, because that constructor sends
     * no requests.
     */
    @Override
    public void saveScreenState(Bundle outState) {
        outState.putParcelable(DEV_INFO_KEY, info);
    }

    /**
     * Restores the DevInfo only and leaves every other field at its default.
     */
    private DevInfoScreen(Bundle savedState) {
        info = savedState.getParcelable(DEV_INFO_KEY);
    }

    public DevInfoScreen(AppVersion appVersion, SkyPreferences skyPreferences, UserSessionDto userSessionDto, AcetraxHeaderData acetraxHeaderData){
        DevToolsInspector devToolInspector = mainApp().getDevToolsInspector();

        String apiVersion = devToolInspector.getApiVersion();
        String apiBuildDate = "";
        // The pattern needs three non-empty pieces split by '|'. Because .+ can also match '|', a
        // value such as "a|b|c|d" passes too: the split gives four parts, the version becomes
        // "a|c", the build date becomes "b" and "d" is dropped. Values that don't match are shown
        // unchanged with an empty build date.
        if (!TextUtils.isEmpty(apiVersion) && apiVersion.matches("^.+[|].+[|].+$")) {
            String[] apiVersionParts = apiVersion.split("[|]");

            // The middle part is the build date; the outer parts form the shown version
            apiVersion = apiVersionParts[0] + "|" + apiVersionParts[2];
            apiBuildDate = apiVersionParts[1];
        }

        // The environment is found by matching the boot URL against the known list, and the shop
        // by matching the API key within that environment.
        String baseUrl = EnvironmentHelper.getEnviromentBootUrl();
        String apiKey = EnvironmentHelper.getEnviromentApiKey();

        List<Environment> environmentList = EnvironmentHelper.getEnvironmentsList(mainAppContext());

        Environment environment = EnvironmentHelper.getEnvironment(environmentList, baseUrl);

        Shop shop = null;
        if (environment != null) {
            shop = EnvironmentHelper.getShop(environment, apiKey);
        }

        // Both names fall back to the customEnv string, the shop name also whenever no environment
        // matched.
        String environmentName = environment != null ? environment.getName() : mainAppContext().getString(R.string.customEnv);
        String shopName = shop != null ? shop.getName() : mainAppContext().getString(R.string.customEnv);



        // The out-of-locale value is "Yes" or "No" only when the session and its content are
        // present; otherwise it is an empty string.
        info = DevInfo.Builder.anDevInfo()
                .appVersion(appVersion.getVersionName())
                .apiVersion(apiVersion)
                .apiBuildDate(apiBuildDate)
                .apiEnvironment(environmentName)
                .deviceId(acetraxHeaderData.androidID)
                .deviceUserAgent(String.format("Android/%s", acetraxHeaderData.version))
                .deviceHardware(String.format("%s - %s - %s", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT))
                .userProfileId(skyPreferences.getString("profileId", null))
                .userProfileUsername(skyPreferences.getString("username", ""))
                .userProfileEmail(skyPreferences.getString("user_email",null))
                .userOutOfLocale(userSessionDto != null && userSessionDto.getContent() != null ? (userSessionDto.getContent().getOutOfLocale() ? "Yes" : "No") : "")
                .configApiKey(acetraxHeaderData.apiKey)
                .configBaseUrl(skyPreferences.getString("endpointMenu", ""))
                .configShopKey(devToolInspector.getShopId())
                .configSkyIdUrl(skyPreferences.getString("authorize", ""))
                .configShopName(shopName)
                .labelVersion(String.valueOf(dynamicLabelsChecker().getVersionNumber()))
                .build();

        RequestQueue requestQueue = requestQueue();

        // The three requests run independently and their responses may arrive in any order
        // relative to each other and to onShow.
        doDeviceStatusRequest();

        new GetPendingActions(skyUrlProvider().pendingActionsUrl(),
                requestQueue(),
                getPendingActionsRequestFactory(objectMapper(),
                        authenticatedHeaderProvider(),
                        CacheStrategyModule.lowPriorityCacheStrategy())).execute(this::handlePendingActionsSuccess, volleyError -> handlePendingActionsFailed());

        // Stores the user info first, so a later onShow can apply it even if no page is attached
        // now.
        Response.Listener<UserInfoVO> successListener = userInfoVO1 -> {
            this.userInfoVO = userInfoVO1;

            PageController page = host != null ? host.get() : null;
            if (page != null) {
                setUserInfo(page);
            }
        };

        // User info errors are ignored, and the profile name keeps the value taken from
        // preferences.
        Response.ErrorListener errorListener = volleyError -> {};

        requestQueue.add(userInfoRequestFactory().createRequest(skyUrlProvider().skyUserInfoUrl(), successListener, errorListener));
    }

    /**
     * On success the device status also updates the shared preferences before it is stored and
     * shown. Errors are ignored and leave the status field blank.
     */
    private void doDeviceStatusRequest() {
        new GetDeviceStatus(skyUrlProvider().deviceStatusUrl(),
                requestQueue(),
                GetDeviceStatus.getGetDeviceStatusRequestFactory(objectMapper(),
                        authenticatedHeaderProvider(),
                        CacheStrategyModule.lowPriorityCacheStrategy())).execute(
                deviceStatusDto1 -> {
                    DeviceStatusUpdateSkyPreferencesData.populateSkyPreferencesWithDeviceStatusInfo(deviceStatusDto1);

                    deviceStatusDto = deviceStatusDto1;

                    PageController page = host != null ? host.get() : null;
                    if (page != null) {
                        setDeviceStatus(page);
                    }
                }, volleyError -> {});
    }

    /**
     * Stores the result and renders it at once if a page is attached; otherwise onShow renders it
     * later.
     */
    public void handlePendingActionsSuccess(final PendingActionsDto pendingActionsDto) {
        this.pendingActionsDto = pendingActionsDto;

        PageController page = host != null ? host.get() : null;
        if(page != null){
            setPendingActions(page);
        }
    }

    public void handlePendingActionsFailed() {
    }

    @Override
    public void onShow(final PageController pageController) {
        // The host must be set before any later response arrives, so that response handlers can
        // reach this page.
        host = new WeakReference<>(pageController);

        pageController.setContentView(R.layout.activity_dev_info);

        initializeToolbar(pageController);

        View devInfoContentView = pageController.findViewById(R.id.dev_info_content);
        Object list = devInfoContentView.getParent();

        // Assumes the content view's parent has margin layout params and pushes it down by a fixed
        // top margin of 155 pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ((ViewGroup) list).getLayoutParams();
        layoutParams.setMargins(0, 155, 0, 0);

        ((SkyTextView) pageController.findViewById(R.id.txt_app_version)).setText(info.getAppVersion());
        ((SkyTextView) pageController.findViewById(R.id.txt_api_version)).setText(info.getApiVersion());
        ((SkyTextView) pageController.findViewById(R.id.txt_api_build_date)).setText(info.getApiBuildDate());
        ((SkyTextView) pageController.findViewById(R.id.txt_api_enviroment)).setText(info.getApiEnvironment());
        ((SkyTextView) pageController.findViewById(R.id.txt_app_label_version)).setText(info.getLabelVersion());

        ((SkyTextView) pageController.findViewById(R.id.txt_device_id)).setText(info.getDeviceId());
        ((SkyTextView) pageController.findViewById(R.id.txt_device_hardware)).setText(info.getDeviceHardware());
        ((SkyTextView) pageController.findViewById(R.id.txt_user_agent)).setText(info.getDeviceUserAgent());

        // Repeated quick taps on the device id report the obfuscation test result
        pageController.findViewById(R.id.txt_device_id).setOnClickListener(view -> {
            // The 3-second window is measured from the first tap of a sequence, because the start
            // time is only reset here or after a trigger. For example, taps at 0, 500, 1000, 1500
            // and 2000 ms count 1 to 5 and the fifth one fires. A tap at 3500 ms would instead
            // start a new count.
            if (System.currentTimeMillis() - versionClickLastClick < 3000L) {
                versionClickCounter++;
                if (versionClickCounter >= INFO_SCREEN_CLICK_TIMES_FOLLOWTHROUGH) {
                    FirebaseEventLogger.logNonFatal(new SecurityException("DevInfoCrash :: " + DummyClass.runTest()));
                    skyToaster().toastSuccessMessage(Boolean.toString(DummyClass.isObfuscated()));
                    versionClickLastClick = System.currentTimeMillis();
                    // The tap that fires counts as the first tap of the next sequence, so four
                    // more quick taps fire again.
                    versionClickCounter = 1;
                }
            } else {
                versionClickLastClick = System.currentTimeMillis();
                this.versionClickCounter = 1;
            }
        });

        // Replays responses that arrived before the page existed, and only those that arrived.
        if (deviceStatusDto != null) {
            setDeviceStatus(pageController);
        }

        if (pendingActionsDto != null) {
            setPendingActions(pageController);
        }

        ((SkyTextView) pageController.findViewById(R.id.txt_user_profile_name)).setText(info.getUserProfileUsername());
        // The username from preferences was set on the line above. It is overwritten here only
        // when the user info response has already arrived, so this order decides which name is
        // shown.
        if (userInfoVO != null) {
            setUserInfo(pageController);
        }
        ((SkyTextView) pageController.findViewById(R.id.txt_user_profile_id)).setText(info.getUserProfileId());
        ((SkyTextView) pageController.findViewById(R.id.txt_user_profile_email)).setText(info.getUserProfileEmail());
        ((SkyTextView) pageController.findViewById(R.id.txt_user_out_of_locale)).setText(info.getUserOutOfLocale());

        ((SkyTextView) pageController.findViewById(R.id.txt_config_baseurl)).setText(info.getConfigBaseUrl());
        ((SkyTextView) pageController.findViewById(R.id.txt_config_shopname)).setText(info.getConfigShopName());
        ((SkyTextView) pageController.findViewById(R.id.txt_config_shopkey)).setText(info.getConfigShopKey());
    }

    /**
     * Expects deviceStatusDto and its content to be non-null; both callers check only the DTO
     * itself. The lock flag is shown through the localized yes or no string.
     */
    private void setDeviceStatus(PageController pageController) {
        ((SkyTextView) pageController.findViewById(R.id.txt_device_status)).setText(MainAppModule.resources()
                .getLocalizedString(R.string.devToolsDeviceStatusValue,
                    arg(R.string.usedDevicesKey, deviceStatusDto.getContent().getUsed()),
                    arg(R.string.availableDevicesKey, deviceStatusDto.getContent().getAvailable()),
                    arg(R.string.maximumDevicesKey, deviceStatusDto.getContent().getMaximum()),
                    arg(R.string.changesDevicesKey, deviceStatusDto.getContent().getRemainingDeviceChanges()),
                    arg(R.string.lockedDeviceKey, MainAppModule.resources().getString(deviceStatusDto.getContent().isCurrentIsLocked() ? R.string.txtYes : R.string.txtNo))
                )
        );
    }

    /**
     * Joins one localized entry per action with no separator beyond what the entry format
     * supplies. An empty action list clears the field to an empty string.
     */
    private void setPendingActions(PageController pageController) {
        String pendingActions = "";
        for (PendingActionsModel action : pendingActionsDto.getContent().getPendingActions()) {
            pendingActions += MainAppModule.resources()
                    .getLocalizedString(R.string.devToolsPendingActionsEntry,
                            arg(R.string.pendingActionKey, action.getAction()),
                            arg(R.string.pendingActionStatusKey, action.getStatus())
                    );
        }

        ((SkyTextView) pageController.findViewById(R.id.txt_config_pending_actions)).setText(pendingActions);
    }

    /**
     * Replaces the preference-based username with the one from the user info response.
     */
    private void setUserInfo(PageController pageController) {
        ((SkyTextView) pageController.findViewById(R.id.txt_user_profile_name)).setText(userInfoVO.getUsername());
    }


    private void initializeToolbar(PageController pageController) {

        View toolbarLayout = pageController.findViewById(R.id.toolbar_include);

        Toolbar toolbarView = (Toolbar) toolbarLayout.findViewById(R.id.toolbar);

        // The top-bar drawable is applied to the included layout, and the title is set through the
        // dev admin setup.
        toolbarLayout.setBackgroundDrawable(pageController.getResources().getDrawable(R.drawable.top_bar_color));
        toolbarView.setupDevAdminToolbar(mainApp().getResources().getString(R.string.devToolInfo));

        toolbarView.setToolbarClickListener(action -> {
            // Only CLOSE is handled, by asking the dispatcher to close the page; other toolbar
            // actions do nothing.
            switch (action) {
                case CLOSE:
                    ctaDispatcher.fireClosePage();
                    break;
            }
        });
    }
}
