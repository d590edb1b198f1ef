/*
 * Draws into a 100×100 white bitmap through the lcdui Graphics and checks the pixels. Also tests
 * font sizing, the midlet's text wrap and scroll state, and how Display switches between canvases.
 * Each test gets a new GameHost, which is closed afterwards. Graphics and the bitmap are rebuilt
 * before every test, so the translation, clip and colour never carry over from one test to the
 * next.
 */
package com.dorvinor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.android.J2MEProxy;
import com.dorvinor.R;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The lcdui layer as the game uses it: drawing, fonts and text wrap, and Display. */
@RunWith(GameTestRunner.class)
public class LayerTest {
	private GameHost host;
	/**
	 * ARGB_8888 gives exact pixel colours, so the tests can compare them with the Color constants.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	private Graphics g;

	@Before
	public void start() {
		host = new GameHost();
		g = new Graphics(bitmap);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 100, 100);
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void drawFrameShowsOneCellOfASheetInsideTheClip() throws Exception {
		Image sheet = Image.createImage("/Image/cell.png");
		// This is the expected pixel: the middle (13,13) of frame 4 in a sheet of 27-pixel cells,
		// so x is 4*27+13 = 121, taken from the same drawable decoded directly.
		int special = BitmapFactory.decodeResource(J2MEProxy.instance.getResources(), R.drawable.cell).getPixel(4 * 27 + 13, 13);
		g.translate(10, 5);
		// Translate adds to the current offset, so translating by zero leaves it at (10,5).
		g.translate(0, 0);
		assertEquals(10, g.getTranslateX());
		GameMidlet.drawFrame(20, 20, 27, 27, 4, 0, sheet, g);
		// The frame is drawn at (20,20) plus the (10,5) translation, so its cell covers x 30..56
		// and y 25..51, and its middle lands on (43,38).
		assertEquals(special, bitmap.getPixel(30 + 13, 25 + 13));
		// The next three pixels lie just outside the 27×27 cell: x 28 is left of 30, x 58 is right
		// of 56, and y 53 is below 51. Seeing white there shows that drawFrame drew only the
		// chosen cell, not the whole sheet.
		assertEquals("left of the clip", Color.WHITE, bitmap.getPixel(28, 38));
		assertEquals("right of the clip", Color.WHITE, bitmap.getPixel(58, 38));
		assertEquals("below the clip", Color.WHITE, bitmap.getPixel(43, 53));

		g.translate(-10, -5);
		g.setClip(0, 0, 10, 10);
		// The first clip, (0,0,10,10), is dropped rather than combined with this one, so the red
		// fill only reaches 50..59 on both axes.
		g.setClip(50, 50, 10, 10);
		g.setColor(255, 0, 0);
		g.fillRect(0, 0, 100, 100);
		assertEquals("setClip replaces the clip", Color.WHITE, bitmap.getPixel(5, 5));
		assertEquals(Color.RED, bitmap.getPixel(55, 55));
		// Resetting the clip makes the whole bitmap drawable again. Without it, the blue fill at
		// (0,0) below would be clipped away.
		g._resetClip();
		g.setColor(0x0000FF);
		Image icon = Image.createImage("/Image/icon.png");
		// With RIGHT|BOTTOM the anchor is the icon's bottom-right corner, so the icon ends at
		// (100,100). It covers (55,55) but leaves (50,51) red.
		g.drawImage(icon, 100, 100, Graphics.RIGHT | Graphics.BOTTOM);
		assertNotEquals(Color.RED, bitmap.getPixel(55, 55));
		assertEquals(Color.RED, bitmap.getPixel(50, 51));
		// This fill is blue because setColor(0x0000FF) earlier still applies after drawImage.
		g.fillRect(0, 0, 10, 10);
		assertEquals(Color.BLUE, bitmap.getPixel(5, 5));
	}

	@Test
	public void fontSizesInPixelsAndTextWrapsAndScrollsWithinItsLines() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 28);
		assertTrue(font.getHeight() >= 28 && font.getHeight() < 40);
		assertTrue(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 14).stringWidth("wrap") < font.stringWidth("wrap"));
		g.setFont(font);
		GameMidlet midlet = host.midlet();
		String text = "one two three four five six seven eight nine ten^eleven";
		// The height holds exactly two lines of font height plus 2 pixels each, which is why
		// visibleLines comes out as 2.
		midlet.TestString(g, text, 0, 0, 100, 2 * (font.getHeight() + 2));
		assertEquals(2, midlet.visibleLines);
		String[] lines = midlet.wrappedLines;
		assertTrue(lines.length > 3);
		// Only the lines before the last two are checked against the 100-pixel width.
		for (int i = 0; i < lines.length - 2; i++) {
			assertTrue(lines[i], font.stringWidth(lines[i]) < 100);
		}
		assertEquals("'^' breaks the line", "eleven", lines[lines.length - 1].trim());
		assertFalse(midlet.CanUp());
		// Stepping more times than there are lines shows that AutoMove stops at the last scroll
		// position: line count minus the 2 visible lines.
		for (int i = 0; i < lines.length + 3; i++) {
			midlet.AutoMove();
		}
		assertEquals(lines.length - 2, midlet.scrollIndex);
		assertFalse(midlet.CanDown());
		// At the bottom, DownString does nothing.
		midlet.DownString();
		assertEquals(lines.length - 2, midlet.scrollIndex);
		// One step up from lines.length-2 leaves lines.length-3, which the DrawString check below
		// relies on.
		midlet.UpString();
		assertTrue(midlet.CanDown());
		midlet.DrawString(g, text, 0, 0, 100, 60);
		// The scroll is kept because the text is the same, even though the box height is now 60.
		assertEquals("the same text keeps its scroll", lines.length - 3, midlet.scrollIndex);
		midlet.DrawStringCenter(g, "new", 0, 0, 100, 60);
		// New text resets the scroll to the first line.
		assertEquals(0, midlet.scrollIndex);
	}

	@Test
	public void setCurrentShowsTheCanvasViewAndTellsBothCanvases() {
		assertSame(J2MEProxy.canvasView, J2MEProxy.currentView);
		Display display = Display.getDisplay(host.midlet());
		assertSame(display, Display.getDisplay(host.midlet()));
		Probe first = new Probe();
		Probe second = new Probe();
		// Setting a second canvas hides the first once and shows the second once. The Probe
		// counters record these calls.
		display.setCurrent(first);
		display.setCurrent(second);
		assertSame(second, display.getCurrent());
		assertEquals(1, first.shown);
		assertEquals(1, first.hidden);
		assertEquals(1, second.shown);
		// A canvas's size is the host screen, 320×470, not a size that Probe sets.
		assertEquals(320, second.getWidth());
		assertEquals(470, second.getHeight());
	}

	private static final class Probe extends Canvas {
		int shown;
		int hidden;

		@Override
		protected void paint(Graphics g) {
		}

		@Override
		protected void showNotify() {
			shown++;
		}

		@Override
		protected void hideNotify() {
			hidden++;
		}
	}
}
