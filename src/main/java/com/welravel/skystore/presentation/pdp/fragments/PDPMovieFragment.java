/*
 * Shows a movie's product detail page and carries out any action it was opened with, once its view
 * exists. newInstance stores the endpoint, campaign tracking and action as arguments.
 * onViewCreated registers this fragment for download-widget clicks, creates the trailer controller
 * and then runs the initial action. Download clicks, options-menu picks and returning dialog
 * results all go to the inherited downloadController. Each of these gives it a retry lambda that
 * re-enters onDownloadClicked.
 */
package com.welravel.skystore.presentation.pdp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.Download.DownloadPopupController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.model.EntitlementStateBuilder;
import com.welravel.skystore.core.model.dialogbutton.DialogButtonProvider;
import com.welravel.skystore.core.model.vo.client.DialogButtonVO;
import com.welravel.skystore.core.model.vo.client.EntitlementStateVO;
import com.welravel.skystore.core.model.vo.client.enumeration.Action;
import com.welravel.skystore.core.module.model.DialogButtonProviderModule;
import com.welravel.skystore.core.module.model.builder.EntitlementStateBuilderModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.widget.DownloadWidget;
import com.welravel.skystore.presentation.pdp.controllers.TrailerController;
import com.welravel.skystore.presentation.pdp.listeners.OnDetailActionListener;

import java.util.ArrayList;

public class PDPMovieFragment extends BasePDPBodyFragment implements DownloadWidget.Listener, DownloadPopupController.DownloadPopUpCallbackInterface {

    private final EntitlementStateBuilder entitlementStateBuilder;
    private final DialogButtonProvider<EntitlementStateVO, String> pdpContextMenuBuilder;
    /**
     * Null until onViewCreated; the PLAY_TRAILER branch of checkAndExecuteAction relies on it
     * already being created.
     */
    private TrailerController trailerController;

    public PDPMovieFragment() {
        this.entitlementStateBuilder = EntitlementStateBuilderModule.entitlementStateBuilder();
        this.pdpContextMenuBuilder = DialogButtonProviderModule.pdpContextMenuBuilder();
    }

    /**
     * Of these argument keys, only "campaignTracking" is read back in this class, in
     * checkAndExecuteAction.
     */
    public static PDPMovieFragment newInstance(String pEndPoint, String paramCampaign, Action action) {

        final PDPMovieFragment movieFragment = new PDPMovieFragment();

        final Bundle args = new Bundle();
        args.putString("primaryEndpoint", pEndPoint);
        args.putString("campaignTracking", paramCampaign);
        args.putSerializable("action", action);
        movieFragment.setArguments(args);

        return movieFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_movie_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pdpBodyContent.setDownloadListener(this);
        trailerController = new TrailerController(getActivity());
        // Must follow the trailerController assignment, since a PLAY_TRAILER action uses that
        // controller straight away.
        checkAndExecuteAction();
    }

    @Override
    public void onDownloadClicked(View view) {
        // The view argument is not used, so the retry lambdas can pass null.
        downloadController.startSingleMovieDownload(entitlement, userOptions, details, endPoint);
    }

    @Override
    public void onOptionsClicked(View view) {
        // The menu depends on the entitlement and on both VIP offers, so its buttons change with
        // what the user owns and can buy.
        EntitlementStateVO entitlementStateVO = entitlementStateBuilder.getState(entitlement, vipOfferEST, vipOfferTVOD);
        ArrayList<DialogButtonVO> dialogButtonVOs = pdpContextMenuBuilder.dialogButtonsFor(entitlementStateVO, getAssetId());
        // The popup controller is not kept; registering this fragment routes the chosen button to
        // downloadPopupCallback.
        new DownloadPopupController(view, getActivity(), dialogButtonVOs, null).registerCallback(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //So we only care about the CallBack for when download is clicked
        switch (requestCode) {
            case RequestCodes.DELETE_DIALOG_REQUEST_CODE:
            case RequestCodes.DOWNLOAD_ON_3G_DIALOG_REQUEST_CODE:
                String assestId = getAssetId();
                // The lambda lets the controller restart the download through onDownloadClicked
                // once the dialog result allows it.
                downloadController.onDownloadCallbackResult(this, resultCode, assestId, entitlementTypes, () -> onDownloadClicked(null));
                break;

            default:
                // Any other request code is left to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String getAssetId() {
        // Requires details to be set; there is no null check.
        return details.getCoreData().getId();
    }

    private void checkAndExecuteAction() {

        Action action = getInitialAction();
        String campaignTracking = getArguments().getString("campaignTracking");
        // Cleared before the switch, so the action is consumed whichever branch runs, including
        // actions with no case here.
        clearInitialAction();

        if (action != null) {
            switch (action) {
                case PLAY_TRAILER:
                    trailerController.onTrailerClicked(details, details.getCoreData().getTrailerEndpoint(), -1, campaignTracking, getAnalyticsContext(), details);
                    break;
                case PLAY:
                    // With no campaign tracking the play counts as "pdp"; with any value, even an
                    // empty string, it counts as "deeplink".
                    final String playType = campaignTracking == null ? "pdp" : "deeplink";
                    // The final null means no particular item is picked, unlike the episode case
                    // in the box-set fragment.
                    final AssetPlayable assetToPlay = AssetPlayable.getAssetPlayable(entitlement, assetDetailModel, endPoint, entitlementTypes, playType, null);
                    ((OnDetailActionListener) getActivity()).onPlayRequested(assetToPlay);
                    break;
                case START_DOWNLOAD:
                    downloadController.startSingleMovieDownload(entitlement, userOptions, details, endPoint);
                    break;
            }
        }
    }

    @Override
    public void downloadPopupCallback(DialogButtonVO dialogButtonVO, Intent data) {
        String assetId = getAssetId();
        // Guarded because this callback can arrive outside the normal view lifecycle, with no
        // download controller set.
        if (downloadController != null) {
            downloadController.onDownloadCallbackResult(this, dialogButtonVO.getResultCode(), assetId, entitlementTypes, () -> onDownloadClicked(null));
        }

    }
}
