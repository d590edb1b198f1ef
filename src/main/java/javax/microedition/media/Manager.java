/*
 * Every createPlayer call returns a new SoundProxy built from the given stream and type; no player
 * is reused.
 */
package javax.microedition.media;

import com.android.media.SoundProxy;

import java.io.IOException;
import java.io.InputStream;

/**
 * Creates players; sound is handed on to SoundProxy, which plays it with Android's MediaPlayer.
 */
public class Manager {

	private Manager() {
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException,
			MediaException {
		return new SoundProxy(stream, type);
	}
}
