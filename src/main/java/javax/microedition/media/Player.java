/*
 * Declares the player lifecycle calls and state codes; STARTED is the highest at 400, and CLOSED
 * is 0.
 */
package javax.microedition.media;

public interface Player {
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;
	long TIME_UNKNOWN = -1;

	void close();

	Control getControl(String controlType);

	void prefetch() throws MediaException;

	void realize() throws MediaException;

	void setLoopCount(int count);

	void start() throws MediaException;

	void stop() throws MediaException;
}
