/*
 * Drives the game through the activity, using GameHost's keys, trackball and taps. It covers the
 * level list, playing on a board, the pause menu, the unlock dialog and the music. Before each
 * test, menu item 1 is chosen and the test waits until a MainCanvas is current and Loading is
 * gone. So every test starts on the list, with levelScreen 0 and the first entry selected. The
 * MainCanvas statics, J2MEProxy.appWidth and the midlet's level arrays are shared state that the
 * tests read and change directly.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;

import com.android.J2MEProxy;
import com.android.media.MediaPlayer;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The level list, playing a level, the pause menu, unlocking and the music, through the activity. */
@RunWith(GameTestRunner.class)
public class LevelTest {
	private GameHost host;
	private MainCanvas list;

	@Before
	public void openLevelList() {
		host = new GameHost();
		host.choose(1);
		list = host.await(MainCanvas.class);
		assertTrue(host.until(() -> !(host.current() instanceof Loading), 10000));
	}

	@After
	public void close() {
		host.close();
	}

	/**
	 * Returns a map's column count: the position of the first '\r' in the data file, which is the
	 * length of its first row. If the file has no '\r', indexOf gives -1.
	 */
	private static int width(int level) throws Exception {
		return new String(J2MEProxy.toByteArray(J2MEProxy.instance.getAssets().open("data" + level + ".txt"), 0))
				.indexOf('\r');
	}

	/**
	 * After each trackball move, 300 ms are run so the list can update before the test checks it.
	 */
	private void right() {
		host.trackball(1, 0);
		host.run(300);
	}

	private void left() {
		host.trackball(-1, 0);
		host.run(300);
	}

	@Test
	public void listWrapsAndPreviewsOpenLevels() throws Exception {
		assertEquals(1, list.midlet.gameMode);
		assertEquals(0, MainCanvas.levelScreen);
		assertEquals(list.cellSizeSmall, list.cellSize);
		assertEquals(width(1), list.colCount);
		// This opens the third entry. Two steps right, the list then previews map 3, while the
		// locked second entry leaves map 1 showing.
		list.midlet.levelStates[2] = 1;
		right();
		assertEquals(1, list.midlet.selectedIndex);
		assertEquals("a locked level keeps the last preview", 1, list.midlet.mapNumber);
		right();
		assertEquals(3, list.midlet.mapNumber);
		assertEquals(width(3), list.colCount);
		left();
		// From index 2, three steps left go 1, 0 and then wrap round to 49, the last of 50
		// entries.
		left();
		left();
		assertEquals("wraps to the last level", 49, list.midlet.selectedIndex);
		right();
		assertEquals(0, list.midlet.selectedIndex);
		assertEquals(width(1), list.colCount);
	}

	@Test
	public void aNarrowScreenLoadsTheBoardBeforeShowingIt() {
		// appWidth is static and shared, so the finally block puts back 320 for the tests that
		// follow.
		J2MEProxy.appWidth = 120;
		try {
			// With mainCanvas cleared, setCanvas has to build a new board. On this narrow screen
			// it shows Loading first.
			list.midlet.mainCanvas = null;
			list.midlet.setCanvas(list.midlet, null, "迷图模式");
			host.shown.add(host.await(Loading.class));
			assertNotSame(list, host.await(MainCanvas.class));
		} finally {
			J2MEProxy.appWidth = 320;
		}
	}

	@Test
	public void levelOneIsWonByItsPathAndOpensLevelTwo() {
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> MainCanvas.levelScreen == 1, 5000));
		assertEquals(list.cellSizeLarge, list.cellSize);
		MediaPlayer music = (MediaPlayer) GameMidlet.play;
		assertEquals("back.mid plays", Player.STARTED, music.getState());
		// The press strings use the key letters that GameHost.press understands. After "RD" the
		// path is two cells long, and stepping back with "U" shortens it to one.
		host.press(list, "UF");
		assertTrue(list.drawingOn);
		host.press(list, "RD");
		assertEquals(2, list.pathLength);
		host.press(list, "U");
		assertEquals("stepping back retracts the path", 1, list.pathLength);
		host.press(list, "DF");
		assertTrue(host.until(() -> list.won, 10000));
		// Winning opens the next level: levelData[1] becomes 1, and the list moves its selection
		// to index 1.
		assertEquals(1, list.midlet.levelData[1]);
		assertTrue(host.until(() -> MainCanvas.levelScreen == 0, 5000));
		assertEquals(1, list.midlet.selectedIndex);
		// The in-memory value is cleared and then reloaded, so the assert can only pass if the
		// opened level was saved.
		list.midlet.levelData[1] = 0;
		list.midlet.loadLevelData();
		assertEquals("the opened level was saved", 1, list.midlet.levelData[1]);
	}

	@Test
	public void aLeftOverPieceLosesAndTouchMovesTheCursor() {
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> MainCanvas.levelScreen == 1, 5000));
		MainCanvas.tipState = 1;
		// This is the middle of the cell in column 3, row 1, in screen pixels, worked out from the
		// board's offset and cell size.
		int x = list.offsetX + list.cellSize * 3 + list.cellSize / 2;
		int y = list.offsetY + list.cellSize * 1 + list.cellSize / 2;
		host.tap(x, y);
		assertEquals(3, list.cursorCol);
		assertEquals(1, list.cursorRow);
		host.tap(x, y);
		assertTrue("tapping the cursor's cell sets the start", list.drawingOn);
		// Dragging one cell height down from the cursor's cell moves the cursor from row 1 to row
		// 2.
		host.drag(x, y, x, y + list.cellSize);
		host.run(300);
		assertEquals(2, list.cursorRow);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.run(200);
		assertFalse("the right soft key cancels the path", list.drawingOn);
		assertEquals(0, list.pathLength);
		// Once the path is cancelled, these fire presses leave a piece unused, and the board
		// reports lost.
		host.press(list, "FF");
		assertTrue(host.until(() -> list.lost, 10000));
	}

	@Test
	public void pauseMenuResumesRestartsAndLeaves() {
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> MainCanvas.levelScreen == 1, 5000));
		MediaPlayer music = (MediaPlayer) GameMidlet.play;
		// DPAD_RIGHT opens the pause menu. With the cursor at the top, CENTER resumes; one DOWN
		// then CENTER restarts; three DOWNs then CENTER leaves to MenuCanvas.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(list.menuOpen);
		assertEquals("the menu pauses the music", Player.PREFETCHED, music.getState());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> !list.menuOpen && !list.confirmPending, 3000));
		assertEquals(Player.STARTED, music.getState());
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue("restart returns to the list", host.until(() -> MainCanvas.levelScreen == 0, 3000));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.until(() -> MainCanvas.levelScreen == 1, 5000));
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.await(MenuCanvas.class);
	}

	@Test
	public void unlockDialogOffersGoldTheWallAndCancel() {
		// This selects the locked second entry, so CENTER opens the unlock dialog instead of the
		// board.
		right();
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The same dialog is clicked three times, once per button. The neutral button uses up the
		// gold and opens level index 1.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("免费获取金币后按‘使用金币’开启关卡", ShadowToast.getTextOfLatestToast());
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0, GameMidlet.gold);
		assertEquals(1, list.midlet.levelData[1]);
		assertEquals("成功开启！按返回继续游戏！", ShadowToast.getTextOfLatestToast());
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// This selects the next locked level. With gold at 0, the neutral button only shows a
		// toast, and levelData[2] stays 0.
		right();
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		click(second, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("当前金币不足！可以通过完成任务免费获取金币！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.midlet.levelData[2]);
	}

	private static void click(AlertDialog dialog, int button) {
		// Idling the main looper runs the work the click posted, so the toast and the dialog's
		// dismissal happen before the next assert.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
