/*
 * Acts as the loading or exit screen, picked once from midlet.firstCanvasState at construction,
 * while a Timer runs FirstCanvasTicker every 300 ms. In state 1 it shows the loading image
 * centered on white while frameCount is at most 5. After that it stops the timer, drops the image,
 * loads menu and game images and switches canvas. In state 2 it fills a dark background and exits
 * once counter reaches 10. Key presses are ignored.
 */
package com.dorvinor.game;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FirstCanvas extends Canvas { 
	private GameMidlet midlet;
	int state;// 界面状态
	private Image loadingImage;
	private Timer timer;
	int frameCount = 0; 
	int counter;// 帧数计时器

	public FirstCanvas(GameMidlet midlet) {
		setFullScreenMode(true);
		try {
			// If loading fails, loadingImage stays null and paint simply skips drawing it.
			loadingImage = Image.createImage("/Image/loading.png");
		} catch (Exception e) {
			System.out.println("first Image Error!");
		}
		this.midlet = midlet;
		state = midlet.firstCanvasState;
		counter = 0;
		start();
	}

	@Override
	protected void keyPressed(int keyCode) { 
	}

	@Override
	public void paint(Graphics g) {
		if (state == 1) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 28));
			if (frameCount <= 5) {
				if (loadingImage != null)
					g.drawImage(loadingImage, getWidth() / 2,
							getHeight() / 2, Graphics.VCENTER
									| Graphics.HCENTER);
			} else {
				// Cancelling first keeps the timer from running further ticks while the menu and
				// game images load.
				stop();
				loadingImage = null;				
				midlet.loadMenuImg();
				midlet.loadGameImg();
				// 真正进入游戏	
				midlet.setCanvas(midlet, null, "开始");
				
			}
		} else if (state == 2) {// 即将退出游戏
			g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 28));
			g.setColor(40, 23, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(234, 184, 134);
			// Exits once counter has reached 10, even when a late paint missed 10 itself.
			if (counter >= 10) {
				stop();
				midlet.setCanvas(midlet, null, "GameExit");
			}
		}// if(state==1)
	}// paint

	public void start() {
		timer = new Timer();
		timer.schedule(new FirstCanvasTicker(this), 0, 300);

	}// start

	@Override
	public void stop() {
		timer.cancel();

	}// stop
}
