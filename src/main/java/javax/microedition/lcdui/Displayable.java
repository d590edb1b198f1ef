package javax.microedition.lcdui;

/**
 * Anything that Display can make current.
 */
public abstract class Displayable {
}
