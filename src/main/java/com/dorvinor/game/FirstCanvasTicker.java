/*
 * On every timer tick, requests a repaint of the given canvas and then increments its frameCount
 * and counter fields.
 */
package com.dorvinor.game;

import java.util.TimerTask;

final class FirstCanvasTicker extends TimerTask {
	final FirstCanvas canvas;

	FirstCanvasTicker(FirstCanvas canvas) {
		this.canvas = canvas;
	}

	FirstCanvasTicker(FirstCanvas canvas, byte unused) {
		this(canvas);
	}

	/**
	 * Timer进行run之后，将会重画。
	 */
	public final void run() {
		canvas.repaint();
		canvas.frameCount++;
		canvas.counter++;
	}
}
