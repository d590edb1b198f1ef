/*
 * Runs timed mode, the ranking screen, the pay screen and the start command. Each test gets a
 * GameHost from start, which waits for the menu and issues a command through setCanvas. The timed
 * run loses, wins and loses again, checking the per-row penalty, how levels step on and the final
 * ranking. Ranking is checked by comparing screen pixels with the timenum2 digit strip, and paying
 * by the bits it adds to bestTime.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Timed mode into the ranking screen, the ranking screen itself, the pay screen and 开始游戏. */
@RunWith(GameTestRunner.class)
public class TimedTest {
	private GameHost host;

	@After
	public void close() {
		host.close();
	}

	private GameMidlet start(String command) {
		host = new GameHost();
		host.await(MenuCanvas.class);
		GameMidlet midlet = host.midlet();
		midlet.setCanvas(midlet, null, command);
		return midlet;
	}

	@Test
	public void aTimedRunAddsAMinuteARowLeftAndEntersTheRankTable() throws Exception {
		GameMidlet midlet = start("计时模式");
		MainCanvas board = host.await(MainCanvas.class);
		assertEquals(3, midlet.gameMode);
		for (int i = 0; i < 5; i++) {
			// Each of the five chosen levels comes from its own band of 20, so level i lies in
			// 20i+1 to 20i+20.
			assertTrue("band " + i, midlet.levelStates[i] > 20 * i && midlet.levelStates[i] <= 20 * i + 20);
		}
		assertEquals(midlet.levelStates[0], midlet.mapNumber);
		host.press(board, "FF");
		assertTrue(host.until(() -> board.lost, 10000));
		assertTrue(board.unfinishedRows > 0);
		// Each unfinished row costs 60000 ms, so 2 rows add 120000.
		assertEquals(board.unfinishedRows * 60000L, board.penaltyMillis);
		assertTrue(host.until(() -> midlet.selectedIndex == 1 && !board.lost, 5000));
		assertEquals(midlet.levelStates[1], midlet.mapNumber);
		Map<Integer, String> solutions = GameHost.solutions();
		host.press(board, solutions.get(midlet.mapNumber));
		assertTrue(host.until(() -> board.won, 10000));
		// A win, like the loss before it, moves selectedIndex on by one.
		assertTrue("a win steps one level on", host.until(() -> midlet.selectedIndex == 2 && !board.won, 5000));
		assertEquals(midlet.levelStates[2], midlet.mapNumber);
		for (int level = 3; level <= 5; level++) {
			host.press(board, "FF");
			int next = level;
			// The wait also ends when the screen changes, since after the last level the board
			// gives way to the ranking.
			assertTrue("level " + level, host.until(() -> midlet.selectedIndex == next || host.current() != board, 15000));
		}
		AboutAndHelp ranking = host.await(AboutAndHelp.class);
		assertEquals(2, ranking.AboutOrHelp);
		// rankTimes counts tenths of a second, so at least 600 means at least the one-minute
		// penalty for a single row.
		assertTrue("the run's tenths of a second, penalty included", midlet.rankTimes[0] >= 600);
	}

	@Test
	public void rankingShowsTheTimesAsMinutesAndSeconds() {
		GameMidlet midlet = start("开始");
		// 7254 tenths is 725.4 s, which is 12 minutes and 5 seconds. The minute digits 1 and 2 end
		// at x=160, and the seconds 0 and 5 follow the minute sign.
		midlet.rankTimes[0] = 7254;
		midlet.setCanvas(midlet, null, "排行榜");
		AboutAndHelp ranking = host.await(AboutAndHelp.class);
		host.run(200);
		assertNotNull(midlet.gradeImg);
		// y is one pixel into the time row, which starts 110 below the grade image.
		int y = midlet.gradeImg.getHeight() + 110 + 1;
		// timenum2 is 13 equal cells with digit d at d*cell, so each drawn digit is compared with
		// a pixel one in from the left of its cell.
		int cell = midlet.timeNum2Img.getWidth() / 13;
		int[] expected = { 2, 1 };
		for (int i = 0; i < 2; i++) {
			assertEquals("minute digit " + i, pixel(midlet, expected[i] * cell + 1),
					host.frame.getPixel(160 - (1 + i) * cell + 1, y));
		}
		int secondsX = 160 + midlet.minute2Img.getWidth();
		assertEquals(pixel(midlet, 1), host.frame.getPixel(secondsX + 1, y));
		assertEquals(pixel(midlet, 5 * cell + 1), host.frame.getPixel(secondsX + cell + 1, y));
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.await(MenuCanvas.class);
	}

	private static int pixel(GameMidlet midlet, int x) {
		// Samples row 1 of the timenum2 drawable, freshly decoded from resources, at column x.
		return android.graphics.BitmapFactory.decodeResource(com.android.J2MEProxy.instance.getResources(),
				com.dorvinor.R.drawable.timenum2).getPixel(x, 1);
	}

	@Test
	public void payScreenNamesTheModeAddsItsBitAndLoads() {
		GameMidlet midlet = start("开始");
		int before = midlet.bestTime;
		// Paying in 迷图模式 adds 0x01 and in 计时模式 0x04. The pay screen opened from the menu is left
		// with LEFT and adds nothing, so bestTime grows by 0x05 in all.
		payOpens(midlet, "迷图模式", 0x01);
		payOpens(midlet, "计时模式", 0x04);
		midlet.setCanvas(midlet, null, "pay");
		host.await(PayCanvas.class);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.await(MenuCanvas.class);
		assertEquals(before + 0x05, midlet.bestTime);
	}

	/**
	 * Opens the mode, then the pay screen over it: its message names the mode, DOWN and UP reach its
	 * wrapped text, FIRE pays.
	 */
	private void payOpens(GameMidlet midlet, String mode, int bit) {
		midlet.setCanvas(midlet, null, mode);
		host.await(MainCanvas.class);
		midlet.setCanvas(midlet, null, "pay");
		host.await(PayCanvas.class);
		host.run(400);
		assertTrue(String.join("", midlet.wrappedLines).contains(mode));
		// The pay screen's corner is black, and row 25 between x 10 and 309 must hold at least one
		// lit pixel of the message.
		assertEquals(Color.BLACK, host.frame.getPixel(5, 5));
		boolean text = false;
		for (int x = 10; x < 310; x++) {
			text |= host.frame.getPixel(x, 25) != Color.BLACK;
		}
		assertTrue("the message is drawn", text);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		int paid = midlet.bestTime;
		// FIRE pays, adding the mode's bit to bestTime, and the board returns.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(paid + bit, midlet.bestTime);
		host.await(MainCanvas.class);
	}

	@Test
	public void startGameLoadsTheModeLastChosen() {
		host = new GameHost();
		// Menu item 2 leads to gameMode 4. After going back to the menu, 开始游戏 must reopen that
		// same mode with editState 0.
		host.choose(2);
		host.await(MainCanvas.class);
		GameMidlet midlet = host.midlet();
		midlet.setCanvas(midlet, null, "返回主菜单");
		host.await(MenuCanvas.class);
		midlet.setCanvas(midlet, null, "开始游戏");
		MainCanvas board = host.await(MainCanvas.class);
		assertEquals(4, board.midlet.gameMode);
		assertEquals(0, board.editState);
	}
}
