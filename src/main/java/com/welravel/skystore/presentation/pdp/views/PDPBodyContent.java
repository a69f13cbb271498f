/*
 * Shows the body of a product page: synopsis, guidance, cast, director and genre flows, warnings,
 * a download button and a remote download link. updateData loads the navigation menu, and on
 * success or on error it fills the flows and the synopsis, using a genre template taken from the
 * menu when there is one. setActionsState works out the entitlement state, then shows or hides the
 * download button, the warning text and the remote download link, and registers this view for
 * download progress under the entitlement's asset id. Attaching to and detaching from the window
 * adds and removes that registration, and the progress callbacks refresh the download button's
 * label.
 */
package com.welravel.skystore.presentation.pdp.views;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.AssetWarningController;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.listener.OnViewCollapseListener;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.download.DrmDownloadObservable;
import com.welravel.skystore.core.model.download.OnDownloadProgressListener;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.download.DrmDownloadBroadcasterModule;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.util.TextFlowGenerator;
import com.welravel.skystore.core.view.widget.DownloadWidget;
import com.welravel.skystore.core.view.widget.ExpandingSynopsisView;
import com.welravel.skystore.core.view.widget.SkyFlowLayout;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.catalog.OfferModel;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.pdp.listeners.OnPdpDetailsActionListener;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.List;

/**
 * Acts as its own click handler for the remote download label and as a download progress listener
 * for the asset it registers under.
 */
public class PDPBodyContent extends LinearLayout implements View.OnClickListener, OnDownloadProgressListener {
    private ViewGroup container;
    private SkyFlowLayout genresFlow;
    private SkyFlowLayout directorsFlow;
    private SkyFlowLayout castFlow;
    private TextView txtGenres;
    private TextView txtCast;
    private TextView txtDirectors;
    private TextView txtRRD;
    private TextView txtWarning;
    private TextView txtInfo;
    private ExpandingSynopsisView expandingSynopsisLayout;
    private TextView txtSingleMovieSynopsis;
    private TextView txtSingleMovieGuidance;
    private TextView hdCompatibilityContainer;
    private DownloadsRepository downloadsRepository;
    private DownloadWidget btnDownload;
    /**
     * Source of progress events; this view adds itself under an asset id and must remove itself
     * under the same id.
     */
    private DrmDownloadObservable downloadObservable;
    // The id this view listens to download progress under, or null while it listens to none.
    private String downloadAssetId;
    private SkyResources skyResources;
    private EntitlementStateBuilder entitlementStateBuilder;
    private OnPdpDetailsActionListener pdpDetailsActionListener;
    private View castContainer;
    private View directorsContainer;
    private View genresContainer;
    /**
     * Kept from the last setActionsState call so that a tap on the remote download label can open
     * these options with the title.
     */
    private List<RemoteDownloadOption> remoteDownloadOptions;
    private String title;

    public PDPBodyContent(Context context) {
        this(context, null, 0);
    }

    public PDPBodyContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDPBodyContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors reach this one, so init runs exactly once per view.
        init(context);
    }

    private void init(Context context) {
        // The layout must be inflated before any findViewById below, or those lookups would find
        // nothing.
        inflate(context, R.layout.pdp_body_content, PDPBodyContent.this);
        skyResources = MainAppModule.resources();
        downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
        downloadObservable = DrmDownloadBroadcasterModule.drmDownloadObservable();
        entitlementStateBuilder = EntitlementStateBuilderModule.entitlementStateBuilder();

        container = (ViewGroup) findViewById(R.id.container);
        castContainer = findViewById(R.id.pdp_cast_container);
        directorsContainer = findViewById(R.id.pdp_directors_container);
        genresContainer = findViewById(R.id.pdp_genres_container);
        txtGenres = (TextView) container.findViewById(R.id.txt_genres);
        txtCast = (TextView) container.findViewById(R.id.txt_cast);
        txtDirectors = (TextView) container.findViewById(R.id.txt_directors);

        genresFlow = (SkyFlowLayout) container.findViewById(R.id.genres_flow);
        directorsFlow = (SkyFlowLayout) container.findViewById(R.id.directors_flow);
        castFlow = (SkyFlowLayout) container.findViewById(R.id.cast_flow);

        expandingSynopsisLayout = (ExpandingSynopsisView) findViewById(R.id.expanding_synopsis);

        txtWarning = (TextView) findViewById(R.id.txt_warning);
        txtSingleMovieSynopsis = (TextView) findViewById(R.id.txt_single_movie_synopsis);
        txtSingleMovieGuidance = (TextView) findViewById(R.id.txt_single_movie_guidance);
        hdCompatibilityContainer = (TextView) findViewById(R.id.single_hd_compatibility_container);

        txtRRD = (TextView) findViewById(R.id.txt_rrd_to_main);
        btnDownload = (DownloadWidget) findViewById(R.id.download_widget);
        txtInfo = (TextView) findViewById(R.id.txt_info);

        // The span's lambda reads pdpDetailsActionListener when the link is tapped, not when the
        // text is built, so a listener set later is the one called.
        setHdCompatibilityContainer();
        txtRRD.setOnClickListener(this);
    }

    private void setHdCompatibilityContainer() {
        hdCompatibilityContainer.setText(skyResources.getLocalizedSpannableString(
                R.string.compatibleDevicesHD,
                SkyLocalization.spanArg(R.string.compatibleDevicesLink,
                        () -> pdpDetailsActionListener.onCompatibleDevicesClicked())
        ));
        // Without a link movement method, the clickable span in the text would not react to taps.
        hdCompatibilityContainer.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setPdpDetailsActionListener(OnPdpDetailsActionListener pdpDetailsActionListener) {
        this.pdpDetailsActionListener = pdpDetailsActionListener;
        // The same listener is passed to the expanding synopsis, so both synopsis layouts report
        // to one place.
        expandingSynopsisLayout.setOnPdpDetailsActionListener(pdpDetailsActionListener);
    }

    public void setViewCollapseListener(OnViewCollapseListener viewCollapseListener) {
        expandingSynopsisLayout.setOnCollapse(viewCollapseListener);
    }

    public void setDownloadListener(DownloadWidget.Listener downloadListener) {
        btnDownload.setListener(downloadListener);
    }

    public void updateData(final ProgrammeDetailsWrapperVO programmeDetails, NavigationController navigationController, final ContentType contentType, final TextFlowGenerator textFlowGenerator) {

        // Both the success and the error callback lead to the same handler; on error it gets a
        // null menu, so the template stays absent but the flows and synopsis are still filled.
        navigationController.loadNavigation(menuContent -> handleLoadMenuContent(menuContent, programmeDetails, navigationController, contentType, textFlowGenerator),
                error -> handleLoadMenuContent(null, programmeDetails, navigationController, contentType, textFlowGenerator));

    }

    private void handleLoadMenuContent(MenuContentVO menuContent, final ProgrammeDetailsWrapperVO programmeDetails,
                                       NavigationController navigationController, final ContentType contentType,
                                       final TextFlowGenerator textFlowGenerator) {
        Optional<Template> template = Optional.absent();
        if(menuContent != null) {
            // The template comes from the menu child that matches the content type's navigation
            // id.
            template = navigationController.getFilter(MenuItemVO.getChild(menuContent.getMenu(), contentType.getNavId()));
        }
        textFlowGenerator.generateCastFlow(getContext(), programmeDetails.getMetaData().getCast(), castFlow, castContainer, txtCast);
        textFlowGenerator.generateDirectorsFlow(getContext(), programmeDetails.getMetaData().getDirectors(), directorsFlow, directorsContainer, txtDirectors);
        // Only the genre flow uses the catalog section and template; cast and directors are built
        // from the names alone.
        textFlowGenerator.generateGenreFlow(getContext(), programmeDetails.getMetaData().getGenres(), genresFlow, genresContainer, txtGenres, programmeDetails.getCoreData().getCatalogSectionType(), template);

        setSynopsis(programmeDetails, textFlowGenerator, template);
    }

    public void setActionsState(ProgrammeDetailsWrapperVO programmeDetails, EntitlementVO entitlement, OfferModel currentOffer, OfferModel outOfBundleOffer,
                                List<RemoteDownloadOption> remoteDownloadOptions, UserSessionDto userSession, Optional<UserOptionsContent> userOptions) {

        EntitlementStateVO entitlementState = entitlementStateBuilder.getState(entitlement, currentOffer, outOfBundleOffer);
        // The info text starts hidden on every call, and nothing in this class makes it visible
        // again.
        hideDownloadStatus();

        if (entitlementState.isRented() && programmeDetails.getCoreData().getAssetTypeVal() == AssetType.Programme
                && programmeDetails.getCoreData().getCatalogSectionType() == CatalogSectionType.Movies
                && !entitlementState.isUnavailableInLocale() && !entitlementState.isUnavailableOnDevice()) {
            txtInfo.setVisibility(GONE);
        }

        // A null or empty options list hides the remote download link.
        final boolean showRRDOption = remoteDownloadOptions != null && !remoteDownloadOptions.isEmpty();
        txtRRD.setVisibility(showRRDOption ? View.VISIBLE : View.GONE);
        this.remoteDownloadOptions = remoteDownloadOptions;
        this.title = programmeDetails.getCoreData().getTitle();

        setDownload(entitlementState, programmeDetails, entitlement, userSession, userOptions);

    }

    private void setDownload(EntitlementStateVO entitlementState, ProgrammeDetailsWrapperVO programmeDetails, EntitlementVO entitlement, UserSessionDto userSession, Optional<UserOptionsContent> userOptions) {
        // With no entitlement there is nothing to look up, so the download is null and the button
        // label treats it as no download.
        DrmDownload download = entitlement != null ? downloadsRepository.getDownloadForId(entitlement.getAssetId()) : null;

        // The button shows only for programmes or episodes that have an entitlement, a state that
        // allows download and a secure app; otherwise it is hidden.
        if (this.hasContent(programmeDetails) && entitlement != null && entitlementState.canDownload()
                && MainAppModule.mainApp().isSecure()) {

            btnDownload.setLabel(download);
            btnDownload.setVisibility(View.VISIBLE);
        } else {
            btnDownload.setVisibility(View.GONE);
        }
        // The warning is worked out whether or not the download button is shown.
        setTextWarning(programmeDetails, entitlementState, download, userSession, userOptions, entitlement);

        // Registration for progress checks only canDownload and the entitlement. It happens even
        // when the button stays hidden because of asset type or an insecure app. It holds while
        // the view is in the window.
        if (entitlementState.canDownload() && entitlement != null) {
            downloadAssetId = entitlement.getAssetId();
            downloadObservable.addDownloadProgressListener(downloadAssetId, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that was detached and then attached again registers once more under the id stored
        // by the last setActionsState call.
        if (downloadAssetId != null) {
            downloadObservable.addDownloadProgressListener(downloadAssetId, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The observable keeps no page that has left the window.
        if (downloadAssetId != null) {
            downloadObservable.removeDownloadProgressListener(downloadAssetId, this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only programmes and episodes count as downloadable content; box sets, franchises and other
     * types return false.
     */
    public boolean hasContent(ProgrammeDetailsWrapperVO detailsVO) {
        return (detailsVO.getCoreData().getAssetTypeVal() == AssetType.Programme || detailsVO.getCoreData().getAssetTypeVal() == AssetType.Episode);
    }

    public void hideDownloadStatus() {
        txtInfo.setVisibility(GONE);
    }

    /**
     * Gets warning for non entitlement states and sets it to its view.
     *
     * @param details     ProgrammeDetailsWrapperVO
     * @param stateVO     EntitlementStateVO
     * @param download    DrmDownload
     * @param userSession UserSessionDto
     */
    private void setTextWarning(ProgrammeDetailsWrapperVO details, EntitlementStateVO stateVO, DrmDownload download, UserSessionDto userSession, Optional<UserOptionsContent> userOptions, EntitlementVO entitlement) {
        AssetWarningController warningController = new AssetWarningController();
        // The warning controller chooses one warning from the details, the entitlement state, the
        // download, the session and the user options; the switch below only turns that warning
        // into text.
        AssetWarningController.AssetWarning warning = warningController.getWarning(details, stateVO, download, userSession, userOptions);

        switch (warning) {
            case OUT_OF_LOCALE:
                // An out-of-locale asset that was neither bought nor rented gets the CC0806
                // message, and one that was bought or rented gets C0806; each records its
                // analytics message before its text is shown.
                if (!stateVO.isPurchased() && !stateVO.isRented()) {
                    AnalyticsForErrorMessage.CC0806.setAnalyticsMessageForErrors();
                    makeVisibleAndSetText(txtWarning, AnalyticsForErrorMessage.CC0806.getMessage());
                } else {
                    AnalyticsForErrorMessage.C0806.setAnalyticsMessageForErrors();
                    makeVisibleAndSetText(txtWarning, AnalyticsForErrorMessage.C0806.getMessage());
                }
                break;
            case OUT_OF_MARKET:
                makeVisibleAndSetText(txtWarning, skyResources.getString(R.string.outOfMarket));
                break;
            default:
                // Any other warning, including none, hides the text, so a warning from an earlier
                // call does not linger.
                txtWarning.setVisibility(GONE);
                break;
        }
    }

    /**
     * Replaces the text only while a warning is already showing; when the warning is hidden,
     * nothing happens and no analytics message is recorded.
     */
    public void setRootMessage() {
        if (txtWarning.getVisibility() == VISIBLE) {
            AnalyticsForErrorMessage.CC1111.setAnalyticsMessageForErrors();
            makeVisibleAndSetText(txtWarning, AnalyticsForErrorMessage.CC1111.getMessage());
        }
    }

    private void setSynopsis(ProgrammeDetailsWrapperVO details, TextFlowGenerator textFlowGenerator, Optional<Template> template) {
        String guidance = details.getMetaData().getGuidance();
        String synopsis = details.getCoreData().getShortSynopsis();
        AssetType type = details.getCoreData().getAssetTypeVal();

        // Box sets use the expanding synopsis with cast, directors, genres, guidance and HD
        // details; franchises use it with the medium synopsis alone; every other type shows the
        // short synopsis as plain text.
        switch (type) {
            case Boxset:
                setBoxsetSynopsys(details, textFlowGenerator, guidance, synopsis, template);
                break;
            case Franchise:
                setFranchiseSynopsys(details);
                break;
            default:
                setDefaultSynopsys(details, guidance, synopsis);
                break;
        }
    }

    private void setFranchiseSynopsys(ProgrammeDetailsWrapperVO details) {
        expandingSynopsisLayout.initializeFranchise(details.getCoreData().getMediumSynopsis());
        showExpandingSynopsys();
    }

    private void setBoxsetSynopsys(ProgrammeDetailsWrapperVO details, TextFlowGenerator textFlowGenerator, String guidance, String synopsis, Optional<Template> template) {
        expandingSynopsisLayout.initialise(
                synopsis,
                details.getMetaData().getCast(),
                details.getMetaData().getDirectors(),
                details.getMetaData().getGenres(),
                guidance,
                textFlowGenerator,
                details.getMetaData().isAvailableInHD(),
                details.getCoreData().getCatalogSectionType(),
                template
        );
        showExpandingSynopsys();
    }

    private void showExpandingSynopsys() {
        expandingSynopsisLayout.setVisibility(View.VISIBLE);
        // The container holding the genre, cast and director flows is hidden while the expanding
        // synopsis is shown.
        container.setVisibility(View.GONE);
    }

    private void setDefaultSynopsys(ProgrammeDetailsWrapperVO details, String guidance, String synopsis) {
        txtSingleMovieSynopsis.setText(synopsis);
        txtSingleMovieSynopsis.setVisibility(View.VISIBLE);
        // A null or empty guidance hides its line; a value such as "strong language" is put into
        // the guidance pattern and shown.
        if (guidance != null && !guidance.isEmpty()) {
            txtSingleMovieGuidance.setText(skyResources.getString(R.string.guidance, guidance));
            txtSingleMovieGuidance.setVisibility(View.VISIBLE);
        } else {
            txtSingleMovieGuidance.setVisibility(View.GONE);
        }
        // The flow container is shown again here, reversing the hiding done for the expanding
        // synopsis.
        container.setVisibility(View.VISIBLE);
    }

    private void makeVisibleAndSetText(final TextView label, final String text) {
        label.setVisibility(VISIBLE);
        label.setText(text);
    }

    @Override
    public void onClick(View view) {
        // Acts only on taps from the HD compatibility view while it is visible and a listener is
        // set, and on the remote download label while it is visible (it is only while there are
        // remote download options), which opens those options. Any other view passed here is
        // ignored.
        if (view.getId() == R.id.single_hd_compatibility_container
                && view.getVisibility() == View.VISIBLE
                && pdpDetailsActionListener != null) {
            pdpDetailsActionListener.onCompatibleDevicesClicked();
        } else if (view.getId() == R.id.txt_rrd_to_main && view.getVisibility() == View.VISIBLE) {
            // Opens the remote download screen with the options and title stored by the last
            // setActionsState call.
            getContext().startActivity(NavigationController.getRRDActivityIntent(getContext(), remoteDownloadOptions, title));
        }
    }

    @Override
    public void onDownloadChanged(DrmDownload download) {
        // Each progress event replaces the button label with the download's current state.
        btnDownload.setLabel(download);
    }

    @Override
    public void onDownloadDeleted() {
        // A null label is the same no-download state that setDownload sets when there is no
        // entitlement.
        btnDownload.setLabel(null);
    }
}
