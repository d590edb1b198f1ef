/*
 * Timer task that logs a message and repaints the pay canvas on each run.
 */
package com.dorvinor.game;

import java.util.TimerTask;

final class PayTask extends TimerTask {
	final PayCanvas canvas;

	PayTask(PayCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final void run() {
		System.out.println("Show Pay Message!");
		this.canvas.repaint();
	}
}
