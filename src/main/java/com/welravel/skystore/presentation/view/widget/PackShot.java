/*
 * Provides a tile view that inflates an image, a title label and a sticker container, and binds
 * asset, banner or catalog data to them. Each binder sets the title, optionally rebuilds the
 * sticker and loads the image through Glide. The title is applied only when the showTitle
 * styleable attribute is true. For most pack shot types, the image height is fitted to the
 * configured aspect ratio once the view has a measured width. Of the three binders, only
 * setCatalogInfo stores assetDetail and entitlement, which subclasses read later.
 */
package com.welravel.skystore.presentation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.welravel.skystore.core.phenix.devtools.admin.model.ConfigUI.PackshotType;
import com.welravel.skystore.core.phenix.devtools.admin.model.Size;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.util.StickerUtils;
import com.welravel.skystore.core.view.widget.SkyMediumTextView;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.platform.content.BannerModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.entitlement.UserOptionsContent;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.bumptech.glide.Glide;

public class PackShot extends LinearLayout implements BridgePackshotModule {

    /**
     * The stickerNav value that suppresses stickers.
     */
    private static final String HIDE_STICKERS_NAV_CLASS = "hideStickers";

    private ImageView packShotImage;
    /**
     * Read once from the XML attributes in the constructor; it defaults to false.
     */
    private boolean showText;
    protected Entitlement entitlement;

    protected TextView textView;
    protected AssetDetailModel assetDetail;

    public PackShot(Context context) {
        this(context, null);
    }

    public PackShot(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PackShot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.packshot_view, this);
        this.packShotImage = findViewById(R.id.pack_shot_image);
        this.textView = findViewById(R.id.pack_shot_label);

        getAttrs(context, attrs);
    }

    private void setPackShotImageSize(ConfigUI.PackshotType packshotType) {

        final Size size = ConfigUIModule.configUI().getPackshotSizeWithName(packshotType);

        final ViewTreeObserver viewTreeObserver = packShotImage.getViewTreeObserver();
        // Reapplies the height on each layout pass until the measured width is positive, then
        // removes itself, because a width of 0 before the first measure would give a wrong height.
        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewWidth = packShotImage.getMeasuredWidth();
                ViewGroup.LayoutParams params = packShotImage.getLayoutParams();
                params.height = size.getAspectRatioAdjustedHeightPixelOffset(viewWidth);
                packShotImage.setLayoutParams(params);

                if (viewWidth > 0) {
                    // Removing a listener from an observer that is no longer alive throws
                    // IllegalStateException, so the check comes first.
                    if (packShotImage.getViewTreeObserver().isAlive()) {
                        packShotImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    @Override
    public void reset() {
        ((FrameLayout) PackShot.this.findViewById(R.id.pack_shot_sticker_container)).removeAllViews();
    }

    @Override
    public void initialize() {
        // The layout is inflated again with the application context only when the label view
        // cannot be found.
        if (findViewById(R.id.pack_shot_label) == null) {
            inflate(MainAppModule.mainApp(), R.layout.packshot_view, this);
        }
        this.textView = findViewById(R.id.pack_shot_label);
    }

    @Override
    public void setAssetInfo(AssetDetailModel assetDetail, Optional<UserOptionsContent> userOptionsContentOptional,
                             ImageUrlGenerator imageUrlGenerator, PackshotType packshotType, Optional<String> stickerNav) {
        Preconditions.checkNotNull(assetDetail);
        setDefaultStatus(assetDetail.getTitle());

        // Stickers are hidden when the nav value is hideStickers or the user options contain at
        // least one entitlement.
        boolean hideStickers = (stickerNav.isPresent() && HIDE_STICKERS_NAV_CLASS.equals(stickerNav.get()))
                || (userOptionsContentOptional.isPresent() && !userOptionsContentOptional.get().getEntitlements().isEmpty());

        if (!hideStickers) {
            populateSticker(assetDetail, packshotType);
        }

        // Movie box set pack shots keep the height given by the layout.
        if (packshotType != PackshotType.packshotMovieBoxset) {
            setPackShotImageSize(packshotType);
        }

        setImage(imageUrlGenerator, assetDetail.getImageLink(), packshotType);
    }

    public void populateSticker(AssetDetailModel assetDetail, PackshotType packshotType) {
        boolean pdpPackshot = packshotType.equals(PackshotType.packshotPDP);
        StickerUtils.STICKER_CLASS sticker = StickerUtils.fromAsset(assetDetail);
        FrameLayout stickerContainer = findViewById(R.id.pack_shot_sticker_container);
        // Cleared first so that rebinding does not stack stickers; when the asset has no sticker,
        // the container stays empty.
        stickerContainer.removeAllViews();
        if (sticker != null) {
            int stickerResId = pdpPackshot ? sticker.getPdpLayoutResId() : sticker.getPackshotLayoutResId();
            SkyMediumTextView stickerView = (SkyMediumTextView) LayoutInflater.from(PackShot.this.getContext()).inflate(stickerResId, stickerContainer, false);
            stickerContainer.addView(stickerView);
            stickerView.setText(assetDetail.getStickerTitle());
        }
    }

    public void setBannerInfo(BannerModel bannerModel, ImageUrlGenerator imageUrlGenerator, PackshotType packshotType) {
        Preconditions.checkNotNull(bannerModel);

        // Without an asset, the sticker container keeps whatever an earlier bind put in it.
        if (bannerModel.getAsset().isPresent()) {
            populateSticker(bannerModel.getAsset().get(), packshotType);
        }
        setDefaultStatus(bannerModel.getAssetTitle());
        setImage(imageUrlGenerator, bannerModel.getImageLink(), packshotType);
    }

    public void setCatalogInfo(AssetDetailModel assetDetail, Entitlement entitlement, ImageUrlGenerator imageUrlGenerator) {
        Preconditions.checkNotNull(assetDetail);
        this.assetDetail = assetDetail;
        this.entitlement = entitlement;
        populateSticker(assetDetail, PackshotType.packshotCatalog);
        setDefaultStatus(this.assetDetail.getTitle());
        setImage(imageUrlGenerator, this.assetDetail.getImageLink(), PackshotType.packshotCatalog);
    }

    private void getAttrs(Context context, AttributeSet attrs) {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BridgePackshotModule, 0, 0);
        try {
            showText = attributes.getBoolean(R.styleable.BridgePackshotModule_showTitle, false);
        } finally {
            // Recycled in finally so the TypedArray is released even if reading the attribute
            // throws.
            attributes.recycle();
        }
    }

    @Override
    public void setTitle(String title) {
        // When showText is false, the title is dropped and the label's visibility is left as it
        // is.
        if (showText) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(title);
        }
    }

    private void setDefaultStatus(String title) {
        setTitle(title);
    }

    @Override
    @Deprecated
    public ImageView getPackShotImage() {
        return packShotImage;
    }

    private void setImage(ImageUrlGenerator imageUrlGenerator, Optional<HypermediaLink> imageLink, ConfigUI.PackshotType packshotType) {
        String packshotURL = imageUrlGenerator.getPackshotURL(imageLink, packshotType);
        // A null or empty URL leaves the current image in place, without even the placeholder.
        if (packshotURL == null || TextUtils.isEmpty(packshotURL)) {
            return;
        }

        GlideRequest<Drawable> requestBuilder = GlideApp.with(MainAppModule.mainAppContext())
                .load(packshotURL)
                .placeholder(R.drawable.griditembg)
                .error(R.drawable.griditembg);

        if (!ConnectivityCheckerModule.androidConnectivityChecker().isConnected()) {
            // When offline, Glide only reads from its cache, so a cache miss shows the griditembg
            // error drawable instead of making a network request.
            requestBuilder = requestBuilder.onlyRetrieveFromCache(true);
        }

        requestBuilder.into(packShotImage);
    }

    public void cleanImage() {
        // Clearing cancels any pending request for this view before the placeholder drawable is
        // loaded into it directly.
        Glide.with(MainAppModule.mainAppContext()).clear(packShotImage);
        Glide.with(MainAppModule.mainAppContext()).load(R.drawable.griditembg).into(packShotImage);
    }
}
