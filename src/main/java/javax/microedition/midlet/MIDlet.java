/*
 * Games extend this class; notifyDestroyed ends the game by finishing the activity held in
 * J2MEProxy.instance.
 */
package javax.microedition.midlet;

import com.android.AndroidMidlet;
import com.android.J2MEProxy;

/**
 * Base of the game's MIDlet. J2MEProxy creates the subclass named by app_class and drives its
 * lifecycle through AndroidMidlet's underscore entry points.
 */
public abstract class MIDlet extends AndroidMidlet {

	public MIDlet() {
	}

	/**
	 * The MIDlet has ended: the activity that hosts it finishes.
	 */
	public final void notifyDestroyed() {
		// Without an activity there is nothing to finish.
		if (J2MEProxy.instance != null) {
			J2MEProxy.instance.finish();
		}
	}
}
