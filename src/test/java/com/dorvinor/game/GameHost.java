/*
 * Test harness that runs the real activity under Robolectric. The constructor resets the game's
 * statics and brings the activity up; paint draws one frame into frame; run, until and paintUntil
 * repeat painting, with or without real-time pauses. The input helpers dispatch key, touch and
 * trackball events through the activity and then paint, so the game sees them. board, load and
 * keys drive a MainCanvas directly. close must run after every test so that no timer outlives it.
 */
package com.dorvinor.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.android.J2MEProxy;
import com.dorvinor.CancelTotallyActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Canvas;

import net.youmi.android.appoffers.YoumiPointsManager;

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
	/**
	 * Indexed by a letter's position in UDLRF, so keys() maps U to Canvas.UP and so on through F
	 * to Canvas.FIRE.
	 */
	private static final int[] ACTIONS = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };
	final Bitmap frame;
	/**
	 * Every canvas seen, compared by identity, so that close can stop the timer of each one.
	 */
	final Set<Canvas> shown = Collections.newSetFromMap(new IdentityHashMap<>());
	private final android.graphics.Canvas surface;

	GameHost() {
		this(host -> {
		});
	}

	/** started runs once the MIDlet has started, before the activity is resumed. */
	GameHost(Consumer<GameHost> started) {
		// a new process: the game's statics at their initial values
		GameMidlet.gold = 10;
		GameMidlet.soundEnabled = true;
		GameMidlet.play = null;
		MainCanvas.levelScreen = 0;
		MainCanvas.tipState = 0;
		MainCanvas.isloading = false;
		MenuCanvas.itemFrames[4] = 5;
		YoumiPointsManager.setPoints(0);
		// Every media source reports a 60000 ms duration to the shadow MediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(CancelTotallyActivity.class).create().start();
		activity = controller.get();
		// Sized from J2MEProxy.appWidth and appHeight as they stand after create and start.
		frame = Bitmap.createBitmap(J2MEProxy.appWidth, J2MEProxy.appHeight, Bitmap.Config.ARGB_8888);
		surface = new android.graphics.Canvas(frame);
		// Runs between start and resume, so a callback can change state that the resumed game will
		// read.
		started.accept(this);
		controller.postCreate(null).resume().visible().windowFocusChanged(true);
	}

	GameMidlet midlet() {
		try {
			// The MIDlet sits in a static field of J2MEProxy that is reached by reflection; it may
			// be null, as close() allows, and the cast fails for any other MIDlet type.
			Field field = J2MEProxy.class.getDeclaredField("midlet");
			field.setAccessible(true);
			return (GameMidlet) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	Canvas current() {
		Canvas current = activity.getDisplayCanvas();
		shown.add(current);
		return current;
	}

	/**
	 * Paints one frame. On a device the game's own timer thread paints the board between its
	 * ticks, so the board is painted on that thread here too; the other screens on this one.
	 */
	void paint() {
		// Idling first runs whatever was posted to the main looper, such as dispatched events,
		// before the frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		Canvas current = current();
		if (current instanceof MainCanvas) {
			FutureTask<Void> frame = new FutureTask<>(() -> J2MEProxy.canvasView.draw(surface), null);
			try {
				((MainCanvas) current).timer.schedule(new TimerTask() {
					@Override
					public void run() {
						frame.run();
					}
				}, 0);
			} catch (IllegalStateException cancelled) {
				// A cancelled timer refuses new tasks, so the frame is drawn on this thread
				// instead; board() relies on this.
				frame.run();
			}
			try {
				// Waits up to 10 s; a failure inside draw is rethrown with its own cause.
				frame.get(10, TimeUnit.SECONDS);
			} catch (ExecutionException e) {
				throw new AssertionError(e.getCause());
			} catch (InterruptedException | TimeoutException e) {
				throw new AssertionError(e);
			}
			return;
		}
		J2MEProxy.canvasView.draw(surface);
	}

	void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Always paints at least one frame, even for 0 ms; run(300) paints about six frames, and
		// fewer when drawing is slow.
		do {
			paint();
			sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/** Paints until the condition holds, at most the given time; true when it held. */
	boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// A condition that already holds returns at once without painting, and the limit can be
		// overrun by one run(50).
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			run(50);
		}
		return true;
	}

	/** Paints as fast as it can (the game advances per paint) until the condition holds. */
	boolean paintUntil(BooleanSupplier condition, int paints) {
		// There are no pauses, so this counts frames, not time; the final check also covers the
		// state after the last paint.
		for (int i = 0; i < paints && !condition.getAsBoolean(); i++) {
			paint();
		}
		return condition.getAsBoolean();
	}

	<T extends Canvas> T await(Class<T> type) {
		if (!until(() -> type.isInstance(current()), 15000)) {
			throw new AssertionError("expected " + type.getSimpleName() + ", current is " + current());
		}
		return type.cast(current());
	}

	/**
	 * The level-list board, its timer stopped and its images loaded, for playing maps directly
	 * through MainCanvas, one paint at a time.
	 */
	MainCanvas board() {
		await(MenuCanvas.class);
		GameMidlet midlet = midlet();
		midlet.setCanvas(midlet, null, "迷图模式");
		MainCanvas board = await(MainCanvas.class);
		// With its timer cancelled, the board advances only when paint() draws it on the test
		// thread.
		board.timer.cancel();
		midlet.loadLargeCellImg();
		midlet.loadTopic();
		MainCanvas.levelScreen = 1;
		return board;
	}

	/** Loads data<level>.txt onto the board in large cells, as a round starts. */
	static void load(MainCanvas board, int level) {
		board.midlet.mapNumber = level;
		board.getMapData();
		board.allocateRoundData();
		board.cellSize = board.cellSizeLarge;
		board.resetRound();
		board.endFrame = 0;
	}

	/** Gives the board U, D, L, R, F as game actions, each once the cursor has settled. */
	void keys(MainCanvas board, String keys) {
		for (char c : keys.toCharArray()) {
			// A letter outside UDLRF indexes -1 and throws; each key waits at most 200 paints for
			// the cursor to settle.
			board.keyPressed(ACTIONS["UDLRF".indexOf(c)]);
			paintUntil(() -> board.cursorFrames == 0 && !board.moveQueued && board.pushTimer == 0, 200);
		}
	}

	/** The keys that win each map, by level, from the test data. */
	static Map<Integer, String> solutions() throws IOException {
		Map<Integer, String> solutions = new TreeMap<>();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				GameHost.class.getResourceAsStream("/solutions.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.startsWith("#")) {
				// Each line holds a level and its keys, separated by one space, so 3 UURF maps 3
				// to UURF; lines starting with # are skipped.
				solutions.put(Integer.valueOf(line.split(" ")[0]), line.split(" ")[1]);
			}
		}
		return solutions;
	}

	/** Waits for the title menu, presses a key and waits until the intro has opened the menu. */
	MenuCanvas openMenu() {
		MenuCanvas menu = await(MenuCanvas.class);
		// The font wait is best effort: its result is ignored and the menu key is pressed
		// regardless.
		until(() -> menu.midlet.menuFontImg != null, 5000);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		if (!until(() -> menu.midlet.menuReady, 5000)) {
			throw new AssertionError("the menu did not open");
		}
		return menu;
	}

	/** Moves down the title menu to the item and presses FIRE on it. */
	void choose(int item) {
		MenuCanvas menu = openMenu();
		// There is no limit, so an item the menu never selects keeps this pressing DOWN forever.
		while (menu.selected != item) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * Plays keys on a board as a player: U, D and F on the D-pad, L and R on the trackball (the
	 * D-pad's left and right are the soft keys); each waits until the cursor has settled.
	 */
	void press(MainCanvas board, String keys) {
		for (char c : keys.toCharArray()) {
			switch (c) {
			case 'U':
				key(KeyEvent.KEYCODE_DPAD_UP);
				break;
			case 'D':
				key(KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			case 'F':
				key(KeyEvent.KEYCODE_DPAD_CENTER);
				break;
			default:
				trackball(c == 'L' ? -1 : 1, 0);
				// A trackball move gets 250 ms of frames to register before the settle check; each
				// key then waits up to 3 s.
				run(250);
			}
			until(() -> board.cursorFrames == 0 && !board.moveQueued && board.pushTimer == 0, 3000);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void key(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// A frame between down and up lets the game see the key held before it is released.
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
		// Moves in quarter steps 60 ms apart, so (0, 0) to (100, 40) passes (25, 10), (50, 20),
		// (75, 30) and (100, 40).
		for (int i = 1; i <= 4; i++) {
			sleep(60);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(100);
	}

	void trackball(float x, float y) {
		// x and y are relative trackball motion; the event is recycled once it has been
		// dispatched.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
		activity.dispatchTrackballEvent(event);
		event.recycle();
	}

	private void touch(int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		// Each touch event is followed by a frame, so down and up land in separate frames.
		paint();
	}

	void save(File file) {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes the last painted frame as a PNG after creating the parent folders; I/O
			// failures become unchecked.
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Stops the timers of every screen shown (the game leaves some running when it moves on, and
	 * they would act on the next test's statics), then destroys the activity, which clears
	 * J2MEProxy's statics.
	 */
	void close() {
		GameMidlet midlet = midlet();
		if (midlet != null) {
			shown.addAll(Arrays.asList(midlet.firstCanvas, midlet.menuCanvas, midlet.mainCanvas,
					midlet.loadingCanvas, midlet.payCanvas, midlet.aboutHelpCanvas));
		}
		for (Canvas canvas : shown) {
			// Null entries from the midlet's fields fail every instanceof test and are skipped.
			if (canvas instanceof MainCanvas) ((MainCanvas) canvas).timer.cancel();
			if (canvas instanceof MenuCanvas) ((MenuCanvas) canvas).timer.cancel();
			if (canvas instanceof Loading) ((Loading) canvas).timer.cancel();
			if (canvas instanceof PayCanvas) ((PayCanvas) canvas).timer.cancel();
			if (canvas instanceof FirstCanvas || canvas instanceof AboutAndHelp) canvas.stop();
		}
		if (GameMidlet.play != null) {
			GameMidlet.play.close();
		}
		// The lifecycle runs backwards from start: pause, stop, then destroy.
		controller.pause().stop().destroy();
	}
}
