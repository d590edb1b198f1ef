/*
 * Event names that a player reports to a listener, together with the player and event data.
 */
package javax.microedition.media;

public interface PlayerListener {
	String CLOSED = "closed";
	String STARTED = "started";
	String STOPPED = "stopped";
	String END_OF_MEDIA = "endOfMedia";
	String VOLUME_CHANGED = "volumeChanged";

	void playerUpdate(Player player, String event, Object eventData);
}
