/*
 * Serves as the application's MIDlet and the shared hub for the game's screens. It loads and frees
 * image sets per screen or mode, keeps level progress saved as comma-separated bytes through Rms,
 * plays MIDI through MMAPI, and wraps and scrolls text for canvases to draw. setCanvas switches
 * screens by command string; the mode commands set gameMode and go through the Loading canvas,
 * which loads that mode's images and builds MainCanvas before asking for "start". startApp
 * performs its setup once, showing the first canvas and loading the level list. The text methods
 * share wrappedLines and scrollIndex, so TestString, reached through the draw methods, must run
 * before the scroll methods act.
 */
package com.dorvinor.game;

import com.android.J2MEProxy;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import net.youmi.android.appoffers.YoumiPointsManager;

public class GameMidlet extends MIDlet {
	/** 菜单界面背景图片 **/
	Image menuBackgroundImg;
	/** 菜单界面背景图片2 **/
	Image menuBackground2Img;
	/** 菜单界面名称图片 **/
	Image menuNameImg;
	/** 菜单界面箭头图片 **/
	Image menuArrowImg;
	/** 菜单界面字体 **/
	Image menuFontImg;
	/** 菜单界面字体背景图片 **/
	Image menuFontBgImg;
	/** 主界面背景图片 **/
	Image backAImg;
	/** 主界面背景图片2 **/
	Image backBImg;
	/** 主界面背景图片3 **/
	Image backCImg;
	/** 主界面背景图片4 **/
	Image backDImg;

	/**
	 * Set only when loadTopic runs with topicId 2; the other topics and cleanImg leave it
	 * untouched.
	 */
	Image backFImg;
	/** 游戏界面线条路径图片 **/
	Image pathImg;
	/** 游戏界面光标图片 **/
	Image cursorImg;

	/** 关卡界面方框图片 **/
	Image cellImg;

	/** 通关界面胜利图片 **/
	Image winImg;
	/** 通关界面失败图片 **/
	Image lostImg;
	/** 通关界面背景图片 **/
	Image winBgImg;
	

	/** 线的两端图片 **/
	Image shrinkImg;
	/** 黑洞图片 **/
	Image vortexImg;
	/** 错误图片 **/
	Image disappearImg;
	/** 提示图片 **/
	Image arrowImg, wenImg;
	/** 提示上 **/
	Image projUpImg;
	/** 提示下 **/
	Image projDownImg;
	/** 提示左 **/
	Image projLeftImg;
	/** 提示右 **/
	Image projRightImg;
	/** 提示圆点 **/
	Image projPointImg;

	/** 在教学模式显示的期望图片 **/
	Image expectImg;
	/** 转弯图片 **/
	Image turnImg;
	/** 数字图片 **/
	Image numberImg;
	/** 水平条中的数字 **/
	Image barNumberImg;
	/** 胜利和失败界面中的背景图片 **/
	Image scoreBgImg;

	/** 游戏的等级标志 **/
	int levelFlags;

	/** 难度等级数据 **/
	byte[][][] puzzleData;
	/** 标志关卡是否通关 **/
	boolean[] clearedFlags;

	/** 等级完成时的时间 **/
	int[] rankTimes;
	/** 等级数据 **/
	byte[] levelData;
	/**
	 * After loadLevelData this is the same array object as levelData, so writes by loadLevel land
	 * in what saveLevelData stores. loadLevel sets an entry to 1 for indices below (levelFlags &
	 * 0x0f) * 10 and to 0 otherwise.
	 */
	byte[] levelStates;
	/** 额外奖励的开关 **/
	boolean[] bonusUnlocked;
	/** 为 true 时载入画线状态的光标图片 **/
	boolean drawingCursor;

	/**
	 * Record name passed to storage for loading and saving the level list.
	 */
	public static final String DBNAME_LEVEL = "lvs";

	/**
	 * Comma-separated text of levelData as last read from or written to storage, for example
	 * "1,0,0," for three entries.
	 */
	public static String db_str_level;

	/**
	 * Length of the default level list built when storage returns nothing usable.
	 */
	public static final int TOTALLEVELS = 50;

	/**
	 * When false, pauseSound and both playSound methods return at once without touching the
	 * player.
	 */
	static boolean soundEnabled = true;

	/** 金钱数 **/
	public static int gold = 10;

	static int[] bitMasks = { 0x01, 0x02, 0x04, 0x08 };

	/** 声音对象 **/
	public static Player play;
	/** 声音音量控制对象 **/
	VolumeControl volumeControl;

	/** 主界面背景音乐 **/
	String backMusic;
	/** 封面背景音乐 **/
	String coverMusic;

	

	/** 额外时间图片 **/
	Image extraTimeImg;
	/** 额外时间背景图片 **/
	Image extraTimeBgImg;

	Image minuteImg;

	Image minute2Img;

	Image secondImg;

	Image second2Img;

	Image timeNum1Img;

	Image timeNum2Img;

	/** grade **/
	Image gradeImg;

	/**
	 * Edit-mode images, loaded only by loadEditModeImg.
	 */
	Image rowCountImg;
	Image colCountImg;
	Image rowColArrowImg;
	Image saveBtnImg;
	Image deleteBtnImg;
	Image editUpImg;
	Image editDownImg;
	Image editRightImg;
	Image editLeftImg;
	Image noSaveImg;
	Image editBackImg;

	/**
	 * Raised by ResetDrawString each time TestString sees new text.
	 */
	boolean resetPending;

	/**
	 * Lines produced by TestString; null until its first call, and rebuilt only when the text
	 * changes.
	 */
	String[] wrappedLines;
	/**
	 * Index of the first line drawn: UpString stops it at 0, and DownString stops it once index +
	 * visibleLines reaches wrappedLines.length.
	 */
	int scrollIndex;
	/**
	 * Equals wrappedLines.length after TestString and 0 after ResetDrawString.
	 */
	int lineCount;
	/** 一次可显示的行数 **/
	int visibleLines;
	/** 为 true 时绘制文字不再设置裁剪区 **/
	boolean clipDisabled = false;
	/** 上次换行处理过的文字 **/
	String lastText = "";
	boolean textDirty = false;
	int scrollStep = 0;
	int lineLimit = 3;
	/**
	 * Screens shown by setCanvas, which creates, reuses or drops them as it switches.
	 */
	MainCanvas mainCanvas;
	MenuCanvas menuCanvas;
	FirstCanvas firstCanvas;
	AboutAndHelp aboutHelpCanvas;
	GameStore gameStore;
	Loading loadingCanvas;
	PayCanvas payCanvas;

	/** 是否在游戏中的标志 **/
	boolean inGame;
	/** 片头滚动结束、菜单可操作的标志 **/
	boolean menuReady;

	/** 切换主题的状态，就是周围背景的变化 1,2,3,4, **/
	int topicId = 1;
	/** 游戏的模式 迷宫模式，入门模式 **/
	int gameMode;
	int mapNumber;

	/**
	 * Persists the level list under DBNAME_LEVEL.
	 */
	Rms storage = new Rms();
	/** 最短时间 **/
	int bestTime;
	Image loadingImg;
	/**
	 * Sprite sheet that Loading cuts into 5 columns and 4 rows of frames.
	 */
	Image turnFrames;
	/**
	 * Frame picked for each of the seven loading tiles: row 0 holds the column index and row 1 the
	 * row index in turnFrames, so tile 0 shows column 4, row 2.
	 */
	int[][] loadingFrames = { { 4, 3, 2, 2, 2, 3, 4 },
			{ 2, 2, 2, 0, 1, 1, 1 } };
	/**
	 * Makes startApp's setup run once, even if the platform calls startApp again after a pause.
	 */
	boolean initialized = false;
	int firstCanvasState = 1;
	int selectedIndex = 0;
	/**
	 * 28-point plain system font that drawFont sets; fontHeight is measured from it once, when the
	 * object is built.
	 */
	Font font = Font
			.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 28);
	int fontHeight = font.getHeight();
	Display display;

	/**
	 * Loads the images needed by the first screens and the loading screen. All share one try, so
	 * an IOException leaves the remaining fields of the list null.
	 */
	public GameMidlet() {
		display = Display.getDisplay(this);
		try {
			touchButtonImg = Image.createImage("/Image/touchbutton.png");
			winImg = Image.createImage("/Image/win.png");
			lostImg = Image.createImage("/Image/lost.png");
			winBgImg = Image.createImage("/Image/winbg.png");

			chooseImg = Image.createImage("/Image/choose.png");
			menuImg = Image.createImage("/Image/menu.png");
			loadingImg = Image.createImage("/Image/loadingimg.png");
			turnFrames = Image.createImage("/Image/turn1.png");
			tip1Img = Image.createImage("/Image/tip1.png");
			tip2Img = Image.createImage("/Image/tip2.png");
			tip3Img = Image.createImage("/Image/tip3.png");
			tip4Img = Image.createImage("/Image/tip4.png");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one cell of a sprite sheet: the clip is an x2 by y2 box at (x1, y1), and the sheet is
	 * shifted left by x3 cell widths and up by y3 cell heights. With 20 by 30 cells, column 2 and
	 * row 1, the sheet is drawn at (x1 - 40, y1 - 30). The clip is left set afterwards.
	 */
	protected static void drawFrame(int x1, int y1, int x2, int y2, int x3,
			int y3, Image img, Graphics g) {
		g.setClip(x1, y1, x2, y2);
		g.drawImage(img, x1 - (x2 * x3), y1 - (y2 * y3), Graphics.TOP
				| Graphics.LEFT);

	}

	/**
	 * Advances the text by one line when more lines remain below the visible window; does nothing
	 * before any text was wrapped.
	 */
	public void AutoMove() {
		if (CanDown()) {
			DownString();
		}
	}

	/**
	 * True while lines remain past the window; for example, 10 lines with 4 visible allow
	 * scrollIndex up to 6.
	 */
	public boolean CanDown() {
		if (this.wrappedLines == null) {
			return false;
		}

		if (this.scrollIndex + this.visibleLines < this.wrappedLines.length) {
			return true;
		}

		return false;
	}

	/**
	 * True when lines scrolled off the top can be brought back; false before any text was wrapped.
	 */
	public boolean CanUp() {
		if (this.wrappedLines == null) {
			return false;
		}

		if (this.scrollIndex > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Same bound as CanDown but with no null check, so TestString must have run first.
	 */
	public void DownString() {
		if (this.scrollIndex + this.visibleLines < this.wrappedLines.length) {
			this.scrollIndex++;
		}
	}

	/**
	 * Draws visibleLines + 1 lines so that a partly visible last line still shows. The clip is
	 * skipped while clipDisabled is true, and afterwards the clip is left at a fixed 220×220 box
	 * from the origin.
	 */
	public void DrawString(Graphics g, String text, int x, int y, int w, int h) {
		// Rewraps only when text differs from the last call, so scrollIndex survives repeated
		// frames that draw the same text.
		TestString(g, text, x, y, w, h);
		if (!clipDisabled) {
			g.setClip(x, y, w, h);
		}

		for (int line = this.scrollIndex; (line < this.wrappedLines.length)
				&& (line < (this.scrollIndex + this.visibleLines + 1)); line++) {
			g.drawString(this.wrappedLines[line], x, y, Graphics.TOP
					| Graphics.LEFT);
			// Each line advances by the font height plus one pixel.
			y += g.getFont().getHeight() + 1;
		}
		g.setClip(0, 0, 220, 220);
	}

	/**
	 * Unlike DrawString it always sets the clip, ignoring clipDisabled, and anchors each line at
	 * the box's horizontal centre, x + w / 2.
	 */
	public void DrawStringCenter(Graphics g, String text, int x, int y, int w,
			int h) {
		TestString(g, text, x, y, w, h);
		g.setClip(x, y, w, h);
		for (int line = this.scrollIndex; (line < this.wrappedLines.length)
				&& (line < this.scrollIndex + this.visibleLines + 1); line++) {
			g.drawString(this.wrappedLines[line], x + w / 2, y, Graphics.HCENTER
					| Graphics.TOP);
			y += g.getFont().getHeight() + 1;
		}
		g.setClip(0, 0, 220, 220);
	}

	/**
	 * Called by TestString when the text changes, so a new text starts at its first line.
	 */
	public void ResetDrawString() {
		this.resetPending = true;
		this.scrollIndex = 0;
		this.lineCount = 0;
	}

	/**
	 * Splits text into wrappedLines for a box w wide and sets visibleLines to how many lines of
	 * font height + 2 fit in h; h = 100 with a 23 px font gives 4. A '^' forces a break and is
	 * dropped. Results are cached, so calling again with the same text only updates visibleLines.
	 * At most 99 lines are kept.
	 */
	public void TestString(Graphics g, String text, int x, int y, int w, int h) {
		this.visibleLines = (h / (g.getFont().getHeight() + 2));
		// Two spaces are appended, and null becomes two spaces, so the last character is always
		// padding: the end branch below drops only a space, and a trailing '^' in the text is
		// still handled by the '^' branch.
		text = (text == null ? "  " : text + "  ");
		// The stored text includes the padding, so the comparison is against the padded form.
		if (this.lastText != null) {
			if (this.lastText.compareTo(text) == 0) {
				return;
			}
			ResetDrawString();
		}
		this.lastText = text;
		// Scratch buffer; the loop stops before line_ptr passes 98, so index 99 is never written.
		String[] lines = new String[100]; // MAX LINES
		int current_ptr = 0, line_ptr = 0;
		for (int char_ptr = 0; char_ptr < text.length()
				&& line_ptr <= 98; char_ptr++) {
			char s = text.charAt(char_ptr);
			if (s == '^') {
				lines[line_ptr] = text.substring(current_ptr, char_ptr);
				line_ptr++;
				current_ptr = char_ptr + 1;
				continue;
			} else if (char_ptr == text.length() - 1) {
				lines[line_ptr] = text.substring(current_ptr, char_ptr);
				line_ptr++;
				break;
			}
			// Width of the slice before char_ptr, measured again for each character.
			int j = g.getFont().stringWidth(text.substring(current_ptr, char_ptr));
			// Once the slice reaches the width, the line ends two characters back and the next
			// line starts at char_ptr-1. A wrapped line therefore never reaches w.
			if (j >= w) {
				lines[line_ptr] = text.substring(current_ptr, char_ptr - 1);
				line_ptr++;
				current_ptr = char_ptr - 1;
			}
		}
		// Old lines are released before the array is replaced by one sized exactly to line_ptr.
		if (this.wrappedLines != null) {
			for (int n = 0; n < this.wrappedLines.length; n++) {
				this.wrappedLines[n] = null;
			}
			this.wrappedLines = null;
		}

		if (this.wrappedLines == null) {
			this.wrappedLines = new String[line_ptr];
			for (int n = 0; n < this.wrappedLines.length; n++) {
				this.wrappedLines[n] = lines[n];
			}
		}
		this.lineCount = line_ptr;

		for (int n = 0; n < lines.length; n++) {
			lines[n] = null;
		}
	}

	/**
	 * Moves back one line, stopping at the first.
	 */
	public void UpString() {
		if (this.scrollIndex > 0) {
			this.scrollIndex--;
		}
	}

	/**
	 * Drops references to the menu, game, teaching and topic images before a new image set is
	 * loaded. The menu images must be reloaded afterwards, as the return-to-menu command does with
	 * loadMenuImg. backFImg, the projection images and the edit images other than editBackImg are
	 * kept.
	 */
	public void cleanImg(){
		menuBackgroundImg = null;
		menuBackground2Img = null;
		expectImg = null;
		pathImg = null;
		cursorImg = null;
		shrinkImg = null;
		cellImg = null;
		disappearImg = null;
		turnImg = null;
		editBackImg = null;
		
		pathImg = null;
		cursorImg = null;
		shrinkImg = null;
		disappearImg = null;
		turnImg = null;
		backAImg = null;
		backBImg = null;
		backCImg = null;
		backDImg = null;
	}
	
	@Override
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Draws str with a one-pixel black outline by stamping it at the four neighbouring offsets,
	 * then draws it on top in red when selected and white otherwise. The graphics colour and font
	 * stay changed afterwards.
	 */
	public void drawFont(Graphics g, String str, int x, int y, int anchor,
			boolean selected) {
		g.setColor(0, 0, 0);
		g.setFont(font);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.drawString(str, x, y + 1, anchor);

		if (selected) {
			g.setColor(0xff, 0x0, 0x0);
		} else {
			g.setColor(0xff, 0xff, 0xff);
		}
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Nulls the four shared images first, then loads them and the edit controls in one try, so a
	 * failed load skips the rest of the list.
	 */
	public void loadEditModeImg() {
		editBackImg = null;
		menuFontImg = null;
		scoreBgImg = null;
		winBgImg = null;
		try {
			editBackImg = Image.createImage("/Image/back5.png");
			menuFontImg = Image.createImage("/Image/menufont.png");
			scoreBgImg = Image.createImage("/Image/scorebg.png");
			winBgImg = Image.createImage("/Image/winbg.png");
			
			rowCountImg = Image.createImage("/Image/hangshu.png");
			colCountImg = Image.createImage("/Image/lieshu.png");
			rowColArrowImg = Image.createImage("/Image/hangliejiantou.png");
			saveBtnImg = Image.createImage("/Image/baocunmitu.png");
			deleteBtnImg = Image.createImage("/Image/shanchumitu.png");
			editUpImg = Image.createImage("/Image/bianjishang.png");
			editDownImg = Image.createImage("/Image/bianjixia.png");
			editRightImg = Image.createImage("/Image/bianjiyou.png");
			editLeftImg = Image.createImage("/Image/bianjizuo.png");
			noSaveImg = Image.createImage("/Image/bubaocun.png");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads in-game digit, time and score images and names the two MIDI assets. One try covers it
	 * all, so an IOException silently skips the remaining images and the music names.
	 */
	public void loadGameImg() {
		try {
			scoreBgImg = null;
			wenImg = Image.createImage("/Image/wen.png");
			arrowImg = Image.createImage("/Image/arrow.png");
			numberImg = Image.createImage("/Image/number.png");
			barNumberImg = Image.createImage("/Image/bar_number.png");
			timeNum1Img = Image.createImage("/Image/timenum1.png");
			timeNum2Img = Image.createImage("/Image/timenum2.png");
			extraTimeImg = Image.createImage("/Image/jiafatime.png");
			extraTimeBgImg = Image.createImage("/Image/jiafatimebg");
			minuteImg = Image.createImage("/Image/minute.png");
			minute2Img = Image.createImage("/Image/minute2.png");
			secondImg = Image.createImage("/Image/second.png");
			second2Img = Image.createImage("/Image/second2.png");
			scoreBgImg = Image.createImage("/Image/scorebg.png");
			this.backMusic = "back.mid";
			this.coverMusic = "cover.mid";
		} catch (IOException e) {
		}
	}

	/**
	 * A failed load is ignored and leaves gradeImg as it was.
	 */
	public void loadGradeImg() {
		try {
			gradeImg = Image.createImage("/Image/grade.png");
		} catch (IOException e) {
		}
	}

	/**
	 * Loads the help screen images; backImg reads the same file as editBackImg.
	 */
	public void loadImage_help() {
		try {

			helpImg = Image.createImage("/Image/help.png");

			infoImg = Image.createImage("/Image/info.png");
			backImg = Image.createImage("/Image/back5.png");
		} catch (IOException iOException) {
			iOException.printStackTrace();
		}
	}

	Image touchButtonImg;
	Image chooseImg;
	Image tip1Img;
	Image tip2Img;
	Image tip3Img;
	Image tip4Img;
	Image helpImg;
	/** 游戏简介图片 **/
	Image infoImg;
	Image backImg;

	/**
	 * 菜单图片
	 */
	Image menuImg;

	/**
	 * Builds levelStates and bonusUnlocked from the bit flags in levelFlags: bits 0-3 give a count
	 * of tens of levels, and bits 4-13 hold one flag per bonus. For levelFlags = 0x32, the first
	 * 20 entries become 1 and bonusUnlocked[0] and [1] become true. levelStates and bonusUnlocked
	 * must already be allocated, as loadLevelData and startApp do.
	 */
	public void loadLevel() {
		for (int A = 0; A < levelStates.length; A++) {
			if (A < (levelFlags & 0x0f) * 10) {
				levelStates[A] = 1;
			} else {
				levelStates[A] = 0;
			}
		}
		// Bonus flags are read only when the count is at most 10; a set bit turns its flag on, but
		// a clear bit never turns it off.
		if ((levelFlags & 0x0f) <= 10) {
			if ((levelFlags & 0x10) != 0) {
				bonusUnlocked[0] = true;
			}
			if ((levelFlags & 0x20) != 0) {
				bonusUnlocked[1] = true;
			}
			if ((levelFlags & 0x40) != 0) {
				bonusUnlocked[2] = true;
			}
			if ((levelFlags & 0x80) != 0) {
				bonusUnlocked[3] = true;
			}
			if ((levelFlags & 0x100) != 0) {
				bonusUnlocked[4] = true;
			}
			if ((levelFlags & 0x200) != 0) {
				bonusUnlocked[5] = true;
			}
			if ((levelFlags & 0x400) != 0) {
				bonusUnlocked[6] = true;
			}
			if ((levelFlags & 0x0800) != 0) {
				bonusUnlocked[7] = true;
			}
			if ((levelFlags & 0x1000) != 0) {
				bonusUnlocked[8] = true;
			}
			if ((levelFlags & 0x2000) != 0) {
				bonusUnlocked[9] = true;
			}
		}
	}

	/**
	 * Reads the stored level list; when splitByte yields null, a default list of TOTALLEVELS zeros
	 * is built with entry 0 set to 1.
	 */
	public void loadLevelData() {

		db_str_level = storage.loadData(DBNAME_LEVEL);
		levelData = storage.splitByte(db_str_level, ",");
		if (levelData == null) {
			levelData = new byte[TOTALLEVELS];
			for (int i = 0; i < levelData.length; i++) {
				levelData[i] = 0;
			}
			levelData[0] = 1;
		}
		// Shares the array instead of copying it.
		levelStates = levelData;

	}

	/**
	 * Nulls the menu images and reloads them; a failure is ignored and leaves the rest null.
	 */
	public void loadMenuImg() {

		this.menuBackgroundImg = null;
		this.menuBackground2Img = null;
		this.menuNameImg = null;
		this.menuArrowImg = null;
		this.menuFontImg = null;
		this.menuFontBgImg = null;
		try {
			menuBackgroundImg = Image
					.createImage("/Image/menubackground.png");
			menuBackground2Img = Image
					.createImage("/Image/menubackground2.png");
			menuNameImg = Image.createImage("/Image/menuname.png");
			// arrow.png is the same file that loadGameImg reads into arrowImg.
			menuArrowImg = Image.createImage("/Image/arrow.png");
			menuFontImg = Image.createImage("/Image/menufont.png");
			menuFontBgImg = Image.createImage("/Image/menufontbg.png");
		} catch (IOException iOException) {
		}
	}

	/**
	 * drawingCursor picks the cursor and end-cap variants. turnImg is loaded only for topicId 1..4
	 * and stays null for any other value.
	 */
	public void loadLargeCellImg() {
		// References are dropped before loading, so an image after a failed load stays null; the
		// projection images are only overwritten.
		pathImg = null;
		cursorImg = null;
		shrinkImg = null;
		cellImg = null;
		vortexImg = null;
		disappearImg = null;
		turnImg = null;
		
		try {
			pathImg = Image.createImage("/Image/path.png");
			if (drawingCursor) {
				cursorImg = Image.createImage("/Image/cursor.png");
				shrinkImg = Image.createImage("/Image/shrink.png");
			} else {
				cursorImg = Image.createImage("/Image/cursor2.png");
				shrinkImg = Image.createImage("/Image/shrink2.png");
			}
			cellImg = Image.createImage("/Image/cell.png");
			vortexImg = Image.createImage("/Image/vortex.png");
			disappearImg = Image.createImage("/Image/disappear.png");
			projUpImg = Image.createImage("/Image/projectionup.png");
			projDownImg = Image.createImage("/Image/projectiondown.png");
			projLeftImg = Image.createImage("/Image/projectionleft.png");
			projRightImg = Image.createImage("/Image/projectionright.png");
			projPointImg = Image.createImage("/Image/projectionpoint.png");
			if (topicId == 1) {
				turnImg = Image.createImage("/Image/turn1.png");

			} else if (topicId == 2) {
				turnImg = Image.createImage("/Image/turn1.png");

			} else if (topicId == 3) {
				turnImg = Image.createImage("/Image/turn1.png");

			} else if (topicId == 4) {
				turnImg = Image.createImage("/Image/turn1.png");

			}
		} catch (IOException i) {

		}
	}

	/**
	 * Same layout as loadLargeCellImg but with the "_b" image set and turn2.
	 */
	public void loadSmallCellImg() {
		
		pathImg = null;
		cursorImg = null;
		shrinkImg = null;
		cellImg = null;
		vortexImg = null;
		disappearImg = null;
		turnImg = null;
		
		try {
			pathImg = Image.createImage("/Image/path_b.png");
			if (drawingCursor) {
				cursorImg = Image.createImage("/Image/cursor_b.png");
				shrinkImg = Image.createImage("/Image/shrink_b.png");
			} else {
				cursorImg = Image.createImage("/Image/cursor2_b.png");
				shrinkImg = Image.createImage("/Image/shrink2_b.png");
			}
			cellImg = Image.createImage("/Image/cell_b.png");
			vortexImg = Image.createImage("/Image/vortex_b.png");
			disappearImg = Image.createImage("/Image/disappear_b.png");
			projUpImg = Image.createImage("/Image/projectionup_b.png");
			projDownImg = Image.createImage("/Image/projectiondown_b.png");
			projLeftImg = Image.createImage("/Image/projectionleft_b.png");
			projRightImg = Image.createImage("/Image/projectionright_b.png");
			projPointImg = Image.createImage("/Image/projectionpoint_b.png");
			if (topicId == 1) {
				turnImg = Image.createImage("/Image/turn2.png");

			} else if (topicId == 2) {
				turnImg = Image.createImage("/Image/turn2.png");

			} else if (topicId == 3) {
				turnImg = Image.createImage("/Image/turn2.png");

			} else if (topicId == 4) {
				turnImg = Image.createImage("/Image/turn2.png");

			}
		} catch (IOException i) {

		}
	}

	/**
	 * Loads the teaching-mode image; on failure expectImg stays null.
	 */
	public void loadTeachModeImg() {
		expectImg = null;
		try {
			expectImg = Image.createImage("/Image/expect.png");
		} catch (IOException iOException) {
		}
	}

	/**
	 * Reloads backAImg to backDImg for topicId, and any other value leaves all four null. Topic 2
	 * also loads backFImg, topic 3 leaves backDImg null, and topic 4 uses its own first image with
	 * topic 1's other three.
	 */
	public void loadTopic() {

		backAImg = null;
		backBImg = null;
		backCImg = null;
		backDImg = null;
		if (this.topicId == 1) {
			try {
				backAImg = Image.createImage("/Image/back1_a.png");
				backBImg = Image.createImage("/Image/back1_b.png");
				backCImg = Image.createImage("/Image/back1_c.png");
				backDImg = Image.createImage("/Image/back1_d.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (this.topicId == 2) {
			try {
				backAImg = Image.createImage("/Image/back2_a.png");
				backBImg = Image.createImage("/Image/back2_b.png");
				backCImg = Image.createImage("/Image/back2_c.png");
				backDImg = Image.createImage("/Image/back2_d.png");
				backFImg = Image.createImage("/Image/back2_f.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (this.topicId == 3) {
			try {
				backAImg = Image.createImage("/Image/back3_a.png");
				backBImg = Image.createImage("/Image/back3_b.png");
				backCImg = Image.createImage("/Image/back3_c.png");

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (this.topicId == 4) {

			try {
				backAImg = Image.createImage("/Image/back4_a.png");
				backBImg = Image.createImage("/Image/back1_b.png");
				backCImg = Image.createImage("/Image/back1_c.png");
				backDImg = Image.createImage("/Image/back1_d.png");

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pauseApp() {
	}

	/** 暂停声音 **/
	public void pauseSound() {
		// Stops the current player; with MMAPI a later start resumes from where it stopped.
		if (play == null || !soundEnabled)
			return;
		try {
			play.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/** 播放声音 **/
	public void playSound() {
		if (play == null || !soundEnabled)
			return;
		// A loop count of -1 repeats without end once the player is started again.
		play.setLoopCount(-1);
		try {
			play.start();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/** 播放声音 **/
	public void playSound(String soundPath, int count) {
		// Replaces the current player with one for soundPath, read from the Android assets as
		// MIDI, and starts it with count loops, where -1 loops without end.
		if (soundPath == null || !soundEnabled)
			return;
		// The old player is closed before the new one is built.
		if (play != null) {
			play.close();
		}
		try {

			InputStream inputStream = J2MEProxy.instance.getAssets().open(
					soundPath);

			play = Manager.createPlayer(inputStream, "audio/midi");
			play.realize();
			play.prefetch();
			// Volume is set to the maximum level of 100 after prefetch.
			volumeControl = (VolumeControl) play
					.getControl("VolumeControl");
			volumeControl.setLevel(100);
			inputStream.close();
			play.setLoopCount(count);
			play.start();

		} catch (IOException err) {
		} catch (MediaException err2) {
			System.err.println("midi2 Wrong!!!!!!");
		}
	}

	// 保存Level标记到数据库
	public void saveLevelData() {

		// Writes each entry followed by a comma, so {1, 0} becomes "1,0,", then stores it under
		// DBNAME_LEVEL. levelStates is the same array, so its changes are saved too.
		StringBuffer str_buf_level = new StringBuffer();
		for (int i = 0; i < levelData.length; i++) {
			str_buf_level.append(levelData[i]).append(",");
		}

		db_str_level = str_buf_level.toString();
		storage.saveData(DBNAME_LEVEL, db_str_level);
	}

	/**
	 * Switches the shown screen by command name. The mainCanvas parameter shadows the field:
	 * "start" shows the field on midlet, while the help, info and ranking screens get the
	 * parameter.
	 */
	public void setCanvas(GameMidlet midlet, MainCanvas mainCanvas,
			String commandName) {
		// Reached from Loading once MainCanvas has been built.
		if (commandName.equals("start")) {
			inGame = true;
			display.setCurrent(midlet.mainCanvas);
		} else if (commandName.equals("开始游戏")) {
			menuCanvas = null;
			setCanvas(midlet, mainCanvas, "loading");
		} else if (commandName.equals("GameHelp")) {
			if (aboutHelpCanvas != null) {
				aboutHelpCanvas = null;
			}
			aboutHelpCanvas = new AboutAndHelp(midlet, mainCanvas);
			aboutHelpCanvas.AboutOrHelp = 1;
			display.setCurrent(aboutHelpCanvas);
		} else if (commandName.equals("GameExit")) {
			destroyApp(true);
			notifyDestroyed();
		} else if (commandName.equals("GameInfo")) {

			if (aboutHelpCanvas != null) {
				aboutHelpCanvas = null;
			}
			aboutHelpCanvas = new AboutAndHelp(midlet, mainCanvas);
			aboutHelpCanvas.AboutOrHelp = 0;
			display.setCurrent(aboutHelpCanvas);
		} else if (commandName.equals("排行榜")) {
			// Loads the grade image and drops the game canvas before showing the ranking screen.
			loadGradeImg();
			if (this.mainCanvas != null) {
				this.mainCanvas = null;
			}

			if (aboutHelpCanvas != null) {
				aboutHelpCanvas = null;
			}
			aboutHelpCanvas = new AboutAndHelp(midlet, mainCanvas);
			aboutHelpCanvas.AboutOrHelp = 2;
			display.setCurrent(aboutHelpCanvas);
		} else if (commandName.equals("loading")) {
			if (loadingCanvas == null) {
				loadingCanvas = new Loading(this);
			} else {
				loadingCanvas.startTimer();
			}
			display.setCurrent(loadingCanvas);
		} else if (commandName.equals("pay")) {
			if (payCanvas == null) {
				payCanvas = new PayCanvas(this);
			} else {
				payCanvas.startTimer();
			}
			display.setCurrent(payCanvas);
		} else if (commandName.equals("开始")) {
			firstCanvas = null;
			menuCanvas = new MenuCanvas(midlet);
			display.setCurrent(menuCanvas);
		} else if (commandName.equals("返回主菜单")) {
			cleanImg();
			loadMenuImg();
			if (gradeImg != null) {
				gradeImg = null;
			}
			
			inGame = false;
			if (this.mainCanvas != null) {
				this.mainCanvas = null;
			}
			if (menuCanvas == null) {
				menuCanvas = new MenuCanvas(midlet);
			} else {
				menuCanvas.startTimer();
			}
			display.setCurrent(menuCanvas);
			menuCanvas.repaint();
		}  else if (commandName.equals("保存标记")) {
			saveLevelData();
		} else if (commandName.equals("教学模式")) {
			gameMode = 2;
			menuCanvas = null;
			setCanvas(midlet, mainCanvas, "loading");
		} else if (commandName.equals("迷图模式")) {
			gameMode = 1;
			menuCanvas = null;
			setCanvas(midlet, mainCanvas, "loading");
		} else if (commandName.equals("计时模式")) {
			gameMode = 3;
			menuCanvas = null;
			setCanvas(midlet, mainCanvas, "loading");
		}  else if (commandName.equals("编辑模式")) {
			gameMode = 4;
			menuCanvas = null;
			setCanvas(midlet, mainCanvas, "loading");
		}
	}

	@Override
	public void startApp() {

		// Runs once: shows the first canvas, allocates the puzzle, cleared, rank-time and bonus
		// arrays, and loads the stored level list.
		if (!initialized) {
			firstCanvas = new FirstCanvas(this);
			display.setCurrent(firstCanvas);

			initialized = true;
			gameStore = new GameStore();
			
			// Ten 15 by 15 byte grids.
			puzzleData = new byte[10][15][15];

			clearedFlags = new boolean[10];
			rankTimes = new int[5];

			bonusUnlocked = new boolean[10];
			loadLevelData();

			// Points from YoumiPointsManager replace the default gold of 10 only when positive;
			// the query is made twice.
			if (YoumiPointsManager.queryPoints(J2MEProxy.instance) > 0) {
				gold = YoumiPointsManager
						.queryPoints(J2MEProxy.instance);
			}

			System.out.println("####################### ");
		}
	}
}
