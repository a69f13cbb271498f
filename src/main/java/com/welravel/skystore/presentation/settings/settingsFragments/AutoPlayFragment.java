/*
 * Shows a single auto-play switch whose value comes from the server's user preferences or, as a
 * fallback, from the local preferences store. After the activity is created, it reads a menu item
 * from the arguments, takes its user-preferences link and fetches the preferences without cache.
 * The success and error paths both end in loadCheckboxesValue, which sets the switch, installs the
 * toggle listener and reveals the controls. Each toggle is saved locally and sent to the server
 * with a PUT through the update link. The local "wasOffline" flag records whether the last change
 * reached the server, and while it is set the local value wins over the server value on the next
 * load.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.view.widget.SkySwitchGroup;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.user.details.AutoPlaySettings;
import com.welravel.skystore.models.user.details.UserPreferencesDto;
import com.welravel.skystore.services.platform.user.details.GetUserPreferences;
import com.welravel.skystore.services.platform.user.details.PutUserPreferences;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

public class AutoPlayFragment extends BaseFragment {

    private static final String TAG = AutoPlayFragment.class.getName();
    /**
     * Local store for the "autoPlay" value and the "wasOffline" flag, shared by the load and
     * update paths.
     */
    private final SkyPreferences skyPreferences;
    private View containerLabels;
    private TextView txtItemTitle;
    private SkySwitchGroup switchAutoPlay;
    private View progressAnimation;

    /**
     * Stays null until the success callback runs; after a failed load it remains null, so every
     * toggle takes the else branch of updatePreferences and marks the change as unsent.
     */
    private Optional<HypermediaLink> updateLink;

    public AutoPlayFragment() {
        this(SkyPreferencesModule.skyPreferences());
    }

    /**
     * Lets a caller supply the preferences store; the no-argument constructor uses the module
     * default.
     */
    public AutoPlayFragment(SkyPreferences skyPreferences) {
        this.skyPreferences = skyPreferences;
    }

    public static AutoPlayFragment newInstance() {
        return new AutoPlayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_auto_play, container, false);
        // Registering even a null listener makes the container clickable, so touches on it are
        // consumed instead of reaching views underneath.
        view.findViewById(R.id.container).setOnClickListener(null);
        containerLabels = view.findViewById(R.id.container_labels);
        txtItemTitle = (TextView) view.findViewById(R.id.auto_play_turn_label);
        switchAutoPlay = (SkySwitchGroup) view.findViewById(R.id.switch_auto_play);
        progressAnimation = view.findViewById(R.id.progressAnimation);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments or no usable link, no request is made and loadCheckboxesValue never
        // runs, so the switch gets no listener and the progress animation is never hidden here.
        if (args != null) {
            // When arguments exist, a "menuItem" parcelable is expected; getLinkByRel is called on
            // it with no null check.
            MenuItemVO autoPlayItem = args.getParcelable("menuItem");
            String userPreferenceLink = autoPlayItem.getLinkByRel(MenuItemLinkVO.REL.USER_PREFERENCES);
            if (userPreferenceLink != null && !userPreferenceLink.isEmpty()) {
                loadContent(userPreferenceLink);
            }
        }
    }

    private void loadContent(String userPreferenceLink) {
        // The no-cache strategy forces a fresh server read; on any error the locally stored value
        // is shown instead, defaulting to true when none was ever saved.
        new GetUserPreferences(userPreferenceLink,
                RequestQueueModule.requestQueue(),
                GetUserPreferences.getGetUserPreferencesRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.noCacheStrategy()))
                .execute(this::onGetUserPreferencesSuccess, volleyError -> {
                    Log.e(TAG, "loadContent: " + volleyError.toString());
                    loadCheckboxesValue(skyPreferences.getBoolean("autoPlay", true));
                });
    }

    private void onGetUserPreferencesSuccess(UserPreferencesDto userPreferencesDto) {
        Optional<String> autoPlay = userPreferencesDto.getContent().getPreferences().getAutoPlay();
        // The local value wins when the last change was not confirmed or the server has no value;
        // "wasOffline" defaults to true, so a never-synced device also uses local. Example: the
        // user turned auto-play off while the PUT failed, so local is false and wasOffline is
        // true, and false is shown even if the server still says "true".
        if (skyPreferences.getBoolean("wasOffline", true) || !autoPlay.isPresent()) {
            loadCheckboxesValue(skyPreferences.getBoolean("autoPlay", true));
        } else {
            // parseBoolean yields true only for "true" in any letter case; any other server string
            // shows as off.
            loadCheckboxesValue(Boolean.parseBoolean(autoPlay.get()));
        }
        // The listener installed a line earlier reads this field when a toggle happens, so it sees
        // the link stored here.
        updateLink = userPreferencesDto.getContent().tryGetLink(RelType.updatePreferences);
    }

    private void loadCheckboxesValue(boolean autoPlay) {
        // The value is set before the listener is attached, so filling the switch does not trigger
        // a PUT.
        switchAutoPlay.setChecked(autoPlay);
        switchAutoPlay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateAutoPlayPreference(isChecked);
            updatePreferences(isChecked, updateLink);
        });
        progressAnimation.setVisibility(View.GONE);
        switchAutoPlay.setVisibility(View.VISIBLE);
        containerLabels.setVisibility(View.VISIBLE);
        // Writes the shown value back to the local store and updates the title, so the store
        // mirrors what the switch displays.
        updateAutoPlayPreference(autoPlay);
    }

    private void updateAutoPlayPreference(boolean autoPlay) {
        // update skyPreferences file just to make sure that it is saved locally
        skyPreferences.addOrUpdateBoolean("autoPlay", autoPlay);
        updateTitle(autoPlay);
    }

    private void updateTitle(boolean checked) {
        String autoPlayText = MainAppModule.mainApp().getString(R.string.autoPlay_title, MainAppModule.mainApp().getString(R.string.switchOff).toLowerCase());
        String autoPlayTextNow = MainAppModule.mainApp().getString(R.string.autoPlay_title, MainAppModule.mainApp().getString(R.string.switchOn).toLowerCase());
        // A checked switch gets the title built from the lower-cased switch-off string and an
        // unchecked one the switch-on string, so the label names the opposite of the current
        // state.
        String text = checked ? autoPlayText : autoPlayTextNow;
        txtItemTitle.setText(text);
    }

    private void updatePreferences(boolean autoPlay, Optional<HypermediaLink> updateLink) {
        // The link is null before preferences load and may be empty if the server gave no update
        // link.
        if (updateLink != null && updateLink.isPresent()) {
            String autoPlayStr = String.valueOf(autoPlay);
            AutoPlaySettings autoPlaySettings = new AutoPlaySettings(autoPlayStr);
            // The value is sent as the string "true" or "false"; the callbacks clear or set
            // "wasOffline" once the server answers.
            new PutUserPreferences(
                    updateLink.get().getHRef(),
                    autoPlaySettings,
                    RequestQueueModule.requestQueue(),
                    PutUserPreferences.getRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider())).execute(
                    commandResponse -> {
                        skyPreferences.addOrUpdateBoolean("wasOffline", false);
                    },
                    error -> {
                        skyPreferences.addOrUpdateBoolean("wasOffline", true);
                    }
            );
            // Set while the request is in flight. A successful response clears it and an error
            // keeps it set, so a failed PUT does not count as sent.
            skyPreferences.addOrUpdateBoolean("wasOffline", true);
        } else {
            // Without an update link the change cannot be sent, so it is marked unsent and the
            // local value will win on the next load.
            skyPreferences.addOrUpdateBoolean("wasOffline", true);
        }
        // Saves the new value locally whether or not it could be sent.
        skyPreferences.addOrUpdateBoolean("autoPlay", autoPlay);

    }

}
