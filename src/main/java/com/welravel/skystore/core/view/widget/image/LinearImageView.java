/*
 * Image view that sets its own height from the width it is given and the proportions of its
 * current bitmap, and can turn a source image into a gradient bitmap before showing it.
 * processAndSetImageBitmap builds the processed bitmap and passes it to setImageBitmap.
 * setImageBitmap stores a short-side to long-side ratio, and onMeasure multiplies the measured
 * width by that ratio. Call the shown-fraction setter before processing, because processing reads
 * the stored fraction.
 */
package com.welravel.skystore.core.view.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.welravel.skystore.core.module.util.ScreenSizeModule;
import com.welravel.skystore.core.util.BitmapUtils;

public class LinearImageView extends AppCompatImageView
{
    private float bitmapHeightToOriginalHeightRatio = 0.65f; // Show top 65% of the image on the ImageView
    /**
     * Stays 1, since nothing shown changes it, and is passed to the gradient builder on every
     * processing call.
     */
    private float gradientToImageRatioMultiplier = 1f;
    /**
     * Null until the fraction setter runs, so the getter returns null before then.
     */
    private String bitmapToGradientRatioString;
    private float bitmapAspectRatio = 0;

    public LinearImageView( Context context )
    {
        super( context );
    }

    public LinearImageView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public LinearImageView( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    /**
     * @param bitmapHeightToOriginalHeightRatio The percentage of the image height to show; stored as a fraction.
     */
    public void setBitmapHeightToOriginalHeightRatio( float bitmapHeightToOriginalHeightRatio )
    {
        // Takes a percentage and stores a fraction: 65 becomes 0.65, which is the same as the
        // default.
        this.bitmapHeightToOriginalHeightRatio = bitmapHeightToOriginalHeightRatio / 100;

        // Built from the stored fraction, so passing 65 gives "g=&0.65".
        this.bitmapToGradientRatioString = String.format( "g=&%s", this.bitmapHeightToOriginalHeightRatio );
    }

    public String getImageToGradientRatioString()
    {
        return bitmapToGradientRatioString;
    }

    public void calculateRatio( Bitmap bitmap )
    {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float ratio = height / width;

        // The stored value is always the shorter side over the longer one, so it never exceeds 1.
        // A 1000x500 bitmap gives 0.5. A 500x1000 bitmap first gives 1000/500 = 2, which is above
        // 1, so 500/1000 = 0.5 is stored instead.
        if( ratio > 1 )
        {
            // height is larger, use the inverse ratio
            this.bitmapAspectRatio = width / height;
        }
        else
        {
            this.bitmapAspectRatio = ratio;
        }
    }

    public Bitmap processAndSetImageBitmap( Bitmap image )
    {
        // Uses the current fraction and the screen width from ScreenSizeModule; the resulting
        // bitmap, not the input, is displayed and returned.
        Bitmap bitmap = BitmapUtils.getLinearGradientBitmap(
                image,
                gradientToImageRatioMultiplier,
                bitmapHeightToOriginalHeightRatio,
                ScreenSizeModule.screenWidth(),
                false );

        setImageBitmap( bitmap );
        return bitmap;
    }

    @Override
    public void setImageBitmap( Bitmap bitmap )
    {
        if( bitmap != null )
        {
            // The ratio is updated before the superclass gets the bitmap, so any layout that call
            // requests measures with the new proportions.
            calculateRatio( bitmap );
        }
        else
        {
            // With no bitmap the ratio is 0, so onMeasure gives the view zero height.
            this.bitmapAspectRatio = 0;
        }
        super.setImageBitmap( bitmap );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        // The incoming height spec is ignored and the height is width times ratio, truncated: 1080
        // wide at 0.5 gives 540.
        int heightRatio = (int) (width * bitmapAspectRatio);
        // EXACTLY makes the superclass use this height rather than one based on its drawable.
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec( heightRatio, MeasureSpec.EXACTLY );
        super.onMeasure( widthMeasureSpec, heightMeasureSpec2 );
    }
}
