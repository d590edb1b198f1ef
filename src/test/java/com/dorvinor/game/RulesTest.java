/*
 * Plays rule cases on a MainCanvas taken from a fresh GameHost. load puts a level onto the board,
 * keys sends letter moves, and won paints until the board has either won or lost. Some tests
 * change one cell after loading, turning a winning sequence into a losing one. The last two tests
 * drive the editor's check and the key-code translation directly through keyPressed and
 * myGetGameAction.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The board's rules, played through MainCanvas on the shipped maps and variations of them. */
@RunWith(GameTestRunner.class)
public class RulesTest {
	private GameHost host;
	private MainCanvas board;

	@Before
	public void openBoard() {
		host = new GameHost();
		board = host.board();
	}

	@After
	public void close() {
		host.close();
	}

	private void load(int level) {
		GameHost.load(board, level);
	}

	private void keys(String keys) {
		host.keys(board, keys);
	}

	private boolean won() {
		// board.won is read even if the wait runs out, so a board stuck mid-game counts as not
		// won.
		host.paintUntil(() -> board.won || board.lost, 600);
		return board.won;
	}

	@Test
	public void pathRetreatsButNeverCrossesItself() {
		load(1);
		// After these moves the path has 3 points. A U then lands on an earlier point and is
		// refused, while an R onto the previous point shortens the path to 2.
		keys("UFRDL");
		assertEquals(3, board.pathLength);
		keys("U");
		assertEquals("an earlier path point is refused", 3, board.pathLength);
		assertEquals(2, board.cursorRow);
		keys("R");
		assertEquals("the previous point is a retreat", 2, board.pathLength);
		assertEquals(3, board.cursorCol);
		keys("F");
		assertTrue(won());
	}

	@Test
	public void winningTheLastLevelOpensNoFurtherLevel() throws Exception {
		// selectedIndex 49 is the last of the 50 levelStates, so winning here must not grow the
		// array.
		board.midlet.selectedIndex = 49;
		load(50);
		keys(GameHost.solutions().get(50));
		assertTrue(won());
		assertEquals(50, board.midlet.levelStates.length);
	}

	@Test
	public void vortexHopsOnceAndRetreatsThroughThePair() {
		load(106);
		// These moves go through the vortex pair and come out at B, row 4, col 6. One L and then
		// an R back into B return the cursor to the point before A, at row 5, col 1.
		keys("LUUFLDDDDL");
		assertEquals("out at B", 6, board.cursorCol);
		assertEquals(4, board.cursorRow);
		keys("L");
		assertEquals(5, board.cursorCol);
		keys("R");
		assertEquals("back into B returns before A", 1, board.cursorCol);
		assertEquals(5, board.cursorRow);
		keys("LLUULF");
		assertTrue(won());
	}

	@Test
	public void specialsTakeTheRowsPipeOnlyWhenItsPipesAgree() {
		load(107);
		keys("DLFUUUF");
		assertTrue(won());
		load(107);
		// Setting cell 1,1 to 5 makes row 1's pipes disagree, so the same moves leave a cell of
		// value 7 on the board.
		board.cells[1][1] = 5;
		keys("DLFUUUF");
		assertFalse("row 1's pipes disagree, its special stays", won());
		boolean special = false;
		// Scans rows 1 to 4 and columns 1 to 5, the inside of the border, for a 7.
		for (int r = 1; r < 5; r++) {
			for (int c = 1; c < 6; c++) {
				special |= board.cells[r][c] == 7;
			}
		}
		assertTrue(special);
	}

	@Test
	public void gravityMergesFallenPiecesAndAnyLeftoverLoses() {
		load(110);
		keys("FDLUF");
		assertTrue(won());
		load(110);
		// With cell 1,1 set to 6, the same moves leave a piece that cannot settle into a full row.
		board.cells[1][1] = 6;
		keys("FDLUF");
		assertFalse("a piece that cannot settle into a full row is left", won());
	}

	@Test
	public void editorCheckRefusesUniformOrPipelessRows() {
		GameMidlet midlet = board.midlet;
		// Mode 4 with editState 7 makes key -6 run the editor's check on the rows set below, whose
		// border cells are 1.
		midlet.gameMode = 4;
		board.editState = 7;
		board.rowCount = 4;
		board.colCount = 5;
		// This grid passes. Row 1 is then replaced by {6,7,6}, refused because a special matches
		// the row's pipe, and then by {1,2,1}, refused as a row with no pipe.
		byte[][] rows = { { 1, 1, 1, 1, 1 }, { 1, 5, 6, 5, 1 }, { 1, 6, 5, 7, 1 }, { 1, 1, 1, 1, 1 } };
		for (int r = 0; r < 4; r++) {
			board.cells[r] = rows[r].clone();
		}
		board.keyPressed(-6);
		assertTrue(board.solvedShown);
		board.solvedShown = false;
		board.cells[1] = new byte[] { 1, 6, 7, 6, 1 };
		board.keyPressed(-6);
		assertTrue("a special matches the row's pipe", board.wrongShown);
		board.wrongShown = false;
		board.cells[1] = new byte[] { 1, 1, 2, 1, 1 };
		board.keyPressed(-6);
		assertTrue("a row with no pipe", board.wrongShown);
	}

	@Test
	public void softKeysAndGameActions() {
		// Each pair is a raw key code and its expected action. 22, -22 and -6 map to 90000001, and
		// 21, -21 and -7 map to 90000002. 19, 20 and 23 map to UP, DOWN and FIRE, and codes that
		// are already actions pass through unchanged.
		int[][] codes = { { 22, 90000001 }, { -22, 90000001 }, { -6, 90000001 }, { 21, 90000002 },
				{ -21, 90000002 }, { -7, 90000002 }, { 19, Canvas.UP }, { 20, Canvas.DOWN }, { 23, Canvas.FIRE },
				{ Canvas.LEFT, Canvas.LEFT }, { Canvas.KEY_STAR, Canvas.KEY_STAR } };
		MenuCanvas menu = new MenuCanvas(board.midlet);
		host.shown.add(menu);
		for (int[] code : codes) {
			assertEquals("key " + code[0], code[1], board.myGetGameAction(code[0]));
			assertEquals("menu key " + code[0], code[1], menu.myGetGameAction(code[0]));
		}
		// Unlike myGetGameAction above, getGameAction maps 21 and 22 to LEFT and RIGHT.
		assertEquals(Canvas.LEFT, board.getGameAction(21));
		assertEquals(Canvas.RIGHT, board.getGameAction(22));
	}
}
