/*
 * Builds the work that J2MEProxy.setView posts to the UI thread. It makes the given view the
 * activity's content, records it in J2MEProxy.currentView, sets the ad targeting modes, then lays
 * a new ad layout over the content at the top.
 */
package com.android;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.adview.AdViewLayout;
import com.adview.AdViewTargeting;

final class ContentViewTask implements Runnable {
  final J2MEProxy activity;

  private final View view;

  ContentViewTask(final J2MEProxy activity, final View v) {
    this.activity = activity;
    this.view = v;
  }

  public final void run() {
	try {
	      J2MEProxy.currentView = view;
	      // setContentView replaces all earlier content, including the ad layout from a previous
	      // call, so a fresh one is added on each run.
	      activity.setContentView(view);
	      AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.EVERYTIME);
	      AdViewTargeting.setRunMode(AdViewTargeting.RunMode.NORMAL);
	      AdViewTargeting.setChannel(AdViewTargeting.Channel.OTHER);
	  
	      final AdViewLayout adViewLayout = new AdViewLayout(J2MEProxy.instance, "");
	      
	      adViewLayout.setAdViewInterface(J2MEProxy.instance);
	      final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	      lp.gravity = Gravity.TOP;
		  // addContentView stacks the ad layout over the content view instead of replacing it;
		  // wrap-content with TOP gravity keeps it to a strip at the top.
		  J2MEProxy.instance.addContentView(adViewLayout, lp);
	} catch (Exception e) {
		// Any failure after setContentView leaves the new view showing with no ad layout.
		e.printStackTrace();
	}

  }
}
