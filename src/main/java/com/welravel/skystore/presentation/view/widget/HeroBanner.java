/*
 * Shows a swipeable hero carousel. setBannerContent keeps only banners that have an asset, gives
 * them to a HeroBannerPagerAdapter on the inner ViewPager, and links the TabLayout as the page
 * indicator. The filtered list backs getCurrentBanner and setCurrentBanner, so its indices match
 * the pager's pages. A GestureDetector on the pager turns confirmed single taps into
 * performHeroClick, which passes the banner on screen to the registered OnHeroClickListener.
 * setBannerContent must run before refreshBannerContent or setCurrentBanner, because both use the
 * adapter and list it creates.
 */
package com.welravel.skystore.presentation.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnHeroClickListener;
import com.welravel.skystore.models.platform.content.BannerModel;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeroBanner extends FrameLayout {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private HeroBannerPagerAdapter pagerAdapter;
    private OnHeroClickListener heroClickListener;
    /**
     * Holds the filtered list given to the adapter. It stays null until setBannerContent runs, and
     * index i here is page i of the pager.
     */
    private List<BannerModel> bannerModelList;

    /**
     * Inflates the layout into this view itself (attachToRoot is true) and looks up the pager and
     * tabs. Every constructor path reaches this method, so the fields are set before any public
     * method runs.
     */
    private void postConstruct() {
        LayoutInflater.from(getContext()).inflate(R.layout.hero_banner_view, this, true);
        viewPager = (ViewPager) findViewById(R.id.hero_banner_pager);
        tabLayout = (TabLayout) findViewById(R.id.hero_banner_tab_layout);

        // Layout previews have no adapter, so three empty tabs are added to show the indicator.
        if (isInEditMode()) {
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
            tabLayout.addTab(tabLayout.newTab());
        }

        setupGestureListener(viewPager);
    }

    public HeroBanner(Context context) {
        super(context);
        postConstruct();
    }

    public HeroBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeroBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        postConstruct();
    }

    public void setBannerContent(Context context, List<BannerModel> bannerModelList, HashMap<String, String> imageExtraParams) {
        List<BannerModel> filteredBannerModelList = new ArrayList<>();
        // Drops banners without an asset; for example, five banners where two lack one give a
        // three-page pager.
        for (BannerModel banner : bannerModelList) {
            if (banner.getAsset().isPresent()) {
                filteredBannerModelList.add(banner);
            }
        }
        pagerAdapter = new HeroBannerPagerAdapter(context, filteredBannerModelList, imageExtraParams);
        // Keeps every page alive off screen, so swiping back never re-inflates a banner or reloads
        // its image. With three banners the limit is 3.
        viewPager.setOffscreenPageLimit(filteredBannerModelList.size());
        viewPager.setAdapter(pagerAdapter);
        // TabLayout builds one tab per adapter page, using the adapter's page titles as tab text.
        tabLayout.setupWithViewPager(viewPager);

        this.bannerModelList = filteredBannerModelList;
    }

    /**
     * Needs setBannerContent first, because pagerAdapter is null before it. The new params apply
     * to pages the adapter instantiates afterwards.
     */
    public void refreshBannerContent(HashMap<String, String> imageExtraParams)
    {
        pagerAdapter.setImageExtraParams(imageExtraParams);
        pagerAdapter.notifyDataSetChanged();
    }

    public BannerModel getCurrentBanner() {
        int currentItem = viewPager.getCurrentItem();
        // Returns null when no content is set yet or when the pager index lies past the list, so
        // callers must handle null.
        if (bannerModelList != null && bannerModelList.size() > currentItem) {
            return bannerModelList.get(viewPager.getCurrentItem());
        } else {
            return null;
        }
    }

    /**
     * Matches banners by id rather than by reference, so an equal banner from a fresh model list
     * still selects its page. setCurrentItem is skipped when the pager is already there.
     */
    public void setCurrentBanner(BannerModel banner) {
        // Select the banner in the view pager
        int itemIndex = -1;
        for (int i = 0; i < bannerModelList.size(); i++) {
            if (bannerModelList.get(i).getId().equals(banner.getId())) {
                itemIndex = i;
                break;
            }
        }

        if (viewPager.getCurrentItem() != itemIndex)
            viewPager.setCurrentItem(itemIndex);
    }

    public void setHeroOnClickListener(OnHeroClickListener heroClickListener) {
        this.heroClickListener = heroClickListener;
    }

    /**
     * Does nothing when no listener is set or no banner is current.
     */
    public void performHeroClick() {
        BannerModel currentBanner = getCurrentBanner();
        if (heroClickListener != null && currentBanner != null) {
            heroClickListener.onHeroItemClicked(currentBanner);
        }
    }

    /**
     * Writes into the layout params the view already holds, so params must exist first, for
     * example once the view has been added to a parent.
     */
    public void setDimensions(int height) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = height;
    }

    /**
     * Touches landing on the frame itself go to the pager, so swipes still page the carousel.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return viewPager.onTouchEvent(event);
    }

    /**
     * The listener feeds each event to the detector and returns false, so the ViewPager still
     * handles it and swipes keep working alongside taps.
     */
    private void setupGestureListener(@NonNull View view) {
        final GestureDetector tapGestureDetector = new GestureDetector(getContext(), new TapGestureListener());
        view.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                tapGestureDetector.onTouchEvent(e);
                return false;
            }
        });
    }

    /**
     * onSingleTapConfirmed fires only after a second tap has been ruled out, so a double tap does
     * not open the banner.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            performHeroClick();
            return true;
        }
    }
}
