/*
 * A header banner image in a FrameLayout. The constructor inflates a portrait or landscape layout
 * and finds the image view. setBannerHeight stores a height and applies it to the image view on a
 * later UI pass. loadHeaderImage fetches a sized bitmap through Glide and passes it to
 * setHeaderImage, which swaps the bitmap and, in portrait, fades it in after the next layout.
 */
package com.welravel.skystore.presentation.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.module.view.AnimationModule;
import com.welravel.skystore.core.util.ConverterUtils;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.view.HeroHeightCalculator;
import com.welravel.skystore.core.view.ImageDimensions;
import com.welravel.skystore.player.module.ApplicationModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class TopHeaderImageView extends FrameLayout {

    private ImageView headerImageView;
    private int bannerHeight;

    public void setBannerHeight(HeroHeightCalculator calculator, int menuItemHeight) {
        // menuItemHeight is a dimension resource id. The banner takes the larger of the small hero
        // image height and that dimension; for example, 300px and 120px give 300px.
        setBannerHeight(Math.max(calculator.getImageHeight(ImageDimensions.HERO_SMALL), getResources().getDimensionPixelSize(menuItemHeight)));
    }

    public void setBannerHeight(int height) {
        bannerHeight = height;
        // Posting defers the layout change to the view's message queue. bannerHeight is read when
        // the runnable runs, so the latest value set before then is the one used.
        headerImageView.post(() -> forceBannerHeight());
    }

    public TopHeaderImageView(Context context) {
        this(context, null);
    }

    public TopHeaderImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopHeaderImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, getLayoutId(), this);
        headerImageView = findViewById(R.id.topImage);
    }

    private int getLayoutId() {
        // Because isLandscapeStaticGradient returns true here, landscape picks the land layout
        // unless a subclass overrides it.
        return ScreenSizeModule.isLandscape(ApplicationModule.resources()) && isLandscapeStaticGradient() ? R.layout.gradient_header_layout_land : R.layout.gradient_header_layout;
    }

    /**
     * Public hook that controls both the layout choice and whether landscape images are hidden and
     * faded in.
     */
    public boolean isLandscapeStaticGradient() {
        return true;
    }

    private void setHeaderImage(Bitmap image) {
        // Class.cast gives null for no drawable, and throws if the current drawable is not a
        // BitmapDrawable.
        final BitmapDrawable drawable = BitmapDrawable.class.cast(headerImageView.getDrawable());
        // Setting the same bitmap again is skipped, so a repeat load does not restart the fade.
        if (drawable == null || !drawable.getBitmap().equals(image)) {
            headerImageView.setImageBitmap(image);
            final boolean isPortrait = !ScreenSizeModule.isLandscape(ApplicationModule.resources());
            if (isPortrait || !isLandscapeStaticGradient()) {
                // Hidden until the next layout so the fade starts from invisible. In landscape
                // with a static gradient the image shows at once without animation.
                headerImageView.setVisibility(View.INVISIBLE);
            }
            headerImageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (headerImageView != null) {
                        headerImageView.setVisibility(View.VISIBLE);
                        boolean isNowPortrait = !ScreenSizeModule.isLandscape(ApplicationModule.resources());
                        // Only animate if the orientation has not changed since the image was set
                        if (isNowPortrait == isPortrait && (isPortrait || !isLandscapeStaticGradient())) {
                            Animation animFadeIn = AnimationModule.contentReveal();
                            headerImageView.startAnimation(animFadeIn);
                        }
                    }
                    // One-shot: the listener removes itself after its first layout change.
                    headerImageView.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    private void forceBannerHeight() {
        // The cast assumes the image view sits in a RelativeLayout. With no params yet, full-width
        // params with the banner height are set.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerImageView.getLayoutParams();
        if (params == null) {
            headerImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        } else {
            params.height = bannerHeight;
            headerImageView.setLayoutParams(params);
        }

    }

    public void loadHeaderImage(String imageUrl, String displayAR) {

        ImageUrlGenerator generator = ImageUrlGeneratorModule.imageUrlGenerator();

        if (imageUrl != null) {

            // Existing query parameters are stripped before addArtworkSize builds the sized
            // background URL.
            imageUrl = ConverterUtils.stripParameters(imageUrl);

            String urlBackgroundLandscape = generator.addArtworkSize(imageUrl, ApplicationModule.resources().getDisplayMetrics(), ImageDimensions.PDP_BG, true, displayAR);

            Glide.with(MainAppModule.mainAppContext())
                    .asBitmap()
                    .load(urlBackgroundLandscape)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            setHeaderImage(resource);
                        }
                    });

        } else {
            // With no URL, the placeholder is set only in portrait; landscape keeps whatever image
            // is already shown.
            if (!ScreenSizeModule.isLandscape()) {
                setHeaderImage(BitmapFactory.decodeResource(ApplicationModule.resources(), R.drawable.griditembg));
            }
        }
    }

}
