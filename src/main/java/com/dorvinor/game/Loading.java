/*
 * Shows a loading screen of a background image and seven sprite frames while a Timer, started on
 * creation and by startTimer, schedules LoadingTask every 300 ms. On its second paint it frees old
 * images, loads the images for midlet.gameMode plus the edit images, and builds a fresh
 * MainCanvas. Each paint adds 40 to progress. When the width-based limit is reached, the timer is
 * cancelled, progress resets and setCanvas shows the game.
 */
package com.dorvinor.game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Loading extends Canvas {

    Timer timer;
    TimerTask timerTask;
    GameMidlet midlet;
    int progress;
    public Loading(GameMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        startTimer();
    }

    public void drawLoading(Graphics g) {
        g.setColor(0x00,0x00,0x00);
        g.setClip(0, 0, getWidth(), getHeight());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(midlet.loadingImg, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 7; i++) {
            // Centres the seven tiles: each is a fifth of the sheet width, laid side by side, and
            // placed a nineteenth of the screen width below the middle of loadingImg.
            GameMidlet.drawFrame((getWidth() - midlet.turnFrames.getWidth()/5 * 7)/2 + i * midlet.turnFrames.getWidth()/5, 
            		midlet.loadingImg.getHeight()/2+getWidth()/19, midlet.turnFrames.getWidth()/5, midlet.turnFrames.getHeight()/4, 
            		midlet.loadingFrames[0][i], midlet.loadingFrames[1][i], midlet.turnFrames, g);
        }
    }

    @Override
    public void paint(Graphics g) {
        // progress is 40 only on the second paint, so the screen is drawn once before the slow
        // image loading.
        if (progress == 40) {
        	midlet.cleanImg();
        	// Modes 1, 3 and 4 load the large cell set, and mode 2 loads the teaching image.
        	if (midlet.gameMode == 1 || midlet.gameMode == 3 || midlet.gameMode == 4) {
        		midlet.loadLargeCellImg();
			} else if (midlet.gameMode == 2) {
				midlet.loadTeachModeImg();
			}
            midlet.loadEditModeImg();
            System.out.println(midlet.mainCanvas == null);
            System.out.println("%%%%%%%%%%%%%%");
            if (midlet.mainCanvas != null) {
				midlet.mainCanvas = null;
			}
            
            midlet.mainCanvas = new MainCanvas(midlet);
        }
        // The switch happens at width-80, and at 80 at least, so that the images are loaded
        // first. At 480 px wide that is 400, reached after 10 paints, about 3 s.
        if (progress < Math.max(getWidth()-80, 80)) {
            progress += 40;
            if (progress >= Math.max(getWidth()-80, 80)) {
                progress = 0;
                stopTimer();
                midlet.setCanvas(midlet, null, "start");
            }
        }
        drawLoading(g);
    }

	public void startTimer() {
		timer = new Timer();
		timerTask = new LoadingTask(this);
		timer.schedule(timerTask, 0, 300);
	}

	/**
	 * A cancelled Timer cannot be reused, so startTimer always builds a new one.
	 */
	public void stopTimer() {
		timer.cancel();
	}
}
