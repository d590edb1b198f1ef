package com.android;

import android.view.View;

final class InflateViewTask implements Runnable {
  View view;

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
    
  }
}
