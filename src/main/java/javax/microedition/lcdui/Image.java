/*
 * Loads a resource through J2MEProxy.getStream and decodes it into an Android Bitmap, which
 * Graphics draws directly; the size comes from that bitmap.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.J2MEProxy;

import java.io.IOException;
import java.io.InputStream;

/**
 * An immutable image decoded from the app's drawables.
 */
public class Image {
	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * name is a resource path such as "/Image/loading.png"; J2MEProxy.getStream finds the
	 * drawable by its base name.
	 */
	public static Image createImage(String name) throws IOException {
		InputStream in = J2MEProxy.getStream(name);
		// A missing resource and an undecodable one both surface as IOException, and the stream is
		// closed either way.
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("cannot decode " + name);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
