package com.dorvinor.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.J2MEProxy;
import com.dorvinor.CancelTotallyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part under Robolectric: launches the activity, paints the canvas view into one bitmap
 * about every 50 ms of real time (the game advances in paint), idles the main looper and feeds
 * input through the activity as a device would.
 */
final class GameHost {
	final ActivityController<CancelTotallyActivity> controller;
	final CancelTotallyActivity activity;
	final Bitmap frame;
	private final android.graphics.Canvas surface;

	GameHost() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(CancelTotallyActivity.class).setup();
		activity = controller.get();
		frame = Bitmap.createBitmap(J2MEProxy.appWidth, J2MEProxy.appHeight, Bitmap.Config.ARGB_8888);
		surface = new android.graphics.Canvas(frame);
	}

	GameMidlet midlet() {
		try {
			Field field = J2MEProxy.class.getDeclaredField("midlet");
			field.setAccessible(true);
			return (GameMidlet) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	Canvas current() {
		return activity.getDisplayCanvas();
	}

	void paint() {
		shadowOf(Looper.getMainLooper()).idle();
		J2MEProxy.canvasView.draw(surface);
	}

	void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			paint();
			SystemClock.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** Paints until the condition holds, at most the given time; true when it held. */
	boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(50);
		}
		return true;
	}

	<T extends Canvas> T await(Class<T> type) {
		if (!until(() -> type.isInstance(current()), 15000)) {
			throw new AssertionError("expected " + type.getSimpleName() + ", current is " + current());
		}
		return type.cast(current());
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		paint();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(100);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(100);
	}

	void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 4; i++) {
			SystemClock.sleep(60);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(100);
	}

	void trackball(float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
		activity.dispatchTrackballEvent(event);
		event.recycle();
	}

	private void touch(int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		paint();
	}

	void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Stops the game's timers, then destroys the activity, which clears J2MEProxy's statics. */
	void close() {
		GameMidlet midlet = midlet();
		if (midlet != null) {
			if (midlet.firstCanvas != null) midlet.firstCanvas.stop();
			if (midlet.menuCanvas != null) midlet.menuCanvas.timer.cancel();
			if (midlet.mainCanvas != null) midlet.mainCanvas.timer.cancel();
			if (midlet.loadingCanvas != null) midlet.loadingCanvas.timer.cancel();
			if (midlet.payCanvas != null) midlet.payCanvas.timer.cancel();
			if (midlet.aboutHelpCanvas != null) midlet.aboutHelpCanvas.stop();
			if (GameMidlet.play != null) GameMidlet.play.close();
		}
		controller.pause().stop().destroy();
	}
}
