/*
 * Lets the user pick a preferred audio and subtitle language from two spinners, keeping the choice
 * both in local SkyPreferences, scoped by the stored account id, and on a server. At start the
 * spinner positions come from the local values. When the arguments carry a menu item with a
 * user-preferences link, loadContent fetches the server values. A successful fetch moves both
 * spinners, overwrites the local values and keeps the server's update link. A failed fetch
 * reapplies the local values. When the user picks a new row, updatePreferences writes both codes
 * locally and sends them to the server once an update link is known. The audioIdx and subtitlesIdx
 * fields are shared by the spinner listeners, the drop-down adapters and updatePreferences.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.view.adapter.SkySpinnerAdapter;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.user.details.PreferredLanguageSettings;
import com.welravel.skystore.models.user.details.UserPreferencesContent;
import com.welravel.skystore.models.user.details.UserPreferencesDto;
import com.welravel.skystore.services.platform.user.details.GetUserPreferences;
import com.welravel.skystore.services.platform.user.details.PutUserPreferences;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LanguagePreferencesFragment extends BaseFragment {

    private static final String TAG = LanguagePreferencesFragment.class.getCanonicalName();

    /**
     * Codes are matched by exact string equality against stored and server values, so case and
     * length must agree.
     */
    private static final String ENGLISH_LANGUAGE = "eng";
    private static final String GERMAN_LANGUAGE = "deu";

    private Spinner spinnerSubtitles;
    private Spinner spinnerAudio;

    private View progressAnimationAudio;
    private View progressAnimationSubtitles;

    private List<SupportedLanguage> supportedSubtitles;
    private List<SupportedLanguage> supportedAudios;

    /**
     * Positions in supportedSubtitles and supportedAudios, which are also spinner positions; the
     * drop-down adapters read them each time a row is drawn.
     */
    private int subtitlesIdx;
    private int audioIdx;
    /**
     * Stays null until a fetch succeeds, so updatePreferences checks for null before checking
     * isPresent.
     */
    private Optional<HypermediaLink> updateLink;

    private final SkyPreferences skyPreferences;

    /**
     * The no-argument constructor uses the shared preferences instance; the second one lets a
     * caller supply its own.
     */
    public LanguagePreferencesFragment() {
        this(SkyPreferencesModule.skyPreferences());
    }

    public LanguagePreferencesFragment(SkyPreferences skyPreferences) {
        this.skyPreferences = skyPreferences;
    }

    public static Fragment newInstance() {
        return new LanguagePreferencesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_language_preferences, container, false);

        spinnerAudio = view.findViewById(R.id.audio_spinner);
        spinnerSubtitles = view.findViewById(R.id.subtitles_spinner);
        progressAnimationAudio = view.findViewById(R.id.progressAnimationAudio);
        progressAnimationSubtitles = view.findViewById(R.id.progressAnimationSubtitles);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // List order defines spinner positions: subtitles are default 0, German 1, English 2,
        // while audio has only default 0 and English 1.
        supportedSubtitles = new ArrayList<>();
        supportedSubtitles.add(new SupportedLanguage("", getString(R.string.languagePreferences_default)));
        supportedSubtitles.add(new SupportedLanguage(GERMAN_LANGUAGE, getString(R.string.languagePreferences_deu)));
        supportedSubtitles.add(new SupportedLanguage(ENGLISH_LANGUAGE, getString(R.string.languagePreferences_eng)));


        supportedAudios = new ArrayList<>();
        supportedAudios.add(new SupportedLanguage("", getString(R.string.languagePreferences_defaultAudio)));
        supportedAudios.add(new SupportedLanguage(ENGLISH_LANGUAGE, getString(R.string.languagePreferences_eng)));

        String accountId = skyPreferences.getString("accountid", "");
        // Example: a stored audio value of "eng" gives index 1, but a stored "deu" gives 0, as the
        // audio list has no German entry.
        audioIdx = getIndexOfByCode(skyPreferences.getUserAudioPreference("languageAudio", accountId), supportedAudios);
        subtitlesIdx = getIndexOfByCode(skyPreferences.getUserAudioPreference("languageSubtitles", accountId), supportedSubtitles);

        // newInstance sets no arguments, so the server fetch only happens when a caller supplies a
        // bundle; a bundle without a menuItem entry would fail at getLinkByRel.
        Bundle bundle = getArguments();
        if (bundle != null) {
            MenuItemVO item = bundle.getParcelable("menuItem");
            String href = item.getLinkByRel(MenuItemLinkVO.REL.USER_PREFERENCES);
            if (href != null && !href.isEmpty()) {
                loadContent(href);
            }
        }
        // The spinners are filled after the indices above are set, so their first selection
        // matches the stored values.
        populateSpinners();
    }

    /**
     * Requests the user preferences with a no-cache strategy and authenticated headers, so each
     * open asks the server again.
     */
    private void loadContent(String href) {
        GetUserPreferences http = new GetUserPreferences(
                href,
                RequestQueueModule.requestQueue(),
                GetUserPreferences.getGetUserPreferencesRequestFactory(
                        ObjectMapperModule.objectMapper(),
                        HeaderProviderModule.authenticatedHeaderProvider(),
                        CacheStrategyModule.noCacheStrategy()
                )
        );
        // On failure the spinners are shown with the local values, and updateLink keeps its
        // earlier value.
        http.execute(this::onGetUserPreferencesSuccess, e -> {
            Log.e(TAG, "loadContent: " + e.toString());
            // Fall back to the locally stored preferences
            String accountId = skyPreferences.getString("accountid", "");
            updateAudioFields(skyPreferences.getUserAudioPreference("languageAudio", accountId));
            updateSubtitlesFields(skyPreferences.getUserAudioPreference("languageSubtitles", accountId));
        });
    }

    /**
     * Reads the codes at the current indices, so both indices must be valid list positions when
     * this runs.
     */
    private void updatePreferences() {
        String preferredLanguageAudio = supportedAudios.get(audioIdx).getCode();
        String preferredLanguageSubtitles = supportedSubtitles.get(subtitlesIdx).getCode();

        String accountId = skyPreferences.getString("accountid", "");

        // Always update local preferences
        skyPreferences.addOrUpdateUserAudioPref("languageAudio", accountId, preferredLanguageAudio);
        skyPreferences.addOrUpdateUserAudioPref("languageSubtitles", accountId, preferredLanguageSubtitles);

        // Update on the server only when an update link was provided; results are ignored
        if (updateLink != null && updateLink.isPresent()) {
            PreferredLanguageSettings request = new PreferredLanguageSettings(preferredLanguageSubtitles, preferredLanguageAudio);
            new PutUserPreferences(
                    updateLink.get().getHRef(),
                    request,
                    RequestQueueModule.requestQueue(),
                    PutUserPreferences.getRequestFactory(
                            ObjectMapperModule.objectMapper(),
                            HeaderProviderModule.authenticatedHeaderProvider()
                    )
            ).execute(r -> {}, e -> {});
        }
    }

    /**
     * An absent server value becomes the same code as the first list entry, so it selects position
     * 0.
     */
    private void onGetUserPreferencesSuccess(UserPreferencesDto response) {
        UserPreferencesContent.Preferences preferences = response.getContent().getPreferences();

        Optional<String> preferredAudioTrackLanguage = preferences.getPreferredAudioTrackLanguage();
        Optional<String> preferredSubtitlesLanguage = preferences.getPreferredSubtitlesLanguage();
        String audioLang = "";
        if (preferredAudioTrackLanguage.isPresent()) {
            audioLang = preferredAudioTrackLanguage.get();
        }
        String subsLang = "";
        if (preferredSubtitlesLanguage.isPresent()) {
            subsLang = preferredSubtitlesLanguage.get();
        }

        updateAudioFields(audioLang);
        updateSubtitlesFields(subsLang);

        // The update link is taken only from a successful response, which is what enables server
        // writes in updatePreferences.
        updateLink = response.getContent().tryGetLink(RelType.updatePreferences);
    }

    /**
     * audioIdx is set before setSelection, so the spinner listener sees an unchanged position and
     * does not call updatePreferences.
     */
    private void updateAudioFields(String audioLang) {
        spinnerAudio.setVisibility(View.VISIBLE);
        progressAnimationAudio.setVisibility(View.GONE);
        String accountId = skyPreferences.getString("accountid", "");
        audioIdx = getIndexOfByCode(audioLang, supportedAudios);
        spinnerAudio.setSelection(audioIdx);
        // The raw server code is stored, even when it matched no list entry and the spinner fell
        // back to position 0.
        skyPreferences.addOrUpdateUserAudioPref("languageAudio", accountId, audioLang);
    }

    private void updateSubtitlesFields(String subLang) {
        spinnerSubtitles.setVisibility(View.VISIBLE);
        progressAnimationSubtitles.setVisibility(View.GONE);
        String accountId = skyPreferences.getString("accountid", "");
        subtitlesIdx = getIndexOfByCode(subLang, supportedSubtitles);
        spinnerSubtitles.setSelection(subtitlesIdx);
        skyPreferences.addOrUpdateUserAudioPref("languageSubtitles", accountId, subLang);
    }

    /**
     * Returns the first entry whose code equals the given one, or 0 when none does; a null code
     * also gives 0, since equals(null) is false.
     */
    private int getIndexOfByCode(String code, List<SupportedLanguage> list) {
        for (SupportedLanguage supportedLanguage : list) {
            if (supportedLanguage.getCode().equals(code)) {
                return list.indexOf(supportedLanguage);
            }
        }
        return 0;
    }

    private void populateSpinners() {
        populateAudioSpinner();
        populateSubtitlesSpinner();
        // The drop-down offset is applied only on Lollipop or newer. getDimension returns pixels,
        // and the int cast truncates them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int topPadding = (int) getActivity().getResources().getDimension(R.dimen.spacing_35dp);
            spinnerSubtitles.setDropDownVerticalOffset(topPadding);
            spinnerAudio.setDropDownVerticalOffset(topPadding);
        }
    }

    /**
     * Pairs a code with its display label; the code is what is stored and sent, and the label is
     * what the spinner shows.
     */
    private class SupportedLanguage {
        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private String code;
        private String name;

        public SupportedLanguage(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    private void populateSubtitlesSpinner() {
        List<String> formattedRows = new ArrayList<>();
        for (SupportedLanguage language : supportedSubtitles) {
            formattedRows.add(language.getName());
        }

        SubtitlePreferencesSkySpinner adapter = new SubtitlePreferencesSkySpinner(getActivity(), formattedRows,
                R.layout.language_preferences_item_view,
                R.layout.spinner_item_drop_down);
        spinnerSubtitles.setAdapter(adapter);
        spinnerSubtitles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A row equal to the current index is ignored, so programmatic setSelection calls
                // that match subtitlesIdx cause no write.
                if (position != subtitlesIdx && position < supportedSubtitles.size()) {
                    subtitlesIdx = position;
                    updatePreferences();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With -1 no row matches subtitlesIdx, so the drop-down draws no row in the
                // highlight colour.
                subtitlesIdx = -1;
            }
        });
        spinnerSubtitles.setSelection(subtitlesIdx);
    }

    private void populateAudioSpinner() {
        List<String> formattedRows = new ArrayList<>();
        for (SupportedLanguage language : supportedAudios) {
            formattedRows.add(language.getName());
        }
        AudioPreferencesSkySpinner adapter = new AudioPreferencesSkySpinner(getActivity(), formattedRows,
                R.layout.language_preferences_item_view,
                R.layout.spinner_item_drop_down);
        spinnerAudio.setAdapter(adapter);
        spinnerAudio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as the subtitle spinner: only a real change of position triggers a
                // save.
                if (position != audioIdx && position < supportedAudios.size()) {
                    audioIdx = position;
                    updatePreferences();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                audioIdx = -1;
            }
        });
        spinnerAudio.setSelection(audioIdx);
    }

    /**
     * The current audioIdx is drawn white and every other drop-down row light blue, so the
     * highlight follows the latest selection when the list is next drawn.
     */
    private class AudioPreferencesSkySpinner extends SkySpinnerAdapter {

        AudioPreferencesSkySpinner(Context context, List<String> objects, int resource, int dropDownResource) {
            super(context, objects, resource, dropDownResource);
        }

        @Override
        public void applyCustomOperationsDropdownView(TextView textView, int position) {
            if (position == audioIdx) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_1));
            }
        }
    }

    /**
     * Same colouring as the audio adapter, keyed on subtitlesIdx.
     */
    private class SubtitlePreferencesSkySpinner extends SkySpinnerAdapter {

        SubtitlePreferencesSkySpinner(Context context, List<String> objects, int resource, int dropDownResource) {
            super(context, objects, resource, dropDownResource);
        }

        @Override
        public void applyCustomOperationsDropdownView(TextView textView, int position) {
            if (position == subtitlesIdx) {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                textView.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_1));
            }
        }

    }
}
