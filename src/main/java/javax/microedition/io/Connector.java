/*
 * Access mode flags for connections; READ_WRITE is READ and WRITE together (1 + 2).
 */
package javax.microedition.io;

/**
 * Access modes of a connection.
 */
public class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int READ_WRITE = 3;

	private Connector() {
	}
}
