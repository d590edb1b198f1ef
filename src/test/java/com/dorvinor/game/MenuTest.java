/*
 * Tests the opening screens and the title menu through the activity: the splash, the menu's intro
 * and item cycling, the exit screen, the sound switch, and the help and about pages. Each test
 * builds its own GameHost and closes it afterwards. The sound test closes one host and starts
 * another, to show that the setting survives in the record store.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The start and the title menu, played through the activity. */
@RunWith(GameTestRunner.class)
public class MenuTest {
	private GameHost host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void startShowsTheSplashThenTheMenu() {
		int[] splash = new int[2];
		// The callback runs while FirstCanvas is current, before the host moves on. This is the
		// only point at which the splash can be painted and sampled.
		host = new GameHost(h -> {
			assertTrue(h.current() instanceof FirstCanvas);
			h.paint();
			// (160,235) is the middle of the 320×470 screen, and (5,5) is a corner that should
			// still be white.
			splash[0] = h.frame.getPixel(160, 235);
			splash[1] = h.frame.getPixel(5, 5);
		});
		assertEquals(Color.WHITE, splash[1]);
		assertTrue("loading.png is centred", splash[0] != Color.WHITE);
		MenuCanvas menu = host.await(MenuCanvas.class);
		assertTrue(host.until(() -> menu.midlet.menuFontImg != null && menu.midlet.wenImg != null, 5000));
	}

	@Test
	public void introScrollsThenTheItemsCycleByKeysTrackballAndTaps() {
		host = new GameHost();
		MenuCanvas menu = host.await(MenuCanvas.class);
		// The menu is not ready until openMenu finishes the intro. After that the scroll step is
		// back at 0 and the text is no longer dirty.
		assertFalse(menu.midlet.menuReady);
		MenuCanvas opened = host.openMenu();
		assertEquals(0, menu.midlet.scrollStep);
		assertFalse(menu.midlet.textDirty);
		assertEquals("cover.mid plays", Player.STARTED, ((com.android.media.MediaPlayer) GameMidlet.play).getState());
		assertEquals(1, opened.selected);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		// Two UPs from item 1 go to 0 and then wrap to 5, which shows there are six items.
		// previous and next are the neighbours of item 5 with wrap-around: 4 and 0.
		assertEquals("wraps from the first item to the last", 5, menu.selected);
		assertEquals(4, menu.previous);
		assertEquals(0, menu.next);
		host.trackball(0, 1);
		host.run(300);
		assertEquals(0, menu.selected);
		int arrowX = 160;
		// The middle band starts at y 235. This tap lands on the middle of the arrow image drawn
		// above the band. The next tap lands on the arrow below the band, and the last one on the
		// band itself, which fires the selected item, 0.
		host.tap(arrowX, 235 - menu.midlet.menuArrowImg.getHeight() / 2);
		assertEquals("the up arrow", 5, menu.selected);
		host.tap(arrowX, 235 + menu.midlet.menuFontBgImg.getHeight() + menu.midlet.menuArrowImg.getHeight() / 2);
		assertEquals("the down arrow", 0, menu.selected);
		host.tap(160, 235 + menu.midlet.menuFontBgImg.getHeight() / 2);
		assertTrue("FIRE on the middle band opens Exit", host.activity.isFinishing());
	}

	@Test
	public void exitScreenClosesTheGameThoughAPaintCameLate() {
		host = new GameHost();
		host.await(MenuCanvas.class);
		GameMidlet midlet = host.midlet();
		midlet.firstCanvasState = 2;
		FirstCanvas exit = new FirstCanvas(midlet);
		host.shown.add(exit);
		midlet.display.setCurrent(exit);
		// The counter is set and the paint is forced directly, so the test checks that a paint on
		// the exit screen still finishes the activity.
		exit.counter = 11;
		host.paint();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void soundSwitchIsSavedAndComesBackAfterARestart() {
		host = new GameHost();
		host.choose(4);
		assertFalse(GameMidlet.soundEnabled);
		// Item 4's frame shows the switch: 6 while the sound is off and 5 once it is on again.
		assertEquals(6, MenuCanvas.itemFrames[4]);
		host.close();
		host = new GameHost();
		host.await(MenuCanvas.class);
		assertFalse("restored from the record store", GameMidlet.soundEnabled);
		host.choose(4);
		assertTrue(GameMidlet.soundEnabled);
		assertEquals(5, MenuCanvas.itemFrames[4]);
	}

	@Test
	public void helpScrollsWithinItsBoundsAndTheButtonReturns() {
		host = new GameHost();
		host.choose(3);
		AboutAndHelp help = host.await(AboutAndHelp.class);
		assertEquals(1, help.AboutOrHelp);
		// The test waits for more than 50 frames before dragging.
		assertTrue(host.until(() -> help.frameCount > 50, 5000));
		host.drag(160, 400, 160, 200);
		assertTrue(help.scrollY < 0);
		host.drag(160, 400, 160, 20);
		host.drag(160, 400, 160, 20);
		// Dragging up stops at the help image's height minus the 470-pixel screen, and dragging
		// down stops at 0. Repeating the drags shows that both limits hold.
		assertEquals(-(host.midlet().helpImg.getHeight() - 470), help.scrollY);
		host.drag(160, 20, 160, 460);
		host.drag(160, 20, 160, 460);
		host.drag(160, 20, 160, 460);
		assertEquals(0, help.scrollY);
		// (309,459) is 10 pixels in from the bottom-right corner of the screen, where the return
		// button is tapped.
		host.tap(319 - 10, 469 - 10);
		host.await(MenuCanvas.class);
	}

	@Test
	public void aboutShowsInfoAndTheRightSoftKeyReturns() {
		host = new GameHost();
		host.choose(5);
		AboutAndHelp about = host.await(AboutAndHelp.class);
		assertEquals(0, about.AboutOrHelp);
		host.run(200);
		assertNotNull(host.midlet().infoImg);
		int centre = host.frame.getPixel(160, 235);
		int outside = host.frame.getPixel(5, 5);
		assertTrue("info.png is centred over back5.png", centre != outside);
		// DPAD_LEFT acts as the right soft key here, as in the level tests.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.await(MenuCanvas.class);
	}
}
