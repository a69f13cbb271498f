/*
 * Pages through about-us banners in a ViewPager whose backing list is rotated in place, so list
 * order and display order differ by a tracked offset. The constructor and setItems first widen a
 * two-banner list to four by repeating it, then move the last banner to the front.
 * bringLastToFront and bringFrontToLast each rotate one step and adjust the offset, and
 * getPageForPosition undoes that offset to recover a banner's unrotated index. instantiateItem
 * uses that index to give only the final banner the sign-in and browse buttons, and loads each
 * background image asynchronously with Glide.
 */
package com.welravel.skystore.core.view.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.vo.client.AboutUsBannerVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.ImageUrlGenerator;
import com.welravel.skystore.core.view.ImageDimensions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class AboutUsPagerAdapter extends PagerAdapter{

    private final SkyAccountManager skyAccountManager;
    private final View.OnClickListener clickListener;
    private final Resources resources;
    private final ImageUrlGenerator imageUrlGenerator;
    private final int findOutMoreItemLayout;
    private List<AboutUsBannerVO> items;
    /**
     * Net number of rotations applied to items: minus one per bringLastToFront and plus one per
     * bringFrontToLast, so it is -1 right after construction or setItems.
     */
    private int positionOffsetCounter;

    public AboutUsPagerAdapter(List<AboutUsBannerVO> items, int findOutMoreItemLayout,
                               Resources resources, SkyAccountManager skyAccountManager,
                               View.OnClickListener clickListener,
                               ImageUrlGenerator imageUrlGenerator){
        this.items = items;
        // Replaces the list just assigned when it holds two banners; otherwise items stays the
        // caller's own list, which the rotation below then reorders in place.
        setFindOutMoreItems(items);
        this.findOutMoreItemLayout = findOutMoreItemLayout;
        this.skyAccountManager = skyAccountManager;
        this.clickListener = clickListener;
        this.resources = resources;
        this.imageUrlGenerator = imageUrlGenerator;
        // An empty list makes this throw IndexOutOfBoundsException, since remove(-1) is attempted.
        bringLastToFront();
    }

    public AboutUsPagerAdapter getClone(){
        // The clone gets its own copy of the list, in the current order and with the same offset.
        AboutUsPagerAdapter clone = new AboutUsPagerAdapter(new ArrayList<>(items), findOutMoreItemLayout,
                resources, skyAccountManager, clickListener, imageUrlGenerator);
        clone.items = new ArrayList<>(items);
        clone.positionOffsetCounter = positionOffsetCounter;
        return clone;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AboutUsBannerVO item = items.get(position);

        View layout = LayoutInflater.from(container.getContext()).inflate(findOutMoreItemLayout, container, false);

        TextView signInButton = layout.findViewById(R.id.btn_sign_in);
        TextView browseButton = layout.findViewById(R.id.btn_browse);

        // Buttons appear only on the page whose unrotated index is the last one; e.g. with four
        // banners and offset -1, position 0 maps to page 3 and gets them.
        if(!NavigationController.getInstance().isActAsPlayer() && getPageForPosition(position) == items.size() -1){
            if(!skyAccountManager.isSignedIn()) {
                // Both buttons forward to the one shared listener, which has to tell them apart by
                // the clicked view.
                signInButton.setOnClickListener(v -> clickListener.onClick(v));
            }
            else{
                signInButton.setVisibility(View.GONE);
            }
            browseButton.setText(MainAppModule.mainApp().getString(R.string.browseMoviesPhase3));
            browseButton.setOnClickListener(v -> clickListener.onClick(v));
        }
        else{
            signInButton.setVisibility(View.GONE);
            browseButton.setVisibility(View.GONE);
        }

        final ImageView imageView = layout.findViewById(R.id.img_bg);
        final TextView topText = layout.findViewById(R.id.txt_top);
        final TextView bottomText = layout.findViewById(R.id.txt_bottom);

        final String imageUrl = imageUrlGenerator
                .addArtworkSize(item.getImageEndpoint(), resources.getDisplayMetrics(), ImageDimensions.ABOUT_US, false, null);

        // With a null URL no load starts and the image view keeps whatever the layout gives it.
        if (imageUrl != null) {
            Glide.with(MainAppModule.mainAppContext())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
        topText.setText(Html.fromHtml(item.getTopText()));
        bottomText.setText(Html.fromHtml(item.getBottomText()));

        container.addView(layout);
        return layout;
    }

    public void bringLastToFront(){
        positionOffsetCounter--;
        AboutUsBannerVO lastItem = items.remove(items.size()-1);
        items.add(0, lastItem);
    }

    public void bringFrontToLast(){
        positionOffsetCounter++;
        AboutUsBannerVO firstItem = items.remove(0);
        items.add(firstItem);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The item layout's root must be a RelativeLayout, or this cast throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    public int getPageForPosition(int pos){
        // Java's % keeps the sign of the dividend, so a negative result is shifted up: pos 0,
        // offset -1, size 4 gives -1, then 3.
        int page = (pos + positionOffsetCounter) % items.size();
        if(page < 0){
            page += items.size();
        }
        return page;
    }

    public void setItems(List<AboutUsBannerVO> items) {
        // The offset restarts at zero because the new list starts unrotated; the single
        // bringLastToFront below then sets it to -1, as in the constructor.
        positionOffsetCounter = 0;
        setFindOutMoreItems(items);
        bringLastToFront();
        notifyDataSetChanged();
    }

    private void setFindOutMoreItems(List<AboutUsBannerVO> original){
        // A two-banner list A, B becomes A, B, A, B, giving four pages for the rotation to cycle
        // through.
        if(original.size() == 2){
            this.items = new ArrayList<>(4);
            this.items.addAll(original);
            this.items.addAll(original);
        }
        else{
            this.items = original;
        }
    }

}
