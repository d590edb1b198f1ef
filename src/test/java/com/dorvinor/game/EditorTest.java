/*
 * Drives the puzzle editor end to end through GameHost. Each step sends a key, a trackball move or
 * a tap, then waits for editState to reach the next state before it checks the grid size, the
 * cells and the saved flag. clearedFlags[0] becomes true when the puzzle is saved and false when
 * it is deleted.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The editor: create, resize, place tiles, check, save, view, play and delete a slot. */
@RunWith(GameTestRunner.class)
public class EditorTest {
	private static final int FIRE = KeyEvent.KEYCODE_DPAD_CENTER;
	/**
	 * D-pad right acts as the left soft key, and D-pad left as the right soft key.
	 */
	private static final int LEFT_SOFT = KeyEvent.KEYCODE_DPAD_RIGHT;
	private static final int RIGHT_SOFT = KeyEvent.KEYCODE_DPAD_LEFT;
	private GameHost host;
	private MainCanvas editor;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Waits up to 5 s for the state, with loading finished and no right soft key press still
	 * pending.
	 */
	private void state(int state) {
		assertTrue("editor state " + state + ", was " + editor.editState,
				host.until(() -> editor.editState == state && !MainCanvas.isloading && !editor.rightSoftPending, 5000));
	}

	@Test
	public void createCheckSaveViewPlayAndDelete() {
		host = new GameHost();
		host.choose(2);
		editor = host.await(MainCanvas.class);
		assertEquals(4, editor.midlet.gameMode);
		host.key(FIRE);
		state(2);
		host.key(FIRE);
		state(1);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// DOWN and then a trackball step right leave editCols at 5; UP and a step left leave
		// editRows at 3, its lower limit.
		host.trackball(1, 0);
		host.run(300);
		assertEquals(5, editor.editCols);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.trackball(-1, 0);
		host.run(300);
		assertEquals("rows stay within 3..10", 3, editor.editRows);
		host.key(FIRE);
		state(3);
		assertEquals(5, editor.colCount);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(4, editor.rowCount);
		// Taps outside the grid shrink it: a tap left of it drops a column, and a tap above it
		// drops a row.
		host.tap(10, 235);
		assertEquals("a tap left of the grid removes a column", 4, editor.colCount);
		host.tap(160, 5);
		assertEquals("a tap above the grid removes a row", 3, editor.rowCount);
		host.key(FIRE);
		state(7);
		assertEquals(5, editor.cells[1][2]);
		host.key(LEFT_SOFT);
		assertTrue("row 6 5 is not solved yet: the puzzle may be saved", editor.solvedShown);
		host.key(FIRE);
		state(2);
		assertTrue(editor.midlet.clearedFlags[0]);

		// Second pass: FIRE changes the tile from 5 to 6, the check then fails, and leaving
		// discards the change.
		host.key(FIRE);
		state(7);
		host.key(FIRE);
		assertEquals("FIRE cycles the tile", 6, editor.cells[1][2]);
		host.key(LEFT_SOFT);
		assertTrue("a uniform row is wrong", editor.wrongShown);
		host.key(FIRE);
		state(2);
		assertEquals("the edit was discarded", 5, editor.cells[1][2]);

		host.key(RIGHT_SOFT);
		state(0);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(FIRE);
		state(4);
		host.key(FIRE);
		state(8);
		host.key(RIGHT_SOFT);
		state(4);
		host.key(RIGHT_SOFT);
		state(0);

		// Two DOWNs and FIRE lead to state 5, where FF plays the saved puzzle, which must be won
		// within 10 s.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(FIRE);
		state(5);
		host.key(FIRE);
		state(9);
		host.press(editor, "FF");
		assertTrue("the saved puzzle plays as a level", host.until(() -> editor.won, 10000));
		state(5);
		host.key(RIGHT_SOFT);
		state(0);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(FIRE);
		state(6);
		host.key(FIRE);
		assertTrue(host.until(() -> editor.editOverlay, 3000));
		host.key(FIRE);
		assertTrue(host.until(() -> !editor.midlet.clearedFlags[0], 3000));
		host.key(FIRE);
		state(6);
	}
}
