package javax.microedition.media;

/**
 * A player's clock; the players here have none.
 */
public interface TimeBase {
}
