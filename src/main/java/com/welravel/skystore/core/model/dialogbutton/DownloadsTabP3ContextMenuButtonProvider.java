/*
 * Builds the context-menu buttons for a download shown in the downloads tab. It converts the
 * download's stored entitlement, asks EntitlementStateBuilder for the resulting state, and maps
 * each allowed action to a button with a result code and a localized label. Buttons appear in a
 * fixed order: pause, resume, resume on 3G, retry, then cancel or archive.
 */
package com.welravel.skystore.core.model.dialogbutton;

import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;

import java.util.ArrayList;
import java.util.Set;

public class DownloadsTabP3ContextMenuButtonProvider implements DialogButtonProvider<DrmDownload, String> {
    private final Resources resources;
    private final EntitlementStateBuilder entitlementStateBuilder;

    public DownloadsTabP3ContextMenuButtonProvider(Resources resources,
                                                   EntitlementStateBuilder entitlementStateBuilder) {
        this.resources = resources;
        this.entitlementStateBuilder = entitlementStateBuilder;
    }

    @Override
    public ArrayList<DialogButtonVO> dialogButtonsFor(DrmDownload drmDownload, String objectID) {
        EntitlementVO entitlement = EntitlementVO.convert(drmDownload.getEntitlement());
        EntitlementStateVO entitlementState = entitlementStateBuilder.getState(drmDownload, entitlement, null, null);
        // The state's action set alone decides which buttons appear. objectID is not used.
        Set<Action> actions = entitlementState.actions();
        return configureMoreDialogButtons(drmDownload, actions);
    }

    /**
     * Returns an empty list when none of the five checked actions is present. Any other action
     * adds no button.
     */
    protected ArrayList<DialogButtonVO> configureMoreDialogButtons(DrmDownload download, Set<Action> availableActions) {
        ArrayList<DialogButtonVO> buttons = new ArrayList<>();

        if (availableActions.contains(Action.PAUSE_DOWNLOAD)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(11).label(resources.getString(R.string.pauseDownload)).build());
        }

        if (availableActions.contains(Action.RESUME_DOWNLOAD)) {
            // Both resume actions use result code 12, so a handler tells them apart only by label,
            // not by code.
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(12).label(resources.getString(R.string.resumeDownload)).build());
        }

        if (availableActions.contains(Action.RESUME_DOWNLOAD_ON_3G)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(12).label(resources.getString(R.string.resumeDownloadOn3G)).build());
        }

        if (availableActions.contains(Action.RETRY_DOWNLOAD)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode(53).label(resources.getString(R.string.retryDownload)).build());
        }

        if (availableActions.contains(Action.CANCEL_DOWNLOAD)) {
            // Comparing from the enum constants means a null download state counts as neither,
            // giving cancel. For example, a DOWNLOADED item gets archive with code 56, while a
            // downloading item gets cancel with code 4.
            boolean isCompletedOrCorruptDownload = (DownloadState.DOWNLOADED.equals(download.getDownloadState()) || DownloadState.CORRUPTED.equals(download.getDownloadState()));

            buttons.add(
                    DialogButtonVO.Builder.aDialogButtonVO().isPrimary(false).resultCode
                            (isCompletedOrCorruptDownload ? 56 : 4)
                            .label(resources.getString(isCompletedOrCorruptDownload ? R.string.archiveDownload : R.string
                                    .cancelDownload)).build());
        }

        return buttons;
    }
}
