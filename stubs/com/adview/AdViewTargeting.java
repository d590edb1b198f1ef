/*
 * Stand-in for the AdView ad SDK (an ad service, not rebuilt here): it keeps the targeting
 * settings that the project makes and nothing more.
 */
package com.adview;

public class AdViewTargeting {

	public enum UpdateMode {
		EVERYTIME
	}

	public enum RunMode {
		NORMAL
	}

	public enum Channel {
		OTHER
	}

	static UpdateMode updateMode;
	static RunMode runMode;
	static Channel channel;

	public static void setUpdateMode(UpdateMode mode) {
		updateMode = mode;
	}

	public static void setRunMode(RunMode mode) {
		runMode = mode;
	}

	public static void setChannel(Channel value) {
		channel = value;
	}
}
