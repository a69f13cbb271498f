/*
 * Shows legal text in a TextView. The text comes either from a bundled asset file or from a
 * network request for the menu item's structured-content link, depending on the arguments set by
 * the two factory methods. onCreateView builds the views, then posts loadContentRunnable after the
 * settings pane animation time. loadContent then either renders the file at once or queues a
 * request. Its reply comes back through onResponse or onErrorResponse, which show the body or an
 * error panel. update turns the HTML into spans, with SkyTagHandler drawing list bullets and
 * numbers. onDestroyView cancels both the pending runnable and queued requests.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.BadUrlError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.TextItemVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.support.util.FileUtils;
import com.welravel.skystore.support.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.XMLReader;

public class LegalFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener<TextItemVO>, OnContentLoadErrorListener, View.OnClickListener
{

    /**
     * Argument bundle keys: the factory methods write them and loadContent reads them back, so
     * both sides must use these same constants.
     */
    private static final String PARAM_MENU_ITEM = "menuItem";
    private static final String PARAM_FROM_FILE = "fromFIle";
    private static final String PARAM_FILE_NAME = "fileUri";

    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<TextItemVO> requestFactory;
    /**
     * Runs loadContentRunnable after a delay; the same handler later removes it in onDestroyView.
     */
    private final Handler handler;

    /**
     * Kept in a field so that onDestroyView can pass the same instance to removeCallbacks.
     */
    private final Runnable loadContentRunnable = new Runnable() {
        @Override
        public void run() {
            loadContent();
        }
    };

    private View progress, goToDownloads, contentError;
    private TextView txtBody, txtError, txtErrorDetail;
    /**
     * Starts as NO_OP so that button clicks before initialize do nothing;
     * initializeContentErrorViews replaces it.
     */
    private OnContentLoadErrorListener onContentLoadErrorListener = OnContentLoadErrorListener.NO_OP;

     /**
     * Base constructor
     */
    public LegalFragment()
    {
        // Android recreates fragments through the public no-arg constructor, so in that path the
        // dependencies come from the module lookups here.
        this(
                RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.legalItemRequestFactory(),
                HandlerModule.mainThreadHandler());
    }

    /**
     * Constructor with explicit dependencies
     *
     * @param requestQueue   Queue used to dispatch requests for data
     * @param requestFactory Constructs a request for {@link TextItemVO}
     * @param handler        Android Handler to be used for posting tasks
     */
    public LegalFragment(
            RequestQueue requestQueue,
            LegacyGetRequestFactory<TextItemVO> requestFactory,
            Handler handler)
    {
        this.requestQueue = requestQueue;
        this.requestFactory = requestFactory;
        this.handler = handler;
    }

    /**
     * Initializes a new instance of this Class
     *
     * @param menuItem
     * @return a new instance of this Class
     */
    public static Fragment newInstance(MenuItemVO menuItem)
    {
        // The arguments bundle is restored when the fragment is recreated, so loadContent can
        // still tell which source to use.
        Fragment fragment = new LegalFragment();

        Bundle args = new Bundle();
        args.putParcelable(PARAM_MENU_ITEM, menuItem);
        // With PARAM_FROM_FILE false, loadContent takes the menu item branch and issues a network
        // request.
        args.putBoolean(PARAM_FROM_FILE, false);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Initializes a new instance of this Class to get content from a file
     *
     * @param fileUri
     * @return a new instance of this Class
     */
    public static Fragment newInstanceFromFile(String fileUri)
    {
        Fragment fragment = new LegalFragment();

        Bundle args = new Bundle();
        args.putBoolean(PARAM_FROM_FILE, true);
        // The string is used as an asset path in getContentFromFile, not as a URL.
        args.putString(PARAM_FILE_NAME, fileUri);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_settings_legal, container, false);
        initialize(rootView, this);
        // The load waits for the pane animation time, so rendering or a request starts only after
        // the pane has slid in.
        final int animationtime = MainAppModule.mainApp().getResources().getInteger(R.integer.settings_pane_animation_time);
        handler.postDelayed(loadContentRunnable, animationtime);
        return rootView;
    }

    private String getContentFromFile(String fileUri)
    {
        try
        {
            // Opens the path relative to the app's assets and decodes it as UTF-8 before FileUtils
            // reads it into a String.
            InputStream input = getActivityOverride().getAssets().open(fileUri);
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            return FileUtils.getInputStreamReaderData(reader);
        } catch (IOException e)
        {
            Log.w(getClass().getSimpleName(), "cannot read file", e);
            // A null result makes loadContent skip update, so the views stay as inflated and no
            // error panel is shown.
            return null;
        }
    }

    @Override
    public void onDestroyView()
    {
        // Cancels queued Volley requests whose tag is this fragment, and drops the delayed load if
        // it has not run yet, so no callback reaches views that are gone.
        requestQueue.cancelAll(this);
        handler.removeCallbacks(loadContentRunnable);
        super.onDestroyView();
    }

    @Override
    public void onResponse(TextItemVO response)
    {
        // Only the text value of the item is used; it goes through the same rendering path as file
        // content.
        update(response.getValue());
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Every branch shows the same header; only the detail text and the analytics message
        // differ.
        final String errorHeaderMessage = MainAppModule.mainApp().getString(R.string.legalErrorHeader);

        // The first matching branch wins. In Volley, NoConnectionError extends NetworkError, so
        // both are handled here.
        if (error instanceof NoConnectionError || error instanceof NetworkError)
        {
            AnalyticsForErrorMessage.LEGAL_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors();
            showGeneralError(errorHeaderMessage, AnalyticsForErrorMessage.LEGAL_ERROR_NETWORK_CONNECTION.getMessage());
        }
        else if (error instanceof ServerError)
        {
            AnalyticsForErrorMessage.LEGAL_ERROR_API_MANAGED_ERROR.setAnalyticsMessageForErrors();
            showGeneralError(errorHeaderMessage, AnalyticsForErrorMessage.LEGAL_ERROR_API_MANAGED_ERROR.getMessage());

        }
        else if (error instanceof TimeoutError)
        {
            AnalyticsForErrorMessage.LEGAL_ERROR_API_MANAGED_ERROR_B.setAnalyticsMessageForErrors();
            showGeneralError(errorHeaderMessage, AnalyticsForErrorMessage.LEGAL_ERROR_API_MANAGED_ERROR_B.getMessage());

        }
        else if (error instanceof ParseError)
        {
            AnalyticsForErrorMessage.LEGAL_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors();
            showGeneralError(errorHeaderMessage, AnalyticsForErrorMessage.LEGAL_ERROR_API_INVALID_ENDPOINT.getMessage());

        }
        else if (error instanceof BadUrlError)
        {
            AnalyticsForErrorMessage.LEGAL_ERROR_API_INVALID_ENDPOINT_B.setAnalyticsMessageForErrors();
            showGeneralError(errorHeaderMessage, AnalyticsForErrorMessage.LEGAL_ERROR_API_INVALID_ENDPOINT_B.getMessage());

        }
        else
        {
            // Any VolleyError type not listed above falls back to the unknown-error message.
            AnalyticsForErrorMessage.LEGAL_ERROR_UNKNOWN.setAnalyticsMessageForErrors();
            showGeneralError(errorHeaderMessage, AnalyticsForErrorMessage.LEGAL_ERROR_UNKNOWN.getMessage());

        }
    }

    @Override
    public void loadContent()
    {
        // Read before the branch; it is null for instances built by newInstanceFromFile, which
        // never put a menu item.
        final MenuItemVO item = getArguments().getParcelable(PARAM_MENU_ITEM);

        // getBoolean returns false when the key is absent, so a bundle without the flag takes the
        // menu item branch.
        if (getArguments().getBoolean(PARAM_FROM_FILE))
        {
            String fileUri = getArguments().getString(PARAM_FILE_NAME);
            String fileContent = getContentFromFile(fileUri);

            if (null != fileContent)
            {
                update(fileContent);
            }
        }
        else if (null != item)
        {
            String url = item.getLinkByRel(MenuItemLinkVO.REL.STRUCTURED_CONTENT, true);

            // With a null or empty URL nothing is queued and progress is not shown, so the view
            // stays as inflated.
            if (!TextUtils.isEmpty(url))
            {
                // This fragment is passed as both the success and the error listener, so the
                // result arrives in onResponse or onErrorResponse.
                requestQueue.add(requestFactory.createRequest(url, this, this));
                // Volley posts its replies to the main thread, so this call runs before any
                // response can hide the progress view.
                showProgress();
            }
        }
    }

    @Override
    public void goToDownloads()
    {
        // Opens the browse screen on the downloads section.
        startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));

    }

    /**
     * Setup UI component references. Override to change component positions.
     *
     * @param parent
     * @param onContentLoadErrorListener
     */
    public void initialize(View parent, OnContentLoadErrorListener onContentLoadErrorListener)
    {
        // Callers must run this before any show or update method, because those methods
        // dereference these fields.
        progress = parent.findViewById(R.id.prg_legal);
        txtBody = (TextView) parent.findViewById(R.id.txt_body);

        initializeContentErrorViews(parent, onContentLoadErrorListener);
    }


    private void initializeContentErrorViews(View parent, OnContentLoadErrorListener onContentLoadErrorListener)
    {
        this.onContentLoadErrorListener = onContentLoadErrorListener;

        contentError = parent.findViewById(R.id.content_error);
        txtError = (TextView) parent.findViewById(R.id.txt_error_message);
        txtErrorDetail = (TextView) parent.findViewById(R.id.txt_error_detail);
        goToDownloads = parent.findViewById(R.id.btn_downloads);

        // Retry and downloads both go to onClick, which forwards them to the stored listener.
        // onCreateView passes this fragment as that listener, so retry calls loadContent again.
        parent.findViewById(R.id.btn_retry).setOnClickListener(this);
        goToDownloads.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Clicks are told apart by view id; any other id is ignored.
        int id = view.getId();
        if (id == R.id.btn_retry)
        {
            onContentLoadErrorListener.loadContent();
        }
        else if (id == R.id.btn_downloads)
        {
            onContentLoadErrorListener.goToDownloads();
        }
    }

    /**
     * override as necessary
     */
    public void showProgress()
    {
        // Only progress and the error panel change; txtBody keeps its current visibility.
        progress.setVisibility(View.VISIBLE);
        contentError.setVisibility(View.GONE);
    }

    public void update(String value)
    {
        // Hides progress and the error panel and shows the body, whether this call came from a
        // file or from a response.
        progress.setVisibility(View.GONE);
        contentError.setVisibility(View.GONE);
        txtBody.setVisibility(View.VISIBLE);

        // A fresh handler for each call, because its list state (first, index, parent) must not
        // carry over from an earlier render.
        Html.TagHandler tagHandler = new SkyTagHandler();
        // No image getter is given; the custom tag handler is called for tags that Html does not
        // handle itself.
        Spanned toHtml = Html.fromHtml(value, null, tagHandler);

        txtBody.setText(toHtml);
        // When the rendered text begins with "p.p1" and contains skyCookieText, everything before
        // its first occurrence is cut off.
        if(txtBody.getText().toString().startsWith("p.p1")){
            String content = getResources().getString(R.string.skyCookieText);
            int startIndex = txtBody.getText().toString().indexOf(content);
            if (startIndex >= 0) {
                txtBody.setText(txtBody.getText().subSequence(startIndex, txtBody.getText().length()));
            }
        }

        // The test looks at the visible text, not at link targets. A link whose text lacks "https"
        // keeps its original URLSpan when no other text contains it.
        if (txtBody.getText().toString().contains("https")) {
            Spannable s = new SpannableString(txtBody.getText());
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            for (URLSpan urlSpan : spans) {
                // The start and end are read before removeSpan, because a removed span no longer
                // reports its range.
                int start = s.getSpanStart(urlSpan);
                int end = s.getSpanEnd(urlSpan);
                s.removeSpan(urlSpan);
                // The replacement keeps the same URL and range, so the links still open the same
                // target.
                s.setSpan(new URLSpanNoUnderline(urlSpan.getURL()), start, end, 0);
            }
            txtBody.setText(s);
        }
        // Without LinkMovementMethod, taps on the URL spans would not open their links.
        txtBody.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void showGeneralError(String header, String body)
    {
        // Always hides the downloads button; showError is only reached through this method.
        showError(header, body, false);
    }

    private void showError(String Header, String body, boolean showGoToDownloads)
    {
        txtError.setText(Header);
        txtErrorDetail.setText(body);

        progress.setVisibility(View.GONE);
        contentError.setVisibility(View.VISIBLE);
        txtBody.setVisibility(View.GONE);
        // The body and the error panel are shown in turn: this method hides the body that update
        // made visible.
        goToDownloads.setVisibility(showGoToDownloads ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds list markers for ul, ol and li tags as Html.fromHtml hands them over. parent records
     * the most recent list tag seen, opening or closing, and each li uses that to pick a bullet or
     * a number.
     */
    private class SkyTagHandler implements Html.TagHandler
    {

        private static final String UL_TAG = "ul";
        private static final String OL_TAG = "ol";
        private static final String LI_TAG = "li";

        /**
         * Flips on each li callback, whether opening or closing. The first call of a pair appends
         * the marker and the second resets the flag, so the code relies on li calls arriving in
         * open-close pairs.
         */
        private boolean first = true;

        private String parent = null;

        /**
         * Next number for an ordered list; it is reset to 1 only when an ol closes.
         */
        private int index = 1;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
        {
            if (tag.equals(UL_TAG))
            {
                parent = UL_TAG;
            }
            else if (tag.equals(OL_TAG))
            {
                parent = OL_TAG;

                // Resetting on close means each new ol starts at 1, while items in the same ol
                // keep counting.
                if (!opening)
                {
                    index = 1;
                }
            }
            if (tag.equals(LI_TAG))
            {
                if (parent.equals(UL_TAG))
                {
                    if (first)
                    {
                        output.append("\n\t\u2022 ");
                        first = false;
                    }
                    else
                    {
                        first = true;
                    }
                }
                else
                {
                    if (first)
                    {
                        // For an ol with two items, the first li open appends "\n\t1. " and sets
                        // index to 2, its close resets first, and the second open appends "\n\t2.
                        // ".
                        output.append("\n\t"+ index +". ");
                        first = false;
                        index++;
                    }
                    else
                    {
                        first = true;
                    }
                }
            }

        }
    }
}
