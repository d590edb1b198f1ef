/*
 * Plays every level on one shared board in a single test. For each entry in GameHost.solutions, it
 * loads the map, sends the key string, and paints until the board reports won or lost.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Every level map, data1 … data110, is won by its solution path played through MainCanvas. */
@RunWith(GameTestRunner.class)
public class MapsTest {

	@Test
	public void everyMapIsWonByItsSolution() throws Exception {
		GameHost host = new GameHost();
		try {
			MainCanvas board = host.board();
			Map<Integer, String> solutions = GameHost.solutions();
			for (Map.Entry<Integer, String> entry : solutions.entrySet()) {
				GameHost.load(board, entry.getKey());
				host.keys(board, entry.getValue());
				host.paintUntil(() -> board.won || board.lost, 400);
				assertTrue("data" + entry.getKey() + " is won by " + entry.getValue(), board.won);
			}
			// The count is checked after the loop, so an empty or short solution map fails here
			// instead of passing with no checks.
			assertEquals(110, solutions.size());
		} finally {
			host.close();
		}
	}
}
