/*
 * Overlays a frame bitmap from native code on a given view by inserting itself just above that
 * view in the same parent. Frames are turned from RGB bytes into ARGB pixels on a private handler
 * thread. They are published through an atomic reference and volatile offsets that draw reads on
 * the UI thread. After setup, a check on that thread runs every 30 seconds and throws there once
 * the overlay is not directly above a visible parent view or is under 10 by 10 pixels.
 */
package com.obmelia.drmagent.internal.videomark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.obmelia.drmagent.internal.pool.ObjectPool;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMError;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class VideoMarkSurfaceView extends SurfaceView {

	private int childIndex;

	private HandlerThread handlerThread;
	private Handler handler;
	private Runnable visibilityCheck;

	private volatile int offsetX;
	private volatile int offsetY;
	private AtomicReference<Bitmap> frameBitmap;
	private volatile boolean hasVisibleColors;

	public VideoMarkSurfaceView(View parent) {
		super(parent.getContext());

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			setSecure(true);
		}
		setBackgroundColor(Color.TRANSPARENT);
		// SurfaceView skips its own drawing by default, and this lets draw paint the frame bitmap.
		setWillNotDraw(false);

		childIndex = -1;

		handlerThread = new HandlerThread("VideoMarkHandler");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper());

		visibilityCheck = () -> {

			// childIndex is only valid after setup, which is why setup schedules the first check.
			// The parent view must sit at childIndex and this view at childIndex + 1.
			if (!(getParent() instanceof ViewGroup) ||
					((ViewGroup) getParent()).getChildCount() < 2 ||
					!((ViewGroup) getParent()).getChildAt(childIndex).equals(parent) ||
					parent.getVisibility() != View.VISIBLE ||
					!((ViewGroup) getParent()).getChildAt(childIndex + 1).equals(VideoMarkSurfaceView.this) ||
					getVisibility() != View.VISIBLE ||
					getWidth() < 10 ||
					getHeight() < 10) {

				// Crash the handler thread
				handler.post(() -> {
					throw new RuntimeException("VideoMark is not visible and/or is not on top of display view!");
				});
			}

			// Rescheduled whether or not the check failed, until release removes it.
			handler.postDelayed(visibilityCheck, 30 * 1000);
		};

		frameBitmap = new AtomicReference<>();
		hasVisibleColors = false;
		offsetX = 0;
		offsetY = 0;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		Bitmap bitmap = frameBitmap.get();
		if (null != bitmap) {
			canvas.drawBitmap(bitmap, offsetX, offsetY, null);
		}
	}

	public void setup(View parent) {

		try {
			setLayoutParams(parent.getLayoutParams());
			// Adding at the next index puts this view directly above the parent view in drawing
			// order.
			childIndex = ((ViewGroup) parent.getParent()).indexOfChild(parent);
			((ViewGroup) parent.getParent()).addView(this, childIndex + 1);
		} catch (Exception e) {
			throw new DRMAgentException("Error setting VideoMark", DRMError.DRM_OPERATION_FAILURE, e);
		}

		// From here on the visibility check re-schedules itself
		handler.postDelayed(visibilityCheck, 30 * 1000);
	}

	@SuppressWarnings("unused")
	public void nativeSetVideoMarkFrameBitmap(ByteBuffer buffer, int bytes, int offx, int offy, int sx, int sy) {

		handler.post(() -> {

			byte[] data = new byte[bytes];
			buffer.get(data, 0, bytes);
			// Data is copied out first because the buffer goes back to the ByteBuffer pool, and
			// releaseObject throws unless the buffer was acquired there and not yet released.
			ObjectPool.getByteBufferObjectPool().releaseObject(buffer);

			// Once any byte of at least 10 is seen the frame is drawn opaque,
			// otherwise almost transparent
			for (int i = 0; i < bytes; i++) {
				int p = data[i] & 0xFF;
				if (Color.red(p) >= 10 || Color.green(p) >= 10 || Color.blue(p) >= 10) {
					// Never reset, so after one frame with visible colors every later frame is
					// drawn opaque.
					hasVisibleColors = true;
					break;
				}
			}
			final int trans = hasVisibleColors ? 0xFF : 0x3;

			// Colors that are drawn fully transparent
			List<Integer> INVISIBLE_COLORS = Arrays.asList(VideoMarkColorKey.toKey(0, 0, 0));

			int[] px = new int[bytes / 3];
			for (int i = 0; i < bytes; i += 3) {
				int r = data[i] & 0xFF;
				int g = data[i + 1] & 0xFF;
				int b = data[i + 2] & 0xFF;

				int at;
				if (null != INVISIBLE_COLORS &&
						INVISIBLE_COLORS.contains(VideoMarkColorKey.toKey(r, g, b))) {
					// Change it to transparent!
					at = 0x0;
				} else {
					at = trans;
				}

				// Example: bytes 0x12, 0x34, 0x56 with trans 0xFF give pixel 0xFF123456, and with
				// trans 0x3 give 0x03123456.
				px[i / 3] = (at << 24) | (r << 16) | (g << 8) | b;
			}

			// Bitmap.createBitmap needs sx * sy to fit within the bytes / 3 pixels.
			Bitmap bmp = Bitmap.createBitmap(px, sx, sy, Bitmap.Config.ARGB_8888);

            this.offsetX = offx;
            this.offsetY = offy;

			frameBitmap.set(bmp);

			// Any change to the value will be caught by the next draw cycle
			postInvalidate();
		});
	}

	/**
	 * Stops the periodic check; the handler thread keeps running.
	 */
	public void release() {
		handler.removeCallbacks(visibilityCheck);
	}
}
