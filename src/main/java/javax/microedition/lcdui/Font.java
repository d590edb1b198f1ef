/*
 * Wraps an anti-aliased Android Paint set to a typeface and a pixel size, and measures text with
 * it; Graphics draws strings with this same paint.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A face at a size given in pixels, measured with Android's Paint.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int STYLE_PLAIN = 0;

	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int face, int size) {
		// Any face other than FACE_MONOSPACE gets the default typeface.
		paint.setTypeface(face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.DEFAULT);
		paint.setTextSize(size);
	}

	public static Font getFont(int face, int style, int size) {
		return new Font(face, size);
	}

	public int getHeight() {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// Android's ascent is negative, so this is the full line height: an ascent of -12 and a
		// descent of 4 give 16.
		return metrics.descent - metrics.ascent;
	}

	public int stringWidth(String str) {
		// Rounded up, so a width of 37.2 pixels measures as 38.
		return (int) Math.ceil(paint.measureText(str));
	}
}
