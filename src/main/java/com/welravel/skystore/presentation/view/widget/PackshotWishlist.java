/*
 * A wishlist packshot tile built on LinearLayout. The constructor inflates the wishlist layout and
 * finds the image, the title label and the favourite tap area. setAssetInfo then sets the title,
 * adds a sticker when allowed, sizes the image height from the configured packshot aspect ratio
 * once a width is measured, and loads the image through Glide. reset and populateSticker both
 * start by emptying the sticker container. cleanImage cancels any Glide load and shows the
 * placeholder drawable.
 */
package com.welravel.skystore.presentation.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravel.skystore.core.GlideApp;
import com.welravel.skystore.core.GlideRequest;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.configUI.ConfigUIModule;
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.StickerUtils;
import com.welravel.skystore.core.view.widget.SkyMediumTextView;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.bumptech.glide.Glide;

public class PackshotWishlist extends LinearLayout implements BridgePackshotWishlistModule {

	protected TextView textView;
	protected AssetDetailModel assetDetail;
	private ImageView packShotImage;
	private View favoriteClickableArea;
	/**
	 * Nav class value that makes setAssetInfo skip the sticker.
	 */
	private static final String HIDE_STICKERS_NAV_CLASS = "hideStickers";

	public PackshotWishlist(final Context context) {
		this(context, null, 0);
	}

	public PackshotWishlist(final Context context, final AttributeSet attrs) {
			this(context, attrs, 0);
	}

	public PackshotWishlist(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		// Inflating with this as root attaches the layout's children, so this must run before the
		// findViewById calls below can find them.
		inflate(context, R.layout.wishlist_packshot_view, this);
		packShotImage = (ImageView)findViewById(R.id.pack_shot_image);
		textView = (TextView)findViewById(R.id.pack_shot_label);
		favoriteClickableArea = findViewById(R.id.favorite_clickable_area);

		// Obtains the styled attributes and recycles them at once, reading no value.
		getAttrs(context, attrs);
	}

	/**
	 * The height is derived from the measured width, which is only known after layout, so the work
	 * runs in a global layout listener.
	 */
	private void setPackShotImageSize(final ConfigUI.PackshotType packshotType) {
		final Size size = ConfigUIModule.configUI().getPackshotSizeWithName(packshotType);
		final ViewTreeObserver viewTreeObserver = packShotImage.getViewTreeObserver();

		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final int newWidth = packShotImage.getMeasuredWidth();
				final ViewGroup.LayoutParams layoutParams = packShotImage.getLayoutParams();

				layoutParams.height = size.getAspectRatioAdjustedHeightPixelOffset(newWidth);
				packShotImage.setLayoutParams(layoutParams);

				// While the width is still 0, before the first measure, the listener stays
				// registered and sets the height again on the next layout. It removes itself only
				// after a positive width.
				if (newWidth > 0 && packShotImage.getViewTreeObserver().isAlive()) {
					packShotImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	@Override
	public void reset() {

		// Empties the sticker container so a reused tile shows no stale sticker.
		FrameLayout frameLayout = findViewById(R.id.pack_shot_sticker_container);
		frameLayout.removeAllViews();
	}

	@Override
	public void initialize() {
		// Inflates packshot_view as further children of this view, beside the views the
		// constructor already inflated.
		inflate(MainAppModule.mainApp(), R.layout.packshot_view, this);
	}

	@Override
	public void setAssetInfo(final AssetDetailModel assetDetail, final Optional<UserOptionsContent> userOptionsContent, final ImageUrlGenerator imageUrlGenerator, final ConfigUI.PackshotType packshotType, final Optional<String> navClass) {
		// A null asset fails here, before any view is changed.
		Preconditions.checkNotNull(assetDetail);

		setDefaultStatus(assetDetail.getTitle());

		// A sticker is added only when navClass is absent or is not "hideStickers", and the user
		// options are absent or list no entitlements. With navClass "hideStickers" nothing is
		// added, and the container is not cleared on this path.
		if (!navClass.isPresent() || !HIDE_STICKERS_NAV_CLASS.equals(navClass.get())) {
			if (!userOptionsContent.isPresent() || userOptionsContent.get().getEntitlements().isEmpty()) {
				populateSticker(assetDetail, packshotType);
			}
		}

		// Boxset packshots keep the height from the layout file.
		if (packshotType != ConfigUI.PackshotType.packshotMovieBoxset) {
			setPackShotImageSize(packshotType);
		}

		setImage(imageUrlGenerator, assetDetail.getImageLink(), packshotType);
	}

	public void populateSticker(final AssetDetailModel assetDetail, final ConfigUI.PackshotType packshotType) {
		// True selects the PDP sticker layout instead of the packshot one.
		boolean pdo = packshotType.equals(ConfigUI.PackshotType.packshotPDP) ;

		StickerUtils.STICKER_CLASS stickerType =  StickerUtils.fromAsset(assetDetail);
		FrameLayout frameLayout = findViewById(R.id.pack_shot_sticker_container);
		// Cleared before adding so a reused tile never stacks stickers. When the asset has no
		// sticker type, the container stays empty.
		frameLayout.removeAllViews();

		if (!(stickerType == null)) {
			int layoutResID = pdo ? stickerType.getPdpLayoutResId() : stickerType.getPackshotLayoutResId();
            // Inflated with attachToRoot false and then added explicitly. The cast requires the
            // sticker layout's root to be a SkyMediumTextView.
            SkyMediumTextView stickerTextView = (SkyMediumTextView) LayoutInflater.from(getContext()).inflate(layoutResID, frameLayout, false);

            frameLayout.addView(stickerTextView);
            stickerTextView.setText(assetDetail.getStickerTitle());
        }
    }

	private void getAttrs(final Context context, final AttributeSet attrs) {
		context.getTheme().obtainStyledAttributes(
				attrs,
				R.styleable.BridgePackshotModule,
				0, 0).recycle();
	}

	@Override
	public void setTitle(final String title) {
		textView.setVisibility(View.VISIBLE);
		textView.setText(title);
	}

	private void setDefaultStatus(final String title) {
		setTitle(title);
	}

	@Override
	public ImageView getPackShotImage() {
		return packShotImage;
	}

	@Override
	public View getFavoriteClickableArea() {
		return favoriteClickableArea;
	}

	private void setImage(final ImageUrlGenerator imageUrlGenerator, final Optional<HypermediaLink> imageLink, final ConfigUI.PackshotType packshotType) {
		String imageUrl = imageUrlGenerator.getPackshotURL(imageLink, packshotType);

		// For a null or empty URL no request is made and the current image stays.
		if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
			GlideRequest<Drawable> glideRequest = GlideApp
					.with(MainAppModule.mainAppContext())
					.load(imageUrl)
					.placeholder(R.drawable.griditembg)
					.error(R.drawable.griditembg);

			// When offline, Glide reads only from cache, so a cache miss shows the griditembg
			// error drawable.
			if (!ConnectivityCheckerModule.androidConnectivityChecker().isConnected()) {
				glideRequest = glideRequest.onlyRetrieveFromCache(true);
			}

			glideRequest.into(packShotImage);
		}
	}

	@Override
	public void cleanImage() {
		// Clearing first cancels a pending request, so a late result cannot overwrite the
		// placeholder loaded next.
		Glide.with(MainAppModule.mainAppContext())
				.clear(packShotImage);

		Glide.with(MainAppModule.mainAppContext())
				.load(R.drawable.griditembg)
				.into(packShotImage);
	}
}
