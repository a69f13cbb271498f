/*
 * Shows a swipeable carousel of banners loaded from an endpoint passed in the fragment arguments,
 * with a progress view while loading and an error panel or toast when loading fails. onCreateView
 * binds the views, sends the request through the Volley queue and registers a local broadcast
 * receiver. The response listener builds the pager adapter, fades the content in and starts a
 * handler-driven auto scroll. The pager is kept on position 1: once a scroll settles on neighbour
 * 0 or 2, the adapter rotates its pages and the pager snaps back to 1, which makes paging endless
 * in both directions. onDestroyView cancels the tagged requests, stops the auto scroll and
 * unregisters the receiver.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.listener.AboutUsIndicatorListener;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.vo.client.AboutUsBannerVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.ScreenSize;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.adapter.AboutUsPagerAdapter;
import com.welravel.skystore.core.view.widget.DotPositionIndicator;
import com.welravel.skystore.core.view.widget.SkyViewPager;
import com.welravel.skystore.player.module.ApplicationModule;

import java.util.List;

/**
 * Acts as its own listener for page changes, touches, clicks and the retry and downloads buttons,
 * so every callback shares the fields below.
 */
public class AboutUsFragment extends BaseFragment implements AboutUsIndicatorListener, OnContentLoadErrorListener, SkyViewPager.OnPageChangeListener, View.OnClickListener,
        View.OnTouchListener {
    /**
     * Bundle key that newInstance writes and loadContent reads, so a fragment built without
     * newInstance has no endpoint to load.
     */
    public static final String PARAM_ENDPOINT = "paramEndpoint";
    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<List<AboutUsBannerVO>> findOutMoreRequestFactory;
    private Resources resources;
    private final NavigationController navigationController;
    private final SkyAccountManager skyAccountManager;
    private final Handler handler;
    private final DownloadsRepository downloadsRepository;
    private final ImageUrlGenerator imageUrlGenerator;
    private final Toaster toaster;
    private Context context;
    private AboutUsPagerAdapter pagerAdapter;
    private View content;
    private View progress;
    private View contentError;
    /**
     * Becomes true after the first fade-in, so a later successful load, for example after a retry,
     * shows the content without replaying the animation.
     */
    private boolean animating = false;
    private TextView txtError;
    private TextView txtErrorDetail;
    private View goToDownloads;
    private SkyViewPager contentViewPager;
    private DotPositionIndicator circlePageIndicator;
    /**
     * Finishes the hosting activity when either of the two actions registered in
     * registerLoginListener is broadcast.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishActivity();
        }
    };

    /**
     * Public no-argument constructor, as the platform requires for recreating a fragment; it takes
     * every collaborator from the module accessors.
     */
    public AboutUsFragment() {
        this(RequestQueueModule.requestQueue(),
                GetRequestFactoryModule.findOutMoreRequestFactory(),
                MainAppModule.resources(),
                NavigationController.getInstance(),
                AccountManagerModule.skyAccountManager(),
                HandlerModule.mainThreadHandler(),
                DownloadsRepositoryModule.downloadsRepository(),
                ImageUrlGeneratorModule.imageUrlGenerator(),
                ToasterModule.skyToaster(),
                MainAppModule.mainAppContext());
    }

    /**
     * Stores each collaborator unchanged; the skyToaster argument becomes the toaster field.
     */
    public AboutUsFragment(RequestQueue requestQueue, LegacyGetRequestFactory<List<AboutUsBannerVO>> findOutMoreRequestFactory, Resources resources, NavigationController navigationController, SkyAccountManager skyAccountManager, Handler handler, DownloadsRepository downloadsRepository, ImageUrlGenerator imageUrlGenerator, Toaster skyToaster, Context context) {
        this.requestQueue = requestQueue;
        this.findOutMoreRequestFactory = findOutMoreRequestFactory;
        this.resources = resources;
        this.navigationController = navigationController;
        this.skyAccountManager = skyAccountManager;
        this.handler = handler;
        this.downloadsRepository = downloadsRepository;
        this.imageUrlGenerator = imageUrlGenerator;
        this.toaster = skyToaster;
        this.context = context;
    }

    public static Fragment newInstance(String endpoint) {
        Fragment fragment = new AboutUsFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_ENDPOINT, endpoint);
        fragment.setArguments(args);
        return fragment;
    }

    private void registerLoginListener() {
        IntentFilter intentFilter = new IntentFilter("signInSuccess.action");
        intentFilter.addAction("signOut.action");
        // Registration is local to the app process and must be paired with
        // unregisterLoginListener, which onDestroyView calls.
        LocalBroadcastManager.getInstance(getActivityOverride()).registerReceiver(loginReceiver, intentFilter);
    }

    private void unregisterLoginListener() {
        LocalBroadcastManager.getInstance(getActivityOverride()).unregisterReceiver(loginReceiver);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        // On phones the activity is locked to portrait; other screen sizes keep their orientation
        // and go through onConfigurationChanged.
        if (ScreenSizeModule.screenSize() == ScreenSize.PHONE)
            getActivityOverride().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initialize must run before loadContent, because startProgress writes to the progress and
        // contentError views that initialize looks up.
        initialize(view);
        loadContent();
        registerLoginListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Volley's cancelAll(Object) matches requests by tag, so these calls stop only requests
        // whose tag is one of the two listener objects.
        requestQueue.cancelAll(findOutMoreRequestListener);
        requestQueue.cancelAll(findOutMoreRequestErrorListener);
        // Removes any pending auto-scroll callback so it does not run against the pager after the
        // view is gone.
        stopAutoPaging();
        unregisterLoginListener();
        super.onDestroyView();
    }

    @Override
    public void onActionHeaderBackClicked() {
        getActivityOverride().onBackPressed();
    }

    @Override
    public void onBrowseClicked() {
        startActivity(NavigationController.getBrowseIntent(getActivityOverride(), ContentType.Home));
    }

    @Override
    public void onSignInClicked() {
        skyAccountManager.signIn();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new configuration into the application resources before the adapter is
        // re-attached, so rebuilt pages read updated values.
        DisplayMetrics metrics = ApplicationModule.resources().getDisplayMetrics();
        ApplicationModule.resources().updateConfiguration(newConfig, metrics);
        redisplayDataAfterConfigChange();
    }

    @Override
    public void goToDownloads() {
        startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));
    }

    @Override
    public void loadContent() {
        // Relies on the arguments bundle set by newInstance; getArguments() returns null
        // otherwise.
        final String endpoint = getArguments().getString(PARAM_ENDPOINT);
        final Request<List<AboutUsBannerVO>> req = findOutMoreRequestFactory.createRequest(endpoint, findOutMoreRequestListener, findOutMoreRequestErrorListener);
        requestQueue.add(req);
        // Shows the spinner and hides any earlier error, so a retry from the error panel returns
        // to the loading state.
        startProgress();
    }

    public void initialize(View view) {
        content = view.findViewById(R.id.content);
        contentViewPager = (SkyViewPager) view.findViewById(R.id.pager_content);
        circlePageIndicator = (DotPositionIndicator) view.findViewById(R.id.indicator_circle);
        final View back = view.findViewById(R.id.btn_back);
        progress = view.findViewById(R.id.prg_fom);

        contentViewPager.setOnPageChangeListener(this);
        contentViewPager.setOnTouchListener(this);
        // The scroll duration comes from a resource integer, so animated page changes run at the
        // content animation speed.
        contentViewPager.setScrollSpeed(resources.getInteger(R.integer.content_animation_duration));
        // Starts on the middle position that the rotation logic in onPageScrollStateChanged
        // expects, even before an adapter exists.
        contentViewPager.setCurrentItem(1);
        progress.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        initializeContentErrorViews(view, this);

        // Content stays hidden until setState receives data.
        content.setVisibility(View.GONE);
    }

    private void initializeContentErrorViews(View view, final OnContentLoadErrorListener onContentLoadErrorListener) {
        contentError = view.findViewById(R.id.content_error);
        txtError = view.findViewById(R.id.txt_error_message);
        txtErrorDetail = view.findViewById(R.id.txt_error_detail);
        View retryButton = view.findViewById(R.id.btn_retry);
        goToDownloads = view.findViewById(R.id.btn_downloads);

        // Both buttons call through the listener argument, which here is this fragment, so retry
        // re-runs loadContent.
        retryButton.setOnClickListener(view1 -> onContentLoadErrorListener.loadContent());
        goToDownloads.setOnClickListener(view1 -> onContentLoadErrorListener.goToDownloads());
        contentViewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do here
    }

    protected final Response.Listener<List<AboutUsBannerVO>> findOutMoreRequestListener = new Response.Listener<List<AboutUsBannerVO>>() {
        @Override
        public void onResponse(List<AboutUsBannerVO> findOutMoreVOList) {
            // Passes the item layout resource to the adapter under the name normaliserImageId.
            final int normaliserImageId = R.layout.item_about_us;
            setState(findOutMoreVOList, normaliserImageId);
        }
    };

    protected final Response.ErrorListener findOutMoreRequestErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Only NoConnectionError leads to the offline message with the optional downloads
            // button; every other Volley error shows the general message.
            if (volleyError instanceof NoConnectionError)
                showOfflineError();
            else
                showGeneralError();
        }
    };

    private void autoScrollThroughPages() {
        // Removing first ensures that at most one auto-scroll callback is pending, however often
        // this is called.
        handler.removeCallbacks(autoScrollRunnable);
        handler.postDelayed(autoScrollRunnable, MainAppModule.resources().getInteger(R.integer.find_out_more_auto_scroll_delay_ms));
    }

    /**
     * Causes the contentViewPager to scroll forward
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Animates to neighbour 2; when the scroll settles, onPageScrollStateChanged rotates
            // the adapter and snaps back to 1, so each run advances one banner.
            contentViewPager.setCurrentItem(2, true, true);
            pagerAdapter.getPageForPosition(contentViewPager.getCurrentItem());
            // Reschedules only while the adapter page for the current position is below getCount()
            // - 1, so auto paging stops at the last page instead of wrapping.
            if (pagerAdapter.getPageForPosition(contentViewPager.getCurrentItem()) < pagerAdapter.getCount() - 1) {
                handler.postDelayed(autoScrollRunnable, MainAppModule.resources().getInteger(R.integer.find_out_more_auto_scroll_delay_ms));
            }
        }
    };

    /**
     * Builds a new adapter on every call, hides progress and error views and sets the dot count to
     * the list size.
     */
    public void setState(List<AboutUsBannerVO> findOutMoreVOList, int normaliserImageId) {
        progress.setVisibility(View.GONE);
        contentError.setVisibility(View.GONE);

        pagerAdapter = new AboutUsPagerAdapter(findOutMoreVOList, normaliserImageId, resources, skyAccountManager, this, imageUrlGenerator);
        contentViewPager.setAdapter(pagerAdapter);
        circlePageIndicator.setCount(findOutMoreVOList.size());
        // Resets to the middle position after a new adapter is attached, so rotation works from
        // the first scroll.
        contentViewPager.setCurrentItem(1);

        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.about_us_fade_in);
        // Fill-after keeps the content at the animation's final state once the fade ends.
        fadeIn.setFillAfter(true);

        if (!animating) {
            content.startAnimation(fadeIn);
            animating = true;
        }
        content.setVisibility(View.VISIBLE);

        // Each successful load restarts auto paging, even if a touch cancelled it earlier.
        autoScrollThroughPages();
    }

    public void startProgress() {
        progress.setVisibility(View.VISIBLE);
        // INVISIBLE hides the error panel but keeps its layout space, unlike the GONE used
        // elsewhere.
        contentError.setVisibility(View.INVISIBLE);
    }

    public void showOfflineError() {
        // The downloads button is offered only when the user is signed in and at least one
        // download exists.
        boolean showDownloadsButton = skyAccountManager.isSignedIn() && downloadsRepository.hasDownloads();
        showError(R.string.errorCannotConnectToSkystore, R.string.genericANetworkConnectionIsRequired, showDownloadsButton);
    }

    public void showGeneralError() {
        showError(R.string.problemLoadingPageMessage, R.string.problemLoadingPageDetail, false);
    }

    private void showError(int messageId, int messageDetailId, boolean serveDownloadsVisibility) {
        // If banners are already shown (adapter exists with a non-zero count), a failed reload
        // only toasts the message and leaves the carousel visible; otherwise the full error panel
        // replaces the content.
        if (pagerAdapter != null && pagerAdapter.getCount() != 0) {
            toaster.toastMessage(messageId);
        } else {
            txtError.setText(messageId);
            txtErrorDetail.setText(messageDetailId);
            contentError.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            goToDownloads.setVisibility(serveDownloadsVisibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the back button is bound in initialize, and clicks with any other
        // id are ignored.
        int id = view.getId();
        if (id == R.id.btn_back) {
            onActionHeaderBackClicked();
        } else if (id == R.id.btn_sign_in) {
            onSignInClicked();
        } else if (id == R.id.btn_browse) {
            onBrowseClicked();
        }

    }

    /**
     * Set in onPageScrollStateChanged; true only while the most recent state was SETTLING.
     */
    private boolean isScrolling = false;

    @Override
    public void onPageSelected(int i) {
        // Converts the pager position to the adapter's page index so the dots follow the rotating
        // pages.
        int index = pagerAdapter.getPageForPosition(i);
        circlePageIndicator.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Rotates when the pager goes idle, or when a drag starts while the page is still
        // settling. Example: auto scroll moves to 2, then on IDLE bringFrontToLast runs, the
        // adapter is re-attached so the pages rebind, and the pager jumps to 1 without animation.
        if ((isScrolling && state == SkyViewPager.SCROLL_STATE_DRAGGING) || state == SkyViewPager.SCROLL_STATE_IDLE) {
            if (contentViewPager.getCurrentItem() == 0) {
                pagerAdapter.bringLastToFront();
            } else if (contentViewPager.getCurrentItem() == 2) {
                pagerAdapter.bringFrontToLast();
            }
            contentViewPager.setAdapter(pagerAdapter);
            contentViewPager.setCurrentItem(1, false);
        }

        // Records whether this state was SETTLING so the next call can detect a drag that
        // interrupts settling.
        isScrolling = state == SkyViewPager.SCROLL_STATE_SETTLING;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch on the pager cancels auto paging until the next setState; returning false lets
        // the pager still handle the gesture.
        handler.removeCallbacks(autoScrollRunnable);
        return false;
    }

    public void redisplayDataAfterConfigChange() {
        // Re-attaching the adapter rebuilds the page views under the new configuration while
        // keeping the current position.
        int position = contentViewPager.getCurrentItem();
        contentViewPager.setAdapter(pagerAdapter);
        contentViewPager.setCurrentItem(position);

    }

    public void stopAutoPaging() {
        // Stops only the pending auto-scroll callback; a scroll that is already animating
        // continues.
        handler.removeCallbacks(autoScrollRunnable);
    }

}
