/*
 * Control that a player hands out for setting its sound level.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

	/**
	 * Sets the level (0..100) and returns the level set.
	 */
	int setLevel(int level);
}
