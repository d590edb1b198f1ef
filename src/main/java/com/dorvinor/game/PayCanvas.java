/*
 * Full-screen prompt asking the player to confirm opening the current game mode. A PayTask timer
 * starts in the constructor and fires every 300 ms. myGetGameAction maps the raw soft-key codes to
 * GAME_C and GAME_B. UP and DOWN scroll the wrapped text through the midlet, while confirm and
 * back both stop the timer before handing control to midlet.setCanvas.
 */
package com.dorvinor.game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class PayCanvas extends Canvas {
	Timer timer;
	TimerTask timerTask;
	GameMidlet midlet;
	
	static String[] modeNames = { "教学模式", "迷图模式", "计时模式", "编辑模式" };
	static String[] softKeyNames = { "左软键", "右软键" };
	
	protected void keyPressed(int keycode) {
		keycode = myGetGameAction(keycode);
		switch (keycode) {
		case Canvas.DOWN:
			midlet.DownString();
			break;
		case Canvas.UP:
			midlet.UpString();
			break;
		case Canvas.FIRE:
		case GAME_C:
			this.stopTimer();
			// gameMode counts from 1, so mode 1 adds bitMasks[0] to bestTime before the loading
			// screen is requested.
			midlet.bestTime += GameMidlet.bitMasks[midlet.gameMode - 1];
			midlet.setCanvas(midlet, null, "loading");
			break;
		case GAME_B:
			this.stopTimer();
			midlet.setCanvas(midlet, null, "返回主菜单");
			break;
		}
	}

	final static int GAME_B = -7;
	final static int GAME_C = -6;
	
	public int myGetGameAction(int keycode) {
		switch ( keycode ) {
		case 22:
		case -22:
		case GAME_C:
			return GAME_C;
		case 21:
		case -21:
		case GAME_B:
			return GAME_B;
		default:
			return this.getGameAction( keycode );
		}
	}

	/**
	 * White text on black, wrapped by midlet.DrawString so that UP and DOWN scroll it. modeNames
	 * lists 教学模式 (gameMode 2) first and 迷图模式 (gameMode 1) second.
	 */
	protected void paint(Graphics g) {
		// gameMode 3 or 4 uses index gameMode - 1, giving 计时模式 or 编辑模式.
		String mode = modeNames[midlet.gameMode == 1 ? 1 : midlet.gameMode == 2 ? 0 : midlet.gameMode - 1];
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		g.setFont(midlet.font);
		midlet.DrawString(g, "开启" + mode + "？按" + softKeyNames[0] + "确定，按" + softKeyNames[1] + "返回",
				10, 10, getWidth() - 20, getHeight() - 20);
	}

	PayCanvas(GameMidlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.startTimer();
	}

	/**
	 * A new Timer is built on each start because a cancelled one cannot schedule again.
	 */
	public void startTimer() {
		timer = new Timer();
		timerTask = new PayTask(this);
		timer.schedule(timerTask, 0, 300);
	}

	public void stopTimer() {
		timer.cancel();
	}

}
