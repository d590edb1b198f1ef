package javax.microedition.media;

/**
 * A control that a Player hands out by name.
 */
public interface Control {
}
