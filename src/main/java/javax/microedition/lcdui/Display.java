/*
 * Keeps one Display per MIDlet and the Displayable that is current for it; setCurrent also brings
 * the runtime's canvas view to the front and sends the show and hide notifications.
 */
package javax.microedition.lcdui;

import com.android.J2MEProxy;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

/**
 * One per MIDlet: holds the current Displayable and puts the runtime's CanvasView on screen.
 */
public class Display {
	/**
	 * Weak keys let a Display go once its MIDlet is no longer reachable; getDisplay is
	 * synchronized because WeakHashMap is not.
	 */
	private static final Map<MIDlet, Display> displays = new WeakHashMap<MIDlet, Display>();

	private Displayable current;

	private Display() {
	}

	public static synchronized Display getDisplay(MIDlet midlet) {
		Display display = displays.get(midlet);
		if (display == null) {
			display = new Display();
			displays.put(midlet, display);
		}
		return display;
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Makes next current, shows the canvas view if it is not on screen yet, tells the old and the
	 * new canvas that they were hidden and shown, and repaints.
	 */
	public void setCurrent(Displayable next) {
		Displayable old = current;
		current = next;
		if (J2MEProxy.instance != null && J2MEProxy.canvasView != null
				&& J2MEProxy.currentView != J2MEProxy.canvasView) {
			J2MEProxy.instance.setView(J2MEProxy.canvasView);
		}
		// Setting the same displayable again sends no notifications but still repaints; the old
		// canvas is hidden before the new one is shown.
		if (old != next) {
			if (old instanceof Canvas) {
				((Canvas) old)._hideNotify();
			}
			if (next instanceof Canvas) {
				((Canvas) next)._showNotify();
			}
		}
		J2MEProxy.repaint();
	}
}
