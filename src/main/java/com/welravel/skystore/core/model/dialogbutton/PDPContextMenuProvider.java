/*
 * Builds the product-page context-menu buttons from an entitlement state that the caller has
 * already computed. Unlike the downloads-tab provider, it loads the download by id from
 * DownloadsRepository and also offers a start-download button. The shared actions map to the same
 * result codes and labels and appear in the same order, with start download added last.
 */
package com.welravel.skystore.core.model.dialogbutton;

import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;

import java.util.ArrayList;
import java.util.Set;

public class PDPContextMenuProvider implements DialogButtonProvider<EntitlementStateVO, String> {
    private final Resources resources;
    private final DownloadsRepository downloadsRepository;

    public PDPContextMenuProvider(Resources resources, DownloadsRepository downloadsRepository) {
        this.resources = resources;
        this.downloadsRepository = downloadsRepository;
    }

    @Override
    public ArrayList<DialogButtonVO> dialogButtonsFor(EntitlementStateVO state, String downloadId) {
        // downloadId is passed through as the repository key.
        return configureMoreDialogButtons(downloadId, state.actions());
    }

    private ArrayList<DialogButtonVO> configureMoreDialogButtons(final String itemId,
                                                                 Set<Action> availableActions) {

        // The lookup runs before any action is checked, but its result is only read in the
        // CANCEL_DOWNLOAD branch. Whenever that action is present, the lookup must return a
        // download, because its state is read there.
        final DrmDownload download = downloadsRepository.getDownloadForId(itemId);

        final ArrayList<DialogButtonVO> buttons = new ArrayList<>();

        if (availableActions.contains(Action.PAUSE_DOWNLOAD)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                    .isPrimary(false)
                    .resultCode(11)
                    .label(resources.getString(R.string.pauseDownload))
                    .build());
        }

        if (availableActions.contains(Action.RESUME_DOWNLOAD)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                    .isPrimary(false)
                    .resultCode(12)
                    .label(resources.getString(R.string.resumeDownload))
                    .build());
        }

        if (availableActions.contains(Action.RESUME_DOWNLOAD_ON_3G)) {
            // The same result code 12 as the plain resume button. Only the label differs.
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                    .isPrimary(false)
                    .resultCode(12)
                    .label(resources.getString(R.string.resumeDownloadOn3G))
                    .build());
        }

        if (availableActions.contains(Action.RETRY_DOWNLOAD)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                    .isPrimary(false)
                    .resultCode(53)
                    .label(resources.getString(R.string.retryDownload))
                    .build());
        }

        if (availableActions.contains(Action.CANCEL_DOWNLOAD)) {
            // Uses the same rule as the downloads tab: DOWNLOADED or CORRUPTED becomes archive
            // with code 56, and every other state becomes cancel with code 4.
            boolean isCompletedOrCorruptDownload = download.getDownloadState() == DownloadState.DOWNLOADED || download.getDownloadState() == DownloadState.CORRUPTED;

            buttons.add(
                    DialogButtonVO.Builder.aDialogButtonVO()
                            .isPrimary(false)
                            .resultCode(isCompletedOrCorruptDownload ? 56 : 4)
                            .label(resources.getString(isCompletedOrCorruptDownload ? R.string.archiveDownload : R.string.cancelDownload))
                            .build());
        }


        // Result code 5. The downloads-tab provider has no button for this action.
        if (availableActions.contains(Action.START_DOWNLOAD)) {
            buttons.add(DialogButtonVO.Builder.aDialogButtonVO()
                    .isPrimary(false)
                    .resultCode(5)
                    .label(resources.getString(R.string.download))
                    .build());
        }

        return buttons;
    }
}
