/*
 * Shows one of three full-screen pages, chosen by AboutOrHelp at each paint: the about image, a
 * vertically scrollable help image, or a best-times table built from midlet.rankTimes. All images
 * come from fields on the GameMidlet. The constructor starts a Timer that runs AboutAndHelpTicker
 * every 30 ms. Touch presses and drags are ignored until frameCount exceeds 50. A press on the
 * bottom-right button region is forwarded to keyPressed. A key that maps to 90000002 switches back
 * to the main canvas and cancels the timer.
 */
package com.dorvinor.game;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class AboutAndHelp extends Canvas {

	/**
	 * Read on every paint. Values other than 0, 1 and 2 draw only the black fill and the touch
	 * button.
	 */
	public int AboutOrHelp = 1;// 默认为帮助，0关于，1帮助，2最佳成绩
	private Timer timer;
	private GameMidlet midlet;
	private MainCanvas mainCanvas;
	private int pageIndex = 1;
	private int unusedIndex = 0;
	String[] helpTextLines = { "游戏中遍布着两种不同", "的翻翻牌，玩家需要移",
			"动光标确定起点后，沿", "着相邻的格子移动光标",
			"描绘轨迹，确定终点后", "，轨迹上两种翻翻牌会",
			"互换。若一横排的格子", "相同时就会消除。玩家",
			"在一次起点终点的过程", "中若能把翻翻牌全部消",
			"除，则可胜利过关。  " };
	String[] hintTextLines = { "点击一个方块确定起点", "拖动光标可使光标移动", "点击返回按钮可重设起点",
			"点击确定按钮可确定终点" };
	String[] contactInfo = { "Example Studio", "support@studio.example" };
	/**
	 * Vertical offset of the help image's top edge. 0 aligns it with the screen top, and negative
	 * values move it up.
	 */
	int scrollY = 0;
	/**
	 * Pointer y from the last press or applied drag step. Each drag adds the difference from this
	 * value.
	 */
	int lastTouchY;
	int frameCount = 0;// 帧数

	/**
	 * The page is not a constructor parameter; it comes from the public AboutOrHelp field, default
	 * 1. The timer starts before the help image is requested from the midlet.
	 */
	public AboutAndHelp(GameMidlet midlet, MainCanvas mainCanvas) {// 当AboutOrHelp=0，显示关于；当AboutOrHelp=1，显示帮助
		setFullScreenMode(true);
		this.midlet = midlet;
		this.mainCanvas = mainCanvas;
		start();
		midlet.loadImage_help();
		scrollY = 0;
	}

	// 触屏按下：记录位置，点中右下角按钮时返回
	@Override
	protected final void pointerPressed(int x, int y) {
		if (frameCount > 50) {
			lastTouchY = y;
			// The hit box is one third of touchButtonImg's width, the same frame paint draws in
			// the bottom-right corner. Strict comparisons leave its border pixels outside.
			int touchButtonX = getWidth() - (midlet.touchButtonImg.getWidth() / 3);
			int touchButtonY = getHeight() - midlet.touchButtonImg.getHeight();
			int touchButtonW = midlet.touchButtonImg.getWidth() / 3;
			int touchButtonH = midlet.touchButtonImg.getHeight();
			// A hit is passed to keyPressed as code 90000002; any other press is passed as 0.
			keyPressed(x > touchButtonX && x < touchButtonX + touchButtonW && y > touchButtonY
					&& y < touchButtonY + touchButtonH ? 90000002 : 0);
		}
	}

	// 触屏拖动：上下滚动帮助图片
	@Override
	protected final void pointerDragged(int x, int y) {
		if (frameCount > 50) {
			// A drag is applied only while the offset is inside its range, then clamped. Example:
			// an 800 px image on a 480 px screen allows -320 to 0, so a drag from y 300 to 250
			// moves scrollY from 0 to -50.
			if (scrollY <= 0
					&& scrollY >= -midlet.helpImg.getHeight() + getHeight()) {
				scrollY += y - lastTouchY;
				lastTouchY = y;
			}
			if (scrollY > 0)
				scrollY = 0;
			if (scrollY < -midlet.helpImg.getHeight() + getHeight())
				scrollY = -midlet.helpImg.getHeight() + getHeight();
		}
	}

	@Override
	protected void keyPressed(int keyCode) {
		
		// myGetGameAction yields 90000002 for key codes 21, -21 and -7. The screen switch happens
		// before the timer is cancelled.
		if (this.myGetGameAction(keyCode) == 90000002)// 返回主菜单
		{
			midlet.setCanvas(midlet, mainCanvas, "返回主菜单");
			stop();
		}
	}

	public int myGetGameAction(int keyCode) {
		// Two sets of raw codes map to the custom actions 90000001 and 90000002. Any other code
		// falls back to the standard game action.
		if (keyCode == 22 || keyCode == -22 || keyCode == -6)
			return 90000001;
		else if (keyCode == 21 || keyCode == -21 || keyCode == -7)
			return 90000002;
		else
			return this.getGameAction(keyCode);
	}

	/*
	 * 最佳成绩：由记录值换算出分钟和秒，再逐位绘制数字图片
	 */
	@Override
	protected void paint(Graphics g) {
		// In best-times mode, nothing at all is painted until gradeImg is loaded.
		if (!((AboutOrHelp == 2) && (midlet.gradeImg == null))) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (AboutOrHelp == 0) {// 关于字样
				g.drawImage(midlet.backImg, 0, 0, 0);
				g.drawImage(midlet.infoImg, (getWidth() - midlet.infoImg.getWidth()) / 2,
						(getHeight() - midlet.infoImg.getHeight()) / 2,
						0);
			} else if (AboutOrHelp == 1) {// 帮助
				g.drawImage(midlet.backImg, 0, 0, 0);
				g.drawImage(midlet.helpImg,
						(getWidth() - midlet.helpImg.getWidth()) / 2, scrollY,
						Graphics.TOP | Graphics.LEFT);
			} else if (AboutOrHelp == 2) {// 最佳成绩
				g.drawImage(midlet.backImg, 0, 0, 0);
				g.drawImage(midlet.gradeImg, (getWidth()-midlet.gradeImg.getWidth()) / 2, 20, Graphics.TOP | Graphics.LEFT);
				// The score background sits 40 px below the title image. Rows start at gradeImg's
				// height plus 105.
				g
						.drawImage(midlet.scoreBgImg, (getWidth() - midlet.scoreBgImg
								.getWidth()) / 2, midlet.gradeImg.getHeight() + 40,
								0);
				int[] second = new int[2];
				int[] minute = new int[4];
				int realMinute = 0;
				int minuteDigits = 0;
				int seconds;
				// Entries equal to 0 are skipped but keep their row slot, because every row
				// position is computed from j.
				for (int j = 0; j < midlet.rankTimes.length; j++) {
					minuteDigits = 0;
					boolean isBest = false;
					if (midlet.rankTimes[j] != 0) {
						// Entry 0 becomes the highlighted best row, drawn with winBgImg, the large
						// digit strip timeNum2Img and its own labels. Later entries use
						// timeNum1Img.
						if (j == 0)
							isBest = true;
						// The value is divided by 10, then split into minutes and seconds. 7254
						// gives 725, which is 12 min 5 s: second={0,5}, minute={2,1,0,0},
						// minuteDigits=2.
						realMinute = midlet.rankTimes[j] / 10 / 60;
						seconds = midlet.rankTimes[j] / 10 % 60;
						second[0] = seconds / 10;
						second[1] = seconds % 10;
						minute[0] = realMinute % 10;
						minute[1] = (realMinute % 100) / 10;
						minute[2] = (realMinute % 1000) / 100;
						minute[3] = (realMinute % 10000) / 1000;
						// For 10000 minutes or more, minuteDigits is 0 and no minute digits are
						// drawn.
						if (realMinute < 10)
							minuteDigits = 1;
						else if ((realMinute >= 10) && (realMinute < 100))
							minuteDigits = 2;
						else if ((realMinute >= 100) && (realMinute < 1000))
							minuteDigits = 3;
						else if ((realMinute >= 1000) && (realMinute < 10000))
							minuteDigits = 4;
						else
							minuteDigits = 0;
						if (isBest) {
							// Resets the clip to the whole screen so any clip left on g from
							// earlier drawing does not crop this row.
							g.setClip(0, 0, getWidth(), getHeight());
							g.drawImage(midlet.winBgImg,
									(getWidth() - midlet.winBgImg.getWidth()) / 2,
									midlet.gradeImg.getHeight() + 80,
									0);
							g
									.drawImage(
											midlet.minute2Img,
											getWidth() / 2,
											midlet.gradeImg.getHeight() + 105,
											0);
							// The seconds label sits two digit cells right of the minute label,
							// leaving room for the two seconds digits. The rank cell that follows
							// is a tenth of numberImg's width and half its height. The best row
							// passes 1 and 0 for the rank, and other rows pass j+1 and 1.
							g
									.drawImage(
											midlet.second2Img,
											getWidth()
													/ 2
													+ midlet.minute2Img
															.getWidth()
													+ (midlet.timeNum2Img
															.getWidth() / 13) * 2,
											midlet.gradeImg.getHeight() + 105,
											0);
							// 名次
							GameMidlet.drawFrame(100, (midlet.gradeImg.getHeight() + 110),
									midlet.numberImg.getWidth() / 10,
									midlet.numberImg.getHeight() / 2, 1,
									0, midlet.numberImg, g);
							// 秒
							for (int i = 0; i < 2; i++) {
								// Seconds digits run rightward after the minute label, tens first,
								// since second[0] holds the tens.
								GameMidlet.drawFrame(getWidth()
										/ 2
										+ midlet.minute2Img.getWidth()
										+ (midlet.timeNum2Img.getWidth() / 13) * i,
										midlet.gradeImg.getHeight() + 110, midlet.timeNum2Img
												.getWidth() / 13,
										midlet.timeNum2Img.getHeight(), second[i],
										0, midlet.timeNum2Img, g);
							}
							// 分钟
							for (int i = 0; i < minuteDigits; i++) {
								// Minute digits grow leftward from the screen center, units first.
								// For 12 minutes, 2 sits one cell left of center and 1 sits two
								// cells left.
								GameMidlet.drawFrame(getWidth()
										/ 2
										- ((1 + i) * midlet.timeNum2Img.getWidth() / 13),
										midlet.gradeImg.getHeight() + 110, midlet.timeNum2Img
												.getWidth() / 13,
										midlet.timeNum2Img.getHeight(),
										minute[i], 0,
										midlet.timeNum2Img, g);
							}
						} else {
							g.setClip(0, 0, getWidth(), getHeight());
							// Each non-best row is shifted down by winBgImg's height minus 10 per
							// index. With a 50 px winBgImg, row 2 is 80 px below the best row's
							// position.
							g
									.drawImage(
											midlet.minuteImg,
											getWidth() / 2,
											midlet.gradeImg.getHeight()
													+ 105
													+ (midlet.winBgImg.getHeight() - 10)
													* j, 0);
							g
									.drawImage(
											midlet.secondImg,
											getWidth()
													/ 2
													+ midlet.minuteImg
															.getWidth()
													+ (midlet.timeNum1Img
															.getWidth() / 13) * 2,
											midlet.gradeImg.getHeight()
													+ 105
													+ (midlet.winBgImg.getHeight() - 10)
													* j, 0);
							// 名次
							GameMidlet.drawFrame(100, (midlet.gradeImg.getHeight() + 110)
									+ (midlet.winBgImg.getHeight() - 10) * j,
									midlet.numberImg.getWidth() / 10,
									midlet.numberImg.getHeight() / 2, j + 1,
									1, midlet.numberImg, g);
							// 秒
							for (int i = 0; i < 2; i++) {
								// Same layout as the best row's seconds, using the small digit
								// strip and this row's offset.
								GameMidlet.drawFrame(getWidth()
										/ 2
										+ midlet.minuteImg.getWidth()
										+ (midlet.timeNum1Img.getWidth() / 13 * i),
										midlet.gradeImg.getHeight() + 110
												+ (midlet.winBgImg.getHeight() - 10) * j,
										midlet.timeNum1Img.getWidth() / 13,
										midlet.timeNum1Img.getHeight(), second[i],
										0, midlet.timeNum1Img, g);
							}
							// 分钟
							for (int i = 0; i < minuteDigits; i++) {
								// Same right-to-left minute layout as the best row, with this
								// row's offset.
								GameMidlet.drawFrame(getWidth()
										/ 2
										- ((1 + i) * midlet.timeNum1Img.getWidth() / 13),
										midlet.gradeImg.getHeight() + 110
												+ (midlet.winBgImg.getHeight() - 10) * j,
										midlet.timeNum1Img.getWidth() / 13,
										midlet.timeNum1Img.getHeight(),
										minute[i], 0,
										midlet.timeNum1Img, g);
							}
						}
					}
				}
			}
			// Frame 0 of the three-frame touch button strip is drawn bottom-right in every mode,
			// over whatever the page drew.
			GameMidlet.drawFrame(getWidth() - (midlet.touchButtonImg.getWidth() / 3), getHeight()
					- midlet.touchButtonImg.getHeight(), midlet.touchButtonImg.getWidth() / 3,
					midlet.touchButtonImg.getHeight(), 0, 0, midlet.touchButtonImg, g);
		}
	}

	public void start() {
		timer = new Timer();
		// Each call builds a new Timer that runs AboutAndHelpTicker immediately and then every 30
		// ms. stop cancels only the most recent one.
		timer.schedule(new AboutAndHelpTicker(this), 0, 30);
	}

	@Override
	public void stop() {
		// A cancelled Timer cannot be scheduled again, so start always creates a fresh one.
		timer.cancel();
	}
}
