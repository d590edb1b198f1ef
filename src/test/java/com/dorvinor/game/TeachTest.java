/*
 * Walks teach mode end to end on one GameHost. It opens teach mode from the menu, plays lesson 0's
 * script with FIRE and arrow keys, and finishes with the player's own moves. lesson then opens
 * lessons 1 and 2 and the practice list from the lesson menu. say sends a key only once the lesson
 * takes one: its text is not in mode 1 and sits at the top or fully scrolled, the cursor is still,
 * and no move is queued.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Teach mode: the lesson menu, the three lessons and the practice list. */
@RunWith(GameTestRunner.class)
public class TeachTest {
	private static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	private GameHost host;
	private MainCanvas board;

	@After
	public void close() {
		host.close();
	}

	private boolean accepts() {
		// Fully scrolled is -(length/8 - 2)*20, so a 48-character line is fully scrolled at
		// -(6-2)*20 = -80.
		return board.textMode != 1 && (board.textScroll == 0
				|| board.textScroll == -(board.textLines[board.textIndex].length() / 8 - 2) * 20);
	}

	/** A key once the lesson takes one: its text is at the top or fully scrolled. */
	private void say(int keyCode) {
		assertTrue(host.paintUntil(() -> accepts() && board.cursorFrames == 0 && !board.moveQueued, 3000));
		host.key(keyCode);
	}

	private void lesson(int item) {
		// LEFT returns to the lesson menu, screen 0. item DOWN keys then move the selection, and
		// FIRE opens screen item+1 once loading ends.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(host.until(() -> board.menuScreen == 0 && !board.rightSoftPending, 3000));
		for (int i = 0; i < item; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(FIRE);
		assertTrue(host.until(() -> board.menuScreen == item + 1 && !MainCanvas.isloading, 5000));
	}

	@Test
	public void lessonsPlayTheirScriptsAndThePracticeListOpensLevels() {
		host = new GameHost();
		host.await(MenuCanvas.class);
		host.midlet().setCanvas(host.midlet(), null, "教学模式");
		board = host.await(MainCanvas.class);
		assertEquals(2, board.midlet.gameMode);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, board.menuSel);
		host.key(FIRE);
		assertTrue(host.until(() -> board.menuScreen == 1 && !MainCanvas.isloading, 5000));
		assertEquals(102, board.midlet.mapNumber);
		say(FIRE);
		say(FIRE);
		say(FIRE);
		assertEquals(3, board.textIndex);
		// Six alternating UP and DOWN keys advance the script from text 3 to text 4.
		for (int i = 0; i < 6; i++) {
			say(i % 2 == 0 ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(4, board.textIndex);
		assertTrue("the script clears data102", host.paintUntil(() -> board.won, 3000));
		say(FIRE);
		assertEquals(8, board.textIndex);
		// Each of the player's moves waits for the same idle state as say before it is pressed on
		// the board.
		for (char c : "DFLDLLUUUURF".toCharArray()) {
			assertTrue(host.paintUntil(() -> accepts() && board.cursorFrames == 0 && !board.moveQueued, 3000));
			host.press(board, String.valueOf(c));
		}
		assertTrue("the player's own try wins", host.paintUntil(() -> board.won, 3000));

		lesson(1);
		assertEquals(110, board.midlet.mapNumber);
		say(FIRE);
		assertTrue("the demo switches to small cells", host.paintUntil(() -> board.cellSize == board.cellSizeSmall, 3000));
		assertTrue(host.paintUntil(() -> board.textMode == 0 && board.cellSize == board.cellSizeLarge, 3000));
		say(FIRE);
		say(FIRE);
		for (int i = 0; i < 4; i++) {
			say(48);
		}
		assertEquals("four 0 keys move on", 4, board.textIndex);

		lesson(2);
		int[] stages = { 106, 107, 110 };
		// Each FIRE, sent once the text is idle, moves lesson 2 to its next stage map: 106, then
		// 107, then 110.
		for (int stage : stages) {
			assertTrue(host.paintUntil(() -> board.textMode == 0, 3000));
			say(FIRE);
			assertEquals(stage, board.midlet.mapNumber);
		}
		assertTrue("data110's gravity stage is won", host.paintUntil(() -> board.won, 3000));

		lesson(3);
		assertEquals(101, board.midlet.mapNumber);
		// Ten right trackball moves, 250 ms apart, step the list up from 101 but stop at 110.
		for (int i = 0; i < 10; i++) {
			host.trackball(1, 0);
			host.run(250);
		}
		assertEquals("the list stops at data110", 110, board.midlet.mapNumber);
		host.key(FIRE);
		// FIRE on the list opens the chosen level as screen 5 with large cells.
		assertTrue(host.until(() -> board.menuScreen == 5 && board.cellSize == board.cellSizeLarge, 5000));
	}
}
