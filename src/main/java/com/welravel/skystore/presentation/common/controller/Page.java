/*
 * Tracks one current screen and at most one dialog screen for a page. It hands the page's CTA
 * dispatcher to each screen as it becomes active, and hands the placeholder from
 * getEmptyCTADispatcher to each screen as it is removed. Screens get onShow on activation and
 * onCleanup on removal. When state is saved, the class names of both screens go into a Bundle
 * along with each screen's own state. restoreViewState then rebuilds the screens by reflection
 * through a public static CREATOR field. setCTADispatcher must run before screens are shown, since
 * each activation copies the dispatcher value held at that moment.
 */
package com.welravel.skystore.presentation.common.controller;

import android.os.Bundle;

import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;

public abstract class Page<CTADispatcherT> {

    private static final String TAG = "PageController > Page";
    /**
     * Both screens save into the same Bundle that also holds these two keys, so their own state
     * keys must differ from these and from each other's.
     */
    private static final String SCREEN_TYPE = "CurrentScreenType";
    private static final String DIALOG_TYPE = "CurrentDialogType";
    protected CTADispatcherT dispatcher;
    private ScreenController<CTADispatcherT> currentScreen, currentScreenDialog;

    public final void changeCurrentScreen(PageController pageController, ScreenController<CTADispatcherT> newScreenController) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(newScreenController);
        if (currentScreen != null) {
            currentScreen.onCleanup(pageController);
            // A retired screen that still fires CTA events now reaches the placeholder instead of
            // the page's dispatcher.
            currentScreen.setCTADispatcher(getEmptyCTADispatcher());
        }
        currentScreen = newScreenController;
        currentScreen.setCTADispatcher(dispatcher);
        currentScreen.onShow(pageController);
    }

    public final void setCurrentScreenDialog(PageController pageController, ScreenController<CTADispatcherT> screenController) {
        Preconditions.checkNotNull(pageController);
        Preconditions.checkNotNull(screenController);
        // Only one dialog may be open at a time; showing a second one without dismissing the first
        // throws.
        if (currentScreenDialog != null) {
            throw new IllegalStateException();
        }
        currentScreenDialog = screenController;
        currentScreenDialog.setCTADispatcher(dispatcher);
        currentScreenDialog.onShow(pageController);
    }

    public final void dismissCurrentScreenDialog(PageController pageController) {
        Preconditions.checkNotNull(pageController);
        if (currentScreenDialog == null) {
            throw new IllegalStateException();
        }
        currentScreenDialog.onCleanup(pageController);
        currentScreenDialog.setCTADispatcher(getEmptyCTADispatcher());
        currentScreenDialog = null;
        // The underlying screen is shown again after the dialog is cleaned up, so currentScreen
        // must be set before this call or a NullPointerException follows.
        currentScreen.onShow(pageController);
    }

    public void saveViewState(PageController pageController, Bundle savedState) {
        if (currentScreen != null) {
            // The fully qualified name is stored so that createFromBundle can load the class again
            // with Class.forName.
            savedState.putString(SCREEN_TYPE, currentScreen.getClass().getName());
            currentScreen.saveScreenState(savedState);
        }
        if (currentScreenDialog != null) {
            savedState.putString(DIALOG_TYPE, currentScreenDialog.getClass().getName());
            currentScreenDialog.saveScreenState(savedState);
        }
    }

    private ScreenController<CTADispatcherT> createFromBundle(Bundle viewState, String screenTypeKey) {
        if (viewState == null) {
            return null;
        }
        ScreenController<CTADispatcherT> controller = null;
        String controllerName = viewState.getString(screenTypeKey);
        if (!Strings.isNullOrEmpty(controllerName)) {
            try {
                Class controllerClass = Class.forName(controllerName);
                // get(null) reads a static field, so CREATOR must be public and static and must
                // hold a ScreenController.Creator.
                Object creatorObject = controllerClass.getField("CREATOR").get(null);
                // The cast is unchecked here; a CREATOR of another type raises ClassCastException,
                // which none of the handlers below catches.
                controller = ((ScreenController.Creator<ScreenController<CTADispatcherT>>) creatorObject).createFromBundle(viewState);
            } catch (ClassNotFoundException notFound) {
                Log.e(TAG, "Could not load class " + controllerName);
            } catch (IllegalAccessException noAccess) {
                Log.e(TAG, "Make public the CREATOR field for screen " + controllerName);
            } catch (NoSuchFieldException noCreatorField) {
                Log.e(TAG, "Please provide a public static CREATOR field for screen " + controllerName);
            }
        }
        return controller;
    }

    public void restoreViewState(PageController pageController, Bundle savedState) {
        // A null bundle or a missing key leaves the field null, and no screen is shown for it.
        currentScreen = createFromBundle(savedState, SCREEN_TYPE);
        currentScreenDialog = createFromBundle(savedState, DIALOG_TYPE);

        if (currentScreen != null) {
            currentScreen.setCTADispatcher(dispatcher);
            currentScreen.onShow(pageController);
        }
        // The dialog is shown after the screen, the same order as when it was opened live.
        if (currentScreenDialog != null) {
            currentScreenDialog.setCTADispatcher(dispatcher);
            currentScreenDialog.onShow(pageController);
        }
    }

    public final void setCTADispatcher(CTADispatcherT dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Subclasses supply the dispatcher given to screens as they are removed.
     */
    protected abstract CTADispatcherT getEmptyCTADispatcher();

    public final CTADispatcherT getCTADispatcher() {
        return this.dispatcher;
    }

    public ScreenController getCurrentScreen() {
        return currentScreen;
    }

    /**
     * Called from PageController.onAttachFragment so that fragment components share the page's
     * dispatcher.
     */
    public void setScreenComponentControllerCTADispatcher(ScreenComponentController<CTADispatcherT> screenComponentController){
        screenComponentController.setCTADispatcher(dispatcher);
    }
}
