package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.view.widget.SkySwitchGroup;
import com.welravel.skystore.support.preferences.SkyPreferences;

/**
 * Shows one switch that controls the "analyticsEnable" and "convivaEnable" preferences together.
 * It is on only when both stored values are true, each defaulting to true, and any toggle writes
 * the new value to both keys.
 */
public class PrivacyPreferencesFragment extends BaseFragment {
    private SkySwitchGroup privacyPreferenceSwitch;
    private SkyPreferences skyPreferences;

    public PrivacyPreferencesFragment() {
        this(SkyPreferencesModule.skyPreferences());
    }

    /**
     * Package-private; newInstance uses it, and the public no-arg constructor fills in the
     * module's preferences instance.
     */
    PrivacyPreferencesFragment(SkyPreferences skyPreferences) {
        this.skyPreferences = skyPreferences;
    }

    public static Fragment newInstance(SkyPreferences skyPreferences) {
        return new PrivacyPreferencesFragment(skyPreferences);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy_preferences, container, false);
        privacyPreferenceSwitch = (SkySwitchGroup) rootView.findViewById(R.id.switch_analytics_status);
        setAnalyticsAndConvivaToggle();
        // Both keys always receive the same value, so after any user toggle they agree.
        privacyPreferenceSwitch.setOnCheckedChangeListener((group, isChecked) -> {
            privacyPreferenceSwitch.setChecked(isChecked);
            skyPreferences.addOrUpdateBoolean("analyticsEnable", isChecked);
            skyPreferences.addOrUpdateBoolean("convivaEnable", isChecked);
        });
        return rootView;
    }

    private void setAnalyticsAndConvivaToggle() {
        boolean analyticsEnable = skyPreferences.getBoolean("analyticsEnable", true);
        boolean convivaEnable = skyPreferences.getBoolean("convivaEnable", true);
        // One false value is enough to show the switch off; with nothing stored, both defaults are
        // true and the switch starts on.
        privacyPreferenceSwitch.setChecked(convivaEnable && analyticsEnable);
    }
}
