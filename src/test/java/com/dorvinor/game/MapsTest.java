package com.dorvinor.game;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Every level map, data1 … data110, is won by its solution path played through MainCanvas. */
@RunWith(GameTestRunner.class)
public class MapsTest {
	private static final int[] ACTIONS = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };

	@Test
	public void everyMapIsWonByItsSolution() throws Exception {
		GameHost host = new GameHost();
		try {
			GameMidlet midlet = host.midlet();
			host.await(MenuCanvas.class);
			midlet.setCanvas(midlet, null, "迷图模式");
			MainCanvas board = host.await(MainCanvas.class);
			board.timer.cancel();
			midlet.loadPuzMode1Img();
			midlet.loadTopic();
			MainCanvas.puz_i = 1;
			BufferedReader solutions = new BufferedReader(new InputStreamReader(
					MapsTest.class.getResourceAsStream("/solutions.txt"), "UTF-8"));
			int played = 0;
			for (String line; (line = solutions.readLine()) != null;) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] entry = line.split(" ");
				midlet.tickCount = Integer.parseInt(entry[0]);
				board.getMapData();
				board.cleanData1();
				board.cellSize = board.cellSizeLarge;
				board.cleanData2();
				board.endFrame = 0;
				for (char c : entry[1].toCharArray()) {
					board.keyPressed(ACTIONS["UDLRF".indexOf(c)]);
					host.paintUntil(() -> board.cursorFrames == 0 && !board.moveQueued && board.pushTimer == 0, 200);
				}
				host.paintUntil(() -> board.won || board.lost, 400);
				assertTrue("data" + entry[0] + " is won by " + entry[1], board.won);
				played++;
			}
			assertTrue(played == 110);
		} finally {
			host.close();
		}
	}
}
