/*
 * Timer task that logs a loading marker to standard output and repaints the loading screen.
 */
package com.dorvinor.game;

import java.util.TimerTask;

final class LoadingTask extends TimerTask {
	final Loading loading;

	LoadingTask(Loading loading) {
		this.loading = loading;
	}

	@Override
	public final void run() {
		System.out.println("loading-----------");

		this.loading.repaint();
	}
}
