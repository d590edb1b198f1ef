/*
 * Renders the current J2ME display canvas onto an Android surface. `repaint` locks the holder's
 * canvas and calls `draw`, which forwards to `onDraw`. `onDraw` either paints through a `Graphics`
 * into an RGB_565 back buffer and scales that buffer to the view, or paints straight onto the
 * surface canvas. The `repaintPending` flag makes `repaint` skip calls until `onDraw` clears it.
 * `resize` drops the buffer and its `Graphics` so both are rebuilt at the next draw.
 */
package com.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CanvasView extends SurfaceView implements SurfaceHolder.Callback {

	public SurfaceHolder holder;

	// semaphore to tell if we're queued up to repaint
	private boolean repaintPending;

	// back buffer
	private Bitmap backBuffer;
	/**
	 * Wraps the back buffer or, without one, the first surface canvas it was built with; created
	 * lazily and cleared by `resize`.
	 */
	private javax.microedition.lcdui.Graphics graphics;

	private boolean useBackBuffer;
	private boolean filterBitmap;

	public CanvasView(Context context, boolean paramUseBackBuffer,
			boolean paramFilterBitmap) {
		super(context);

		holder = this.getHolder();
		holder.addCallback(this);

		this.useBackBuffer = paramUseBackBuffer;
		this.filterBitmap = paramFilterBitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		onDraw(canvas);
	}

	public boolean hasRepainted() {
		return !this.repaintPending;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// `lockCanvas` can hand back null; the flag is still cleared so later `repaint` calls are
		// not skipped for good.
		if (canvas == null) {
			repaintPending = false;
			return;
		}

		try {
			javax.microedition.lcdui.Canvas drawCanvas = J2MEProxy.instance
					.getDisplayCanvas();

			if (drawCanvas != null) {
				if (useBackBuffer) {
					if (backBuffer == null) {
						// The buffer takes the app's reported size, not the view's, and is kept
						// until `resize` clears it.
						int appWidth = J2MEProxy.instance.appWidth();
						int appHeight = J2MEProxy.instance.appHeight();

						Log.w("onDraw", "creating backbuffer: " + appWidth
								+ ", " + appHeight);
						backBuffer = Bitmap.createBitmap(appWidth, appHeight,
								Bitmap.Config.RGB_565);
					}

					synchronized (backBuffer) {
						if (graphics == null) {
							graphics = new javax.microedition.lcdui.Graphics(
									backBuffer);
						}
						graphics._resetClip();
						drawCanvas._paint(graphics);

						// scale the back buffer to the size of this view
						Rect src = new Rect(0, 0, backBuffer.getWidth(),
								backBuffer.getHeight());
						// The whole buffer is stretched to the view, so a 240x320 buffer in a
						// 480x640 view doubles each pixel, and the aspect ratio changes if the two
						// shapes differ.
						Rect dst = new Rect(0, 0, this.getWidth(),
								this.getHeight());

						// With the filter flag, scaling interpolates between pixels; without it,
						// pixels are picked by nearest neighbour.
						int filter = filterBitmap ? Paint.FILTER_BITMAP_FLAG : 0;
						Paint paint = new Paint(filter);

						canvas.drawBitmap(backBuffer, src, dst, paint);
					}
				} else {
					// The `Graphics` stays bound to this first canvas for later frames until
					// `resize` sets it to null.
					if (graphics == null) {
						graphics = new javax.microedition.lcdui.Graphics(
								canvas);
					}
					graphics._resetClip();
					drawCanvas._paint(graphics);
				}
			} else {
				Paint paint = new Paint(0);
				paint.setColor(Color.WHITE);
				canvas.drawText("Loading...", 10f, 10f, paint);
			}
		} finally {
			// Cleared even when painting throws, so one failed paint does not stop all later
			// repaints.
			this.repaintPending = false;
		}

		// draw debug overlay, if any
		J2MEProxy.instance.drawDebugInfo(canvas);
	}

	public void repaint() {
		if (!repaintPending) {
			this.repaintPending = true;

			Canvas canvas = null;
			try {
				synchronized (holder) {
					canvas = holder.lockCanvas();
					draw(canvas);
				}
			} finally {
				try {
					// Runs even when `draw` throws; any exception here, such as one for a null
					// canvas, is dropped.
					holder.unlockCanvasAndPost(canvas);
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Ignore
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignore
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Ignore
	}

	/**
	 * Only resets state; the next `onDraw` rebuilds the buffer at the app's current size.
	 */
	public void resize(final int width, final int height) {

		// reset them, if needed
		this.backBuffer = null;
		this.graphics = null;

		javax.microedition.lcdui.Canvas drawCanvas = J2MEProxy.instance
				.getDisplayCanvas();
		if (drawCanvas != null) {
			// The canvas is hidden, told its new size and shown again, in that order.
			drawCanvas._hideNotify();
			drawCanvas._sizeChanged(width, height);
			drawCanvas._showNotify();
		}
	}

	public void stop() {
		javax.microedition.lcdui.Canvas drawCanvas = J2MEProxy.instance
				.getDisplayCanvas();
		if (drawCanvas != null) {
			drawCanvas.stop();
		}
	}
}
