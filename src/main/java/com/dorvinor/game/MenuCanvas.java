/*
 * Full-screen menu canvas animated by a FrameTask that bumps frame every 100 ms and repaints.
 * paint animates the title and, once the midlet's menuReady flag is set, draws up and down arrows
 * and three item glyphs chosen through itemFrames. Before that, it scrolls the intro text through
 * the midlet's scrollStep and sets menuReady once scrollStep passes lineLimit. keyPressed, and
 * pointerPressed (which turns taps into UP, DOWN or FIRE), move the wrap-around selection or hand
 * off to MainCanvas through the midlet's setCanvas. itemFrames is static, so the sound glyph
 * choice is shared by all instances.
 */
package com.dorvinor.game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Six-item wrap-around menu: only selected, previous and next (each 0..5) are drawn. Before
 * menuReady is set, a key press only starts the intro text scroll.
 */
final class MenuCanvas extends Canvas {
	
	/**
	 * Created by startTimer and cancelled when a non-sound item is chosen or by stopTimer.
	 */
	Timer timer;

	TimerTask timerTask;

	/**
	 * Index into itemNames and itemFrames, kept in 0..5; previous and next are recomputed with
	 * wrap-around on every move.
	 */
	int selected;

	int previous;

	/**
	 * Advanced by FrameTask and wrapped at 100000; paint takes blink and bob phases from it by
	 * modulo.
	 */
	int frame;

	int next;
	
	GameMidlet midlet;

	MainCanvas mainCanvas;

	String[] itemNames;

	/**
	 * Frame index passed to GameMidlet.drawFrame for each item's glyph; entry 4 switches between 5
	 * (sound on) and 6 (sound off).
	 */
	static int[] itemFrames = new int[] { 8, 1, 3, 4, 5, 7 };

	String soundOn;

	String soundOff;

	/**
	 * Compared by reference with soundOn and soundOff, so it must only ever hold one of those two
	 * instances.
	 */
	String soundState;

	public MenuCanvas(GameMidlet midlet) {
		this.soundOn = "声音开";
		this.soundOff = "声音关";
		this.soundState = this.soundOn;
		// The chosen name is passed to setCanvas; slot 4 holds the sound label and paint rewrites
		// it.
		this.itemNames = new String[] { "GameExit", "迷图模式", "编辑模式","GameHelp",this.soundState,"GameInfo" };
		this.selected = 1;
		this.previous = 0;
		this.next = 2;
		this.mainCanvas = new MainCanvas();
		this.setFullScreenMode(true);
		this.midlet = midlet;
		// Starts the 100 ms repaint loop at once, so the canvas animates from construction.
		this.startTimer();
	}

	@Override
	protected final void pointerPressed(int x, int y) {
		int key = 0;
		// The up zone is half the arrow sheet wide, centred, and sits one arrow height above the
		// middle; e.g. on 240x320 with a 40x20 sheet it spans x 110..130 and y 140..160, both ends
		// excluded. The zone stays at the arrow's rest position and does not follow its bob.
		int w1 = ((this.getWidth() / 2) - (this.midlet.menuArrowImg.getWidth() / 4));
		int h1 = (this.getHeight() / 2 - this.midlet.menuArrowImg.getHeight());
		int w = this.midlet.menuArrowImg.getWidth() / 2;
		int h2 = this.midlet.menuArrowImg.getHeight();
		int h3 = (this.getHeight() / 2 + this.midlet.menuFontBgImg.getHeight());
		if (((x > w1) && (x < w1 + w)) && ((y > h1) && (y < h1 + h2))) {
			key = Canvas.UP;
		} else if (((x > w1) && (x < (w1 + w))) && ((y > h3) && (y < (h3 + h2)))) {
			key = Canvas.DOWN;
		} else {
			// Otherwise the fire zone is the middle third of the item background, where the
			// selected item is drawn; a tap outside all zones forwards key 0.
			w1 = ((this.getWidth() - this.midlet.menuFontBgImg.getWidth()) / 2);
			h1 = (this.getHeight() / 2 + (this.midlet.menuFontBgImg.getHeight() / 3));
			w = this.midlet.menuFontBgImg.getWidth();
			h2 = (this.midlet.menuFontBgImg.getHeight() / 3);
			if (((x > w1) && (x < w1 + w)) && ((y > h1) && (y < h1 + h2))) {
				key = Canvas.FIRE;
			}
		}
		// Routed through keyPressed so taps obey the same menuReady gate as keys.
		this.keyPressed(key);
	}

	@Override
	public final void keyPressed(int key) {
		// Until menuReady is set, any key only starts the scroll. Menu input is handled only
		// afterwards.
		if (!this.midlet.menuReady) {
			this.midlet.textDirty = true;
		} else {
			// Raw codes 22, -22 and -6 come back as 90000001 and act like FIRE; 90000002 matches
			// no branch here and is ignored.
			int myKey = this.myGetGameAction(key);
			if (myKey == 90000001) {
				// The sound item toggles sound and still switches to MainCanvas with the save-flag
				// string, without cancelling the timer; any other item cancels the timer first and
				// passes its own name.
				if (this.selected == 4) {
					if (this.soundState == this.soundOn) {
						this.soundState = this.soundOff;
						itemFrames[this.selected] = 6;
						GameMidlet.soundEnabled = false;
					} else if (this.soundState == this.soundOff) {
						this.soundState = this.soundOn;
						itemFrames[this.selected] = 5;
						GameMidlet.soundEnabled = true;
					}
					this.repaint();
					this.midlet.setCanvas(this.midlet, this.mainCanvas, "保存标记");
				} else {
					this.timer.cancel();
					this.midlet.setCanvas(this.midlet, this.mainCanvas,
							this.itemNames[this.selected]);
				}
			}
			if (myKey == Canvas.UP) {
				this.selected--;
				if (this.selected < 0) {
					this.selected = 5;
				}
				// Neighbours wrap around, e.g. selected 0 gives previous 5 and next 1.
				this.previous = (this.selected - 1);
				if (this.previous < 0) {
					this.previous = 5;
				}
				this.next = (this.selected + 1);
				if (this.next > 5) {
					this.next = 0;
				}
				this.repaint();
			} else if (myKey == Canvas.DOWN) {
				// DOWN from 5 wraps to 0, which again gives previous 5 and next 1.
				this.selected++;
				if (this.selected > 5) {
					this.selected = 0;
				}
				this.previous = (this.selected - 1);
				if (this.previous < 0) {
					this.previous = 5;
				}
				this.next = (this.selected + 1);
				if (this.next > 5) {
					this.next = 0;
				}
				this.repaint();
			} else if (myKey == Canvas.FIRE) {
				if (this.selected == 4) {
					if (this.soundState == this.soundOn) {
						this.soundState = this.soundOff;
						itemFrames[this.selected] = 6;
						GameMidlet.soundEnabled = false;
					} else if (this.soundState == this.soundOff) {
						this.soundState = this.soundOn;
						itemFrames[this.selected] = 5;
						GameMidlet.soundEnabled = true;
					}
					this.repaint();
					this.midlet.setCanvas(this.midlet, this.mainCanvas, "保存标记");
				} else {
					this.timer.cancel();
					this.midlet.setCanvas(this.midlet, this.mainCanvas,
							this.itemNames[this.selected]);
				}
			}
		}
	}

	/**
	 * Checks raw codes 22, -22 and -6 (confirm) and 21, -21 and -7 before falling back to
	 * getGameAction, so those codes never reach the standard mapping.
	 */
	public final int myGetGameAction(int myKey) {
		if ((myKey == 22) || (myKey == -22) || (myKey == -6)) {
			return 90000001;
		}
		if ((myKey == 21) || (myKey == -21) || (myKey == -7)) {
			return 90000002;
		}
		return getGameAction(myKey);
	}

	@Override
	public final void paint(Graphics g) {
		// Draws nothing until all three of these images are loaded.
		if ((this.midlet.menuBackgroundImg != null)
				&& (this.midlet.arrowImg != null)
				&& (this.midlet.menuFontImg != null)) {
			// Resyncs the sound label and glyph from the global flag on every paint, so a change
			// made elsewhere shows up on the next frame.
			if (GameMidlet.soundEnabled) {
				this.soundState = this.soundOn;
				itemFrames[4] = 5;
			} else {
				itemFrames[4] = 6;
				this.soundState = this.soundOff;
			}
			this.itemNames[4] = this.soundState;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// frame%5 of 3 or 4 shows the first background and 0..2 the second, so they alternate
			// two ticks to three.
			if(this.frame%5>2){
			g.drawImage(this.midlet.menuBackgroundImg, 0, 0, 20);
			}
			else{				
				g.drawImage(this.midlet.menuBackground2Img, 0, 0, 20);	
			}
			// The title sits 75 px down, or 35 px on screens 320 px wide; its sheet holds four
			// stacked frames cycled by frame%4.
			int y = 75;
			if (this.getWidth() == 320) {
				y = 35;
			} 
			GameMidlet.drawFrame((this.getWidth() - this.midlet.menuNameImg.getWidth()) / 2,
					y,
					this.midlet.menuNameImg.getWidth(),
					this.midlet.menuNameImg.getHeight() / 4, 0, this.frame % 4,
					this.midlet.menuNameImg, g);
			if (this.midlet.menuReady) {
				// The arrows bob outward by 0, 5 or 10 px as frame%3 cycles; the up arrow passes
				// frame index 0 and the down arrow 1.
				GameMidlet.drawFrame((this.getWidth() - (this.midlet.menuArrowImg.getWidth() / 2)) / 2,
						((this.getHeight() / 2 - this.midlet.menuArrowImg.getHeight()) - ((this.frame % 3) * 5)),
						(this.midlet.menuArrowImg.getWidth() / 2),
						this.midlet.menuArrowImg.getHeight(), 0, 0,
						this.midlet.menuArrowImg, g);
				GameMidlet.drawFrame((this.getWidth() - (this.midlet.menuArrowImg.getWidth() / 2)) / 2,
						((this.getHeight() / 2 + this.midlet.menuFontBgImg.getHeight()) + ((this.frame % 3) * 5)),
						(this.midlet.menuArrowImg.getWidth() / 2),
						this.midlet.menuArrowImg.getHeight(), 1, 0,
						this.midlet.menuArrowImg, g);
				// Resets the clip to the full screen, then draws the item background with its top
				// edge at mid-height (anchor 17 is HCENTER|TOP).
				g.setClip(0, 0, this.getWidth(), this.getHeight());
				g.drawImage(this.midlet.menuFontBgImg, this.getWidth() / 2,
						this.getHeight() / 2, 17);
				// Previous, selected and next glyphs are centred in the top, middle and bottom
				// thirds of that background; e.g. with a 90 px background and 20 px glyphs they
				// land at mid+5, mid+35 and mid+65. Their second frame index is scrollStep, which
				// is reset to 0 when the intro ends.
				GameMidlet.drawFrame((this.getWidth() - (this.midlet.menuFontImg.getWidth() / 13)) / 2,
						(this.getHeight() / 2 + (((this.midlet.menuFontBgImg.getHeight() / 3) - (this.midlet.menuFontImg.getHeight() / 4)) / 2)),
						(this.midlet.menuFontImg.getWidth() / 13),
						(this.midlet.menuFontImg.getHeight() / 4),
						itemFrames[this.previous], this.midlet.scrollStep,
						this.midlet.menuFontImg, g);
				GameMidlet.drawFrame((this.getWidth() - (this.midlet.menuFontImg.getWidth() / 13)) / 2,
						(this.getHeight() / 2 + (((this.midlet.menuFontBgImg.getHeight()) - (this.midlet.menuFontImg.getHeight() / 4)) / 2)),
						(this.midlet.menuFontImg.getWidth() / 13),
						(this.midlet.menuFontImg.getHeight() / 4),
						itemFrames[this.selected], this.midlet.scrollStep,
						this.midlet.menuFontImg, g);
				GameMidlet.drawFrame((this.getWidth() - (this.midlet.menuFontImg.getWidth() / 13)) / 2,
						(this.getHeight() / 2 + (((this.midlet.menuFontBgImg.getHeight()) - (this.midlet.menuFontImg.getHeight() / 4)) / 2) + (this.midlet.menuFontBgImg.getHeight() / 3)),
						(this.midlet.menuFontImg.getWidth() / 13),
						(this.midlet.menuFontImg.getHeight() / 4),
						itemFrames[this.next], this.midlet.scrollStep,
						this.midlet.menuFontImg, g);
			} else {
				// Before the menu is ready, the prompt glyph blinks: shown while frame%15 is 0..10
				// and hidden for 11..14.
				if (this.frame % 15 <= 10) {
					GameMidlet.drawFrame((this.getWidth() / 2) - (this.midlet.menuFontImg.getWidth() / 26),
							(this.getHeight() - 20 - (this.midlet.menuFontImg.getHeight() / 4)),
							(this.midlet.menuFontImg.getWidth() / 13),
							(this.midlet.menuFontImg.getHeight() / 4), 0,
							this.midlet.scrollStep, this.midlet.menuFontImg, g);
				}
				// After a key press the glyph is drawn on every frame and scrollStep advances on
				// odd frames; once it exceeds lineLimit, scrollStep resets, menuReady is set and
				// the cover music starts.
				if (this.midlet.textDirty) {
					GameMidlet.drawFrame((this.getWidth() / 2) - (this.midlet.menuFontImg.getWidth() / 26),
							(this.getHeight() - 20 - (this.midlet.menuFontImg.getHeight() / 4)),
							(this.midlet.menuFontImg.getWidth() / 13),
							(this.midlet.menuFontImg.getHeight() / 4), 0,
							this.midlet.scrollStep, this.midlet.menuFontImg, g);
					if (this.frame % 2 > 0) {
						this.midlet.scrollStep++;
					}
					if (this.midlet.scrollStep > this.midlet.lineLimit) {
						this.midlet.scrollStep = 0;
						this.midlet.textDirty = false;
						this.midlet.menuReady = true;
						this.midlet.playSound(this.midlet.coverMusic, 1);
					}
				}
			}
		}
	}

	public final void startTimer() {
		this.timer = new Timer();
		this.timerTask = new FrameTask(this);
		this.timer.schedule(this.timerTask, 0L, 100L);
	}

	/**
	 * A cancelled java.util.Timer cannot be reused, so startTimer builds a new Timer and
	 * FrameTask.
	 */
	public final void stopTimer() {
		this.timer.cancel();
	}
}
