/*
 * Drives a GameHost from the play system property so a person can step through the game by hand.
 * Each space-separated step is parsed by its first character and fed as a wait, tap, drag or key
 * code. After each step, shot paints the screen, saves it under a running number and prints the
 * step with the current screen's class. The start screen is saved as 00 through the callback given
 * to GameHost. The loop stops once the activity is finishing, and the host is closed afterwards.
 */
package com.dorvinor.game;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the game for a person: mvn -q test -Dtest=Play -Dplay="<steps>". Steps, separated by
 * spaces: an Android key code (19 up, 20 down, 21 left, 22 right, 23 centre, 4 back), tX,Y (a tap),
 * dX1,Y1,X2,Y2 (a drag) or wMILLIS (a wait), all at screen pixels. After each step the screen is
 * written to target/play/NN.png and the current screen's class is printed, or "finished" when the
 * game has closed the activity; no step is fed after that.
 */
@RunWith(GameTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		GameHost host = new GameHost(started -> shot(started, 0, "start"));
		String steps = System.getProperty("play", "").trim();
		int n = 1;
		// An empty property gives no steps at all, because splitting an empty string would give
		// one empty step whose charAt(0) throws.
		for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
			// v holds the comma-separated numbers after the letter, so "t120,40" gives
			// {"120","40"}; a bare key code never reads it.
			String[] v = step.substring(1).split(",");
			switch (step.charAt(0)) {
			case 'w':
				host.run(Long.parseLong(v[0]));
				break;
			case 't':
				host.tap(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
				break;
			case 'd':
				host.drag(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
						Integer.parseInt(v[3]));
				break;
			// Any other first character means the whole step is a key code, so "23" presses
			// centre, and a step with an unknown letter fails in parseInt.
			default:
				host.key(Integer.parseInt(step));
			}
			shot(host, n++, step);
			if (host.activity.isFinishing()) {
				break;
			}
		}
		host.close();
	}

	private static void shot(GameHost host, int n, String step) {
		host.paint();
		host.save(new File(String.format("target/play/%02d.png", n)));
		System.out.println(String.format("%02d %-12s %s", n, step, host.activity.isFinishing() ? "finished"
				: host.current() == null ? "none" : host.current().getClass().getSimpleName()));
	}
}
