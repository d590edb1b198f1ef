/*
 * Stand-in for the Youmi points service (not rebuilt here). The balance is 0, as for a player who
 * earned nothing; only a test's own call to setPoints changes it.
 */
package net.youmi.android.appoffers;

import android.content.Context;

public class YoumiPointsManager {
	/**
	 * Only spendPoints and setPoints change this; the Youmi SDK's balance grows with offer-wall
	 * earnings.
	 */
	private static int points;

	public static int queryPoints(Context context) {
		return points;
	}

	/**
	 * Takes the points only when there are enough.
	 */
	public static boolean spendPoints(Context context, int amount) {
		if (amount > points) {
			return false;
		}
		points -= amount;
		return true;
	}

	/** For tests only. */
	public static void setPoints(int value) {
		points = value;
	}
}
