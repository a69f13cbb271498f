/*
 * Activity base that owns one Page, a NavigationController and a retained ServicesProxy fragment.
 * On a fresh start it adds the proxy fragment and asks the subclass for its initial screen. On
 * recreation with saved page state, it looks up the retained proxy and has the page rebuild its
 * screens from the nested Bundle written in onSaveInstanceState. onSetupCTADispatcher runs before
 * either branch, so screens shown during creation receive the dispatcher. The class also gives the
 * page's dispatcher to ScreenComponentController fragments as they attach, and treats a touch-down
 * outside the decor view as a back press.
 */
package com.welravel.skystore.presentation.common.controller;

import android.app.Fragment;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.welravel.skystore.core.MainApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.view.widget.SkyActionBar;

import java.lang.reflect.ParameterizedType;

public abstract class PageController<PageT extends Page> extends AppCompatActivity {

    /**
     * Key of the nested Bundle that holds Page state inside the activity's saved state.
     */
    private static final String PAGE_STATE = "CurrentPageViewState";
    private final PageT page;
    private final NavigationController navigationController;
    private ServicesProxy servicesProxy;
    private static final String TAG_PLATFORM_PROXY_FRAGMENT = "platform_proxy_fragment";

    protected PageController() {
        PageT instantiatedPage;
        try {
            // Reads PageT from the direct superclass's generic signature. The concrete subclass
            // must therefore extend PageController with a concrete page class, and that page needs
            // an accessible no-argument constructor; for example, extending PageController<MyPage>
            // yields new MyPage().
            instantiatedPage = ((Class<PageT>) ((ParameterizedType) getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[0]).newInstance();
        } catch (Exception e) {
            //Should never happen during normal execution
            throw new Error("Defined PageT type defined on implementation of PageController is invalid");
        }
        page = instantiatedPage;
        // The proxy made here is used only on a fresh start; on recreation onCreate swaps in the
        // retained fragment found by its tag.
        servicesProxy = Module.platformProxy();
        navigationController = NavigationController.getInstance();
    }

    /**
     * Takes its collaborators directly instead of reflecting on PageT and using the
     * NavigationController singleton.
     */
    public PageController(NavigationController navigationController,
                          PageT page, ServicesProxy servicesProxy) {
        this.page = page;
        this.servicesProxy = servicesProxy;
        this.navigationController = navigationController;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before any screen is displayed, because changeCurrentScreen and
        // restoreViewState copy the page's dispatcher at that moment.
        onSetupCTADispatcher();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Saved state without a page bundle is handled like a fresh start: a new proxy is added
        // and the initial screen is shown.
        if (savedInstanceState == null || savedInstanceState.getBundle(PAGE_STATE) == null) {
            fragmentManager.beginTransaction().add(servicesProxy, TAG_PLATFORM_PROXY_FRAGMENT)
                    .commitAllowingStateLoss();
            onDisplayInitialScreen();
        } else {
            // Because the proxy retains its instance, this lookup returns the object that still
            // holds any queued callbacks.
            servicesProxy = (ServicesProxy) fragmentManager.findFragmentByTag(TAG_PLATFORM_PROXY_FRAGMENT);
            Bundle pageState = savedInstanceState.getBundle(PAGE_STATE);
            page.restoreViewState(this, pageState);
        }

        // The cast assumes the application class is MainApp.
        MainApp app = (MainApp) getApplication();
        app.requestOrientation(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The page writes into a fresh Bundle nested under PAGE_STATE, the key that onCreate
        // checks.
        Bundle pageState = new Bundle();
        page.saveViewState(this, pageState);
        outState.putBundle(PAGE_STATE, pageState);
    }

    protected abstract void onDisplayInitialScreen();

    protected abstract void onSetupCTADispatcher();

    public final SkyActionBar tryGetSkyActionBar() {
        return this.findViewById(R.id.action_bar);
    }

    public final PageT getPage() {
        return page;
    }

    public final ServicesProxy getServicesProxy() {
        return servicesProxy;
    }

    public final NavigationController getNavigationController() {
        return navigationController;
    }

    @Override
    public void onAttachFragment(Fragment newFragment) {
        super.onAttachFragment(newFragment);
        if (newFragment instanceof ScreenComponentController) {
            ScreenComponentController<?> screenComponentController = (ScreenComponentController) newFragment;
            getPage().setScreenComponentControllerCTADispatcher(screenComponentController);
        }
    }

    @Override
    public Resources getResources() {
        Resources resource = super.getResources();
        // Application resources are preferred whenever the application is available; the
        // activity's own resources are used only while getApplication returns null.
        if (getApplication() != null) {
            return getApplication().getResources();
        }
        return resource;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // A touch-down outside the decor view's hit rectangle triggers back, and the event is
        // still passed on afterwards.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !dialogBounds.contains((int) event.getX(), (int) event.getY())) {
            onBackPressed();
        }
        return super.dispatchTouchEvent(event);
    }

    public final PageController<PageT> getPageController() {
        return this;
    }
}
