package javax.microedition.io;

/**
 * The security details of a secure connection.
 */
public interface SecurityInfo {
}
