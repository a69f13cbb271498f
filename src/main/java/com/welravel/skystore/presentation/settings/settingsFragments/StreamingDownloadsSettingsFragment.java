/*
 * Builds the streaming and downloads settings screen. It binds three switches to stored boolean
 * preferences, shows free storage space, and offers a button that opens the downloads browse
 * screen. onCreateView inflates the layout and calls initialize with the fragment itself as the
 * listener, so a tap on the button returns to this fragment's goToDownloads. Whether the
 * external-storage switch is enabled depends on two things: whether external storage is connected
 * and whether the switch is checked. That state is recomputed after every change. Preferences, the
 * memory checker and the account manager come from module providers when the fragment is
 * constructed.
 */
package com.welravel.skystore.presentation.settings.settingsFragments;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.fragment.BaseFragment;
import com.welravel.skystore.core.controller.listener.StreamingDownloadsActionListener;
import com.welravel.skystore.core.model.checker.MemoryChecker;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.checker.MemoryCheckerModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.util.MemorySizeFormatter;
import com.welravel.skystore.core.view.widget.SkySwitchGroup;
import com.welravel.skystore.support.preferences.SkyPreferences;

import java.util.List;

public class StreamingDownloadsSettingsFragment extends BaseFragment implements StreamingDownloadsActionListener, View.OnClickListener {

    /**
     * Assigned by initialize and called from onClick, so initialize must run before any click
     * reaches onClick.
     */
    private StreamingDownloadsActionListener streamingDownloadsActionListener;
    private final SkyPreferences skyPreferences = SkyPreferencesModule.skyPreferences();
    private final MemoryChecker memoryChecker = MemoryCheckerModule.androidMemoryChecker();
    private final SkyAccountManager accountManager = AccountManagerModule.skyAccountManager();

    public static StreamingDownloadsSettingsFragment newInstance(){
        return new StreamingDownloadsSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false means the inflated view is not attached to the container here; the
        // fragment machinery adds the returned view itself.
        View result = inflater.inflate(com.welravel.skystore.core.R.layout.fragment_settings_streaming_downloads, container, false);
        initialize(result, this);
        return result;
    }

    @Override
    public void goToDownloads() {
        startActivity(BrowseActivity.getBrowseIntent(getActivityOverride(), ContentType.MyDownloads));
    }

    /**
     * For both notify switches, the saved value is applied before the listener is attached, so
     * restoring the initial state does not write back to preferences.
     */
    public void initialize(View view, StreamingDownloadsActionListener streamingDownloadsActionListener) {
        this.streamingDownloadsActionListener = streamingDownloadsActionListener;

        final SkySwitchGroup notifyMobileSwitch = (SkySwitchGroup) view.findViewById(R.id.switch_notify_using_3g);
        // Defaults to true when nothing has been stored yet.
        boolean notifyMobileEnabled = skyPreferences.getBoolean("SETTINGS_NOTIFY_USING_3G", true);
        notifyMobileSwitch.setChecked(notifyMobileEnabled);
        notifyMobileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                skyPreferences.addOrUpdateBoolean("SETTINGS_NOTIFY_USING_3G", isChecked);
            }
        });

        SkySwitchGroup notifyService = (SkySwitchGroup) view.findViewById(R.id.switch_notify_when_downloading_and_streaming);
        boolean notifyOnDownload = skyPreferences.getBoolean("settingsNotifyDownloadsAndStreaming", true);
        notifyService.setChecked(notifyOnDownload);
        notifyService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                skyPreferences.addOrUpdateBoolean("settingsNotifyDownloadsAndStreaming", isChecked);
            }
        });

        final SkySwitchGroup downloadStorage = (SkySwitchGroup) view.findViewById(R.id.switch_download_storage);
        View downloadStorageContainer = view.findViewById(R.id.download_storage_container);
        // The storage choice only appears on KitKat and later with external storage connected.
        // Otherwise the whole container is GONE, but the switch below is still wired and still
        // reflects the stored value.
        downloadStorageContainer.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                memoryChecker.isExternalStorageConnected() ? View.VISIBLE : View.GONE);
        // Defaults to false, so downloads stay on internal storage unless the user has turned this
        // on.
        final boolean externalStorageEnabled = skyPreferences.getBoolean("SETTINGS_EXTERNAL_STORAGE", false);
        downloadStorage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                skyPreferences.addOrUpdateBoolean("SETTINGS_EXTERNAL_STORAGE", isChecked);
                // Re-evaluated after each toggle because the enabled state depends on the new
                // checked value.
                externalStorageViewEnabler(downloadStorage);
            }
        });
        downloadStorage.setChecked(externalStorageEnabled);
        // Called explicitly after setChecked so the enabled state is correct even when setting the
        // initial value raises no change callback.
        externalStorageViewEnabler(downloadStorage);

        view.findViewById(R.id.btn_go_to_downloads).setOnClickListener(this);

        TextView txtInternalFreeSpace = (TextView) view.findViewById(R.id.txt_internal_storage_free_space);
        TextView txtExternalFreeSpace = (TextView) view.findViewById(R.id.txt_external_storage_free_space);
        // Index 0 is treated as internal free space and index 1 as external. With one entry the
        // external text and separator are hidden and only the internal text is filled. With an
        // empty list both are skipped and the internal text keeps its layout default.
        List<Long> availableMemoryList = memoryChecker.getAvailableStorageSpaces();
        Resources resources = view.getResources();
        if (availableMemoryList.size() > 1) {
            // The formatted resource string is parsed as HTML so any markup in it is rendered as
            // styling.
            txtExternalFreeSpace.setText(Html.fromHtml(resources.getString(R.string.externalStorageSpace,
                    MemorySizeFormatter.formatSize(availableMemoryList.get(1)))));
        } else {
            txtExternalFreeSpace.setVisibility(View.GONE);
            view.findViewById(R.id.v_storage_separator).setVisibility(View.GONE);
        }

        if (!availableMemoryList.isEmpty()) {
            txtInternalFreeSpace.setText(Html.fromHtml(resources.getString(R.string.internalStorageSpace,
                    MemorySizeFormatter.formatSize(availableMemoryList.get(0)))));
        }

        // Only signed-in users see the go-to-downloads section.
        if (!accountManager.isSignedIn()) {
            view.findViewById(R.id.goto_downloads_container).setVisibility(View.GONE);
        }
    }

    /**
     * The switch stays usable while storage is connected or while it is still on. For example, if
     * storage is removed while the switch is on, it remains enabled so the user can turn it off.
     * Once it is off with no storage connected, it becomes disabled.
     */
    private void externalStorageViewEnabler(SkySwitchGroup downloadStorage) {
        downloadStorage.setEnabled(memoryChecker.isExternalStorageConnected()
                || downloadStorage.isChecked());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_go_to_downloads) {
            streamingDownloadsActionListener.goToDownloads();
        }
    }
}
