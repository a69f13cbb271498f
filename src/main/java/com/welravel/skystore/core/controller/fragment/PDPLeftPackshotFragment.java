/*
 * Shows the left column of a product detail page: a packshot image, an optional trailer button and
 * a favourite toggle. newInstance packs the asset detail, links, progress, user options and
 * favourite DTO into arguments, and onCreateView reads them back. onCreateView loads the image
 * through BridgePackshotModule, wires the trailer only when the asset has trailers, and shows the
 * favourite control only when a favourite DTO was supplied. Tapping the favourite checkbox or
 * label locks both, sends a put or remove request according to isFavoriteVO, and each callback
 * sets the flag, unlocks and redraws. onRefresh and updateData(EntitlementVO) let the host reload
 * the image or store new progress without recreating the fragment.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.activity.BaseActivity;
import com.welravel.skystore.core.controller.listener.OnPlayTrailer;
import com.welravel.skystore.core.model.vo.client.EntitlementVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.FavoriteAssetDto;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.presentation.pdp.controllers.TrailerController;
import com.welravel.skystore.presentation.view.widget.BridgePackshotModule;
import com.welravel.skystore.services.platform.user.details.Favorite.PutFavoriteInfo;
import com.welravel.skystore.services.platform.user.details.Favorite.RemoveFavoriteInfo;
import com.welravel.skystore.support.arrow.optional.Optional;

import java.util.ArrayList;

public class PDPLeftPackshotFragment extends BaseFragment implements View.OnClickListener {

    private static final String PARAM_LINKS = "links";

    // argument keys
    private static final String PARAM_PROGRESS = "movie_play_progress";
    private static final String PARAM_ASSET_DETAIL = "asset_detail";
    private static final String PARAM_USER_OPTIONS = "user_options";
    private static final String PARAM_FAVORITE_DTO = "favoriteDto";

    private BridgePackshotModule packshotModule;
    private AssetProgress progress;
    private ProgressBar movieProgress;
    private OnPlayTrailer onPlayTrailer;
    private View btnFavorite;
    private FavoriteAssetDto favoriteAssetDto;
    /**
     * The favourite state as last confirmed. It starts from the DTO and changes only in the
     * request callbacks, never from the checkbox directly.
     */
    private boolean isFavoriteVO;
    private SkyResources resources;
    private ImageUrlGenerator imageUrlGenerator = ImageUrlGeneratorModule.imageUrlGenerator();

    public static Fragment newInstance(AssetDetailModel assetDetail, AssetProgress progress,
                                       Optional<UserOptionsContent> userOptions,
                                       FavoriteAssetDto userDetails) {

        final Fragment trailerFragment = new PDPLeftPackshotFragment();
        final Bundle arguments = new Bundle();
        // putParcelableArrayList requires an ArrayList, so the asset's links are copied into one.
        arguments.putParcelableArrayList(PARAM_LINKS, new ArrayList<>(assetDetail.getLinks()));
        arguments.putParcelable(PARAM_PROGRESS, progress);

        updateData(assetDetail, userOptions, arguments, userDetails);

        trailerFragment.setArguments(arguments);
        return trailerFragment;
    }

    private static void updateData(AssetDetailModel assetDetail, Optional<UserOptionsContent> userOptions, Bundle arguments, FavoriteAssetDto userDetails) {
        arguments.putParcelable(PARAM_ASSET_DETAIL, assetDetail);
        // Absent user options are stored as null, and onCreateView turns them back into an
        // Optional with fromNullable.
        arguments.putParcelable(PARAM_USER_OPTIONS, userOptions.orNull());
        arguments.putParcelable(PARAM_FAVORITE_DTO, userDetails);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pdp_leftpackshot, container, false);
        resources = MainAppModule.resources();

        progress = getArguments().getParcelable(PARAM_PROGRESS);
        final AssetDetailModel assetDetailModel = getArguments().getParcelable(PARAM_ASSET_DETAIL);
        favoriteAssetDto = getArguments().getParcelable(PARAM_FAVORITE_DTO);
        // Without a favourite DTO the asset counts as not favourite, and setFavoriteButton later
        // leaves the control untouched.
        isFavoriteVO = favoriteAssetDto != null ? favoriteAssetDto.getContent().isFavorite() : false;
        btnFavorite = view.findViewById(R.id.btn_favorite);
        final Optional<UserOptionsContent> userOptions = Optional.fromNullable((UserOptionsContent) getArguments().getParcelable(PARAM_USER_OPTIONS));
        movieProgress = (ProgressBar) view.findViewById(R.id.prg_movie);
        packshotModule = (BridgePackshotModule) view.findViewById(R.id.img_packshot);
        // The packshot widget is initialised before loadPackshotImage hands it asset info.
        packshotModule.initialize();

        loadPackshotImage(assetDetailModel, userOptions);
        setProgress(progress);
        // The lambda captures this asset. With no trailers the field stays null and setTrailerBtn
        // is skipped.
        onPlayTrailer = assetDetailModel.hasTrailers() ? () -> playTrailer(assetDetailModel) : null;

        if (onPlayTrailer != null) {
            setTrailerBtn(view);
        }

        setFavoriteButton();

        return view;
    }

    /**
     * Resets the packshot before loading the new asset, reusing the progress read at view
     * creation.
     */
    public void onRefresh(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> userOptions) {
        setProgress(progress);
        packshotModule.reset();
        loadPackshotImage(assetDetailModel, userOptions);
    }

    public void updateData(EntitlementVO entitlementVO) {
        AssetProgress assetProgress = AssetProgress.getProgress(entitlementVO);
        // Writing the new progress into the arguments means a recreated view reads the updated
        // value in onCreateView.
        getArguments().putParcelable(PARAM_PROGRESS, assetProgress);
        setProgress(assetProgress);
    }

    private void playTrailer(AssetDetailModel assetDetailModel) {
        final ProgrammeDetailsWrapperVO programmeDetails = ProgrammeDetailsWrapperVO.convert(assetDetailModel);
        // Casts the host to BaseActivity for its analytics context, so this fragment must sit in a
        // BaseActivity subclass.
        new TrailerController(getActivity())
                .onTrailerClicked(programmeDetails,
                        programmeDetails.getCoreData().getTrailerEndpoint(),
                        -1, null, ((BaseActivity) getActivity()).getAnalyticsContext(), assetDetailModel);
    }

    /**
     * Hides the movie progress bar whatever progress it is given, and does nothing before the view
     * exists.
     */
    private void setProgress(AssetProgress userProgress) {
        if (movieProgress != null) {
            movieProgress.setVisibility(View.GONE);
        }
    }

    private void loadPackshotImage(AssetDetailModel assetDetailModel, Optional<UserOptionsContent> userOptions) {
        packshotModule.setAssetInfo(assetDetailModel, userOptions, imageUrlGenerator, ConfigUI.PackshotType.packshotPDP, Optional.absent());
    }

    private void setTrailerBtn(View view) {
        final View trailerButton = view.findViewById(R.id.btn_trailer);
        trailerButton.setVisibility(View.VISIBLE);
        trailerButton.setOnClickListener(v -> onPlayTrailer.onPlayTrailerClicked());
        // This call overrides the earlier VISIBLE: the button stays shown only when mainApp
        // reports isSecure.
        trailerButton.setVisibility(MainAppModule.mainApp().isSecure() ? View.VISIBLE : View.GONE);
    }

    private void setFavoriteButton() {
        // The control is shown only when both the layout has the container and a favourite DTO was
        // passed.
        if (btnFavorite != null && favoriteAssetDto != null) {

            btnFavorite.setVisibility(View.VISIBLE);

            CheckBox btnFav = (CheckBox) btnFavorite.findViewById(R.id.favorite_icon);
            TextView favTxt = (TextView) btnFavorite.findViewById(R.id.favorite_txt);
            btnFav.setChecked(isFavoriteVO);

            setFavoriteText();

            // The checkbox and the label share this fragment's onClick, so tapping either toggles
            // the favourite.
            btnFav.setOnClickListener(this);
            favTxt.setOnClickListener(this);
        }
    }

    private com.welravel.skystore.authentication.Module.Environment getEnvironment() {
        return AccountManagerModule.getAuthenticationEnvironment(getActivityOverride());
    }

    private void setFavoriteText() {


        if (isFavoriteVO) {
            TextView favText = (TextView) btnFavorite.findViewById(R.id.favorite_txt);
            favText.setText(resources.getString(R.string.pdp_is_favorite_label));

        } else {
            TextView favText = (TextView) btnFavorite.findViewById(R.id.favorite_txt);
            favText.setText(resources.getString(R.string.pdp_no_favorite_label));
        }

    }

    /**
     * true makes the checkbox and label clickable and false locks them, which onClick uses to
     * block a second tap while a request is in flight.
     */
    public void padlockFavoriteButton(boolean state) {
        CheckBox btnFav = (CheckBox) btnFavorite.findViewById(R.id.favorite_icon);
        TextView favTxt = (TextView) btnFavorite.findViewById(R.id.favorite_txt);
        favTxt.setClickable(state);
        btnFav.setClickable(state);
    }

    @Override
    public void onClick(View v) {
        // A CheckBox flips its own checked state before this runs. The request chosen follows
        // isFavoriteVO, and refreshFavorite later snaps the box back to the confirmed flag.
        padlockFavoriteButton(false);
        Optional<HypermediaLink> favoritePUTLink = favoriteAssetDto.getContent().getFavoritePUTLink();
        // The same PUT link href serves both adding and removing a favourite.
        String hRef = favoritePUTLink.get().getHRef();
        if (isFavoriteVO) {
            removeFavoriteMark(hRef);
        } else {
            putFavoriteMark(hRef);
        }
    }

    private void removeFavoriteMark(String hRef) {

        new RemoveFavoriteInfo(hRef, RequestQueueModule.requestQueue(), RemoveFavoriteInfo.getRemoveFavoriteRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider())).execute(

                result -> {
                    // On success the asset is no longer a favourite, and the controls unlock and
                    // redraw.
                    isFavoriteVO = false;
                    padlockFavoriteButton(true);
                    refreshFavorite();
                },
                volleyError -> {
                    // On failure the flag returns to true, so refreshFavorite restores the checked
                    // box and label, and a toast reports the error.
                    isFavoriteVO = true;
                    padlockFavoriteButton(true);
                    refreshFavorite();
                    ToasterModule.skyToaster().toastMessage(MainAppModule.mainApp().getResources().getString(R.string.pdp_favorite_error_label));
                }
        );
    }

    public void refreshFavorite() {

        // Re-syncs the checkbox and label with isFavoriteVO, undoing the checkbox's own toggle
        // when a request failed.
        CheckBox btnFav = (CheckBox) btnFavorite.findViewById(R.id.favorite_icon);
        btnFav.setChecked(isFavoriteVO);
        setFavoriteText();
    }

    private void putFavoriteMark(String hRef) {

        new PutFavoriteInfo(hRef, RequestQueueModule.requestQueue(), PutFavoriteInfo.getPutFavoriteRequestFactory(ObjectMapperModule.objectMapper(), HeaderProviderModule.authenticatedHeaderProvider())).execute(
                result -> {
                    // On success the asset becomes a favourite, and the controls unlock and
                    // redraw.
                    isFavoriteVO = true;
                    padlockFavoriteButton(true);
                    refreshFavorite();

                },
                volleyError -> {
                    // On failure the flag returns to false and the box is unchecked again. The
                    // error is shown with a plain long Toast on the host activity.
                    isFavoriteVO = false;
                    refreshFavorite();
                    padlockFavoriteButton(true);
                    Toast.makeText(getActivityOverride(), resources.getString(R.string.pdp_favorite_error_label), Toast.LENGTH_LONG).show();
                }
        );
    }
}
