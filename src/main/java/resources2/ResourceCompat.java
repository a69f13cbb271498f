package resources2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Utility class for {@link android.content.res.Resources}.
 */
public final class ResourceCompat {
    /**
     * Holds only static helpers and cannot be instantiated.
     */
    private ResourceCompat() {
    }

    /**
     * Returns the {@link ColorStateList} for a color state list resource.
     *
     * @param context The {@link Context}.
     * @param colorStateListId the resource id of the color state spec.
     * @return The {@link ColorStateList} object.
     */
    public static ColorStateList getColorStateList(@NonNull final Context context,
                                                   @ColorRes final int colorStateListId) {
        // Routed through ContextCompat so one call works across API levels, including those whose
        // Context lacks getColorStateList.
        return ContextCompat.getColorStateList(context, colorStateListId);
    }

    /**
     * The result may be null, as the annotation states, so callers must check it before use.
     */
    @Nullable
    public static Drawable getDrawable(@NonNull final Context context,
                                       @DrawableRes final int drawableId) {
        return ResourceManagerInternal.get()
                .getDrawable(
                        context, drawableId);
    }
}
