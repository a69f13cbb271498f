/*
 * Shows an FAQ page made of a summary text and an expandable list of questions and answers,
 * fetched through a request dispatcher, with a delayed progress bar and an error panel.
 * onCreateView binds the views through initialize, then loadContent dispatches the request with
 * the fragment's arguments and schedules the progress bar. The dispatcher reports back to this
 * fragment as its listener, through onFaqDispatchFinished or onDispatchError. Both outcomes cancel
 * the pending progress task on the main-thread handler, so the bar appears only if loading
 * outlasts the configured delay. The error panel's retry and downloads buttons call back through
 * OnContentLoadErrorListener, and onDestroyView cancels outstanding requests.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.controller.listener.QuestionClickListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.dispatcher.RequestDispatcher;
import com.welravel.skystore.core.model.dispatcher.listener.FAQDispatcherListener;
import com.welravel.skystore.core.model.vo.client.HelpQuestionAnswerVO;
import com.welravel.skystore.core.model.vo.client.HelpSummaryVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.module.model.dispatcher.DispatcherModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.view.adapter.HelpQuestionsAdapter;

import java.util.List;

public class FAQFragment extends BaseFragment implements FAQDispatcherListener, OnContentLoadErrorListener, QuestionClickListener {

    /**
     * Argument keys. The whole bundle is handed to the dispatcher in loadContent, while TITLE is
     * read back here only for analytics.
     */
    public static final String PARAM_FAQ_ENDPOINT = "FAQ_ENDPOINT";
    public static final String PARAM_STRUCTURED_CONTENT_ENDPOINT = "STRUCTURED_CONTENT_ENDPOINT";
    private static final String PARAM_TITLE = "TITLE";

    private View progressBar;
    /**
     * Task that shows progressBar. It is kept so that the success and error paths can remove it
     * from the handler before it runs.
     */
    private Runnable progressRunnable;
    private View contentError;
    private TextView txtError;
    private TextView txtErrorDetail;
    private View goToDownloads;

    private final RequestDispatcher<FAQDispatcherListener> faqRequestDispatcher;
    private final Handler handler;
    private final SkyAccountManager skyAccountManager;
    private final DownloadsRepository downloadsRepository;
    private ExpandableListView listView;
    private TextView txtSummary;
    private QuestionClickListener questionClickListener;

    /**
     * Copies the structured-content link, the FAQ link and the label out of the menu item into the
     * arguments that loadContent later dispatches.
     */
    public static Fragment newInstance(final MenuItemVO menuItem) {
        final Fragment faqFragment = new FAQFragment();
        final Bundle arguments = new Bundle();
        arguments.putString(PARAM_STRUCTURED_CONTENT_ENDPOINT, menuItem.getLinkByRel(MenuItemLinkVO.REL.STRUCTURED_CONTENT));
        arguments.putString(PARAM_FAQ_ENDPOINT, menuItem.getLinkByRel(MenuItemLinkVO.REL.FAQ));
        arguments.putString(PARAM_TITLE, menuItem.getLabel());
        faqFragment.setArguments(arguments);
        return faqFragment;
    }

    /**
     * Android recreates fragments through a no-argument constructor, so this one takes the
     * dispatcher from DispatcherModule.
     */
    public FAQFragment() {
        this(DispatcherModule.faqRequestDispatcher());
    }

    /**
     * Only the dispatcher can be injected; the handler, account manager and downloads repository
     * always come from their modules.
     */
    public FAQFragment(final RequestDispatcher<FAQDispatcherListener> faqRequestDispatcher) {
        this.faqRequestDispatcher = faqRequestDispatcher;
        handler = HandlerModule.mainThreadHandler();
        skyAccountManager = AccountManagerModule.skyAccountManager();
        downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_faq, container, false);
        // Passes itself as both listeners, so retry and downloads land on this fragment and
        // question taps reach onQuestionClicked for analytics.
        initialize(view, this, this);
        // Runs on every view creation, so a recreated view fetches the content again.
        loadContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels in-flight requests so their callbacks do not update views from a destroyed view
        // hierarchy.
        faqRequestDispatcher.cancelAll();
    }

    @Override
    public void onDispatchError(final VolleyError volleyError, final Request<?> r) {
        // Only a NoConnectionError gets the offline message, which may offer downloads; any other
        // failure shows the generic message.
        if (volleyError instanceof NoConnectionError) {
            showOfflineError();
        } else {
            showGeneralError();
        }
    }

    @Override
    public void onFaqDispatchFinished(final HelpSummaryVO helpSummaryVO, final List<HelpQuestionAnswerVO> helpQuestionAnswerVOList) {
        populateSummary(helpSummaryVO);
        // The summary is always handled, and a null summary hides it. A null list leaves the list
        // view's adapter as it was.
        if (helpQuestionAnswerVOList != null) {
            populateQuestionAnswers(helpQuestionAnswerVOList);
        }
    }

    @Override
    public void goToDownloads() {
        startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));
    }

    /**
     * Also serves as the retry action. startProgress hides any error panel shown earlier and
     * re-arms the delayed bar.
     */
    @Override
    public void loadContent() {
        faqRequestDispatcher.dispatch(this, getArguments());
        startProgress();
    }

    @Override
    public void onQuestionClicked(String question) {
        // Tracks the tap with the page title from the arguments as section and link area, and the
        // question text as link name and FAQ title.
        String faqTitle = getArguments().getString(PARAM_TITLE);
        getAnalyticsContext().newContext()
                .put(AnalyticDataKey.SECTION_0, "faq")
                .put(AnalyticDataKey.SECTION_1, faqTitle)
                .put(AnalyticDataKey.LINK_AREA, faqTitle)
                .put(AnalyticDataKey.LINK_NAME, question)
                .put(AnalyticDataKey.FAQ_TITLE, question).trackAction();
    }

    /**
     * Must run before startProgress, populateSummary, populateQuestionAnswers or showError, since
     * they all dereference the views cached here.
     */
    public void initialize(final View view, final OnContentLoadErrorListener onContentLoadErrorListener, final QuestionClickListener questionClickListener) {
        this.questionClickListener = questionClickListener;
        listView = (ExpandableListView) view.findViewById(R.id.list_question_answer);
        txtSummary = (TextView) view.findViewById(R.id.txt_title);
        progressBar = view.findViewById(R.id.prg_faq);
        initializeContentErrorViews(view, onContentLoadErrorListener);
    }

    private void initializeContentErrorViews(final View view, final OnContentLoadErrorListener onContentLoadErrorListener) {
        contentError = view.findViewById(R.id.content_error);
        txtError = (TextView) view.findViewById(R.id.txt_error_message);
        txtErrorDetail = (TextView) view.findViewById(R.id.txt_error_detail);
        goToDownloads = view.findViewById(R.id.btn_downloads);
        view.findViewById(R.id.btn_retry).setOnClickListener(v -> onContentLoadErrorListener.loadContent());
        goToDownloads.setOnClickListener(v -> onContentLoadErrorListener.goToDownloads());
    }

    public void startProgress() {
        contentError.setVisibility(View.GONE);
        progressRunnable = () -> progressBar.setVisibility(View.VISIBLE);
        // The delay comes from an integer resource, read through listView's context, so listView
        // must already be bound.
        handler.postDelayed(progressRunnable, listView.getContext().getResources().getInteger(R.integer.show_pdp_progress_delay));
    }

    public void populateSummary(final HelpSummaryVO helpSummaryVO) {
        // Removes the pending task before hiding the bar, so it cannot make the bar visible again
        // after content arrives.
        handler.removeCallbacks(progressRunnable);
        progressBar.setVisibility(View.GONE);
        contentError.setVisibility(View.GONE);

        if (helpSummaryVO != null) {
            txtSummary.setVisibility(View.VISIBLE);
            // Parses the HTML, keeps only its plain text and trims it, which drops markup along
            // with leading or trailing whitespace such as newlines produced by block tags.
            txtSummary.setText(Html.fromHtml(helpSummaryVO.getValue()).toString().trim());
        } else {
            txtSummary.setVisibility(View.GONE);
        }
    }

    public void populateQuestionAnswers(final List<HelpQuestionAnswerVO> helpQuestionsAnswersVO) {
        handler.removeCallbacks(progressRunnable);
        progressBar.setVisibility(View.GONE);
        contentError.setVisibility(View.GONE);

        // Clears the default expand indicators and dividers. The adapter receives the question
        // listener set in initialize.
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        listView.setDivider(null);
        listView.setAdapter(new HelpQuestionsAdapter(listView, helpQuestionsAnswersVO, questionClickListener));
    }

    public void showOfflineError() {
        showError(R.string.errorCannotConnectToSkystore, R.string.genericANetworkConnectionIsRequired,
                skyAccountManager.isSignedIn() && downloadsRepository.hasDownloads());
    }

    public void showGeneralError() {
        // The generic error never offers the downloads button.
        showError(R.string.problemLoadingPageMessage, R.string.problemLoadingPageDetail, false);
    }

    private void showError(final int messageId, final int detailsId, final boolean hasDownloads) {
        handler.removeCallbacks(progressRunnable);
        txtError.setText(messageId);
        txtErrorDetail.setText(detailsId);
        progressBar.setVisibility(View.GONE);
        contentError.setVisibility(View.VISIBLE);
        goToDownloads.setVisibility(hasDownloads ? View.VISIBLE : View.GONE);
    }
}
