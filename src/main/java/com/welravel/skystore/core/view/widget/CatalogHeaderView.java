/*
 * A view that passes each touch event both to its own GestureDetector and to a target view, and
 * returns the target's result. On a single tap it casts the target to HeroComponentBridge and
 * calls performHeroClick. setTouchTarget has to be called before touches arrive, because it
 * creates the detector and sets the target.
 */
package com.welravel.skystore.core.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CatalogHeaderView extends View implements GestureDetector.OnGestureListener {

    private View target;
    private GestureDetector mDetector;

    public CatalogHeaderView(Context context) {
        super(context);
    }

    public CatalogHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatalogHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchTarget(View target) {
        this.target = target;
        // Each call builds a fresh detector, using the target's context and this view as the
        // listener.
        mDetector = new GestureDetector(target.getContext(), this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        return target.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // The target must implement HeroComponentBridge, or the cast throws ClassCastException.
        HeroComponentBridge heroComponent = (HeroComponentBridge) target;
        heroComponent.performHeroClick();
        return false;
    }
}
