/*
 * Shows a single about-us fragment filling the activity's content area, built from an endpoint
 * string that getFindOutMoreIntent puts into the launching intent and createFOMFragment reads
 * back.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.welravel.skystore.core.controller.activity.BaseActivity;
import com.welravel.skystore.core.controller.fragment.AboutUsFragment;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.ScreenSize;

public class AboutUsActivity extends BaseActivity {

    private static final String PARAM_ENDPOINT = "paramEndpoint";

    public static Intent getFindOutMoreIntent(Context context, String endpoint) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        intent.putExtra(PARAM_ENDPOINT, endpoint);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only when none is present, because after recreation the fragment
        // manager restores the previous one and adding again would stack a second copy.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            createFOMFragment();
        }
        // Small tablets are locked to portrait; other screen sizes keep their default orientation.
        if (ScreenSizeModule.screenSize() == ScreenSize.SMALL_TABLET) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void createFOMFragment() {
        // If the intent has no endpoint extra, getStringExtra yields null and that null is what
        // newInstance receives.
        Fragment fragment = AboutUsFragment.newInstance(getIntent().getStringExtra(PARAM_ENDPOINT));
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
