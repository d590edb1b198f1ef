/*
 * Draws game graphics on an Android canvas and holds the colour, font, translation and clip
 * itself. Every coordinate gets the translation added before it reaches the canvas, and left and
 * top turn an anchor into a top-left corner. Any clip lives in a canvas save level above baseSave,
 * which _resetClip throws away.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Paint;

/**
 * Draws on an Android Canvas. The origin is translated by hand and the clip is kept in one saved
 * canvas state, so that setClip can replace it rather than only narrow it.
 */
public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final android.graphics.Canvas canvas;
	private final int baseSave;
	private final Paint fill = new Paint();
	private Font font;
	private int color = 0xFF000000;
	private int translateX;
	private int translateY;

	public Graphics(Bitmap bitmap) {
		this(new android.graphics.Canvas(bitmap));
	}

	public Graphics(android.graphics.Canvas canvas) {
		this.canvas = canvas;
		baseSave = canvas.save();
		canvas.save();
	}

	/**
	 * The whole surface is drawable again; called at the start of every frame.
	 */
	public void _resetClip() {
		// Restoring to baseSave drops every clip set since then; the fresh save gives the next
		// clipRect a level of its own for the next reset to drop.
		canvas.restoreToCount(baseSave);
		canvas.save();
	}

	public void setClip(int x, int y, int width, int height) {
		_resetClip();
		// Uses the translation at the time of the call: translate(10, 20) then setClip(0, 0, 50,
		// 30) clips to (10, 20)-(60, 50), and later translates do not move it.
		canvas.clipRect(x + translateX, y + translateY, x + translateX + width, y + translateY
				+ height);
	}

	public void translate(int dx, int dy) {
		translateX += dx;
		translateY += dy;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	public void setColor(int rgb) {
		// Alpha is forced opaque, so 0x00FF0000 becomes 0xFFFF0000; the three-part overload first
		// turns (255, 128, 0) into 0xFF8000.
		color = 0xFF000000 | rgb;
	}

	public void setColor(int red, int green, int blue) {
		setColor((red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		if (font == null) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 16);
		}
		return font;
	}

	public void fillRect(int x, int y, int width, int height) {
		fill.setColor(color);
		canvas.drawRect(x + translateX, y + translateY, x + translateX + width, y + translateY
				+ height, fill);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.bitmap, left(x, img.getWidth(), anchor), top(y, img.getHeight(),
				anchor), null);
	}

	public void drawString(String str, int x, int y, int anchor) {
		Paint paint = getFont().paint;
		paint.setColor(color);
		// drawText takes a baseline, so the top edge is moved down by the ascent; with no
		// translation, ascent -12, height 16 and y 10 give 22 for TOP and 14 for VCENTER.
		canvas.drawText(str, left(x, font.stringWidth(str), anchor), top(y, font.getHeight(),
				anchor) - paint.getFontMetricsInt().ascent, paint);
	}

	private int left(int x, int width, int anchor) {
		// HCENTER wins over RIGHT, and with neither x is the left edge; x 100, width 40 and
		// HCENTER give 80 before translation.
		if ((anchor & HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= width;
		}
		return x + translateX;
	}

	private int top(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			y -= height / 2;
		} else if ((anchor & BOTTOM) != 0) {
			y -= height;
		}
		return y + translateY;
	}
}
