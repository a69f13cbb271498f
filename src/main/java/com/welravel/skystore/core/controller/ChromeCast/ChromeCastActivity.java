/*
 * Base activity that wires Cast support into its toolbar when the app-level Cast switch is on.
 * onStart looks up the CastContext and, if one exists, installs the toolbar as the action bar and
 * builds a state listener. onCreateOptionsMenu adds the media route button. onResume and onPause
 * attach and detach that listener, so the SkyActionBar's casting components follow device
 * availability only while the activity is in the foreground.
 */
package com.welravel.skystore.core.controller.ChromeCast;

import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.BaseActivity;
import com.welravel.skystore.core.phenix.cast.mediarouterdialog.CustomMediaRouteDialogFactory;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

public class ChromeCastActivity extends BaseActivity {

    private static final String TAG = ChromeCastActivity.class.getName();

    /**
     * Absent when Cast is disabled or no context was returned; it is assigned in onStart, so
     * onResume, onPause and onCreateOptionsMenu rely on onStart having run first.
     */
    private Optional<CastContext> mCastContext;
    /**
     * Created only by initChromeCast, so it stays null when there is no CastContext; the ifPresent
     * checks in onResume and onPause keep it from being registered in that case.
     */
    private CastStateListener mCastStateListener;

    @Override
    protected void onStart() {
        super.onStart();
        if(MainChromeCastApp.isEnabled()){
            // The app may return a null context, so it is wrapped; initChromeCast runs only when a
            // context is present.
            mCastContext = Optional.fromNullable(MainChromeCastApp.getInstance().getCastContext(this));
            mCastContext.ifPresent(castContext -> initChromeCast());
        } else {
            mCastContext= Optional.absent();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if(MainChromeCastApp.isEnabled()){
            getMenuInflater().inflate(R.menu.toolbar_items, menu);
            // CastButtonFactory binds media_route_menu_item from the inflated toolbar menu to the
            // Cast route button; its action provider then gets a custom dialog factory so the
            // route chooser uses the app's own dialogs.
            MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                                                                                                                                                                  menu,
                                                                                                                                                                  R.id.media_route_menu_item));
            mediaRouteActionProvider.setDialogFactory(new CustomMediaRouteDialogFactory());
            // True when a context exists and its state is anything other than
            // NO_DEVICES_AVAILABLE, such as a device being available, connecting or connected;
            // this sets the initial visibility before any listener callback arrives.
            boolean isCasting = mCastContext.isPresent() && mCastContext.get().getCastState() != CastState.NO_DEVICES_AVAILABLE;

            getSkyActionBar().setVisibilityCastingComponents(isCasting);
            return true;
        } else {
            // Returning false shows no options menu while Cast is disabled.
            return false;
        }
    }

    private void initChromeCast() {
        SkyActionBar skyActionBar = getSkyActionBar();
        // The toolbar becomes the support action bar so the cast menu from onCreateOptionsMenu is
        // placed on it; its default title is then cleared.
        setSupportActionBar(skyActionBar.getToolbar());

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(null);
        }

        // Mirrors the check in onCreateOptionsMenu: only NO_DEVICES_AVAILABLE hides the casting
        // components, and any other state shows them.
        mCastStateListener = newState -> {
            Log.i(TAG,String.format("onCastStateChanged - newState: [%s]", newState));
            if (newState == CastState.NO_DEVICES_AVAILABLE) {
                skyActionBar.setVisibilityCastingComponents(false);
            } else {
                skyActionBar.setVisibilityCastingComponents(true);
            }
            // Makes onCreateOptionsMenu run again so the menu is rebuilt for the new state.
            invalidateOptionsMenu();
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for each foreground period; onPause removes this same instance, so callbacks
        // stop while the activity is paused.
        mCastContext.ifPresent(castContext->{
            castContext.addCastStateListener(mCastStateListener);
        });
    }

    @Override
    protected void onPause() {
        mCastContext.ifPresent(castContext->{
            castContext.removeCastStateListener(mCastStateListener);
        });
        super.onPause();
    }
}
