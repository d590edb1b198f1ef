/*
 * Stand-in for the AdView ad SDK (an ad service, not rebuilt here): only the members that the
 * project calls.
 */
package com.adview;

public interface AdViewInterface {

	void onClickAd();

	void onDisplayAd();
}
