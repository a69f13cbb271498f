/*
 * Builds the carousel pages. For each position it inflates a hero item, builds a URL from the
 * banner's image link, and loads it with Glide into the item's LinearImageView, padded at the
 * bottom from hero dimensions. When extra image params are present, the link is built with them
 * and the mesh query variable is appended if the URL lacks it; otherwise the plain href is used.
 * Each page's view is also its key object. New params from setImageExtraParams affect only pages
 * instantiated after the call.
 */
package com.welravel.skystore.presentation.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.view.HeroHeightCalculatorModule;
import com.welravel.skystore.core.view.HeroHeightCalculator;
import com.welravel.skystore.core.view.ImageDimensions;
import com.welravel.skystore.core.view.widget.image.LinearImageView;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.platform.content.BannerModel;
import com.welravel.skystore.support.arrow.checks.Preconditions;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.List;

public class HeroBannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<BannerModel> bannerModelList;
    /**
     * The constructor rejects null, but setImageExtraParams accepts it; instantiateItem checks for
     * null before use.
     */
    private HashMap<String,String> imageExtraParams = null;

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public HeroBannerPagerAdapter(Context context, List<BannerModel> bannerModelList, HashMap<String,String> imageExtraParams) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(bannerModelList);
        Preconditions.checkNotNull(imageExtraParams);
        this.context = context;
        this.bannerModelList = bannerModelList;
        this.imageExtraParams = imageExtraParams;
    }

    public void setImageExtraParams(HashMap<String,String> imageExtraParams)
    {
        this.imageExtraParams = imageExtraParams;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly further
        // down.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hero_banner_view_item, container, false);

        // Image link
        Optional<HypermediaLink> imageLinkOpt = bannerModelList.get(position).getImageLink();

        // A banner without an image link still gets a page with no image, so page positions keep
        // matching the list.
        if (imageLinkOpt.isPresent()) {
            String url = "";
            // Meshes images handling
            if (imageExtraParams != null && imageExtraParams.size() > 0) {
                url = imageLinkOpt.get().getHRef(imageExtraParams);
                String meshImageId = context.getString(R.string.constant_image_mesh_query_variable);
                if (!TextUtils.isEmpty(url)) {
                    // Looks for the variable only as a whole parameter name after ? or &. For
                    // example, img?w=10 becomes img?w=10&<meshImageId>=<value>, while a bare img
                    // gets ? as the separator instead.
                    if (!(url.contains("?" + meshImageId + "=") || url.contains("&" + meshImageId + "="))) {
                        // Not in the url. Checking if url has other query params already (contain ?), and add the prefix
                        url = String.format("%s%s%s=%s", url,
                                url.contains("?") ? "&" : "?",
                                meshImageId,
                                imageExtraParams.get(meshImageId));
                    }
                }
            }
            else {
                url = imageLinkOpt.get().getHRef();
            }
            setHeroBannerImage(url, view);
        }

        // The page must be in the container before ViewPager lays it out; destroyItem removes this
        // same view.
        container.addView(view);
        return view;
    }

    /**
     * Pages are removed from the container here.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return bannerModelList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // TabLayout.setupWithViewPager uses this as the tab text.
        return bannerModelList.get(position).getAssetTitle();
    }

    private void setHeroBannerImage(String imageUrl, final ViewGroup view) {
        HeroHeightCalculator heroHeightCalculator = HeroHeightCalculatorModule.heroHeightCalculator();
        // Both values come from the shared calculator for the small hero size and do not depend on
        // the banner.
        double imageWidth = heroHeightCalculator.getHeight(ImageDimensions.HERO_SMALL);
        double imageHeight = heroHeightCalculator.getImageHeight(ImageDimensions.HERO_SMALL);

        final LinearImageView imageView = view.findViewById(R.id.img_hero);

        // Bottom padding is half the amount by which imageHeight exceeds imageWidth, and never
        // negative. For example, 300 and 200 give 100 and padding 50, while 200 and 300 give 0.
        // The int cast comes before dividing, so a difference of 101 gives 50.
        double imageDifference = imageHeight - imageWidth;
        double padding = Math.max((int) imageDifference, 0) / 2;
        imageView.setPadding(0, 0, 0, (int) padding);

        // Loads through the application context, so the request follows the app's lifecycle rather
        // than an Activity's. The bitmap is set on the view when it is ready.
        Glide.with(MainAppModule.mainAppContext()).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
            }
        });

    }
}
