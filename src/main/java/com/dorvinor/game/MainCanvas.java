/*
 * Runs a tile puzzle on a full-screen canvas. The player moves a cursor over a grid, fixes a start
 * and traces a path, and confirming it flips the two-state tiles on that path. Interior rows left
 * in one state are then swept away, loose tiles drop, and the round is won when every interior
 * cell is blank. midlet.gameMode selects a level list (1), a tutorial (2), a timed run (3) or an
 * editor (4). Taps and swipes become key codes for keyPressed, which routes them by mode, and slow
 * steps are only flagged for handleFire, applyMenuChoice and rightsoft to carry out later.
 * Painting a play board advances the cursor, flip, change, sweep and fall stages, which hand over
 * to each other through shared flags.
 */
package com.dorvinor.game;

import android.app.AlertDialog;

import com.android.J2MEProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.youmi.android.appoffers.YoumiPointsManager;

/**
 * One instance serves whichever mode midlet.gameMode names when it is built, and all modes share
 * the grid, path and animation fields below.
 */
public class MainCanvas extends Canvas {
	/**
	 * In mode 1 this is 0 for the level list, 1 for the play screen and 99 for the pay screen. It
	 * is static, so the value outlives this instance.
	 */
	public static int levelScreen;
	/**
	 * Stays 0 while the four tip pictures are still being shown over the play screen, and drawTip
	 * sets it to 1 after the last one. It is static, so later canvases see 1 and skip the tips.
	 */
	static byte tipState = 0;
	/**
	 * Request for handleFire. Key handlers set it instead of doing the slow step themselves, paint
	 * shows drawLoading while it is true, and handleFire sets it back to false.
	 */
	public static boolean isloading = false;
	Random random = new Random();
	/**
	 * Tile codes held in cells. getMapData turns the map digits '1' to '9' into the codes of the
	 * same value, '0' into tileBlank (10), and any other character into tileNone.
	 * tileLeftPipe/tileRightPipe and tileBlock/tileMarker are the two pairs that drawTurn swaps,
	 * and tileSpecial takes on its row's state in drawChange.
	 */
	final byte tileNone = 0;
	final byte tileFloor = 1;
	final byte tileWall = 2;
	final byte tileStartMark = 3;
	final byte tileEndMark = 4;
	final byte tileLeftPipe = 5;
	final byte tileRightPipe = 6;
	final byte tileSpecial = 7;
	final byte tileBlock = 8;
	final byte tileMarker = 9;
	final byte tileBlank = 10;
	/**
	 * Size of cells. Map files and the editor's 15 × 15 copies must fit within it.
	 */
	int maxCols = 20;
	int maxRows = 20;
	/**
	 * Path slot after which the cursor jumped between the two vortices, or -1 when there was no
	 * jump. drawPath uses it to draw the segments into and out of the vortex cells.
	 */
	int pathIndex = -1;
	/**
	 * Tutorial text for demo screens 1, 2 and 3. handleFire copies the chosen set into textLines,
	 * and paintTeachMode prints it eight characters per line.
	 */
	String[] introTexts = { "这个游戏是怎么玩的啊？      ", "让我一步一步给你讲解吧。     ", "方向键上下左右可以控制光标移动。 ", "好的，我试试。用方向键上下左右控制光标移动。   ", "数字键5确定起点。        ", "然后用方向键描述轨迹。      ",
			"数字键5确定终点。        ",
			"元素开始转换状态，相同状态的一行会被消除。一次操作内把元素全部消除则可通关。   ",
			"好的，我试试。把同一行的元素翻转为相同属性的。  ", "特别提示一下，可以使用右软键取消已经确定的起点喔。" };
	String[] puzzleTexts = { "谜图太大了，怎么办？       ", "按数字键0可以切换视点喔。    ", "好的，我试试。  ", "按数字键0切换视点。       ", "怎么样，好使吧？ " };
	String[] specialTexts = { "谜图中有特殊的障碍物，光标无法通过。       ", "光标可以在两个旋涡间瞬间移动。  ", "确定终点，元素状态变换后，随意格会根据左/右格的状态而变换。   ",
			"重力图，当维持重力的一行元素消除后，腾空的元素就会跌落下来。   ", "嗯嗯，这可是温馨小提示喔，我会记住的了。     " };
	/**
	 * Positions and velocities of the drifting sprites of drawBackImage1: two backB sprites that
	 * bounce off the screen edges and three backC sprites that move up and to the left and wrap
	 * around.
	 */
	int cloudX1 = 90;
	int cloudY1 = 90;
	int cloudX2 = 240;
	int cloudY2 = 500;
	int bgX1 = 100;
	int bgX2 = 400;
	int bgX3 = 10;
	int bgY1 = 700;
	int bgY2 = 50;
	int bgY3 = 450;
	int cloudVx1 = 3;
	int cloudVy1 = 5;
	int cloudVx2 = 4;
	int cloudVy2 = 6;
	int bgVx1 = -5;
	int bgVy1 = -8;
	int bgVx2 = -5;
	int bgVy2 = -8;
	int bgVx3 = -5;
	int bgVy3 = -8;
	/**
	 * Frame 0..4 of the two sprite sheets in drawBackImage2, taken from bgFrame % 5.
	 */
	int animFrame = 0;
	/**
	 * While this is true paintMap draws nothing. The level list sets it around the map reload when
	 * the selection changes.
	 */
	boolean mapHidden = false;
	/**
	 * Lines printed by drawPay on the pay screen (levelScreen 99).
	 */
	String[] payTexts = { "超级经典，超多关卡，超多模式", "激活8元,永久免费,不含广告", "客服电话:02000000000" };
	/**
	 * Index of the tip pair on screen: picture tipIndex + 1 is centred and the next one waits at
	 * tipX2.
	 */
	byte tipIndex = 0;
	boolean tipSliding = false;
	/**
	 * Cell under the last tap, as (column, row). pointerReleased measures the swipe direction from
	 * it.
	 */
	int[] selectedCell = new int[2];
	/**
	 * Set by the right soft key. rightsoft clears it and carries out the clear-path or go-back
	 * action.
	 */
	boolean rightSoftPending = false;
	/**
	 * Set when leaving for the main menu, so that paint keeps showing the loading screen.
	 */
	boolean exiting = false;
	/**
	 * Set by FIRE while a pause menu is open. paint shows the loading screen while it is set, and
	 * applyMenuChoice acts on menuChoice.
	 */
	boolean confirmPending = false;
	/**
	 * Extra translation for maps larger than the screen. paintPuzMode changes it by 3 px per frame
	 * while the cursor is near an edge.
	 */
	int scrollX;
	int scrollY;
	/**
	 * Pixel position of the grid's top-left corner that centres colCount × rowCount cells of
	 * cellSize. It is recomputed whenever the size or cellSize changes, and it is negative when
	 * the map is larger than the screen.
	 */
	int offsetX;
	int offsetY;
	/**
	 * View toggle of the scripted demo: 0 for large cells, 1 for small cells.
	 */
	int viewPhase;
	int barOffset;
	/**
	 * Vertical pixel offset of the tutorial text, either 0 or negative. It moves up one pixel per
	 * paint until the last two rows of text are in view.
	 */
	int textScroll;
	/**
	 * Counts qualifying presses in the hands-on tutorial steps: six arrow presses at rules text 3,
	 * and four presses of key code 48 at view text 3.
	 */
	int pressCount;
	/**
	 * Raw key code of the last keyPressed call, before myGetGameAction maps it.
	 */
	int lastKey;
	int scriptIndex;
	/**
	 * Stays 0 while a demo script runs. After the last step it holds the menuSel tick at which the
	 * script ended, and the demo waits 40 ticks before going on.
	 */
	int scriptWait;
	int textIndex;
	/**
	 * 0 shows text and waits for a key, 1 plays scriptBytes automatically, and 2 lets the player
	 * try while the text stays up.
	 */
	int textMode;
	int textAnimA;
	int textAnimB;
	/**
	 * Stage of the special-tile demo. handleTeachKey moves it through 2, 3, 4 and 5 and then wraps
	 * it to 1, loading a new map per stage.
	 */
	int stageCount;
	/**
	 * blinkFrame toggles between 0 and 1 for the continue arrow. blinkTicks counts paints since
	 * the last key; after 40 the idle cursor starts blinking with a 10-tick period.
	 */
	int blinkFrame;
	int blinkTicks;
	/**
	 * Play cursor cell. The editor uses cursorX and cursorY instead.
	 */
	int cursorCol;
	int cursorRow;
	/**
	 * Frames left in a one-cell cursor step. drawCursor sets it to 3, changes the cell at 2 and
	 * finishes at 0.
	 */
	int cursorFrames;
	/**
	 * Vortex marks. 0 means the vortex has not been used on this path. A value below 10 is the
	 * Canvas game action with which the path entered the vortex, and a value above 10 is the exit
	 * action plus 10. With UP 1, LEFT 2, RIGHT 5 and DOWN 6, 7 minus an action gives its opposite,
	 * which canEnter uses to recognise a return trip.
	 */
	int startMark;
	int endMark;
	/**
	 * Cells of the two vortex tiles, which getMapData sets from the characters '3' and '4'.
	 */
	int startCol;
	int startRow;
	int endCol;
	int endRow;
	/**
	 * Index of the last filled path slot. Slot 0 is the start cell, so 0 means no steps have been
	 * taken yet.
	 */
	int pathLength;
	/**
	 * Direction of the last accepted move, as a Canvas game action. paintPuzMode keeps scrolling
	 * in this direction, and the choice screens also store LEFT or RIGHT here.
	 */
	int moveDir;
	int moveDx;
	int moveDy;
	/**
	 * Vortex jump countdown. drawCursor sets it to 5 when a step into a vortex ends, and moves the
	 * cursor to the other vortex when the count reaches 3.
	 */
	int pushTimer;
	/**
	 * Sweep frame of drawDisappear, which runs until this reaches colCount + 3.
	 */
	int disappearFrame;
	/**
	 * Frames left of a one-cell drop in detectFall, counting from 4 down to 0.
	 */
	int fallFrames;
	/**
	 * Frame of drawChange. The tiles change at 9 and the stage ends at 15.
	 */
	int changeFrame;
	/**
	 * Number of frames the win or loss picture has been shown. paintPuzMode moves on at 20.
	 */
	int endFrame;
	/**
	 * Shared by the background animators and reset by resetRound. Each topic uses its own cycle
	 * length: 200, 80 or 15 frames.
	 */
	int bgFrame;
	/**
	 * Frame 0..4 of the flip animation in drawTurn.
	 */
	int turnFrame;
	/**
	 * Selected item (0..3) of the tutorial menu. During a scripted demo it is reused as the tick
	 * counter.
	 */
	int menuSel;
	/**
	 * Tutorial screen: 0 is the menu, 1 to 3 are the demos, 4 is the practice map choice and 5 is
	 * practice play.
	 */
	int menuScreen;
	/**
	 * Highlighted item in the editor's current state: menu item 0..3, size field 0..1, or save
	 * slot 0..9.
	 */
	int editSelect;
	/**
	 * Size picked for a new editor map: rows 3..10 and columns 4..10, both counting the border.
	 */
	int editRows;
	int editCols;
	/**
	 * Slot opened for editing. The tile editor's prompts reload the grid from, and save it to,
	 * puzzleData[savedIndex].
	 */
	int savedIndex;
	int editState;
	/**
	 * Two-way choices (0 or 1) on the not-valid prompt, the delete prompt and the save prompt.
	 */
	int wrongChoice;
	int deleteChoice;
	int saveChoice;
	/**
	 * Map size in cells, including the one-cell border. Matching, sweeping, dropping and the win
	 * test look only at rows and columns 1 to count − 2.
	 */
	int colCount;
	int rowCount;
	/**
	 * Each flips between 0 and 1 every time its vortex is drawn, so the start and end vortices
	 * flicker between two frames.
	 */
	int flowerA;
	int flowerB;
	/**
	 * Pause-menu item. There are three items in modes 1, 2 and 4, and two in mode 3.
	 */
	int menuChoice;
	/**
	 * tipX1 is the x of the centred tip picture and tipX2 the x of the one entering from the
	 * right. skyX and skyY place the rising backD sprite.
	 */
	int tipX1;
	int tipX2;
	int skyX;
	int skyY;
	/**
	 * elapsedMillis is recomputed on each mode-3 paint from startMillis. penaltyMillis adds one
	 * minute per row left uncleared at the end of each timed map.
	 */
	long elapsedMillis;
	long penaltyMillis;
	long startMillis;
	/**
	 * Rows left uncleared on the last timed map, shown as extra minutes on the loss panel.
	 */
	int unfinishedRows;
	/**
	 * Current cell size in pixels, set to one of the two sizes below once a map is shown. The cell
	 * image set that midlet loads must match it.
	 */
	int cellSize;
	int cellSizeLarge;
	int cellSizeSmall;
	int cursorX;
	int cursorY;
	/**
	 * Scratch copy of the cell that paintMap is drawing.
	 */
	byte cellValue;
	/**
	 * Grid indexed as cells[row][col].
	 */
	byte[][] cells;
	/**
	 * Path, with the column in pathCells[0][i] and the row in pathCells[1][i]; slot 0 is the
	 * start. Unused slots hold -1, and loops stop at the first one.
	 */
	byte[][] pathCells;
	/**
	 * For each path slot, the code a flipping tile had before the flip, or 0. drawTurn animates
	 * these tiles and swaps them.
	 */
	byte[] turnCells;
	/**
	 * Per row, the pipe state that the row's tileSpecial cells take in drawChange, or 0 when the
	 * row is not uniform.
	 */
	byte[] changeRows;
	/**
	 * Scripted key codes of the current demo; paintTeachMode plays them.
	 */
	byte[] scriptBytes;
	/**
	 * Per row, the code shared by all the row's flippable tiles while it is being swept, otherwise
	 * 0.
	 */
	byte[] disappearRows;
	/**
	 * Codes of swept cells, kept so that drawDisappear can animate them after the cells themselves
	 * have been set to tileBlank.
	 */
	byte[][] disappearCells;
	/**
	 * Column and row of each tile dropping in this step. A 0 entry ends the list, which cannot
	 * clash with a real entry because only interior cells (index 1 or more) drop.
	 */
	byte[][] fallCells;
	/**
	 * Code of each dropping tile, in the same order as fallCells.
	 */
	byte[] fallTypes;
	/**
	 * Text set of the running demo, indexed by textIndex.
	 */
	String[] textLines;
	boolean[] menuEnabled;

	boolean cursorMoving;
	/**
	 * pushHit means the accepted move steps onto a vortex, so the step ends in a jump. pushedBack
	 * means that move goes back into a vortex the path has left.
	 */
	boolean pushHit;
	boolean pushedBack;
	/**
	 * Whether the current tutorial text shows the continue prompt; it is decided at the end of
	 * paintTeachMode.
	 */
	boolean arrowVisible;
	/**
	 * Set by handlePlayKey when a move is accepted. The next drawCursor call turns it into a
	 * three-frame step.
	 */
	boolean moveQueued;
	/**
	 * The accepted move returns to the previous path cell, so drawCursor removes the last path
	 * slot instead of adding one.
	 */
	boolean pathBackward;
	/**
	 * Stage flags of a confirmed path, in order: turning (flip), changing (special tiles),
	 * disappearing (row sweep), then fallPending and fallFrames (drops), ending with won or lost.
	 * While any of them is set, moves and the pause menu are refused.
	 */
	boolean turning;
	boolean disappearing;
	boolean lost;
	boolean won;
	/**
	 * Set once the cursor has been idle for 40 paints. Any key clears it.
	 */
	boolean idleBlink;
	/**
	 * Set from the FIRE that fixes the start until rightsoft clears the path or resetRound runs.
	 * Moves add to pathCells only while it is set.
	 */
	boolean drawingOn;
	/**
	 * Marks the final sweep, which runs once nothing more can drop. At its end drawDisappear
	 * decides between a win and a loss.
	 */
	boolean disappearAgain;
	boolean fallPending;
	boolean changing;
	/**
	 * Whether the map holds a tileSpecial. drawTurn looks for rows to change only when this is
	 * set.
	 */
	boolean hasSpecial;
	/**
	 * Editor prompts raised by the left soft key in state 7: wrongShown when some interior row
	 * passes the uniform-row test in keyPressed, solvedShown otherwise.
	 */
	boolean wrongShown;
	boolean solvedShown;
	/**
	 * Delete-confirm overlay in editor state 6.
	 */
	boolean editOverlay;
	/**
	 * Pause menu on screen. While it is open, UP, DOWN and FIRE act on menuChoice instead of the
	 * game.
	 */
	boolean menuOpen;

	/**
	 * Ticker created by startTimer and cancelled by stopTimer.
	 */
	Timer timer;
	TimerTask timerTask;
	/**
	 * Owner of the images, level data, saves and sound. This canvas reads and writes many of its
	 * fields directly.
	 */
	GameMidlet midlet;

	/**
	 * Leaves midlet, the cell sizes and the round buffers unset.
	 */
	public MainCanvas() {
	}

	/**
	 * Picks cell sizes for the screen and prepares the data of the chosen mode. It loads the first
	 * map where the mode has one, sizes and resets the round buffers, and starts the ticker.
	 */
	public MainCanvas(GameMidlet midlet) {
		setFullScreenMode(true);// 设置采用全屏模式.
		this.midlet = midlet;
		// Large and small cell sizes in pixels. A 320-pixel-wide screen gets 27 and 19 instead of
		// 46 and 32.
		cellSizeLarge = 46;
		cellSizeSmall = 32;
		if (this.getWidth() == 320) {
			cellSizeLarge = 27;
			cellSizeSmall = 19;
		}
		cells = new byte[maxCols][maxRows];
		switch (this.midlet.gameMode) {
		case 1:
			this.midlet.loadLevelData();
			// The points balance replaces GameMidlet.gold only when it is positive.
			if (YoumiPointsManager.queryPoints(J2MEProxy.instance) > 0)
				GameMidlet.gold = YoumiPointsManager.queryPoints(J2MEProxy.instance);
			this.midlet.selectedIndex = 0;
			this.midlet.mapNumber = 1;
			// Mode 1 opens on the level list with level 1 previewed in small cells.
			cellSize = cellSizeSmall;
			this.midlet.loadSmallCellImg();
			break;
		case 2:
			// A 10 × 10 size is set before any map is read, so allocateRoundData below has sizes
			// to allocate with.
			rowCount = 10;
			colCount = 10;
			this.midlet.levelStates = new byte[10];
			for (int i = 0; i < 10; i++) {
				this.midlet.levelStates[i] = 1;
			}
			break;
		case 3:
			// Picks five random maps, one from each band of twenty. Math.abs(nextInt() % 20) is
			// 0..19, so map i is numbered between 20i + 1 and 20i + 20; for i = 2 it is one of
			// 41..60.
			this.midlet.levelStates = new byte[5];
			for (int i = 0; i < this.midlet.levelStates.length; i++) {
				this.midlet.levelStates[i] = (byte) (Math.abs(random.nextInt() % 20) + i * 20 + 1);
			}
			this.midlet.selectedIndex = 0;
			startMillis = System.currentTimeMillis();
			// mapNumber names the data file that getMapData reads (data<n>.txt).
			this.midlet.mapNumber = this.midlet.levelStates[this.midlet.selectedIndex];
			cellSize = cellSizeLarge;
			// Topic 1..4 picks the background style that paintPuzMode draws.
			this.midlet.topicId = Math.abs(random.nextInt() % 4) + 1;
			this.midlet.loadLargeCellImg();
			this.midlet.loadTopic();
			break;
		case 4:
			this.midlet.levelStates = new byte[10];
			// Slot states follow clearedFlags: 1 for slots holding a saved map, 0 for empty ones.
			for (int i = 0; i < 10; i++) {
				if (this.midlet.clearedFlags[i])
					this.midlet.levelStates[i] = 1;
				else
					this.midlet.levelStates[i] = 0;
			}
			break;
		}
		// Modes 2 and 4 load their maps only when the player picks a demo or a slot.
		if (this.midlet.gameMode != 2 && this.midlet.gameMode != 4) {
			getMapData();
		}
		// allocateRoundData must follow the map load because it sizes its buffers from rowCount
		// and colCount; resetRound then fills them.
		allocateRoundData();
		resetRound();
		offsetY = (getHeight() - (rowCount) * cellSize) / 2;
		startTimer();
		// The first tip picture starts centred and the next one just off the right edge.
		tipX1 = (getWidth() - midlet.tip1Img.getWidth()) / 2;
		tipX2 = getWidth();
	}

	/**
	 * Removes the scroll and centring offsets and divides by cellSize. With offsetX 10, scrollX 0
	 * and cellSize 46, x 100 gives (100 − 10) / 46 = 1. Division truncates toward zero, so pixels
	 * up to one cell left of or above the grid also yield 0.
	 */
	private int[] toCell(int x, int y) {
		return new int[] { (x - scrollX - offsetX) / cellSize, (y - scrollY - offsetY) / cellSize };
	}

	@Override
	protected final void pointerPressed(int x, int y) {
		// key is the key code fed to keyPressed, and 0 means the tap hit nothing. 90000001 and
		// 90000002 stand for the left and right soft keys, the same values myGetGameAction
		// returns.
		int key = 0;
		// Hit areas depend on the mode and the screen. Where several areas overlap, the last
		// assignment to key wins.
		switch (midlet.gameMode) {
		case 1:
			switch (levelScreen) {
			case 0:
				// Level list: the choose image is drawn split in half, its left half at the left
				// edge and its right half at the right edge. A centred band, half the image wide,
				// fires.
				if (y > (getHeight() - midlet.chooseImg.getHeight()) / 2 && y < (getHeight() + midlet.chooseImg.getHeight()) / 2) {
					if (x > 0 && x < midlet.chooseImg.getWidth() / 2)
						key = Canvas.LEFT;
					else if (x > (getWidth() - midlet.chooseImg.getWidth() / 2) / 2 && x < (getWidth() + midlet.chooseImg.getWidth() / 2) / 2)
						key = Canvas.FIRE;
					else if (x > getWidth() - midlet.chooseImg.getWidth() / 2 && x < getWidth())
						key = Canvas.RIGHT;
				}
				// 手机触摸屏键盘
				if (y > getHeight() - midlet.touchButtonImg.getHeight() && y < getHeight()) {
					// The button strip is three buttons wide. On the list only its left third
					// (FIRE) and its right third (right soft) respond.
					if (x > 0 && x < midlet.touchButtonImg.getWidth() / 3)
						key = Canvas.FIRE;
					else if (x > getWidth() - midlet.touchButtonImg.getWidth() / 3 && x < getWidth())
						key = 90000002;
				}
				break;
			case 1:
				// Until the tips are done, any tap only starts sliding to the next tip picture.
				if (tipState == 0) {
					tipSliding = true;
				} else {
					// Remembered for pointerReleased, which turns a drag that starts at this cell
					// into one cursor step.
					selectedCell = toCell(x, y);
					// Tapping the cursor's own cell before a start is fixed acts as FIRE, which
					// fixes the start there.
					if (selectedCell[0] == cursorCol && selectedCell[1] == cursorRow && !drawingOn) {
						key = Canvas.FIRE;
					}
					// canEnter runs first, so its bounds check keeps the cells lookups in range for
					// taps outside the grid.
					if (!drawingOn && canEnter(selectedCell[0], selectedCell[1], 0) && cells[selectedCell[1]][selectedCell[0]] != tileStartMark
							&& cells[selectedCell[1]][selectedCell[0]] != tileEndMark) {
						// Otherwise the cursor jumps straight to the tapped cell. This happens
						// only before drawing starts, and never onto a vortex.
						cursorCol = selectedCell[0];
						cursorRow = selectedCell[1];
					}
					// 手机触摸屏键盘
					if (y > getHeight() - midlet.touchButtonImg.getHeight() && y < getHeight()) {
						// Play bar: the left third sends FIRE, the middle third sends left soft
						// (pause menu), and the right third sends right soft (clear path).
						if (x > 0 && x < midlet.touchButtonImg.getWidth() / 3)
							key = Canvas.FIRE;
						else if (x > (getWidth() - midlet.touchButtonImg.getWidth() / 3) / 2 && x < (getWidth() + midlet.touchButtonImg.getWidth() / 3) / 2)
							key = 90000001;
						else if (x > getWidth() - midlet.touchButtonImg.getWidth() / 3 && x < getWidth())
							key = 90000002;
					}
					// Vertical pixel ranges of the three pause-menu items, measured from the top
					// of the menu image; row 1 is for 320-pixel-wide screens. With a
					// 480-pixel-high screen and a 360-pixel-high menu image, item 0 spans y
					// 110..200.
					int[][] menuBands = { { 50, 140, 155, 245, 260, 350 }, { 33, 93, 103, 163, 173, 233 } };
					int bandRow = 0;
					if (this.getWidth() == 320) {
						bandRow = 1;
					}
					// A menu hit overrides any board or bar key set above, since later assignments
					// to key win.
					if (menuOpen && x > 20 && x < this.getWidth() - 20) {
						if (y > (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][0] && y < (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][1]) {
							menuChoice = 0;
							key = Canvas.FIRE;
						} else if (y > (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][2] && y < (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][3]) {
							menuChoice = 1;
							key = Canvas.FIRE;
						} else if (y > (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][4] && y < (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][5]) {
							menuChoice = 2;
							key = Canvas.FIRE;
						}
					}
				}
				break;
			case 99:
				if (y > getHeight() - 100 && y < getHeight()) {
					if (x > 0 && x < 100)
						key = Canvas.KEY_STAR;
					else if (x > getWidth() - 60 && x < getWidth())
						key = Canvas.KEY_POUND;
				}
				break;

			}
			break;
		case 3:
			selectedCell = toCell(x, y);
			if (selectedCell[0] == cursorCol && selectedCell[1] == cursorRow && !drawingOn) {
				key = Canvas.FIRE;
			}
			// canEnter runs first, so its bounds check keeps the cells lookups in range for taps
			// outside the grid.
			if (!drawingOn && canEnter(selectedCell[0], selectedCell[1], 0) && cells[selectedCell[1]][selectedCell[0]] != tileStartMark
					&& cells[selectedCell[1]][selectedCell[0]] != tileEndMark) {
				cursorCol = selectedCell[0];
				cursorRow = selectedCell[1];
			}
			// 手机触摸屏键盘
			if (y > getHeight() - midlet.touchButtonImg.getHeight() && y < getHeight()) {
				if (x > 0 && x < midlet.touchButtonImg.getWidth() / 3)
					key = Canvas.FIRE;
				else if (x > (getWidth() - midlet.touchButtonImg.getWidth() / 3) / 2 && x < (getWidth() + midlet.touchButtonImg.getWidth() / 3) / 2)
					key = 90000001;
				else if (x > getWidth() - midlet.touchButtonImg.getWidth() / 3 && x < getWidth())
					key = 90000002;
			}
			if (menuOpen && x > 20 && x < this.getWidth() - 20) {
				// The timed-mode menu has two items, each a third of the menu image high, just
				// above and just below the screen centre, matching how paint draws it.
				if (y > this.getHeight() / 2 - midlet.menuImg.getHeight() / 3 && y < this.getHeight() / 2) {
					menuChoice = 0;
					key = Canvas.FIRE;
				} else if (y > this.getHeight() / 2 && y < this.getHeight() / 2 + midlet.menuImg.getHeight() / 3) {
					menuChoice = 1;
					key = Canvas.FIRE;
				}
			}
			break;
		case 4:
			switch (editState) {
			case 0:
				// Editor menu: four equal bands of scoreBgImg. The first tap on an item selects
				// it, and a second tap on the selected item fires it.
				if (x > 20 && x < this.getWidth() - 20) {
					if (y > (getHeight() - midlet.scoreBgImg.getHeight()) / 2 && y < this.getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4) {
						if (editSelect == 0)
							key = Canvas.FIRE;
						else
							editSelect = 0;
					} else if (y > this.getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4 && y < this.getHeight() / 2) {
						if (editSelect == 1)
							key = Canvas.FIRE;
						else
							editSelect = 1;
					} else if (y > this.getHeight() / 2 && y < this.getHeight() / 2 + midlet.scoreBgImg.getHeight() / 4) {
						if (editSelect == 2)
							key = Canvas.FIRE;
						else
							editSelect = 2;

					} else if (y > this.getHeight() / 2 + midlet.scoreBgImg.getHeight() / 4 && y < this.getHeight() / 2 + midlet.scoreBgImg.getHeight() / 2) {
						if (editSelect == 3)
							key = Canvas.FIRE;
						else
							editSelect = 3;
					}
				}
				break;
			case 1:
				// Size picker: the upper half of the panel sends UP and the lower half sends DOWN,
				// switching fields. A tap on the left or right half of the selected value's row
				// then replaces that key with LEFT or RIGHT, changing the value.
				if (x > (getWidth() - midlet.scoreBgImg.getWidth()) / 2 && x < this.getWidth() - (getWidth() - midlet.scoreBgImg.getWidth()) / 2) {
					if (y > (getHeight() - midlet.scoreBgImg.getHeight()) / 2 && y < this.getHeight() / 2) {
						key = Canvas.UP;
					} else if (y > getHeight() / 2 && y < (getHeight() + midlet.scoreBgImg.getHeight()) / 2) {
						key = Canvas.DOWN;
					}
				}
				if (x > (getWidth() - midlet.scoreBgImg.getWidth()) / 2 && x < this.getWidth() / 2) {
					if (y > this.getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4 && y < this.getHeight() / 2) {
						if (editSelect == 0)
							key = Canvas.LEFT;
					} else if (y > this.getHeight() / 2 + midlet.scoreBgImg.getHeight() / 4 && y < this.getHeight() / 2 + midlet.scoreBgImg.getHeight() / 2) {
						if (editSelect == 1)
							key = Canvas.LEFT;
					}
				} else if (x > this.getWidth() / 2 && x < this.getWidth() - (getWidth() - midlet.scoreBgImg.getWidth()) / 2) {
					if (y > this.getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4 && y < this.getHeight() / 2) {
						if (editSelect == 0)
							key = Canvas.RIGHT;
					} else if (y > this.getHeight() / 2 + midlet.scoreBgImg.getHeight() / 4 && y < this.getHeight() / 2 + midlet.scoreBgImg.getHeight() / 2) {
						if (editSelect == 1)
							key = Canvas.RIGHT;
					}
				}
				break;
			case 2:
			case 4:
			case 5:
			case 6:
				// The slot lists share the level list's arrow layout.
				if (y > (getHeight() - midlet.chooseImg.getHeight()) / 2 && y < (getHeight() + midlet.chooseImg.getHeight()) / 2) {
					if (x > 0 && x < midlet.chooseImg.getWidth() / 2)
						key = Canvas.LEFT;
					else if (x > (getWidth() - midlet.chooseImg.getWidth() / 2) / 2 && x < (getWidth() + midlet.chooseImg.getWidth() / 2) / 2)
						key = Canvas.FIRE;
					else if (x > getWidth() - midlet.chooseImg.getWidth() / 2 && x < getWidth())
						key = Canvas.RIGHT;
				}
				break;
			case 3:
				if (x > (getWidth() - midlet.editUpImg.getWidth()) / 2 && x < (getWidth() + midlet.editUpImg.getWidth()) / 2) {
					// Taps above or below the grid shrink or grow rows, and taps left or right of
					// it shrink or grow columns, through UP/DOWN and LEFT/RIGHT in handleEditKey.
					if (y < (getHeight() - rowCount * cellSize) / 2) {
						key = Canvas.UP;
					} else if (y > (getHeight() + rowCount * cellSize) / 2) {
						key = Canvas.DOWN;
					}
				}
				if (y > (getHeight() - midlet.editLeftImg.getHeight()) / 2 && y < (getHeight() + midlet.editLeftImg.getHeight()) / 2) {
					if (x < (getWidth() - colCount * cellSize) / 2) {
						key = Canvas.LEFT;
					} else if (x > (getWidth() + colCount * cellSize) / 2) {
						key = Canvas.RIGHT;
					}
				}
				break;
			case 7:
				// Tile editor: tapping the highlighted cell cycles its tile, and tapping another
				// cell that canEnter accepts moves the highlight there.
				selectedCell = toCell(x, y);
				if (selectedCell[0] == cursorX && selectedCell[1] == cursorY)
					key = Canvas.FIRE;
				if (canEnter(selectedCell[0], selectedCell[1], 0)) {
					cursorX = selectedCell[0];
					cursorY = selectedCell[1];
				}
				break;
			case 9:
				selectedCell = toCell(x, y);
				if (selectedCell[0] == cursorCol && selectedCell[1] == cursorRow && !drawingOn) {
					key = Canvas.FIRE;
				}
				// canEnter runs first, so its bounds check keeps the cells lookups in range for taps
				// outside the grid.
				if (!drawingOn && canEnter(selectedCell[0], selectedCell[1], 0) && cells[selectedCell[1]][selectedCell[0]] != tileStartMark
						&& cells[selectedCell[1]][selectedCell[0]] != tileEndMark) {
					cursorCol = selectedCell[0];
					cursorRow = selectedCell[1];
				}
				// 手机触摸屏键盘
				if (y > getHeight() - midlet.touchButtonImg.getHeight() && y < getHeight()) {
					if (x > 0 && x < midlet.touchButtonImg.getWidth() / 3)
						key = Canvas.FIRE;
					else if (x > (getWidth() - midlet.touchButtonImg.getWidth() / 3) / 2 && x < (getWidth() + midlet.touchButtonImg.getWidth() / 3) / 2)
						key = 90000001;
					else if (x > getWidth() - midlet.touchButtonImg.getWidth() / 3 && x < getWidth())
						key = 90000002;
				}
				int[][] menuBands = { { 50, 140, 155, 245, 260, 350 }, { 33, 93, 103, 163, 173, 233 } };
				int bandRow = 0;
				if (this.getWidth() == 320) {
					bandRow = 1;
				}
				if (menuOpen && x > 20 && x < this.getWidth() - 20) {
					if (y > (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][0] && y < (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][1]) {
						menuChoice = 0;
						key = Canvas.FIRE;
					} else if (y > (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][2] && y < (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][3]) {
						menuChoice = 1;
						key = Canvas.FIRE;
					} else if (y > (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][4] && y < (getHeight() - midlet.menuImg.getHeight()) / 2 + menuBands[bandRow][5]) {
						menuChoice = 2;
						key = Canvas.FIRE;
					}
				}
				break;
			}
			// Editor bottom bar outside play: the left third sends left soft, which validates the
			// map in state 7, or sends FIRE to answer a prompt that is showing. The right third
			// sends right soft and also closes the first open prompt it finds.
			if (editState != 9 && y > getHeight() - midlet.touchButtonImg.getHeight() && y < getHeight()) {
				if (x > 0 && x < midlet.touchButtonImg.getWidth() / 3) {
					key = 90000001;
					if (editOverlay || wrongShown || solvedShown)
						key = Canvas.FIRE;
				} else if (x > getWidth() - midlet.touchButtonImg.getWidth() / 3 && x < getWidth()) {
					key = 90000002;
					if (editOverlay)
						editOverlay = false;
					else if (wrongShown)
						wrongShown = false;
					else if (solvedShown)
						solvedShown = false;
				}
			}
			break;
		}
		if (key != 0)
			keyPressed(key);
	}

	@Override
	protected final void pointerReleased(int x, int y) {
		// Releasing a drag sends at most one arrow key. The axis with the larger cell difference
		// from selectedCell wins, and equal differences, including no movement, send nothing. From
		// (3,4) to (6,5), dx 3 exceeds dy 1, so RIGHT is sent.
		int keyCode = 0;
		int[] cellCoord = new int[2];
		switch (midlet.gameMode) {
		case 1:
			cellCoord = toCell(x, y);
			switch (levelScreen) {
			case 1:
				if (cellCoord[0] >= selectedCell[0] && cellCoord[1] >= selectedCell[1]) {
					// The four branches cover the quadrants around the pressed cell. A drag along
					// one axis falls into the first branch that matches it.
					int value_x = cellCoord[0] - selectedCell[0];
					int value_y = cellCoord[1] - selectedCell[1];
					if (value_x > value_y)
						keyCode = Canvas.RIGHT;
					else if (value_x < value_y)
						keyCode = Canvas.DOWN;
				} else if (cellCoord[0] <= selectedCell[0] && cellCoord[1] <= selectedCell[1]) {
					int value_x = selectedCell[0] - cellCoord[0];
					int value_y = selectedCell[1] - cellCoord[1];
					if (value_x > value_y)
						keyCode = Canvas.LEFT;
					else if (value_x < value_y)
						keyCode = Canvas.UP;
				} else if (cellCoord[0] <= selectedCell[0] && cellCoord[1] >= selectedCell[1]) {
					int value_x = selectedCell[0] - cellCoord[0];
					int value_y = cellCoord[1] - selectedCell[1];
					if (value_x > value_y)
						keyCode = Canvas.LEFT;
					else if (value_x < value_y)
						keyCode = Canvas.DOWN;
				} else if (cellCoord[0] >= selectedCell[0] && cellCoord[1] <= selectedCell[1]) {
					int value_x = cellCoord[0] - selectedCell[0];
					int value_y = selectedCell[1] - cellCoord[1];
					if (value_x > value_y)
						keyCode = Canvas.RIGHT;
					else if (value_x < value_y)
						keyCode = Canvas.UP;
				}
				break;
			}
			break;
		case 3:
			cellCoord = toCell(x, y);
			if (cellCoord[0] >= selectedCell[0] && cellCoord[1] >= selectedCell[1]) {
				int value_x = cellCoord[0] - selectedCell[0];
				int value_y = cellCoord[1] - selectedCell[1];
				if (value_x > value_y)
					keyCode = Canvas.RIGHT;
				else if (value_x < value_y)
					keyCode = Canvas.DOWN;
			} else if (cellCoord[0] <= selectedCell[0] && cellCoord[1] <= selectedCell[1]) {
				int value_x = selectedCell[0] - cellCoord[0];
				int value_y = selectedCell[1] - cellCoord[1];
				if (value_x > value_y)
					keyCode = Canvas.LEFT;
				else if (value_x < value_y)
					keyCode = Canvas.UP;
			} else if (cellCoord[0] <= selectedCell[0] && cellCoord[1] >= selectedCell[1]) {
				int value_x = selectedCell[0] - cellCoord[0];
				int value_y = cellCoord[1] - selectedCell[1];
				if (value_x > value_y)
					keyCode = Canvas.LEFT;
				else if (value_x < value_y)
					keyCode = Canvas.DOWN;
			} else if (cellCoord[0] >= selectedCell[0] && cellCoord[1] <= selectedCell[1]) {
				int value_x = cellCoord[0] - selectedCell[0];
				int value_y = selectedCell[1] - cellCoord[1];
				if (value_x > value_y)
					keyCode = Canvas.RIGHT;
				else if (value_x < value_y)
					keyCode = Canvas.UP;
			}
			break;
		case 4:
			switch (editState) {
			case 9:
				cellCoord = toCell(x, y);
				if (cellCoord[0] >= selectedCell[0] && cellCoord[1] >= selectedCell[1]) {
					int value_x = cellCoord[0] - selectedCell[0];
					int value_y = cellCoord[1] - selectedCell[1];
					if (value_x > value_y)
						keyCode = Canvas.RIGHT;
					else if (value_x < value_y)
						keyCode = Canvas.DOWN;
				} else if (cellCoord[0] <= selectedCell[0] && cellCoord[1] <= selectedCell[1]) {
					int value_x = selectedCell[0] - cellCoord[0];
					int value_y = selectedCell[1] - cellCoord[1];
					if (value_x > value_y)
						keyCode = Canvas.LEFT;
					else if (value_x < value_y)
						keyCode = Canvas.UP;
				} else if (cellCoord[0] <= selectedCell[0] && cellCoord[1] >= selectedCell[1]) {
					int value_x = selectedCell[0] - cellCoord[0];
					int value_y = cellCoord[1] - selectedCell[1];
					if (value_x > value_y)
						keyCode = Canvas.LEFT;
					else if (value_x < value_y)
						keyCode = Canvas.DOWN;
				} else if (cellCoord[0] >= selectedCell[0] && cellCoord[1] <= selectedCell[1]) {
					int value_x = cellCoord[0] - selectedCell[0];
					int value_y = selectedCell[1] - cellCoord[1];
					if (value_x > value_y)
						keyCode = Canvas.RIGHT;
					else if (value_x < value_y)
						keyCode = Canvas.UP;
				}
				break;
			}
			break;
		}
		// Modes 1 and 3 move the reference cell to the release cell, so the next drag is measured
		// from there. The editor's play state keeps the press cell.
		if (keyCode != 0) {
			switch (midlet.gameMode) {
			case 1:
				if (levelScreen == 1) {
					selectedCell[0] = cellCoord[0];
					selectedCell[1] = cellCoord[1];
				}
				break;
			case 3:
				selectedCell[0] = cellCoord[0];
				selectedCell[1] = cellCoord[1];
				break;
			}

			keyPressed(keyCode);
		}

	}

	/**
	 * Sizes the round buffers from the current rowCount and colCount: one slot per cell for the
	 * path, flip and sweep arrays, one per row for the row arrays, and one per interior cell for
	 * the fall arrays. A 10 × 10 map gives 100 path slots and 64 fall slots.
	 */
	public void allocateRoundData() {
		pathCells = null;
		pathCells = new byte[2][rowCount * colCount];
		turnCells = null;
		turnCells = new byte[rowCount * colCount];
		disappearRows = null;
		disappearRows = new byte[rowCount];
		disappearCells = null;
		disappearCells = new byte[rowCount][colCount];
		fallCells = null;
		fallCells = new byte[2][((rowCount - 2) * (colCount - 2))];
		fallTypes = null;
		fallTypes = new byte[(rowCount - 2) * (colCount - 2)];
		changeRows = null;
		changeRows = new byte[rowCount];
	}

	/**
	 * Resets a round using the buffers from allocateRoundData, which must match the current
	 * counts. -1 marks an unused path slot, and path loops stop at the first -1. It also recenters
	 * the grid and puts the cursor in the middle cell.
	 */
	public void resetRound() {
		offsetX = (getWidth() - (colCount) * cellSize) / 2;
		offsetY = (getHeight() - (rowCount) * cellSize) / 2;
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < rowCount * colCount; j++) {
				pathCells[i][j] = -1;
			}
		}
		for (int i = 0; i < rowCount * colCount; i++) {
			turnCells[i] = 0;
		}
		for (int i = 0; i < rowCount; i++) {
			disappearRows[i] = 0;
		}
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				disappearCells[i][j] = 0;
			}
		}
		cursorCol = (colCount) / 2;
		cursorRow = (rowCount) / 2;
		pathLength = 0;
		lost = false;
		won = false;
		drawingOn = false;
		this.midlet.drawingCursor = false;
		// Clearing both marks lets the next path use the two vortices again.
		startMark = 0;
		endMark = 0;
		bgFrame = 0;
		menuChoice = 0;
		wrongChoice = 0;
	}

	// 从存档载入编辑器关卡，并按空白格推算行列数
	private void loadEditLevel() {
		// The size is read back from the first tileNone cells. x is the first column found holding
		// tileNone, y is the first row whose column 0 is tileNone, and 0 in either means none was
		// found. A saved 6-row × 8-column map gives x 8 and y 6, and a map 15 wide or high falls
		// back to 15.
		int x = 0;
		int y = 0;
		for (int i = 0; i < 15; i++) {
			for (int j = 0; j < 15; j++) {
				cells[i][j] = this.midlet.puzzleData[editSelect][i][j];
				if (cells[i][j] == tileSpecial) {
					hasSpecial = true;
				}
				if (cells[i][j] == tileNone && x == 0) {
					x = j;
				}
			}
			if (cells[i][0] == tileNone && y == 0) {
				y = i;
			}
		}
		if (x == 0 || x == 1) {
			x = 15;
		}
		if (y == 0) {
			y = 15;
		}
		rowCount = y;
		colCount = x;
	}

	/**
	 * Editor keys. editState: 0 top menu (4 items), 1 size picker, 2/4/5/6 slot list opened from
	 * menu items 0–3, 3 resize, 7 tile editor, 8 view, 9 play (keys go to handlePlayKey).
	 */
	public void handleEditKey(int key) {
		switch (key) {
		case Canvas.UP:
			if (editState != 0 && editState != 1) {
				// Resize state: UP removes the bottom row but stops at 3 rows. The row above the
				// old border becomes the new tileFloor border, and the old border row is cleared.
				if (editState == 3) {
					editRows--;
					// Shrinking to 10 rows while the columns are at most 10 switches back to large
					// cells.
					if (editRows == 10 && cellSize == cellSizeSmall && editCols <= 10) {
						cellSize = cellSizeLarge;
						this.midlet.loadLargeCellImg();
					}
					if (editRows < 3) {
						editRows = 3;
					} else {
						for (int j = 0; j < colCount; j++) {
							System.out.print(cells[j][rowCount - 2] + "  ");
							cells[rowCount - 2][j] = tileFloor;
							cells[rowCount - 1][j] = tileNone;
						}
					}
					rowCount = editRows;
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					break;
				}
				if (editState == 7) {
					cursorY--;
					if (cursorY < 0)
						cursorY = 0;
				}
				break;
			}
			editSelect--;
			if (editSelect < 0)
				editSelect = 0;
			break;
		case Canvas.LEFT:
			// Size picker: LEFT lowers the selected field, rows to no fewer than 3 and columns to
			// no fewer than 4.
			if (editState == 1) {
				if (editSelect == 0) {
					editRows--;
					if (editRows < 3) {
						editRows = 3;
					}
					break;
				}
				if (editSelect == 1) {
					editCols--;
					if (editCols < 4) {
						editCols = 4;
					}
				}
				break;
			}
			if (editState != 2 && editState != 4 && editState != 5 && editState != 6) {
				// Resize state: LEFT removes the rightmost column but stops at 4 columns, turning
				// the column left of the old border into the new tileFloor border.
				if (editState == 3) {
					editCols--;
					if (editCols == 10 && cellSize == cellSizeSmall && editRows <= 10) {
						cellSize = cellSizeLarge;
						this.midlet.loadLargeCellImg();
					}
					if (editCols < 4) {
						editCols = 4;
					} else {
						for (int i = 0; i < rowCount; i++) {
							cells[i][colCount - 2] = tileFloor;
							cells[i][colCount - 1] = tileNone;
						}
					}
					colCount = editCols;
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					break;
				}
				// In the tile editor, LEFT and RIGHT move the prompt choice when a prompt is
				// showing, and move the cursor otherwise.
				if (editState == 7) {
					if (wrongShown) {
						wrongChoice--;
						if (wrongChoice < 0)
							wrongChoice = 0;
						break;
					}
					if (solvedShown) {
						saveChoice--;
						if (saveChoice < 0)
							saveChoice = 0;
						break;
					}
					cursorX--;
					if (cursorX < 0)
						cursorX = 0;
				}
				break;
			}
			// Slot lists: with the delete prompt up, LEFT picks its answer. Otherwise it moves to
			// the previous slot without wrapping and previews that slot if it holds a saved map.
			if (editOverlay) {
				deleteChoice--;
				if (deleteChoice < 0)
					deleteChoice = 0;
				break;
			}
			moveDir = key;
			editSelect--;
			if (editSelect < 0)
				editSelect = 0;
			for (int i = 0; i < 10; i++) {
				System.out.println("midlet.level[" + i + "]  ==  " + this.midlet.levelStates[i]);
				System.out.println("midlet.have[" + i + "]  ==  " + this.midlet.clearedFlags[i]);
			}
			if (this.midlet.clearedFlags[editSelect]) {
				loadEditLevel();
				offsetX = (getWidth() - (colCount) * cellSize) / 2;
				offsetY = (getHeight() - (rowCount) * cellSize) / 2;
			}
			this.midlet.selectedIndex = editSelect;
			break;
		case Canvas.RIGHT:
			// Size picker: RIGHT raises the selected field, up to 10.
			if (editState == 1) {
				if (editSelect == 0) {
					editRows++;
					if (editRows > 10) {
						editRows = 10;
					}
					break;
				}
				if (editSelect == 1) {
					editCols++;
					if (editCols > 10) {
						editCols = 10;
					}
				}
				break;
			}
			if (editState != 2 && editState != 4 && editState != 5 && editState != 6) {
				if (editState == 3) {
					// Resize state: RIGHT adds a column, up to 10. The old border column takes a
					// copy of the column to its left, and a new tileFloor border goes one column
					// further right; from 6 columns, column 5 copies column 4 and column 6 becomes
					// the border.
					editCols++;
					if (editCols > 10) {
						editCols = 10;
					} else {
						for (int i = 0; i < rowCount; i++) {
							cells[i][colCount - 1] = cells[i][colCount - 2];
							cells[i][colCount] = tileFloor;
						}
					}
					// Small cells only past 10, after the limit above, so 10 keeps large cells.
					if (editCols == 11 && cellSize == cellSizeLarge) {
						cellSize = cellSizeSmall;
						this.midlet.loadSmallCellImg();
					}
					colCount = editCols;
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					break;
				}
				if (editState == 7) {
					if (wrongShown) {
						wrongChoice++;
						if (wrongChoice == 2)
							wrongChoice = 1;
						break;
					}
					if (solvedShown) {
						saveChoice++;
						if (saveChoice == 2)
							saveChoice = 1;
						break;
					}
					cursorX++;
					if (cursorX > colCount - 1)
						cursorX = colCount - 1;
				}
				break;
			}
			if (editOverlay) {
				deleteChoice++;
				if (deleteChoice > 1)
					deleteChoice = 1;
				break;
			}
			moveDir = key;
			editSelect++;
			// There are ten slots, numbered 0..9.
			if (editSelect > 9) {
				editSelect = 9;
			}
			if (this.midlet.clearedFlags[editSelect]) {
				loadEditLevel();
				offsetX = (getWidth() - (colCount) * cellSize) / 2;
				offsetY = (getHeight() - (rowCount) * cellSize) / 2;
			}
			this.midlet.selectedIndex = editSelect;
			break;
		case Canvas.DOWN:
			// DOWN moves through the four menu items in state 0 and the two size fields in state
			// 1.
			if (editState == 0) {
				editSelect++;
				if (editSelect > 3)
					editSelect = 3;
			}
			if (editState == 1) {
				editSelect++;
				if (editSelect > 1)
					editSelect = 1;
				break;
			}
			// Resize state: DOWN adds a row, up to 10. The old border row takes a copy of the row
			// above it, and a new tileFloor border row goes below; from 5 rows, row 4 copies row 3
			// and row 5 becomes the border.
			if (editState == 3) {
				editRows++;
				if (editRows > 10) {
					editRows = 10;
				} else {
					for (int j = 0; j < colCount; j++) {
						cells[rowCount - 1][j] = cells[rowCount - 2][j];
						cells[rowCount][j] = tileFloor;
					}
				}
				if (editRows == 11 && cellSize == cellSizeLarge) {
					cellSize = cellSizeSmall;
					this.midlet.loadSmallCellImg();
				}
				rowCount = editRows;
				offsetX = (getWidth() - (colCount) * cellSize) / 2;
				offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				break;
			}
			if (editState == 7) {
				cursorY++;
				if (cursorY > rowCount - 1)
					cursorY = rowCount - 1;
			}
			break;
		case Canvas.FIRE:
			// Tile editor FIRE answers an open prompt, or else cycles the tile under the cursor.
			if (editState == 7) {
				if (wrongShown) {
					wrongShown = false;
					// Choice 0 on the not-valid prompt drops the edits and returns to the slot
					// list with the slot's saved grid. Choice 1 only closes the prompt, and
					// editing goes on.
					if (wrongChoice == 0) {
						editState = 2;
						for (int i = 0; i < 15; i++) {
							for (int j = 0; j < 15; j++) {
								cells[i][j] = this.midlet.puzzleData[savedIndex][i][j];
							}
						}
						if (cellSize == cellSizeLarge) {
							cellSize = cellSizeSmall;
							this.midlet.loadSmallCellImg();
						}
						offsetX = (getWidth() - (colCount) * cellSize) / 2;
						offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					}
				} else if (solvedShown) {
					solvedShown = false;
					// Choice 0 on the save prompt writes the grid into the slot and marks the slot
					// used. Either choice then returns to the slot list with the slot's stored
					// grid, so choice 1 discards the edits.
					if (saveChoice == 0) {
						for (int i = 0; i < 15; i++) {
							for (int j = 0; j < 15; j++) {
								this.midlet.puzzleData[savedIndex][i][j] = cells[i][j];
							}
						}
						this.midlet.clearedFlags[savedIndex] = true;
						this.midlet.levelStates[savedIndex] = 1;
					}
					editState = 2;
					for (int i = 0; i < 15; i++) {
						for (int j = 0; j < 15; j++) {
							cells[i][j] = this.midlet.puzzleData[savedIndex][i][j];
						}
					}
					if (cellSize == cellSizeLarge) {
						cellSize = cellSizeSmall;
						this.midlet.loadSmallCellImg();
					}
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				} else {
					// 循环切换光标所在格的类型
					if (cells[cursorY][cursorX] == tileFloor) {
						cells[cursorY][cursorX] = tileWall;
					} else if (cells[cursorY][cursorX] == tileWall) {
						cells[cursorY][cursorX] = tileFloor;
					} else if (cells[cursorY][cursorX] == tileLeftPipe) {
						cells[cursorY][cursorX] = tileRightPipe;
					} else if (cells[cursorY][cursorX] == tileRightPipe) {
						cells[cursorY][cursorX] = tileSpecial;
					} else if (cells[cursorY][cursorX] == tileSpecial) {
						cells[cursorY][cursorX] = tileLeftPipe;
					}
				}
			} else if (editState == 9) {
				handlePlayKey(key);
			} else {
				// Other states defer FIRE: isloading shows the loading screen, and handleFire
				// performs the step and clears the flag at its end.
				isloading = true;
			}
			break;
		}
	}

	/**
	 * Carries out the step that a FIRE key deferred through isloading, according to the mode and
	 * the current screen or editor state.
	 */
	public void handleFire() {
		if (midlet.gameMode == 1) {
			if (levelScreen == 0) {
				// Locked levels are not started.
				if (this.midlet.levelData[this.midlet.selectedIndex] == 0)
					return;
				// The map previewed on the list is already in cells, so the round starts without
				// reading it again.
				allocateRoundData();
				this.midlet.mapNumber = this.midlet.selectedIndex + 1;
				System.out.println("####################");
				this.midlet.topicId = Math.abs(random.nextInt() % 4) + 1;
				this.midlet.loadLargeCellImg();
				cellSize = cellSizeLarge;
				this.midlet.loadTopic();
				resetRound();
				levelScreen = 1;
				this.midlet.playSound(midlet.backMusic, -1);
			}
		} else if (midlet.gameMode == 2) {

			// Tutorial menu: item n opens screen n + 1 and sets up its map, script and text.
			if (menuScreen == 0) {
				menuScreen = menuSel + 1;
				menuSel = 0;
				if (menuScreen == 1) {
					midlet.mapNumber = 102;
					scriptBytes = null;
					scriptBytes = new byte[19];
					// Demo script: 1, 2, 5, 6, 8 are the Canvas UP, LEFT, RIGHT, DOWN and FIRE
					// actions fed to handlePlayKey. -7 clears the path, 48 toggles the cell size, and
					// 0 is a step with no action (see paintTeachMode).
					scriptBytes[0] = 1;
					scriptBytes[1] = 6;
					scriptBytes[2] = 2;
					scriptBytes[3] = 5;
					scriptBytes[4] = 8;
					scriptBytes[5] = 2;
					scriptBytes[6] = 6;
					scriptBytes[7] = 2;
					scriptBytes[8] = 2;
					scriptBytes[9] = 1;
					scriptBytes[10] = 1;
					scriptBytes[11] = 1;
					scriptBytes[12] = 1;
					scriptBytes[13] = 5;
					scriptBytes[14] = 8;
					scriptBytes[15] = 0;
					scriptBytes[16] = 8;
					scriptBytes[17] = 1;
					scriptBytes[18] = -7;
					textLines = new String[introTexts.length];
					menuEnabled = new boolean[introTexts.length];
					for (int i = 0; i < introTexts.length; i++) {
						textLines[i] = introTexts[i];
					}
					menuEnabled[0] = true;
					menuEnabled[1] = false;
					menuEnabled[2] = false;
					menuEnabled[3] = true;
					menuEnabled[4] = false;
					menuEnabled[5] = false;
					menuEnabled[6] = false;
					menuEnabled[7] = false;
					menuEnabled[8] = true;
					menuEnabled[9] = false;
					textMode = 0;
				} else if (menuScreen == 2) {
					midlet.mapNumber = 110;
					scriptBytes = null;
					scriptBytes = new byte[] { 0, 0, 48, 0, 48, 0 };
					textLines = new String[puzzleTexts.length];
					menuEnabled = new boolean[puzzleTexts.length];
					for (int i = 0; i < puzzleTexts.length; i++) {
						textLines[i] = puzzleTexts[i];
					}
					menuEnabled[0] = true;
					menuEnabled[1] = false;
					menuEnabled[2] = true;
					menuEnabled[3] = false;
					textMode = 0;
				} else if (menuScreen == 3) {
					midlet.mapNumber = 105;
					scriptBytes = null;
					// First stage script of this demo; handleTeachKey swaps in the later stages.
					scriptBytes = new byte[] { 5, 6, 6, 5, 1, 1, 1 };
					stageCount = 2;
					textLines = new String[specialTexts.length];
					menuEnabled = new boolean[specialTexts.length];
					for (int i = 0; i < specialTexts.length; i++) {
						textLines[i] = specialTexts[i];
					}
					menuEnabled[0] = false;
					menuEnabled[1] = false;
					menuEnabled[2] = false;
					menuEnabled[3] = false;
					menuEnabled[4] = true;
					textMode = 1;
				} else if (menuScreen == 4) {
					midlet.mapNumber = 101;
					midlet.selectedIndex = 0;
				}
				// The practice list previews in small cells and the demos play in large ones. Then
				// the map is loaded, and the buffers are sized and reset, in that order.
				if (menuScreen == 4) {
					cellSize = cellSizeSmall;
					this.midlet.loadSmallCellImg();
				} else {
					cellSize = cellSizeLarge;
					this.midlet.loadLargeCellImg();
				}
				getMapData();
				allocateRoundData();
				resetRound();
				offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				midlet.playSound(midlet.backMusic, -1);
			} else if (menuScreen == 4) {
				menuScreen = 5;
				midlet.mapNumber = midlet.selectedIndex + 101;
				cellSize = cellSizeLarge;
				this.midlet.topicId = Math.abs(random.nextInt() % 4) + 1;
				this.midlet.loadLargeCellImg();
				this.midlet.loadTopic();
				allocateRoundData();
				resetRound();
				offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				midlet.playSound(midlet.backMusic, -1);
			}
		} else if (midlet.gameMode == 4) {
			// Editor menu: item 0 opens the edit slot list (state 2), and items 1, 2 and 3 open
			// states 4, 5 and 6. Every list starts on slot 0, which is previewed only if it holds
			// a saved map.
			if (editState == 0) {
				if (editSelect == 0) {
					editState = 2;
				} else if (editSelect > 0) {
					editState = editSelect + 3;
				}
				editSelect = 0;
				this.midlet.selectedIndex = editSelect;
				if (!this.midlet.clearedFlags[editSelect]) {
					isloading = false;
					return;
				}
				loadEditLevel();
				cellSize = cellSizeSmall;
				this.midlet.loadSmallCellImg();
				offsetX = (getWidth() - (colCount) * cellSize) / 2;
				offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				this.midlet.selectedIndex = editSelect;
				this.midlet.levelStates[this.midlet.selectedIndex] = 1;
			} else if (editState == 1) {
				editState = 3;
				rowCount = editRows;
				colCount = editCols;
				if (rowCount <= 10 && colCount <= 10) {
					cellSize = cellSizeLarge;
					midlet.loadLargeCellImg();
				} else {
					cellSize = cellSizeSmall;
					midlet.loadSmallCellImg();
				}
				offsetX = (getWidth() - (colCount) * cellSize) / 2;
				offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				cursorX = (colCount) / 2;
				cursorY = (rowCount) / 2;
				for (int i = 0; i < 15; i++) {
					for (int j = 0; j < 15; j++) {
						cells[i][j] = tileNone;
					}
				}
				for (int i = 0; i < editRows; i++) {
					for (int j = 0; j < editCols; j++) {
						if (j == 0 || i == 0 || i == editRows - 1 || j == editCols - 1) {
							cells[i][j] = tileFloor;
						} else {
							if (j == 1) {
								cells[i][j] = tileRightPipe;
							} else {
								cells[i][j] = tileLeftPipe;
							}
						}
					}
				}
			} else if (editState == 2) {
				// Edit slot list: a saved slot opens in the tile editor (state 7). An empty slot
				// goes to the size picker (state 1) at the smallest size, 3 × 4.
				if (this.midlet.clearedFlags[editSelect]) {
					editState = 7;
					if (rowCount <= 10 && colCount <= 10) {
						cellSize = cellSizeLarge;
						midlet.loadLargeCellImg();
					} else {
						cellSize = cellSizeSmall;
						midlet.loadSmallCellImg();
					}
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					cursorX = (colCount) / 2;
					cursorY = (rowCount) / 2;
					this.midlet.selectedIndex = editSelect;
					savedIndex = editSelect;
					this.midlet.levelStates[this.midlet.selectedIndex] = 1;
				} else {
					editState = 1;
					savedIndex = editSelect;
					editRows = 3;
					editCols = 4;
					editSelect = 0;
				}
			} else if (editState == 3) {
				// Resizing is done: the tile editor opens with the cursor in the middle cell.
				cursorX = (colCount) / 2;
				cursorY = (rowCount) / 2;
				editState = 7;
			} else if (editState == 4) {
				// View list: a saved slot is shown in state 8.
				if (this.midlet.clearedFlags[editSelect]) {
					editState = 8;
					if (rowCount <= 10 && colCount <= 10) {
						cellSize = cellSizeLarge;
						this.midlet.loadLargeCellImg();
					} else {
						cellSize = cellSizeSmall;
						this.midlet.loadSmallCellImg();
					}
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					this.midlet.selectedIndex = editSelect;
					this.midlet.levelStates[this.midlet.selectedIndex] = 1;
				}
			} else if (editState == 5) {
				// Play list: a saved slot starts a round in state 9 with a random topic. The
				// slot's grid and size are already in place from the preview.
				if (this.midlet.clearedFlags[editSelect]) {
					editState = 9;
					cellSize = cellSizeLarge;
					this.midlet.topicId = Math.abs(random.nextInt() % 4) + 1;
					this.midlet.loadTopic();
					this.midlet.loadLargeCellImg();
					allocateRoundData();
					resetRound();
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					this.midlet.playSound(midlet.backMusic, -1);
				}

			} else if (editState == 6) {
				// Delete list: the first FIRE on a saved slot raises the confirmation, and the
				// second acts on deleteChoice. Choice 0 empties the slot and marks it free.
				if (!this.midlet.clearedFlags[editSelect]) {
					isloading = false;
					return;
				}
				if (!editOverlay)
					editOverlay = true;
				else {
					editOverlay = false;
					if (deleteChoice == 0) {
						for (int i = 0; i < 15; i++) {
							for (int j = 0; j < 15; j++) {
								cells[i][j] = tileNone;
								this.midlet.puzzleData[editSelect][i][j] = tileNone;
							}
						}
						this.midlet.clearedFlags[editSelect] = false;
						this.midlet.levelStates[editSelect] = 0;
					}
				}
			}
		}
		isloading = false;
	}

	/**
	 * Acts only when no cursor step or jump is in progress and no stage or end picture is running.
	 * Arrows queue a one-cell move that drawCursor carries out. The first FIRE fixes the path
	 * start at the cursor, and the second FIRE confirms the path and starts the flip.
	 */
	public void handlePlayKey(int key) {
		if (cursorFrames == 0 && pushTimer == 0 && !moveQueued && !turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing && !cursorMoving) {
			switch (key) {
			case Canvas.UP:
				if (canEnter(cursorCol, cursorRow - 1, Canvas.UP)) {
					moveDir = Canvas.UP;
					moveQueued = true;
					moveDx = 0;
					moveDy = 6;
					if (drawingOn) {
						// Leaving the start or end vortex cell while drawing records the exit as
						// direction + 10, which is the form the opposite-direction test in canEnter
						// expects.
						if (cells[cursorRow][cursorCol] == tileStartMark && startMark == 0) {
							startMark = moveDir + 10;
						} else if (cells[cursorRow][cursorCol] == tileEndMark && endMark == 0) {
							endMark = moveDir + 10;
						}
					}
				}
				break;
			case Canvas.LEFT:
				if (canEnter(cursorCol - 1, cursorRow, Canvas.LEFT)) {
					moveDir = Canvas.LEFT;
					moveQueued = true;
					moveDx = 6;
					moveDy = -4;
					if (drawingOn) {
						if (cells[cursorRow][cursorCol] == tileStartMark && startMark == 0) {
							startMark = moveDir + 10;
						} else if (cells[cursorRow][cursorCol] == tileEndMark && endMark == 0) {
							endMark = moveDir + 10;
						}
					}
				}
				break;
			case Canvas.RIGHT:
				if (canEnter(cursorCol + 1, cursorRow, Canvas.RIGHT)) {
					moveDir = Canvas.RIGHT;
					moveQueued = true;
					moveDx = -6;
					moveDy = -4;
					if (drawingOn) {
						if (cells[cursorRow][cursorCol] == tileStartMark && startMark == 0) {
							startMark = moveDir + 10;
						} else if (cells[cursorRow][cursorCol] == tileEndMark && endMark == 0) {
							endMark = moveDir + 10;
						}
					}
				}
				break;
			case Canvas.DOWN:
				if (canEnter(cursorCol, cursorRow + 1, Canvas.DOWN)) {
					moveDir = Canvas.DOWN;
					moveQueued = true;
					moveDx = 0;
					moveDy = -6;
					if (drawingOn) {
						if (cells[cursorRow][cursorCol] == tileStartMark && startMark == 0) {
							startMark = moveDir + 10;
						} else if (cells[cursorRow][cursorCol] == tileEndMark && endMark == 0) {
							endMark = moveDir + 10;
						}
					}
				}
				break;
			case Canvas.FIRE:
				if (!drawingOn) {
					drawingOn = true;
					this.midlet.drawingCursor = true;
					this.midlet.cursorImg = null;
					this.midlet.shrinkImg = null;
					// Loads the drawing-cursor images in the variant that matches the cell size.
					// If an image cannot be loaded its field stays null, and drawCursor then draws
					// nothing.
					try {
						if (cellSize == cellSizeSmall) {
							this.midlet.cursorImg = Image.createImage("/Image/cursor_b.png");
							this.midlet.shrinkImg = Image.createImage("/Image/shrink_b.png");
						} else if (cellSize == cellSizeLarge) {
							this.midlet.cursorImg = Image.createImage("/Image/cursor.png");
							this.midlet.shrinkImg = Image.createImage("/Image/shrink.png");
						}
					} catch (IOException ie) {
					}
					pathCells[0][0] = (byte) cursorCol;
					pathCells[1][0] = (byte) cursorRow;
					System.out.println("delPMkey");
				} else {
					// Each path cell holding a flippable tile is saved in turnCells at its path
					// index and set to tileBlank, so paintMap leaves it empty while drawTurn
					// animates it.
					turning = true;
					for (int i = 0; i < rowCount * colCount; i++) {
						if (pathCells[0][i] == -1 || pathCells[1][i] == -1) {
							break;
						}
						if (cells[pathCells[1][i]][pathCells[0][i]] == tileLeftPipe || cells[pathCells[1][i]][pathCells[0][i]] == tileRightPipe
								|| cells[pathCells[1][i]][pathCells[0][i]] == tileBlock || cells[pathCells[1][i]][pathCells[0][i]] == tileMarker) {
							turnCells[i] = cells[pathCells[1][i]][pathCells[0][i]];
							cells[pathCells[1][i]][pathCells[0][i]] = tileBlank;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Handles tutorial input per screen. The menu and the practice list move a selection, practice
	 * play passes keys to handlePlayKey, and the demo screens advance the text, the hands-on steps
	 * and the stages.
	 */
	public void handleTeachKey(int key) {
		if (menuScreen == 0) {
			switch (key) {
			case Canvas.UP:
				if (menuScreen == 0) {
					menuSel--;
					if (menuSel < 0) {
						menuSel = 0;
					}
				}
				break;
			case Canvas.DOWN:
				if (menuScreen == 0) {
					menuSel++;
					if (menuSel > 3) {
						menuSel = 3;
					}
				}
				break;
			case Canvas.FIRE:
				isloading = true;
				break;
			}
		} else if (menuScreen == 4) {
			// Practice list: LEFT and RIGHT stop at the ends instead of wrapping, and preview maps
			// marked 1 in levelStates.
			if (key == Canvas.LEFT) {
				moveDir = key;
				midlet.selectedIndex--;
				if (midlet.selectedIndex < 0) {
					midlet.selectedIndex = 0;
				}
				if (midlet.levelStates[midlet.selectedIndex] == 1) {
					midlet.mapNumber = midlet.selectedIndex + 101;
					getMapData();
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				}
			} else if (key == Canvas.RIGHT) {
				moveDir = key;
				midlet.selectedIndex++;
				if (midlet.selectedIndex > midlet.levelStates.length - 1) {
					midlet.selectedIndex = midlet.levelStates.length - 1;
				}
				if (midlet.levelStates[midlet.selectedIndex] == 1) {
					midlet.mapNumber = midlet.selectedIndex + 101;
					getMapData();
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				}
			} else if (key == Canvas.FIRE) {
				isloading = true;
			}
		} else if (menuScreen == 5) {
			handlePlayKey(key);
		} else if (textMode != 1 && (textScroll == 0 || textScroll == -(textLines[textIndex].length() / 8 - 2) * 20)) {
			if (textMode == 2) {
				if (menuScreen == 1) { // 基本规则
					// Rules demo, text 3: only arrows count, and each arrow also moves the cursor.
					// The sixth arrow moves on to text 4, which plays the next part of the script
					// with the cursor placed at (4, 4).
					if (textIndex == 3) {
						if (key != Canvas.UP && key != Canvas.DOWN && key != Canvas.LEFT && key != Canvas.RIGHT) {
							return;
						}
						pressCount++;
						if (pressCount == 6) {
							pressCount = 0;
							textIndex++;
							textScroll = 0;
							if (textIndex >= textLines.length) {
								textIndex = textLines.length - 1;
							}
							textMode = 1;
							textAnimA = 0;
							textAnimB = 0;
						}
						if (textIndex == 4) {
							cursorCol = 4;
							cursorRow = 4;
							return;
						}
					}
					// Rules demo, text 8 is the player's own try. A win moves to text 9 on a
					// reloaded map, and a loss rewinds to script step 4 and text 4 on a fresh map.
					if (textIndex == 8) {
						if (won) {
							textIndex++;
							textScroll = 0;
							if (textIndex >= textLines.length) {
								textIndex = textLines.length - 1;
							}
							textMode = 1;
							textAnimA = 0;
							textAnimB = 0;
						} else if (lost) {
							scriptIndex = 4;
							textIndex = 4;
							textScroll = 0;
							textMode = 1;
							textAnimA = 0;
							textAnimB = 0;
							won = false;
							lost = false;
							getMapData();
							allocateRoundData();
							resetRound();
							offsetY = (getHeight() - (rowCount) * cellSize) / 2;
							cursorCol = 4;
							cursorRow = 4;
							return;
						}
						if (textIndex == 9) {
							won = false;
							lost = false;
							getMapData();
							resetRound();
							offsetY = (getHeight() - (rowCount) * cellSize) / 2;
							cursorCol = (colCount) / 2;
							cursorRow = (rowCount) / 2;
							return;
						}
					}
				}
				// View demo, text 3: four presses of key code 48 (KEY_NUM0) move on. At other
				// hands-on points, keys act on the board.
				if (menuScreen == 2 && textIndex == 3) {
					if (lastKey == 48) {
						pressCount++;
						if (pressCount == 4) {
							pressCount = 0;
							textIndex++;
							textScroll = 0;
							if (textIndex >= textLines.length) {
								textIndex = textLines.length - 1;
							}
							textMode = 0;
							textAnimA = 0;
							textAnimB = 0;
						}
					}
				} else {
					handlePlayKey(key);
				}
			} else {
				// Special demo: with stageCount at 1, 2, 3 or 4, a key loads map 105, 106, 107 or
				// 110 with its seven-step script and counts on. At 5 the counter wraps to 1 and
				// the won picture shows instead.
				if (this.menuScreen == 3) {
					if (this.textMode == 0) {
						won = false;
						lost = false;
						textScroll = 0;
						if (this.stageCount == 1) {
							midlet.mapNumber = 105;
							scriptBytes[0] = 5;
							scriptBytes[1] = 6;
							scriptBytes[2] = 6;
							scriptBytes[3] = 5;
							scriptBytes[4] = 1;
							scriptBytes[5] = 1;
							scriptBytes[6] = 1;
							stageCount++;
						} else if (this.stageCount == 2) {
							midlet.mapNumber = 106;
							scriptBytes[0] = 2;
							scriptBytes[1] = 6;
							scriptBytes[2] = 6;
							scriptBytes[3] = 2;
							scriptBytes[4] = 2;
							scriptBytes[5] = 1;
							scriptBytes[6] = 2;
							stageCount++;

						} else if (this.stageCount == 3) {
							midlet.mapNumber = 107;

							scriptBytes[0] = 6;
							scriptBytes[1] = 2;
							scriptBytes[2] = 8;
							scriptBytes[3] = 1;
							scriptBytes[4] = 1;
							scriptBytes[5] = 1;
							scriptBytes[6] = 8;
							stageCount++;
						} else if (this.stageCount == 4) {
							midlet.mapNumber = 110;

							scriptBytes[0] = 8;
							scriptBytes[1] = 6;
							scriptBytes[2] = 2;
							scriptBytes[3] = 1;
							scriptBytes[4] = 8;
							scriptBytes[5] = 0;
							scriptBytes[6] = 0;
							stageCount++;
						} else if (this.stageCount == 5) {
							stageCount = 1;
						}
					}
					if (this.stageCount != 1) {
						getMapData();
						allocateRoundData();
						resetRound();
						offsetY = (getHeight() - (rowCount) * cellSize) / 2;
						this.textMode = 1;
						this.textAnimA = 0;
						this.textAnimB = 0;
					} else {
						won = true;
						this.textMode = 0;
						this.textAnimA = 0;
						this.textAnimB = 0;
					}
				}
				// While stageCount is 2 the special text goes back to its first line. Otherwise
				// the text advances and stops at the last line.
				if (this.stageCount == 2) {
					textIndex = 0;
				} else {
					textIndex++;
					textScroll = 0;
					if (textIndex >= textLines.length) {
						textIndex = textLines.length - 1;
					}
				}
				// Rules demo text steps: text 2 plays a script part, and texts 3 and 8 hand
				// control to the player. Text 8 also reloads the map with the idle cursor images.
				if (menuScreen == 1) {
					if (textIndex == 2) {
						textMode = 1;
						textAnimA = 0;
						textAnimB = 0;
					}
					if (textIndex == 3) {
						textMode = 2;
						textAnimA = 0;
						textAnimB = 0;
					}
					if (textIndex == 8) {
						textMode = 2;
						textAnimA = 0;
						textAnimB = 0;
					}
					if (textIndex == 8) {
						won = false;
						lost = false;
						midlet.cursorImg = null;
						midlet.shrinkImg = null;
						try {
							midlet.cursorImg = Image.createImage("/Image/cursor2.png");
							midlet.shrinkImg = Image.createImage("/Image/shrink2.png");
						} catch (IOException ie) {
						}
						getMapData();
						resetRound();
						offsetY = (getHeight() - (rowCount) * cellSize) / 2;
						cursorCol = (colCount) / 2;
						cursorRow = (rowCount) / 2;
					}
					if (textIndex == 9) {
						textScroll = 0;
					}
				}
				// View demo: text 1 plays the script, text 3 is the player's turn, and text 4
				// wraps back to text 0.
				if (menuScreen == 2) {
					if (textIndex == 1) {
						textMode = 1;
						textAnimA = 0;
						textAnimB = 0;
					}
					if (textIndex == 3) {
						textAnimA = 0;
						textAnimB = 0;
						textMode = 2;
					}
					if (textIndex == 4) {
						textIndex = 0;
						textMode = 0;
						textAnimA = 0;
						textAnimB = 0;
					}
				}
			}
		}
	}

	/**
	 * Drops loose tiles one cell per cycle. A pending check scans interior rows from the bottom up
	 * and lists each flippable or special tile with a blank cell below, blanking it at once, so a
	 * stack above a gap is listed together. With nothing listed, the final sweep starts. Otherwise
	 * the tiles are drawn moving down a third of a cell per frame over four frames, then written
	 * one row lower, and the check runs again.
	 */
	public void detectFall(Graphics g) {
		if (fallPending) {
			int p = 0;
			for (int i = rowCount - 2; i > 0; i--) {
				for (int j = colCount - 2; j > 0; j--) {
					if (cells[i][j] == tileLeftPipe || cells[i][j] == tileRightPipe || cells[i][j] == tileSpecial) {
						if (cells[i + 1][j] == tileBlank) {
							fallCells[0][p] = (byte) j;
							fallCells[1][p] = (byte) i;
							fallTypes[p] = cells[i][j];
							p++;
							cells[i][j] = tileBlank;
						}
					}
				}
			}
			if (p == 0) {
				fallPending = false;
				disappearing = true;
				disappearAgain = true;
				setDisappear_row();
			} else {
				fallPending = false;
				fallFrames = 4;
			}
		}
		if (fallFrames > 0) {
			// The list ends at the first 0 entry.
			for (int i = 0; i < fallCells[0].length; i++) {
				if (fallCells[0][i] == 0 || fallCells[1][i] == 0)
					break;
				if (fallTypes[i] == tileSpecial) {
					GameMidlet.drawFrame(fallCells[0][i] * cellSize, fallCells[1][i] * cellSize + (4 - fallFrames) * cellSize / 3, cellSize, cellSize, 4, 0,
							midlet.cellImg, g);
				} else {
					// Left-pipe tiles use column 4 of turnImg's top row and right-pipe tiles use
					// column 0, the same pictures paintMap draws for them.
					int f = 0;
					if (fallTypes[i] == tileLeftPipe) {
						f = 4;
					}
					g.setClip(fallCells[0][i] * cellSize, fallCells[1][i] * cellSize + (4 - fallFrames) * cellSize / 3, cellSize, cellSize);
					g.drawImage(midlet.turnImg, fallCells[0][i] * cellSize - f * cellSize, fallCells[1][i] * cellSize + (4 - fallFrames) * cellSize / 3,
							Graphics.LEFT | Graphics.TOP);
				}
			}
			fallFrames--;
			if (fallFrames == 0) {
				fallPending = true;
				for (int i = 0; i < fallCells[0].length; i++) {
					if (fallCells[0][i] == 0 || fallCells[1][i] == 0)
						break;
					cells[fallCells[1][i] + 1][fallCells[0][i]] = fallTypes[i];
					fallCells[0][i] = 0;
					fallCells[1][i] = 0;
					fallTypes[i] = 0;
				}
			}
		}
	}

	/**
	 * Draws the backD, backC and backB sprites, then moves them for the next frame over a
	 * 200-frame cycle.
	 */
	public void drawBackImage1(Graphics g) {
		bgFrame++;
		g.drawImage(midlet.backDImg, skyX, skyY, 0);
		g.drawImage(midlet.backCImg, bgX1, bgY1, 0);
		g.drawImage(midlet.backCImg, bgX2, bgY2, 0);
		g.drawImage(midlet.backCImg, bgX3, bgY3, 0);
		g.drawImage(midlet.backBImg, cloudX1, cloudY1, 0);
		g.drawImage(midlet.backBImg, cloudX2, cloudY2, 0);
		if (bgFrame == 200) {
			bgFrame = 0;
			// The unsigned shift makes the random value non-negative, so skyX lands in 0..width −
			// 1.
			skyX = (random.nextInt() >>> 1) % getWidth();
			skyY = getHeight();
		}
		if (skyY + midlet.backDImg.getHeight() > 0) {
			skyY -= 10;
			if (bgFrame % 3 == 0) {
				// nextInt() % 5 is −4..4, so the rising sprite wobbles sideways every third frame.
				skyX += random.nextInt() % 5;
			}
		}
		// Sprites that leave one edge re-enter at the opposite edge.
		bgX1 = bgX1 + bgVx1;
		bgY1 = bgY1 + bgVy1;
		if (bgX1 + midlet.backCImg.getWidth() <= 0) {
			bgX1 = getWidth();
		} else if (bgX1 >= getWidth()) {
			bgX1 = -midlet.backCImg.getWidth();
		}
		if (bgY1 + midlet.backCImg.getHeight() <= 0) {
			bgY1 = getHeight();
		} else if (bgY1 >= getHeight()) {
			bgY1 = -midlet.backCImg.getHeight();
		}
		bgX2 = bgX2 + bgVx2;
		bgY2 = bgY2 + bgVy2;
		if (bgX2 + midlet.backCImg.getWidth() <= 0) {
			bgX2 = getWidth();
		} else if (bgX2 >= getWidth()) {
			bgX2 = -midlet.backCImg.getWidth();
		}
		if (bgY2 + midlet.backCImg.getHeight() <= 0) {
			bgY2 = getHeight();
		} else if (bgY2 >= getHeight()) {
			bgY2 = -midlet.backCImg.getHeight();
		}
		bgX3 = bgX3 + bgVx3;
		bgY3 = bgY3 + bgVy3;
		if (bgX3 + midlet.backCImg.getWidth() <= 0) {
			bgX3 = getWidth();
		} else if (bgX3 >= getWidth()) {
			bgX3 = -midlet.backCImg.getWidth();
		}
		if (bgY3 + midlet.backCImg.getHeight() <= 0) {
			bgY3 = getHeight();
		} else if (bgY3 >= getHeight()) {
			bgY3 = -midlet.backCImg.getHeight();
		}
		// The two backB sprites reverse an axis when they touch a screen edge.
		cloudX1 = cloudX1 + cloudVx1;
		cloudY1 = cloudY1 + cloudVy1;
		if (cloudX1 <= 0 || cloudX1 + midlet.backBImg.getWidth() >= getWidth()) {
			cloudVx1 = -cloudVx1;
		}
		if (cloudY1 <= 0 || cloudY1 + midlet.backBImg.getHeight() >= getHeight()) {
			cloudVy1 = -cloudVy1;
		}
		// At frames 150 and 195 of the cycle, the two backB sprites get new random speeds of −4..4
		// per axis, which can be 0.
		if (bgFrame == 150) {
			cloudVx1 = random.nextInt() % 5;
			cloudVy1 = random.nextInt() % 5;
		}
		cloudX2 = cloudX2 + cloudVx2;
		cloudY2 = cloudY2 + cloudVy2;
		if (cloudX2 <= 0 || cloudX2 + midlet.backBImg.getWidth() >= getWidth()) {
			cloudVx2 = -cloudVx2;
		}
		if (cloudY2 <= 0 || cloudY2 + midlet.backBImg.getHeight() >= getHeight()) {
			cloudVy2 = -cloudVy2;
		}
		if (bgFrame == 195) {
			cloudVx2 = random.nextInt() % 5;
			cloudVy2 = random.nextInt() % 5;
		}

	}

	/**
	 * Plays a five-frame animation on backB at the top-left and on backC at a fixed point chosen
	 * by screen width, over an 80-frame cycle.
	 */
	public void drawBackImage2(Graphics g) {
		bgFrame++;
		if (bgFrame == 80)
			bgFrame = 0;
		this.animFrame = bgFrame % 5;
		int n = 0, m = 0;
		if (this.getWidth() == 320) {
			n = 286;
			m = 304;
		} else {
			n = 430;
			m = 455;
		}
		GameMidlet.drawFrame(0, 0, midlet.backBImg.getWidth() / 5, midlet.backBImg.getHeight(), animFrame, 0, midlet.backBImg, g);
		GameMidlet.drawFrame(m - midlet.backCImg.getWidth() / 10, n - midlet.backCImg.getHeight() / 2, midlet.backCImg.getWidth() / 5, midlet.backCImg
				.getHeight(), animFrame, 0, midlet.backCImg, g);

	}

	/**
	 * For frames 0..9, draws the vortex animation over the tileSpecial cells of rows marked in
	 * changeRows, and at frame 9 writes each row's state into those cells. Frames 10..14 only
	 * wait, and at 15 the sweep starts.
	 */
	public void drawChange(Graphics g) {
		if (changeFrame < 10) {
			for (int i = 1; i < rowCount - 1; i++) {
				if (changeRows[i] == 0)
					continue;
				for (int j = 1; j < colCount - 1; j++) {
					if (cells[i][j] == tileSpecial) {
						GameMidlet.drawFrame(j * cellSize - (midlet.vortexImg.getWidth() / 3 - cellSize) / 2, i * cellSize
								- (midlet.vortexImg.getHeight() - cellSize) / 2, midlet.vortexImg.getWidth() / 3, midlet.vortexImg.getHeight(), changeFrame % 3, 0,
								midlet.vortexImg, g);
						if (changeFrame == 9) {
							cells[i][j] = changeRows[i];
						}
					}
				}
			}
		}
		changeFrame++;
		if (changeFrame == 15) {
			changeFrame = 0;
			changing = false;
			disappearing = true;
			setDisappear_row();
		}
	}

	/**
	 * Shows a choose screen: the one-based number of midlet.selectedIndex in up to three digits,
	 * the map preview or wenImg for a locked entry, the touch buttons and the two arrows.
	 */
	public void drawChoice(Graphics g) {
		g.drawImage(midlet.barNumberImg, getWidth() / 2, 75, Graphics.HCENTER | Graphics.TOP);
		int barY = 0;
		if (this.getWidth() == 320) {
			barY = 95;
		} else {
			barY = 105;
		}
		// selectedIndex 11 shows 12: 12 / 10 = 1 is drawn left of centre, and 12 % 10 = 2 is drawn
		// at the centre.
		if (midlet.selectedIndex < 9) {
			GameMidlet.drawFrame((getWidth() - midlet.numberImg.getWidth() / 10) / 2, barY, midlet.numberImg.getWidth() / 10, midlet.numberImg.getHeight() / 2,
					midlet.selectedIndex + 1, 1, midlet.numberImg, g);
		} else if (midlet.selectedIndex >= 9 && midlet.selectedIndex < 99) {
			GameMidlet.drawFrame((getWidth() / 2 - midlet.numberImg.getWidth() / 10), barY, midlet.numberImg.getWidth() / 10, midlet.numberImg.getHeight() / 2,
					(midlet.selectedIndex + 1) / 10, 1, midlet.numberImg, g);
			GameMidlet.drawFrame(getWidth() / 2, barY, midlet.numberImg.getWidth() / 10, midlet.numberImg.getHeight() / 2, (midlet.selectedIndex + 1) % 10, 1,
					midlet.numberImg, g);
		} else if (midlet.selectedIndex >= 99) {
			GameMidlet.drawFrame((getWidth() - midlet.numberImg.getWidth() / 10) / 2 - midlet.numberImg.getWidth() / 10, barY, midlet.numberImg.getWidth() / 10,
					midlet.numberImg.getHeight() / 2, (midlet.selectedIndex + 1) / 100, 1, midlet.numberImg, g);
			GameMidlet.drawFrame((getWidth() - midlet.numberImg.getWidth() / 10) / 2, barY, midlet.numberImg.getWidth() / 10, midlet.numberImg.getHeight() / 2,
					(midlet.selectedIndex + 1) % 100 / 10, 1, midlet.numberImg, g);
			GameMidlet.drawFrame((getWidth() - midlet.numberImg.getWidth() / 10) / 2 + midlet.numberImg.getWidth() / 10, barY, midlet.numberImg.getWidth() / 10,
					midlet.numberImg.getHeight() / 2, (midlet.selectedIndex + 1) % 10, 1, midlet.numberImg, g);
		}

		// 手机触摸屏键盘
		drawTouchbutton(g, 1);

		// Mode 1 checks levelData and the other modes check levelStates.
		if ((midlet.gameMode == 1 && midlet.levelData[midlet.selectedIndex] == 1) || (midlet.gameMode != 1 && midlet.levelStates[midlet.selectedIndex] == 1)) {
			// The translation is reset to zero before and after, so the preview sits at offsetX,
			// offsetY whatever translation is already set.
			if (g.getTranslateX() != 0)
				g.translate(-g.getTranslateX(), 0);
			if (g.getTranslateY() != 0)
				g.translate(0, -g.getTranslateY());
			g.translate(offsetX, offsetY);
			paintMap(g);
			g.translate(-offsetX, -offsetY);
			if (g.getTranslateX() != 0)
				g.translate(-g.getTranslateX(), 0);
			if (g.getTranslateY() != 0)
				g.translate(0, -g.getTranslateY());
		} else {
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(midlet.wenImg, (getWidth() - midlet.wenImg.getWidth()) / 2, (getHeight() - midlet.wenImg.getHeight()) / 2, 0);
		}

		// The arrows are drawn at the edges, shifted inward by barOffset % 6 px.
		int arrowShift = barOffset % 6;
		GameMidlet.drawFrame(arrowShift, (getHeight() - midlet.chooseImg.getHeight()) / 2, midlet.chooseImg.getWidth() / 2, midlet.chooseImg.getHeight(), 0, 0,
				midlet.chooseImg, g);
		GameMidlet.drawFrame((getWidth() - midlet.chooseImg.getWidth() / 2 - arrowShift), (getHeight() - midlet.chooseImg.getHeight()) / 2, midlet.chooseImg.getWidth() / 2,
				midlet.chooseImg.getHeight(), 1, 0, midlet.chooseImg, g);
	}

	/**
	 * Animates the cursor and applies moves. A queued move takes three frames: the cell changes on
	 * the first, and the last closes the step, starting a vortex jump or dropping the path's last
	 * slot on a step back. Between moves the idle sprite is drawn, blinking once the cursor is
	 * idle.
	 */
	public void drawCursor(Graphics g) {
		if (midlet.cursorImg != null && midlet.shrinkImg != null) {
			if (moveQueued) {
				moveQueued = false;
				cursorFrames = 3;
				cursorMoving = true;
			}
			// The sprite is drawn cellSize / 2 left of and cellSize / 2 + 4 above the cell's
			// corner.
			int n = cellSize / 2;
			int m = cellSize / 2 + 4;
			// pushTimer counts from 5 to 0 and is decremented before the checks. The cursor jumps
			// to the other vortex at 3, and the jump ends at 0.
			if (pushHit && pushTimer > 0) {
				pushTimer--;
				if (pushTimer == 0) {
					pushHit = false;
					// 传送后若回到起始旋涡，则沿原路退回一步
					if (drawingOn && ((startMark > 0 && startMark < 10 && cursorCol == startCol && cursorRow == startRow) || (endMark > 0 && endMark < 10 && cursorCol == endCol && cursorRow == endRow))) {
						moveQueued = true;
						pathBackward = true;
						if (cursorCol == pathCells[0][pathLength - 1] && cursorRow > pathCells[1][pathLength - 1]) {
							moveDir = Canvas.UP;
							moveDx = 0;
							moveDy = 6;
						}
						if (cursorCol == pathCells[0][pathLength - 1] && cursorRow < pathCells[1][pathLength - 1]) {
							moveDir = Canvas.DOWN;
							moveDx = 0;
							moveDy = -6;
						}
						if (cursorCol > pathCells[0][pathLength - 1] && cursorRow == pathCells[1][pathLength - 1]) {
							moveDir = Canvas.LEFT;
							moveDx = 6;
							moveDy = -4;
						}
						if (cursorCol < pathCells[0][pathLength - 1] && cursorRow == pathCells[1][pathLength - 1]) {
							moveDir = Canvas.RIGHT;
							moveDx = -6;
							moveDy = -4;
						}
					}
				}
				// Entering one vortex puts the cursor on the other. The entry direction becomes
				// that vortex's mark unless the move was a return trip.
				if (pushTimer == 3) {
					if (cursorCol == startCol && cursorRow == startRow) {
						cursorCol = endCol;
						cursorRow = endRow;
						if (!pushedBack && drawingOn)
							startMark = moveDir;
					} else if (cursorCol == endCol && cursorRow == endRow) {
						cursorCol = startCol;
						cursorRow = startRow;
						if (!pushedBack && drawingOn)
							endMark = moveDir;
					}
				}
			} else if (cursorMoving) {
				cursorFrames--;
				if (cursorFrames >= 2) {
					GameMidlet.drawFrame(cursorCol * cellSize - n, cursorRow * cellSize - m, midlet.cursorImg.getWidth() / 4, midlet.cursorImg.getHeight(), 0, 0, midlet.cursorImg, g);
					switch (moveDir) {
					case Canvas.UP:
						cursorRow--;
						break;
					case Canvas.LEFT:
						cursorCol--;
						break;
					case Canvas.RIGHT:
						cursorCol++;
						break;
					case Canvas.DOWN:
						cursorRow++;
						break;
					}
					// While drawing, a forward step appends the new cell. A step into a vortex
					// adds nothing and instead records the slot before the jump in pathIndex.
					if (!pathBackward && drawingOn) {
						if (!pushHit) {
							pathLength++;
							pathCells[0][pathLength] = (byte) cursorCol;
							pathCells[1][pathLength] = (byte) cursorRow;
							System.out.println("drawCursor1");
						} else {
							if (!pushedBack) {
								pathIndex = pathLength;
							}
						}
					}
				} else if (cursorFrames > 0) {
					if (moveDir == Canvas.DOWN || moveDir == Canvas.UP) {
						GameMidlet.drawFrame(cursorCol * cellSize - n, cursorRow * cellSize - m, midlet.cursorImg.getWidth() / 4, midlet.cursorImg.getHeight(), 1, 0, midlet.cursorImg, g);
					} else if (moveDir == Canvas.LEFT || moveDir == Canvas.RIGHT) {
						GameMidlet.drawFrame(cursorCol * cellSize - n, cursorRow * cellSize - m, midlet.cursorImg.getWidth() / 4, midlet.cursorImg.getHeight(), 2, 0, midlet.cursorImg, g);
					}
				} else if (cursorFrames == 0) {
					cursorMoving = false;
					if (moveDir == Canvas.DOWN || moveDir == Canvas.UP) {
						GameMidlet.drawFrame(cursorCol * cellSize - n, cursorRow * cellSize - m, midlet.cursorImg.getWidth() / 4, midlet.cursorImg.getHeight(), 1, 0, midlet.cursorImg, g);
					} else if (moveDir == Canvas.LEFT || moveDir == Canvas.RIGHT) {
						GameMidlet.drawFrame(cursorCol * cellSize - n, cursorRow * cellSize - m, midlet.cursorImg.getWidth() / 4, midlet.cursorImg.getHeight(), 2, 0, midlet.cursorImg, g);
					}
					if (pushHit) {
						pushTimer = 5;
					}
					if (pathBackward && drawingOn) {
						pathCells[0][pathLength] = -1;
						pathCells[1][pathLength] = -1;
						pathLength--;
						pathBackward = false;
						System.out.println("drawCursor2");
					}
					// A completed return trip through a vortex clears both marks and pathIndex.
					if (pushedBack && !pushHit && drawingOn) {
						pushedBack = false;
						startMark = 0;
						endMark = 0;
						pathIndex = -1;
					}
				}
			} else {
				// Draws the normal frame unless idle blinking is on and blinkTicks is 2 or 3, in
				// which case frame 3 is drawn instead.
				if (blinkTicks != 2 && blinkTicks != 3 && idleBlink || !idleBlink)
					GameMidlet.drawFrame(cursorCol * cellSize - n, cursorRow * cellSize - m, midlet.cursorImg.getWidth() / 4, midlet.cursorImg.getHeight(), 0, 0, midlet.cursorImg, g);
				if ((blinkTicks == 2 || blinkTicks == 3) && idleBlink) {
					GameMidlet.drawFrame(cursorCol * cellSize - n, cursorRow * cellSize - m, midlet.cursorImg.getWidth() / 4, midlet.cursorImg.getHeight(), 3, 0, midlet.cursorImg, g);
				}
			}
		}
	}

	/**
	 * Sweeps the rows named in disappearRows, saving and blanking their flippable tiles. k = j −
	 * colCount + 2 + disappearFrame is a column's frame in a right-to-left wave. For colCount 8,
	 * column 6 plays k 0..4 at frames 0..4 and column 1 plays it at frames 5..9, while columns not
	 * yet reached still show their old tile. The sweep ends when disappearFrame reaches colCount +
	 * 3.
	 */
	public void drawDisappear(Graphics g) {
		for (int i = 0; i < rowCount; i++) {
			if (disappearRows[i] != 0) {
				for (int j = 1; j < colCount - 1; j++) {
					if (cells[i][j] == tileLeftPipe || cells[i][j] == tileRightPipe || cells[i][j] == tileBlock || cells[i][j] == tileMarker) {
						disappearCells[i][j] = cells[i][j];
						cells[i][j] = tileBlank;
					}
					int k = j - colCount + 2 + disappearFrame;
					int r = 0;
					if (disappearCells[i][j] == tileLeftPipe || disappearCells[i][j] == tileBlock) {
						r = 1;
					} else if (disappearCells[i][j] == tileRightPipe || disappearCells[i][j] == tileMarker) {
						r = 2;
					}
					if (k >= 0 && k < 5) {
						g.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
						// Uses turnImg column 4 − k in row r: row 1 for a left pipe or block, row
						// 2 for a right pipe or marker. disappearImg adds frame k + 2 on top.
						g.drawImage(midlet.turnImg, j * cellSize - cellSize * 4 + k * cellSize, i * cellSize - r * cellSize, Graphics.LEFT | Graphics.TOP);
						GameMidlet.drawFrame(j * cellSize, i * cellSize, midlet.disappearImg.getWidth() / 9, midlet.disappearImg.getHeight(), k + 2, 0,
								midlet.disappearImg, g);
					} else if (k < 0) {
						g.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
						g.drawImage(midlet.turnImg, j * cellSize - cellSize * 4, i * cellSize - r * cellSize, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		disappearFrame++;
		if (disappearFrame == colCount + 3) {
			disappearFrame = 0;
			disappearing = false;
			// Final sweep: any interior cell that is not blank is a loss. Otherwise the round is a
			// win once row rowCount − 2 has been checked.
			if (disappearAgain) {
				disappearAgain = false;
				for (int i = 1; i < rowCount - 1; i++) {

					for (int j = 1; j < colCount - 1; j++) {
						if (cells[i][j] != tileBlank) {
							lost = true;
							System.out.println("lost-----------");
							this.midlet.pauseSound();
							break;
						}
					}
					if (lost)
						break;
					if (i == rowCount - 2) {
						won = true;
						// A level-list win unlocks the next level, if there is one, and saves.
						// levelData is set to the same array object as levelStates, not to a copy.
						if (this.midlet.gameMode == 1) {
							if (this.midlet.selectedIndex + 1 < this.midlet.levelStates.length
									&& this.midlet.levelStates[this.midlet.selectedIndex + 1] == 0)
								this.midlet.levelStates[this.midlet.selectedIndex + 1] = 1;
							this.midlet.levelData = this.midlet.levelStates;
							this.midlet.saveLevelData();
							System.out.println("MainCanvas.drawDisappear()" + this.midlet.levelStates.length);
						}
						this.midlet.pauseSound();
						System.out.println("win------------");
					}
				}
				if (this.midlet.gameMode == 3) {
					if (this.midlet.selectedIndex < this.midlet.levelStates.length) {
						// 每剩一行未消除，加罚一分钟
						int rowsLeft = 0;
						for (int i = 1; i < rowCount - 1; i++) {

							for (int j = 1; j < colCount - 1; j++) {
								if (cells[i][j] != tileBlank) {
									rowsLeft++;
									break;
								}
							}
						}
						if (rowsLeft != 0)
							System.out.println("YOU would be pub---");
						System.out.println("tmp == " + rowsLeft);
						// Adds 60 000 ms per row, so two rows left add 120 000 ms.
						penaltyMillis += rowsLeft * 60 * 1000;
						unfinishedRows = rowsLeft;
					}
				}
			} else {
				// Ordinary sweep: hands over to detectFall and clears the row marks.
				fallPending = true;
				for (int i = 0; i < rowCount; i++) {
					if (disappearRows[i] == tileBlock || disappearRows[i] == tileMarker) {
						for (int j = 0; j < colCount; j++) {
							if (disappearCells[i][j] == tileBlock || disappearCells[i][j] == tileMarker) {
								disappearCells[i][j] = tileBlank;
							}
						}
					}
					disappearRows[i] = 0;
				}
			}
		}
	}

	/**
	 * Draws a black screen with the loading picture and seven tiles from turnFrames, a 5 × 4 sheet
	 * whose frames come from midlet.loadingFrames.
	 */
	public void drawLoading(Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(midlet.loadingImg, 0, 0, Graphics.LEFT | Graphics.TOP);
		for (int i = 0; i < 7; i++)
			GameMidlet.drawFrame((getWidth() - midlet.turnFrames.getWidth() / 5 * 7) / 2 + midlet.turnFrames.getWidth() * i / 5, midlet.loadingImg.getHeight()
					/ 2 + getWidth() / 19, midlet.turnFrames.getWidth() / 5, midlet.turnFrames.getHeight() / 4, midlet.loadingFrames[0][i],
					midlet.loadingFrames[1][i], midlet.turnFrames, g);
	}

	/**
	 * Draws each path slot from pathImg, picking the piece by where its neighbours lie. The clip
	 * is one cell, and the image is shifted so the wanted column and row fall into it. Each
	 * pattern needs the slot to share a row or column with its neighbours, so the slot next to -1,
	 * which is the cursor's own cell, and the unused slots draw nothing.
	 */
	public void drawPath(Graphics g) {
		byte savedCol = -1;
		byte savedRow = -1;
		for (int i = 0; i < pathCells[0].length; i++) {
			// 穿过旋涡时临时把相邻路径点替换为旋涡位置，绘制后再还原
			if (pathIndex == i) {
				savedCol = pathCells[0][i + 1];
				savedRow = pathCells[1][i + 1];
				if (startMark > 0 && startMark < 10) {
					pathCells[0][i + 1] = (byte) startCol;
					pathCells[1][i + 1] = (byte) startRow;
					System.out.println("draPath1");
				} else if (endMark > 0 && endMark < 10) {
					pathCells[0][i + 1] = (byte) endCol;
					pathCells[1][i + 1] = (byte) endRow;
					System.out.println("draPath2");
				}
			} else if (pathIndex + 1 == i && i > 0) {
				savedCol = pathCells[0][i - 1];
				savedRow = pathCells[1][i - 1];
				if (startMark > 10) {
					pathCells[0][i - 1] = (byte) startCol;
					pathCells[1][i - 1] = (byte) startRow;
					System.out.println("draPath3");
				} else if (endMark > 10) {
					pathCells[0][i - 1] = (byte) endCol;
					pathCells[1][i - 1] = (byte) endRow;
					System.out.println("draPath4");
				}
			}
			if (i == 0) {
				if (pathCells[0][i + 1] != -1 && pathCells[0][i + 1] != -1) {
					// Start cap: with the next slot above, pathImg column 2 of the top row is
					// used; below gives column 0, left gives column 1 and right gives column 3.
					if (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] > pathCells[1][i + 1]) {
						g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
						g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize - cellSize * 2, pathCells[1][i] * cellSize, Graphics.LEFT | Graphics.TOP);
					}
					if (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] < pathCells[1][i + 1]) {
						g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
						g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, Graphics.LEFT | Graphics.TOP);
					}
					if (pathCells[0][i] > pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1]) {
						g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
						g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize - cellSize, pathCells[1][i] * cellSize, Graphics.LEFT | Graphics.TOP);
					}
					if (pathCells[0][i] < pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1]) {
						g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
						g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize - cellSize * 3, pathCells[1][i] * cellSize, Graphics.LEFT | Graphics.TOP);
					}
				}
			} else if (i > 0 && i + 1 < pathCells[0].length) {
				// Middle slots use row 1 of pathImg for the four corners (columns 0..3), and row 2
				// for straights: column 0 for vertical and column 1 for horizontal.
				if ((pathCells[0][i - 1] < pathCells[0][i] && pathCells[1][i - 1] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] < pathCells[1][i + 1])
						|| (pathCells[0][i - 1] == pathCells[0][i] && pathCells[1][i - 1] > pathCells[1][i])
						&& (pathCells[0][i] > pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1])) {
					g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize - cellSize * 2, pathCells[1][i] * cellSize - cellSize, Graphics.LEFT | Graphics.TOP);
				}
				if ((pathCells[0][i - 1] == pathCells[0][i] && pathCells[1][i - 1] > pathCells[1][i])
						&& (pathCells[0][i] < pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1])
						|| (pathCells[0][i - 1] > pathCells[0][i] && pathCells[1][i - 1] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] < pathCells[1][i + 1])) {
					g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize - cellSize, pathCells[1][i] * cellSize - cellSize, Graphics.LEFT | Graphics.TOP);
				}
				if ((pathCells[0][i - 1] == pathCells[0][i] && pathCells[1][i - 1] < pathCells[1][i])
						&& (pathCells[0][i] < pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1])
						|| (pathCells[0][i - 1] > pathCells[0][i] && pathCells[1][i - 1] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] > pathCells[1][i + 1])) {
					g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize, pathCells[1][i] * cellSize - cellSize, Graphics.LEFT | Graphics.TOP);

				}
				if ((pathCells[0][i - 1] == pathCells[0][i] && pathCells[1][i - 1] < pathCells[1][i])
						&& (pathCells[0][i] > pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1])
						|| (pathCells[0][i - 1] < pathCells[0][i] && pathCells[1][i - 1] == pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] > pathCells[1][i + 1])) {
					g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize - cellSize * 3, pathCells[1][i] * cellSize - cellSize, Graphics.LEFT | Graphics.TOP);

				}
				if ((pathCells[0][i - 1] == pathCells[0][i] && pathCells[1][i - 1] < pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] < pathCells[1][i + 1])
						|| (pathCells[0][i - 1] == pathCells[0][i] && pathCells[1][i - 1] > pathCells[1][i])
						&& (pathCells[0][i] == pathCells[0][i + 1] && pathCells[1][i] > pathCells[1][i + 1])) {
					g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize, pathCells[1][i] * cellSize - cellSize * 2, Graphics.LEFT | Graphics.TOP);

				}
				if ((pathCells[0][i - 1] < pathCells[0][i] && pathCells[1][i - 1] == pathCells[1][i])
						&& (pathCells[0][i] < pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1])
						|| (pathCells[0][i - 1] > pathCells[0][i] && pathCells[1][i - 1] == pathCells[1][i])
						&& (pathCells[0][i] > pathCells[0][i + 1] && pathCells[1][i] == pathCells[1][i + 1])) {
					g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
					g.drawImage(midlet.pathImg, pathCells[0][i] * cellSize - cellSize, pathCells[1][i] * cellSize - cellSize * 2, Graphics.LEFT | Graphics.TOP);
				}
			}

			if (pathIndex == i) {
				pathCells[0][i + 1] = savedCol;
				pathCells[1][i + 1] = savedRow;
			} else if (pathIndex + 1 == i && i > 0) {
				pathCells[0][i - 1] = savedCol;
				pathCells[1][i - 1] = savedRow;
			}
		}
	}

	/**
	 * Draws the pay screen: black background, the payTexts lines, the two soft-key labels and the
	 * touch buttons.
	 */
	public void drawPay(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255); // 设置颜色,白色.
		for (int i = 0; i < payTexts.length; i++) {
			g.drawString(payTexts[i], 0, getWidth() / 2 + i * 30, 0);
		}
		g.drawString("确定", 5, getHeight() - 5, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("返回", getWidth() - 5, getHeight() - 5, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawImage(midlet.backAImg, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawTouchbutton(g, 1);

	}

	/**
	 * Slides the tip pictures. While tipSliding is set, both pictures move 32 px left per frame;
	 * when the incoming one reaches x 0 the positions reset and tipIndex moves to the next pair.
	 */
	public void drawTip(Graphics g) {
		g.setClip(0, 0, getWidth(), getHeight());
		switch (tipState) {
		case 0:
			switch (tipIndex) {
			case 0:
				g.drawImage(midlet.tip1Img, tipX1, (getHeight() - midlet.tip1Img.getHeight()) / 2, 0);
				g.drawImage(midlet.tip2Img, tipX2, (getHeight() - midlet.tip1Img.getHeight()) / 2, 0);
				break;
			case 1:
				g.drawImage(midlet.tip2Img, tipX1, (getHeight() - midlet.tip1Img.getHeight()) / 2, 0);
				g.drawImage(midlet.tip3Img, tipX2, (getHeight() - midlet.tip1Img.getHeight()) / 2, 0);
				break;
			case 2:
				g.drawImage(midlet.tip3Img, tipX1, (getHeight() - midlet.tip1Img.getHeight()) / 2, 0);
				g.drawImage(midlet.tip4Img, tipX2, (getHeight() - midlet.tip1Img.getHeight()) / 2, 0);
				break;
			case 3:
				g.drawImage(midlet.tip4Img, tipX1, (getHeight() - midlet.tip1Img.getHeight()) / 2, 0);
				break;
			}
			// After the fourth picture, tipState becomes 1 and midlet.setCanvas is called with the
			// save-mark string.
			if (tipIndex > 3) {
				tipState = 1;
				midlet.setCanvas(this.midlet, this, "保存标记");
			} else if (tipSliding) {
				tipX1 = tipX1 - 32;
				tipX2 = tipX2 - 32;
				if (tipX2 <= 0) {
					tipX2 = getWidth();
					tipX1 = (getWidth() - midlet.tip1Img.getWidth()) / 2;
					tipIndex++;
					tipSliding = false;
				}
			}
			break;
		}
	}

	/**
	 * Type 0 draws three buttons for play screens, and type 1 draws only the outer two.
	 */
	public void drawTouchbutton(Graphics g, int type) {
		if (type == 0) {
			GameMidlet.drawFrame(0, getHeight() - midlet.touchButtonImg.getHeight(), midlet.touchButtonImg.getWidth() / 3, midlet.touchButtonImg.getHeight(), 2,
					0, midlet.touchButtonImg, g);
			GameMidlet.drawFrame((getWidth() - midlet.touchButtonImg.getWidth() / 3) / 2, getHeight() - midlet.touchButtonImg.getHeight(), midlet.touchButtonImg
					.getWidth() / 3, midlet.touchButtonImg.getHeight(), 1, 0, midlet.touchButtonImg, g);
			GameMidlet.drawFrame(getWidth() - midlet.touchButtonImg.getWidth() / 3, getHeight() - midlet.touchButtonImg.getHeight(), midlet.touchButtonImg
					.getWidth() / 3, midlet.touchButtonImg.getHeight(), 0, 0, midlet.touchButtonImg, g);
		} else if (type == 1) {
			GameMidlet.drawFrame(0, getHeight() - midlet.touchButtonImg.getHeight(), midlet.touchButtonImg.getWidth() / 3, midlet.touchButtonImg.getHeight(), 2,
					0, midlet.touchButtonImg, g);
			GameMidlet.drawFrame(getWidth() - midlet.touchButtonImg.getWidth() / 3, getHeight() - midlet.touchButtonImg.getHeight(), midlet.touchButtonImg
					.getWidth() / 3, midlet.touchButtonImg.getHeight(), 0, 0, midlet.touchButtonImg, g);
		}
	}

	/**
	 * Flip animation. Over five frames each saved tile steps through turnImg columns: a left pipe
	 * from 4 down to 0 and a right pipe from 0 up to 4, with blocks and markers doing the same in
	 * row 3. Then each tile is written as its partner. With special tiles, rows whose pipes now
	 * all match go to drawChange; otherwise the sweep starts.
	 */
	public void drawTurn(Graphics g) {
		for (int i = 0; i < rowCount * colCount; i++) {
			if (turnCells[i] == 0)
				continue;
			switch (turnCells[i]) {
			case tileLeftPipe:
				g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
				g.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - cellSize * 4 + turnFrame * cellSize, pathCells[1][i] * cellSize,
						Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 176, 204);
				break;
			case tileRightPipe:
				g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
				g.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - turnFrame * cellSize, pathCells[1][i] * cellSize, Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 176, 204);
				break;
			case tileBlock:
				g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
				g.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - cellSize * 4 + turnFrame * cellSize, pathCells[1][i] * cellSize - cellSize * 3,
						Graphics.LEFT | Graphics.TOP);
				g.setClip(0, 0, 176, 204);
				break;
			case tileMarker:
				g.setClip(pathCells[0][i] * cellSize, pathCells[1][i] * cellSize, cellSize, cellSize);
				g.drawImage(midlet.turnImg, pathCells[0][i] * cellSize - turnFrame * cellSize, pathCells[1][i] * cellSize - cellSize * 3, Graphics.LEFT
						| Graphics.TOP);
				g.setClip(0, 0, 176, 204);
				break;
			}
		}
		turnFrame++;
		if (turnFrame == 5) {
			turning = false;
			turnFrame = 0;
			for (int i = 0; i < rowCount * colCount; i++) {
				if (turnCells[i] != 0) {
					if (turnCells[i] == tileLeftPipe) {
						cells[pathCells[1][i]][pathCells[0][i]] = tileRightPipe;
					} else if (turnCells[i] == tileRightPipe) {
						cells[pathCells[1][i]][pathCells[0][i]] = tileLeftPipe;
					} else if (turnCells[i] == tileBlock) {
						cells[pathCells[1][i]][pathCells[0][i]] = tileMarker;
					} else if (turnCells[i] == tileMarker) {
						cells[pathCells[1][i]][pathCells[0][i]] = tileBlock;
					}
				}
			}
			if (hasSpecial) {
				// A row qualifies when no pipe in columns 1..colCount − 2 differs from its first
				// pipe, and other tiles are ignored. Its first pipe must come before the last
				// interior column.
				for (int i = 1; i < rowCount - 1; i++) {
					byte n = 0;
					for (int j = 1; j < colCount - 1; j++) {
						if (n == 0) {
							if (cells[i][j] == tileLeftPipe || cells[i][j] == tileRightPipe) {
								n = cells[i][j];
							}
						} else {
							if (cells[i][j] == tileLeftPipe || cells[i][j] == tileRightPipe) {
								if (cells[i][j] != n) {
									break;
								}
							}
							if (j == colCount - 2) {
								changeRows[i] = n;
								changing = true;
							}
						}
					}
				}
				if (changing) {
					return;
				}
			}
			disappearing = true;
			setDisappear_row();
		}
	}

	/**
	 * Reads data<mapNumber>.txt from the app assets into cells[row][col], one character per cell,
	 * and records the start ('3') and end ('4') vortex positions. hasSpecial is reset first, so it
	 * reflects only this map.
	 */
	public void getMapData() {
		hasSpecial = false;
		InputStream map = null;
		try {
			map = J2MEProxy.instance.getAssets().open("data" + Integer.toString(this.midlet.mapNumber) + ".txt");
		} catch (Exception e) {
			System.out.println("No data");
		}
		int x = 0;
		int y = 0;
		try {
			int read;
			// Each digit advances x. A newline moves to the next row and sets colCount to that
			// line's character count minus one, so the last character before each newline is not
			// counted. rowCount ends as the number of newlines plus one.
			while ((read = map.read()) != -1) {
				switch (read) {
				case '0':
					cells[y][x++] = tileBlank;
					break;
				case '1':
					cells[y][x++] = tileFloor;
					break;
				case '2':
					cells[y][x++] = tileWall;
					break;
				case '3':
					cells[y][x] = tileStartMark;
					startCol = x;
					startRow = y;
					x++;
					break;
				case '4':
					cells[y][x] = tileEndMark;
					endCol = x;
					endRow = y;
					x++;
					break;
				case '5':
					cells[y][x++] = tileLeftPipe;
					break;
				case '6':
					cells[y][x++] = tileRightPipe;
					break;
				case '7':
					cells[y][x++] = tileSpecial;
					hasSpecial = true;
					break;
				case '8':
					cells[y][x++] = tileBlock;
					break;
				case '9':
					cells[y][x++] = tileMarker;
					break;
				case '\n':
					y++;
					colCount = x - 1;
					x = 0;
					break;
				default:
					cells[y][x++] = tileNone;
					break;
				}
			}
			map.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Data_ERROR");
		}
		y++;
		rowCount = y;
		System.out.println("maxi == " + rowCount);
	}

	public boolean canEnter(int newCol, int newRow, int dirCode) {
		// Returns true when the cursor may enter the cell. It has side effects: it may set
		// pathBackward, pushHit, pushedBack and the vortex marks, and callers get these even when
		// they only test a cell.
		if (newCol < 0 || newRow < 0 || newCol >= colCount || newRow >= rowCount) {
			return false;
		}
		// Once the path has a step, a cell already on it may be entered only if it is the slot
		// before the cursor, which makes the move a step back.
		if (pathLength > 0) {
			for (int i = 0; i < rowCount * colCount; i++) {
				if (pathCells[0][i] == newCol && pathCells[1][i] == newRow) {
					if (pathCells[0][pathLength - 1] == newCol && pathCells[1][pathLength - 1] == newRow) {
						pathBackward = true;
						return true;
					} else {
						return false;
					}
				}
			}
		}
		if (cells[newRow][newCol] == tileStartMark) {
			if (startMark == 0) {
				pushHit = true;
				if (drawingOn)
					startMark = dirCode;
				return true;
			} else if (startMark - 10 == 7 - dirCode) {
				pushHit = true;
				pushedBack = true;
				return true;
			}
		}
		if (cells[newRow][newCol] == tileEndMark) {
			if (endMark == 0) {
				pushHit = true;
				if (drawingOn)
					endMark = dirCode;
				return true;
			} else if (endMark - 10 == 7 - dirCode) {
				pushHit = true;
				pushedBack = true;
				return true;
			}
		}
		// Floor, both flippable pairs, special and blank cells can be entered. Walls and tileNone
		// cannot.
		return (cells[newRow][newCol] == tileFloor || cells[newRow][newCol] == tileLeftPipe || cells[newRow][newCol] == tileRightPipe
				|| cells[newRow][newCol] == tileSpecial || cells[newRow][newCol] == tileBlock || cells[newRow][newCol] == tileMarker || cells[newRow][newCol] == tileBlank);
	}

	/**
	 * Clears the idle blink, maps the key, and sends it to the soft-key handling or to the mode's
	 * handler.
	 */
	@Override
	public void keyPressed(int kbdKey) {
		lastKey = kbdKey;
		idleBlink = false;
		blinkTicks = 0;
		int key = myGetGameAction(kbdKey);
		// On play screens the left soft key opens the pause menu, but only while no animation is
		// running and before a win or loss. On menu screens it queues handleFire through isloading.
		if (key == 90000001) {// 左软键
			viewPhase = 0;
			if (midlet.gameMode == 2) {
				if (menuScreen == 5) {
					if (!turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing)
						menuOpen = true;
					return;
				} else
					isloading = true;
			} else if (midlet.gameMode == 4) {
				// Editor validation in state 7: in each interior row the first pipe sets n, and
				// after it each cell must equal n or be special, anything else being a mismatch. A
				// row that reaches its last interior column without a mismatch, including one with
				// no pipe at all, raises wrongShown; if no row does, solvedShown is set.
				if (editState == 7) {
					for (int i = 1; i < rowCount - 1; i++) {
						byte n = 0;
						for (int j = 1; j < colCount - 1; j++) {
							if (n == 0) {
								if (cells[i][j] == tileLeftPipe || cells[i][j] == tileRightPipe) {
									n = cells[i][j];
								}
							} else {
								if (n == cells[i][j] || cells[i][j] == tileSpecial) {
								} else {
									break;
								}
							}
							if (j == colCount - 2) {
								System.out.println("wrong---------------");
								// 错误
								wrongShown = true;
							}
						}
						if (wrongShown)
							break;
					}
					if (!wrongShown)
						solvedShown = true;
					return;
				} else if (editState == 9) {
					if (!turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing)
						menuOpen = true;
					return;
				} else
					isloading = true;
			}
			if (midlet.gameMode == 1) {
				if (levelScreen == 1) {
					if (!turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing)
						menuOpen = true;
				} else {
					isloading = true;
				}
			} else if (midlet.gameMode == 3) {
				if (!turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing)
					menuOpen = true;
			}
		} else if (key == 90000002) { // 右软键
			rightSoftPending = true;
		} else {
			// Keys other than the soft keys go to the current mode.
			switch (midlet.gameMode) {
			case 1:
				if (levelScreen == 0) {
					switch (key) {
					// Level list: LEFT and RIGHT wrap around and preview unlocked levels.
					case Canvas.LEFT:
						mapHidden = true;
						midlet.selectedIndex--;
						if (midlet.selectedIndex < 0) {
							midlet.selectedIndex = midlet.levelStates.length - 1;
						}
						if (midlet.levelStates[midlet.selectedIndex] == 1) {
							midlet.mapNumber = midlet.selectedIndex + 1;
							getMapData();
							offsetX = (getWidth() - (colCount) * cellSize) / 2;
							offsetY = (getHeight() - (rowCount) * cellSize) / 2;
						}

						mapHidden = false;
						break;
					case Canvas.RIGHT:
						mapHidden = true;
						midlet.selectedIndex++;
						if (midlet.selectedIndex > midlet.levelStates.length - 1) {
							midlet.selectedIndex = 0;
						}
						if (midlet.levelStates[midlet.selectedIndex] == 1) {
							midlet.mapNumber = midlet.selectedIndex + 1;
							getMapData();
							offsetX = (getWidth() - (colCount) * cellSize) / 2;
							offsetY = (getHeight() - (rowCount) * cellSize) / 2;
						}

						mapHidden = false;
						break;
					case Canvas.FIRE:
						// The first level opens whenever chosen, and other levels need levelData
						// 1. A locked level instead gets a dialog whose three buttons share one
						// UnlockDialogListener built with this canvas and the dialog.
						if (midlet.selectedIndex > 0) { // 第一个关卡除外
							if (this.midlet.levelData[midlet.selectedIndex] == 1) { // 如果所选关卡已开启
								isloading = true;
							} else {
								AlertDialog ad = new AlertDialog.Builder(J2MEProxy.instance).create();
								ad.setTitle("提示");
								if (YoumiPointsManager.queryPoints(J2MEProxy.instance) > 0)
									GameMidlet.gold = YoumiPointsManager.queryPoints(J2MEProxy.instance);
								System.out.println("MainCanvas.keyPressed()" + "midlet.gold=" + GameMidlet.gold);
								ad.setMessage("您前一关卡未完成，如果您要开启当前关卡，可以完成前一关卡或使用10金币来开启。当前拥有金币：" + GameMidlet.gold + "个，金币可以通过完成任务免费获取！");
								UnlockDialogListener listener = new UnlockDialogListener(this, ad);
								ad.setButton("免费获取金币", listener);
								ad.setButton2("返回", listener);
								ad.setButton3("使用金币", listener);
								ad.show();
							}
						} else {
							isloading = true;
						}
						break;
					}
				} else if (levelScreen == 1) {
					// The pause menu has three items (0..2). FIRE only flags confirmPending, and
					// applyMenuChoice applies the choice later.
					if (menuOpen) {
						switch (key) {
						case Canvas.UP:
							menuChoice--;
							if (menuChoice < 0) {
								menuChoice = 0;
							}
							break;
						case Canvas.DOWN:
							menuChoice++;
							if (menuChoice > 2) {
								menuChoice = 2;
							}
							break;
						case Canvas.FIRE:
							confirmPending = true;
							break;
						}
					} else {
						handlePlayKey(key);
					}
				} else if (levelScreen == 99) {
					// On the pay screen, # or * returns to the level list.
					switch (key) {
					case Canvas.KEY_POUND:
					case Canvas.KEY_STAR:
						levelScreen = 0;
						break;
					}
				}
				break;
			case 2:
				if (menuOpen) {
					switch (key) {
					case Canvas.UP:
						menuChoice--;
						if (menuChoice < 0) {
							menuChoice = 0;
						}
						break;
					case Canvas.DOWN:
						menuChoice++;
						if (menuChoice > 2) {
							menuChoice = 2;
						}
						break;
					case Canvas.FIRE:
						confirmPending = true;
						break;
					}
				} else {
					handleTeachKey(key);
				}
				break;
			case 3:
				if (menuOpen) {
					switch (key) {
					case Canvas.UP:
						menuChoice--;
						if (menuChoice < 0) {
							menuChoice = 0;
						}
						break;
					case Canvas.DOWN:
						menuChoice++;
						// The timed mode's pause menu has only two items.
						if (menuChoice > 1) {
							menuChoice = 1;
						}
						break;
					case Canvas.FIRE:
						confirmPending = true;
						break;
					}
				} else {
					handlePlayKey(key);
				}
				break;
			case 4:
				if (editState == 9) {
					if (menuOpen) {
						switch (key) {
						case Canvas.UP:
							menuChoice--;
							if (menuChoice < 0) {
								menuChoice = 0;
							}
							break;
						case Canvas.DOWN:
							menuChoice++;
							if (menuChoice > 2) {
								menuChoice = 2;
							}
							break;
						case Canvas.FIRE:
							confirmPending = true;
							break;
						}
					} else {
						handlePlayKey(key);
					}
				} else {
					handleEditKey(key);
				}
				break;
			}
		}
	}

	@Override
	public void keyReleased(int keyCode) {

	}

	/**
	 * Carries out the pause-menu choice flagged by confirmPending. Item 0 closes the menu and
	 * resumes sound, item 2 leaves for the main menu, and item 1 depends on the mode.
	 */
	public void applyMenuChoice() {
		switch (midlet.gameMode) {
		case 1:
			switch (levelScreen) {
			case 1:
				if (menuOpen) {
					menuOpen = false;
					switch (menuChoice) {
					case 0:
						menuOpen = false;
						midlet.playSound();
						break;
					case 1:// 重新开始
						// Item 1 leaves play for the level list, reloading the current map in
						// small cells with topic 1.
						bgFrame = 0;
						levelScreen = 0;
						scrollX = 0;
						scrollY = 0;
						cellSize = cellSizeSmall;
						getMapData();
						allocateRoundData();
						resetRound();
						midlet.topicId = 1;
						midlet.loadSmallCellImg();
						midlet.loadTopic();
						offsetX = (getWidth() - (colCount) * cellSize) / 2;
						offsetY = (getHeight() - (rowCount) * cellSize) / 2;

						menuChoice = 0;
						break;
					case 2:
						midlet.setCanvas(this.midlet, this, "返回主菜单");
						break;
					}
				}
				break;
			}
			break;
		case 2:
			if (menuOpen) {
				menuOpen = false;
				switch (menuChoice) {
				case 0:
					menuOpen = false;
					midlet.playSound();
					break;
				case 1:
					// In mode 2, item 1 returns to the practice list with the current practice map
					// previewed.
					menuScreen = 4;
					midlet.loadSmallCellImg();
					midlet.mapNumber = midlet.selectedIndex + 101;
					getMapData();
					cellSize = cellSizeSmall;
					resetRound();
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					break;
				case 2:
					midlet.setCanvas(this.midlet, this, "返回主菜单");
					break;
				}
			}
			break;
		case 3:
			if (menuOpen) {
				menuOpen = false;
				switch (menuChoice) {
				case 0:
					menuOpen = false;
					midlet.playSound();
					break;
				case 1:
					// In timed mode, item 1 stops the ticker before leaving.
					stopTimer();
					midlet.setCanvas(this.midlet, this, "返回主菜单");
					break;
				}
			}
			break;
		case 4:
			if (editState == 9) {

				if (menuOpen) {
					menuOpen = false;
					switch (menuChoice) {
					case 0:
						menuOpen = false;
						midlet.playSound();
						break;
					case 1:// 重新开始
						// In the editor, item 1 returns to the play slot list with the slot's
						// saved grid.
						editState = 5;
						midlet.loadSmallCellImg();
						cellSize = cellSizeSmall;
						for (int i = 0; i < 15; i++) {
							for (int j = 0; j < 15; j++) {
								cells[i][j] = this.midlet.puzzleData[savedIndex][i][j];
							}
						}
						offsetX = (getWidth() - (colCount) * cellSize) / 2;
						offsetY = (getHeight() - (rowCount) * cellSize) / 2;
						break;
					case 2:
						midlet.setCanvas(this.midlet, this, "返回主菜单");
						break;
					}
				}
			}
			break;
		}
	}

	public int myGetGameAction(int keyCode) { // 左软键返回90000001，右软键返回90000002
		// Key codes 22, −22 and −6 count as left soft, and 21, −21 and −7 as right soft. Anything
		// else goes through getGameAction, which gives 0 for keys with no game action.
		if (keyCode == 22 || keyCode == -22 || keyCode == -6) {
			return 90000001;
		} else if (keyCode == 21 || keyCode == -21 || keyCode == -7) {
			return 90000002;
		}
		return getGameAction(keyCode);
	}

	/**
	 * Shows the loading screen while a deferred step is pending. Otherwise it draws the mode's
	 * screen and, over it, the pause menu, pausing sound while the menu is open.
	 */
	@Override
	public void paint(Graphics g) {
		if (isloading || exiting || confirmPending) {
			drawLoading(g);
		} else {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			switch (midlet.gameMode) {
			case 1:
				if (levelScreen == 0) {
					if (!isloading) {
						g.drawImage(midlet.editBackImg, 0, 0, Graphics.LEFT | Graphics.TOP);
						drawChoice(g);
					} else {
						drawLoading(g);
					}
				} else if (levelScreen == 1) {
					if (isloading) {
						drawLoading(g);
					} else {
						paintPuzMode(g);
					}
				} else if (levelScreen == 99) {
					drawPay(g);
				}
				break;
			case 2:
				paintTeachMode(g);
				break;
			case 3:
				// Timed mode measures from startMillis on every paint; penalties are kept
				// separately in penaltyMillis.
				elapsedMillis = System.currentTimeMillis() - startMillis;
				paintPuzMode(g);
				break;
			case 4:
				paintEditMode(g);
				break;
			}

			if (menuOpen) {
				midlet.pauseSound();
				if (midlet.gameMode != 3) {
					g.setClip(0, 0, getWidth(), getHeight());
					g.drawImage(midlet.menuImg, (getWidth() - midlet.menuImg.getWidth()) / 2, (getHeight() - midlet.menuImg.getHeight()) / 2, 0);
				} else {
					// In timed mode the menu image is drawn in two clipped bands, above and below
					// the screen centre, matching the two hit areas in pointerPressed.
					g.setClip(0, getHeight() / 2 - (midlet.menuImg.getHeight() / 3 + 15), getWidth(), midlet.menuImg.getHeight() / 3 + 15);
					g.drawImage(midlet.menuImg, (getWidth() - midlet.menuImg.getWidth()) / 2, getHeight() / 2 - (midlet.menuImg.getHeight() / 3 + 15), 0);

					g.setClip(0, getHeight() / 2, getWidth(), midlet.menuImg.getHeight() / 3 + 15);
					g.drawImage(midlet.menuImg, (getWidth() - midlet.menuImg.getWidth()) / 2, getHeight() / 2 + (midlet.menuImg.getHeight() / 3 + 20), Graphics.BOTTOM
							| Graphics.LEFT);
				}
			}
		}
	}

	/**
	 * Draws the editor screen for editState over editBackImg, then the two outer touch buttons.
	 */
	public void paintEditMode(Graphics g) {
		g.drawImage(midlet.editBackImg, 0, 0, Graphics.LEFT | Graphics.TOP);
		if (editState == 0) {
			g.drawImage(midlet.scoreBgImg, (getWidth() - midlet.scoreBgImg.getWidth()) / 2, (getHeight() - midlet.scoreBgImg.getHeight()) / 2, 0);

			// A highlight bar goes under the selected quarter. Menu labels come from menuFontImg,
			// a sheet 13 frames wide and 4 high, using frames 9 to 12, with row 0 for the selected
			// item and row 1 for the others.
			g.drawImage(midlet.winBgImg, (getWidth() - midlet.winBgImg.getWidth()) / 2,
					(getHeight() - midlet.scoreBgImg.getHeight()) / 2 + (midlet.scoreBgImg.getHeight() / 4 - midlet.winBgImg.getHeight()) / 2 + editSelect
							* midlet.scoreBgImg.getHeight() / 4, 0);
			for (int i = 0; i < 4; i++) {
				if (editSelect == i)
					GameMidlet.drawFrame((getWidth() - midlet.menuFontImg.getWidth() / 13) / 2, (getHeight() - midlet.scoreBgImg.getHeight()) / 2
							+ (midlet.scoreBgImg.getHeight() / 4 - midlet.menuFontImg.getHeight() / 4) / 2 + midlet.scoreBgImg.getHeight() * i / 4, midlet.menuFontImg
							.getWidth() / 13, midlet.menuFontImg.getHeight() / 4, 9 + i, 0, midlet.menuFontImg, g);
				else
					GameMidlet.drawFrame((getWidth() - midlet.menuFontImg.getWidth() / 13) / 2, (getHeight() - midlet.scoreBgImg.getHeight()) / 2
							+ (midlet.scoreBgImg.getHeight() / 4 - midlet.menuFontImg.getHeight() / 4) / 2 + midlet.scoreBgImg.getHeight() * i / 4, midlet.menuFontImg
							.getWidth() / 13, midlet.menuFontImg.getHeight() / 4, 9 + i, 1, midlet.menuFontImg, g);
			}
		} else if (editState == 1) {
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(midlet.scoreBgImg, (getWidth() - midlet.scoreBgImg.getWidth()) / 2, (getHeight() - midlet.scoreBgImg.getHeight()) / 2, 0);

			g.drawImage(midlet.winBgImg, (getWidth() - midlet.winBgImg.getWidth()) / 2, getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4
					+ (midlet.scoreBgImg.getHeight() / 4 - midlet.winBgImg.getHeight()) / 2 + editSelect * (midlet.scoreBgImg.getHeight() / 2), 0);

			g.drawImage(midlet.rowCountImg, (getWidth() - midlet.rowCountImg.getWidth()) / 2, (getHeight() - midlet.scoreBgImg.getHeight()) / 2
					+ (midlet.scoreBgImg.getHeight() / 4 - midlet.rowCountImg.getHeight()) / 2, 0);
			g.drawImage(midlet.colCountImg, (getWidth() - midlet.rowCountImg.getWidth()) / 2, getHeight() / 2
					+ (midlet.scoreBgImg.getHeight() / 4 - midlet.colCountImg.getHeight()) / 2, 0);
			// Values below 10 are drawn as one centred digit, larger ones as tens and units on
			// either side of centre. The highlighted field uses timeNum2Img.
			if (editRows < 10)
				GameMidlet.drawFrame((getWidth() - midlet.timeNum1Img.getWidth() / 13) / 2, getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4
						+ (midlet.scoreBgImg.getHeight() / 4 - midlet.timeNum1Img.getHeight()) / 2, midlet.timeNum1Img.getWidth() / 13, midlet.timeNum1Img.getHeight(),
						editRows, 0, (editSelect == 0 ? midlet.timeNum2Img : midlet.timeNum1Img), g);
			else {
				GameMidlet.drawFrame(getWidth() / 2 - midlet.timeNum1Img.getWidth() / 13, getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4
						+ (midlet.scoreBgImg.getHeight() / 4 - midlet.timeNum1Img.getHeight()) / 2, midlet.timeNum1Img.getWidth() / 13, midlet.timeNum1Img.getHeight(),
						editRows / 10, 0, (editSelect == 0 ? midlet.timeNum2Img : midlet.timeNum1Img), g);
				GameMidlet.drawFrame(getWidth() / 2, getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4 + (midlet.scoreBgImg.getHeight() / 4 - midlet.timeNum1Img
						.getHeight())
						/ 2, midlet.timeNum1Img.getWidth() / 13, midlet.timeNum1Img.getHeight(), editRows % 10, 0,
						(editSelect == 0 ? midlet.timeNum2Img : midlet.timeNum1Img), g);
			}
			if (editCols < 10)
				GameMidlet.drawFrame((getWidth() - midlet.timeNum1Img.getWidth() / 13) / 2, getHeight() / 2 + midlet.scoreBgImg.getHeight() / 4
						+ (midlet.scoreBgImg.getHeight() / 4 - midlet.timeNum1Img.getHeight()) / 2, midlet.timeNum1Img.getWidth() / 13, midlet.timeNum1Img.getHeight(),
						editCols, 0, (editSelect == 0 ? midlet.timeNum1Img : midlet.timeNum2Img), g);
			else {
				GameMidlet.drawFrame(getWidth() / 2 - midlet.timeNum1Img.getWidth() / 13, getHeight() / 2 + midlet.scoreBgImg.getHeight() / 4
						+ (midlet.scoreBgImg.getHeight() / 4 - midlet.timeNum1Img.getHeight()) / 2, midlet.timeNum1Img.getWidth() / 13, midlet.timeNum1Img.getHeight(),
						editCols / 10, 0, (editSelect == 0 ? midlet.timeNum1Img : midlet.timeNum2Img), g);
				GameMidlet.drawFrame(getWidth() / 2, getHeight() / 2 + midlet.scoreBgImg.getHeight() / 4 + (midlet.scoreBgImg.getHeight() / 4 - midlet.timeNum1Img
						.getHeight())
						/ 2, midlet.timeNum1Img.getWidth() / 13, midlet.timeNum1Img.getHeight(), editCols % 10, 0,
						(editSelect == 0 ? midlet.timeNum1Img : midlet.timeNum2Img), g);
			}
			GameMidlet.drawFrame(getWidth() / 2 - midlet.timeNum1Img.getWidth() / 13 * 2 - midlet.rowColArrowImg.getWidth() / 2, getHeight() / 2
					- midlet.scoreBgImg.getHeight() / 4 + (midlet.scoreBgImg.getHeight() / 4 - midlet.rowColArrowImg.getHeight()) / 2 + editSelect
					* (midlet.scoreBgImg.getHeight() / 2), midlet.rowColArrowImg.getWidth() / 2, midlet.rowColArrowImg.getHeight(), 0, 0,
					midlet.rowColArrowImg, g);
			GameMidlet.drawFrame(getWidth() / 2 + midlet.timeNum1Img.getWidth() / 13 * 2, getHeight() / 2 - midlet.scoreBgImg.getHeight() / 4
					+ (midlet.scoreBgImg.getHeight() / 4 - midlet.rowColArrowImg.getHeight()) / 2 + editSelect * (midlet.scoreBgImg.getHeight() / 2),
					midlet.rowColArrowImg.getWidth() / 2, midlet.rowColArrowImg.getHeight(), 1, 0, midlet.rowColArrowImg, g);

		} else if (editState == 2 || editState == 4 || editState == 5 || editState == 6) {
			drawChoice(g);
			if (editOverlay) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(midlet.deleteBtnImg, (getWidth() - midlet.deleteBtnImg.getWidth()) / 2, (getHeight() - midlet.deleteBtnImg.getHeight()) / 2, 0);
			}
		} else if (editState == 3) {
			// Resize state: the four arrow pictures are drawn on the sides of the grid.
			g.translate(offsetX, offsetY);
			g.drawImage(midlet.editUpImg, (colCount) * cellSize / 2, 0, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(midlet.editDownImg, (colCount) * cellSize / 2, (rowCount) * cellSize, Graphics.TOP | Graphics.HCENTER);
			g.drawImage(midlet.editLeftImg, 0, (rowCount) * cellSize / 2, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(midlet.editRightImg, (colCount) * cellSize, (rowCount) * cellSize / 2, Graphics.VCENTER | Graphics.LEFT);
			paintMap(g);
			g.translate(-offsetX, -offsetY);
		} else if (editState == 7 || editState == 8) {
			g.translate(offsetX, offsetY);
			paintMap(g);
			if (cellSize == cellSizeSmall && editState == 7) {
				g.setClip(cursorX * cellSize, cursorY * cellSize, cellSize, cellSize);
				g.drawImage(midlet.pathImg, cursorX * cellSize - cellSize * 2, cursorY * cellSize - cellSize * 2, Graphics.LEFT | Graphics.TOP);
			} else if (cellSize == cellSizeLarge && editState == 7) {
				g.setClip(cursorX * cellSize, cursorY * cellSize, cellSize, cellSize);
				g.drawImage(midlet.pathImg, cursorX * cellSize - cellSize * 2, cursorY * cellSize - cellSize * 2, Graphics.LEFT | Graphics.TOP);
			}
			g.translate(-offsetX, -offsetY);
			if (wrongShown) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(midlet.noSaveImg, (getWidth() - midlet.noSaveImg.getWidth()) / 2, (getHeight() - midlet.noSaveImg.getHeight()) / 2, 0);
			}
			if (solvedShown) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(midlet.saveBtnImg, (getWidth() - midlet.saveBtnImg.getWidth()) / 2, (getHeight() - midlet.saveBtnImg.getHeight()) / 2, 0);
			}
		} else if (editState == 9) {
			paintPuzMode(g);
		}
		drawTouchbutton(g, 1);
	}

	/**
	 * Draws the grid at the current translation: a checkerboard base chosen by the parity of row +
	 * column, the tile on top, then edge pieces along the right and bottom. Flippable tiles come
	 * from turnImg, column 4 for left pipe and block and column 0 for right pipe and marker, in
	 * row 0 for pipes and row 3 for blocks and markers. Special tiles are hidden while drawChange
	 * animates them.
	 */
	public void paintMap(Graphics g) {
		if (!mapHidden) {
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					cellValue = cells[i][j];
					// 棋盘式底格
					if (i % 2 == 0) {
						if (j % 2 == 0) {
							GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, 5, 0, midlet.cellImg, g);
						} else {
							GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, 6, 0, midlet.cellImg, g);
						}
					} else {
						if (j % 2 == 1) {
							GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, 5, 0, midlet.cellImg, g);
						} else {
							GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, 6, 0, midlet.cellImg, g);
						}
					}
					switch (cellValue) {
					case tileFloor:
						GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, 0, 0, midlet.cellImg, g);
						break;
					case tileWall:
						GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, 1, 0, midlet.cellImg, g);
						break;
					case tileStartMark:
						GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, flowerA + 2, 0, midlet.cellImg, g);
						flowerA++;
						if (flowerA == 2)
							flowerA = 0;
						break;
					case tileEndMark:
						GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, flowerB + 2, 0, midlet.cellImg, g);
						flowerB++;
						if (flowerB == 2)
							flowerB = 0;
						break;
					case tileLeftPipe:
						g.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
						g.drawImage(midlet.turnImg, j * cellSize - 4 * cellSize, i * cellSize, Graphics.LEFT | Graphics.TOP);
						g.setClip(0, 0, getWidth(), getHeight());
						break;
					case tileRightPipe:
						g.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
						g.drawImage(midlet.turnImg, j * cellSize, i * cellSize, Graphics.LEFT | Graphics.TOP);
						g.setClip(0, 0, getWidth(), getHeight());
						break;
					case tileSpecial:// 7 重力元素
						if (!changing) {
							GameMidlet.drawFrame(j * cellSize, i * cellSize, cellSize, cellSize, 4, 0, midlet.cellImg, g);
							g.setClip(0, 0, getWidth(), getHeight());
						}
						break;
					case tileBlock:
						g.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
						g.drawImage(midlet.turnImg, j * cellSize - 4 * cellSize, i * cellSize - 3 * cellSize, Graphics.LEFT | Graphics.TOP);
						g.setClip(0, 0, getWidth(), getHeight());
						break;
					case tileMarker:
						g.setClip(j * cellSize, i * cellSize, cellSize, cellSize);
						g.drawImage(midlet.turnImg, j * cellSize, i * cellSize - 3 * cellSize, Graphics.LEFT | Graphics.TOP);
						g.setClip(0, 0, getWidth(), getHeight());
						break;
					}
				}
			}
			// 右边和下边的边框
			for (int i = 1; i < rowCount; i++) {
				GameMidlet.drawFrame(colCount * cellSize, i * cellSize, cellSize, cellSize, 0, 0, midlet.projDownImg, g);
			}
			for (int i = 1; i < colCount; i++) {
				GameMidlet.drawFrame(i * cellSize, rowCount * cellSize, cellSize, cellSize, 0, 0, midlet.projUpImg, g);
			}

			GameMidlet.drawFrame(colCount * cellSize, 0, cellSize, cellSize, 0, 0, midlet.projRightImg, g);
			GameMidlet.drawFrame(0, rowCount * cellSize, cellSize, cellSize, 0, 0, midlet.projPointImg, g);
			GameMidlet.drawFrame(colCount * cellSize, rowCount * cellSize, cellSize, cellSize, 0, 0, midlet.projLeftImg, g);
		}
	}

	/**
	 * Paints one frame of play and advances its state: the end sequence, edge scrolling, the topic
	 * background, the board with whichever stage is running, the idle counter, the mode-3 timer,
	 * the end pictures, the tips and the buttons. The board is translated by scroll and then
	 * offset, and both are undone before the overlays.
	 */
	public void paintPuzMode(Graphics g) {
		if (won || lost) {
			endFrame++;
			// After 20 frames of the win or loss picture, the mode moves on.
			if (endFrame == 20) {
				if (won) {
					// Timed mode steps to its next level below, after a win or a loss alike.
					if (midlet.gameMode != 3 && midlet.selectedIndex < midlet.levelStates.length - 1) {
						midlet.selectedIndex++;
						midlet.mapNumber++;
					}
					won = false;
				}
				endFrame = 0;
				lost = false;
				this.midlet.drawingCursor = false;
				viewPhase = 0;
				switch (midlet.gameMode) {
				// After a win on the level at index 2 (map 3), selectedIndex becomes 3 and
				// mapNumber 4. Here mapNumber goes to 5 for the end test, back to 4 to load map 4
				// for the list preview, then to 5 again. Passing the level count leads to the main
				// menu.
				case 1:
					midlet.mapNumber++;
					if (midlet.mapNumber > midlet.levelStates.length) {
						midlet.setCanvas(this.midlet, this, "返回主菜单");
						break;
					}
					levelScreen = 0;
					cellSize = cellSizeSmall;
					midlet.loadSmallCellImg();
					midlet.mapNumber--;
					getMapData();
					midlet.mapNumber++;
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					for (int i = 0; i < 10 && midlet.bonusUnlocked[i]; i++) {
					}
					break;
				case 2:
					menuScreen = 4;
					midlet.mapNumber = midlet.selectedIndex + 101;
					getMapData();
					cellSize = cellSizeSmall;
					midlet.loadSmallCellImg();
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					break;
				case 3:
					midlet.selectedIndex++;
					midlet.drawingCursor = false;
					viewPhase = 0;
					midlet.cursorImg = null;
					midlet.shrinkImg = null;
					try {
						midlet.cursorImg = Image.createImage("/Image/cursor2.png");
						midlet.shrinkImg = Image.createImage("/Image/shrink2.png");
					} catch (IOException ie) {
					}
					// After the fifth map, the total time in tenths of a second goes into
					// rankTimes, kept ascending with 0 as an empty slot: [300, 500, 0] with 400
					// becomes [300, 400, 500]. A ranked time opens the ranking screen; otherwise
					// the ticker stops and the main menu shows.
					if (midlet.selectedIndex == midlet.levelStates.length) {
						// 把本次用时插入排行榜
						boolean ranked = false;
						for (int i = 0; i < midlet.rankTimes.length; i++) {
							if (midlet.rankTimes[i] == 0 || midlet.rankTimes[i] > (elapsedMillis + penaltyMillis) / (100)) {
								for (int j = midlet.rankTimes.length - 1; j > i; j--) {
									midlet.rankTimes[j] = midlet.rankTimes[j - 1];
								}
								midlet.rankTimes[i] = (int) ((elapsedMillis + penaltyMillis) / (100));
								ranked = true;
								break;
							}
						}
						if (ranked) {
							midlet.setCanvas(this.midlet, this, "排行榜");
							break;
						}
						stopTimer();
						midlet.setCanvas(this.midlet, this, "返回主菜单");
						return;
					} else {
						// The next timed map comes from levelStates and is shown in large cells.
						midlet.mapNumber = midlet.levelStates[midlet.selectedIndex];
						if (cellSize == cellSizeSmall) {
							cellSize = cellSizeLarge;
							midlet.loadLargeCellImg();
						}
						getMapData();
						allocateRoundData();
						resetRound();
					}

					break;
				case 4:
					// Editor play ends back on the play slot list with the slot's saved grid.
					hasSpecial = false;
					editState = 5;
					cellSize = cellSizeSmall;

					for (int i = 0; i < 15; i++) {
						for (int j = 0; j < 15; j++) {
							cells[i][j] = this.midlet.puzzleData[editSelect][i][j];
						}
					}
					midlet.topicId = 1;
					midlet.loadSmallCellImg();
					midlet.loadTopic();
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
					break;
				}
			}
		}
		// 大地图时随光标滚动视野
		switch (moveDir) {
		case Canvas.UP:
			// Scrolls only maps of at least 13 rows or 12 columns that overflow the screen. When
			// the cursor is within four cells of the edge in the last move direction, the view
			// moves 3 px per frame, clamped so the map's edge does not come inside the screen. A
			// 15-row map of 46-px cells on a 480-px screen has offsetY −105, so scrollY stays
			// within −105..105.
			if (rowCount >= 13 && rowCount * cellSize > getHeight()) {
				if (cursorRow * cellSize + scrollY + offsetY < cellSize * 4) {
					scrollY = scrollY + 3;
					if (scrollY + offsetY > 0)
						scrollY = -offsetY;
				}
			}
			break;
		case Canvas.LEFT:
			if (colCount >= 12 && colCount * cellSize > getWidth()) {
				if (cursorCol * cellSize + scrollX + offsetX < cellSize * 4) {
					scrollX = scrollX + 3;
					if (scrollX + offsetX > 0 && colCount * cellSize > getWidth())
						scrollX = -offsetX;
				}
			}
			break;
		case Canvas.RIGHT:
			if (colCount >= 12 && colCount * cellSize > getWidth()) {
				if (cursorCol * cellSize + scrollX + offsetX > getWidth() - cellSize * 4) {
					scrollX = scrollX - 3;
					if (colCount * cellSize + scrollX + offsetX < getWidth()) {
						scrollX = -colCount * cellSize - offsetX + getWidth();
					}
				}
			}
			break;
		case Canvas.DOWN:
			if (rowCount >= 13 && rowCount * cellSize > getHeight()) {
				if (cursorRow * cellSize + scrollY + offsetY > getHeight() - cellSize * 4) {
					scrollY = scrollY - 3;
					if (rowCount * cellSize + scrollY + offsetY < getHeight())
						scrollY = -rowCount * cellSize - offsetY + getHeight();
				}
			}
			break;
		default:
			break;
		}

		// Topics 1 and 4 draw the drifting sprites, topic 2 the sprite animation, and topic 3
		// cycles the three background images five frames each.
		switch (midlet.topicId) {
		case 1:
			g.drawImage(midlet.backAImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			drawBackImage1(g);
			break;
		case 2:
			g.drawImage(midlet.backAImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			drawBackImage2(g);
			break;
		case 3:
			if (bgFrame >= 0 && bgFrame < 5)
				g.drawImage(midlet.backAImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			else if (bgFrame >= 5 && bgFrame < 10)
				g.drawImage(midlet.backBImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			else if (bgFrame >= 10)
				g.drawImage(midlet.backCImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			bgFrame++;
			if (bgFrame == 15) {
				bgFrame = 0;
			}
			break;
		case 4:
			g.drawImage(midlet.backAImg, 0, 0, Graphics.LEFT | Graphics.TOP);
			drawBackImage1(g);
			break;
		default:
			break;
		}
		g.translate(scrollX, scrollY);
		g.translate(offsetX, offsetY);
		paintMap(g);
		// The path and cursor are drawn only while no stage runs. detectFall is called every frame
		// and does work only when fallPending or fallFrames is set.
		if (drawingOn && !turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing) {
			drawPath(g);
		}
		if (!turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing) {
			drawCursor(g);
		}
		if (turning) {
			drawTurn(g);
		}
		if (changing) {
			drawChange(g);
		}
		if (disappearing) {
			drawDisappear(g);
		}
		detectFall(g);
		g.translate(-offsetX, -offsetY);
		g.translate(-scrollX, -scrollY);
		// Once the cursor has been idle for 40 frames, blinkTicks runs in a 10-frame loop for the
		// blink.
		blinkTicks++;
		if (idleBlink) {
			if (blinkTicks == 10)
				blinkTicks = 0;
		} else {
			if (blinkTicks == 40) {
				idleBlink = true;
				blinkTicks = 0;
			}
		}
		if (midlet.gameMode == 3) {
			// 分、秒、十分之一秒
			int n[] = { (int) ((elapsedMillis + penaltyMillis) / 1000 / 60), (int) ((elapsedMillis + penaltyMillis) / 1000) % 60,
					(int) ((elapsedMillis + penaltyMillis) / (100)) % 10 };
			// k ends as the largest power of ten not above v (1 for v below 10), and numbers below
			// 10 get a leading zero in slot 0, so 7 shows as 0 and 7, and 42 as 4 and 2. Groups
			// start at x 120, 90 px apart, with digits 31 px apart, each a 30-px column of
			// timeNum1Img.
			for (int r = 0; r < 3; r++) {
				int v = n[r];
				int k = 10;
				while (v - k >= 0) {
					k = k * 10;
				}
				k = k / 10;
				int leadingZero = v < 10 ? 1 : 0;
				int d = leadingZero;
				while (k > 0) {
					int digit = v / k;
					System.out.println("temp_x = " + digit);
					v = v % k;
					k = k / 10;
					g.setClip(d * 31 + 120 + r * 90, 10, 30, 34);
					g.drawImage(midlet.timeNum1Img, d * 31 + 120 + r * 90 - digit * 30, 10, 20);
					if (leadingZero == 1) {
						g.setClip(r * 90 + 120, 10, 30, 34);
						g.drawImage(midlet.timeNum1Img, r * 90 + 120, 10, 20);
					}
					d++;
				}
			}

			// Column 10 of the digit strip is drawn between the groups, at x 180 and 270.
			g.setClip(180, 10, 30, 34);
			g.drawImage(midlet.timeNum1Img, 180 - 300, 10, 20);
			g.setClip(270, 10, 30, 34);
			g.drawImage(midlet.timeNum1Img, 270 - 300, 10, 20);
		}
		if (won) {
			g.setClip(0, 0, getWidth(), getHeight());
			g.drawImage(midlet.winBgImg, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(midlet.winImg, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (lost) {
			if (midlet.gameMode != 3) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(midlet.lostImg, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.setClip(0, 0, getWidth(), getHeight());
				g.drawImage(midlet.extraTimeBgImg, (getWidth() - midlet.extraTimeBgImg.getWidth()) / 2, (getHeight() - midlet.extraTimeBgImg.getHeight()) / 2, 0);
				g.drawImage(midlet.extraTimeImg, (getWidth() - midlet.extraTimeImg.getWidth()) / 2, getHeight() / 2
						- (midlet.extraTimeBgImg.getHeight() / 2 - midlet.extraTimeImg.getHeight()) / 2, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(midlet.minuteImg, getWidth() / 2, getHeight() / 2 + (midlet.extraTimeBgImg.getHeight() / 2 - midlet.minuteImg.getHeight()) / 2, 0);
				// Extra minutes are drawn right to left from the centre, up to four digits. For
				// 12, the 2 is drawn next to the centre and the 1 left of it.
				int m[] = { unfinishedRows % 10, unfinishedRows % 100 / 10, unfinishedRows % 1000 / 100, unfinishedRows % 10000 / 1000 };
				int n = (unfinishedRows < 10) ? 1 : ((unfinishedRows >= 10 && unfinishedRows < 100) ? 2 : ((unfinishedRows >= 100 && unfinishedRows < 1000) ? 3 : ((unfinishedRows >= 1000 && unfinishedRows < 10000) ? 4
								: 0)));
				for (int i = 0; i < n; i++) {
					GameMidlet.drawFrame(getWidth() / 2 - (i + 1) * (midlet.timeNum1Img.getWidth() / 13), getHeight() / 2
							+ (midlet.extraTimeBgImg.getHeight() / 2 - midlet.timeNum1Img.getHeight()) / 2, midlet.timeNum1Img.getWidth() / 13, midlet.timeNum1Img
							.getHeight(), m[i], 0, midlet.timeNum1Img, g);
				}
			}
		}
		drawTip(g);
		drawTouchbutton(g, 0);
	}

	/**
	 * Paints the tutorial. The menu shows four labels with the selected one highlighted. The demos
	 * show the board with its running stage, the text box and the script player. The practice list
	 * and practice play reuse drawChoice and paintPuzMode.
	 */
	public void paintTeachMode(Graphics g) {
		boolean viewSelected = true;
		boolean rulesSelected = false;
		g.drawImage(midlet.editBackImg, 0, 0, Graphics.LEFT | Graphics.TOP);
		if (menuScreen == 0) {
			boolean practiceSelected;
			boolean specialSelected;
			// For menuSel 1 the second label stays highlighted because viewSelected keeps its true
			// default.
			if (menuSel == 0) {
				practiceSelected = false;
				specialSelected = false;
				rulesSelected = true;
				viewSelected = false;
			} else if (menuSel == 1) {
				practiceSelected = false;
				specialSelected = false;
			} else if (menuSel == 2) {
				practiceSelected = false;
				specialSelected = true;
				viewSelected = false;
			} else if (menuSel == 3) {
				practiceSelected = true;
				specialSelected = false;
				viewSelected = false;
			} else {
				practiceSelected = false;
				specialSelected = false;
				rulesSelected = true;
				viewSelected = false;
			}
			midlet.drawFont(g, "基本规则", 88, 40, Graphics.TOP | Graphics.HCENTER, rulesSelected);
			midlet.drawFont(g, "视点切换", 88, 60, Graphics.TOP | Graphics.HCENTER, viewSelected);
			midlet.drawFont(g, "特殊规则", 88, 80, Graphics.TOP | Graphics.HCENTER, specialSelected);
			midlet.drawFont(g, "练习模式", 88, 100, Graphics.TOP | Graphics.HCENTER, practiceSelected);
		} else if (menuScreen != 4 && menuScreen != 5) {

			g.translate(offsetX, offsetY);
			paintMap(g);
			if (drawingOn && !turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing) {
				drawPath(g);
			}
			if (!turning && !disappearing && !won && !lost && !fallPending && fallFrames == 0 && !changing) {
				drawCursor(g);
			}
			if (turning) {
				drawTurn(g);
			}
			if (changing) {
				drawChange(g);
			}
			if (disappearing) {
				drawDisappear(g);
			}
			detectFall(g);
			g.translate(-offsetX, -offsetY);

			// Text longer than two eight-character rows scrolls up one pixel per paint until its
			// last rows show, using the limit handleTeachKey checks.
			if (textLines[textIndex].length() / 8 > 2) {
				textScroll--;
				if (textScroll <= -(textLines[textIndex].length() / 8 - 2) * 20)
					textScroll = -(textLines[textIndex].length() / 8 - 2) * 20;
			}
			g.setClip(10, 153, 159, 43);
			switch (textMode) {
			case 0:
				for (int i = 0, jj = 160; i < textLines[textIndex].length() - 8; i += 8, jj += 20) {
					midlet.drawFont(g, textLines[textIndex].substring(i, i + 8), 12, jj + textScroll, Graphics.TOP | Graphics.LEFT, false);
				}
				break;
			case 1:
				// 自动演示：按脚本依次模拟按键
				if (scriptWait == 0) {
					// Script timing: menuSel rises by one per paint, and each step takes 20 ticks.
					// During the first ten ticks nothing happens. During the next ten the key hint
					// for codes 1, 2, 5 and 6 blinks on ticks ending in 0..7, the step acts at the
					// tick ending in 3, and scriptIndex advances at the tick ending in 9.
					menuSel++;
					switch (scriptBytes[scriptIndex]) {
					case 1:
						g.setClip(81, 128, 14, 14);
						if (menuSel % 10 <= 7 && (menuSel / 10) % 2 == 1) {
							g.setClip(84, 128, 8, 4);
							g.drawImage(midlet.expectImg, 84, 118, Graphics.LEFT | Graphics.TOP);
						}
						break;
					case 2:
						g.setClip(81, 128, 14, 14);
						if (menuSel % 10 <= 7 && (menuSel / 10) % 2 == 1) {
							g.setClip(81, 132, 4, 6);
							g.drawImage(midlet.expectImg, 77, 128, Graphics.LEFT | Graphics.TOP);
						}
						break;
					case 5:
						g.setClip(81, 128, 14, 14);
						if (menuSel % 10 <= 7 && (menuSel / 10) % 2 == 1) {
							g.setClip(91, 132, 4, 6);
							g.drawImage(midlet.expectImg, 91, 128, Graphics.LEFT | Graphics.TOP);
						}
						break;
					case 6:
						g.setClip(81, 128, 14, 14);
						if (menuSel % 10 <= 7 && (menuSel / 10) % 2 == 1) {
							g.setClip(84, 138, 8, 4);
							g.drawImage(midlet.expectImg, 84, 138, Graphics.LEFT | Graphics.TOP);
						}
						break;
					}
				}
				if (scriptWait == 0) {
					if ((menuSel / 10) % 2 == 1) {
						if (menuSel % 10 == 3) {
							// -7 clears the path the way the right soft key does, and 48 toggles
							// between large and small cells through viewPhase. Any other value is
							// a game action for handlePlayKey.
							if (scriptBytes[scriptIndex] == -7) {
								for (int i = 0; i < 2; i++) {
									for (int j = 0; j < rowCount * colCount; j++) {
										pathCells[i][j] = -1;
									}
								}
								pathIndex = -1;
								pathLength = 0;
								startMark = 0;
								endMark = 0;
								drawingOn = false;
								this.midlet.drawingCursor = false;
							} else if (scriptBytes[scriptIndex] == 48) {
								if (viewPhase == 0) {
									viewPhase = 1;
									cellSize = cellSizeSmall;
									this.midlet.loadSmallCellImg();
								} else if (viewPhase == 1) {
									viewPhase = 0;
									cellSize = cellSizeLarge;
									this.midlet.loadLargeCellImg();
								}
								offsetX = (getWidth() - (colCount) * cellSize) / 2;
								offsetY = (getHeight() - (rowCount) * cellSize) / 2;
							} else {
								handlePlayKey(scriptBytes[scriptIndex]);
							}
						}
						if (menuSel % 10 == 9) {
							scriptIndex++;
							if (scriptIndex == scriptBytes.length) {
								scriptIndex = 0;
								scriptWait = menuSel;
							}
							// Rules demo: the text advances when the script reaches steps 5, 14
							// and 15, and waits for a key at steps 4 and 16.
							if (menuScreen == 1) {
								if (scriptIndex == 5 || scriptIndex == 14 || scriptIndex == 15) {
									textIndex++;
									if (textIndex >= textLines.length) {
										textIndex = textLines.length - 1;
									}
									textScroll = 0;
								}
								if (scriptIndex == 4 || scriptIndex == 16) {
									textMode = 0;
									textAnimA = 0;
									textAnimB = 0;
								}
							}
							if (menuScreen == 2 && scriptIndex == 0) {
								textMode = 0;
								textAnimA = 0;
								textAnimB = 0;
							}
						}
					}
				} else {
					// After the 40-tick pause, the rules demo starts again from text 0 on a fresh
					// map, and the other demos return to waiting for a key.
					menuSel++;
					if (menuSel == scriptWait + 40) {
						scriptWait = 0;
						menuSel = 0;
						if (menuScreen != 3 && menuScreen != 2) {
							textIndex = 0;
							textScroll = 0;
							getMapData();
							resetRound();
							offsetY = (getHeight() - (rowCount) * cellSize) / 2;
							textMode = 0;
							won = false;
							lost = false;
						}
						textMode = 0;
						textAnimA = 0;
						textAnimB = 0;
					}
				}
				g.setClip(10, 153, 159, 43);
				for (int i = 0, jj = 160; i < textLines[textIndex].length() - 8; i += 8, jj += 20) {
					midlet.drawFont(g, textLines[textIndex].substring(i, i + 8), 12, jj + textScroll, Graphics.TOP | Graphics.LEFT, false);
				}
				break;
			case 2:
				for (int i = 0, jj = 160; i < textLines[textIndex].length() - 8; i += 8, jj += 20) {
					midlet.drawFont(g, textLines[textIndex].substring(i, i + 8), 12, jj + textScroll, Graphics.TOP | Graphics.LEFT, false);
				}
				break;
			}
			// Decides, per demo and text step, when the continue prompt is shown.
			if ((menuScreen == 1 && (textIndex == 0 || textIndex == 1 || (textIndex == 2 && scriptIndex == 4) || (textIndex == 7 && textScroll == -20 * 3) || (textIndex == 8 && won) || (textIndex == 9 && scriptIndex == 0)))
					|| (menuScreen == 2 && (textIndex == 0 || (textIndex == 1 && textMode == 0) || textIndex == 2 || textIndex == 4)) || (menuScreen == 3 && textMode == 0 && (textIndex == 0 || textIndex == 1 || textIndex == 2 || textIndex == 3 || (textIndex == 4 && textScroll == -(textLines[textIndex].length() / 8 - 2) * 20)))) {
				arrowVisible = true;
			} else {
				arrowVisible = false;
			}
			if (arrowVisible) {
				g.setClip(83, blinkFrame * 2 + 190, 10, 7);
				blinkFrame++;
				if (blinkFrame == 2) {
					blinkFrame = 0;
				}
			}
		} else if (menuScreen == 4) {
			drawChoice(g);
		} else if (menuScreen == 5) {
			paintPuzMode(g);
		}
	}

	/**
	 * Carries out the right soft key. On a play screen it clears the path, resets the vortex marks
	 * and loads the idle cursor images. Elsewhere it goes back one screen, or to the main menu
	 * from a top-level screen.
	 */
	public void rightsoft() {
		rightSoftPending = false;
		if ((midlet.gameMode == 1 && levelScreen != 0) || midlet.gameMode == 3 || (midlet.gameMode == 2 && menuScreen == 5) || (midlet.gameMode == 4 && editState == 9)) {
			if (drawingOn) {
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < rowCount * colCount; j++) {
						pathCells[i][j] = -1;
					}
				}
				pathIndex = -1;
				pathLength = 0;
				startMark = 0;
				endMark = 0;
				drawingOn = false;
				this.midlet.drawingCursor = false;
				this.midlet.cursorImg = null;
				this.midlet.shrinkImg = null;
				try {
					if (cellSize == cellSizeSmall) {
						this.midlet.cursorImg = Image.createImage("/Image/cursor2_b.png");
						this.midlet.shrinkImg = Image.createImage("/Image/shrink2_b.png");
					} else if (cellSize == cellSizeLarge) {
						this.midlet.cursorImg = Image.createImage("/Image/cursor2.png");
						this.midlet.shrinkImg = Image.createImage("/Image/shrink2.png");
					}
				} catch (IOException ie) {
				}
			}
		} else {
			if (midlet.gameMode == 2) {
				if (menuScreen == 4) {
					menuScreen = 0;
					return;
				}
				if (menuScreen == 0) {
					exiting = true;
					stopTimer();
					midlet.setCanvas(this.midlet, this, "返回主菜单");
					return;
				}
				if (menuScreen != 5) {
					menuScreen = 0;
					menuSel = 0;
					scriptIndex = 0;
					textIndex = 0;
					textLines = null;
					textScroll = 0;
					stageCount = 0;
				}
				return;
			}
			if (midlet.gameMode == 1 && levelScreen == 0) {
				exiting = true;
				stopTimer();
				midlet.setCanvas(this.midlet, this, "返回主菜单");
				return;
			}
			if (midlet.gameMode == 4 && editState != 7 && editState != 9) {
				if (editState == 0) {
					exiting = true;
					stopTimer();
					midlet.setCanvas(this.midlet, this, "返回主菜单");
					return;
				} else if (editState == 1 || editState == 3) {
					editState = 2;
				} else if (editState == 2 || editState == 4 || editState == 5 || editState == 6 && !editOverlay) {
					editState = 0;
				} else if (editState == 8) {
					editState = 4;
					cellSize = cellSizeSmall;
					this.midlet.loadSmallCellImg();
					offsetX = (getWidth() - (colCount) * cellSize) / 2;
					offsetY = (getHeight() - (rowCount) * cellSize) / 2;
				}
				editSelect = 0;
			}
		}
	}

	/**
	 * Marks rows to sweep. In each interior row the first flippable tile sets n, a blank before it
	 * skips the row, and after it each cell must equal n or be special. When the last interior
	 * column is reached, disappearRows holds n. For colCount 6 and a row reading 7, 5, 5, 5 in
	 * columns 1..4, n becomes 5 at column 2 and the row is marked 5.
	 */
	public void setDisappear_row() {
		for (int i = 1; i < rowCount - 1; i++) {

			byte n = 0;
			for (int j = 1; j < colCount - 1; j++) {
				if (n == 0) {
					if (cells[i][j] == tileLeftPipe || cells[i][j] == tileRightPipe || cells[i][j] == tileBlock || cells[i][j] == tileMarker) {
						n = cells[i][j];
					} else if (cells[i][j] == tileBlank) {
						break;
					}
				} else {
					if (n != cells[i][j] && cells[i][j] != tileSpecial) {
						break;
					}
					if (j == colCount - 2) {
						disappearRows[i] = n;
					}
				}
			}
		}
	}

	/**
	 * Runs a GameTickTask built with this canvas at once and then every 80 ms, about 12 times a
	 * second. A cancelled Timer cannot schedule again, so a new one is created on each call.
	 */
	public void startTimer() {
		timer = new Timer();
		timerTask = new GameTickTask(this);
		timer.schedule(timerTask, 0L, 80L);
	}

	/**
	 * Cancels the ticker. startTimer must run again before ticks resume.
	 */
	public void stopTimer() {
		timer.cancel();
	}
}
