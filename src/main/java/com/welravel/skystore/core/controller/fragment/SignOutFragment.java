/*
 * Asks the user to confirm sign-out as soon as its view is created, and signs out only on
 * confirmation. onCreateView chooses the dialog message from whether any downloads exist.
 * showSignOutDialog then starts a generic dialog activity for a result, with a Cancel button
 * returning result code 2 and a primary Sign out button returning 10. onActivityResult acts only
 * on the sign-out request code: 10 calls signOut, and any other result removes this fragment.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.view.AlertType;

import java.util.ArrayList;

public class SignOutFragment extends BaseFragment {

    private final SkyAccountManager skyAccountManager;
    private final DownloadsRepository downloadsRepository;

    /**
     * Public no-argument constructor, which Android needs to re-create the fragment. It takes the
     * account manager and downloads repository from their modules.
     */
    public SignOutFragment() {
        this(AccountManagerModule.skyAccountManager(), DownloadsRepositoryModule.downloadsRepository());
    }

    /**
     * Takes both collaborators directly, so other instances can be supplied in place of the module
     * ones.
     */
    public SignOutFragment(final SkyAccountManager skyAccountManager, final DownloadsRepository downloadsRepository) {
        this.skyAccountManager = skyAccountManager;
        this.downloadsRepository = downloadsRepository;
    }

    public static Fragment newInstance() {
        return new SignOutFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The dialog is started from onCreateView, so each creation of the view starts it again.
        final View layout = super.onCreateView(inflater, container, savedInstanceState);

        // With downloads present the body is the signOutWarning text; otherwise it is the
        // emptyMessage string.
        if (downloadsRepository.hasDownloads()) {
            showSignOutDialog(getStringOverride(R.string.signOutWarning));
        } else {
            showSignOutDialog(getStringOverride(R.string.emptyMessage));
        }

        return layout;
    }

    private void showSignOutDialog(final String message) {
        final Resources resources = getResources();
        final ArrayList<DialogButtonVO> dialogButtons = new ArrayList<DialogButtonVO>();

        // Cancel returns 2, which onActivityResult treats like any result other than 10: it only
        // removes the fragment.
        dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().resultCode(2)
                                                      .label(resources.getString(R.string.cancel))
                                                      .build());

        // result code 10 confirms the sign out
        dialogButtons.add(DialogButtonVO.Builder.aDialogButtonVO().isPrimary(true)
                                                      .resultCode(10)
                                                      .label(resources.getString(R.string.signOut))
                                                      .build());

        final Intent intent = NavigationController.getSkyGenericDialogIntent(getActivityOverride(),
                                                                             resources.getString(R.string.areYouSure),
                                                                             message,
                                                                             AlertType.INFO,
                                                                             dialogButtons,
                                                                             0);
        // The request code lets onActivityResult ignore results from other activities this
        // fragment starts.
        startActivityForResult(intent, RequestCodes.SIGN_OUT_WARNING_DIALOG_REQUEST_CODE);
    }

    private void signOut() {
        // Signs out first, then calls finishActivity with the same code 10 that the confirm button
        // returned.
        skyAccountManager.signOut(true);
        finishActivity(10);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodes.SIGN_OUT_WARNING_DIALOG_REQUEST_CODE) {
            // Only code 10 signs out. Cancel's 2, or Android's RESULT_CANCELED of 0 when the
            // dialog closes without a button, leaves the user signed in and removes the fragment.
            if (resultCode == 10) {
                signOut();
            } else {
                getFragmentManagerOverride().beginTransaction().remove(SignOutFragment.this).commit();
            }
        }
    }
}
