/*
 * Timer task that advances the menu canvas's frame counter, wrapping at 100000, and requests a
 * repaint.
 */
package com.dorvinor.game;

import java.util.TimerTask;

final class FrameTask extends TimerTask {
	final MenuCanvas canvas;

	FrameTask(MenuCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public final void run() {
		this.canvas.frame += 1;
		this.canvas.frame %= 100000;
		this.canvas.repaint();
	}
}
