/*
 * Runs as the "Trackball" thread that J2MEProxy.onStart starts. Every 25 ms it checks the
 * trackball state kept by onTrackballEvent and releases a held direction key once moves stop,
 * looping until stopped is set.
 */
package com.android;

final class TrackballReleaseTask implements Runnable {
  final J2MEProxy activity;
  boolean stopped;

  TrackballReleaseTask(final J2MEProxy activity) {
    this.activity = activity;
  }

  public final void run() {
    while (!stopped) {
      // release a trackball direction key once no movement arrived for 150 ms
      if(System.currentTimeMillis() - activity.lastTrackballTime > 150 && activity.trackDirection != 0)
      {
      	// Shares trackDirection with the UI thread without locking and calls the Canvas from this
      	// thread.
      	activity.getDisplayCanvas()._keyReleased(activity.trackDirection, 0);
      	activity.trackDirection = 0;
      }
      try {
        Thread.sleep(25L);
        Thread.yield();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
