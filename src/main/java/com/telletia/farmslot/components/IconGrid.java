/*
 * Draws and animates a five-by-three slot-machine symbol grid, and turns a tap on it into a spin
 * request. A spin moves through modes chosen by setMode and advanced each frame by onProcess.
 * First the icons slide down with growing speed. Then cycling blur strips cover every column. Once
 * a stop is both requested and allowed, the columns settle one at a time from left to right.
 * executeDraw reads the same mode and counters to paint each frame, so the two must change
 * together. After setAllGridIcons places a result and setWinningIcons marks winning positions,
 * win-animation mode steps the animal symbols through their frame sequences.
 */
package com.telletia.farmslot.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.farmslot.utils.FarmThemeLoader;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.macros.IMacroEventsType;

public class IconGrid extends UIComponent implements IEventListener {
	// MODES :
	public static final int ICON_MODE_STATIC = 0, ICON_MODE_PRE_BLUR = 1,
			ICON_MODE_BLUR = 2, ICON_MODE_STOPPING = 3,
			ICON_MODE_WIN_ANIMATION = 4;

	// SYMBOLS :
	public static final int ICON_WILDBARN = 0, ICON_COW = 1, ICON_SHEEP = 2,
			ICON_CHICKEN = 3, ICON_SUNFLOWER = 4, ICON_WATERMELON = 5,
			ICON_PUMPKIN = 6, ICON_EGGPLANT = 7, ICON_TOMATO = 8,
			ICON_STRAWBERRY = 9, ICON_SCARECROW = 10;

	private final String ICON_GRID = "Icon Grid";
	/**
	 * Frame counts equal the highest entry in each animation sequence plus one, e.g. the sheep
	 * sequence reaches 3, so there are four sheep frames.
	 */
	private final int NUM_OF_ICON_VALUES = 11, NUM_OF_GRID_ICONS = 15,
			NUM_OF_ANIMATED_LINES = 2, NUM_OF_BLUR_IMAGES = 3,
			NUM_OF_COW_ANIM_ICONS = 3, NUM_OF_SHEEP_ANIM_ICONS = 4,
			NUM_OF_SCARECROW_ANIM_ICONS = 5, NUM_OF_BARN_ANIM_ICONS = 3;

	/**
	 * Marks an empty or out-of-range cell; drawIcon paints it as a white rectangle.
	 */
	private final int UNKNOWN_ICON = -1;

	/**
	 * LINES counts the horizontal lines and ROWS the cells in each line, so a cell index is line *
	 * ROWS + row (0..14), and row picks the x position.
	 */
	private final int LINES = 3, ROWS = 5;

	BmpResourceManager bmp;
	Bitmap[] icons;
	/**
	 * extraIcons holds two lines that slide in from above during pre-blur; entry i is the symbol
	 * after iconValues[i], wrapping past the last symbol to 0.
	 */
	int[] iconValues, extraIcons;

	/**
	 * animationDistance is the pre-blur offset in pixels, growing by animationSpeed, which itself
	 * grows by animationStep; blurImageNumber is the blur phase 0..2; blurFromRowNumber is the
	 * first column still blurred while stopping.
	 */
	int animationDistance, maxAnimationSize, iconWidth, iconHeight,
			animationStep, blurImageNumber, blurFromRowNumber, animationSpeed;

	Bitmap[] blurImages;
	long msBetweenReels, msWinAnimationIconTime;
	public final static String blur = "blur_";

	private int iconMode = ICON_MODE_STATIC;
	/**
	 * prevMode keeps the last mode given to setMode, so resumePrevMode can restore it after
	 * pauseCurrentMode.
	 */
	private int prevMode = iconMode;

	// Animations setup :
	int[] cowAnimationSequence, sheepAnimationSequence,
			scarecrowAnimationSequence, barnAnimationSequence;
	Bitmap[] cowAnimationIcons, sheepAnimationIcons,
			scarecrowAnimationIcons, barnAnimationIcons;
	/**
	 * The position in each animal's frame sequence, and the position it wraps back to after the
	 * sequence ends.
	 */
	int cowAnimationIndex, sheepAnimationIndex, scarecrowAnimationIndex,
			barnAnimationIndex, cowAnimationLockIndex, sheepAnimationLockIndex,
			scarecrowAnimationLockIndex, barnAnimationLockIndex;
	/**
	 * Per-frame flags that let each animal's sequence advance once per frame, even when several
	 * winning cells share that symbol.
	 */
	boolean cowAnimationProgressed, sheepAnimationProgressed,
			scarecrowAnimationProgressed, barnAnimationProgressed;

	/**
	 * Holds grid positions (0..14) that are part of a win, not symbol ids; null turns win
	 * animation off.
	 */
	int[] winningSymbols;

	boolean isPressed;
	boolean isLocked = false;

	private Paint whitePaint;

	// LINKS AND SOUNDS
	GameActivity mGameActivity;
	GameView mGameView;
	private int reelSoundId;

	/**
	 * stopRequested is set by stopReels; only onProcess sets stopAllowed, after the lock and the
	 * minimum blur time; a stop begins only when both are true.
	 */
	boolean stopRequested, stopAllowed;
	/**
	 * Holds the start of the blur phase, then the time the last column stopped.
	 */
	long reelStopTimestamp;
	long minMsUntilFirstStop;
	long winAnimationTimestamp;

	public IconGrid(GameActivity gameActivity, GameView gView) {
		super(gView);
		FarmThemeLoader themeLoader = AppManager.getInstance()
				.getFarmThemeLoader();

		// PRELOADING THE ICONS & THEIR FRAMES INTO MEMORY :
		bmp = BmpResourceManager.getInstance();
		// Base symbol bitmaps use theme image ids 2..12 in symbol order, so icons[ICON_COW] is
		// image 3.
		icons = new Bitmap[NUM_OF_ICON_VALUES];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = themeLoader.getSavedImage(FarmThemeLoader.tableId, i + 2,
					gameActivity);
		}

		// setParameters reads the size of icons[0], so it must run after the icons load and before
		// setSize uses iconWidth and iconHeight.
		setParameters();

		// Five columns by three lines, e.g. 100 by 120 pixel icons give a 500 by 360 component.
		setSize(iconWidth * ROWS, iconHeight * LINES);

		// LINK TRANSFERED BY CONSTRUCTOR
		mGameActivity = gameActivity;
		mGameView = gView;

		iconValues = new int[NUM_OF_GRID_ICONS];
		for (int i = 0; i < iconValues.length; i++) {
			iconValues[i] = UNKNOWN_ICON;
		}
		// At construction every cell is UNKNOWN_ICON, so -1 + 1 gives 0 and every extra icon
		// starts as the wild barn symbol.
		extraIcons = new int[2 * ROWS];
		for (int i = 0; i < extraIcons.length; i++) {
			if (iconValues[i] + 1 >= NUM_OF_ICON_VALUES) {
				extraIcons[i] = 0;
			} else {
				extraIcons[i] = iconValues[i] + 1;
			}
		}
		// PRELOADING
		blurImages = new Bitmap[NUM_OF_BLUR_IMAGES];
		for (int i = 0; i < NUM_OF_BLUR_IMAGES; i++) {
			blurImages[i] = bmp
					.getResBitmap(blur + (i + 1), true);
		}
		// Animation frames come from consecutive theme ids: cow 13-15, scarecrow 16-20, sheep
		// 21-24, barn 25-27.
		cowAnimationIcons = new Bitmap[NUM_OF_COW_ANIM_ICONS];
		for (int i = 0; i < cowAnimationIcons.length; i++) {
			cowAnimationIcons[i] = themeLoader.getSavedImage(
					FarmThemeLoader.tableId, 13 + i, gameActivity);
		}
		sheepAnimationIcons = new Bitmap[NUM_OF_SHEEP_ANIM_ICONS];
		for (int i = 0; i < sheepAnimationIcons.length; i++) {
			sheepAnimationIcons[i] = themeLoader.getSavedImage(
					FarmThemeLoader.tableId, 21 + i, gameActivity);
		}
		scarecrowAnimationIcons = new Bitmap[NUM_OF_SCARECROW_ANIM_ICONS];
		for (int i = 0; i < scarecrowAnimationIcons.length; i++) {
			scarecrowAnimationIcons[i] = themeLoader.getSavedImage(
					FarmThemeLoader.tableId, 16 + i, gameActivity);
		}
		barnAnimationIcons = new Bitmap[NUM_OF_BARN_ANIM_ICONS];
		for (int i = 0; i < barnAnimationIcons.length; i++) {
			barnAnimationIcons[i] = themeLoader.getSavedImage(
					FarmThemeLoader.tableId, 25 + i, gameActivity);
		}

		this.touchable = true;
		this.setIdentity(ICON_GRID);
		this.addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);

		// Fill used for grid cells that hold an unknown icon :
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
	}

	/**
	 * Returns to the static picture and clears the lock and stop flags, so the next spin waits for
	 * setLock and minMsUntilFirstStop again.
	 */
	public void reset() {
		setMode(IconGrid.ICON_MODE_STATIC);
		isLocked = false;
		stopRequested = false;
		stopAllowed = false;
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle intersectRect) {
		setComponentClip(canvas, intersectRect);
		int iconIndex, reelAnimationIcon;
		Bitmap animationFrame;
		switch (iconMode) {

		case ICON_MODE_STATIC:
			for (int line = 0; line < LINES; line++) {
				for (int row = 0; row < ROWS; row++) {
					iconIndex = iconValues[line * ROWS + row];
					drawIcon(canvas, iconIndex, rect.x + iconWidth * row, rect.y
							+ iconHeight * line);
				}
			}
			break;
		case ICON_MODE_PRE_BLUR:
			for (int line = 0; line < NUM_OF_ANIMATED_LINES; line++) {
				for (int row = 0; row < ROWS; row++) {
					reelAnimationIcon = extraIcons[line * ROWS + row];
					canvas.drawBitmap(icons[reelAnimationIcon], rect.x
							+ iconWidth * row, rect.y - iconHeight * (line + 1)
							+ animationDistance, paint);
				}
			}
			for (int line = 0; line < LINES; line++) {
				for (int row = 0; row < ROWS; row++) {
					reelAnimationIcon = iconValues[line * ROWS + row];
					drawIcon(canvas, reelAnimationIcon, rect.x + iconWidth * row,
							rect.y + iconHeight * line + animationDistance);
				}
			}
			break;
		// Each column's blur strip depends on its distance from the centre column plus the shared
		// phase, mod 3; with blurImageNumber 2, column 0 uses (2 + 2) - 3 = 1 and column 2 uses 2.
		case ICON_MODE_BLUR:
			int blurImageIndex;
			for (int row = 0; row < ROWS; row++) {
				if (row > 2) {
					blurImageIndex = row - 2;
				} else {
					blurImageIndex = 2 - row;
				}
				blurImageIndex = blurImageNumber + blurImageIndex;
				if (blurImageIndex >= NUM_OF_BLUR_IMAGES)
					blurImageIndex -= NUM_OF_BLUR_IMAGES;
				canvas.drawBitmap(blurImages[blurImageIndex], rect.x
						+ iconWidth * row, rect.y, paint);
			}
			break;
		case ICON_MODE_STOPPING:
			for (int currentRow = 0; currentRow < ROWS; currentRow++) {
				// Columns left of blurFromRowNumber have stopped and show their final icons; the
				// rest keep blurring with the blur-mode formula.
				if (currentRow < blurFromRowNumber) {
					for (int row = 0; row < LINES; row++) {
						drawIcon(canvas, iconValues[row * ROWS + currentRow], rect.x
								+ iconWidth * currentRow, rect.y + iconHeight * row);
					}
				} else {
					if (currentRow > 2) {
						blurImageIndex = currentRow - 2;
					} else {
						blurImageIndex = 2 - currentRow;
					}
					blurImageIndex = blurImageNumber + blurImageIndex;
					if (blurImageIndex >= NUM_OF_BLUR_IMAGES)
						blurImageIndex -= NUM_OF_BLUR_IMAGES;
					canvas.drawBitmap(blurImages[blurImageIndex], rect.x
							+ iconWidth * currentRow, rect.y, paint);
				}
			}
			break;
		case ICON_MODE_WIN_ANIMATION:
			for (int line = 0; line < LINES; line++) {
				for (int row = 0; row < ROWS; row++) {
					int iconLocation = line * ROWS + row;
					int currentSymbol = iconValues[iconLocation];
					// A winning animal cell draws the frame its sequence entry names, or the plain
					// icon when the entry is -1; only these four symbols can pass
					// needsWinAnimation.
					if (needsWinAnimation(iconLocation)) {
						// Check to see which frame should be displayed:
						switch (currentSymbol) {
						case ICON_COW:
							if (cowAnimationSequence[cowAnimationIndex] >= 0) {
								animationFrame = cowAnimationIcons[cowAnimationSequence[cowAnimationIndex]];
								canvas.drawBitmap(animationFrame, rect.x
										+ iconWidth * row, rect.y
										+ iconHeight * line, paint);
							} else {
								canvas.drawBitmap(icons[ICON_COW], rect.x
										+ iconWidth * row, rect.y + iconHeight
										* line, paint);
							}
							break;
						case ICON_SHEEP:
							if (sheepAnimationSequence[sheepAnimationIndex] >= 0) {
								animationFrame = sheepAnimationIcons[sheepAnimationSequence[sheepAnimationIndex]];
								canvas.drawBitmap(animationFrame, rect.x
										+ iconWidth * row, rect.y
										+ iconHeight * line, paint);
							} else {
								canvas.drawBitmap(icons[ICON_SHEEP], rect.x
										+ iconWidth * row, rect.y + iconHeight
										* line, paint);
							}
							break;
						case ICON_SCARECROW:
							if (scarecrowAnimationSequence[scarecrowAnimationIndex] >= 0) {
								animationFrame = scarecrowAnimationIcons[scarecrowAnimationSequence[scarecrowAnimationIndex]];
								canvas.drawBitmap(animationFrame, rect.x
										+ iconWidth * row, rect.y
										+ iconHeight * line, paint);
							} else {
								canvas.drawBitmap(icons[ICON_SCARECROW],
										rect.x + iconWidth * row, rect.y
												+ iconHeight * line, paint);
							}
							break;
						case ICON_WILDBARN:
							if (barnAnimationSequence[barnAnimationIndex] >= 0) {
								animationFrame = barnAnimationIcons[barnAnimationSequence[barnAnimationIndex]];
								canvas.drawBitmap(animationFrame, rect.x
										+ iconWidth * row, rect.y
										+ iconHeight * line, paint);
							} else {
								canvas.drawBitmap(icons[ICON_WILDBARN],
										rect.x + iconWidth * row, rect.y
												+ iconHeight * line, paint);
							}
							break;
						}
					} else {
						// This is the mode without an animation. Just
						// draw the static image:
						drawIcon(canvas, currentSymbol, rect.x + iconWidth * row,
								rect.y + iconHeight * line + animationDistance);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProcess(long deltaTime) {
		// deltaTime is compared with System.currentTimeMillis timestamps, so it is used as the
		// current time in milliseconds.
		switch (iconMode) {

		case ICON_MODE_PRE_BLUR:
			// With iconHeight 100 (step 4, limit 200) the distance runs 1, 6, 15, 28 … 190, 231,
			// so blur starts on the eleventh frame; below 25 pixels the step is 0 and the speed
			// stays 1.
			animationDistance += animationSpeed;
			if (animationDistance >= maxAnimationSize) {
				setMode(ICON_MODE_BLUR);
				// The looping sound id is kept so stopping mode can end it.
				reelSoundId = mGameView
						.playLoopedSound(R.raw.spinning_reels);
			} else {
				animationSpeed += animationStep;
			}
			break;

		case ICON_MODE_BLUR:
			blurImageNumber++;
			// Once locked, the first stop may come only minMsUntilFirstStop (500 ms) after blur
			// began, a time setMode recorded.
			if (isLocked && !stopAllowed) {
				if ((deltaTime - reelStopTimestamp) >= minMsUntilFirstStop) {
					stopAllowed = true;
					mGameView.setAnimationState(false);
				}
			}
			if (blurImageNumber >= NUM_OF_BLUR_IMAGES)
				blurImageNumber -= NUM_OF_BLUR_IMAGES;
			// Without setLock(true), stopAllowed never becomes true, so a stop request stays
			// pending and blur continues.
			if (stopRequested && stopAllowed) {
				reelStopTimestamp = System.currentTimeMillis();
				setMode(ICON_MODE_STOPPING);
				stopRequested = false;
				stopAllowed = false;
			}
			break;

		case ICON_MODE_STOPPING:
			blurImageNumber++;
			// blurFromRowNumber passes ROWS only after every column has stopped; then the reel
			// sound ends and the view state becomes 0.
			if (blurFromRowNumber > ROWS) {
				mGameView.stopSound(reelSoundId);
				mGameView.setState(0);
			}
			if (blurImageNumber >= NUM_OF_BLUR_IMAGES)
				blurImageNumber -= NUM_OF_BLUR_IMAGES;
			// Every msBetweenReels (350 ms) one more column stops, left to right, with a reel-stop
			// sound, so five columns take about 1.75 s.
			if (deltaTime - reelStopTimestamp >= msBetweenReels) {
				reelStopTimestamp = System.currentTimeMillis();
				blurFromRowNumber++;
				mGameView.playSound(R.raw.reel_stop);
			}
			/*
			 * Last step is to make the last blur part go away, as it is
			 * partially visible to the right of the grid - next step makes it
			 * go.
			 */
			if (blurFromRowNumber == ROWS) {
				blurFromRowNumber++;
			}
			break;

		case ICON_MODE_WIN_ANIMATION:
			// Cleared each frame, so each animal symbol advances at most one step per frame.
			cowAnimationProgressed = false;
			sheepAnimationProgressed = false;
			scarecrowAnimationProgressed = false;
			barnAnimationProgressed = false;
			for (int line = 0; line < LINES; line++) {
				for (int row = 0; row < ROWS; row++) {
					int iconLocation = line * ROWS + row;
					int currentSymbol = iconValues[iconLocation];

					if (needsWinAnimation(iconLocation)) {
						// Check to see which frame should be displayed:
						switch (currentSymbol) {
						case ICON_COW:
							if (!cowAnimationProgressed)
								if ((deltaTime - winAnimationTimestamp) > msWinAnimationIconTime) {
									cowAnimationIndex++;
									cowAnimationProgressed = true;
									// Past the end, cow, sheep and scarecrow return to index 0
									// (entry -1, the plain icon), while the barn returns to 1 and
									// keeps cycling its three frames.
									if (cowAnimationIndex >= cowAnimationSequence.length) {
										cowAnimationIndex = cowAnimationLockIndex;
									}
								}
							break;
						case ICON_SHEEP:
							if (!sheepAnimationProgressed)
								if ((deltaTime - winAnimationTimestamp) > msWinAnimationIconTime) {
									sheepAnimationIndex++;
									sheepAnimationProgressed = true;
									if (sheepAnimationIndex >= sheepAnimationSequence.length) {
										sheepAnimationIndex = sheepAnimationLockIndex;
									}
								}
							break;
						case ICON_SCARECROW:
							if (!scarecrowAnimationProgressed)
								if ((deltaTime - winAnimationTimestamp) > msWinAnimationIconTime) {
									scarecrowAnimationIndex++;
									scarecrowAnimationProgressed = true;
									if (scarecrowAnimationIndex >= scarecrowAnimationSequence.length) {
										scarecrowAnimationIndex = scarecrowAnimationLockIndex;
									}
								}
							break;
						case ICON_WILDBARN:
							if (!barnAnimationProgressed)
								if ((deltaTime - winAnimationTimestamp) > msWinAnimationIconTime) {
									barnAnimationIndex++;
									barnAnimationProgressed = true;
									if (barnAnimationIndex >= barnAnimationSequence.length) {
										barnAnimationIndex = barnAnimationLockIndex;
									}
								}
							break;
						}
					}
				}
			}

			// The timestamp is reset only after the loop, so every animal compares against the
			// same time and all advance together, about once per 150 ms.
			if ((deltaTime - winAnimationTimestamp) > msWinAnimationIconTime) {
				winAnimationTimestamp = System.currentTimeMillis();
			}
			break;
		}
	}

	/**
	 * Draws an icon with its top left at x, y. A cell set to an out-of-range value by
	 * setAllGridIcons (UNKNOWN_ICON) is filled white instead.
	 */
	private void drawIcon(Canvas canvas, int icon, float x, float y) {
		if (icon != UNKNOWN_ICON) {
			canvas.drawBitmap(icons[icon], x, y, paint);
		} else {
			canvas.drawRect(x, y, x + iconWidth, y + iconHeight, whitePaint);
		}
	}

	/**
	 * values must hold all 15 cells in line-major order; any other length leaves the grid
	 * unchanged, and out-of-range symbols become UNKNOWN_ICON.
	 */
	public void setAllGridIcons(int[] values) {
		if (values.length != iconValues.length)
			return;
		for (int i = 0; i < iconValues.length; i++) {
			if (values[i] < 0 || values[i] >= NUM_OF_ICON_VALUES) {
				iconValues[i] = UNKNOWN_ICON;
			} else {
				iconValues[i] = values[i];
			}
		}
		// Rebuilds the pre-blur lines from the first ten cells: a tomato (8) gives 9, a scarecrow
		// (10) wraps to 0, and UNKNOWN_ICON gives 0.
		for (int i = 0; i < extraIcons.length; i++) {
			if (iconValues[i] + 1 >= NUM_OF_ICON_VALUES) {
				extraIcons[i] = 0;
			} else {
				extraIcons[i] = iconValues[i] + 1;
			}
		}

	}

	public void setWinningIcons(int[] winningSymbols) {
		if (winningSymbols == null) {
			this.winningSymbols = null;
			return;
		}
		// Copies the array, so later changes by the caller do not change which cells animate.
		this.winningSymbols = new int[winningSymbols.length];
		for (int i = 0; i < winningSymbols.length; i++) {
			this.winningSymbols[i] = winningSymbols[i];
		}
	}

	/**
	 * This function receives an icon position index and determines if an
	 * animation should be drawn upon it, according to the current wins, by
	 * comparing to the winningSymbols array.
	 * 
	 * @param iconIndex
	 *            The position of the icon in the grid.
	 * @return True, if an animation should be drawn, false if not, as it is not
	 *         one of the winning icons.
	 */
	private boolean needsWinAnimation(int iconIndex) {
		if (winningSymbols == null)
			return false;
		int currentSymbol = iconValues[iconIndex];

		// If the loop finds no match, the four animal cases fall through to default and return
		// false, like every other symbol.
		switch (currentSymbol) {
		case ICON_COW:
		case ICON_SHEEP:
		case ICON_WILDBARN:
		case ICON_SCARECROW:
			// Check if symbol is currently winning, and
			// needs animation:
			for (int i = 0; i < winningSymbols.length; i++) {
				if (winningSymbols[i] == iconIndex) {
					return true;
				}
			}
		default:
			// all other symbols return false
		}

		return false;
	}

	private void setParameters() {
		iconWidth = icons[0].getWidth();
		iconHeight = icons[0].getHeight();
		// Integer division, e.g. a height of 100 gives a step of 4.
		animationStep = iconHeight / 25;
		maxAnimationSize = iconHeight * 2;
		msBetweenReels = 350;
		// Entries index the matching frame array; -1 means the plain icon. Every sequence starts
		// with -1, so win animation opens on the static icons.
		cowAnimationSequence = new int[7];
		cowAnimationSequence[0] = -1;
		cowAnimationSequence[1] = 0;
		cowAnimationSequence[2] = 1;
		cowAnimationSequence[3] = 2;
		cowAnimationSequence[4] = 0;
		cowAnimationSequence[5] = 1;
		cowAnimationSequence[6] = 2;
		sheepAnimationSequence = new int[9];
		sheepAnimationSequence[0] = -1;
		sheepAnimationSequence[1] = 0;
		sheepAnimationSequence[2] = 1;
		sheepAnimationSequence[3] = 2;
		sheepAnimationSequence[4] = 3;
		sheepAnimationSequence[5] = 2;
		sheepAnimationSequence[6] = 1;
		sheepAnimationSequence[7] = 2;
		sheepAnimationSequence[8] = 1;
		scarecrowAnimationSequence = new int[10];
		scarecrowAnimationSequence[0] = -1;
		scarecrowAnimationSequence[1] = 0;
		scarecrowAnimationSequence[2] = 1;
		scarecrowAnimationSequence[3] = 2;
		scarecrowAnimationSequence[4] = 3;
		scarecrowAnimationSequence[5] = 4;
		scarecrowAnimationSequence[6] = 3;
		scarecrowAnimationSequence[7] = 2;
		scarecrowAnimationSequence[8] = 1;
		barnAnimationSequence = new int[4];
		barnAnimationSequence[0] = -1;
		barnAnimationSequence[1] = 0;
		barnAnimationSequence[2] = 1;
		barnAnimationSequence[3] = 2;
		// The sequence index each animal resumes from after its last entry.
		cowAnimationLockIndex = 0;
		sheepAnimationLockIndex = 0;
		scarecrowAnimationLockIndex = 0;
		barnAnimationLockIndex = 1;
		minMsUntilFirstStop = 500;
		msWinAnimationIconTime = 150;
	}

	/**
	 * Only records the request; onProcess acts on it during blur once stopAllowed is true.
	 */
	public void stopReels() {
		stopRequested = true;
	}

	public int getMode() {
		return iconMode;
	}

	/**
	 * Skips setMode, so prevMode, animationDistance and the other counters survive for
	 * resumePrevMode.
	 */
	public void pauseCurrentMode() {
		iconMode = ICON_MODE_STATIC;
	}

	public void resumePrevMode() {
		iconMode = prevMode;
	}

	/**
	 * Each change here resets animationDistance and stores the mode in prevMode; each case sets
	 * the counters its onProcess branch uses.
	 */
	public void setMode(int mode) {
		iconMode = mode;
		prevMode = iconMode;
		animationDistance = 0;
		switch (iconMode) {
		case ICON_MODE_PRE_BLUR:
			animationSpeed = 1;
			break;
		case ICON_MODE_BLUR:
			// Start time for the minMsUntilFirstStop check; blurFromRowNumber 0 keeps every column
			// blurred when stopping begins.
			reelStopTimestamp = System.currentTimeMillis();
			blurImageNumber = 0;
			blurFromRowNumber = 0;
			break;
		case ICON_MODE_STOPPING:
			// Start time for the first msBetweenReels interval.
			reelStopTimestamp = System.currentTimeMillis();
			break;
		case ICON_MODE_WIN_ANIMATION:
			cowAnimationIndex = 0;
			sheepAnimationIndex = 0;
			scarecrowAnimationIndex = 0;
			barnAnimationIndex = 0;
			winAnimationTimestamp = System.currentTimeMillis();
			break;
		}
	}

	@Override
	public void onReceivingEvent(EventListener e) {
		switch (e.getMacroType()) {
		case IMacroEventsType.TOUCH_EVENT:
			onGettingTouchEvent((TouchEvent) e);
			break;
		}
	}

	/**
	 * A spin request needs a press and then a release on the grid, and is sent only while static
	 * or showing a win, so taps during a spin are ignored.
	 */
	private void onGettingTouchEvent(TouchEvent event) {
		TouchEvent.MicroEvents touchType = event.getMicroType();
		if (touchType == TouchEvent.MicroEvents.TOUCH_EVENT) {
			switch (event.action) {
			case MotionEvent.ACTION_DOWN:
				isPressed = true;
				break;
			case MotionEvent.ACTION_UP:
				if (isPressed) {
					if (iconMode == ICON_MODE_STATIC
							|| iconMode == ICON_MODE_WIN_ANIMATION) {
						mGameView.onSpinPressed("ICON_GRID");
					}
				}
				isPressed = false;
				break;
			}
		}
	}

	/**
	 * Locking arms the first-stop timer check in blur mode.
	 */
	public void setLock(boolean isLocked) {
		this.isLocked = isLocked;
	}

	@Override
	public void onDispose() {
		// Recycles every theme bitmap loaded in the constructor, so the grid must not be drawn
		// after this.
		for (int i = 0; i < icons.length; i++) {
			icons[i].recycle();
		}
		for (int i = 0; i < cowAnimationIcons.length; i++) {
			cowAnimationIcons[i].recycle();
		}
		for (int i = 0; i < sheepAnimationIcons.length; i++) {
			sheepAnimationIcons[i].recycle();
		}
		for (int i = 0; i < scarecrowAnimationIcons.length; i++) {
			scarecrowAnimationIcons[i].recycle();
		}
		for (int i = 0; i < barnAnimationIcons.length; i++) {
			barnAnimationIcons[i].recycle();
		}
		super.onDispose();
	}
}
