/*
 * Keeps chosen views visible while their container scrolls. Each real view is paired with a
 * placeholder (fake view) inside this widget and pushed down by translation once the scroll passes
 * the placeholder's offset. Callers pair the views with connectView and forward each scroll
 * position to onScrollChanged. After a global layout, configureScrollOffsets recomputes every
 * offset, resizes placeholders that match their real view's height, reapplies the last scroll and
 * notifies the configured listener. ViewHolder reports changes in sticking to a
 * StickyWidgetListener and can relay touches from the placeholder to the real view.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.util.ViewUtils;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Container view that can contain other views that act as sticky headers.
 */
public class StickyWidget extends LinearLayout {
    private static final String TAG = StickyWidget.class.getName();

    private OnPlaceholdersConfiguredListener listener;
    /**
     * Where real views are looked up by id. If unset, connectView fills it with getRootView().
     */
    private View rootView;

    public static interface OnPlaceholdersConfiguredListener {
        void onStickyPlaceholdersConfigured(List<ViewHolder> viewHolders);
    }

    public class ViewHolder {
        private View realView;
        private View fakeView;
        private StickyWidgetListener listener;
        /**
         * Scroll value past which the real view starts to stick. It stays 0 until
         * configureScrollOffsets runs.
         */
        private int offset;
        private boolean isSticking = false;
        private boolean isInverse;
        /**
         * Last value passed to translate. refresh reuses it after the offsets change.
         */
        private int scrollY;
        /**
         * Set only when isInverse is true.
         */
        private View realViewChild;
        private boolean hasDynamicSize;
        private boolean shouldInterceptTouchEvent;

        public ViewHolder(View fakeView, View realView, StickyWidgetListener listener, boolean isInverse, boolean hasDynamicSize, boolean shouldInterceptTouchEvent) {
            this.realView = realView;
            this.fakeView = fakeView;
            this.listener = listener;
            this.isInverse = isInverse;
            this.hasDynamicSize = hasDynamicSize;
            this.shouldInterceptTouchEvent = shouldInterceptTouchEvent;

            if (shouldInterceptTouchEvent) {
                fakeView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Relays the touch only while sticking and only when the touch falls
                        // inside the real view's on-screen bounds. Returning false lets the
                        // placeholder handle the touch normally.
                        if (!isSticking || !isTouchWithinViewBounds(realView,event)) {
                            return false;
                        }

                        Log.i(TAG, "Intercept and dispatch touch event to real view");
                        Log.d(TAG, "MotionEvent was originally at : (" + event.getX() + " , " + event.getY() + ")");

                        Rect realViewAbsoluteBounds = ViewUtils.getAbsHitRect(realView);

                        // Converts raw screen coordinates to the real view's local ones. For
                        // example, raw (300, 500) with the real view at left 100 and top 400
                        // becomes (200, 100). The event object itself is changed.
                        event.setLocation(event.getRawX() - realViewAbsoluteBounds.left,
                                event.getRawY() - realViewAbsoluteBounds.top);

                        Log.d(TAG, "MotionEvent offseted to : (" + event.getX() + " , " + event.getY() + ")");

                        realView.dispatchTouchEvent(event);
                        // Returning true consumes the touch, so the placeholder does not handle it
                        // as well.
                        return true;
                    }
                });
            }

            if (isInverse) {
                // isInverse requires realView to be a ViewGroup with at least one child. Otherwise
                // the cast throws, or translate later calls scrollTo on null.
                realViewChild = ((ViewGroup) realView).getChildAt(0);
            }
        }

        public View getfakeView() {
            return fakeView;
        }

        public View getRealView() {
            return realView;
        }

        public void refresh() {
            translate(scrollY);
        }

        /**
         * With offset 200, top 250 gives d = 50: sticking starts, the translation is 50, and the
         * method returns true. Top 150 gives -50: sticking stops, the translation is clamped to 0,
         * and it returns false. With d exactly 0 the sticking state does not change.
         */
        public boolean translate(int top) {
            scrollY = top;
            float d = top - offset;

            if (!isSticking && d > 0) {
                isSticking = true;
                if (listener != null)
                    listener.onStickyStatusUpdated(true, realView.getId());
            } else if (isSticking && d < 0) {
                isSticking = false;
                if (listener != null)
                    listener.onStickyStatusUpdated(false, realView.getId());
            }

            d = Math.max(0, d);

            realView.setTranslationY(d);

            if (isInverse) {
                // Scrolls the child's content up by the same d the container moves down, so the
                // content keeps its on-screen position.
                realViewChild.scrollTo(0, (int) d);
            }

            return d > 0;
        }

        private boolean isTouchWithinViewBounds(View v, MotionEvent event) {
            Rect viewBounds = ViewUtils.getAbsHitRect(v);

            Point touchPoint = new Point((int)event.getRawX(), (int)event.getRawY());

            return viewBounds.contains(touchPoint.x, touchPoint.y);
        }
    }
    /**
     * Holders in the order connectView added them. configureScrollOffsets hands this same list to
     * the listener.
     */
    List<ViewHolder> viewHolders = new ArrayList<>();

    public StickyWidget(Context context) {
        super(context);
        postConstruct(context, null);
    }

    public StickyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        postConstruct(context, attrs);
    }

    public StickyWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postConstruct(context, attrs);
    }

    private void postConstruct(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickyWidget);
        if (a != null) {
            // Inflates the template, by default sticky_placeholder, as children of this widget.
            // The listener registered next makes the first layout pass compute the offsets.
            int template = a.getResourceId(R.styleable.StickyWidget_layout_template, R.layout.sticky_placeholder);
            LayoutInflater.from(getContext()).inflate(template, this, true);
            getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

            a.recycle();
        }
    }

    /**
     * Returns the view's on-screen x and y from getLocationOnScreen.
     */
    public int[] getAnchorPointInWindow(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location;
    }

    public void setRootView(View v) {
        rootView = v;
    }

    /**
     * The pair is ignored if realViewId is not found under rootView or if fakeView is null. A
     * holder added after the last layout pass keeps offset 0 until the next global layout.
     */
    public void connectView(View fakeView, int realViewId, StickyWidgetListener listener, boolean isInverse, boolean hasDynamicSize, boolean shouldInterceptTouchEvent) {
        if (rootView == null) {
            rootView = getRootView();
        }
        View realView = rootView.findViewById(realViewId);
        if (realView != null && fakeView != null) {
            viewHolders.add(new ViewHolder(fakeView, realView, listener, isInverse, hasDynamicSize, shouldInterceptTouchEvent));
        }
    }

    /**
     * On API levels below 18 nothing is translated. The |= operator, unlike ||, still calls
     * translate on every holder after one returns true. The result is true when any real view is
     * displaced.
     */
    public boolean onScrollChanged(int t) {
        if (androidVersionNotSupported())
            return false;
        boolean overlayVisible = false;
        for (ViewHolder vh : viewHolders) {
            overlayVisible |= vh.translate(t);
        }

        return overlayVisible;
    }

    /**
     * Adds up getTop for the view and each ancestor, stopping at the ancestor whose parent is the
     * root view or null.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView() || null == myView.getParent())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            configureScrollOffsets();
        }
    };

    private void configureScrollOffsets() {
        // The listener is removed first, so the setLayoutParams and requestLayout calls below do
        // not re-run this method within the same pass. The posted Runnable re-registers it
        // afterwards.
        getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        for (ViewHolder vh : viewHolders) {
            if (vh.fakeView != null) {
                if (vh.hasDynamicSize) {
                    ViewGroup.LayoutParams layoutParams = vh.fakeView.getLayoutParams();
                    // Resizes only when the heights differ, to avoid requesting layout when the
                    // placeholder already matches.
                    if (layoutParams.height != vh.realView.getHeight()) {
                        layoutParams.height = vh.realView.getHeight();
                        vh.fakeView.setLayoutParams(layoutParams);
                        vh.fakeView.getParent().requestLayout();
                    }
                }
                int[] o = getAnchorPointInWindow(vh.fakeView);
                // A real view at 600 with its placeholder at screen y 100 gives an offset of 500,
                // so sticking starts once the scroll exceeds 500.
                vh.offset = getRelativeTop((vh.realView)) - o[1];
            }
            // Reapplies the last scroll with the new offset, so positions are right without
            // waiting for the next scroll.
            vh.refresh();
        }

        // Re-register the layout listener after the current layout pass
        post(new Runnable() {
            @Override
            public void run() {
                getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
            }
        });

        if (listener != null) {
            // The listener receives the list this widget keeps, not a copy.
            listener.onStickyPlaceholdersConfigured(viewHolders);
        }
    }

    private boolean androidVersionNotSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public void setOnStickyConfiguredListener(OnPlaceholdersConfiguredListener listener) {
        this.listener = listener;
    }
}
