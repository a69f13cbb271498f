/*
 * Base fragment for the body of a programme details page. Data can arrive before or after the view
 * exists: showDetailsFragment and setState store their arguments in fields and call initContent
 * only once onViewCreated has set isInitiated, while onViewCreated itself calls initContent if
 * details are already there, so the content is filled whichever comes first. initContent pushes
 * the stored data into PDPBodyContent and the optional footer, then waits for a layout pass to
 * report the body's height to the host activity. Clicks from the body and footer become analytics
 * actions and navigation. The host activity is cast to ProgrammeDetailsActivity, so it must be
 * one.
 */
package com.welravel.skystore.presentation.pdp.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.activity.OnProgrammeDetailsLoadedListener;
import com.welravel.skystore.core.controller.activity.ProgrammeDetailsActivity;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.fragment.CompatibleDevicesDialogFragment;
import com.welravel.skystore.core.controller.listener.OnViewCollapseListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.dispatcher.listener.TemplateRequestListener;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.model.vo.client.enumeration.EntitlementType;
import com.welravel.skystore.core.model.vo.client.enumeration.PdpFlowItemType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.TextFlowGeneratorModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.util.TextFlowGenerator;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.pdp.controllers.DownloadController;
import com.welravel.skystore.presentation.pdp.listeners.AnchoringListener;
import com.welravel.skystore.presentation.pdp.listeners.OnCompatibleDevice;
import com.welravel.skystore.presentation.pdp.listeners.OnPdpDetailsActionListener;
import com.welravel.skystore.presentation.pdp.listeners.OnProgressBarUpdate;
import com.welravel.skystore.presentation.pdp.views.PDPBodyContent;
import com.welravel.skystore.presentation.pdp.views.PDPFooterView;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.List;

public abstract class BasePDPBodyFragment extends BaseFragment
        implements OnProgrammeDetailsLoadedListener, OnPdpDetailsActionListener, OnViewCollapseListener, OnCompatibleDevice {

    protected NavigationController navigationController;
    /**
     * A non-null value here is what lets onViewCreated fill the content when showDetailsFragment
     * ran first.
     */
    public ProgrammeDetailsWrapperVO details;
    public EntitlementVO entitlement;
    protected List<EntitlementType> entitlementTypes;
    protected AssetDetailModel assetDetailModel;
    public FavoriteAssetDto favoriteAssetDto;
    private UserSessionDto userSessionDto;
    protected Optional<UserOptionsContent> userOptions;
    protected PDPBodyContent pdpBodyContent;
    private PDPFooterView footerView;
    /**
     * Set at the end of view setup in onViewCreated; initContent reads pdpBodyContent without a
     * null check, so it runs only once this is true.
     */
    private boolean isInitiated;
    protected String endPoint;
    protected String paramCampaign;
    private OnProgressBarUpdate progressBarUpdateListener;
    private TextFlowGenerator textFlowGenerator;
    /**
     * This and vipOfferTVOD are set only by setState; until then initContent passes null for both.
     */
    protected OfferModel vipOfferEST;
    protected OfferModel vipOfferTVOD;
    private List<RemoteDownloadOption> remoteDownloadOptions;
    private SkyPreferences skyPreferences;
    /**
     * Tracks the synopsis state from the collapse and expand callbacks; read by subclasses, not in
     * this class.
     */
    protected boolean expanded;
    protected List<OfferModel> availableOffers;
    private AnchoringListener anchoringListener;
    protected DownloadController downloadController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here, before onViewCreated needs them for textFlowGenerator setup and content
        // updates.
        navigationController = NavigationController.getInstance();
        textFlowGenerator = TextFlowGeneratorModule.pdpTextFlowGenerator();
        skyPreferences = SkyPreferencesModule.skyPreferences();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both listeners are the host activity; the cast throws ClassCastException if the fragment
        // sits in any other activity.
        progressBarUpdateListener = (ProgrammeDetailsActivity) getActivity();
        downloadController = new DownloadController(getActivity(), getAnalyticsContext());

        anchoringListener = (ProgrammeDetailsActivity) getActivity();
        // The footer may be absent from a layout and every use checks for null; pdpBodyContent is
        // not checked, so layouts must contain it.
        footerView = (PDPFooterView) view.findViewById(R.id.pdp_footer);
        if (footerView != null) {
            footerView.setOnCompatibleDeviceListener(this);
        }
        pdpBodyContent = (PDPBodyContent) view.findViewById(R.id.pdp_body_content);
        pdpBodyContent.setPdpDetailsActionListener(this);
        pdpBodyContent.setViewCollapseListener(this);

        // Must happen before initContent, which passes textFlowGenerator to updateData.
        textFlowGenerator.initialize(this);

        isInitiated = true;
        // Arguments are required here; the endpoint and campaign are null if the keys are missing.
        Bundle bundle = getArguments();
        endPoint = bundle.getString("primaryEndpoint");
        paramCampaign = bundle.getString("campaignTracking");

        // Covers details delivered by showDetailsFragment before the view was created.
        if (details != null) {
            initContent();
        }
    }

    @Override
    public void showDetailsFragment(final AssetDetailModel assetDetailModel,
                                    final Optional<UserOptionsContent> userOptions,
                                    final ProgrammeDetailsWrapperVO details,
                                    final EntitlementVO entitlement,
                                    final List<EntitlementType> entitlementTypes,
                                    final UserSessionDto userSessionDto,
                                    final FavoriteAssetDto favoriteAssetDto) {

        this.details = details;
        this.userOptions = userOptions;
        this.entitlement = entitlement;
        this.entitlementTypes = entitlementTypes;
        this.assetDetailModel = assetDetailModel;
        this.userSessionDto = userSessionDto;
        this.favoriteAssetDto = favoriteAssetDto;

        // Before the view exists this only stores the data; onViewCreated fills the content later.
        if (isInitiated) {
            initContent();
        }
    }

    /**
     * Can run many times, once per data delivery after view creation; each run resets the body and
     * footer and registers a fresh height measurement.
     */
    private void initContent() {
        pdpBodyContent.updateData(details, navigationController, getFilterType(), textFlowGenerator);
        pdpBodyContent.setActionsState(details, entitlement, vipOfferEST, vipOfferTVOD, remoteDownloadOptions, userSessionDto, userOptions);
        if (footerView != null) {
            footerView.setData(assetDetailModel, userOptions, availableOffers);
        }
        // When the app is not secure the body also gets its root message.
        if (!MainAppModule.mainApp().isSecure()) {
            pdpBodyContent.setRootMessage();
        }
        updateBodySize();
    }

    @Override
    public void setState(final AssetDetailModel apiModel,
                         final ProgrammeDetailsWrapperVO details,
                         final EntitlementVO entitlement,
                         final OfferModel vipOfferEST,
                         final OfferModel vipOfferTVOD,
                         final List<OfferModel> availableOffers,
                         boolean vipUpgradeEnabled,
                         final AssetPlayable assetPlayable,
                         final List<RemoteDownloadOption> remoteDownloadOptions,
                         final Optional<UserOptionsContent> userOptions) {
        this.vipOfferEST = vipOfferEST;
        this.vipOfferTVOD = vipOfferTVOD;
        this.remoteDownloadOptions = remoteDownloadOptions;
        this.availableOffers = availableOffers;
        this.userOptions = userOptions;
        this.assetDetailModel = apiModel;

        // setState leaves details untouched, so the body is rebuilt with whatever details were
        // last delivered.
        if (isInitiated) {
            initContent();
        }
    }

    /**
     * An absent query starts a search with an empty string.
     */
    protected void startSearch(Optional<String> query) {
        getActivityOverride().triggerSearch(query.or(""), null);
    }


    @Override
    public void onDataClicked(String data, String resourceEndpoint, PdpFlowItemType pdpFlowItemType) {
        // A new analytics context per click; the action is tracked only after navigation has been
        // started.
        AnalyticsContext analyticsContext = getAnalyticsContext().newContext();
        analyticsContext.put(AnalyticDataKey.LINK_NAME, data)
                .put(AnalyticDataKey.ACTION, "meta");
        // Genre browses through a filter update, NavId opens browse for the content type named by
        // data, Directors searches tagged meta_director, and any other type searches tagged
        // meta_actor; NavId is tagged meta_genre too.
        if (pdpFlowItemType == PdpFlowItemType.Genre) {
            analyticsContext.put(AnalyticDataKey.LINK_AREA, "meta_genre");
            startBrowsingActivity(getFilterType(), data);
        } else if (pdpFlowItemType == PdpFlowItemType.NavId) {
            analyticsContext.put(AnalyticDataKey.LINK_AREA, "meta_genre");
            startActivity(NavigationController.getBrowseIntent(getActivityOverride(), ContentType.getInstance(data)));
        } else {
            if (pdpFlowItemType == PdpFlowItemType.Directors) {
                analyticsContext.put(AnalyticDataKey.LINK_AREA, "meta_director");
            } else {
                analyticsContext.put(AnalyticDataKey.LINK_AREA, "meta_actor");
            }
            startSearch(Optional.of(data));
        }
        analyticsContext.trackAction();

    }

    /**
     * Shows the progress bar until either callback hides it; the filter is updated with
     * getFilterType() while the intent uses the passed contentType, which callers here supply from
     * the same method.
     */
    private void startBrowsingActivity(ContentType contentType, String data) {
        final ContentType contentType1 = contentType;
        progressBarUpdateListener.onShowProgressBar();
        navigationController.updateFilter(getFilterType(), data, new TemplateRequestListener() {
            @Override
            public void onTemplateUpdated(Template template) {
                progressBarUpdateListener.onHideProgressBar();
                // Built with the application context rather than the activity. A page left before
                // the answer came has no activity to start it from, and starts nothing.
                if (isAdded()) {
                    startActivity(NavigationController.getBrowseIntent(MainAppModule.mainApp(), contentType1, template));
                }
            }

            @Override
            public void onTemplateUpdatedError() {
                progressBarUpdateListener.onHideProgressBar();
            }
        });
    }

    /**
     * Used both for the body update and for browse filtering; subclasses can override it to change
     * both.
     */
    public ContentType getFilterType() {
        return ContentType.FilterProgramme;
    }

    @Override
    public void clickCompatibleDevices() {
        onCompatibleDevicesClicked();
    }

    /**
     * Looks up an existing dialog by tag so repeated taps do not stack copies.
     */
    @Override
    public synchronized void onCompatibleDevicesClicked() {
        FragmentManager fm = getFragmentManagerOverride();
        Fragment prev = fm.findFragmentByTag(CompatibleDevicesDialogFragment.TAG);
        if (prev == null) {
            CompatibleDevicesDialogFragment.newInstance()
                    .show(fm, CompatibleDevicesDialogFragment.TAG);
        }
    }

    @Override
    public void onTermsAndConditionsClicked() {
        startActivity(NavigationController.getSettingsIntent(getActivity(), ContentType.SettingsTermsConditions));
    }

    @Override
    public void onViewCollapsed() {
        getAnalyticsContext().newContext()
                .put(AnalyticDataKey.LINK_AREA, "meta_synopsis")
                .put(AnalyticDataKey.LINK_NAME, "collapse synopsis")
                .trackAction();

        // The synopsis changed size, so the body height is measured again and reported.
        expanded = false;
        updateBodySize();
    }

    @Override
    public void onViewExpanded() {
        getAnalyticsContext().newContext()
                .put(AnalyticDataKey.LINK_AREA, "meta_synopsis")
                .put(AnalyticDataKey.LINK_NAME, "expand synopsis")
                .trackAction();

        // Same as collapse: the new state is stored and the body height remeasured.
        expanded = true;
        updateBodySize();
    }

    /**
     * Nothing is measured while the fragment has no view; otherwise the height is taken on the
     * next layout pass.
     */
    protected void updateBodySize() {
        final View view = getView();
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A ViewTreeObserver can go dead when the view is reattached; calls on a dead
                    // observer throw, so the listener acts only on a live one.
                    if (view.getViewTreeObserver().isAlive()) {
                        onBodySizeUpdated(view.getMeasuredHeight());
                        // Removed after the first report, so each updateBodySize call reports the
                        // height once.
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Forwards the measured height to the host activity; subclasses can override to adjust it
     * first.
     */
    protected void onBodySizeUpdated(int height) {
        anchoringListener.onBodyLoaded(height);
    }

    /**
     * Empty hook for subclasses.
     */
    public void refresh() {

    }

    public com.welravel.skystore.core.model.vo.client.enumeration.Action getInitialAction() {
        // Returns null when no action was passed; unlike clearInitialAction, this needs arguments
        // to be non-null.
        return (com.welravel.skystore.core.model.vo.client.enumeration.Action) getArguments().get("action");
    }

    /**
     * Removes the action and both asset ids from the fragment arguments and from the activity
     * intent, so neither source offers the initial action again; each source is skipped when null.
     */
    public void clearInitialAction() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.remove("action");
            arguments.remove("seasonAssetId");
            arguments.remove("itemAssetId");
        }
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                intent.removeExtra("action");
                intent.removeExtra("seasonAssetId");
                intent.removeExtra("itemAssetId");
            }
        }
    }
}
