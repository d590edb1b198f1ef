package com.android;

import android.view.View;

final class InflateViewTask implements Runnable {
  View view;
  // Set once run has ended, whether the layout inflated or not; view stays null on a failure.
  volatile boolean done;

  final J2MEProxy activity;

  private final int layoutId;

  InflateViewTask(final J2MEProxy activity, final int id) {
    this.activity = activity;
    this.layoutId = id;
  }

  public final void run() {
	try {
	      view = activity.getLayoutInflater().inflate(layoutId, null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	done = true;
  }
}
