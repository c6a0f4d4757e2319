package com.telletia.farmslot.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.telletia.farmslot.protocol.dataobjects.WinLineData;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.infra.R;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

/**
 * The UI component of the lines
 */
public class LinesManager extends UIComponent {

	Bitmap[] defaultNumbers;
	Bitmap[] selectedNumbers;

	BmpResourceManager bmp;

	WinLineData[] winLines;

	private static int[] scattersAnimSequence;
	private static int[] winLineAnimSequence;

	public static final String line = "line_";

	private int lineMode = LINES_MODE_NONE;
	private int prevMode = LINES_MODE_NONE;

	int numOfSelectedLines;

	public static final int LINES_MODE_NONE = 0;
	public static final int LINES_MODE_SELECTION = 1;
	public static final int LINES_MODE_WIN_ANIMATION = 2;

	private static final int ANIM_MODE_NOTHING = 0;
	private static final int ANIM_MODE_LINE = 1;
	private static final int ANIM_MODE_RECTS = 2;

	BetLine[] betLines;

	long timestamp;
	long msTimeToShowLine;
	private static long msSequenceProgress;

	/** Relative x offset of the numbers to the board */
	float numbersOffsetX;

	/** Relative y offset of the numbers to the board */
	float numbersOffsetY;

	/** Relative x offset of the drawable area of the lines to the board */
	protected float linesOffsetX;

	/** Relative y offset of the drawable area of the lines to the board */
	protected float linesOffsetY;

	/** The width of the drawable area of the lines relatively to the board */
	float totalLinesWidth;

	/** Paint with correct stroke size */
	Paint linePaint;

	/** The color for each line */
	protected int[] lineColors;

	/** Coordinates of lines origins and percentages of the game board */
	protected float[][] linePoints;

	int strokeSize;
	int numImageWidth;
	int numImageHeight;

	GameActivity mGameActivity;
	GameView mGameView;

	private static final int NUMBERS_PER_SIDE = 9;

	int[] leftNumberValues;
	int[] rightNumberValues;

	// animations
	boolean numberAnimationDown = true;
	int animatedNumberIndex;

	private final static int NUM_OF_LINES = 15;
	int betLineIndex;

	int winLineIndex;
	private int animationIndex;

	/** The x offset of the top-left point of the first symbol */
	protected float rectsOffsetX;

	/** The y offset of the top-left point of the first symbol */
	protected float rectsOffsetY;

	/** The width of a symbol rect as a proportion of the game board width */
	protected float symbolWidth;

	/** The height of a symbol rect as a proportion of the game board height */
	protected float symbolHeight;

	/** The amount of x-axis proportion to move after painting one rect */
	protected float stepSizeX;

	/** The amount of y-axis proportion to move after painting one rect */
	protected float stepSizeY;

	protected int scatterRectColor;

	// rect sound
	boolean cowPlayed;
	boolean sheepPlayed;
	boolean scarecrowPlayed;

	boolean soundAllowed;

	public LinesManager(GameActivity gameActivity, GameView gameView,
			float width, float height) {
		super(gameView);

		mGameActivity = gameActivity;
		mGameView = gameView;
		bmp = BmpResourceManager.getInstance();

		// Must run before the loops below. It sets strokeSize for linePaint and fills lineColors
		// and linePoints, which each BetLine reads in its constructor.
		setParameters();

		setSize(width, height);

		// Indexed by line number - 1, so the number arrays below must only hold values 1 to 15.
		defaultNumbers = new Bitmap[15];
		for (int i = 0; i < defaultNumbers.length; i++) {
			defaultNumbers[i] = bmp.getResBitmap(line + (i + 1) + "_default",
					true);
		}

		selectedNumbers = new Bitmap[15];
		for (int i = 0; i < selectedNumbers.length; i++) {
			selectedNumbers[i] = bmp.getResBitmap(line + (i + 1) + "_clicked",
					true);
		}

		// The size comes from the first image only, so all number images are assumed to share it.
		// Numbers are stacked numImageHeight apart with no gap.
		numImageWidth = selectedNumbers[0].getWidth();
		numImageHeight = selectedNumbers[0].getHeight();

		betLines = new BetLine[NUM_OF_LINES];
		for (int i = 0; i < NUM_OF_LINES; i++) {
			betLines[i] = new BetLine(i);
		}

		linePaint = new Paint();
		linePaint.setStrokeWidth(strokeSize);

	}

	@Override
	public void onProcess(long currentTime) {

		// Lines animation
		// Update the animation state according the timestamp
		// set next animation position

		switch (lineMode) {
		case LINES_MODE_NONE:
			break;

		// Selected lines animation
		case LINES_MODE_SELECTION:
			if (currentTime - timestamp >= msTimeToShowLine) {
				setMode(LINES_MODE_NONE);
			}
			break;

		// Wining lines animation
		case LINES_MODE_WIN_ANIMATION:

			// Only a null winLines is guarded. An empty array still fails at index 0, so this mode
			// needs at least one win line.
			if (winLines != null) {
				if (winLines[winLineIndex].isScatters) {
					// Each step lasts msSequenceProgress (300 ms). A scatter win runs 6 steps,
					// about 1.8 s, before the next win line.
					if (currentTime - timestamp >= msSequenceProgress) {
						animationIndex++;
						timestamp = System.currentTimeMillis();
						if (animationIndex == scattersAnimSequence.length) {
							animationIndex = 0;
							setWinLineIndex(winLineIndex + 1);
						}
					}
				} else {
					// A normal win line runs 12 steps of 300 ms, about 3.6 s. Its line blinks
					// three times, then its symbol rects blink three times.
					if (currentTime - timestamp >= msSequenceProgress) {
						animationIndex++;
						timestamp = System.currentTimeMillis();
						if (animationIndex == winLineAnimSequence.length) {
							animationIndex = 0;
							setWinLineIndex(winLineIndex + 1);
						}
					}
				}

				// Win line numbers animation
				if (numberAnimationDown) {
					animatedNumberIndex++;
					if (animatedNumberIndex == NUMBERS_PER_SIDE) {
						numberAnimationDown = false;
						animatedNumberIndex = NUMBERS_PER_SIDE - 1;
					}
				} else {
					animatedNumberIndex--;
					if (animatedNumberIndex < 0) {
						numberAnimationDown = true;
						animatedNumberIndex = 1;
					}
				}
			}
			break;
		}
	}

	@Override
	protected void executeDraw(Canvas g, Rectangle invalidRect) {

		// Draw the static numbers
		setComponentClip(g, invalidRect);

		int value;
		switch (lineMode) {

		// Wining lines animation
		case LINES_MODE_WIN_ANIMATION:

			// highlight the number at the animated index on both sides
			for (int i = 0; i < NUMBERS_PER_SIDE; i++) {
				value = leftNumberValues[i];

				// Here the highlight follows animatedNumberIndex, the same row on both sides,
				// whichever lines won.
				g.drawBitmap(i == animatedNumberIndex ? selectedNumbers[value - 1]
						: defaultNumbers[value - 1], rect.x + rect.width
						* numbersOffsetX, rect.y + rect.height * numbersOffsetY
						+ (numImageHeight * i), paint);

				value = rightNumberValues[i];

				// Mirrors the left column: the same offset is measured from the right edge, minus
				// the image width so the image ends there.
				g.drawBitmap(i == animatedNumberIndex ? selectedNumbers[value - 1]
						: defaultNumbers[value - 1], rect.x + rect.width
						- rect.width * numbersOffsetX - numImageWidth, rect.y
						+ rect.height * numbersOffsetY + (numImageHeight * i),
						paint);
			}
			break;

		default:
			for (int i = 0; i < NUMBERS_PER_SIDE; i++) {
				value = leftNumberValues[i];

				g.drawBitmap(value > numOfSelectedLines ? defaultNumbers[value - 1]
						: selectedNumbers[value - 1], rect.x + rect.width
						* numbersOffsetX, rect.y + rect.height * numbersOffsetY
						+ (numImageHeight * i), paint);

			}

			for (int i = 0; i < rightNumberValues.length; i++) {
				value = rightNumberValues[i];

				g.drawBitmap(value > numOfSelectedLines ? defaultNumbers[value - 1]
						: selectedNumbers[value - 1], rect.x + rect.width
						- rect.width * numbersOffsetX - numImageWidth, rect.y
						+ rect.height * numbersOffsetY + (numImageHeight * i),
						paint);
			}
			break;
		}

		switch (lineMode) {

		case LINES_MODE_SELECTION:
			// betLines is in line order, so the first numOfSelectedLines lines are drawn. The
			// count must not exceed NUM_OF_LINES (15).
			for (int i = 0; i < numOfSelectedLines; i++) {
				drawLine(g, betLines[i], linePaint, betLines[i].lineColor);

			}

			break;

		case LINES_MODE_WIN_ANIMATION:

			int symbolId;
			if (winLines != null) {
				if (winLines[winLineIndex].isScatters) {
					if (scattersAnimSequence[animationIndex] == ANIM_MODE_RECTS) {

						// play scatters sound
						if (!scarecrowPlayed
								&& animationIndex == scattersAnimSequence.length - 1) {
							scarecrowPlayed = true;
							mGameView.playSound(R.raw.scarecrow_animation);
						}

						for (int i = 0; i < winLines[winLineIndex].symbolPosition.length; i++) {
							drawSymbolRect(
									g,
									winLines[winLineIndex].symbolPosition[i],
									linePaint, scatterRectColor);
						}
					}
				} else {

					if (winLineAnimSequence[animationIndex] == ANIM_MODE_LINE) {
						// Draw lines
						BetLine nextLine = betLines[betLineIndex];
						drawLine(g, nextLine, linePaint, nextLine.lineColor);
					} else if (winLineAnimSequence[animationIndex] == ANIM_MODE_RECTS) {
						symbolId = winLines[winLineIndex].iconId;

						// play animal sound
						switch (symbolId) {
						case 1:
							if (!cowPlayed) {
								cowPlayed = true;
								mGameView.playSound(R.raw.cow_animation);
							}
							break;
						case 2:
							if (!sheepPlayed) {
								sheepPlayed = true;
								mGameView.playSound(R.raw.sheep_animation);
							}
							break;
						}

						// Draw rectangles
						for (int i = 0; i < winLines[winLineIndex].symbolPosition.length; i++) {
							drawSymbolRect(g,
									winLines[winLineIndex].symbolPosition[i],
									linePaint, betLines[betLineIndex].lineColor);
						}
					}
				}
			}

			break;
		}
	}

	private void setWinLineIndex(int value) {
		winLineIndex = value;
		if (winLineIndex >= winLines.length) {
			winLineIndex = 0;
		}
		// Ids are 1-based, so line id 3 maps to betLines[2]. After the last win line the index
		// wraps to 0, so the animation cycles until the mode changes.
		betLineIndex = winLines[winLineIndex].getIdAsNumber() - 1;
	}

	/**
	 * Pauses the current mode of the lines and sets it to none
	 */
	public void pauseCurrentMode() {
		// prevMode is left untouched so resumePrevMode can restore it.
		lineMode = LINES_MODE_NONE;
	}

	/**
	 * Sets the previous mode of the lines
	 */
	public void resumePrevMode() {
		// Timestamps and animation indexes are not reset. A resumed selection mode whose 1500 ms
		// have passed ends on the next onProcess.
		lineMode = prevMode;
	}

	/**
	 * Sets the mode of the line
	 * 
	 * @param mode
	 *            see modes constants
	 */
	public void setMode(int mode) {
		// Also stored in prevMode, so resumePrevMode returns to the last mode set here.
		lineMode = mode;
		prevMode = mode;

		switch (mode) {
		case LINES_MODE_NONE:
			break;
		case LINES_MODE_SELECTION:
			timestamp = System.currentTimeMillis();
			break;
		case LINES_MODE_WIN_ANIMATION:
			// Needs setWinLines with a non-empty array first, since setWinLineIndex(0) reads
			// winLines[0].
			readySounds();

			animationIndex = 0;
			animatedNumberIndex = 0;
			setWinLineIndex(0);
			timestamp = System.currentTimeMillis();
			break;
		}
	}

	/**
	 * Set the number of lines that are "active"
	 * 
	 * @param number
	 *            The number of lines
	 * @param showLines
	 *            indicate whether to show the new lines
	 */
	public void setNumOfLines(int number, boolean showLines) {
		// Not checked against NUM_OF_LINES. Values above 15 overrun betLines when selection lines
		// are drawn.
		numOfSelectedLines = number;

		if (showLines) {
			setMode(LINES_MODE_SELECTION);
		}
	}

	/**
	 * Set the winning lines
	 * 
	 * @param winLines
	 *            The winning lines
	 */
	public void setWinLines(WinLineData[] winLines) {
		this.winLines = winLines;
	}

	/**
	 * Draws a line on the board according to the bet line specifications
	 * 
	 * @param g
	 *            The canvas to paint on
	 * @param betLine
	 *            The specifications of the line
	 * @param paint
	 *            The paint that will be used to draw the line
	 * @param lineColor
	 *            The color of the line
	 */
	private void drawLine(Canvas g, BetLine betLine, Paint paint, int lineColor) {

		paint.setColor(lineColor);

		// Draws one segment per pair of consecutive points, so n points give n - 1 segments. Y is
		// scaled by the height of the stacked numbers (9 images), so the lines span that column.
		for (int i = 0; i < betLine.drawPointsPercentageX.length - 1; i++) {
			g.drawLine(rect.x + linesOffsetX * rect.width
					+ betLine.drawPointsPercentageX[i] * (totalLinesWidth * rect.width),
					rect.y + linesOffsetY * rect.width
							+ betLine.drawPointsPercentageY[i]
							* (numImageHeight * leftNumberValues.length), rect.x
							+ linesOffsetX * rect.width
							+ betLine.drawPointsPercentageX[i + 1]
							* (totalLinesWidth * rect.width),
					rect.y + linesOffsetY * rect.width
							+ betLine.drawPointsPercentageY[i + 1]
							* (numImageHeight * leftNumberValues.length), paint);

		}
	}

	private void drawSymbolRect(Canvas g, int symbolPos, Paint paint,
			int lineColor) {
		paint.setColor(lineColor);

		// the board has 5 symbols per row
		int row = symbolPos % 5;
		// "row" holds the horizontal position and "col" the vertical one. For example, position 7
		// gives row 2, col 1: the third symbol of the second board row.
		int col = symbolPos / 5;

		// Top left - top right
		g.drawLine(rect.x + (rectsOffsetX + stepSizeX * row) * rect.width,
				rect.y + (rectsOffsetY + stepSizeY * col) * rect.height, rect.x
						+ (rectsOffsetX + symbolWidth + stepSizeX * row)
						* rect.width, rect.y + (rectsOffsetY + stepSizeY * col)
						* rect.height, paint);

		// Bottom left - bottom right
		g.drawLine(rect.x + (rectsOffsetX + stepSizeX * row) * rect.width, rect.y
				+ (rectsOffsetY + symbolHeight + stepSizeY * col) * rect.height, rect.x
				+ (rectsOffsetX + symbolWidth + stepSizeX * row) * rect.width, rect.y
				+ (rectsOffsetY + symbolHeight + stepSizeY * col) * rect.height, paint);

		// Top left - bottom left
		g.drawLine(rect.x + (rectsOffsetX + stepSizeX * row) * rect.width,
				rect.y + (rectsOffsetY + stepSizeY * col)
						* rect.height, rect.x + (rectsOffsetX + stepSizeX * row)
						* rect.width, rect.y + (rectsOffsetY + symbolHeight + stepSizeY * col)
						* rect.height, paint);

		// top right - bottom right
		g.drawLine(rect.x + (rectsOffsetX + symbolWidth + stepSizeX * row)
				* rect.width,
				rect.y + (rectsOffsetY + stepSizeY * col) * rect.height, rect.x
						+ (rectsOffsetX + symbolWidth + stepSizeX * row)
						* rect.width, rect.y
						+ (rectsOffsetY + symbolHeight + stepSizeY * col)
						* rect.height, paint);

	}

	/**
	 * Resets the sound flags
	 */
	public void readySounds() {
		// With sound off, the flags are marked as already played, which blocks every sound until
		// the next reset.
		if (soundAllowed) {
			sheepPlayed = false;
			cowPlayed = false;
			scarecrowPlayed = false;
		} else {
			sheepPlayed = true;
			cowPlayed = true;
			scarecrowPlayed = true;
		}
	}

	public void enableSounds(boolean enabled) {
		soundAllowed = enabled;
	}

	/**
	 * Sets the parameters of the UI
	 */
	private void setParameters() {
		// Resolutions not listed fall to the default stroke of 6.
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			strokeSize = 2;
			break;
		case MEDIUM:
			strokeSize = 3;
			break;
		case LARGE:
		case X_LARGE:
			strokeSize = 4;
			break;
		default:
			strokeSize = 6;
			break;
		}

		// Left side numbers, top to bottom
		leftNumberValues = new int[] { 4, 2, 8, 6, 1, 7, 9, 3, 5 };

		// Right side numbers, top to bottom
		rightNumberValues = new int[] { 14, 12, 9, 11, 1, 10, 8, 13, 15 };

		// Lines colors
		lineColors = new int[] { Color.argb(255, 202, 68, 236),
				Color.argb(255, 169, 220, 114), Color.argb(255, 248, 45, 217),
				Color.argb(255, 0, 193, 217), Color.argb(255, 58, 132, 224),
				Color.argb(255, 242, 211, 114), Color.argb(255, 238, 74, 74),
				Color.argb(255, 228, 111, 44), Color.argb(255, 20, 168, 83),
				Color.argb(255, 243, 240, 50), Color.argb(255, 213, 78, 80),
				Color.argb(255, 234, 179, 114), Color.argb(255, 43, 220, 210),
				Color.argb(255, 247, 116, 233), Color.argb(255, 71, 226, 50) };

		scatterRectColor = Color.argb(255, 243, 179, 44);

		// Lines as percentages of the board size +- 1 pixel
		linePoints = new float[][] { { -0.01f, .5f, 1.01f, .5f }, // 1
				{ -0.01f, .16f, 1f, .16f }, // 2
				{ -0.01f, .84f, 1f, .84f }, // 3
				{ -0.01f, .06f, 0.1f, .06f, .5f, .84f, .9f, .06f, 1f, .06f }, // 4
				{ -0.01f, .94f, 0.1f, .94f, .5f, .16f, .9f, .94f, 1f, .94f }, // 5
				{ -0.01f, .38f, 0.15f, .38f, .3f, .1f, .7f, .1f, .85f, .38f,
						1f, .38f }, // 6
				{ -0.01f, .61f, 0.15f, .61f, .3f, .9f, .7f, .9f, .85f, .61f,
						1f, .61f }, // 7
				{ -0.01f, .27f, 0.36f, .27f, .64f, .73f, 1.01f, .73f }, // 8
				{ -0.01f, .73f, 0.36f, .73f, .64f, .27f, 1.01f, .27f }, // 9
				{ 0f, .4f, 0.04f, .4f, .27f, .85f, .73f, .15f, .96f, .6f,
						1.01f, .6f }, // 10
				{ 0f, .62f, 0.04f, .62f, .27f, .15f, .73f, .85f, .96f, .38f,
						1.01f, .38f }, // 11
				{ 0f, .16f, 0.14f, .16f, .35f, .56f, .65f, .56f, .86f, .16f,
						1.01f, .16f }, // 12
				{ 0f, .84f, 0.14f, .84f, .35f, .44f, .65f, .44f, .86f, .84f,
						1.01f, .84f }, // 13
				{ 0f, .05f, 0.06f, .05f, .3f, .47f, .5f, .1f, .7f, .47f, .94f,
						.05f, 1.01f, .05f }, // 14
				{ 0f, .95f, 0.06f, .95f, .3f, .53f, .5f, .9f, .7f, .53f, .94f,
						.95f, 1.01f, .95f } // 15

		};

		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			rectsOffsetX = .112f;
			rectsOffsetY = .345f;
			symbolWidth = .1475f;
			symbolHeight = .173f;
			stepSizeX = .156f;
			stepSizeY = .177f;

			break;

		case X_LARGE:
			rectsOffsetX = .1472f;
			rectsOffsetY = .3642f;
			symbolWidth = .13f;
			symbolHeight = .1762f;
			stepSizeX = .145f;
			stepSizeY = .1800f;

			break;

		default:
			rectsOffsetX = .1015f;
			rectsOffsetY = .3731f;
			symbolWidth = .14750f;
			symbolHeight = .17000f;
			stepSizeX = .16250f;
			stepSizeY = .1800f;
		}

		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case X_LARGE:
			numbersOffsetX = .078f;
			linesOffsetX = .128f;
			linesOffsetY = .295f;

			totalLinesWidth = .739f;
			break;

		default:
			numbersOffsetX = .03125f;
			linesOffsetX = .09f;
			linesOffsetY = .32f;

			totalLinesWidth = .82f;

			break;
		}

		numbersOffsetY = .358f;

		// values in ms
		msTimeToShowLine = 1500;
		// Static, like the two sequences below, so it is shared by all instances and rewritten by
		// each constructor.
		msSequenceProgress = 300;

		// Each entry lasts msSequenceProgress. The ANIM_MODE_NOTHING entries between the others
		// make the line and rects blink.
		winLineAnimSequence = new int[] { ANIM_MODE_NOTHING, ANIM_MODE_LINE,
				ANIM_MODE_NOTHING, ANIM_MODE_LINE, ANIM_MODE_NOTHING,
				ANIM_MODE_LINE, ANIM_MODE_NOTHING, ANIM_MODE_RECTS,
				ANIM_MODE_NOTHING, ANIM_MODE_RECTS, ANIM_MODE_NOTHING,
				ANIM_MODE_RECTS };

		// The scatter sound fires on the last entry, so that entry must stay ANIM_MODE_RECTS.
		scattersAnimSequence = new int[] { ANIM_MODE_NOTHING, ANIM_MODE_RECTS,
				ANIM_MODE_NOTHING, ANIM_MODE_RECTS, ANIM_MODE_NOTHING,
				ANIM_MODE_RECTS };
	}

	/**
	 * Inner data class that holds the data needed to draw it
	 */
	private class BetLine {
		public int lineColor;
		/**
		 * The coordinates proportions of x-axis of each drawing point of the
		 * line
		 */
		public float[] drawPointsPercentageX;
		/**
		 * The coordinates proportions of y-axis of each drawing point of the
		 * line
		 */
		public float[] drawPointsPercentageY;

		/**
		 * @param lineNum
		 *            The zero based index of the line
		 */
		public BetLine(int lineNum) {
			// Reads outer fields, so setParameters must have run already. lineNum is 0-based and
			// indexes the 15 entries of lineColors and linePoints.
			lineColor = lineColors[lineNum];
			// Each linePoints row is flat x,y pairs. For example, row 1 has 4 values, giving 2
			// points; an odd count would drop the last value.
			drawPointsPercentageX = new float[linePoints[lineNum].length / 2];
			drawPointsPercentageY = new float[linePoints[lineNum].length / 2];

			for (int i = 0; i < drawPointsPercentageX.length; i++) {
				drawPointsPercentageX[i] = linePoints[lineNum][i * 2];
				drawPointsPercentageY[i] = linePoints[lineNum][i * 2 + 1];
			}
		}
	}
}
