/*
 * Stand-in for the Youmi offer-wall SDK (an ad and points service, not rebuilt here): no offer
 * wall is shown and no points are ever earned through it.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.util.Log;

public class YoumiOffersManager {

	public static void init(Context context, String appId, String appSecret) {
	}

	/**
	 * Only logs, where the Youmi SDK opens its offer wall.
	 */
	public static void showOffers(Context context, int type) {
		Log.i("YoumiOffersManager", "offer wall not available in this build");
	}
}
