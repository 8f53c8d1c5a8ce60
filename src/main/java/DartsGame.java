/*
 * Runs a whole darts match as a state machine of numbered screens whose state lives entirely in
 * static fields. A caller asks for a screen with queueScreen; on the next update(), enterScreen
 * does that screen's one-time setup, and then update() runs the screen's per-frame logic. paint()
 * draws the current screen, and handleInput() and handleKeyRelease() read keys and queue the next
 * screen. A throw passes through aiming the cursor (2), a bouncing value that sets how far the
 * dart scatters (3), the flight (4) and the landing (6). At the landing, evaluateShot applies the
 * active gameMode's scoring and checkWin decides whether the leg is over. Board positions use
 * fixed point, with 6400 units for every 100 screen pixels, and the cursor is clamped to ±6400.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DartsGame {

	/**
	 * update() calls enterScreen whenever nextScreen differs from currentScreen. previousScreen
	 * lets a screen's setup depend on where it came from: for example, screen 2 keeps its move
	 * timer when returning from screen 3.
	 */
	public static int currentScreen, nextScreen, previousScreen;

	/**
	 * Forces enterScreen to run even when nextScreen equals currentScreen, so queueScreen(9)
	 * issued from screen 9 still rebuilds the intro for the next stage.
	 */
	public static boolean screenPending;

	/**
	 * screenTicks adds Main.ms_iFrameTicks on every update and is reset to 0 on entering a screen.
	 * stateTicks counts update calls and animFrame counts paint calls. While updateLock is
	 * nonzero, update, paint and input do nothing, which shields the half-built state inside
	 * enterScreen. gameMode picks one of the ten rule sets, 0 to 9.
	 */
	public static int screenTicks, stateTicks, animFrame, updateLock, gameMode;

	/**
	 * When true, the score table shows one player row and screen 12 does not switch sides between
	 * turns.
	 */
	public static boolean compactLayout;

	/**
	 * Value 0 runs the staged progression through levelIndex and stageIndex; startRound also
	 * forces it when demoMode is set. Value 1 runs a single match whose settings come from
	 * GameFlow.
	 */
	public static int playerType;

	/**
	 * Position of the sprite on screen 5. Each paint moves sliderX left, and update leaves screen
	 * 5 once it drops below 45.
	 */
	public static short sliderX, sliderY;

	/**
	 * Set when screen 5 is queued after a finishing throw. While it is true, screen 4 draws
	 * nothing.
	 */
	public static boolean resultShown;

	/**
	 * shakeFrames counts down a random board jitter stored in shakeX and shakeY. camX and camY are
	 * the aim point in board units. velX and velY are the cursor speed, whose sign comes from the
	 * keys.
	 */
	public static int shakeX, shakeY, shakeFrames, camX, camY, velX, velY;

	/**
	 * drawCrosshair steps through these colours, so its arms appear to cycle.
	 */
	public static final int[] paletteColors = { 0xFFFFFF, 0xD0D0FF, 0xA0A0FF, 0x7070FF,
			0x4040FF, 0xFFFFFF, 0xFFD0D0, 0xFFA0A0, 0xFF7070, 0xFF4040 };

	/**
	 * Set to 5 * Main.scale ticks at the start of each throw; it is enforced only while timedMove
	 * is true.
	 */
	public static int moveTimeLimit;

	/**
	 * Ticks spent deciding the current throw. It is not reset when the player steps back from
	 * screen 3 to screen 2.
	 */
	public static int moveTimer;

	/**
	 * computeDirection writes dirX and dirY. cellHeight is derived once in startRound.
	 */
	public static int dirX, dirY, cellHeight;

	/**
	 * The bouncing value on screen 3: dropVelocity is added to dropY every tick, and when dropY
	 * falls back to landY the velocity is reset to dropStep.
	 */
	public static int dropY, dropVelocity;

	/**
	 * Pixel radius of the circle drawn around the marker on screens 3 and 4.
	 */
	public static int markerSize;

	/**
	 * landY is the floor where dropY bounces. landLimit is the peak height the bounce reaches; it
	 * scales the throw bonus in screen 4 and the outer circle on screen 3.
	 */
	public static int landY, landLimit;

	/**
	 * Upward velocity given to dropY at the start and after every bounce.
	 */
	public static int dropStep;

	/**
	 * Added to dropVelocity every tick; the dropTable values are negative, so it pulls dropY back
	 * down.
	 */
	public static int dropAccel;

	/**
	 * Grows by 12 per update once the bounce has happened twice, up to 1280. It is added to the
	 * scatter radius, so waiting makes the throw less accurate.
	 */
	public static int bonusTimer;

	/**
	 * Bounces counted on screen 3; reset only when screen 2 is entered from a screen other than 3.
	 */
	public static int dropCount;

	/**
	 * When true, the move timer is drawn, and when it runs out the throw is forced.
	 */
	public static boolean timedMove;

	/**
	 * Side 0's bounce parameters, copied from dropTable row 0 in startRound.
	 */
	public static int startPosY, startSpeed, startAccel;

	/**
	 * Peak height of side 0's bounce, found in startRound by stepping the motion until the
	 * velocity stops being positive.
	 */
	public static int endPosY;

	/**
	 * Side 1's copy of the bounce parameters. startRound fills it from the same dropTable row, so
	 * both sides start out equal.
	 */
	public static int altStartPosY, altSpeed, altAccel, altEndPosY;

	/**
	 * Landing point in board units, chosen by chooseTarget around camX and camY.
	 */
	public static int hitX, hitY;

	/**
	 * Scatter radius of the throw in board units. The value 1 marks a perfect throw: the random
	 * spread modulo 1 is always 0, and screens 4 and 5 treat it specially.
	 */
	public static int hitDistance;

	/**
	 * Dart flight. offsetY rises with speedY, which gains 128 every tick. elapsedT counts ticks
	 * and durationT is the flight length fixed by the static block.
	 */
	public static int speedY, offsetY, rotation, elapsedT, durationT;

	/**
	 * Ticks screen 6 waits before moving on: 20 normally, 40 when a turn-ending message is shown.
	 */
	public static int readyDelay;

	/**
	 * Ring boundaries in board units, from the centre outwards. scoreForPoint counts how many of
	 * them a point lies beyond to get a ring index from 0 to 6.
	 */
	public static final int distanceThresholds[] = { 320, 640,
			2944, 3392, 4928, 5248 };

	/**
	 * Squares of the boundaries, so ring tests compare squared distances and need no square root.
	 */
	public static final int[] distanceSquares = new int[distanceThresholds.length];

	static {
		// number of frames of the dart's flight arc
		offsetY = 0;
		// The loop runs the same per-tick motion as screen 4, from offset 0: the offset is -1280
		// after 1 tick, 0 after 21 ticks and 1408 after 22. Because durationT starts at -1, it
		// ends at 21.
		speedY = -1280;
		durationT = -1;
		while (offsetY <= 0) {
			offsetY += speedY;
			speedY += 128;
			durationT++;
		}

		// For example, 320 squared gives 102400, the same radius the screen 2 cursor snap uses.
		for (int i = 0; i < distanceThresholds.length; i++)
			distanceSquares[i] = distanceThresholds[i]
					* distanceThresholds[i];
	}

	/**
	 * Score of each sector, indexed by the sector number sectorAt returns. The aiming loops search
	 * it to turn a board value back into a sector index.
	 */
	public static final int sectorValues[] = { 10, 15, 2, 17, 3, 19,
			7, 16, 8, 11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6 };

	/**
	 * Twenty x,y pairs of length close to 1000, one per sector boundary. sectorAt tests a point
	 * against consecutive pairs with cross products.
	 */
	public static final int directionVectors[] = { 987, 156, 891, 453, 707, 707, 453, 891, 156, 987,
			-156, 987, -453, 891, -707, 707, -891, 453, -987, 156, -987, -156, -891, -453, -707, -707,
			-453, -891, -156, -987, 156, -987, 453, -891, 707, -707, 891, -453, 987, -156 };

	/**
	 * An angle in 512 steps for each board value 1 to 20, indexed by value minus 1. aimAt uses it
	 * to point the computer's throw.
	 */
	public static final int[] angleOffsets = { 410, 77, 128, 461, 358, 0,
			179, 230, 307, 26, 256, 333, 486, 282, 51, 205, 102, 435,
			154, 384 };

	/**
	 * Throw values planAiShot tries in modes 0 and 1. It walks this list from either end depending
	 * on which search it runs.
	 */
	public static final int[] throwValues = { 60, 57, 54, 51, 50, 48, 45, 42, 40, 
			39, 38, 36, 34, 33, 32, 30, 27, 28, 26, 25, 24, 22, 21, 20, 19,
			18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };

	/**
	 * Remainders the computer avoids leaving, indexed by the dartsLeft value computed in
	 * planAiShot. Row 0 is never read because that search requires dartsLeft of at least 1.
	 */
	public static final int[][] avoidedRemainders = { null,
			{ 109, 108, 106, 105, 103, 102, 99 },
			{ 169, 168, 166, 165, 163, 162, 159 } };

	/**
	 * Squared distance of each side's latest dart, written by scoreForPoint. The opening throws
	 * compare them to decide who starts.
	 */
	public static int[] lastDistSq = new int[2];

	/**
	 * side is whose dart is in play. turn flips at every leg so the legs alternate who opens.
	 */
	public static int side, turn;

	/**
	 * When false, isPlayerTurn treats side 1 as keyboard-controlled too.
	 */
	public static boolean opponentActive;

	/**
	 * Cleared to end a turn before all darts are used, for example on a bust or a miss in mode 8.
	 */
	public static boolean turnContinues;

	/**
	 * targetScore snapshots the mode 0/1 score at the start of a turn, so a bust can restore it.
	 * baseScore is the mode 5 total at the start of a turn.
	 */
	public static int remainingShots, shotCount, targetScore, baseScore;

	/**
	 * Three distinct values from 1 to 20 that mode 6 asks for, in dart order.
	 */
	public static int[] challengeNumbers = new int[3];

	/**
	 * Mode 6 banner. It is set to null during the opening throws so screen 2 shows no challenge.
	 */
	public static String resultMessage;

	/**
	 * scoreForPoint returns the value in the low byte and the ring flags in bits 0x100 to 0x800;
	 * screen 4 splits them into these two fields.
	 */
	public static int hitScore, hitFlags;

	/**
	 * Makes the turn-total subtext blink when a mode 0/1 turn scored 25 or more.
	 */
	public static boolean scoreHighlight;

	/**
	 * Index into comboMultipliers. It grows with consecutive perfect throws and resets on any
	 * other throw.
	 */
	public static int comboCount;

	/**
	 * autoPlay marks the opening throws, one dart per side, that decide who starts. roundStarted
	 * becomes true once the real turns begin.
	 */
	public static boolean autoPlay, roundStarted;

	/**
	 * hintText and subText float up from the landed dart during screen 6.
	 */
	public static String hintText;

	public static String subText;

	/**
	 * Cleared by checkWin when a leg is won. nextScreenAfterThrow then sends play to the result
	 * screen 13.
	 */
	public static boolean turnOpen;

	/**
	 * roundNumber starts at -1 so that the first leg, entered through screen 0, becomes leg 0.
	 */
	public static int roundNumber, winnerSide;

	/**
	 * Legs won by each side. The match ends when the winner's count reaches winningValue.
	 */
	public static int[] winCounts = new int[2];

	public static boolean newRound;

	/**
	 * On screen 18, selects the last rulesTexts text and title instead of the mode's own.
	 */
	public static boolean lastStage;

	/**
	 * Counts side switches once the real turns have begun. Modes 5 and 6 end the leg on it.
	 */
	public static int turnCounter;

	/**
	 * Darts thrown by each side in the current leg, counted in screen 4 outside the opening
	 * throws.
	 */
	public static int[] dartCounts = new int[2];

	/**
	 * winningValue is the number of legs needed: 2 in staged play, or ScreenController.legsToWin in
	 * a single match.
	 */
	public static int winningValue, lossCount;

	/**
	 * Per-mode target number for each side: the next number to hit, or the value compared against.
	 */
	public static int[] targetScores = new int[2];

	public static int[] targetProgress = new int[2];

	/**
	 * For each gameMode, pairs of text key and font index, one pair per score-table column; the
	 * column count is half the row length. A key with bit 0x8000 set has that bit stripped before
	 * the text lookup.
	 */
	public static final int levelSetup[][] = {
			{ 0x8000, 1, 255, 1, 256, 1 },
			{ 0x8000, 1, 255, 1, 256, 1 },
			{ 0x8000, 1, 255, 1, 256, 1 },
			{ 0x8000, 1, 255, 1, 290, 1, 256, 1 },
			{ 0x8000, 1, 255, 1, 251, 1 },
			{ 0x8000, 1, 255, 1, 252, 1, 253, 1 },
			{ 0x8000, 1, 255, 1, 254, 1, 256, 1 },
			{ 0, 1, 255, 1, 251, 1, 270, 1 },
			{ 0x8000, 1, 255, 1, 251, 1, 256, 1 },
			{ 10, 1, 255, 1, 105, 1 } };

	/**
	 * Header text index for each score-table column, per gameMode; -1 would leave a header blank.
	 */
	public static final int labelIndices[][] = {
			{ 279, 255, 256 }, { 279, 255, 256 }, { 279, 255, 256 },
			{ 279, 255, 290, 256 }, { 279, 255, 251 },
			{ 279, 255, 252, 253 }, { 279, 255, 254, 256 },
			{ 279, 255, 251, 256 }, { 279, 255, 251, 256 }, { 1, 255, 256 } };

	/**
	 * Indexed as [column][side] and rebuilt by layoutScoreTable. Column 1 holds legs won, and
	 * columns 2 and 3 hold whatever the mode keeps.
	 */
	public static int[][] scoreTable;

	/**
	 * Pixel layout of the score-table columns, measured from the table's own left edge.
	 */
	public static int[] columnWidths = new int[5];

	public static int[] columnCenters = new int[5];

	public static int[] columnStarts = new int[5];

	/**
	 * messageWidth is the pixel height of the score table, used to place the board and the table.
	 * gridRight is the table's total width.
	 */
	public static int labelWidth, messageWidth, gridRight;

	/**
	 * One score-table row: the small font's height plus 2 pixels.
	 */
	public static final int rowHeight = ResourceRenderer.fontHeights[1] + 2;

	/**
	 * A 240-pixel-wide strip redrawn by renderText and drawn at the bottom of the screen or in
	 * intro panels.
	 */
	public static Image textBandImage;

	public static Graphics textBandGraphics;

	/**
	 * Height of the text strip; renderText rebuilds the image whenever the needed height changes.
	 */
	public static int textBandHeight;

	/**
	 * Up to three message lines. drawScoreTable shows them in turn, each for messageDuration
	 * ticks.
	 */
	public static String[] messageLines = new String[3];

	public static int messageIndex, lineBoxHeight, messageTextWidth, labelGap;

	/**
	 * messageBlocking keeps screen 6 from moving on until the message expires. messageFlash blinks
	 * the strip white during the message's first flashThreshold ticks.
	 */
	public static boolean messageActive, messageBlocking, messageFlash;

	/**
	 * Half of Main.scale ticks of white blinking at the start of a flashing message.
	 */
	public static final int flashThreshold = Main.FPS_GAME / 2;

	/**
	 * messageElapsed is advanced in drawScoreTable, so messages only age on screens that draw the
	 * score table.
	 */
	public static int messageElapsed, messageDuration, blinkTicks;

	/**
	 * Names and leg counts shown on the two cards of screen 13.
	 */
	public static String[] nameLabels = new String[2];

	public static String[] scoreLabels = new String[2];

	/**
	 * Card geometry for screen 13, computed when that screen is entered.
	 */
	public static int cardTop, cardTextY;

	public static int cardStride, cardHeight;

	public static int cardFirstY;

	public static int nameHalfWidth;

	/**
	 * Screen 11 animation. wobbleTime turns three dart sprites around the centre, and wobbleRadius
	 * shrinks with transitionAmount.
	 */
	public static int wobbleTime;

	public static int wobbleRadius, animCounter = 0, wobbleDone;

	public static long wobbleStartTime;

	public static int wobbleX, wobbleY, wobbleSpeed;

	/**
	 * Countdown and random offset for up to four shaking elements on screen 11; only index 0 is
	 * driven here.
	 */
	public static int[] flyTimers = new int[4], jitterX = new int[4], jitterY = new int[4];

	/**
	 * Visits to screen 11 per side in a row; the streak text appears from the second. It is reset
	 * at the end of a turn unless that turn leads to screen 11 again.
	 */
	public static int[] turnCounts = new int[2];

	public static String[] streakTexts = new String[2];

	/**
	 * Centre x and top y of the opponent description text on screen 9. labelX is pushed right so
	 * the widest line fits.
	 */
	public static int labelX;

	public static int labelY;

	/**
	 * Transition fractions out of 256. Most screens shrink them by two thirds per update until
	 * they reach 0.
	 */
	public static int transitionAmount, transitionAmount2, scrollAmount;

	public static boolean fadeIn;

	/**
	 * Screen 9/20 caption panel, built once as a 242-pixel-wide image and refilled by renderPanel.
	 */
	public static int panelTop, panelImageHeight;

	public static Image panelImage;

	public static Graphics panelGraphics;

	public static short[] panelValues = new short[1];

	/**
	 * The two avatar slots. A partner equal to the player is replaced by slot 9.
	 */
	public static int selectedPlayer, selectedPartner;

	public static String[] playerNameText = new String[2];

	public static String[] statusText = new String[2];

	public static final int avatarWidth = GameFlow.cellWidth;

	public static final int boardCellSize = GameFlow.cellHeight;

	/**
	 * Scrolling ticker lines for screen 9. infoTotalWidth, the sum of their padded widths, is
	 * where scrollPos wraps.
	 */
	public static String[] infoLines = new String[4];

	public static int[] infoWidths = new int[4];

	/**
	 * Sum of infoWidths. scrollPos is taken modulo this value, so it must be nonzero while screen
	 * 9 runs.
	 */
	public static int infoTotalWidth;

	public static int scrollPos;

	/**
	 * difficultyRow picks the aimRangeTable row used for the computer's throws; it is copied from
	 * levelDifficulty.
	 */
	public static int levelIndex, levelDifficulty, difficultyRow;

	public static final byte difficultyTable[] = { 1, 2, 3, 4, 5, 6 };

	public static int stageIndex;

	public static boolean gameOver;

	/**
	 * Per difficulty row: the minimum and maximum of the computer's random bounce value, then the
	 * accuracy passed to aimAt. Lower rows give wider scatter.
	 */
	public static final int aimRangeTable[][] = {
			{ 896, 3200, 50 },
			{ 768, 2560, 50 },
			{ 704, 2048, 50 },
			{ 640, 1600, 50 },
			{ 512, 1280, 50 },
			{ 384, 960, 50 },
			{ 256, 640, 50 } };

	/**
	 * Opponent slot for each levelIndex and stageIndex 0 to 2.
	 */
	public static final byte stageSequence[][] = { { 5, 1, 0 }, { 6, 4, 3 },
			{ 1, 0, 5 }, { 3, 7, 2 }, { 6, 4, 8 }, { 2, 7, 8 } };

	/**
	 * Rows of initial velocity, per-tick acceleration and floor for the bounce. Rows 0 and 3 are
	 * read here.
	 */
	public static final int[][] dropTable = { { 832, -108, 960 },
			{ 640, -96, 960 }, { 640, -106, 960 },
			{ 512, -42, 960 }, { 384, -64, 960 } };

	/**
	 * smoothX and smoothY shift the view by about a third of the cursor offset. boardCenterY is
	 * the board's centre line in pixels.
	 */
	public static int smoothX, smoothY, boardCenterY;

	/**
	 * Vertical pixel offset added to landed darts and the flying dart, relative to the hit point.
	 */
	public static final int dartOffsetY = ResourceRenderer.spriteDefs[24][6] - 26;

	/**
	 * Pixel positions and sides of darts on the board, kept sorted by y so they are drawn from
	 * back to front.
	 */
	public static int[] dropXs = new int[12];

	public static int[] dropYs = new int[12];

	public static int[] dropSides = new int[12];

	public static int lastDropX, lastDropY;

	/**
	 * Y of the timer bar, centred in a board cell.
	 */
	public static final int timerBarY = 2 + (boardCellSize - 8) / 2;

	public static final int rowLineHeight = ResourceRenderer.spriteDefs[21][4];

	public static final int rowHalfHeight = rowLineHeight / 2;

	/**
	 * Text ids for pause menu rows. Screen 15 takes the first two rows and the last row.
	 */
	public static final short[][] pauseMenuRows = new short[][] { { 142 + 50 },
			{ 128 + 119 }, { 116 + 70, 116 + 71, 116 + 72, 116 + 73 },
			{ 116 + 67, 116 + 68 }, { 128 + 117 } };

	/**
	 * Rows shown in the pause menu. handleInput treats the last row as the exit confirmation.
	 */
	public static int blockCount;

	/**
	 * The two entries of the confirmation menu and of the screen 31 menu.
	 */
	public static short[][] confirmRows = new short[][] { { 128 + 54 },
			{ 128 + 53 } };

	/**
	 * Text index of the menu title drawn by drawMenu.
	 */
	public static int menuTitleKey;

	/**
	 * Wrapped rules text for each gameMode on screen 18; the last entry is shown when lastStage is
	 * set.
	 */
	public static final short[][] rulesTexts = { { 100 + 202 },
			{ 100 + 202 }, { 100 + 208 }, { 100 + 209 },
			{ 100 + 203 }, { 100 + 205 }, { 100 + 207 },
			{ 100 + 204 }, { 100 + 202 }, { 100 + 206 },
			{ 100 + 207 }, { 100 + 208 }, { 100 + 209 },
			{ 100 + 210 }, { 100 + 211 }, { 100 + 212 },
			{ 100 + 213 }, { 100 + 214 }, { 100 + 201 } };

	/**
	 * Height and top of the rules panel on screen 18, from its wrapped line count.
	 */
	public static int panelHeightPx, panelTop2;

	public static final int lineSpacing = ResourceRenderer.fontHeights[1] - 2;

	/**
	 * Bonus multiplier for each comboCount. Index 4 doubles as the flat bonus for a turn of 25 or
	 * more.
	 */
	public static final byte[] comboMultipliers = { 1, 2, 3, 10, 25 };

	/**
	 * End-of-match bonus indexed by levelDifficulty, added only when side 0 wins.
	 */
	public static final short[] bonusValues = { 100, 250, 400, 800,
			1000, 2000, 0 };

	static {
		int[] targetRowYs = { 50, 110, 170 };
		int[][] teamColors = { { 67429, 7065086, 39423 }, { 1127236, 5605529, 7838139 },
				{ 6684672, 16733525, 16746632 }, { 666186, 666186, 7838139 } };
		int[][] columnKinds = { { 2, 3, 3, 3 }, { 2, 0, 0 }, { 2, 0, 0, 0, 3 } };
		byte[] stepOffsets = { -1, 0, 1, 2, -1, 0, 1, 2 };
		(new short[1][])[0] = new short[] { 264 };
		short[] roundScoreValues = { 1000, 1500, 2000, 2500, 3000, 4000, 5000, 0 };
	}

	public static String[] comboTexts = new String[5];

	public static int roundBonus, totalScore, scoreTotal;

	/**
	 * Percentage applied to the match bonus, indexed by 2 plus the legs lost minus the legs won.
	 * Winning 2-0 gives index 0 (150), 2-1 gives 100 and losing 0-2 gives 25.
	 */
	public static final int[] scoreFactors = { 150, 100, 75, 50, 25 };

	public static final String[] scoreFactorLabels = { " x 1.5", " x 1",
			" x 0.75", " x 0.5", " x 0.25" };

	/**
	 * 0 until the first key press on screen 21; after that, update moves the bonus into the
	 * totals.
	 */
	public static int resultStep;

	/**
	 * Paint frames left for the whose-turn banner in a single match.
	 */
	public static int tipTimer;

	/**
	 * Radii the cursor snaps to: 0 for the centre, (2944+3392)/2 = 3168 for the triple band and
	 * (4928+5248)/2 = 5088 for the double band.
	 */
	public static final int[] snapRadii = {
			0,
			(distanceThresholds[2] + distanceThresholds[3]) >> 1,
			(distanceThresholds[4] + distanceThresholds[5]) >> 1 };

	/**
	 * Snap target found for the sector under the cursor.
	 */
	public static int aimX, aimY;

	/**
	 * aimReady stops the search for the sector; aimFound means a snap target exists. Both are
	 * cleared when the cursor moves.
	 */
	public static boolean aimFound, aimReady;
	/**
	 * Resource codes passed to ResourceRenderer.startLoad; sendCommands overwrites the last two
	 * entries.
	 */
	public static short[] commandCodes = new short[] { 1, 2, 3, 4, 8, 10,
			23, 24, 25, 26, 27, 28, 29, 30, -1, -1 };
	public static byte[] commandBytes;

	/**
	 * Mode 7 hits still needed on the current number, and mode 8 steps completed, per side.
	 */
	public static byte[] playerStreak = new byte[2];

	/**
	 * Mode 8 flags for whether the bull, the double and the triple have been hit in this turn.
	 */
	public static boolean leftDone = false, midDone = false, rightDone = false;

	/**
	 * Position in stepCounts for mode 8; both sides share it.
	 */
	public static byte stepIndex;

	/**
	 * Target number for each mode 8 step.
	 */
	public static final byte[] stepCounts = new byte[] { 20, 13, 2, 7, 14,
			14 };

	/**
	 * Each side's ten mode 9 numbers; sequenceState is the working copy.
	 */
	public static final byte[][] sequenceTemplate = { { 11, 14, 9, 12,
			5, 20, 1, 18, 4, 13 }, { 6, 10, 15, 2, 17, 3, 19, 7, 16, 8 } };

	/**
	 * Mode 9 working lists, copied from the template by initMode. A hit entry becomes -1.
	 */
	public static byte[][] sequenceState = { { 11, 14, 9, 12, 5, 20,
			1, 18, 4, 13 }, { 6, 10, 15, 2, 17, 3, 19, 7, 16, 8 } };

	/**
	 * Remaining mode 9 numbers as text for the score table; rebuilt after each triple.
	 */
	public static String[] sequenceText = { "11,14,9,12,5,20,1,18,4,13",
			"6,10,15,2,17,3,19,7,16,8" };

	/**
	 * Count of numbers removed from each side's list. In mode 9 the leg ends when it equals the
	 * list length.
	 */
	public static byte[] sequenceProgress = new byte[2];

	public static String roundTitle;

	/**
	 * 2 * Main.scale ticks: how long screen 29 shows its intro panel before it starts showing the
	 * challenge.
	 */
	public static int timeoutTicks;

	public static int roundSeed, roundCount;

	public static String popupText;

	/**
	 * Challenge values for screen 29; challengeCount says how many are in use.
	 */
	public static int[] challengeValues = new int[20];

	public static int challengeCount, challengeIndex;

	/**
	 * When true, entering screen 29 extends the challenge list and counts a round.
	 */
	public static boolean challengeStart;

	/**
	 * Gap in ticks between the values shown on screen 29, and the tick at which the next one
	 * appears.
	 */
	public static int challengeDelay, challengeNext;

	/**
	 * playTicks adds up ticks spent in the throw screens 2, 3, 4 and 6.
	 */
	public static int playTicks, inputLock;

	/**
	 * Mode 2 numbers, each needed three times. activeTargets is the working copy that initMode
	 * restores.
	 */
	public static final byte[] targetValues = { 15, 16, 17, 18, 19, 20 };

	public static byte[] activeTargets = { 15, 16, 17, 18, 19, 20 };

	/**
	 * Hits on each mode 2 number, capped at 3.
	 */
	public static byte[] targetHits = { 0, 0, 0, 0, 0, 0 };

	/**
	 * Mode 2 running total per side: the full value of every counted hit.
	 */
	public static int[] scoreSums = new int[2];

	public static boolean allTargetsDone;

	public static String targetStatus = "TARGETS: 15,16,17,18,19,20";

	/**
	 * tripleArmed is set by the first bull in mode 3. tripleCounts counts later bulls per side.
	 */
	public static byte[] tripleCounts = new byte[2];

	/**
	 * Once set, a mode 3 bull scores and a hit in the double ring raises column 2.
	 */
	public static boolean tripleArmed;

	/**
	 * demoMode forces staged play; startRound sets it for a match started from the hub (mode 2).
	 * showHint makes screen 25 flash the newly counted choice.
	 */
	public static boolean demoMode, showHint;

	/**
	 * Set by the hub around its scripted first match (sceneIndex is that script's step); nothing
	 * here reads them.
	 */
	public static boolean showDialog;

	public static int sceneIndex;

	/**
	 * HudOverlay.score (the career score) when the last staged run ended; HighscoreForm sends it.
	 */
	public static int lastScore;

	/**
	 * Start and end colours, as pairs, for the five board backgrounds.
	 */
	public static final int gradientColors[] = { 0x4040A0, 0, 0xD00E0E,
			0, 0x189018, 0, 0xA08000, 0, 0xAA7050, 0 };

	/**
	 * Ten interpolated steps per palette; drawBoard paints the bands from the centre outwards.
	 */
	public static int[][] gradientTable = new int[5][10];

	static {
		// Linear blend per colour channel. For row 0 at col 5, red goes 64 to 32, green 64 to 32
		// and blue 160 to 80, giving 0x202050.
		for (int row = 0; row < 5; row++) {
			int startColor = gradientColors[row * 2];
			int endColor = gradientColors[row * 2 + 1];
			// Integer division truncates toward zero, so a fading channel never reaches the end
			// colour within the ten steps.
			for (int col = 0; col < 10; col++)
				gradientTable[row][col] = ((startColor >> 16) + ((endColor >> 16) - (startColor >> 16))
						* col / 10 << 16)
						+ ((startColor >> 8 & 0xFF) + ((endColor >> 8 & 0xFF) - (startColor >> 8 & 0xFF))
								* col / 10 << 8)
						+ ((startColor & 0xFF) + ((endColor & 0xFF) - (startColor & 0xFF))
								* col / 10);
		}
	}

	/**
	 * Label and value rows of the screen 21 bonus tally; logRow is the last row filled.
	 */
	public static String[][] resultRows = new String[6][2];

	public static String[] resultLabels = new String[2];

	/**
	 * Index of the last used resultRows row. Screen 21 draws rows 0 to logRow and rewrites the
	 * value in row logRow.
	 */
	public static int logRow;

	/**
	 * Cleared before every throw; when set, chooseTarget makes the throw perfect.
	 */
	public static boolean secondaryMode;

	/**
	 * Only records the request; enterScreen runs it at the start of the next update() unless
	 * updateLock is set.
	 */
	public static void queueScreen(int screen) {
		nextScreen = screen;
		screenPending = true;
	}

	/**
	 * The opponent's slot, a row of ScreenController.imageInfo (0 to 9), whose face the hub
	 * preloads.
	 */
	public static int pickSlot() {
		return selectedPartner;
	}

	/**
	 * Counts a won stage in the hub's progress of the level (a locked level, -1, counts as stage
	 * 0) and keeps the level's total so far, which startRound carries into its next stage.
	 */
	private static void countStage() {
		HudOverlay.progress[HudOverlay.activeLevel] = (byte) (Math.max(0, HudOverlay.progress[HudOverlay.activeLevel]) + 1);
		HudOverlay.levelValues[HudOverlay.activeLevel] = (short) totalScore;
	}

	/**
	 * Ends a staged run: keeps its final score in lastScore and, when online scores are on, starts
	 * HighscoreForm to send it.
	 */
	private static void endRun() {
		lastScore = HudOverlay.score;
		if (Main.scoresEnabled)
			new HighscoreForm(HighscoreForm.MODE_SEND_SCORE);
	}

	/**
	 * Reads the match choices (ScreenController, or HudOverlay for a staged run), derives the
	 * bounce limits and the text strip, then queues the stage intro (9) in staged play or the
	 * match setup (10) otherwise.
	 */
	public static void startRound() {
		Main.setFrameRate(30);
		gameOver = false;
		demoMode = Main.previousMode == 2;
		playerType = 1;
		if (demoMode)
			playerType = 0;
		// Defaults for a single match; staged play replaces them from the chosen level and stage.
		levelIndex = 6;
		stageIndex = 0;
		levelDifficulty = 0;
		// Staged play carries the score over: totalScore starts from the level's
		// HudOverlay.levelValues when this is not the first stage.
		if (playerType == 0) {
			levelIndex = HudOverlay.activeLevel;
			// A cleared level (progress 100 and up) is replayed from its first stage.
			stageIndex = Math.max(0, HudOverlay.progress[HudOverlay.activeLevel] % 100);
			levelDifficulty = difficultyTable[levelIndex];
			totalScore = 0;
			if (stageIndex > 0)
				totalScore = HudOverlay.levelValues[HudOverlay.activeLevel];
		} else if (playerType == 1)
			levelDifficulty = ScreenController.imageInfo[ScreenController.selectedLevelAlt][4];
		// Selects the aimRangeTable row, so the range must stay within 0 to 6.
		difficultyRow = levelDifficulty;
		// With playerCount 2 in a single match, both sides are played from the keys.
		opponentActive = true;
		if (playerType == 1 && ScreenController.playerCount == 2)
			opponentActive = false;
		// optionIndex becomes gameMode here, so it must be 0 to 9 to index levelSetup and
		// labelIndices.
		gameMode = ScreenController.optionIndex;
		compactLayout = false;
		// Staged play needs two legs; a single match uses ScreenController.legsToWin.
		winningValue = 1;
		if (playerType == 0)
			winningValue = 2;
		else if (playerType == 1)
			winningValue = ScreenController.legsToWin;
		// Player slot from the staged choice or the single-match choice; the partner comes from
		// GameFlow only in a single match.
		if (playerType == 0)
			selectedPlayer = HudOverlay.levelIndex;
		else
			selectedPlayer = ScreenController.selectedLevel;
		if (playerType == 1)
			selectedPartner = ScreenController.selectedLevelAlt;
		// Slot 9 replaces a partner that would match the player, so the two avatars differ.
		if (selectedPartner == selectedPlayer)
			selectedPartner = 9;
		// Seeds the shared generator from the clock, so scatter and computer choices differ
		// between matches.
		GameCanvas.random.setSeed(System.currentTimeMillis());
		// Both sides start with dropTable row 0, so they get the same bounce.
		startSpeed = dropTable[0][0];
		startAccel = dropTable[0][1];
		startPosY = dropTable[0][2];
		altSpeed = dropTable[0][0];
		altAccel = dropTable[0][1];
		altStartPosY = dropTable[0][2];
		// With 832, -108 and 960, the velocity steps 724, 616, 508, 400, 292, 184, 76 and -32, and
		// the loop adds each one to the floor: endPosY = 960 + 2768 = 3728.
		int i = startSpeed;
		endPosY = startPosY;
		while (i > 0) {
			i += startAccel;
			endPosY += i;
		}

		// Side 1 reuses the peak because its parameters equal side 0's.
		altEndPosY = endPosY;
		// Same stepping for row 3 {512, -42, 960}: twelve positive steps from 470 down to 8 add
		// 2868, and the final -34 makes 3794.
		i = dropTable[3][0];
		cellHeight = dropTable[3][2];
		while (i > 0) {
			i += dropTable[3][1];
			cellHeight += i;
		}

		// Converts to pixels and pads: (3794 + 1280) * 100 / 6400 = 79, then 79 * 2 + 11 = 169.
		cellHeight = (cellHeight + 1280) * 100 / 6400 * 2 + 11;
		Main.setScreen((byte) 3);
		statusText[0] = "";
		statusText[1] = "";
		// Names for a single match come from texts. Staged play uses the player's name and the
		// partner's text.
		if (playerType == 1) {
			playerNameText[0] = Main.languageStrings[261];
			playerNameText[1] = Main.languageStrings[263];
			if (ScreenController.playerCount == 2)
				playerNameText[1] = Main.languageStrings[262];
		} else if (playerType == 0) {
			playerNameText[0] = ScreenController.playerName;
			playerNameText[1] = Main.languageStrings[32 + selectedPartner];
		}
		// Drops any earlier request so that only the screen queued below is entered.
		screenPending = false;
		// Staged play opens with the opponent intro; a single match goes straight to match setup.
		if (playerType == 0) {
			queueScreen(9);
			return;
		}
		queueScreen(10);
	}

	/**
	 * Turns a sector index into a board-unit offset of length radius, written to dirX and dirY.
	 */
	private static void computeDirection(int sector, int radius) {
		// Maps the index to a 512-step angle with a one-sector shift: index 0 gives 25 and index
		// 19 gives 0.
		int phase = (sector + 1) * 512 / 20 % 512;
		int amp = radius;
		// During the computer's throws in the opening round, only a quarter of the radius is used.
		if (autoPlay && !isPlayerTurn())
			amp /= 4;
		// Reads spriteData as a 512-entry periodic table, with the +128 index giving the
		// quarter-turn-shifted component, and scales the product down by 2^14.
		dirX = ResourceRenderer.spriteData[(128 + phase) % 512] * amp >> 14;
		dirY = ResourceRenderer.spriteData[phase % 512] * amp >> 14;
	}

	/**
	 * Sends commandCodes, with this match's two slots, to ResourceRenderer, then sets frame data
	 * and refreshes its cache.
	 */
	private static void sendCommands() {
		// Slot codes start at 0xd, so slot 0 becomes 13 and slot 9 becomes 22.
		commandCodes[commandCodes.length - 2] = (short) (0xd + selectedPlayer);
		commandCodes[commandCodes.length - 1] = (short) (0xd + selectedPartner);
		// The second byte is 1 only when the partner is slot 8.
		commandBytes = new byte[] { -1, (byte) (selectedPartner == 8 ? 1 : 0) };
		ResourceRenderer.loadRequested = true;
		ResourceRenderer.startLoad(commandCodes);
		ResourceRenderer.setFrames(4, commandBytes);
		ResourceRenderer.refreshCache();
	}

	/**
	 * Runs one screen's setup. Most cases queue the follow-up screen rather than entering it, so
	 * the chain advances by one screen per update.
	 */
	private static void enterScreen(int screen) {
		// Collects garbage before and after setup, since setup may create images and strings.
		System.gc();
		try {
			// Blocks update, paint and input until the setup finishes. The matching decrement sits
			// inside the try, so it runs only when the setup completes without an exception.
			updateLock++;
			previousScreen = currentScreen;
			currentScreen = screen;
			nextScreen = screen;
			stateTicks = 0;
			animFrame = 0;
			screenPending = false;
			// previousScreen now holds the screen being left, for the cases that check it.
			switch (screen) {
			// Stage intro: picks the opponent for this level and stage, loads their graphics, and
			// prepares the caption, the ticker and the description layout.
			case 9:
				// The slot-9 replacement applies here as well, since the stage opponent can equal
				// the player's slot.
				selectedPartner = stageSequence[levelIndex][stageIndex];
				if (selectedPartner == selectedPlayer)
					selectedPartner = 9;
				difficultyRow = levelDifficulty;
				sendCommands();
				renderText(" ", 1, 0);
				renderPanel(345 + selectedPartner * 5, 336 - 90 - 4);
				panelTop = 245;
				infoLines[0] = Main.languageStrings[231] + ScreenController.imageInfo[selectedPartner][0];
				infoLines[1] = Main.languageStrings[232] + Main.languageStrings[2 + selectedPartner * 3 + 1];
				infoLines[2] = Main.languageStrings[233] + Main.languageStrings[ScreenController.imageInfo[selectedPartner][3]] + ", " + Main.languageStrings[ScreenController.imageInfo[selectedPartner][2]];
				infoLines[3] = Main.languageStrings[234] + ScreenController.imageInfo[selectedPartner][1];
				infoTotalWidth = 0;
				// Each ticker line is padded by 20 pixels; the total width is where scrollPos
				// wraps.
				for (int i = 0; i < infoLines.length; i++) {
					infoWidths[i] = ResourceRenderer.textWidth(1, infoLines[i]) + 20;
					infoTotalWidth += infoWidths[i];
				}
				scrollPos = 0;
				fadeIn = true;
				transitionAmount2 = 256;
				transitionAmount = 256;
				scrollAmount = 0;
				// Centres three lines of the large font in the 80-pixel band that starts at y 110.
				labelY = 110 + ResourceRenderer.fontBaselines[0] + 2 + (80 - 3 * ResourceRenderer.fontHeights[0]) / 2;
				// Starts at 60 and grows so that half of the widest line plus 10 still fits on the
				// left.
				labelX = 60;
				for (int i = 0; i < 3; i++) {
					int j = ResourceRenderer.textWidth(0, Main.languageStrings[2 + selectedPartner * 3 + i]);
					if (10 + j / 2 > labelX)
						labelX = 10 + j / 2;
				}

				SoundManager.stopSound();
				break;

			// Match setup: clears scores and counters, builds the score table and the board
			// position, then shows the rules (18) or goes straight to the first leg (0).
			case 10:
				// Screen 0 adds 1 and flips turn, so the first leg is number 0 and opened by side
				// 0.
				roundNumber = -1;
				turn = 1;
				smoothY = 0;
				smoothX = 0;
				camY = 0;
				camX = 0;
				comboCount = 0;
				shotCount = 0;
				winCounts[1] = winCounts[0] = 0;
				// Modes 5 and 6, and compact layout, skip the opening throws that decide who
				// starts.
				roundStarted = gameMode == 5 || gameMode == 6 || compactLayout;
				lastStage = false;
				newRound = false;
				roundBonus = 0;
				// 2 * Main.scale ticks, used by screen 29 before it shows the challenge.
				timeoutTicks = Main.FPS_GAME * 2000 / 1000;
				popupText = null;
				lossCount = 0;
				if (playerType != 0)
					sendCommands();
				if (playerType != 1 && gameMode != 9)
					playerNameText[1] = Main.languageStrings[32 + selectedPartner];
				// Combo labels: the first three share one text, and the last two append their
				// multipliers 10 and 25.
				if (playerType != 1) {
					for (int i = 0; i < 3; i++)
						comboTexts[i] = Main.languageStrings[282];
					comboTexts[3] = Main.languageStrings[283] + comboMultipliers[3];
					comboTexts[4] = Main.languageStrings[284] + comboMultipliers[4];
					logRow = 0;
				}
				// Modes 0 and 1 use the streak text on screen 11 after a repeated 180.
				if (gameMode == 0 || gameMode == 1) {
					streakTexts[0] = playerNameText[0] + " " + Main.languageStrings[259];
					streakTexts[1] = playerNameText[1] + " " + Main.languageStrings[259];
				}
				renderText(null, 4, 1);
				layoutScoreTable();
				// Centres the board in the height left above the score table and the text strip.
				boardCenterY = (300 - messageWidth - textBandHeight) / 2;
				// Outside single matches, a mode whose rules were already shown once skips screen
				// 18.
				if (playerType != 1)
					lastStage = ScreenController.visitedFlags[gameMode];
				// Skips straight to the first leg only when the rules were seen and the mode needs
				// no opening throws.
				if (lastStage && roundStarted) {
					queueScreen(0);
					break;
				}
				queueScreen(18);
				break;

			// Screen 5 starts its sprite at x 120; paint then slides it left until update exits.
			case 5:
				sliderX = 120;
				sliderY = 150;
				break;

			// New leg: alternates the opener, resets the counts, restarts the mode's scores
			// through initMode, and queues the first turn.
			case 0:
				newRound = true;
				// Flipping turn and then copying it into side makes each leg open with the other
				// player.
				turn = 1 - turn;
				dartCounts[1] = dartCounts[0] = 0;
				side = turn;
				// Recentres the view for the first turn.
				smoothY = smoothX = 0;
				roundNumber++;
				turnCounter = 0;
				turnCounts[1] = turnCounts[0] = 0;
				renderText(null, 4, 1);
				messageFlash = false;
				messageBlocking = false;
				messageActive = false;
				// Runs before screen 1, whose own initMode call happens only while roundStarted is
				// false.
				initMode();
				queueScreen(1);
				lastStage = false;
				turnOpen = true;
				turnContinues = true;
				// Replaces any active message with an empty one lasting Main.scale ticks.
				if (ScreenController.playerCount == 2 && messageActive)
					showMessage("", null, null, false, false, 1 * Main.FPS_GAME);
				break;

			// Landing: stores the dart's pixel position, keeps the list sorted, then scores it
			// with evaluateShot.
			case 6:
				// Board units to pixels, for example hitX 3200 becomes 50. dartOffsetY aligns the
				// dart sprite with its tip.
				dropXs[shotCount] = hitX * 100 / 6400;
				dropYs[shotCount] = hitY * 100 / 6400 + dartOffsetY;
				dropSides[shotCount] = side;
				lastDropX = dropXs[shotCount];
				lastDropY = dropYs[shotCount];
				// keep darts ordered by height so lower ones are drawn on top
				for (int i = shotCount - 1; i >= 0; i--)
					if (dropYs[i] > dropYs[i + 1]) {
						int k = dropYs[i];
						dropYs[i] = dropYs[i + 1];
						dropYs[i + 1] = k;
						k = dropXs[i];
						dropXs[i] = dropXs[i + 1];
						dropXs[i + 1] = k;
						k = dropSides[i];
						dropSides[i] = dropSides[i + 1];
						dropSides[i + 1] = k;
					}

				// The count rises before scoring, so the dart just thrown is drawn during screen
				// 6.
				shotCount++;
				// evaluateShot may change side, turnContinues, remainingShots or the message state
				// that screen 6 checks next.
				evaluateShot();
				break;

			// Start of a turn: gives three darts, sets up the mode's per-turn targets, and loads
			// the bounce parameters for the side about to throw.
			case 1:
				remainingShots = 3;
				shotCount = 0;
				camY = 0;
				camX = 0;
				comboCount = 0;
				turnContinues = true;
				bonusTimer = 0;
				// The first real turn after the opening throws resets the mode scores, because the
				// opening throws may have touched them.
				if (!autoPlay && !roundStarted) {
					initMode();
					roundStarted = true;
				}
				// Snapshots the mode 0/1 score: busts restore it and the turn total is measured
				// from it.
				if (gameMode == 0 || gameMode == 1)
					targetScore = scoreTable[2][side];
				else if (gameMode == 5) {
					baseScore = scoreTable[3][side];
					targetScores[side]++;
					scoreTable[2][side]++;
				} else if (gameMode == 6) {
					if (autoPlay)
						resultMessage = null;
					else {
						challengeNumbers[0] = Math.abs(GameCanvas.random.nextInt()) % 20 + 1;
						do
							challengeNumbers[1] = Math.abs(GameCanvas.random.nextInt()) % 20 + 1;
						while (challengeNumbers[0] == challengeNumbers[1]);
						do
							challengeNumbers[2] = Math.abs(GameCanvas.random.nextInt()) % 20 + 1;
						while (challengeNumbers[0] == challengeNumbers[2]
								|| challengeNumbers[1] == challengeNumbers[2]);
						resultMessage = Main.languageStrings[257] + challengeNumbers[0]
								+ " - " + challengeNumbers[1] + " - "
								+ challengeNumbers[2];
					}
					// Mode 6 shows which round is being played: two side switches make one round.
					scoreTable[2][0] = (turnCounter / 2) + 1;
					scoreTable[2][1] = (turnCounter / 2) + 1;
				}
				// In the opening throws side 1 throws one dart. shotCount starts at 1 so side 0's
				// dart in slot 0 stays drawn.
				if (autoPlay && side == 1) {
					remainingShots--;
					shotCount++;
				}
				// Loads the bounce for the side about to throw.
				if (side == 0) {
					landY = startPosY;
					landLimit = endPosY;
					dropStep = startSpeed;
					dropAccel = startAccel;
				} else {
					landY = altStartPosY;
					landLimit = altEndPosY;
					dropStep = altSpeed;
					dropAccel = altAccel;
				}
				queueScreen(2);
				break;

			// Before each dart: resets the aim snap and, unless the player stepped back from
			// screen 3, the bounce count and the move timer.
			case 2:
				// Wraps the count back to 0 after a full turn of three darts.
				shotCount %= 3;
				aimReady = false;
				aimFound = false;
				// Stepping back from screen 3 keeps the timer running instead of granting fresh
				// time.
				if (previousScreen != 3) {
					dropCount = 0;
					bonusTimer = 0;
					moveTimeLimit = 5 * Main.FPS_GAME;
					moveTimer = 0;
				}
				// Mode 6 banner listing only the numbers still to come: with 3 darts left all
				// three are shown, with 1 left only the third.
				if (gameMode == 6 && resultMessage != null) {
					resultMessage = Main.languageStrings[257];
					if (remainingShots > 2)
						resultMessage = resultMessage + challengeNumbers[0] + " - ";
					if (remainingShots > 1)
						resultMessage = resultMessage + challengeNumbers[1] + " - ";
					resultMessage = resultMessage + challengeNumbers[2];
					showMessage(resultMessage, null, null, false, false, 10000 * Main.FPS_GAME);
				}
				// planAiShot sets camX and camY as a side effect. When it returns -1 it has
				// already queued screen 19. Otherwise the computer goes on to screen 3, either
				// here or after the delay in update.
				if (!isPlayerTurn() && planAiShot() != -1 && remainingShots != 3)
					queueScreen(3);
				break;

			// Bounce screen. A human starts the bounce from the floor; the computer gets a random
			// bounce value and throws at once.
			case 3:
				secondaryMode = false;
				// The throw screens also smooth the view here, before the bounce starts.
				if (isPlayerTurn()) {
					velY = 0;
					velX = 0;
					int aimScreenX = camX * 100 / 6400;
					int aimScreenY = camY * 100 / 6400;
					smoothX = (smoothX + aimScreenX / 3) / 2;
					smoothY = (smoothY + aimScreenY / 3) / 2;
					dropVelocity = dropStep;
					dropY = landY;
				} else {
					// With row 0 the computer's value lies from 896 up to 3199, which becomes its
					// scatter radius in chooseTarget.
					int minV = aimRangeTable[difficultyRow][0];
					int maxV = aimRangeTable[difficultyRow][1];
					// The modulo of a random int can be negative; Math.abs keeps the value at or
					// above minV.
					dropY = minV + Math.abs(GameCanvas.random.nextInt() % (maxV - minV));
					chooseTarget();
					queueScreen(4);
				}
				break;

			// Throw: starts the flight, uses up a dart and reads the board value. In staged play
			// it also awards the accuracy bonus and combo texts.
			case 4:
				int miss = 0;
				// The opening throws do not count toward dartCounts.
				if (!autoPlay)
					dartCounts[side]++;
				// Starts the flight at the landing height, moving up; update lets it fall back
				// onto hitY, which takes 22 ticks.
				speedY = -1280;
				offsetY = hitY;
				rotation = 0;
				elapsedT = 0;
				remainingShots--;
				if (hitDistance == 1)
					Math.abs(GameCanvas.random.nextInt() % 512);
				// The low byte is the value and bits 0x100 to 0x800 are the ring flags, for
				// example 306 splits into 50 and 0x100.
				hitScore = scoreForPoint(hitX, hitY) & 0xFF;
				hitFlags = scoreForPoint(hitX, hitY) & 0x0F00;
				// Accuracy bonus and combos apply only to a human outside single matches and
				// outside the opening throws.
				if (playerType != 1 && isPlayerTurn() && !autoPlay) {
					int scoreLeft;
					// Score left after this dart in modes 0 and 1. Mode 9 uses a fixed 2, which
					// never counts as a bust.
					if (gameMode == 9)
						scoreLeft = 2;
					else
						scoreLeft = (scoreTable[2][side] - hitScore);
					// A lower bounce value gives more points: dropY 960 with landLimit 3728 gives
					// 12 - 10571 / 3728 = 10, while the peak gives 1.
					int bonus = 12 - (1 + dropY) * 11 / landLimit;
					HudOverlay.score += bonus * comboMultipliers[comboCount];
					roundBonus += bonus * comboMultipliers[comboCount];
					totalScore += bonus
							* comboMultipliers[comboCount];
					// Same bust rule as evaluateShot: below zero, exactly 1 left, or 0 reached
					// without the double flag. Busts get no combo text.
					if (scoreLeft < 0 || scoreLeft == 1 || scoreLeft == 0
							&& (hitFlags & 0x100) == 0)
						miss = 1;
					if (miss == 0) {
						int msgCount = 0;
						String firstMsg = null;
						String secondMsg = null;
						// Only perfect throws build the combo; any other throw resets it.
						if (hitDistance == 1)
							comboCount++;
						else
							comboCount = 0;
						// The hub's record keeps the longest run of perfect throws.
						if (comboCount > HudOverlay.comboCount)
							HudOverlay.comboCount = (short) comboCount;
						// A message appears from the second perfect throw in a row onward.
						if (comboCount > 1) {
							firstMsg = comboTexts[comboCount] + bonus + "x"
									+ comboMultipliers[comboCount];
							msgCount++;
						}
						// targetScore minus what is left is the points this turn, so the last dart
						// of a turn worth 25 or more earns the flat bonus.
						if (remainingShots == 0
								&& targetScore - scoreLeft >= 25) {
							if (msgCount == 0)
								firstMsg = comboTexts[4];
							else
								secondMsg = comboTexts[4];
							msgCount++;

							// Adds comboMultipliers[4], 25 points, to all three score totals.
							HudOverlay.score += comboMultipliers[4];
							roundBonus += comboMultipliers[4];
							totalScore += comboMultipliers[4];
						}
						if (msgCount > 0)
							showMessage(firstMsg, secondMsg, null, true, true, (Main.FPS_GAME * 3)
									/ 2);
					}
				}
				if (ScreenController.playerCount == 2 && messageActive)
					showMessage("", null, null, false, false, 1 * Main.FPS_GAME);
				// Side 0 finishing a mode 0/1 leg on a double with a perfect throw triggers the
				// screen 5 sequence; resultShown hides the dart meanwhile.
				if ((gameMode == 1 || gameMode == 0) && side == 0
						&& hitDistance == 1
						&& scoreTable[2][side] - hitScore == 0
						&& (hitFlags & 0x100) != 0) {
					resultShown = true;
					queueScreen(5);
				}
				break;

			// Screen 11 after a 180: resets the animation and counts the side's repeat for the
			// streak text.
			case 11:
				wobbleStartTime = -1;
				transitionAmount2 = 256;
				transitionAmount = 256;
				wobbleTime = 0;
				animCounter = 0;
				wobbleRadius = 200;
				wobbleDone = 0;
				// Counts this side's 180 turns in a row; screen 6 resets the count when a turn
				// ends any other way.
				turnCounts[side]++;
				wobbleX = -360;
				wobbleY = 600;
				wobbleSpeed = 30;
				for (int i = 0; i < 4; i++)
					flyTimers[i] = jitterX[i] = jitterY[i] = 0;
				if (isPlayerTurn());
				break;

			// After a dart: throws again, switches sides, or starts the next leg.
			case 12:
				// More darts and no early stop keep the same side throwing.
				if (remainingShots > 0 && turnContinues) {
					queueScreen(2);
					break;
				}
				// turnOpen is still set, so the leg continues with a side switch; a won leg would
				// already have gone to screen 13.
				if (turnOpen) {
					// Side switches are counted only once the real turns have begun, so the
					// opening throws do not advance modes 5 and 6.
					if (!compactLayout) {
						side = 1 - side;
						if (roundStarted)
							turnCounter++;
					}
					// In a single match with both sides on the keys, shows the whose-turn banner
					// for 80 paint frames.
					if (playerType == 1 && !opponentActive && !compactLayout)
						tipTimer = 80;
					queueScreen(1);
					break;
				}
				// Reached when the leg ended without passing through screen 13.
				queueScreen(0);
				break;

			// The player stops a mode 5 turn early; update then runs checkWin and moves on after
			// 40 ticks.
			case 19:
				showMessage(playerNameText[side].toUpperCase() + Main.languageStrings[230],
						null, null, false, true, Main.FPS_GAME);
				remainingShots = 0;
				break;

			// Leg result: counts staged losses and lays out the cards, names and score labels.
			case 13:
				if (playerType == 0 && winnerSide != 0)
					lossCount++;
				transitionAmount2 = 256;
				transitionAmount = 256;
				cardHeight = 8 + ResourceRenderer.fontHeights[0];
				// Places two cards 60 pixels above the bottom, with 9 pixels between them.
				cardTop = 291 - 2 * cardHeight - 60;
				cardTextY = cardTop + 4 + ResourceRenderer.fontBaselines[0] - 4;
				cardStride = cardHeight + 9;
				// Centres the two-line result text in the space above y 110 that the text strip
				// leaves.
				cardFirstY = (110 - textBandHeight - (2 * ResourceRenderer.fontHeights[0] + 6)) / 2;
				nameHalfWidth = ResourceRenderer.textWidth(0, playerNameText[0]);
				nameHalfWidth = Math.max(nameHalfWidth, ResourceRenderer.textWidth(0, playerNameText[1]));
				// Half the widest name plus the width of "WWWW"; names go left of centre by this
				// amount and scores right of it.
				nameHalfWidth = (nameHalfWidth + ResourceRenderer.textWidth(0, "WWWW")) / 2;
				scoreLabels[0] = String.valueOf(winCounts[0]);
				scoreLabels[1] = String.valueOf(winCounts[1]);
				nameLabels[0] = playerNameText[0];
				nameLabels[1] = playerNameText[1];
				resultLabels[0] = nameLabels[winnerSide];
				// Chooses the text by whether this leg won the match.
				resultLabels[1] = Main.languageStrings[winCounts[winnerSide] == winningValue ? 0x111
						: 0x110];
				renderText(" ", 1, 0);
				animFrame = 1;
				// A won single match skips straight to screen 31. The negative animFrame makes
				// paint skip drawing this screen meanwhile.
				if (playerType == 1 && winCounts[winnerSide] == winningValue) {
					queueScreen(31);
					animFrame = -1;
				}
				break;

			// Pause menu with three entries: the first two pauseMenuRows entries and the last one.
			case 15:
				blockCount = 3;
				short[][] blockSet = new short[blockCount][];
				blockSet[0] = pauseMenuRows[0];
				blockSet[1] = pauseMenuRows[1];
				// The last menu row is the last pauseMenuRows entry, so handleInput's blockCount - 1
				// check finds it.
				blockSet[blockCount - 1] = pauseMenuRows[pauseMenuRows.length - 1];
				showBlocks(blockSet, blockCount, 248);
				// Returning from the confirmation menu keeps the cursor on the exit entry;
				// returning from the rules keeps it on the rules entry.
				if (previousScreen == 16)
					WheelMenu.cursor = (byte) (blockCount - 1);
				else if (previousScreen == 18) {
					WheelMenu.cursor = 1;
				}
				break;

			// Confirmation menu built from confirmRows, titled by text 235.
			case 16:
				showBlocks(confirmRows, 2, 235);
				break;

			// Round title screen; scrolls in from the right and then hands over to 31.
			case 30:
				renderText(null, 4, 1);
				roundTitle = Main.languageStrings[319] + " " + roundCount;
				fadeIn = true;
				scrollAmount = 256;
				transitionAmount2 = 256;
				transitionAmount = 256;
				break;

			// Choice menu: coming from 30 it starts open, otherwise it scrolls in like 30.
			case 31:
				renderText(null, 4, 1);
				// Starting with all fractions at 0 shows the menu at once, without the opening
				// animation.
				if (previousScreen == 30) {
					fadeIn = true;
					scrollAmount = 0;
					transitionAmount2 = 0;
					transitionAmount = 0;
				} else {
					fadeIn = true;
					scrollAmount = 256;
					transitionAmount2 = 256;
					transitionAmount = 256;
				}
				WheelMenu.startList(confirmRows, 120, 150, 24, 0, 2, 8, 65535, 1, 0, 0, 0, true);
				break;

			// Challenge round: resets the turn, optionally extends the list of values, and points
			// the view at the first value.
			case 29:
				challengeIndex = -1;
				challengeDelay = Main.FPS_GAME * 2000 / 1000;
				challengeNext = -1;
				shotCount = 0;
				remainingShots = 3;
				turnOpen = true;
				turnContinues = true;
				// Adds values until there are three. Because the loop runs its body at least once,
				// a list already at three or more gains exactly one.
				if (challengeStart) {
					roundCount++;
					// Each new value differs from the one before it, though it may repeat an
					// earlier one.
					do {
						challengeCount++;
						do
							challengeValues[challengeCount - 1] = Math.abs(GameCanvas.random.nextInt() % 20) + 1;
						while (challengeCount > 1
								&& challengeValues[challengeCount - 1] == challengeValues[challengeCount - 2]);
					} while (challengeCount < 3);
				}
				// Shows the round number; it flashes only when a new round was counted.
				showMessage(Main.languageStrings[319] + " " + roundCount, null, null, false,
						challengeStart, 1000 * Main.FPS_GAME);
				challengeStart = false;
				int dirIdx;
				// Searches sectorValues for the value's sector; every value from 1 to 20 is present,
				// so the search ends.
				for (dirIdx = 0; sectorValues[dirIdx] != challengeValues[0]; dirIdx++);
				// Radius (4928 + 3392) / 2 = 4160, inside the band between boundaries 3 and 4.
				computeDirection(dirIdx, (distanceThresholds[4] + distanceThresholds[3]) >> 1);
				camX = 0;
				camY = 0;
				// Column 1 shows how many values the challenge holds; column 0 shows roundSeed.
				scoreTable[1][0] = challengeCount;
				scoreTable[0][0] = roundSeed;
				break;

			// Rules panel: its height comes from the wrapped line count of the mode's text.
			case 18:
				int lines;
				// Height = (lines - 1) * lineSpacing + one small-font line + 10 + the title bar
				// row.
				panelHeightPx = ((lines = ResourceRenderer.wrapText(
						rulesTexts[lastStage ? rulesTexts.length - 1 : gameMode], 231, 1, 0)) - 1)
						* lineSpacing + ResourceRenderer.fontHeights[1] + 10 + rowLineHeight;
				// Centres the panel on the 300-pixel screen.
				panelTop2 = (300 - panelHeightPx) / 2;
				// Marks the rules as seen so match setup skips them next time.
				if (playerType != 1)
					ScreenController.visitedFlags[gameMode] = true;
				break;

			// Stage end: opens the caption panel with the win or loss text for this opponent and
			// slides the avatar in.
			case 20:
				scrollAmount = 256;
				transitionAmount2 = 256;
				transitionAmount = 256;
				panelTop = 245;
				renderPanel((winnerSide == 0 ? 347 : 346) + selectedPartner * 5,
						336 - 90 - 4);
				fadeIn = true;
				renderText(" ", 1, 0);
				if (playerType == 0)
					SoundManager.stopSound();
				break;

			// Shows the final stage texts at once, with no animation.
			case 22:
				fadeIn = true;
				scrollAmount = 0;
				transitionAmount2 = 0;
				transitionAmount = 0;
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;

			// Bonus tally: logs the earned bonus, the win bonus, the leg-score factor and the
			// final value into resultRows.
			case 21:
				resultStep = 0;
				resultRows[logRow][0] = Main.languageStrings[274];
				resultRows[logRow][1] = String.valueOf(roundBonus);
				logRow++;
				// Only a win adds the level bonus; a loss logs 0 in the row's value column.
				resultRows[logRow][0] = Main.languageStrings[341];
				if (winnerSide == 0) {
					roundBonus += bonusValues[levelDifficulty];
					resultRows[logRow][1] = "+ " + bonusValues[levelDifficulty];
				} else
					resultRows[logRow][1] = "0";
				// Winning the third stage adds a row.
				if (playerType == 0 && winnerSide == 0 && stageIndex == 2) {
					logRow++;
					resultRows[logRow][0] = Main.languageStrings[342];
					roundBonus += 0;
					resultRows[logRow][1] = "0";
				}
				logRow++;
				// Scales the bonus by the leg result: 200 after a 2-0 win becomes 300, after 2-1
				// it stays 200.
				roundBonus = roundBonus
						* scoreFactors[2 + winCounts[1] - winCounts[0]]
						/ 100;
				// The label shows the leg score as won-lost, for example (2-1).
				resultRows[logRow][0] = Main.languageStrings[343] + " (" + winCounts[0] + "-"
						+ winCounts[1] + ")";
				resultRows[logRow][1] = scoreFactorLabels[2 + winCounts[1]
						- winCounts[0]];
				logRow++;
				resultRows[logRow][0] = " ";
				resultRows[logRow][1] = " ";
				logRow++;
				resultRows[logRow][0] = Main.languageStrings[344];
				resultRows[logRow][1] = String.valueOf(roundBonus);
				// The hub's career record: stages won and lost, and the best stage tally.
				if (winnerSide == 0)
					HudOverlay.hitCount++;
				else
					HudOverlay.missCount++;
				HudOverlay.streakCount = Math.max(HudOverlay.streakCount, roundBonus);
				renderText(" ", 1, 0);
				break;

			// Game completion: counts a newly unlocked choice and shows its name.
			case 25:
				showHint = false;
				// levelIndex is never negative here, so choiceCount rises by one.
				if (levelIndex + 1 + ScreenController.optionCount > ScreenController.optionCount) {
					ScreenController.optionCount++;
					showHint = true;
				}
				// Caps the count at 10 and then shows no hint.
				if (ScreenController.optionCount > 10) {
					ScreenController.optionCount = 10;
					showHint = false;
				}
				// The hub lists the same game modes as its slots; the count is kept in set 1.
				if (ScreenController.optionCount <= HudOverlay.slotUnlocked.length)
					HudOverlay.slotUnlocked[ScreenController.optionCount - 1] = 1;
				Main.saveSaveData(1);
				Main.setFrameRate(20);
				break;

			case 23:
				scrollAmount = 256;
				transitionAmount2 = 256;
				transitionAmount = 256;
				break;

			default:
				break;
			}
			// Setup is done, so the new screen's tick count starts from zero.
			screenTicks = 0;
			// Unblocks update, paint and input for the new screen.
			updateLock--;
		} catch (Exception e) {
		}
		// Frees the strings and images the setup dropped.
		System.gc();
	}

	/**
	 * Opens an OptionSelector menu with count rows, centred vertically, under the title text
	 * titleKey.
	 */
	private static void showBlocks(short[][] blocks, int count, int titleKey) {
		// The spacing must match the 24 passed to OptionSelector.init, since the centring below
		// uses it.
		ScreenController.rowSpacing = 24;
		menuTitleKey = titleKey;
		// Centres count rows 24 pixels apart on the 300-pixel screen, offset by the title row's
		// half height.
		WheelMenu.startList(blocks, 120, ResourceRenderer.fontBaselines[1]
				+ (300 - ScreenController.rowSpacing * (count - 1) - ResourceRenderer.fontHeights[1]) / 2 + rowHalfHeight,
				24, 0, count, 8, 65535, 1, 0, 0, 0, true);
	}

	/**
	 * Resets the mode's per-leg scores. Modes 0 and 1 count down from a start score; other modes
	 * set their targets and lists.
	 */
	private static void initMode() {
		// Legs won are cleared only on the first leg of a match.
		if (roundNumber == 0) {
			scoreTable[1][0] = 0;
			scoreTable[1][1] = 0;
		}
		// Every case sets the columns that drawScoreTable reads for that mode.
		switch (gameMode) {
		case 0:
		case 1:
			// Mode 0 starts at 501 and mode 1 at 301 for both sides.
			scoreTable[2][0] = gameMode == 0 ? 501 : 301;
			scoreTable[2][1] = gameMode == 0 ? 501 : 301;
			return;
		case 2:
			// Restores all six numbers with no hits and rebuilds the status line.
			for (int i = 0; i < targetValues.length; i++) {
				activeTargets[i] = targetValues[i];
				targetHits[i] = 0;
			}
			allTargetsDone = false;
			scoreSums[0] = 0;
			scoreSums[1] = 0;
			scoreTable[2][0] = scoreSums[0];
			scoreTable[2][1] = scoreSums[1];
			targetStatus = Main.languageStrings[403] + ": 15,16,17,18,19,20,";
			return;
		case 3:
			tripleArmed = false;
			tripleCounts[0] = 0;
			tripleCounts[1] = 0;
			scoreTable[2][0] = 0;
			scoreTable[2][1] = 0;
			scoreTable[3][0] = 0;
			scoreTable[3][1] = 0;
			return;
		case 4:
			// Mode 4 starts both sides at number 1 with no progress.
			targetScores[1] = targetScores[0] = 1;
			targetProgress[1] = targetProgress[0] = 0;
			scoreTable[2][0] = 1;
			scoreTable[2][1] = 1;
			return;
		// Mode 5 starts the target at 0 and column 2 at -1, so the first turn's +1 gives target 1.
		case 5:
			for (int i = 0; i < 2; i++) {
				targetScores[i] = 0;
				scoreTable[2][i] = -1;
				scoreTable[3][i] = 0;
			}
			break;
		// Mode 6 only clears the points column; its targets are drawn each turn.
		case 6:
			for (int i = 0; i < 2; i++)
				scoreTable[3][i] = 0;
			break;
		case 7:
			// Mode 7 counts down from 10, needing three hits on each number.
			targetScores[1] = targetScores[0] = 10;
			targetProgress[1] = targetProgress[0] = 10;
			playerStreak[1] = playerStreak[0] = 3;
			scoreTable[2][0] = 10;
			scoreTable[2][1] = 10;
			scoreTable[3][0] = 3;
			scoreTable[3][1] = 3;
			return;
		case 8:
			// Mode 8 starts both sides at the first step's target, 20, with no steps done.
			stepIndex = 0;
			targetScores[0] = targetScores[1] = stepCounts[stepIndex];
			targetProgress[0] = targetProgress[1] = stepCounts[stepIndex];
			playerStreak[1] = playerStreak[0] = 0;
			scoreTable[2][0] = stepCounts[stepIndex];
			scoreTable[2][1] = stepCounts[stepIndex];
			scoreTable[3][0] = 0;
			scoreTable[3][1] = 0;
			rightDone = false;
			leftDone = false;
			midDone = false;
			return;
		// Mode 9 copies each side's template into its working list and shows the side's caption
		// text.
		case 9:
			sequenceText[0] = "";
			sequenceText[1] = "";
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < sequenceTemplate[i].length; j++)
					sequenceState[i][j] = sequenceTemplate[i][j];
				sequenceText[i] = Main.languageStrings[105 + i];
				// A new leg needs all ten numbers again.
				sequenceProgress[i] = 0;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a message of up to three lines that drawScoreTable shows in turn, each for duration
	 * ticks.
	 */
	private static void showMessage(String first, String second, String third, boolean blocking,
			boolean flash, int duration) {
		messageActive = true;
		messageBlocking = blocking;
		messageFlash = flash;
		messageLines[0] = first;
		messageLines[1] = second;
		messageLines[2] = third;
		// The first line shows at once. drawScoreTable moves to the next non-null line when the
		// time runs out.
		messageIndex = 0;
		// Measured from the first line only.
		messageTextWidth = ResourceRenderer.textWidth(0, messageLines[0]);
		messageDuration = duration;
		messageElapsed = 0;
		renderText(messageLines[messageIndex], 1, 1);
	}

	/**
	 * Redraws the bottom text strip with text, or clears it when text is null. A padding of 1
	 * makes the strip 2 pixels taller than a padding of 0.
	 */
	private static void renderText(String text, int anchor, int padding) {
		// Recreates the image only when the needed height changes, so repeated calls reuse it.
		if (textBandImage == null || textBandHeight != ResourceRenderer.fontHeights[1] - 2 + padding * 2) {
			textBandHeight = ResourceRenderer.fontHeights[1] - 2 + padding * 2;
			textBandImage = Image.createImage(240, textBandHeight);
			textBandGraphics = textBandImage.getGraphics();
		}
		// Clears the strip and draws its 1-pixel top border, even when no text follows.
		ScreenController.fillGradient(textBandGraphics, 0, 0, 240, textBandHeight);
		textBandGraphics.setColor(52479);
		textBandGraphics.fillRect(0, 0, 240, 1);
		if (text != null) {
			// Text 238 pixels or wider is not drawn, which leaves the strip blank.
			if (ResourceRenderer.textWidth(1, text) >= 238)
				return;
			// Both branches draw the same way: anchor 1 centres the text at x 120, and any other
			// value starts it at x 1.
			if (currentScreen == 9 || currentScreen == 18 || currentScreen >= 20) {
				ResourceRenderer.drawText(textBandGraphics, 1, text, anchor == 1 ? 120 : 1, textBandHeight / 2 - 1, anchor | 2);
				return;
			}
			ResourceRenderer.drawText(textBandGraphics, 1, text, anchor == 1 ? 120 : 1, textBandHeight / 2 - 1, anchor | 2);
		}
	}

	/**
	 * Fills width pixels of the caption image and centres text textId in it, wrapped to width - 10
	 * pixels.
	 */
	private static void renderPanel(int textId, int width) {
		try {
			// The image is created once, with room for two large-font lines, and reused
			// afterwards.
			if (panelImage == null) {
				panelImageHeight = 4 + 2 * ResourceRenderer.fontHeights[0] + 0 + 2;
				panelImage = Image.createImage(242, panelImageHeight);
				panelGraphics = panelImage.getGraphics();
			}
		} catch (Exception e) {
		}
		ResourceRenderer.tileImage(panelGraphics, 0, 0, width, panelImageHeight);
		panelValues[0] = (short) textId;
		// panelValues wraps textId in the array form that the wrapping calls expect.
		int lines = ResourceRenderer.wrapText(panelValues, width - 10, 1, 0);
		int textHeight = (ResourceRenderer.fontHeights[1] + 0) * (lines - 1);
		ResourceRenderer.drawWrappedText(panelGraphics, panelValues, width / 2, panelImageHeight / 2 - textHeight / 2 - 1,
				width - 10, 1, ResourceRenderer.fontHeights[1] - 1, 3, 1000);
		panelGraphics.setColor(52479);
		panelGraphics.drawRect(0, 0, width - 1, panelImageHeight - 1);
	}

	/**
	 * Builds scoreTable and measures its columns for the current gameMode; must run before
	 * drawScoreTable.
	 */
	private static void layoutScoreTable() {
		// Compact layout has one player row; otherwise there are two.
		int rows = compactLayout ? 1 : 2;
		// levelSetup holds text and font pairs, so the columns are half its length and scoreTable
		// gets one row per column.
		int columns = levelSetup[gameMode].length / 2;
		scoreTable = new int[levelSetup[gameMode].length / 2][2];
		// Table height: a header row plus the player rows, plus a gap of 3 or 4 pixels.
		messageWidth = rowHeight + rows * rowHeight + (compactLayout ? 3 : 4);
		gridRight = 1;
		for (int col = 0; col < columns; col++) {
			// A key with bit 0x8000 set has that bit stripped before the text lookup; the column
			// width is the text width plus 6.
			int key = levelSetup[gameMode][col * 2];
			columnStarts[col] = gridRight;
			// keys with bit 0x8000 are stored with that flag set
			columnWidths[col] = ResourceRenderer.textWidth(levelSetup[gameMode][col * 2 + 1],
					(key & 0x8000) == 0 ? Main.languageStrings[key] : Main.languageStrings[key ^ key & 0x8000]) + 6;
			// In a single match the name column is cut to two thirds.
			if (col == 0 && playerType == 1)
				columnWidths[col] = columnWidths[col] * 2 / 3;
			// Column centres and starts are relative to the table's left edge; drawScoreTable adds
			// that edge.
			columnCenters[col] = gridRight + columnWidths[col] / 2;
			gridRight += columnWidths[col] + 1;
		}
		// When the columns exceed 240 pixels, the first column is narrowed by the excess.
		if (gridRight > 240) {
			columnWidths[0] -= gridRight - 240;
			columnCenters[0] -= (gridRight - 240) / 2;
			for (int col = 1; col < columns; col++) {
				columnStarts[col] -= gridRight - 240;
				columnCenters[col] -= gridRight - 240;
			}
			gridRight -= gridRight - 240;
		}
		// Row height for message lines: the large font plus 5.
		lineBoxHeight = ResourceRenderer.fontHeights[0] + 4 + 1;
		labelGap = labelWidth - lineBoxHeight - 3;
	}

	/**
	 * Draws the score table against the right edge above the text strip. It also advances the
	 * message timer, so it must run every frame on screens that show messages.
	 */
	private static void drawScoreTable(Graphics graphics) {
		// The table is right-aligned: gridRight of 180 puts its left edge at x 60.
		int left = 240 - gridRight;
		if (gameMode == 9 && !compactLayout)
			left += columnWidths[0] - columnWidths[1] / 2 - 5;
		// The table sits 11 pixels above the area messageWidth reserves at the bottom.
		int top = 300 - messageWidth - 3 - 8;
		if (compactLayout)
			top -= 10;
		// Row y positions: header, first player row and second player row, each with a 1-pixel
		// gap.
		int[] rowYs = { top, top + rowHeight + 1, top + rowHeight * 2 + 2 };
		int headerRow = 0;
		int firstRow = 1;
		// Compact layout drops the header one row, so it sits just above the only player row.
		if (compactLayout) {
			headerRow = 1;
			firstRow = 2;
		}
		int columns = levelSetup[gameMode].length / 2;
		graphics.setColor(2236962);
		// The header background starts after the name column.
		graphics.fillRect(left + columnWidths[0], rowYs[headerRow] + 1, 240 - columnWidths[0] - left + 1, rowHeight - 2);
		graphics.setColor(187);
		graphics.fillRect(left, rowYs[firstRow] + 1, 240 - left + 1, rowHeight - 2);
		if (!compactLayout) {
			graphics.setColor(12255232);
			graphics.fillRect(left, rowYs[2] + 1, 240 - left + 1, rowHeight - 2);
		}
		// A header entry of -1 is skipped.
		for (int col = 0; col < columns; col++)
			if (labelIndices[gameMode][col] != -1)
				ResourceRenderer.drawText(graphics, 1, Main.languageStrings[labelIndices[gameMode][col]], left + columnCenters[col],
						rowYs[headerRow] + rowHeight / 2 - 1, 3);
		ResourceRenderer.drawText(graphics, 1, playerNameText[0], left + columnCenters[0], rowYs[firstRow] + rowHeight / 2 - 1, 3);
		if (!compactLayout)
			ResourceRenderer.drawText(graphics, 1, playerNameText[1], left + columnCenters[0], rowYs[2] + rowHeight / 2 - 1, 3);
		ResourceRenderer.drawText(graphics, 1, String.valueOf(scoreTable[1][0]), left + columnCenters[1],
				rowYs[firstRow] + rowHeight / 2 - 1, 3);
		if (!compactLayout)
			ResourceRenderer.drawText(graphics, 1, String.valueOf(scoreTable[1][1]), left + columnCenters[1],
					rowYs[2] + rowHeight / 2 - 1, 3);
		switch (gameMode) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// Values below 0 are shown as 0.
			ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[2][0])), left + columnCenters[2],
					rowYs[firstRow] + rowHeight / 2 - 1, 3);
			if (gameMode == 3)
				ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[3][0])), left + columnCenters[3],
						rowYs[firstRow] + rowHeight / 2 - 1, 3);
			if (!compactLayout) {
				ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[2][1])), left + columnCenters[2],
						rowYs[2] + rowHeight / 2 - 1, 3);
				if (gameMode == 3)
					ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[3][1])),
							left + columnCenters[3], rowYs[2] + rowHeight / 2 - 1, 3);
			}
			break;
		// Mode 5 shows column 2 plus 1, because it stores the target one below the number shown.
		case 5:
			// Mode 5 shows at least 1 in the first row.
			ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(1, scoreTable[2][0] + 1)), left + columnCenters[2],
					rowYs[firstRow] + rowHeight / 2 - 1, 3);
			ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[3][0])), left + columnCenters[3],
					rowYs[firstRow] + rowHeight / 2 - 1, 3);
			if (!compactLayout) {
				ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[2][1] + 1)),
						left + columnCenters[2], rowYs[2] + rowHeight / 2 - 1, 3);
				ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[3][1])), left + columnCenters[3],
						rowYs[2] + rowHeight / 2 - 1, 3);
			}
			return;
		case 6:
		case 7:
		case 8:
			ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[2][0])), left + columnCenters[2],
					rowYs[firstRow] + rowHeight / 2 - 1, 3);
			ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[3][0])), left + columnCenters[3],
					rowYs[firstRow] + rowHeight / 2 - 1, 3);
			if (!compactLayout) {
				ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[2][1])), left + columnCenters[2],
						rowYs[2] + rowHeight / 2 - 1, 3);
				ResourceRenderer.drawText(graphics, 1, String.valueOf(Math.max(0, scoreTable[3][1])), left + columnCenters[3],
						rowYs[2] + rowHeight / 2 - 1, 3);
			}
			break;
		// Mode 9 shows each side's remaining numbers, or "-" during the opening throws.
		case 9:
			ResourceRenderer.drawText(graphics, 1, autoPlay ? "-" : sequenceText[0], left + columnCenters[2],
					rowYs[firstRow] + rowHeight / 2 - 1, 3);
			if (!compactLayout)
				ResourceRenderer.drawText(graphics, 1, autoPlay ? "-" : sequenceText[1], left + columnCenters[2],
						rowYs[2] + rowHeight / 2 - 1, 3);
			break;
		default:
			break;
		}
		// Remembers whether a message was showing, so the strip is cleared only on the frame it
		// ends.
		boolean wasActive = messageActive;
		// Messages age by the frame's ticks, so their duration is counted in update ticks.
		messageElapsed += Main.ms_iFrameTicks;
		messageActive = messageElapsed < messageDuration;
		// advance to the next queued message line
		if (!messageActive && messageIndex < 2 && messageLines[messageIndex + 1] != null) {
			messageIndex++;
			messageActive = true;
			renderText(messageLines[messageIndex], 1, 1);
			blinkTicks = 0;
			messageElapsed = 0;
		}
		// Clears the strip once the last line expires.
		if (wasActive && !messageActive)
			renderText(null, 4, 1);
		if (!messageActive) {
			messageFlash = false;
			messageBlocking = false;
		}
		// During the first half Main.scale of a flashing message, the strip is white on every
		// other frame.
		if (messageFlash && messageElapsed <= flashThreshold && (blinkTicks & 1) == 0) {
			graphics.setColor(16777215);
			graphics.fillRect(0, 300 - textBandHeight, 240, textBandHeight);
		} else
			graphics.drawImage(textBandImage, 0, 300 - textBandHeight, 0);
		// While no message shows outside single matches, the strip shows the running score. It is
		// redrawn every frame.
		if (playerType != 1 && !messageActive && HudOverlay.score > 0)
			renderText(Main.languageStrings[280] + " " + HudOverlay.score, 1, 1);
		blinkTicks++;
	}

	/**
	 * Single matches use GameFlow's background. Staged play draws 11 blue bands above and below y
	 * 150 that pulse over a 50-frame cycle.
	 */
	private static void drawSceneBackground(Graphics graphics) {
		if (playerType != 0) {
			ScreenController.drawBackground(graphics);
			return;
		}
		// The blue part rises for 25 frames and falls for 25, between 20 + band * 10 and 50 more
		// than that.
		for (int band = 0; band < 11; band++) {
			if (Main.ms_iFrame % 50 < 25)
				graphics.setColor(0, band * 8, 20 + band * 10 + Main.ms_iFrame % 25 * 2);
			else
				graphics.setColor(0, band * 8, 20 + band * 10 + 50 - Main.ms_iFrame % 25 * 2);
			graphics.fillRect(0, 150 - 15 * (band + 1), 240, 15);
			graphics.fillRect(0, 150 + 15 * (band + 0), 240, 15);
		}
	}

	/**
	 * One logic step: applies a pending screen change, then runs the current screen's timers,
	 * motion and transitions.
	 */
	public static void update() {
		// Does nothing while enterScreen is running or the pause menu is open.
		if (updateLock == 0 && !Main.ms_bPauseMenu) {
			// Entering first means the frame logic below already runs for the new screen.
			if (screenPending || currentScreen != nextScreen)
				enterScreen(nextScreen);
			// playTicks counts only the throw screens.
			if (currentScreen == 2 || currentScreen == 3 || currentScreen == 6 || currentScreen == 4)
				playTicks += Main.ms_iFrameTicks;
			switch (currentScreen) {
			case 2:
				// The computer waits Main.scale ticks before its bounce screen.
				if (!isPlayerTurn()) {
					if (screenTicks >= 1 * Main.FPS_GAME)
						queueScreen(3);
					break;
				}
				// When the move timer runs out, the throw goes to the bounce screen.
				if (timedMove && (moveTimer += Main.ms_iFrameTicks) >= moveTimeLimit)
					queueScreen(3);
				// A stopped cursor snaps toward the nearest ring point of its sector; a moving one
				// clears the snap.
				if (velX == 0 && velY == 0) {
					// snap the cursor onto the nearest ring of the current sector
					if (!aimReady) {
						int sector = sectorAt(camX, camY);
						for (int ring = 0; !aimReady && ring < 3; ring++) {
							computeDirection(sector, snapRadii[ring]);
							aimX = dirX;
							aimY = dirY;
							int dx = aimX - camX;
							int dy = aimY - camY;
							if (dx * dx + dy * dy <= 102400) {
								aimReady = true;
								aimFound = true;
							}
						}
					}
					// Eases halfway toward the snap point on each update and jumps the last 64
					// units (64 squared is 4096).
					if (aimFound) {
						int dx = aimX - camX;
						int dy = aimY - camY;
						// Without this jump the halving could keep leaving a small remainder.
						if (dx * dx + dy * dy <= 4096) {
							camX = aimX;
							camY = aimY;
							break;
						}
						// Each update halves the remaining distance to the snap point.
						camX += aimX - camX >> 1;
						camY += aimY - camY >> 1;
					}
					break;
				}
				// Any movement cancels the snap, so a new one is searched once the cursor stops.
				aimFound = false;
				aimReady = false;
				// Speed starts at 64 from the keys and grows by 64 each update, up to 512 units
				// per update, keeping its direction.
				if (velX != 0) {
					if (velX < 0)
						velX = Math.max(velX - 64, -512);
					else
						velX = Math.min(velX + 64, 512);
				}
				if (velY != 0) {
					if (velY < 0)
						velY = Math.max(velY - 64, -512);
					else
						velY = Math.min(velY + 64, 512);
				}
				// Clamps the cursor to ±6400 units, which is ±100 pixels.
				camX += velX;
				if (camX >= 6400)
					camX = 6400;
				else if (camX < -6400)
					camX = -6400;
				camY += velY;
				if (camY >= 6400) {
					camY = 6400;
					break;
				}
				if (camY < -6400)
					camY = -6400;
				break;
			// Bounce: after two bounces bonusTimer grows, widening the scatter the longer the
			// player waits.
			case 3:
				// Grows by 12 per update, to at most 1280 units.
				if (dropCount >= 2)
					bonusTimer = Math.min(1280, bonusTimer + 12);
				// Steps the motion once per frame tick, so slow frames still follow the same path.
				for (int i = 0; i < Main.ms_iFrameTicks; i++) {
					dropVelocity += dropAccel;
					dropY += dropVelocity;
				}
				// On reaching the floor the value bounces with the start velocity, and the bounce
				// is counted.
				if (dropY <= landY) {
					dropY = landY;
					dropVelocity = dropStep;
					dropCount++;
				}
				break;
			// Flight: the dart rises and falls under the same per-tick gravity until it is back at
			// hitY, then lands.
			case 4:
				elapsedT += Main.ms_iFrameTicks;
				for (int i = 0; i < Main.ms_iFrameTicks; i++) {
					offsetY += speedY;
					speedY += 128;
				}
				// Snapping to hitY keeps the landing exact even when the last tick overshoots.
				if (offsetY >= hitY) {
					offsetY = hitY;
					queueScreen(6);
				}
				break;
			// Leaves screen 5 once the sprite passes x 45. shakeFrames 16 shakes the board on
			// landing.
			case 5:
				if (sliderX < 45) {
					resultShown = false;
					shakeFrames = 16;
					queueScreen(6);
				}
				break;
			// After the landing delay, and once no blocking message remains, checks for a win and
			// picks the next screen.
			case 6:
				// messageBlocking holds the landing screen until the message expires in
				// drawScoreTable.
				if (screenTicks >= readyDelay && !messageBlocking) {
					checkWin();
					int next;
					if ((next = nextScreenAfterThrow()) != -1)
						queueScreen(next);
					else
						queueScreen(12);
					// A turn that ends without a 180 breaks the 180 streak.
					if (remainingShots == 0 && next != 11)
						turnCounts[side] = 0;
				}
				break;
			// Stage intro: scrolls the ticker, then plays the open or close transitions. When
			// closing finishes, match setup starts.
			case 9:
				// infoTotalWidth must be nonzero here; the ticker wraps at the total width of its
				// lines.
				scrollPos = (scrollPos + Main.ms_iFrameTicks) % infoTotalWidth;
				// Decays 256 to 0 in 13 updates: 170, 113, 75, 50, 33, 22, 14, 9, 6, 4, 2, 1, 0.
				transitionAmount = transitionAmount * 2 / 3;
				if (transitionAmount == 0) {
					if (transitionAmount2 == 0 && !fadeIn) {
						scrollAmount = Math.min(256, scrollAmount + Main.ms_iFrameTicks * 12);
						if (scrollAmount == 256)
							queueScreen(10);
						break;
					}
					// While open and idle, nothing more happens until a key press sets fadeIn
					// false.
					if (screenTicks <= 0 && fadeIn)
						break;
					transitionAmount2 = transitionAmount2 * 2 / 3;
					if (transitionAmount2 == 0 && !fadeIn)
						transitionAmount = 256;
				}
				break;
			// Screen 11: shrinks the circling darts and, two seconds after the animation ends,
			// continues unless playerCount 2 waits for a key.
			case 11:
				animCounter++;
				// The tick count cancels out, so each update keeps 100/105 of the value.
				transitionAmount = transitionAmount * (100 * Main.ms_iFrameTicks) / (105 * Main.ms_iFrameTicks);
				wobbleTime += Main.ms_iFrameTicks * 8;
				wobbleRadius = transitionAmount * 200 / 256;
				// The first update after the animation records the start time; the two-second wait
				// is measured from it.
				if (wobbleDone == 1) {
					if (wobbleStartTime == -1L) {
						wobbleStartTime = System.currentTimeMillis();
						break;
					}
					// playerCount 2 waits for a key instead; handleInput then queues
					// screen 12.
					if (ScreenController.playerCount != 2 && System.currentTimeMillis() - wobbleStartTime >= 2000L)
						queueScreen(12);
				}
				break;
			// Slides the result cards in by keeping 10/11 of the offset on each update.
			case 13:
				transitionAmount = transitionAmount * (10 * Main.ms_iFrameTicks) / (11 * Main.ms_iFrameTicks);
				break;
			// After 40 ticks, closes the stopped turn. The next screen is entered directly, so its
			// setup runs in this same update.
			case 19:
				if (screenTicks >= 40) {
					turnContinues = false;
					checkWin();
					int next;
					if ((next = nextScreenAfterThrow()) != -1) {
						// nextScreenAfterThrow decides, as in screen 6; without a result the turn
						// goes through screen 12.
						enterScreen(next);
						break;
					}
					enterScreen(12);
				}
				break;
			// Stage end: scrolls the strip away, then closes the panel, then moves to the bonus
			// tally or, in a single match, to the closing screen.
			case 20:
				if (stateTicks > 1)
					scrollAmount = Math.max(0, scrollAmount - Main.ms_iFrameTicks * 12);
				if (scrollAmount == 0) {
					transitionAmount = transitionAmount * 2 / 3;
					if (transitionAmount == 0) {
						transitionAmount2 = transitionAmount2 * 2 / 3;
						if (transitionAmount2 == 0 && !fadeIn) {
							if (playerType == 1) {
								queueScreen(23);
								break;
							}
							queueScreen(21);
						}
					}
				}
				break;
			// Tally: after the first key press, moves the bonus into the totals 24 points per
			// update, so 100 shows 76, 52, 28, 4 and then 0.
			case 21:
				// count the round score into the total in steps
				if (resultStep > 0) {
					// The last step moves whatever is left, so the bonus ends at exactly 0.
					if (roundBonus > 24) {
						HudOverlay.score += 24;
						totalScore += 24;
						roundBonus -= 24;
					} else {
						HudOverlay.score += roundBonus;
						totalScore += roundBonus;
						roundBonus = 0;
					}
					resultRows[logRow][1] = String.valueOf(roundBonus);
				}
				break;
			// Closing screen: shrinks the band, then scrolls the strip out. It then returns to the
			// menu or advances the stage.
			case 23:
				transitionAmount = transitionAmount * 2 / 3;
				if (transitionAmount == 0) {
					scrollAmount -= Main.ms_iFrameTicks * 12;
					// Waits one step past zero so the strip has fully left the screen.
					if (scrollAmount < -(Main.ms_iFrameTicks * 12)) {
						if (playerType != 0) {
							Main.StartMode(1, 0, false, false, 0);
							break;
						}
						if (winnerSide == 1) {
							endRun();
							Main.StartMode(Main.previousMode, 0, false, false, 0);
							break;
						}
						if (winnerSide == 0) {
							if (stageIndex == 2) {
								queueScreen(25);
								break;
							}
							stageIndex++;
							countStage();
							stopSound();
							queueScreen(9);
						}
					}
				}
				break;
			// Challenge preview: after the intro delay, points the view at each value in turn,
			// then recentres and starts aiming.
			case 29:
				// challengeNext of 0, set by a key press, shows the next value at once.
				if (screenTicks >= timeoutTicks && screenTicks >= challengeNext) {
					challengeNext = screenTicks + challengeDelay;
					challengeIndex++;
					// Moves the cursor to the next value's ring point, at the same 4160 radius as
					// the setup.
					if (challengeIndex < challengeCount) {
						int dirIdx;
						for (dirIdx = 0; sectorValues[dirIdx] != challengeValues[challengeIndex]; dirIdx++);
						computeDirection(dirIdx, (distanceThresholds[4] + distanceThresholds[3]) >> 1);
						camX = dirX;
						camY = dirY;
						break;
					}
					// After the last value, the cursor returns to the centre and play begins.
					camY = 0;
					camX = 0;
					showMessage(Main.languageStrings[320], null, null, false, true, 1000 * Main.FPS_GAME);
					queueScreen(2);
				}
				break;
			// Title and choice screens share the scroll and close sequence. 30 hands over to 31,
			// and 31 goes on to closing.
			case 30:
			case 31:
				if (stateTicks > 1)
					scrollAmount = Math.max(0, scrollAmount - Main.ms_iFrameTicks * 12);
				if (scrollAmount == 0) {
					transitionAmount = transitionAmount * 2 / 3;
					if (transitionAmount == 0) {
						transitionAmount2 = transitionAmount2 * 2 / 3;
						if (transitionAmount2 == 0 && !fadeIn) {
							if (currentScreen == 30) {
								queueScreen(31);
								break;
							}
							queueScreen(23);
						}
					}
				}
				break;
			default:
				break;
			}
			// Ticks and steps advance only when logic ran, so paused frames do not age the screen.
			screenTicks += Main.ms_iFrameTicks;
			stateTicks++;
			return;
		}
	}

	/**
	 * Returns 13 when a leg was won, 11 after a mode 0/1 turn of exactly 180, and -1 to continue
	 * normally.
	 */
	private static int nextScreenAfterThrow() {
		int next = -1;
		// checkWin clears turnOpen on a win, so the result screen takes priority over the 180
		// effect.
		if (!turnOpen)
			next = 13;
		else if ((gameMode == 0 || gameMode == 1) && targetScore == scoreTable[2][side] + 180)
			next = 11;
		return next;
	}

	/**
	 * Scores the dart just landed by the rules of gameMode and sets the floating texts, the score
	 * table and the turn-end flags.
	 */
	private static void evaluateShot() {
		// The default delay; modes 0 and 1 lengthen it at the end of a turn.
		readyDelay = 20;
		subText = "";
		hintText = "";
		if (autoPlay) {
			// opening throw decides who starts
			turnContinues = false;
			// After both opening darts, the side whose dart lies closer to the centre starts, by
			// squared distance.
			if (side == 1) {
				// Equal distances show a message and leave autoPlay set, so both sides throw
				// again.
				if (lastDistSq[0] == lastDistSq[1]) {
					showMessage(Main.languageStrings[228], null, null, true, true, 2 * Main.FPS_GAME);
					return;
				}
				// Side 0 wins the comparison only when its distance is strictly smaller.
				int closer = lastDistSq[0] < lastDistSq[1] ? 0 : 1;
				showMessage(playerNameText[closer] + Main.languageStrings[229], null, null, true, true,
						2 * Main.FPS_GAME);
				// Set to the other side because screen 12 flips it, so the closer side throws
				// first.
				side = 1 - closer;
				// Screen 0 flips turn at the next leg, so that leg opens with the other side.
				turn = closer;
				remainingShots = 0;
				autoPlay = false;
			}
			return;
		}
		// Modes 0 and 1 set it again at the end of a turn.
		scoreHighlight = false;
		switch (gameMode) {
		case 0:
		// Count down: every dart is subtracted; a finish needs the double flag, and a bust
		// restores the score from the start of the turn.
		case 1: {
			int bust = 0;
			// The new score is stored first; the bust check below may overwrite it.
			int left = scoreTable[2][side] - hitScore;
			scoreTable[2][side] = left;
			// A double 20 from 40 leaves 0 with the double flag and ends the leg. The value 50
			// also counts as a finish.
			if (left == 0 && ((hitFlags & 0x100) != 0 || hitScore == 50))
				turnContinues = false;
			else if (left < 0 || left == 1 || left == 0 && (hitFlags & 0x100) == 0) {
				// Exactly 1 left, below zero, or 0 without a double restores targetScore. For
				// example, a single 20 from 21 leaves 1, a bust.
				scoreTable[2][side] = targetScore;
				turnContinues = false;
				bust = 1;
			}
			// The dart's own points float above it.
			hintText = String.valueOf(hitScore);
			// Mid-turn darts show no subtext; the turn total appears after the last dart or a
			// bust.
			if (bust == 0 && remainingShots != 0) {
				subText = "";
				return;
			}
			readyDelay = 40;
			if (bust != 0) {
				subText = Main.languageStrings[237];
				if (ScreenController.playerCount == 2) {
					showMessage(playerNameText[side] + Main.languageStrings[333], null, null, false,
							true, 1000 * Main.FPS_GAME);
					return;
				}
				break;
			}
			// Turn total: the score at the start of the turn minus what is left.
			subText = Main.languageStrings[271] + (targetScore - scoreTable[2][side]);
			// 25 or more makes the subtext blink.
			if (targetScore - scoreTable[2][side] >= 25)
				scoreHighlight = true;
			if (ScreenController.playerCount == 2) {
				showMessage(playerNameText[side] + Main.languageStrings[336] + (targetScore - scoreTable[2][side]),
						null, null, false, true, 1000 * Main.FPS_GAME);
				return;
			}
			break;
		}
		// Mode 2 needs each number from 15 to 20 three times, then a bull. Every counted hit adds
		// its full value.
		case 2: {
			// Reduces doubles and triples to their base number, so a triple 18 counts as 18; the
			// bull's 50 is not halved.
			int value = hitScore;
			if ((hitFlags & 0x100) != 0 && hitScore != 50)
				value /= 2;
			if ((hitFlags & 0x200) != 0)
				value /= 3;
			// Only base numbers 15 to 20 count. The list is rebuilt from numbers with fewer than
			// three hits.
			if (value > 14 && value < 21) {
				targetStatus = Main.languageStrings[403] + ": ";
				allTargetsDone = true;
				// allTargetsDone stays true only if no number still needs hits.
				for (int i = 0; i < targetValues.length; i++) {
					if (value == activeTargets[i]) {
						if (targetHits[i] >= 3)
							hintText = Main.languageStrings[324];
						else {
							targetHits[i]++;
							sequenceProgress[side]++;
							scoreSums[side] += hitScore;
							scoreTable[2][side] = scoreSums[side];
							hintText = Main.languageStrings[323];
						}
					}
					// The status line lists the numbers that still need hits.
					if (targetHits[i] < 3) {
						targetStatus = targetStatus + targetValues[i] + ",";
						allTargetsDone = false;
					}
				}
			} else if (allTargetsDone && value == 50)
				hintText = Main.languageStrings[323];
			else
				hintText = Main.languageStrings[324];
			// Once every number is complete, the status line changes for the bull finish.
			if (allTargetsDone) {
				targetStatus = Main.languageStrings[404];
				return;
			}
			break;
		}
		// Mode 3 counts bulls: the first one arms the count, and then each bull and each
		// double-ring hit score.
		case 3:
			// Only a centre hit carries both the value 50 and the double flag.
			if ((hitFlags & 0x100) != 0 && hitScore == 50) {
				if (tripleArmed) {
					tripleCounts[side]++;
					hintText = Main.languageStrings[316];
					scoreTable[2][side] = tripleCounts[side];
					return;
				}
				tripleArmed = true;
				hintText = Main.languageStrings[405];
				return;
			}
			// After arming, a double-ring hit adds 1 to column 2 and copies it to column 3.
			if (tripleArmed) {
				if ((hitFlags & 0x100) != 0) {
					hintText = Main.languageStrings[288];
					scoreTable[2][side]++;
					scoreTable[3][side] = scoreTable[2][side];
					return;
				}
				hintText = Main.languageStrings[324];
				return;
			}
			hintText = Main.languageStrings[324];
			return;
		// Mode 4 hits the numbers in order: a double moves two ahead, a triple three. Reaching 20
		// or more jumps to the bull.
		case 4:
			if ((hitFlags & 0x100) != 0 && hitScore != 50)
				hitScore /= 2;
			if ((hitFlags & 0x200) != 0)
				hitScore /= 3;
			// The dart must hit the current target after reduction. When the target is 50, the hit
			// is a bull.
			if (hitScore == targetScores[side]) {
				if (targetProgress[side] == 50) {
					turnContinues = false;
					hintText = Main.languageStrings[323];
				} else {
					if ((hitFlags & 0x100) != 0) {
						targetProgress[side] += 2;
						targetScores[side] += 2;
						hintText = Main.languageStrings[44];
					} else if ((hitFlags & 0x200) != 0) {
						targetProgress[side] += 3;
						targetScores[side] += 3;
						hintText = Main.languageStrings[45];
					} else {
						targetProgress[side]++;
						targetScores[side]++;
						hintText = Main.languageStrings[43];
					}
					// For example, a triple on 19 reaches 22 and a single on 19 reaches 20; both
					// jump to 50.
					if (targetProgress[side] >= 20) {
						targetProgress[side] = 50;
						targetScores[side] = 50;
					}
					scoreTable[2][side] = targetScores[side];
				}
			} else
				hintText = Main.languageStrings[324];
			subText = "";
			return;
		// Mode 5 grades each dart on the turn's target: double 1, triple 2, flag 0x400 grade 3,
		// flag 0x800 grade 4, anything else 5. The lowest total wins.
		case 5: {
			if ((hitFlags & 0x100) != 0 && hitScore != 50)
				hitScore /= 2;
			if ((hitFlags & 0x200) != 0)
				hitScore /= 3;
			int grade;
			// A dart on the wrong number gets the worst grade, 5.
			if (hitScore == targetScores[side]) {
				if ((hitFlags & 0x100) != 0 && hitScore != 50)
					grade = 1;
				else if ((hitFlags & 0x200) != 0)
					grade = 2;
				else if ((hitFlags & 0x400) != 0)
					grade = 3;
				else if ((hitFlags & 0x800) != 0)
					grade = 4;
				else
					grade = 5;
			} else
				grade = 5;
			// The grade replaces rather than adds, so only the turn's latest dart counts on top of
			// baseScore.
			scoreTable[3][side] = baseScore + grade;
			hintText = Main.languageStrings[43 + (grade - 1)];
			return;
		}
		// Mode 6 scores the challenge values: 2 for a double, 3 for a triple, 1 for a single, 0
		// otherwise.
		case 6:
			if ((hitFlags & 0x100) != 0 && hitScore != 50)
				hitScore /= 2;
			if ((hitFlags & 0x200) != 0)
				hitScore /= 3;
			// remainingShots was already lowered in screen 4, so the first dart (2 left) checks
			// value 0 and the last (0 left) checks value 2.
			if (hitScore == challengeNumbers[2 - remainingShots]) {
				if ((hitFlags & 0x100) != 0 && hitScore != 50)
					hitScore = 2;
				else if ((hitFlags & 0x200) != 0)
					hitScore = 3;
				else if ((hitFlags & 0xC00) != 0)
					hitScore = 1;
				else
					hitScore = 0;
			} else
				hitScore = 0;
			scoreTable[3][side] += hitScore;
			hintText = Main.languageStrings[42 + hitScore];
			return;
		// Mode 7 counts down from 10 to 1. Each number needs three hits: a double counts 2 and a
		// triple 3.
		case 7:
			if ((hitFlags & 0x100) != 0 && hitScore != 50)
				hitScore /= 2;
			if ((hitFlags & 0x200) != 0)
				hitScore /= 3;
			if (hitScore == targetScores[side]) {
				// Hitting number 1 ends the turn; checkWin then awards the leg.
				if (targetProgress[side] == 1) {
					turnContinues = false;
					hintText = Main.languageStrings[323];
				} else {
					// The hit count moves down, and at 0 or below the next lower number starts
					// with three needed.
					if ((hitFlags & 0x100) != 0) {
						playerStreak[side] -= 2;
						hintText = Main.languageStrings[44];
					} else if ((hitFlags & 0x200) != 0) {
						playerStreak[side] -= 3;
						hintText = Main.languageStrings[45];
					} else {
						playerStreak[side]--;
						hintText = Main.languageStrings[43];
					}
					// A triple cancels all three hits at once.
					if (playerStreak[side] <= 0) {
						targetProgress[side]--;
						targetScores[side]--;
						playerStreak[side] = 3;
					}
					scoreTable[2][side] = targetScores[side];
				}
			} else
				hintText = Main.languageStrings[324];
			subText = "";
			scoreTable[3][side] = playerStreak[side];
			return;
		// Mode 8: within one turn each step needs a bull, a double and a triple of the step's
		// number. Any miss or repeat ends the turn.
		case 8:
			// The first dart of a turn (2 left afterwards) clears the step's flags.
			if (remainingShots == 2) {
				leftDone = false;
				midDone = false;
				rightDone = false;
			}
			if ((hitFlags & 0x100) != 0 && hitScore != 50)
				hitScore /= 2;
			if ((hitFlags & 0x200) != 0)
				hitScore /= 3;
			// The dart must be a double or a triple of the target, or a 50.
			if (hitScore != targetScores[side] && hitScore != 50
					|| (hitFlags & 0x100) == 0 && (hitFlags & 0x200) == 0 && hitScore != 50) {
				hintText = Main.languageStrings[324];
				turnContinues = false;
			} else {
				// Each of the three hit types counts once; a repeat ends the turn.
				if (hitScore == 50) {
					if (rightDone) {
						hintText = Main.languageStrings[324];
						turnContinues = false;
					} else {
						hintText = Main.languageStrings[323];
						rightDone = true;
					}
				} else if ((hitFlags & 0x100) != 0) {
					if (midDone) {
						hintText = Main.languageStrings[324];
						turnContinues = false;
					} else {
						hintText = Main.languageStrings[323];
						midDone = true;
					}
				} else if ((hitFlags & 0x200) != 0) {
					if (leftDone) {
						hintText = Main.languageStrings[324];
						turnContinues = false;
					} else {
						hintText = Main.languageStrings[323];
						leftDone = true;
					}
				}
				// All three hits by the last dart complete the step, and both sides move to the
				// next number.
				if (remainingShots == 0 && midDone && leftDone && rightDone) {
					playerStreak[side]++;
					stepIndex++;
					targetProgress[0] = targetProgress[1] = stepCounts[stepIndex];
					targetScores[0] = targetScores[1] = stepCounts[stepIndex];
					hintText = Main.languageStrings[43];
				}
				scoreTable[2][0] = targetScores[0];
				scoreTable[2][1] = targetScores[1];
			}
			subText = "";
			scoreTable[3][side] = playerStreak[side];
			return;
		// Mode 9: only triples count. A triple removes its number from the thrower's list and also
		// from the opponent's list.
		case 9:
			// A non-triple shows the miss text and is not counted.
			if ((hitFlags & 0x200) != 0)
				hitScore /= 3;
			else
				hintText = Main.languageStrings[324];
			// Only triples of 1 to 20 reach the list updates.
			if (hitScore > 0 && hitScore < 21 && (hitFlags & 0x200) != 0) {
				sequenceText[0] = "";
				sequenceText[1] = "";
				for (int i = 0; i < sequenceTemplate[side].length; i++) {
					if (hitScore == sequenceState[side][i]) {
						if (sequenceState[side][i] == -1)
							hintText = Main.languageStrings[324];
						else {
							sequenceState[side][i] = -1;
							sequenceProgress[side]++;
							hintText = Main.languageStrings[323];
						}
					}
					if (sequenceState[side][i] != -1)
						sequenceText[side] = sequenceText[side] + sequenceTemplate[side][i] + ",";
				}
				// a hit on the opponent's number removes it from their list
				for (int i = 0; i < sequenceTemplate[side].length; i++) {
					if (hitScore == sequenceState[1 - side][i]) {
						if (sequenceState[1 - side][i] == -1)
							hintText = Main.languageStrings[324];
						else {
							sequenceState[1 - side][i] = -1;
							sequenceProgress[1 - side]++;
							hintText = Main.languageStrings[324];
						}
					}
					if (sequenceState[1 - side][i] != -1)
						sequenceText[1 - side] = sequenceText[1 - side] + sequenceTemplate[1 - side][i] + ",";
				}
			} else
				hintText = Main.languageStrings[324];
			if (sequenceText[0] == "")
				sequenceText[0] = " ";
			if (sequenceText[1] == "")
				sequenceText[1] = " ";
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the leg when the mode's goal is met: sets winnerSide, adds a won leg and clears
	 * turnOpen. Skipped during the opening throws.
	 */
	private static void checkWin() {
		// The opening throws never decide a leg.
		if (autoPlay)
			return;
		switch (gameMode) {
		// Modes 0 and 1 are won at exactly 0 on a double; a bust has already restored the score,
		// so it cannot match.
		case 0:
		case 1:
			if (scoreTable[2][side] == 0 && (hitFlags & 0x100) != 0) {
				scoreTable[1][side]++;
				winnerSide = side;
				winCounts[winnerSide]++;
				turnOpen = false;
				return;
			}
			break;
		// Mode 2 is won by a bull once all numbers are complete. The higher sum wins, and ties go
		// to side 0.
		case 2:
			if ((hitFlags & 0x100) != 0 && hitScore == 50 && allTargetsDone) {
				if (scoreSums[0] >= scoreSums[1])
					winnerSide = 0;
				else
					winnerSide = 1;
				scoreTable[1][winnerSide]++;
				winCounts[winnerSide]++;
				turnOpen = false;
				return;
			}
			break;
		// After a side's third counting bull in mode 3, the side wins if its column 2 is at least
		// the opponent's; otherwise the opponent wins.
		case 3:
			if (tripleCounts[side] == 3) {
				if (scoreTable[2][side] >= scoreTable[2][1 - side])
					winnerSide = side;
				else
					winnerSide = 1 - side;
				scoreTable[1][winnerSide]++;
				winCounts[winnerSide]++;
				turnOpen = false;
				return;
			}
			break;
		// Mode 4 ends on a hit of 50 while the target is the bull.
		case 4:
			if (targetProgress[side] == 50 && hitScore == 50) {
				scoreTable[1][side]++;
				winnerSide = side;
				winCounts[winnerSide]++;
				turnOpen = false;
				return;
			}
			break;
		// After 17 side switches, at the end of the turn, the lower mode 5 total wins; ties go to
		// side 1.
		case 5:
			if (turnCounter == 17 && (!turnContinues || remainingShots == 0)) {
				winnerSide = scoreTable[3][0] < scoreTable[3][1] ? 0 : 1;
				scoreTable[1][winnerSide]++;
				winCounts[winnerSide]++;
				turnOpen = false;
				return;
			}
			break;
		// After 15 side switches, on the last dart, the higher mode 6 total wins; ties go to side
		// 1.
		case 6:
			if (remainingShots == 0 && turnCounter >= 15) {
				winnerSide = scoreTable[3][0] > scoreTable[3][1] ? 0 : 1;
				scoreTable[1][winnerSide]++;
				winCounts[winnerSide]++;
				turnOpen = false;
				return;
			}
			break;
		// Mode 7 ends on a hit of 1 while the target is 1.
		case 7:
			if (targetProgress[side] == 1 && hitScore == 1) {
				scoreTable[1][side]++;
				winnerSide = side;
				winCounts[winnerSide]++;
				turnOpen = false;
				return;
			}
			break;
		// Mode 8 ends when the shared step reaches the last one, or when this side has completed
		// three steps.
		case 8:
			if (stepIndex != stepCounts.length - 1 && playerStreak[side] <= 2)
				break;
			scoreTable[1][side]++;
			winnerSide = side;
			winCounts[winnerSide]++;
			turnOpen = false;
			return;
		// Mode 9 ends when all ten of the side's numbers are removed.
		case 9:
			if (sequenceProgress[side] == sequenceTemplate[side].length) {
				scoreTable[1][side]++;
				winnerSide = side;
				winCounts[winnerSide]++;
				turnOpen = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sets camX and camY for the computer. ringType picks the radius and the value picks the
	 * angle, with random jitter that grows as accuracy falls.
	 */
	private static void aimAt(int value, int ringType, int accuracy) {
		int radius = 0;
		int sectorValue = 0;
		int ring = ringType;
		// Accuracy is capped at 99 so the spread below is never zero.
		int cappedAccuracy = Math.min(accuracy, 99);
		// type 8 picks the ring from the value itself
		if (ring == 8) {
			if (value == 50)
				ring = 0;
			else if (value == 25)
				ring = 1;
			else if (value % 3 == 0)
				ring = 3;
			else if ((value & 1) == 0)
				ring = 5;
			else
				ring = 7;
		}
		// For example, 40 gives ring 5 (double 20), 18 gives ring 3 (triple 6) and 7 gives ring 7
		// (single 7).
		switch (ring) {
		case 0:
			sectorValue = value;
			radius = 0;
			break;
		case 1:
			sectorValue = value;
			// Outer bull radius (320 + 640) / 2 = 480.
			radius = (distanceThresholds[0] + distanceThresholds[1]) / 2;
			break;
		case 3:
			sectorValue = value / 3;
			// Triple band centre 3168, aiming at value / 3.
			radius = (distanceThresholds[2] + distanceThresholds[3]) / 2;
			break;
		case 5:
			sectorValue = value / 2;
			// Double band centre 5088, aiming at value / 2.
			radius = (distanceThresholds[4] + distanceThresholds[5]) / 2;
			break;
		case 7: {
			sectorValue = value;
			int inner = distanceThresholds[3];
			int outer = distanceThresholds[4];
			// With accuracy 50, the spread is 50 * 768 / 100 = 384, so the radius varies around
			// 4160 by up to 383 units in either direction.
			int spread = Math.max(1, (100 - cappedAccuracy) * ((outer - inner) / 2) / 100);
			radius = (inner + outer) / 2 + GameCanvas.random.nextInt() % spread;
			break;
		}
		default:
			break;
		}
		// Angle jitter: accuracy 50 gives 6, so the remainder ranges from -5 to 5 steps of 512.
		int spread = Math.max(1, (100 - cappedAccuracy) * 12 / 100);
		// The bull rings pick a random sector, since the angle does not matter near the centre.
		int angle = angleOffsets[ring <= 1 ? Math.abs(GameCanvas.random.nextInt() % 20) : sectorValue - 1]
				+ GameCanvas.random.nextInt() % spread;
		// The +512 keeps the index positive when the jitter makes the angle negative, for example
		// -5 becomes 507.
		camX = ResourceRenderer.spriteData[(angle + 128) % 512] * radius >> 14;
		camY = ResourceRenderer.spriteData[(angle + 512) % 512] * radius >> 14;
	}

	/**
	 * Counts how many of value/2, value/4 and so on divide the halving remainder. 32 gives 5 and
	 * 40 gives 4, so values that halve cleanly score higher.
	 */
	private static int halvingScore(int value) {
		int count = 0;
		int rest = value;
		// For 40: 20 divides 40, 10 divides 20, 5 divides 10, 2 does not divide 5, and 1 divides
		// 2, giving 4.
		for (int divisor = value / 2; divisor > 0; divisor /= 2) {
			if (rest % divisor == 0)
				count++;
			rest /= 2;
		}
		return count;
	}

	/**
	 * Chooses the computer's next aim for the current mode by calling aimAt, and returns the value
	 * aimed at.
	 */
	private static int planAiShot() {
		try {
			// Every row of aimRangeTable holds the accuracy in column 2.
			int accuracy = aimRangeTable[difficultyRow][2];
			// In the opening throws the computer aims for the centre.
			if (autoPlay) {
				aimAt(50, 0, accuracy);
				return 0;
			}
			int result;
			switch (gameMode) {
			case 0:
			// Modes 0 and 1 try to leave a finish that halves well. Otherwise they avoid certain
			// remainders; a finish already available is aimed at directly.
			case 1: {
				int remaining = scoreTable[2][side];
				int choice = 0;
				// A finish is an even score of 40 or less, or exactly 50.
				if (remaining != 50 && (remaining > 40 || (remaining & 1) != 0)) {
					// prefer a throw that leaves an easily halved double
					int best = 0;
					// Walks from the smallest value up. Ties keep the first found, because only a
					// strictly better halvingScore replaces it.
					for (int s = throwValues.length - 1; s >= 0; s--) {
						int rest;
						int score;
						if ((rest = remaining - throwValues[s]) > 0 && (rest == 50 || rest <= 40 && (rest & 1) == 0)
								&& (score = halvingScore(rest)) > best) {
							best = score;
							choice = throwValues[s];
						}
					}
					// With 60 left, throwing 28 leaves 32, whose score of 5 beats every other
					// finish, so it aims at double 14.
					if (best > 0) {
						aimAt(choice, 8, accuracy);
						return choice;
					}
					// Picks the avoidedRemainders row: 3 darts give 1, 2 darts give 0 and
					// 1 dart gives 2.
					int dartsLeft = (remainingShots - 1 + 2) % 3;
					int s = 0;
					if (dartsLeft >= 1) {
						for (; s < throwValues.length; s++) {
							int k;
							// Takes the first value, largest first, whose remainder is not in the
							// row. Row 0 skips the search and throws 60.
							for (k = avoidedRemainders[dartsLeft].length - 1; k >= 0
									&& remaining - throwValues[s] != avoidedRemainders[dartsLeft][k]; k--);
							if (k == -1)
								break;
						}
					}
					aimAt(throwValues[s], 8, accuracy);
					return throwValues[s];
				}
				// A score that is already a finish is aimed at directly: 50 at the centre,
				// anything else at its double.
				aimAt(remaining, remaining == 50 ? 0 : 5, accuracy);
				return remaining;
			}
			// Aims at the triple of the first number still needing hits, or at the centre once all
			// are done.
			case 2:
				if (!allTargetsDone) {
					for (int i = 0; i < targetValues.length; i++)
						if (targetHits[i] < 3) {
							aimAt(activeTargets[i] * 3, 3, accuracy);
							break;
						}
				} else
					aimAt(50, 0, accuracy);
				return targetScores[side];
			// Once armed, aims at a double while ahead or level; otherwise at the centre.
			case 3:
				if (scoreTable[2][0] >= scoreTable[2][1] && tripleArmed)
					aimAt(40, 5, accuracy);
				else
					aimAt(50, 0, accuracy);
				return targetScores[side];
			// Modes 4 and 7 aim at the target's triple, or at the centre when the target is 50.
			case 4:
			case 7:
				if (targetScores[side] == 50)
					aimAt(50, 0, accuracy);
				else
					aimAt(targetScores[side] * 3, 3, accuracy);
				return targetScores[side];
			// Mode 5: stops early once an earlier dart this turn hit the target on a double or
			// triple (flags 0x300), since no later dart can grade better.
			case 5:
				// Returning -1 tells screen 2 not to queue a throw, because screen 19 is already
				// queued.
				if (remainingShots < 3 && hitScore == targetScores[side] && (hitFlags & 0x300) != 0) {
					queueScreen(19);
					return -1;
				}
				// The last dart aims at the triple; earlier darts aim at the double.
				if (remainingShots == 1)
					aimAt(targetScores[side] * 3, 3, accuracy);
				else
					aimAt(targetScores[side] * 2, 5, accuracy);
				result = targetScores[side];
				break;
			// remainingShots is not yet lowered here, so 3 darts give index 0, matching
			// evaluateShot's index after the decrement.
			case 6:
				aimAt(challengeNumbers[3 - remainingShots] * 3, 3, accuracy);
				return 0;
			// Each call overwrites camX and camY, so the last unfinished part wins: triple before
			// double before bull.
			case 8: {
				int nextAccuracy = aimRangeTable[Math.min(difficultyRow + 1, 6)][2];
				// Uses the next harder row's accuracy, capped at row 6.
				if (!rightDone)
					aimAt(50, 0, nextAccuracy);
				if (!midDone)
					aimAt(targetScores[side] * 2, 5, nextAccuracy);
				if (!leftDone)
					aimAt(targetScores[side] * 3, 3, nextAccuracy);
				return targetScores[side];
			}
			// Aims at the triple of the first number still in the side's list.
			case 9:
				for (int i = 0; i < sequenceTemplate[side].length; i++)
					if (sequenceState[side][i] != -1) {
						aimAt(sequenceState[side][i] * 3, 3, accuracy);
						break;
					}
				return targetScores[side];
			default:
				return 0;
			}
			return result;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Finds the sector whose boundary pair brackets the point by cross-product signs. When no pair
	 * brackets it, the loop stops at sector 19.
	 */
	private static int sectorAt(int x, int y) {
		int sector;
		// A point is in sector i when it lies on the positive side of boundary i and not on the
		// positive side of boundary i+1.
		for (sector = 0; sector < directionVectors.length - 1 >> 1
				&& (cross(0, 0, directionVectors[sector * 2], directionVectors[1 + sector * 2], x, y) <= 0
						|| cross(0, 0, directionVectors[(sector + 1) * 2], directionVectors[1 + (sector + 1) * 2], x, y) > 0); sector++);
		return sector;
	}

	/**
	 * Scores a board point: the ring comes from the squared distance and the sector from its
	 * direction. Returns the value with ring flags in bits 0x100 to 0x800.
	 */
	private static int scoreForPoint(int x, int y) {
		int ring = 0;
		// Also records the distance for the opening throws' comparison.
		int distSq = x * x + y * y;
		lastDistSq[side] = distSq;
		// The ring index is the number of boundaries the point lies beyond, from 0 to 6.
		while (ring < distanceSquares.length && distSq > distanceSquares[ring]) {
			if (++ring == 1000) {
			}
		}
		int score;
		// Ring 6 scores 0, ring 0 returns 50 with the double flag (306), and ring 1 returns 25.
		if (ring == 6)
			score = 0;
		else if (ring == 0)
			score = 306;
		else if (ring == 1)
			score = 25;
		else {
			// Rings 2 to 5 score the sector value: ring 3 triples it, ring 5 doubles it, and rings
			// 2 and 4 only flag it.
			int sector = sectorAt(x, y);
			score = sectorValues[sector];
			if (ring == 3)
				score = score * 3 | 0x200;
			else if (ring == 5)
				score = score * 2 | 0x100;
			else if (ring == 2)
				score |= 0x400;
			else if (ring == 4)
				score |= 0x800;
		}
		return score;
	}

	/**
	 * Picks the landing point: a random direction and a random distance below the scatter radius
	 * around camX and camY.
	 */
	private static void chooseTarget() {
		// A throw released at the bounce floor, or forced by secondaryMode, is perfect: radius 1,
		// so the spread is always 0.
		if (secondaryMode)
			hitDistance = 1;
		else
			hitDistance = dropY + bonusTimer;
		// The floor test adds the same bonusTimer as the radius, so it matches only when dropY
		// equals landY.
		if (hitDistance == landY + bonusTimer)
			hitDistance = 1;
		// With dropY 2000 and no bonusTimer, the dart lands up to 1999 units, about 31 pixels,
		// from the aim.
		int angle = Math.abs(GameCanvas.random.nextInt() % 512);
		int spread = Math.abs(GameCanvas.random.nextInt() % hitDistance);
		// Shifting by 7 before and after the multiply gives the same 2^14 scale as
		// computeDirection while keeping the intermediate product small.
		hitX = camX + ((ResourceRenderer.spriteData[128 + angle] >> 7) * spread >> 7);
		hitY = camY + ((ResourceRenderer.spriteData[angle] >> 7) * spread >> 7);
	}

	/**
	 * Side 0 is always played from the keys; side 1 only when opponentActive is false.
	 */
	private static boolean isPlayerTurn() {
		if (side == 1 && opponentActive)
			return false;
		return true;
	}

	/**
	 * Sign of the cross product of (x1,y1) and (x2,y2) relative to (x0,y0); its sign tells which
	 * side of the line the point lies on.
	 */
	private static int cross(int x0, int y0, int x1, int y1, int x2, int y2) {
		return (x1 - x0) * (y2 - y0) - (y1 - y0) * (x2 - x0);
	}

	/**
	 * Draws the background bands, the board sprites, the landed darts and the remaining-dart
	 * icons, shifted by the view offset and any shake.
	 */
	private static void drawBoard(int dx, int dy) {
		int viewX = smoothX + dx;
		int viewY = smoothY + dy;
		// The jitter bound halves with shakeFrames: 16 gives offsets from -7 to 7, and the last
		// frame gives 0.
		if (shakeFrames > 0) {
			shakeX = GameCanvas.random.nextInt() % ((shakeFrames + 1) / 2);
			shakeY = GameCanvas.random.nextInt() % ((shakeFrames + 1) / 2);
			shakeFrames--;
		}
		int upperY;
		// Bands grow outward from boardCenterY, 20 pixels each, one band up and one down per step.
		int lowerY = (upperY = boardCenterY - viewY - 20) + 20;
		int palette;
		// Staged play cycles the first four palettes by level; single matches use the last one.
		if (playerType == 0)
			palette = levelIndex % (gradientTable.length - 1);
		else
			palette = gradientTable.length - 1;
		for (int band = 0; band < 10; band++) {
			ResourceRenderer.graphics.setColor(gradientTable[palette][band]);
			ResourceRenderer.graphics.fillRect(0, upperY, 240, 20);
			upperY -= 20;
			ResourceRenderer.graphics.fillRect(0, lowerY, 240, 20);
			lowerY += 20;
		}
		// Fills whatever the ten bands leave above and below with the outermost colour.
		ResourceRenderer.graphics.setColor(gradientTable[palette][9]);
		ResourceRenderer.graphics.fillRect(0, 0, 240, upperY);
		ResourceRenderer.graphics.fillRect(0, lowerY, 240, 300 - lowerY);
		// The board sprites share one anchor, raised by sprite 48's height field so the board
		// centres on boardCenterY.
		int boardY = boardCenterY - viewY + shakeY - ResourceRenderer.spriteDefs[48][6];
		ResourceRenderer.drawSprite(46, 120 - viewX + shakeX, boardY, 0, 0);
		ResourceRenderer.drawSprite(47, 120 - viewX + shakeX, boardY, 0, 0);
		ResourceRenderer.drawSprite(48, 120 - viewX + shakeX, boardY, 0, 0);
		ResourceRenderer.drawSprite(49, 120 - viewX + shakeX, boardY, 0, 0);
		ResourceRenderer.drawSprite(50, 120 - viewX + shakeX, boardY, 0, 0);
		ResourceRenderer.drawSprite(51, 120 - viewX + shakeX, boardY, 0, 0);
		// Darts are drawn in their y-sorted order, so darts lower on the screen overlap the ones
		// above.
		for (int i = 0; i < shotCount; i++)
			ResourceRenderer.drawSprite(24, 120 - viewX + dropXs[i] + shakeX, boardCenterY - viewY + dropYs[i] + shakeY + 0,
					dropSides[i], 0);
		// Menus, the rules panel and the opening throws hide the dart icons and the mode 2 status.
		if (!autoPlay && currentScreen != 15 && currentScreen != 16 && currentScreen != 18) {
			if (remainingShots <= 3) {
				for (int i = 0; i < remainingShots; i++)
					ResourceRenderer.drawSprite(30, 2 + 27 * i - dx, 2 - dy, side, 0);
			} else
				ResourceRenderer.drawSprite(30, 2 - dx, 2 - dy, side, 0);
			if (gameMode == 2)
				ResourceRenderer.drawText(ResourceRenderer.graphics, 1, targetStatus, 8, 207, 20);
		}
	}

	/**
	 * Draws a plus sign: a black outline, then five nested arms whose colours cycle over time.
	 */
	private static void drawCrosshair(Graphics graphics, int x, int y, int size) {
		// The 3-pixel black bars give the coloured 1-pixel arms an outline.
		graphics.setColor(0);
		graphics.fillRect(x - size - 1, y - 1, size * 2 + 3, 3);
		graphics.fillRect(x - 1, y - size - 1, 3, size * 2 + 3);
		int length = paletteColors.length;
		// Starts the colour cycle from screenTicks, advancing one colour every 3 ticks.
		int color = screenTicks % (3 * length) / 3;
		// Longest arm first, so the shorter arms are drawn over it.
		for (int step = 4; step >= 0; step--) {
			int arm = size * (step + 1) / 5;
			graphics.setColor(paletteColors[color]);
			graphics.fillRect(x - arm, y, arm * 2 + 1, 1);
			graphics.fillRect(x, y - arm, 1, arm * 2 + 1);
			color = (color + 1) % length;
		}
	}

	/**
	 * Draws the move timer bar. It shrinks from 80 pixels as elapsed nears limit and blinks red in
	 * its last third.
	 */
	private static void drawTimer(Graphics graphics, int elapsed, int limit) {
		int used = Math.min(limit, elapsed);
		graphics.setColor(0);
		graphics.drawRect(81, 1 + timerBarY, 79, 7);
		// Over two thirds used, it alternates red and yellow by frame.
		graphics.setColor(used > limit * 2 / 3 && (Main.ms_iFrame & 1) == 0 ? 16711680 : 16776960);
		// Remaining width in pixels: half the time used leaves 40.
		graphics.fillRect(80, timerBarY, (limit - used) * 80 / limit, 8);
		graphics.setColor(10526975);
		graphics.drawRect(80, timerBarY, 79, 7);
	}

	/**
	 * Draws the menu panel centred on y 150, with its title bar and the OptionSelector rows.
	 */
	public static void drawMenu(Graphics graphics) {
		graphics.setColor(1118498);
		graphics.fillRect(0, 150 - WheelMenu.halfHeight + rowHalfHeight, 240, WheelMenu.totalHeight);
		graphics.setColor(52479);
		graphics.drawRect(-1, 150 - WheelMenu.halfHeight + rowHalfHeight, 241, WheelMenu.totalHeight - 2);
		ScreenController.drawFade(graphics, 0, 150 - WheelMenu.halfHeight - rowHalfHeight, 240, ScreenController.barHeight);
		ResourceRenderer.drawText(graphics, 0, Main.languageStrings[menuTitleKey], 120, 150 - WheelMenu.halfHeight, 3);
		WheelMenu.draw(graphics, -1);
	}

	/**
	 * Draws the avatar of the side throwing in the top-right corner, on a blue or red backing.
	 */
	private static void drawAvatar(Graphics graphics) {
		if (side == 0) {
			graphics.setColor(4474111);
			graphics.fillRect(240 - avatarWidth - 2, 2, ResourceRenderer.spriteDefs[31 + selectedPlayer][3],
					ResourceRenderer.spriteDefs[31 + selectedPlayer][4]);
			ResourceRenderer.drawSprite(31 + selectedPlayer, 240 - avatarWidth - 2, 2, 0, 0);
			return;
		}
		graphics.setColor(16729156);
		graphics.fillRect(240 - avatarWidth - 2, 2, ResourceRenderer.spriteDefs[31 + selectedPlayer][3],
				ResourceRenderer.spriteDefs[31 + selectedPlayer][4]);
		ResourceRenderer.drawSprite(31 + selectedPartner, 240 - avatarWidth - 2, 2, 0, 0);
	}

	/**
	 * Draws count centred lines spaced by lines.length + 1 divisions of height, starting from top.
	 */
	private static void drawLines(Graphics graphics, String[] lines, int count, int font, int top, int height) {
		for (int line = 0; line < count; line++)
			ResourceRenderer.drawText(graphics, font, lines[line], 120, top + height * (line + 1) / (lines.length + 1), 3);
	}

	/**
	 * Draws the current screen. It first updates the view smoothing and marker position, then
	 * draws per screen, then any overlay banner.
	 */
	public static void paint(Graphics graphics) {
		int markX;
		int markY;
		// Throw and menu screens track the cursor; turn-start screens keep the view; all others
		// reset it.
		if (currentScreen != 2 && currentScreen != 29 && currentScreen != 3 && currentScreen != 4
				&& currentScreen != 6 && currentScreen != 19 && currentScreen != 15 && currentScreen != 16
				&& currentScreen != 18) {
			// Other screens reset the smoothing so the next throw starts centred.
			if (currentScreen != 1 && currentScreen != 12) {
				smoothY = 0;
				smoothX = 0;
				markY = 0;
				markX = 0;
				markerSize = 0;
			} else {
				int aimScreenX = camX * 100 / 6400;
				int aimScreenY = camY * 100 / 6400;
				markX = 120 - smoothX + aimScreenX;
				markY = boardCenterY - smoothY + aimScreenY;
			}
		} else {
			// Cursor offset in pixels: 6400 board units are 100 pixels.
			int aimScreenX = camX * 100 / 6400;
			int aimScreenY = camY * 100 / 6400;
			// Converges to a third of the offset: a cursor 60 pixels right settles smoothX at 20,
			// drawing the marker at x 160.
			smoothX = (smoothX + aimScreenX / 3) / 2;
			smoothY = (smoothY + aimScreenY / 3) / 2;
			markX = 120 - smoothX + aimScreenX;
			markY = boardCenterY - smoothY + aimScreenY;
		}
		// The marker math above still runs while enterScreen holds the lock, but nothing is drawn.
		if (updateLock != 0)
			return;
		switch (currentScreen) {
		// Aiming: board, crosshair, avatar, optional timer, score table and mode popup; sets the
		// soft-key labels for the turn.
		case 2:
			drawBoard(0, 0);
			drawCrosshair(graphics, markX, markY, 12);
			drawAvatar(graphics);
			if (timedMove)
				drawTimer(graphics, moveTimer, moveTimeLimit);
			drawScoreTable(graphics);
			if (compactLayout && popupText != null) {
				byte half = ResourceRenderer.fontHeights[0];
				ResourceRenderer.tileImage(graphics, 0, 150 - half, 240, half * 2);
				graphics.setColor(52479);
				graphics.fillRect(0, 150 - half, 240, 1);
				graphics.fillRect(0, 150 + half, 240, 1);
				ResourceRenderer.drawText(graphics, 0, popupText, 120, 150, 3);
			}
			// The right soft key is cleared unless a human is aiming. Mode 5 shows its stop label
			// after the first dart.
			GameCanvas.rightSoftKey = 0;
			if (isPlayerTurn()) {
				GameCanvas.leftSoftKey = gameMode == 5 && remainingShots <= 2 ? (byte) 6 : (byte) 0;
				GameCanvas.rightSoftKey = 5;
			}
			break;
		// Bounce: draws the outer circle at the peak, the inner circle at the floor, and the
		// current value between them.
		case 3: {
			int innerRadius = (landY + bonusTimer) * 100 / 6400;
			int outerRadius = (landLimit + bonusTimer) * 100 / 6400;
			markerSize = (dropY + bonusTimer) * 100 / 6400;
			drawBoard(0, 0);
			if (isPlayerTurn()) {
				drawCircle(graphics, markX, markY, outerRadius, 16711935);
				drawCircle(graphics, markX, markY, innerRadius, 65280);
				drawCircle(graphics, markX, markY, markerSize, 5765375);
			}
			drawAvatar(graphics);
			if (timedMove)
				drawTimer(graphics, moveTimer, moveTimeLimit);
			drawScoreTable(graphics);
			// The soft-key labels blink, every 3 ticks, while the throw can still be made.
			if (isPlayerTurn() && (!timedMove || moveTimer < moveTimeLimit) && screenTicks % 6 / 3 == 0) {
				GameCanvas.leftSoftKey = 0;
				GameCanvas.rightSoftKey = 3;
			}
			break;
		}
		// Flight: the dart moves from the aim toward hitX in a straight line while its height
		// follows the gravity arc.
		case 4:
			if (!resultShown) {
				markerSize = hitDistance * 100 / 6400;
				// Horizontal position after elapsedT of the 21 ticks set by the static block.
				int dartX = camX + (hitX - camX) * elapsedT / durationT;
				drawBoard(0, 0);
				// A normal throw blinks the scatter circle; a perfect throw flashes the screen
				// white.
				if (hitDistance != 1) {
					if ((Main.ms_iFrame & 1) == 0)
						drawCircle(graphics, markX, markY, markerSize, 16777215);
				} else if ((Main.ms_iFrame & 2) == 0) {
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, 240, 300);
				}
				// Frames 22 to 24 advance every 6 ticks.
				ResourceRenderer.drawSprite(22 + Math.min(2, elapsedT / 6), 120 - smoothX + dartX * 100 / 6400,
						boardCenterY - smoothY + offsetY * 100 / 6400 + dartOffsetY, side, rotation);
				drawScoreTable(graphics);
				drawAvatar(graphics);
			}
			break;
		// Screen 5: a striped band with a sliding, shaking sprite, clipped to y 110–190.
		case 5: {
			graphics.setClip(0, 110, 240, 80);
			for (int i = 0; i < 12; i++) {
				graphics.setColor(i * 8, 50 + i * 8, 100 + i * 4);
				graphics.fillRect(0, 110 + 7 * i, 240, 8);
			}
			ResourceRenderer.drawParticles(graphics, 110, 80, 4491468, 8, 40);
			graphics.setColor(15663104);
			graphics.fillRect(0, 110, 240, 1);
			graphics.fillRect(0, 189, 240, 1);
			// Moves 1 pixel each frame and an extra pixel every third frame, which update uses to
			// leave the screen.
			sliderX--;
			if (Main.ms_iFrame % 3 == 0)
				sliderX--;
			int wobbleA = GameCanvas.random.nextInt() % 10;
			int wobbleB = GameCanvas.random.nextInt() % 10;
			ResourceRenderer.drawSprite(15, sliderX + wobbleA, sliderY + wobbleB - 5, side, 0);
			graphics.setClip(0, 0, 240, 300);
			break;
		}
		// Landing: the floating hint and subtext rise one pixel per tick during readyDelay.
		case 6:
			drawBoard(0, 0);
			// After readyDelay the texts disappear, which is also when update moves on.
			if (screenTicks < readyDelay) {
				ResourceRenderer.drawText(graphics, 0, hintText, 120 - smoothX + lastDropX, boardCenterY + lastDropY - screenTicks, 3);
				if (subText != null && subText != "" && (!scoreHighlight || (Main.ms_iFrame & 3) > 0))
					ResourceRenderer.drawText(graphics, 0, subText, 120 - smoothX + lastDropX,
							boardCenterY + lastDropY - screenTicks + ResourceRenderer.fontHeights[0], 3);
			}
			drawScoreTable(graphics);
			drawAvatar(graphics);
			break;
		// Stage intro: opens a band, slides the opponent's avatar and description in from opposite
		// sides, then shows the caption panel.
		case 9: {
			int slide;
			if (fadeIn)
				slide = 240 - transitionAmount2 * 240 / 256;
			else
				slide = transitionAmount2 * 240 / 256;
			int half;
			// Opening grows the half-height from 0 to 72; closing reverses it.
			if (!fadeIn && (transitionAmount != 0 || scrollAmount != 0))
				half = transitionAmount * 72 / 256;
			else
				half = 72 - transitionAmount * 72 / 256;
			drawSceneBackground(graphics);
			graphics.drawImage(textBandImage, -(scrollAmount * 240) / 256, 150 - half - textBandHeight, 0);
			graphics.setClip(0, 150 - half, 240, half * 2);
			for (int i = 0; i < 12; i++) {
				graphics.setColor(100 + i * 4, 50 + i * 8, i * 8);
				graphics.fillRect(0, 78 + 13 * i, 240, 14);
			}
			ResourceRenderer.drawParticles(graphics, 78, 144, 13404228, 8, 40);
			graphics.setColor(52479);
			graphics.fillRect(0, 150 - half, 240, 1);
			graphics.fillRect(0, 149 + half, 240, 1);
			graphics.setClip(0, 0, 240, 300);
			// The avatar, texts and panel appear only while opening, or while closing is still in
			// progress.
			if (transitionAmount2 < 256 && (transitionAmount2 != 0 || fadeIn)) {
				graphics.setColor(52479);
				graphics.fillRect(-60 + slide, 150 - ResourceRenderer.spriteDefs[31 + selectedPartner][4] / 2,
						ResourceRenderer.spriteDefs[31 + selectedPartner][4], ResourceRenderer.spriteDefs[31 + selectedPartner][4]);
				ResourceRenderer.drawSprite(31 + selectedPartner, -60 + slide,
						150 - ResourceRenderer.spriteDefs[31 + selectedPartner][4] / 2, 0, 0);
				// Up to 5 difficulty icons are centred at labelX; a higher difficulty shows a
				// single different sprite.
				if (difficultyRow <= 5) {
					for (int i = 0; i < difficultyRow; i++)
						ResourceRenderer.drawSprite(13, labelX + 240 - slide - ResourceRenderer.spriteDefs[13][3] * (difficultyRow - 1) / 2
								+ ResourceRenderer.spriteDefs[13][3] * i, labelY - ResourceRenderer.spriteDefs[13][3], 0, 0);
				} else
					ResourceRenderer.drawSprite(14, labelX + 240 - slide, labelY - ResourceRenderer.spriteDefs[14][3], 0, 0);
				for (int i = 0; i < 3; i++)
					ResourceRenderer.drawText(graphics, 0, Main.languageStrings[2 + selectedPartner * 3 + i], labelX + 240 - slide,
							labelY + i * ResourceRenderer.fontHeights[0], 65);
				// Once both fractions have settled, the prepared image is drawn; meanwhile a panel
				// of growing height is drawn.
				if ((transitionAmount2 == 0) == (transitionAmount == 0))
					graphics.drawImage(panelImage, -1, panelTop - panelImageHeight / 2, 0);
				else {
					int panelHalf;
					if (fadeIn)
						panelHalf = panelImageHeight / 2 - transitionAmount2 * (panelImageHeight / 2) / 256;
					else
						panelHalf = transitionAmount2 * (panelImageHeight / 2) / 256;
					ResourceRenderer.tileImage(graphics, -1, panelTop - panelHalf, 242, panelHalf * 2);
					graphics.setColor(52479);
					graphics.drawRect(-1, panelTop - panelHalf, 241, panelHalf * 2 - 1);
				}
			}
			// Level and stage captions at the top.
			ResourceRenderer.drawText(graphics, 0, Main.languageStrings[99 + levelIndex], 120, ResourceRenderer.fontHeights[0], 65);
			ResourceRenderer.drawText(graphics, 0, Main.languageStrings[241 + stageIndex], 120, ResourceRenderer.fontHeights[0] + 4, 17);
			GameCanvas.leftSoftKey = 4;
			GameCanvas.rightSoftKey = ScreenController.allLevelsUnlocked ? (byte) 3 : (byte) 0;
			break;
		}
		// 180 effect: three darts circle the centre with a shrinking radius while a sprite flies
		// across and back, then flashes.
		case 11: {
			// Slides in from 60 pixels to the left as transitionAmount2 falls, which never happens
			// here, so the offset stays 0.
			int slide = 60 - transitionAmount2 * 60 / 256;
			drawSceneBackground(graphics);
			graphics.setClip(0, 135, 240, 30);
			if (side == 0) {
				graphics.setColor(8840);
				graphics.fillRect(0, 135, 240, 30);
				ResourceRenderer.drawParticles(graphics, 135, 30, 4491468, 8, 40);
			} else {
				graphics.setColor(8930338);
				graphics.fillRect(0, 135, 240, 30);
				ResourceRenderer.drawParticles(graphics, 135, 30, 13404228, 8, 40);
			}
			graphics.setClip(0, 0, 240, 300);
			graphics.setColor(15663104);
			graphics.fillRect(0, 135, 240, 1);
			graphics.fillRect(0, 165, 240, 1);
			// A white flash shows on the second and fourth frames after the flying sprite stops.
			if (flyTimers[0] == 15 || flyTimers[0] == 13) {
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, 240, 300);
			}
			// Each dart circles a quarter turn apart, 20 units closer to the centre than the one
			// before, and never below radius 0.
			for (int dart = 0; dart < 3; dart++) {
				int radius;
				if ((radius = wobbleRadius - (4 - dart) * 20) < 0)
					radius = 0;
				// The same 512-step table as computeDirection, turning three steps per unit of
				// wobbleTime.
				int offX = ResourceRenderer.spriteData[(128 * dart + 128 + wobbleTime * 3) % 512] * radius >> 14;
				int offY = ResourceRenderer.spriteData[(128 * dart + wobbleTime * 3) % 512] * radius >> 14;
				ResourceRenderer.drawSprite(1 + dart, 120 + offX - slide + jitterX[0], 150 + offY + jitterY[0], 0, 0);
			}
			// Flies right at 30 pixels per frame; past x 480 it returns from the right at 40
			// pixels per frame.
			wobbleX += wobbleSpeed;
			if (wobbleX > 480) {
				wobbleY = 150;
				wobbleSpeed = -40;
			}
			// Stops at the centre and starts a 16-frame shake.
			if (wobbleSpeed < 0 && wobbleX <= 120) {
				wobbleSpeed = 0;
				wobbleX = 120;
				flyTimers[0] = 16;
			}
			// Once the shake ends, update begins its two-second wait.
			if (wobbleSpeed == 0 && flyTimers[0] == 0)
				wobbleDone = 1;
			ResourceRenderer.drawSprite(4, wobbleX + jitterX[0] - slide, wobbleY + jitterY[0], 0, 0);
			if (Main.deviceModel == 4)
				ResourceRenderer.drawSprite(0, 240 - wobbleX + jitterX[0] - slide, 300 - wobbleY + jitterY[0], 0, 0);
			// Jitter shrinks with the remaining frames, as in drawBoard.
			for (int i = 0; i < 4; i++)
				if (flyTimers[i] > 0) {
					jitterX[i] = GameCanvas.random.nextInt() % ((flyTimers[i] + 1) / 2);
					jitterY[i] = GameCanvas.random.nextInt() % ((flyTimers[i] + 1) / 2);
					flyTimers[i]--;
				}
			// The streak text appears from the second 180 in a row and shakes by up to 2 pixels.
			if (turnCounts[side] >= 2)
				ResourceRenderer.drawText(graphics, 0, streakTexts[side], 120 + GameCanvas.random.nextInt() % 3,
						263 + GameCanvas.random.nextInt() % 3, 3);
			if (ScreenController.playerCount == 2) {
				GameCanvas.leftSoftKey = 4;
				GameCanvas.rightSoftKey = 0;
				break;
			}
			GameCanvas.leftSoftKey = 0;
			GameCanvas.rightSoftKey = 0;
			break;
		}
		// Leg result: the result texts, then two cards with names and leg counts that slide in
		// from opposite sides.
		case 13: {
			// A negative animFrame, set when jumping to screen 31, skips drawing this screen.
			if (animFrame < 0) {
				animFrame--;
				break;
			}
			int slide = transitionAmount * 240 / 256;
			// A card flashes only on the match-deciding leg.
			int won = winCounts[winnerSide] == winningValue ? 1 : 0;
			drawSceneBackground(graphics);
			drawLines(graphics, resultLabels, 2, 0, cardTop - (110 - textBandHeight), 110 - textBandHeight);
			if (winningValue > 1) {
				for (int row = 0; row < 2; row++) {
					graphics.setColor(0);
					graphics.fillRect(0, cardTop + row * cardStride, 240, cardHeight);
					graphics.setColor(15663104);
					graphics.fillRect(0, cardTop + row * cardStride - 1, 240, 1);
					graphics.fillRect(0, cardTop + row * cardStride + cardHeight, 240, 1);
					// The winner's card blinks on every third frame.
					if (won == 0 || row != winnerSide || Main.ms_iFrame % 3 != 0) {
						ResourceRenderer.drawText(graphics, 0, nameLabels[row], 120 - nameHalfWidth + slide, cardTextY + row * cardStride, 6);
						ResourceRenderer.drawText(graphics, 1, scoreLabels[row], 120 + nameHalfWidth + slide, cardTextY + row * cardStride, 10);
					}
					// The second card slides in from the other side.
					slide = -slide;
				}
			}
			if (gameMode == 0 && dartCounts[side] == 9)
				ResourceRenderer.drawText(graphics, 0, Main.languageStrings[260], 120 + GameCanvas.random.nextInt() % 3,
						300 - ResourceRenderer.fontHeights[0] + 8 + GameCanvas.random.nextInt() % 3, 65);
			GameCanvas.leftSoftKey = 4;
			GameCanvas.rightSoftKey = 0;
			break;
		}
		// Menus are drawn over the board.
		case 15:
		case 16:
			drawBoard(0, 0);
			drawMenu(graphics);
			GameCanvas.leftSoftKey = 1;
			GameCanvas.rightSoftKey = 2;
			break;
		// Rules panel over the board: a title bar, the mode's title and the wrapped rules text.
		case 18:
			drawBoard(0, 0);
			graphics.setColor(1118498);
			graphics.fillRect(-1, panelTop2 + rowLineHeight, 241, panelHeightPx - rowLineHeight);
			graphics.setClip(0, panelTop2 + 1, 240, rowLineHeight);
			ScreenController.drawFade(graphics, 0, panelTop2 + 1, 240, rowLineHeight);
			graphics.setClip(0, 0, 240, 300);
			graphics.setColor(52479);
			graphics.drawRect(-1, panelTop2, 241, panelHeightPx - 1);
			graphics.fillRect(0, panelTop2 + rowLineHeight, 240, 1);
			// lastStage switches to the final title and text, as in the setup.
			ResourceRenderer.drawText(graphics, 0, Main.languageStrings[lastStage ? 318 : 83 + gameMode], 120, panelTop2 + rowHalfHeight, 3);
			ResourceRenderer.drawWrappedText(graphics, rulesTexts[lastStage ? rulesTexts.length - 1 : gameMode], 4,
					panelTop2 + rowLineHeight + 5 + 2, 231, 1, lineSpacing, 20, 1000);
			GameCanvas.leftSoftKey = 1;
			GameCanvas.rightSoftKey = 0;
			break;
		// Screen 19 shows the board while the stop message runs.
		case 19:
			drawBoard(0, 0);
			drawScoreTable(graphics);
			drawAvatar(graphics);
			break;
		// Stage end: the strip scrolls away, then the avatar slides in and the result panel opens;
		// the result texts move up as scrollAmount falls.
		case 20: {
			int slide;
			if (fadeIn)
				slide = 240 - transitionAmount2 * 240 / 256;
			else
				slide = transitionAmount2 * 240 / 256;
			// The result texts move from cardTop's area to the top as scrollAmount falls from 256
			// to 0.
			int labelsTop = scrollAmount * (cardTop - (110 - textBandHeight)) / 256;
			int half = 40 - transitionAmount * 40 / 256;
			drawSceneBackground(graphics);
			graphics.drawImage(textBandImage, scrollAmount * 240 / 256, 150 - half - textBandHeight, 0);
			graphics.setColor(1118498);
			graphics.fillRect(0, 150 - half, 240, half * 2);
			if (scrollAmount == 0) {
				graphics.setColor(15663104);
				graphics.fillRect(0, 150 - half, 240, 1);
				graphics.fillRect(0, 149 + half, 240, 1);
			}
			if (transitionAmount2 < 256 && (transitionAmount2 != 0 || fadeIn)) {
				graphics.setColor(16711680);
				graphics.fillRect(-120 + slide - ResourceRenderer.spriteDefs[31 + selectedPartner][4] / 2,
						150 - ResourceRenderer.spriteDefs[31 + selectedPartner][4] / 2,
						ResourceRenderer.spriteDefs[31 + selectedPartner][4], ResourceRenderer.spriteDefs[31 + selectedPartner][4]);
				ResourceRenderer.drawSprite(31 + selectedPartner, -120 + slide - ResourceRenderer.spriteDefs[31 + selectedPartner][4] / 2,
						150 - ResourceRenderer.spriteDefs[31 + selectedPartner][4] / 2, 0, 0);
				if ((transitionAmount2 == 0) == (transitionAmount == 0))
					graphics.drawImage(panelImage, -1, panelTop - panelImageHeight / 2, 0);
				else {
					int panelHalf;
					if (fadeIn)
						panelHalf = panelImageHeight / 2 - transitionAmount2 * (panelImageHeight / 2) / 256;
					else
						panelHalf = transitionAmount2 * (panelImageHeight / 2) / 256;
					ResourceRenderer.tileImage(graphics, -1, panelTop - panelHalf, 242, panelHalf * 2);
					graphics.setColor(15663104);
					graphics.drawRect(-1, panelTop - panelHalf, 241, panelHalf * 2 - 1);
				}
			}
			drawLines(graphics, resultLabels, 2, 0, labelsTop, 110 - textBandHeight);
			GameCanvas.leftSoftKey = 4;
			GameCanvas.rightSoftKey = 0;
			break;
		}
		// Bonus tally: the result texts at the top, the rows centred on y 150, a rule line, and
		// the grand total near the bottom.
		case 21: {
			int listTop = 0;
			drawSceneBackground(graphics);
			graphics.drawImage(textBandImage, 0, 110 - textBandHeight, 0);
			graphics.setColor(1118498);
			graphics.fillRect(0, 110, 240, 80);
			graphics.setColor(15663104);
			graphics.setClip(0, 0, 240, 300);
			graphics.fillRect(0, 110, 240, 1);
			graphics.fillRect(0, 189, 240, 1);
			int rowStep = ResourceRenderer.fontHeights[1] - 2;
			for (int row = 0; row <= logRow; row++) {
				// Centres logRow + 1 rows around y 150.
				int rowY = 150 - logRow * rowStep / 2 + row * rowStep;
				ResourceRenderer.drawText(graphics, 1, resultRows[row][0], 12, rowY, 6);
				ResourceRenderer.drawText(graphics, 1, resultRows[row][1], 228, rowY, 10);
			}
			// The rule line sits at the row before the last, which holds the blank spacer.
			int lineY = 150 - logRow * rowStep / 2 + (logRow - 1) * rowStep;
			graphics.setColor(16777215);
			graphics.fillRect(12, lineY, 216, 1);
			graphics.setClip(0, 0, 240, 300);
			drawLines(graphics, resultLabels, 2, 0, 0, 110 - textBandHeight);
			int totalY = 300 - ResourceRenderer.fontHeights[0] * 2;
			ResourceRenderer.drawText(graphics, 1, Main.languageStrings[275], 26, totalY, 6);
			ResourceRenderer.drawText(graphics, 1, String.valueOf(HudOverlay.score), 214, totalY, 10);
			GameCanvas.leftSoftKey = 4;
			GameCanvas.rightSoftKey = 0;
			break;
		}
		// Shows win or loss text; a win adds a blinking second line.
		case 22:
			drawSceneBackground(graphics);
			graphics.drawImage(textBandImage, 0, 110 - textBandHeight, 0);
			graphics.setColor(1118498);
			graphics.fillRect(0, 110, 240, 80);
			graphics.setColor(15663104);
			graphics.setClip(0, 0, 240, 300);
			graphics.fillRect(0, 110, 240, 1);
			graphics.fillRect(0, 189, 240, 1);
			ResourceRenderer.drawText(graphics, 0, Main.languageStrings[winnerSide == 0 ? 276 : 285], 120, 148, 65);
			if (winnerSide == 0) {
				if (animFrame % 10 < 8)
					ResourceRenderer.drawText(graphics, 1, Main.languageStrings[277], 120, 152, 17);
				break;
			}
			ResourceRenderer.drawText(graphics, 1, Main.languageStrings[286], 120, 152, 17);
			break;
		// Closing: the band shrinks to a line while the strip scrolls out to the left.
		case 23: {
			int half = transitionAmount * 40 / 256;
			drawSceneBackground(graphics);
			graphics.drawImage(textBandImage, -((256 - scrollAmount) * 240) / 256, 150 - half - textBandHeight, 0);
			graphics.setColor(1118498);
			graphics.fillRect(0, 150 - half, 240, half * 2);
			if (half > 1) {
				graphics.setColor(52479);
				graphics.fillRect(0, 150 - half, 240, 1);
				graphics.fillRect(0, 149 + half, 240, 1);
			}
			graphics.setClip(0, 0, 240, 300);
			break;
		}
		// Completion: scrolling strip sprites, random sparkles, the player's avatar, the level
		// name and any newly counted choice.
		case 25: {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 300);
			int stripX;
			// The remainder is 0 or negative; stepping back one more 120 starts the strip off
			// screen so it wraps seamlessly.
			if ((stripX = -screenTicks % 120) != 0)
				stripX -= 120;
			for (; stripX < 240; stripX += 120)
				ResourceRenderer.drawSprite(41, stripX, 70, 0, 0);
			for (int i = 0; i < 2; i++)
				ResourceRenderer.drawSprite(28 + i, 120 + GameCanvas.random.nextInt() % 120, 161 - GameCanvas.random.nextInt() % 35, 0, 0);
			graphics.setColor(4474111);
			graphics.fillRect(120 - avatarWidth / 2, 150 - avatarWidth / 2, ResourceRenderer.spriteDefs[31 + selectedPlayer][3],
					ResourceRenderer.spriteDefs[31 + selectedPlayer][4]);
			ResourceRenderer.drawSprite(31 + selectedPlayer, 120 - avatarWidth / 2, 150 - avatarWidth / 2, 0, 0);
			ResourceRenderer.tileImage(graphics, 0, 0, 240, 70);
			ResourceRenderer.tileImage(graphics, 0, 210, 240, 91);
			ResourceRenderer.drawText(graphics, 0, Main.languageStrings[292], 120, 35 - ResourceRenderer.fontHeights[1], 3);
			ResourceRenderer.drawText(graphics, 1, Main.languageStrings[287], 120,
					35 + ResourceRenderer.fontHeights[0] - ResourceRenderer.fontHeights[1] - 8, 3);
			ResourceRenderer.drawText(graphics, 1, Main.languageStrings[99 + levelIndex], 120, 35 + ResourceRenderer.fontHeights[0] - 8, 3);
			// The counted choice's name blinks, showing 2 frames of every 4.
			if (showHint) {
				ResourceRenderer.drawText(graphics, 0, Main.languageStrings[267], 120, 255 - ResourceRenderer.fontHeights[0], 3);
				String unlockedName = "'" + Main.languageStrings[83 + ScreenController.optionCount - 1] + "'";
				if (Main.ms_iFrame % 4 < 2)
					ResourceRenderer.drawText(graphics, 0, unlockedName, 120, 255, 3);
			}
			GameCanvas.leftSoftKey = 4;
			GameCanvas.rightSoftKey = 0;
			break;
		}
		// Challenge preview: an intro panel for timeoutTicks, then the crosshair following the
		// values shown.
		case 29:
			drawBoard(0, 0);
			// Matches update, which starts showing the values once screenTicks reaches
			// timeoutTicks.
			if (screenTicks < timeoutTicks) {
				ResourceRenderer.tileImage(graphics, 0, 150 - ResourceRenderer.fontHeights[0], 240, 2 * ResourceRenderer.fontHeights[0]);
				graphics.setColor(52479);
				graphics.fillRect(0, 150 - ResourceRenderer.fontHeights[0], 240, 1);
				graphics.fillRect(0, 150 + ResourceRenderer.fontHeights[0] - 1, 240, 1);
				ResourceRenderer.drawText(graphics, 0, Main.languageStrings[294], 120, 150, 3);
			} else
				drawCrosshair(graphics, markX, markY, 12);
			graphics.setColor(16729156);
			graphics.fillRect(240 - avatarWidth - 2, 2, ResourceRenderer.spriteDefs[31 + selectedPlayer][3],
					ResourceRenderer.spriteDefs[31 + selectedPlayer][4]);
			ResourceRenderer.drawSprite(31 + selectedPartner, 240 - avatarWidth - 2, 2, 0, 0);
			drawScoreTable(graphics);
			GameCanvas.leftSoftKey = 4;
			GameCanvas.rightSoftKey = 0;
			break;
		// Title and choice screens: a dark band opens from the centre, then the texts slide in
		// from opposite sides.
		case 30:
		case 31: {
			int half = 40 - transitionAmount * 40 / 256;
			ScreenController.drawBackground(graphics);
			graphics.drawImage(textBandImage, scrollAmount * 240 / 256, 150 - half - textBandHeight, 0);
			graphics.setClip(0, 150 - half, 240, half * 2);
			ResourceRenderer.tileGround(graphics, 0, 150 - half, 240, half * 2);
			graphics.setColor(52479);
			graphics.fillRect(0, 150 - half, 240, 1);
			graphics.fillRect(0, 149 + half, 240, 1);
			graphics.setClip(0, 0, 240, 300);
			// The title screen shows the round line only once the slide finishes; the choice
			// screen draws its menu.
			if (transitionAmount2 < 256 && (transitionAmount2 != 0 || fadeIn)) {
				if (currentScreen == 30) {
					ResourceRenderer.drawText(graphics, 0, Main.languageStrings[325], 120 - transitionAmount2 * 240 / 256, 150 - (half >> 1), 3);
					ResourceRenderer.drawText(graphics, 0, Main.languageStrings[326], 120 + transitionAmount2 * 240 / 256, 150, 3);
					if (transitionAmount2 == 0)
						ResourceRenderer.drawText(graphics, 0, roundTitle, 120, 150 + (half >> 1), 3);
				} else {
					ResourceRenderer.drawText(graphics, 0, Main.languageStrings[236], 120 - transitionAmount2 * 240 / 256, 150 - (half >> 1), 3);
					WheelMenu.draw(graphics, -1);
				}
			}
			GameCanvas.leftSoftKey = 4;
			GameCanvas.rightSoftKey = 0;
			break;
		}
		default:
			break;
		}
		// Single-match turn banner: shown for tipTimer paint frames and blinking off 5 frames of
		// every 20.
		if (playerType == 1 && tipTimer > 0) {
			graphics.setColor(1118498);
			graphics.fillRect(0, 150 - ResourceRenderer.fontHeights[1] / 2 - 1, 240, ResourceRenderer.fontHeights[1] + 2);
			if (Main.ms_iFrame % 20 < 15)
				ResourceRenderer.drawText(graphics, 1, Main.languageStrings[289] + (side == 0 ? playerNameText[0] : playerNameText[1]),
						120, 150, 3);
			tipTimer--;
		}
		// Counts paint calls, which screen 22 uses for its blink.
		animFrame++;
	}

	/**
	 * Draws a full circle of the given radius around x and y.
	 */
	private static void drawCircle(Graphics graphics, int x, int y, int radius, int color) {
		graphics.setColor(color);
		graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
	}

	/**
	 * Reads keys for the current screen: cursor movement and throwing, menu choices, and advancing
	 * through result and intro screens.
	 */
	public static void handleInput() {
		// While paused, only key 5 is read; it closes the pause menu.
		if (Main.ms_bPauseMenu) {
			if (Main.isActionPressed(5, true)) {
				Main.ms_bPauseMenu = false;
				animFrame = 0;
			}
			return;
		}
		// Ignores input while enterScreen runs.
		if (updateLock != 0)
			return;
		switch (currentScreen) {
		// Aiming: key 5 opens the pause menu, direction keys set the cursor speed, and key 6
		// starts the bounce.
		case 2:
			// In compact layout, inputLock must also be zero.
			if (isPlayerTurn() && (!compactLayout || inputLock == 0)) {
				if (Main.isActionPressed(5, true)) {
					queueScreen(15);
					return;
				}
				// Each direction accepts either of two key indices. Left is checked first, so
				// holding both directions moves left.
				if (!Main.isActionPressed(2, false) && !Main.isActionPressed(52, false)) {
					if (Main.isActionPressed(3, false) || Main.isActionPressed(54, false))
						velX = 64;
				} else
					velX = -64;
				if (!Main.isActionPressed(0, false) && !Main.isActionPressed(50, false)) {
					if (Main.isActionPressed(1, false) || Main.isActionPressed(56, false))
						velY = 64;
				} else
					velY = -64;
				// Moves to the bounce screen; chooseTarget waits for the release there.
				if (Main.isActionPressed(6, false))
					queueScreen(3);
				// Mode 5 can stop the turn after its first dart.
				if (GameCanvas.consumeSoftKey(0) && gameMode == 5 && remainingShots < 3) {
					queueScreen(19);
					return;
				}
			}
			break;
		// Bounce: key 5 steps back to aiming while time remains; key 6 or key 48 throws at the
		// current value.
		case 3:
			if (isPlayerTurn()) {
				// Stepping back is refused once the timer has run out, so the throw must be made.
				if (Main.isActionPressed(5, true) && (!timedMove || moveTimer < moveTimeLimit)) {
					queueScreen(2);
					return;
				}
				// The throw uses the value dropY has at this moment.
				if (Main.isActionPressed(6, false)) {
					secondaryMode = false;
					chooseTarget();
					queueScreen(4);
					return;
				}
				if (GameCanvas.isKeyPressed(48, true)) {
					secondaryMode = false;
					chooseTarget();
					queueScreen(4);
					return;
				}
			}
			break;
		// Stage intro: key 5 skips the stage when GameFlow allows it; key 4 closes the intro once
		// it is fully open.
		case 9:
			// Skipping past the last stage goes to completion with totalScore set to 1000.
			if (ScreenController.allLevelsUnlocked && Main.isActionPressed(5, true)) {
				if (stageIndex < 2) {
					stageIndex++;
					countStage();
					queueScreen(9);
					return;
				}
				totalScore = 1000;
				queueScreen(25);
				return;
			}
			// Closing starts only when the intro is fully open.
			if (Main.isActionPressed(4, false) && transitionAmount == 0 && transitionAmount2 == 0 && fadeIn) {
				transitionAmount2 = 256;
				fadeIn = false;
				return;
			}
			break;
		// With playerCount 2, a key continues from the 180 effect instead of the timer.
		case 11:
			if (ScreenController.playerCount == 2 && Main.isActionPressed(4, false)) {
				queueScreen(12);
				return;
			}
			break;
		// Leg result: key 4 goes to the next leg or, on a match win, to stage end or back to the
		// menu.
		case 13:
			if (Main.isActionPressed(4, false)) {
				// A match win leaves staged play through screen 20, and a single match through
				// Main.StartMode.
				if (winCounts[winnerSide] == winningValue) {
					if (playerType != 1) {
						queueScreen(20);
						return;
					}
					Main.StartMode(Main.previousMode, 0, false, false, 0);
					return;
				}
				queueScreen(0);
				return;
			}
			break;
		// Pause menu: key 5 or the first entry resumes, the second shows the rules, and the last
		// asks to quit.
		case 15:
			if (Main.isActionPressed(5, true)) {
				queueScreen(2);
				return;
			}
			// OptionSelector moves the cursor and sets selected on confirm.
			WheelMenu.update();
			if (WheelMenu.done) {
				if (WheelMenu.cursor == 0) {
					queueScreen(2);
					return;
				}
				if (WheelMenu.cursor == 1) {
					queueScreen(18);
					return;
				}
				// Entries beyond these are ignored and the selection is cleared.
				if (WheelMenu.cursor == blockCount - 1) {
					queueScreen(16);
					return;
				}
				WheelMenu.done = false;
				return;
			}
			break;
		// Quit confirmation: the first entry returns to the pause menu; any other entry leaves to
		// the menu mode.
		case 16:
			if (Main.isActionPressed(5, true)) {
				queueScreen(15);
				return;
			}
			WheelMenu.update();
			if (WheelMenu.done) {
				if (WheelMenu.cursor == 0) {
					queueScreen(15);
					return;
				}
				Main.StartMode(Main.previousMode, 0, false, false, 0);
				return;
			}
			break;
		// Rules: the key continues to the pause menu, a second rules page, the opening throws, or
		// straight to the leg.
		case 18:
			if (Main.isActionPressed(4, true)) {
				// Rules opened from the pause menu return to it.
				if (newRound) {
					queueScreen(15);
					return;
				}
				// Before play has begun, the first key shows the last page and the second starts
				// the opening throws.
				if (!roundStarted && !compactLayout) {
					if (!lastStage) {
						queueScreen(18);
						lastStage = true;
						return;
					}
					queueScreen(0);
					autoPlay = true;
					roundStarted = false;
					return;
				}
				// Modes that skip the opening throws start the leg directly.
				queueScreen(0);
				autoPlay = false;
				roundStarted = true;
				return;
			}
			break;
		case 20:
			if (Main.isActionPressed(4, false) && transitionAmount == 0 && transitionAmount2 == 0 && fadeIn) {
				transitionAmount2 = 256;
				fadeIn = false;
				return;
			}
			break;
		// Tally: the first key starts counting, the next moves any rest at once, and the last
		// continues.
		case 21:
			if (Main.isActionPressed(4, false)) {
				// The first press only enables the stepwise count in update.
				if (resultStep == 0) {
					resultStep++;
					return;
				}
				// Moves the rest of the bonus at once.
				if (roundBonus > 0) {
					HudOverlay.score += roundBonus;
					totalScore += roundBonus;
					roundBonus = 0;
					return;
				}
				// Winning the third stage goes to completion; other staged results show screen 22;
				// single matches close.
				if (playerType == 0) {
					// The career rank rises past each score threshold that the career score reached.
					while (HudOverlay.difficultyLevel < 4 && HudOverlay.score >= HudOverlay.scoreThresholds[HudOverlay.difficultyLevel])
						HudOverlay.difficultyLevel++;
					if (winnerSide == 0 && stageIndex == 2) {
						queueScreen(25);
						return;
					}
					queueScreen(22);
					return;
				}
				queueScreen(23);
				return;
			}
			break;
		case 22:
			if (Main.isActionPressed(4, false)) {
				queueScreen(23);
				return;
			}
			break;
		case 23:
			if (Main.isActionPressed(4, false) && playerType == 0 && scrollAmount > 0) {
				if (playerType != 0) {
					Main.StartMode(Main.previousMode, 0, false, false, 0);
					return;
				}
				if (winnerSide == 1) {
					endRun();
					Main.StartMode(Main.previousMode, 0, false, false, 0);
					return;
				}
				if (winnerSide == 0) {
					if (stageIndex == 2) {
						queueScreen(25);
						return;
					}
					stageIndex++;
					countStage();
					queueScreen(9);
					return;
				}
			}
			break;
		// Completion: after the last level (index 4) the game ends; otherwise the next level
		// starts at the stage it reached, stage 0 when it was locked.
		case 25:
			if (Main.isActionPressed(4, true)) {
				// Completing level 4 ends the run, sets ScreenController.showEnding and returns to the
				// mode the match came from.
				HudOverlay.progress[HudOverlay.activeLevel] = 100;
				HudOverlay.levelValues[HudOverlay.activeLevel] = (short) totalScore;
				if (levelIndex >= 4 && !gameOver) {
					endRun();
					Main.StartMode(Main.previousMode, 0, false, false, 0);
					ScreenController.showEnding = true;
				} else {
					HudOverlay.activeLevel++;
					if (HudOverlay.progress[HudOverlay.activeLevel] == -1)
						HudOverlay.progress[HudOverlay.activeLevel] = 0;
					startRound();
				}
				stopSound();
			}
			break;
		// Key 4 shows the next challenge value at once.
		case 29:
			if (Main.isActionPressed(4, false)) {
				challengeNext = 0;
				return;
			}
			break;
		case 30:
			if (Main.isActionPressed(4, false) && transitionAmount == 0 && fadeIn) {
				fadeIn = false;
				return;
			}
			break;
		// Choice menu: the first entry closes back to the title sequence; the second restarts the
		// match through screen 10.
		case 31:
			if (transitionAmount == 0 && fadeIn) {
				WheelMenu.update();
				if (WheelMenu.done) {
					if (WheelMenu.cursor == 0) {
						fadeIn = false;
						return;
					}
					if (WheelMenu.cursor == 1) {
						queueScreen(10);
						return;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On screen 2, stops movement on each axis whose keys are no longer held.
	 */
	public static void handleKeyRelease() {
		switch (currentScreen) {
		case 2:
			// Only key indices 2 and 3 are checked here for horizontal movement.
			if (!Main.isActionPressed(2, false) && !Main.isActionPressed(3, false))
				velX = 0;
			if (!Main.isActionPressed(0, false) && !Main.isActionPressed(1, false))
				velY = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the cursor speed and polls the four direction key indices with the true flag.
	 */
	public static void resetInput() {
		velX = 0;
		velY = 0;
		Main.isActionPressed(2, true);
		Main.isActionPressed(3, true);
		Main.isActionPressed(0, true);
		Main.isActionPressed(1, true);
	}

	/**
	 * Stops channels 0 and 1.
	 */
	public static void stopSound() {
		SoundManager.stopSound();
		SoundManager.stopSound();
	}

}
