/*
 * Swaps the game's MIDlet in J2MEProxy for a Probe whose display shows a Screen canvas. Lifecycle,
 * key, touch, trackball and configuration events can then be checked as the ordered strings both
 * classes add to calls. launch saves the game's MIDlet through reflection before the swap, and
 * close puts it back and restores the 320x470 app size, so later tests see the normal game. The
 * remaining tests cover J2MEProxy's property, resource and CRC helpers and how CanvasView scales
 * the canvas or draws its loading text.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.CanvasView;
import com.android.J2MEProxy;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The runtime's lifecycle, input and helpers and CanvasView's painting. */
@RunWith(GameTestRunner.class)
public class RuntimeTest {
	/**
	 * The list is synchronized because the test polls for the delayed trackball release while
	 * sleeping, so entries can arrive from another thread.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private GameHost host;
	private Field midletField;
	private Object game;
	private final Probe probe = new Probe();
	private final Screen screen = new Screen();

	final class Probe extends MIDlet {
		protected void startApp() {
			calls.add("startApp");
		}

		protected void pauseApp() {
			calls.add("pauseApp");
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	final class Screen extends Canvas {
		protected void paint(Graphics g) {
			g.setColor(0xFF0000);
			g.fillRect(0, 0, 10, 10);
		}

		protected void keyPressed(int key) {
			calls.add("press " + key);
		}

		protected void keyReleased(int key) {
			calls.add("release " + key);
		}

		protected void pointerPressed(int x, int y) {
			calls.add("down " + x + "," + y);
		}

		protected void showNotify() {
			calls.add("show");
		}

		protected void hideNotify() {
			calls.add("hide");
		}

		protected void sizeChanged(int w, int h) {
			calls.add("size " + w + "," + h);
		}
	}

	/** The activity runs the probe MIDlet, whose display shows the probe canvas. */
	@Before
	public void launch() throws Exception {
		host = new GameHost();
		midletField = J2MEProxy.class.getDeclaredField("midlet");
		midletField.setAccessible(true);
		game = midletField.get(null);
		midletField.set(null, probe);
		Display.getDisplay(probe).setCurrent(screen);
		// Clearing drops the events caused by the setup, so each test sees only its own calls.
		calls.clear();
	}

	@After
	public void close() throws Exception {
		J2MEProxy.appWidth = 320;
		J2MEProxy.appHeight = 470;
		midletField.set(null, game);
		host.close();
	}

	@Test
	public void lifecycleAndKeysReachTheMidletAndTheCanvas() {
		// The expected list shows what each event causes. Pause gives pauseApp and resume gives
		// startApp. Losing focus gives pauseApp and hide, and regaining it gives startApp and
		// show. A D-pad key gives a press and a release of code 19.
		host.controller.pause();
		host.controller.resume();
		host.controller.windowFocusChanged(false);
		host.controller.windowFocusChanged(true);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(List.of("pauseApp", "startApp", "pauseApp", "hide", "startApp", "show", "press 19",
				"release 19"), calls);
	}

	@Test
	public void touchIsScaledToTheAppSize() {
		J2MEProxy.appWidth = 160;
		J2MEProxy.appHeight = 235;
		// Touch is divided by the screen-to-app ratio, here 2, so a tap at 200,100 reaches the
		// canvas at 100,50.
		host.activity.updateScreenSize();
		host.tap(200, 100);
		assertEquals(List.of("down 100,50"), calls);
		// Replacing the canvas with a plain Displayable hides it, and the next tap adds nothing.
		Display.getDisplay(probe).setCurrent(new Displayable() {
		});
		host.tap(200, 100);
		assertEquals("a screen that is no canvas takes no touch", List.of("down 100,50", "hide"), calls);
	}

	@Test
	public void aLayoutThatDoesNotInflateGivesNoView() throws Exception {
		// createView runs off the main thread while the loop below idles the main looper, up to
		// 500 times 10 ms, so any work it posts there can run.
		FutureTask<View> inflate = new FutureTask<>(() -> host.activity.createView(com.dorvinor.R.layout.form));
		Thread caller = new Thread(inflate);
		caller.setDaemon(true);
		caller.start();
		for (int i = 0; i < 500 && !inflate.isDone(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull("the layouts are not shipped", inflate.get(1, TimeUnit.SECONDS));
	}

	@Test
	public void trackballPressesFireAndADirectionIsReleasedAfter150Ms() throws Exception {
		// The expected order is a press and release of 8 for the trackball's down and up, then 5
		// and 1 for the two moves. The release of 1 comes only later.
		trackball(MotionEvent.ACTION_DOWN, 0, 0);
		trackball(MotionEvent.ACTION_UP, 0, 0);
		trackball(MotionEvent.ACTION_MOVE, 1, 0);
		trackball(MotionEvent.ACTION_MOVE, 0.3f, -1);
		assertEquals(List.of("press 8", "release 8", "press 5", "release 5", "press 1"), calls);
		long pressed = System.currentTimeMillis();
		// Polls up to 2 s for the sixth call. The release must come no sooner than 140 ms after
		// the moves, a margin below 150 ms that leaves room for timer slack.
		while (calls.size() < 6 && System.currentTimeMillis() - pressed < 2000) {
			Thread.sleep(10);
		}
		assertTrue(System.currentTimeMillis() - pressed >= 140);
		assertEquals("release 1", calls.get(5));
	}

	private void trackball(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		host.activity.dispatchTrackballEvent(event);
		event.recycle();
	}

	@Test
	public void configurationChangeResizesTheCanvas() {
		// Switching to landscape swaps the sizes: the canvas is hidden, resized to 470x320 and
		// shown again.
		RuntimeEnvironment.setQualifiers("+land");
		host.controller.configurationChange();
		assertEquals(List.of("hide", "size 470,320", "show"), calls);
	}

	@Test
	public void propertiesStreamsBytesAndCrc() throws Exception {
		assertEquals("Android", J2MEProxy.getProperty("microedition.platform"));
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.CHINA);
		// The locale is the default Locale's language and country joined by a hyphen, and names
		// not known here fall back to System properties.
		assertEquals("zh-CN", J2MEProxy.getProperty("microedition.locale"));
		Locale.setDefault(locale);
		System.setProperty("game.probe", "yes");
		assertEquals("yes", J2MEProxy.getProperty("game.probe"));
		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG, and a bare file name finds the
		// same file as the /Image/ path.
		byte[] png = J2MEProxy.toByteArray(J2MEProxy.getStream("/Image/menu.png"), 1);
		assertArrayEquals("PNG".getBytes(StandardCharsets.US_ASCII), java.util.Arrays.copyOfRange(png, 1, 4));
		assertArrayEquals(png, J2MEProxy.toByteArray("menu.png"));
		assertNull(J2MEProxy.getStream("nothing.png"));
		assertNull(J2MEProxy.toByteArray("nothing.png"));
		// calcCrc must equal java.util.zip.CRC32's value cast to int, even for an empty array.
		for (byte[] data : new byte[][] { png, "123456789".getBytes(StandardCharsets.US_ASCII), {} }) {
			CRC32 crc = new CRC32();
			crc.update(data);
			assertEquals((int) crc.getValue(), J2MEProxy.calcCrc(data));
		}
	}

	@Test
	public void canvasViewPaintsTheCanvasScaledThroughItsBackBufferOrLoading() {
		host.paint();
		// The Screen paints a 10x10 red square, so pixel 9,9 of the host's frame is red.
		assertEquals(Color.RED, host.frame.getPixel(9, 9));
		CanvasView view = new CanvasView(host.activity, true, false);
		// A 640x940 view is twice the 320x470 app size, so the square covers 0 to 19: 15,15 is red
		// and 25,25 is black.
		view.layout(0, 0, 640, 940);
		Bitmap frame = Bitmap.createBitmap(640, 940, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(frame));
		assertEquals("10 app pixels are 20 on the view", Color.RED, frame.getPixel(15, 15));
		assertEquals(Color.BLACK, frame.getPixel(25, 25));
		J2MEProxy.appWidth = 160;
		J2MEProxy.appHeight = 235;
		// At 160x235 the scale becomes 4, so the square reaches 39 and pixel 35,35 is red.
		view.resize(640, 940);
		view.draw(new android.graphics.Canvas(frame));
		assertEquals("rebuilt at the new app size", Color.RED, frame.getPixel(35, 35));
		// With no current screen the view draws only its loading text, so every lit pixel must lie
		// at x of 10 or more and y of 12 or less.
		Display.getDisplay(probe).setCurrent(null);
		frame.eraseColor(Color.BLACK);
		view.draw(new android.graphics.Canvas(frame));
		int lit = 0;
		for (int x = 0; x < 640; x++) {
			for (int y = 0; y < 940; y++) {
				if (frame.getPixel(x, y) != Color.BLACK) {
					assertTrue(x >= 10 && y <= 12);
					lit++;
				}
			}
		}
		assertTrue("Loading... is drawn at 10,10", lit > 20);
	}
}
