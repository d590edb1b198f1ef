/*
 * Stand-in for the AdView ad SDK (an ad service, not rebuilt here): an empty view where the ad
 * banner would be; it shows no ads.
 */
package com.adview;

import android.app.Activity;
import android.view.View;

public class AdViewLayout extends View {
	private AdViewInterface adViewInterface;

	/**
	 * The key is ignored and the view stays empty, where the AdView SDK's layout shows banners for
	 * that key.
	 */
	public AdViewLayout(Activity activity, String key) {
		super(activity);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
		this.adViewInterface = adViewInterface;
	}
}
