package com.welravel.skystore.core.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.view.TypefaceModule;
import com.welravel.skystore.core.view.DialogHelper;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility classes for functionality involving laying out views
 */
public class ViewUtils {

    /**
     * Centre point of a view on screen
     *
     * @param view The view to get the centre point of
     * @return The centre point of the view
     */
    public static Point getAbsViewCenter(View view) {
        // The point is in screen coordinates, taken from getAbsHitRect.
        Rect rect = getAbsHitRect(view);

        return new Point(rect.centerX(), rect.centerY());
    }

    /**
     * Rect of a view on screen, relative to the top left of the screen
     *
     * @param view The view to get the rect of
     * @return The view's rect
     */
    public static Rect getAbsHitRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The top-left corner comes from the on-screen location, and the size is the view's
        // laid-out width and height.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Recursively remove clipping until a certain parent is encountered
     *
     * @param parent   The parent view
     * @param stopAtId The id of the view not to progress the clipping past
     */
    public static void removeClipping(ViewParent parent, int stopAtId) {
        // The walk stops at the first parent that is not a ViewGroup, such as the top of the
        // hierarchy. It also stops at the group with stopAtId, which keeps its own clipping.
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;

            if (viewGroup.getId() != stopAtId) {
                viewGroup.setClipChildren(false);
                viewGroup.setClipToPadding(false);
                removeClipping(parent.getParent(), stopAtId);
            }
        }
    }

    /**
     * Draws the view into a bitmap and returns the bitmap
     *
     * @param outputBitmap          Bitmap to reuse if it already has the scaled size, may be null
     * @param viewToDraw            The view to draw
     * @param blurRadius            The factor the view is scaled down by
     * @param backgroundColor       Background color to use
     * @param dontAutoPerformLayout Whether to skip laying the view out at its current size after drawing
     * @return Bitmap image of the viewToDraw view
     */
    public static Bitmap drawViewToBitmap(Bitmap outputBitmap, View viewToDraw, int blurRadius, Drawable backgroundColor, boolean dontAutoPerformLayout) {
        // blurRadius must be positive. For example, a 600x300 view with radius 6 is drawn into a
        // 100x50 bitmap.
        float scaleFactor = 1f / blurRadius;

        int scaledWidth = (int) (viewToDraw.getWidth() * scaleFactor);
        int scaledHeight = (int) (viewToDraw.getHeight() * scaleFactor);

        // A passed bitmap is reused only when its size matches exactly. Otherwise a new one is
        // created.
        if (outputBitmap == null || outputBitmap.getWidth() != scaledWidth || outputBitmap.getHeight() != scaledHeight) {
            outputBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(outputBitmap);
        // The bounds are in unscaled view units and are drawn before the scale is applied, so the
        // background covers the whole smaller bitmap.
        backgroundColor.setBounds(new Rect(0, 0, viewToDraw.getWidth(), viewToDraw.getHeight()));
        backgroundColor.draw(canvas);

        // Scaling the canvas lets the full view fit into the reduced bitmap.
        if (blurRadius > 1) {
            canvas.scale(scaleFactor, scaleFactor);
        }

        viewToDraw.draw(canvas);
        if (!dontAutoPerformLayout) {
            viewToDraw.layout(0, 0, viewToDraw.getWidth(), viewToDraw.getHeight());
        }

        return outputBitmap;
    }

    private static ColorDrawable backgroundColorDrawable = null;

    /**
     * Draws the view without transparency into a bitmap and returns the bitmap
     * Calls {@link #drawViewToBitmap(Bitmap, View, int, Drawable, boolean)}
     * @param viewToDraw The view to draw
     * @param resources Used for fetching the background color for drawing
     * @return Bitmap image of the viewToDraw view, or null if the view has no size
     */
    public static Bitmap drawViewToBitmap(View viewToDraw, Resources resources) {
        // The drawable is cached statically from the first Resources passed. Later calls reuse it,
        // and its bounds are reset on every draw.
        if (backgroundColorDrawable == null) {
            backgroundColorDrawable = new ColorDrawable(resources.getColor(R.color.dark_blue_2));
        }

        // Bitmap.createBitmap rejects a zero width or height.
        if (viewToDraw.getHeight() == 0 || viewToDraw.getWidth() == 0) {
            return null;
        }

        // Draws at one-sixth size and lays the view out again afterwards.
        return ViewUtils.drawViewToBitmap(null, viewToDraw, 6, backgroundColorDrawable, false);

    }

    /**
     * Gets the pixel value of the conversion from DP to PX
     *
     * @param dp The DP to convert
     * @return The converted value in PX
     */
    public static float getPixels(Context context, int dp) {
        //noinspection ResourceType
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics());
    }

    /**
     * Checks whether the system is connected to the internet.
     * If not, displays a generic connection error dialog
     *
     * @param connectivityChecker The connectivity checker to use
     * @param dialogHelper        The dialog helper to use
     * @param resources           Used for fetching strings
     * @return True if connected to the internet, false if not
     */
    public static boolean connectivityForSignInCheck(ConnectivityChecker connectivityChecker, DialogHelper dialogHelper, Resources resources) {
        if (connectivityChecker.isConnected()) {
            return true;
        }

        dialogHelper.showGenericError(R.string.errorCannotConnectToSkystore, resources.getString(R.string.errorSigningInBtn), 14, false);
        return false;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Grows the height from 0 to targetHeight. On the last frame it switches to WRAP_CONTENT so
     * the view can follow its content afterwards. Visibility is not changed here.
     */
    public static Animation getExpandGoneViewAnimation(View v, int targetHeight) {
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is about 1 ms per dp. For example, 300 px at density 2 gives 150 ms.
        int duration = (int) (targetHeight / v.getContext()
                .getResources()
                .getDisplayMetrics().density);
        a.setDuration(duration);
        return a;
    }

    /**
     * @return animated view collapse
     */
    public static Animation getCollapseAnimation(View v) {
        // The height is captured when the animation is created, so the view must already be
        // measured.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The view is hidden on the last frame instead of having its height set to 0.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // Same rule as the expand animation: initialHeight 200 px at density 2 gives 100 ms.
        int duration = (int) (initialHeight / v.getContext().getResources()
                .getDisplayMetrics().density);
        a.setDuration(duration);
        return a;
    }

    public static void rotateClockwise(View view) {
        // Always starts from 0 degrees, whatever the current rotation is. rotateAntiClockwise
        // returns the view from 180 to 0.
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(view, "rotation",
                new float[]{0.0F, 180.0F});
        rotate1.setDuration(300);
        rotate1.start();
    }

    public static void rotateAntiClockwise(View view) {
        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(view, "rotation",
                new float[]{180.0F, 0.0F});
        rotate1.setDuration(300);
        rotate1.start();
    }

    private static TabLayout skyRemoteLabelsForTabLayout = null;

    /**
     * Expects the TabLayout's first child to hold one ViewGroup per tab. Only the first TextView
     * in each tab gets the font. Tabs added after this call are not affected.
     */
    public static void setSkyFontOnTabLayout(final TabLayout v) {
        if (v.getChildCount() > 0) {
            ViewGroup vg = (ViewGroup) v.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(TypefaceModule.skyFont());
                        break;
                    }
                }
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, and the result then stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Each view is assumed to contain at most one "text" attribute.
     */
    public static void queryAndSetDynamic(View currentView, Context context, AttributeSet attrs) {
        // Only the first "text" attribute is resolved
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!attrs.getAttributeName(i).equals("text")) {
                continue;
            }
            String strTagRaw = attrs.getAttributeValue(i);
            // Compiled layouts expose string references as "@" followed by the decimal resource
            // id. Literal text is left untouched.
            if ((strTagRaw != null) && strTagRaw.matches("@[0-9]+")) {
                int id = Integer.valueOf(strTagRaw.substring(1));
                try {
                    // Reflection lets any view with setText(CharSequence) be handled, not only
                    // TextView.
                    Method setterMethod = currentView.getClass().getMethod("setText", CharSequence.class);
                    setterMethod.invoke(currentView, context.getResources().getString(id));
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // The loop ends after the first "text" attribute, whether or not it was resolved.
            break;
        }
    }



    public static Point getDisplaySize(Context mContext) {
        WindowManager w = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();

        Point p = new Point();
        d.getSize(p);
        return p;
    }

    public static boolean isTablet(Context context) {
        // The value comes from resources, so it follows the device's configuration qualifiers.
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    public interface ViewIteratorCallback {
        void currentView(View currentView);
    }

    /**
     * Depth-first, pre-order: the callback sees a parent before its children. Null children are
     * skipped.
     */
    public static void drillDownViewIterator(View v, ViewIteratorCallback viewIteratorCallback) {
        viewIteratorCallback.currentView(v);
        if (v instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) v);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                View child = vg.getChildAt(j);
                if (child != null) {
                    drillDownViewIterator(child, viewIteratorCallback);
                }
            }
        }
    }
}
