/*
 * Game screens extend this class. The runtime calls the final underscore methods, and each one
 * passes straight to a protected hook that the game may override, so a subclass cannot change the
 * forwarding. Size and repaint come from J2MEProxy's static state, not from the canvas itself.
 */
package javax.microedition.lcdui;

import com.android.J2MEProxy;

/**
 * A full-screen drawing surface. The runtime (J2MEProxy, CanvasView) calls the public final
 * underscore entry points, which forward to the protected hooks that the game overrides.
 */
public abstract class Canvas extends Displayable {
	/**
	 * Game action values that getGameAction returns; KEY_POUND and KEY_STAR are the character
	 * codes of '#' and '*'.
	 */
	public static final int UP = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 5;
	public static final int DOWN = 6;
	public static final int FIRE = 8;
	public static final int KEY_POUND = 35;
	public static final int KEY_STAR = 42;

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	protected void sizeChanged(int w, int h) {
	}

	/**
	 * Stops the canvas's own timers; CanvasView calls it.
	 */
	public void stop() {
	}

	public final void _paint(Graphics g) {
		paint(g);
	}

	/**
	 * The second argument is ignored; only the key code reaches keyPressed.
	 */
	public final void _keyPressed(int keyCode, int unused) {
		keyPressed(keyCode);
	}

	public final void _keyReleased(int keyCode, int unused) {
		keyReleased(keyCode);
	}

	public final void _keyRepeated(int keyCode) {
		keyRepeated(keyCode);
	}

	public final void _pointerPressed(int x, int y) {
		pointerPressed(x, y);
	}

	public final void _pointerReleased(int x, int y) {
		pointerReleased(x, y);
	}

	public final void _pointerDragged(int x, int y) {
		pointerDragged(x, y);
	}

	public final void _showNotify() {
		showNotify();
	}

	public final void _hideNotify() {
		hideNotify();
	}

	public final void _sizeChanged(int w, int h) {
		sizeChanged(w, h);
	}

	/**
	 * Every canvas reports the same size, J2MEProxy.appWidth by appHeight, whatever mode
	 * setFullScreenMode was given.
	 */
	public int getWidth() {
		return J2MEProxy.appWidth;
	}

	public int getHeight() {
		return J2MEProxy.appHeight;
	}

	/**
	 * Does nothing; the size that getWidth and getHeight report never changes with it.
	 */
	public void setFullScreenMode(boolean mode) {
	}

	/**
	 * Asks J2MEProxy for a repaint; it is final, so a game cannot replace it.
	 */
	public final void repaint() {
		J2MEProxy.repaint();
	}

	/**
	 * The D-pad's Android key codes (19 up, 20 down, 21 left, 22 right, 23 centre) give their
	 * game actions; any other code already is an action (trackball, touch) and is returned as
	 * it is.
	 */
	public int getGameAction(int keyCode) {
		switch (keyCode) {
		case 19:
			return UP;
		case 20:
			return DOWN;
		case 21:
			return LEFT;
		case 22:
			return RIGHT;
		case 23:
			return FIRE;
		default:
			return keyCode;
		}
	}
}
