/*
 * Runs a server-driven queue of pending account actions (transaction and adult PIN setup, terms
 * acceptance, payment or MPP account setup, marketing permissions) before a purchase flow
 * continues, then reports the outcome to its caller through the activity result. It fetches the
 * list from the endpoint passed in the intent and dispatches one action at a time. The page's CTA
 * callbacks, network callbacks and onActivityResult all resume the loop by calling
 * handlePendingActionsSuccessCall again with the stored DTO. Actions already dispatched or failed
 * are tracked in two lists, so each pass picks the next unhandled action. When none remain, the
 * list is fetched once more from the generic pending-actions URL before the result is set.
 */
package com.welravel.skystore.presentation.PendingActions;

import android.content.Context;
import android.content.Intent;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.server.payment.ServerTransactionConfirmResponse;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.CreditCardDto;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.PendingActionsDto;
import com.welravel.skystore.models.PendingActionsModel;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.platform.content.StructuredContentDto;
import com.welravel.skystore.presentation.PendingActions.services.DoAcceptTermsRequest;
import com.welravel.skystore.presentation.PendingActions.services.DoMppRequest;
import com.welravel.skystore.presentation.PendingActions.services.DoPendingActionsRequest;
import com.welravel.skystore.presentation.PendingActions.services.PutCompletePayment;
import com.welravel.skystore.presentation.PendingActions.services.PutPendingActionIgnored;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.PutSetPinAdultService;
import com.welravel.skystore.services.PutSetPinService;
import com.welravel.skystore.services.platform.platform.GetPages;
import com.welravel.skystore.services.platform.user.details.PutUserPreferences;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java8.util.stream.StreamSupport;

public class PendingActionsController extends PageController<PendingActionPage> {

    public static final String PROTOCOL = "skystore://";
    public static final String MPP_COMPLETE = "skystore://mpp";
    public static final String MPP_FAIL = "skystore://fail";
    public static final String PARAM_ENDPOINT = "pdpEndpoint";
    public static final String PARAM_HAS_DW = "hasDigitalWallet";
    public static final String PARAM_IS_PRE_ORDER = "isPreOrder";
    public static final String PARAM_MARKETING_PENDING_ACTION_LINK = "marketingPendingActionLink";
    /**
     * Substring looked for in the Barclays callback URL; its presence alone decides whether
     * payment completion is sent to the server.
     */
    public static final String PARAM_COMPLETE_PAYMENT_SUCCESS = "AUTHORISED";
    /**
     * Substring of the launch endpoint; when present, payment setup and its failures go through a
     * dialog instead of proceeding silently.
     */
    private static final String PAYMENT_KEY = "payment";
    /**
     * Status value, compared ignoring case, that an action must carry to be consumed.
     */
    private static final String PARAM_PENDING = "pending";
    private String TAG = PendingActionsController.class.getSimpleName();

    /**
     * Latest response, kept so every later callback can resume the loop with the same list without
     * a new request.
     */
    private PendingActionsDto pendingActionsDto;
    /**
     * Action most recently dispatched; failure handlers and result handlers record this one as
     * failed, so it must be set before any of them run.
     */
    private PendingActionsModel currentPendingAction;
    /**
     * Set once the user ignores a non-terms action; together with a remaining mandatory action and
     * a current terms action it ends the loop early.
     */
    private boolean isPendingActionIgnored = false;
    /**
     * False on the first pass; allPendingActionsFinished refetches the list once, setting this,
     * and only on the second empty pass returns success.
     */
    private boolean canContinue = false;
    /**
     * Keeps back presses inert while the list is being fetched; cleared after an action has been
     * dispatched.
     */
    private boolean blockBackPressed = false;

    private SkyUrlProvider skyUrlProvider = SkyUrlProviderModule.skyUrlProvider();
    /**
     * Actions already dispatched; matched by action name, so one entry hides every action with the
     * same name.
     */
    private List<PendingActionsModel> alreadyProcessActions = new ArrayList<>();
    /**
     * Actions that failed or were ignored; any mandatory entry here turns the final result into a
     * failure.
     */
    private List<PendingActionsModel> failedPendingActions = new ArrayList<>();
    /**
     * Filled only by the marketing action and returned to the caller as an extra, or an empty
     * string when absent.
     */
    private Optional<HypermediaLink> acceptMarketingLink = Optional.absent();
    private SkyPreferences skyPreferences = SkyPreferencesModule.skyPreferences();

    public PendingActionsController(
            final NavigationController navigationController,
            final PendingActionPage screen,
            final ServicesProxy servicesProxy) {
        super(navigationController, screen, servicesProxy);
    }

    /**
     * Packs the three extras the controller reads later: the endpoint at start and in the payment
     * checks, the wallet and pre-order flags when choosing the payment dialog text.
     */
    public static Intent getNavigationIntent(final Context context, final String pdpEndpoint, final boolean hasDigitalWallet, final boolean isPreOrder) {
        return new Intent(context, PendingActionsController.class)
                .putExtra(PARAM_ENDPOINT, pdpEndpoint).putExtra(PARAM_HAS_DW, hasDigitalWallet)
                .putExtra(PARAM_IS_PRE_ORDER, isPreOrder);
    }

    /**
     * Default constructor used when the system creates the activity; wires the navigation
     * singleton, the page and the platform services proxy.
     */
    public PendingActionsController() {
        this(NavigationController.getInstance(), Module.pendingActionPage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    /**
     * Expects the launching intent to carry extras with the endpoint, as built by
     * getNavigationIntent.
     */
    @Override
    protected void onDisplayInitialScreen() {
        showTransparentPendingActionScreen(this);
        final String pdpEndpoint = getIntent().getExtras().getString(PARAM_ENDPOINT);
        startPendingActions(this, pdpEndpoint);
    }

    @Override
    protected void onSetupCTADispatcher() {
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {
            @Override
            public void onCancelOrBackPressed() {
                onBackPressed();
            }

            @Override
            public void onProblemsInflateWebView() {
                // A web view that cannot load counts as a failure of the current action, and the
                // loop moves on to the next one.
                failedPendingActions.add(currentPendingAction);
                handlePendingActionsSuccessCall(getPageController(), pendingActionsDto);
            }

            @Override
            public void onMppSetWithSuccess() {
                skyPreferences.addOrUpdateBoolean("mppAdded", true);
                handlePendingActionsSuccessCall(getPageController(), pendingActionsDto);
            }

            @Override
            public void onBarclaysCallback(final String url) {
                // Any URL lacking the success marker goes straight to the retry dialog without a
                // server call.
                if (url.contains(PARAM_COMPLETE_PAYMENT_SUCCESS)) {
                    final String endPoint = skyUrlProvider.getCompletePaymentAccountSetupEndpoint();
                    new PutCompletePayment(endPoint, url, RequestQueueModule.requestQueue(), PutCompletePayment.getRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider())).execute(
                            base -> {
                                // Marks in preferences that a payment account was added, then
                                // continues with the next action.
                                skyPreferences.addOrUpdateBoolean("mppAdded", true);
                                handlePendingActionsSuccessCall(getPageController(), pendingActionsDto);
                            },
                            error -> setBarclaysSetupFailed()
                    );
                } else {
                    setBarclaysSetupFailed();
                }
            }

            @Override
            public void onAcceptTermsAndConditions(Optional<HypermediaLink> link) {
                if (link.isPresent()) {
                    // The link's parameters become the request body for accepting the terms.
                    final Map parameters = link.get().getParameters().getValues();
                    getPageController().getServicesProxy().doAsyncTransaction(
                            new DoAcceptTermsRequest(link.get().getHRef(), parameters),
                            (controller, dto) -> handlePendingActionsSuccessCall(controller, pendingActionsDto),
                            (controller, error) -> handleAcceptTermsAndConditionsFailed());
                } else {
                    handleAcceptTermsAndConditionsFailed();
                }
            }

            @Override
            public void onCancelTermsAndConditions() {
                termsAndConditionsFailed();
            }

            @Override
            public void onCancelPinSetup() {
                onBackPressed();
            }

            @Override
            public void onValidatePins(String transactPin, String transactPinConfirm, String adultPin, RatingModel adultRating) {
                navigateToValidatePin(transactPin, transactPinConfirm, adultPin, adultRating);
            }

            @Override
            public void onCreditCardDismiss() {
                // Result code 68 is the same one allPendingActionsFinished uses when a mandatory
                // action failed.
                setResult(68);
                finish();
            }

            @Override
            public void onIgnorePendingAction() {
                ignorePendingActionRequest();
            }

            // Intentionally does nothing; the loop advances through the other callbacks.
            @Override
            public void onContinueButtonPress() {
            }
        }));
    }

    private static void showPinSetup(final PageController<PendingActionPage> pageController, final boolean isAdultPinSet) {
        pageController.getPage().displayPinSetupScreen(pageController, isAdultPinSet);
    }

    /**
     * Records the PIN action as failed; the dialog's request code 1032 makes onActivityResult call
     * onBackPressed, which goes on to ignore the current action.
     */
    private void handleTransactPinSerError(final PendingActionsController controller, final VolleyError volleyError) {
        failedPendingActions.add(currentPendingAction);
        triggerGenericErrorDialogBox(getPageController(), R.string.problemLoadingPageMessage, R.string.problemLoadingPageDetail, R.string.txtOk, 1032);
    }

    /**
     * An adult PIN is sent only when it is non-empty and the rating has an id; otherwise only the
     * transaction PIN counts as set and the loop continues.
     */
    private void handleTransactPinSetSuccess(final PendingActionsController pageController, final String adultPin, final RatingModel adultPinRating) {
        boolean isAdultPinSet = adultPin != null && !adultPin.isEmpty();

        if (isAdultPinSet && adultPinRating.getId() != null) {
            // The adult PIN request is chained after the transaction PIN succeeded; its failure
            // uses the same handler as a transaction PIN failure.
            getPageController().getServicesProxy().doAsyncTransaction(new PutSetPinAdultService(null, adultPin, true, adultPinRating.getId()),
                    (controller, dto) -> handleAdultPinSetSuccess((PendingActionsController) controller, dto),
                    (controller, error) -> handleTransactPinSerError((PendingActionsController) controller, error));

        } else {
            skyPreferences.addOrUpdateBoolean("transactPin", true);
            handlePendingActionsSuccessCall(this, pendingActionsDto);
        }
    }

    /**
     * The response is not inspected; reaching here is enough to mark the PIN as set.
     */
    private void handleAdultPinSetSuccess(final PendingActionsController controller, final ServerTransactionConfirmResponse response) {
        skyPreferences.addOrUpdateBoolean("transactPin", true);
        handlePendingActionsSuccessCall(this, pendingActionsDto);
    }

    private void handleAcceptTermsAndConditionsFailed() {
        failedPendingActions.add(currentPendingAction);
        triggerGenericErrorDialogBox(getPageController(), R.string.problemLoadingPageMessage, R.string.problemLoadingPageDetail, R.string.txtOk, 72);
    }

    /**
     * Blocks back presses until an action is dispatched; the request's success and error land in
     * the two handlers below.
     */
    private void startPendingActions(final PageController<PendingActionPage> pageController, final String url) {
        blockBackPressed = true;
        pageController.getServicesProxy().doAsyncTransaction(new DoPendingActionsRequest(url),
                (controller, dto) -> handlePendingActionsSuccessCall(controller, dto),
                (controller, error) -> handlePendingActionsErrorCall(controller, error));
    }

    /**
     * Central resume point: called after the initial fetch and after each action finishes, fails
     * or is ignored. A missing list, content or action list closes the screen without setting a
     * result.
     */
    private void handlePendingActionsSuccessCall(final PageController controller, final PendingActionsDto pendingActionsDto) {
        if (pendingActionsDto == null
                || pendingActionsDto.getContent() == null
                || pendingActionsDto.getContent().getPendingActions() == null) {
            Log.w(TAG, "processPendingActions: pendingActionsVO is null");
            finish();
            return;
        }
        this.pendingActionsDto = pendingActionsDto;
        // For example, with transactionPinSet, adultPinSet and acceptTandC all pending, the first
        // pass dispatches transactionPinSet and also marks adultPinSet done, so the next pass
        // returns only acceptTandC.
        List<PendingActionsModel> pendingActionsToConsume = getPendingActionsToConsume();
        if (pendingActionsToConsume.isEmpty()) {
            allPendingActionsFinished();
            return;
        }

        // Stops early only when all three hold: the user ignored an action, a mandatory action is
        // still unconsumed, and the current action is the terms action; otherwise the next action
        // is dispatched.
        if (!isPendingActionIgnored || !Optional.fromNullable(
                StreamSupport.stream(pendingActionsToConsume)
                        .filter(i -> i.getMandatory())
                        .findFirst().orElse(null)).isPresent() || !currentPendingAction.getAction().equalsIgnoreCase("acceptTandC")) {

            // Only the first pending action is handled; the next one follows once it completes
            for (PendingActionsModel pendingAction : pendingActionsToConsume) {
                currentPendingAction = pendingAction;
                String actionName = pendingAction.getAction();
                // The switch compares names exactly, while the filters elsewhere ignore case.
                switch (actionName) {
                    case "transactionPinSet":
                        alreadyProcessActions.add(pendingAction);
                        // Receives the whole remaining list so a pending adult PIN can be set up
                        // on the same screen.
                        processMandatoryTransactPin(pendingActionsToConsume);
                        break;
                    case "acceptTandC":
                        alreadyProcessActions.add(pendingAction);
                        processMandatoryAcceptTnC(pendingAction);
                        break;
                    case "setupMppAccount":
                    case "setupPaymentAccount":
                        alreadyProcessActions.add(pendingAction);
                        processMandatoryPaymentAccount(controller);
                        break;
                    case "acceptMarketingPermissions":
                        alreadyProcessActions.add(pendingAction);
                        processMarketingPendingAction(controller, pendingAction);
                        break;
                    default:
                        // This call re-enters the loop before the add below, so the action is
                        // listed twice; because the filter matches names, the duplicate changes
                        // nothing.
                        processMandatoryUnknownAction(controller, pendingAction);
                        alreadyProcessActions.add(pendingAction);
                        break;
                }

                // Dispatches only the first consumable action per pass; the next one waits for a
                // callback to re-enter this method.
                break;
            }
        } else {
            allPendingActionsFinished();
            return;
        }

        // Reached only after an action was dispatched; the empty and early-stop paths leave the
        // flag as it was.
        blockBackPressed = false;
    }

    /**
     * Shows no screen: it only stores the link for the caller and moves on.
     */
    private void processMarketingPendingAction(final PageController controller, final PendingActionsModel action) {
        acceptMarketingLink = HypermediaLink.findWithRelType(action.getLinks(), RelType.AcceptMarketingPermissions);
        handlePendingActionsSuccessCall(controller, pendingActionsDto);
    }

    /**
     * Any mandatory failure ends with result 68. Without one, the first call refetches the generic
     * pending-actions list and the second returns 69; both carry the marketing link extra.
     */
    private void allPendingActionsFinished() {

        Optional<PendingActionsModel> mandatoryFailedPendingAction = Optional.fromNullable(StreamSupport.stream(failedPendingActions)
                .filter(i -> i.getMandatory()).findFirst().orElse(null));
        Intent data = new Intent();
        data.putExtra(PARAM_MARKETING_PENDING_ACTION_LINK, acceptMarketingLink.isPresent() ? acceptMarketingLink.get().getHRef() : "");
        if (!mandatoryFailedPendingAction.isPresent()) {
            if (canContinue) {
                setResult(69, data);
                finish();
            } else {
                final String pendingActionUrl = skyUrlProvider.pendingActionsUrl();
                canContinue = true;
                startPendingActions(getPageController(), pendingActionUrl);
            }
        } else {
            setResult(68, data);
            finish();
        }
    }

    /**
     * Actions with no known handler are skipped without UI and the loop continues.
     */
    private void processMandatoryUnknownAction(final PageController controller, final PendingActionsModel pendingAction) {
        alreadyProcessActions.add(pendingAction);
        handlePendingActionsSuccessCall(controller, pendingActionsDto);
    }

    /**
     * When the launch endpoint mentions payment, a dialog asks the user first (request code 1034);
     * otherwise the payment request starts at once.
     */
    private void processMandatoryPaymentAccount(final PageController controller) {
        if (getIntent().getExtras().getString(PARAM_ENDPOINT).contains(PAYMENT_KEY)) {
            showDialogMPP(controller);
        } else {
            processMppRequest(controller);
        }
    }

    private void processMandatoryTransactPin(List<PendingActionsModel> pendingActions) {
        // Looks for an adult PIN action among the remaining ones; if found it is marked processed
        // here so the loop never dispatches it separately.
        Optional<PendingActionsModel> adultPinSetup = Optional.fromNullable(StreamSupport.stream(pendingActions).filter(item -> "adultPinSet".equalsIgnoreCase(item.getAction())).findFirst().orElse(null));
        boolean isAdultPinSet = false;
        if (adultPinSetup != null && adultPinSetup.isPresent()) {
            alreadyProcessActions.add(adultPinSetup.get());
            isAdultPinSet = true;
        }
        showPinSetup(getPageController(), isAdultPinSet);
    }

    /**
     * Falls back to an empty link when no structured-content link exists; the fetched page
     * bypasses the cache, and any error signs the user out.
     */
    private void processMandatoryAcceptTnC(final PendingActionsModel pendingAction) {
        final String termsUrl = HypermediaLink.findWithRelType(pendingAction.getLinks(), RelType.structuredContent).or(HypermediaLink.EMPTY).getHRef();
        new GetPages(termsUrl, RequestQueueModule.requestQueue(), GetPages.getGetPagesRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.noCacheStrategy())).execute(
                dto -> handleTermsAndConditionsSuccess(dto, pendingAction),
                error -> termsAndConditionsFailed()
        );
    }

    public void handleTermsAndConditionsSuccess(final StructuredContentDto dto, final PendingActionsModel pendingAction) {
        showTermsAndConditionScreen(this, dto, pendingAction);
    }

    /**
     * An unauthorized error closes the screen quietly; any other shows a dialog whose request code
     * 71 finishes with result 68.
     */
    private void handlePendingActionsErrorCall(final PageController controller, final VolleyError error) {
        if (!AuthenticationErrorHandler.isUnauthorizedError(error)) {
            triggerGenericErrorDialogBox(controller, R.string.pendingActionsErrorHeader, R.string.pendingActionsErrorBody, R.string.txtOk, 71);
        } else {
            finish();
        }
    }

    private void showTransparentPendingActionScreen(final PageController<PendingActionPage> pageController) {
        pageController.getPage().displayTransparentPendingActionsScreen(pageController);
    }

    private void showMppPendingActionScreen(final PageController<PendingActionPage> controller, final CreditCardDto dto) {
        // The page receives this controller rather than the passed one, as in the Barclays screen
        // below.
        controller.getPage().displayMppPendingActionScreen(getPageController(), dto);
    }

    private void showBarclaysActionScreen(final PageController<PendingActionPage> controller, final CreditCardDto dto) {
        controller.getPage().displayBarclaysPendingActionScreen(getPageController(), dto);
    }

    private void showTermsAndConditionScreen(final PageController<PendingActionPage> controller, final StructuredContentDto dto, final PendingActionsModel pendingAction) {
        controller.getPage().displayTermsAndConditionScreen(controller, dto, pendingAction);
    }

    /**
     * Dialog request codes from this class resume the flow here; most failure paths record
     * currentPendingAction before continuing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1032:
                onBackPressed();
                break;
            case 1034:
                // 61 and 62 are the two outcomes of the payment dialog: 61 starts the payment
                // request, 62 records failure and ends the whole loop.
                if (resultCode == 61) {
                    processMppRequest(this);
                } else if (resultCode == 62) {
                    failedPendingActions.add(currentPendingAction);
                    allPendingActionsFinished();
                }
                break;
            case 1042:
                // Request code 1042 records the current action as failed and resumes the loop.
                failedPendingActions.add(currentPendingAction);
                handlePendingActionsSuccessCall(this, pendingActionsDto);
                break;
            case 1046:
                // 75 and 76 are the result codes given to the two Barclays retry dialog buttons in
                // setBarclaysSetupFailed.
                if (resultCode == 75) {
                    processMppRequest(this);
                } else if (resultCode == 76) {
                    failedPendingActions.add(currentPendingAction);
                    handlePendingActionsSuccessCall(getPageController(), pendingActionsDto);
                }
                break;
            case 70:
                // Request code 70 comes from the payment-failure dialog; the action is already
                // recorded as failed, so this only resumes.
                handlePendingActionsSuccessCall(this, pendingActionsDto);
                break;
            case 71:
                setResult(68);
                finish();
                break;
            case 72:
                termsAndConditionsFailed();
                break;
            default:
                break;
        }
    }

    /**
     * Picks the dialog text from the two intent flags: pre-order uses the pre-order title with a
     * message depending on the wallet; otherwise a wallet gives the not-enough-funds pair; with
     * neither, the defaults stay.
     */
    private void showDialogMPP(final PageController pageController) {
        boolean isPreOrder = getIntent().getBooleanExtra(PARAM_IS_PRE_ORDER, false);

        final boolean hasDigitalWallet = getIntent().getBooleanExtra(PARAM_HAS_DW, false);
        int message = R.string.transactJourneyBodyNotDWMpp;
        int title = R.string.transactJourneyTitleNotDWMpp;

        if (isPreOrder) {
            title = R.string.transactJourneyPreOrderFundsTitle;
            message = hasDigitalWallet ? R.string.transactJourneyPreOrderFunds : R.string.transactJourneyPreOrdeNoDW;
        } else if (hasDigitalWallet) {
            title = R.string.transactJourneyNotEnoughFundsTitle;
            message = R.string.transactJourneyNotEnoughFundsMessage;
        }

        // The button offers changing payment details; the answer arrives in onActivityResult under
        // 1034.
        triggerGenericErrorDialogBox(pageController, title, message, R.string.accountChangeMppDetails, 1034);
    }

    /**
     * Back is treated as ignoring the current action, not as closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (blockBackPressed) return;
        ignorePendingActionRequest();
    }

    /**
     * Sets the transaction PIN first; the adult PIN and rating are carried into the success
     * handler for the second request.
     */
    private void navigateToValidatePin(final String transactPin, final String transactPinConfirm, final String adultPin, final RatingModel adultRating) {
        PutSetPinService request = new PutSetPinService(null, transactPin, transactPinConfirm, null);
        getPageController().getServicesProxy().doAsyncTransaction(request,
                (controller, dto) -> handleTransactPinSetSuccess((PendingActionsController) controller, adultPin, adultRating),
                (controller, error) -> handleTransactPinSerError((PendingActionsController) controller, error)
        );
    }

    /**
     * Prefers the setupPaymentAccount link, then the setupMppAccount link; with neither, the
     * action fails.
     */
    private void processMppRequest(final PageController pageController) {
        Optional<HypermediaLink> paymentLink = null;

        if (HypermediaLink.findWithRelType(currentPendingAction.getLinks(), RelType.setupPaymentAccount).isPresent()) {
            paymentLink = HypermediaLink.findWithRelType(currentPendingAction.getLinks(), RelType.setupPaymentAccount);
        } else if (HypermediaLink.findWithRelType(currentPendingAction.getLinks(), RelType.setupMppAccount).isPresent()) {
            paymentLink = HypermediaLink.findWithRelType(currentPendingAction.getLinks(), RelType.setupMppAccount);
        }

        if (paymentLink != null && paymentLink.isPresent()) {
            final String href = paymentLink.get().getHRef();
            new DoMppRequest(href, RequestQueueModule.requestQueue(), PostRequestFactoryModule.mppPostRequestFactory())
                    .execute(
                            dto -> handleMppSuccess(pageController, dto),
                            error -> handleMppFailed(this)
                    );
        } else {
            // With no link the passed controller is used, whereas a request error above passes
            // this controller.
            handleMppFailed(pageController);
        }
    }

    public void handleMppSuccess(final PageController controller, final CreditCardDto dto) {
        // A response with non-empty parameters goes to the Barclays screen, one without to the MPP
        // screen.
        if (dto.getContent().getParameters() != null && !dto.getContent().getParameters().getValues().isEmpty()) {
            showBarclaysActionScreen(controller, dto);
        } else {
            showMppPendingActionScreen(controller, dto);
        }
    }

    /**
     * Records the failure; the payment-endpoint case shows a dialog whose request code 70 resumes
     * the loop, other cases resume at once.
     */
    public void handleMppFailed(final PageController controller) {
        failedPendingActions.add(currentPendingAction);

        if (getIntent().getExtras() != null && getIntent().getExtras().getString(PARAM_ENDPOINT).contains(PAYMENT_KEY)) {
            triggerGenericErrorDialogBox(controller, R.string.problemLoadingPageMessage, R.string.problemLoadingPageDetail, R.string.txtOk, 70);
        } else {
            handlePendingActionsSuccessCall(this, pendingActionsDto);
        }
    }

    /**
     * With no current action, a non-fatal is logged and the flow ends: environments whose name
     * contains DE sign out, others go through the pending-actions error path. The terms action
     * cannot be ignored and signs the user out.
     */
    private void ignorePendingActionRequest() {
        if (currentPendingAction == null) {
            processCurrentPendingActionNonFatalWarning();
            final String environmentName = EnvironmentHelper.getActiveEnvironment(getPageController()).getName();
            if (environmentName.contains("DE")) {
                termsAndConditionsFailed();
            } else {
                handlePendingActionsErrorCall(getPageController(), new ParseError());
            }
            return;
        } else if (currentPendingAction.getAction().equalsIgnoreCase("acceptTandC")) {
            termsAndConditionsFailed();
            return;
        }

        Optional<HypermediaLink> ignoreLink = HypermediaLink.findWithRelType(currentPendingAction.getLinks(), RelType.actionignore);
        // Set before the request completes; the ignore request's outcome is never checked and does
        // not affect the flow.
        isPendingActionIgnored = true;

        if (ignoreLink.isPresent()) {
            new PutPendingActionIgnored(ignoreLink.get().getHRef(),
                    RequestQueueModule.requestQueue(), PutUserPreferences.getRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider()))
                    .execute(
                            successDto -> {
                            },
                            error -> {
                            });
        }
        // An ignored action counts as failed, so if it is mandatory the final result becomes 68.
        failedPendingActions.add(currentPendingAction);
        handlePendingActionsSuccessCall(getPageController(), pendingActionsDto);
    }

    /**
     * Builds a two-button error dialog: the primary retry button returns 75 and the secondary
     * not-now button returns 76, both under request code 1046.
     */
    private void setBarclaysSetupFailed() {
        ArrayList<DialogButtonVO> dialogButtons = new ArrayList<>();
        dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true).resultCode(75).label(getString(R.string.errorRetry)).build());
        dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(76).label(getString(R.string.setupBarclaysError_notNowButton)).build());
        final Intent dialogIntent = NavigationController.getSkyGenericDialogIntent(this, getString(R.string.setupBarclaysError_title), getString(R.string.setupBarclaysError_body), AlertType.ERROR, dialogButtons, 0);
        startActivityForResult(dialogIntent, 1046);
    }

    /**
     * Refusing or failing the terms signs the user out and closes the screen without setting a
     * result here.
     */
    private void termsAndConditionsFailed() {
        AccountManagerModule.skyAccountManager().signOut(true);
        finish();
    }

    /**
     * The request code chooses which onActivityResult branch handles the dialog's outcome.
     */
    private void triggerGenericErrorDialogBox(final PageController controller, int title, int body, int primaryAction, int requestCode) {
        controller.startActivityForResult(NavigationController.getSkyGenericDialogIntent(controller, title, body, primaryAction, AlertType.ERROR), requestCode);
    }

    /**
     * Requires pendingActionsDto and its content to be set; keeps actions that are pending, not
     * ignored and whose name was not already processed, in list order.
     */
    public List<PendingActionsModel> getPendingActionsToConsume() {
        List<PendingActionsModel> result = new ArrayList<>();
        final List<PendingActionsModel> pendingActions = pendingActionsDto.getContent().getPendingActions();
        if (pendingActions != null) {
            for (PendingActionsModel model : pendingActions) {
                if (model.getStatus().equalsIgnoreCase(PARAM_PENDING)
                        && !model.getIgnored()
                        && !StreamSupport.stream(alreadyProcessActions).filter(item -> item.getAction().equalsIgnoreCase(model.getAction())).findAny().isPresent()) {
                    result.add(model);
                }
            }
        }
        return result;
    }

    /**
     * Names the first null link in the DTO chain, or when none is null appends the list size, and
     * logs it as a non-fatal NullPointerException without throwing.
     */
    private void processCurrentPendingActionNonFatalWarning() {
        String nonFatalWarningMessage = "CurrentPendingActions is null! ";
        if (pendingActionsDto == null) {
            nonFatalWarningMessage = "PendingActionsDto is null!";
        } else if (pendingActionsDto.getContent() == null) {
            nonFatalWarningMessage = "PendingActionsDto.getContent is null!";
        } else if (pendingActionsDto.getContent().getPendingActions() == null) {
            nonFatalWarningMessage = "PendingActionsDto.getContent().getPendingActions() is null!";
        } else {
            nonFatalWarningMessage += "PendingActionListSize: " + String.valueOf(pendingActionsDto.getContent().getPendingActions().size());
        }

        FirebaseEventLogger.logNonFatal(new NullPointerException(nonFatalWarningMessage));
    }
}
