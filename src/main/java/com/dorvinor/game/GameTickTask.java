/*
 * On each tick, advances the canvas bar offset modulo 100000, then runs any pending loading,
 * right-soft and confirm actions in that order, or just repaints when none are pending.
 */
package com.dorvinor.game;

import java.util.TimerTask;

final class GameTickTask extends TimerTask {
	final MainCanvas canvas;

	GameTickTask(MainCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final void run() {
		canvas.barOffset += 1;
		canvas.barOffset %= 100000;
		if (MainCanvas.isloading || canvas.rightSoftPending
				|| canvas.confirmPending) {
			if (MainCanvas.isloading) {
				canvas.handleFire();
			}
			if (canvas.rightSoftPending) {
				canvas.rightsoft();
			}
			if (canvas.confirmPending) {
				canvas.applyMenuChoice();
				canvas.confirmPending = false;
			}
		} else {
			canvas.repaint();
		}
	}
}
