/*
 * Builds and runs a slide-in payouts panel for the slot game and highlights the entries for the
 * last spin's winning symbols. A single instance is made through Create. The constructor loads the
 * themed background, the fruit picture and the close button, then lays them out with screen-size
 * fractions from setParameters. startAnimation slides the panel between its resting top and the
 * bottom of the screen. onProcess toggles a flag every 400 ms, and executeDraw uses it to blink
 * red outlines around each winning entry. Taps and the close button ask the GameView to hide the
 * panel, and the finished slide-down reports back through payoutsDeactivated.
 */
package com.telletia.farmslot.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.EndGameData;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.farmslot.utils.FarmThemeLoader;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UIImage;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.macros.IMacroEventsType;

public class PayoutsTable extends UIContainer implements IEventListener {

	public static final String exit_btn = "exit_btn_";
	public static final String fruit_img = "fruit";

	private final String PAYOUT_TABLE = "Payouts Table", PAYOUT_BG = "Payouts Bg", EXIT_BUTTON_ID = "Exit";

	/**
	 * Shared instance returned by Create; onDispose resets it to null so the next Create builds a
	 * fresh panel.
	 */
	private static PayoutsTable mThis = null;

	private final static long MINI_SCREEN_ANIMATION_TIME = 800L;
	
	/**
	 * Starts as MOVE_DIRECTION_UP, which deactivate reads as "panel is shown". It is set to DOWN
	 * while the panel slides out and back to UP once that slide finishes.
	 */
	private int moveDirection = 1;
	public static final int 
	MOVE_DIRECTION_DOWN = 0,
	MOVE_DIRECTION_UP = 1;

	BmpResourceManager bmp = null;
	int parentScreenHeight = 0;
	int parentBgHeight = 0;
	GameView mGameView = null;
	EndGameData winData = null;
	UIImage background = null, fruit = null;
	int fruitOffsetY = 0, top = 0, exitBtnOffsetX = 0, exitBtnOffsetY = 0, exitEnds = 0,
	offset = 0, upperRectWidth, upperRectHeight, lowerRectWidth, lowerRectHeight,
	upperRectOffsetY, wildOffsetX, scatterOffsetX, symbolOffsetX, symbolOffsetY, symbolStepX, symbolStepY, upperRectSmallStep, anotherSmallStep;

	UIImage closeDefault = null, closePressed = null;

	private MoveAnimation miniScreenAnimation;

	/**
	 * drawRect is the blink phase flipped by onProcess. isButtonCut is set by setParameters when
	 * the close button would end below the screen, and is cleared after startAnimation first
	 * applies the upward shift.
	 */
	boolean drawRect = true, isButtonCut = false;
	/**
	 * Parallel to winningAmmount: entry i holds an icon id and how many symbols made that win. The
	 * array is null when there is no win, and executeDraw then draws nothing.
	 */
	int[] winningSymbols = null;
	int[] winningAmmount = null;

	UIButton closeBtn = null;

	private PayoutsTable(GameActivity mainActivity, GameView gameView, EndGameData winData, int parentBgHeight) {
		super(gameView);
		bmp = BmpResourceManager.getInstance();
		parentScreenHeight = bmp.getScreenHeight();
		this.parentBgHeight = parentBgHeight;
		mGameView = gameView;
		this.winData = winData;
		FarmThemeLoader farmThemeLoader = AppManager.getInstance().getFarmThemeLoader();
		// initialize background
		background = new UIImage(gameView, 
				farmThemeLoader.getSavedImage(FarmThemeLoader.tableId, 1, mainActivity), false);
		background.touchable = true;
		background.setIdentity(PAYOUT_BG);
		background.addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);
		// The panel takes the background's size here because setParameters reads rect.height to
		// place the panel and the fruit.
		setSize(background.getImage().getWidth(), background.getImage().getHeight());
		// initialize fruit
		fruit = new UIImage(mGameView, fruit_img, false);
		addChild(background);

		// initialize exit buttons
		closeDefault = new UIImage(mGameView, exit_btn + "default", false);
		closePressed = new UIImage(mGameView, exit_btn + "pressed", false);

		// Must run after background, fruit and closeDefault exist, since it reads their images. It
		// must also run before the moveBy calls and before linePaint is built, which use the
		// offsets and strokeWidth it computes.
		setParameters();
		fruit.moveBy(0, fruitOffsetY);
		addChild(fruit);
		closeBtn = new UIButton(mGameView);
		closeBtn.setIdentity(EXIT_BUTTON_ID);
		closeBtn.addEventListener(UiEvent.MicroEvents.CLICK, this);
		closeBtn.setSize(closeDefault.getImage().getWidth(), closeDefault.getImage().getHeight());
		closeBtn.setDrawbleStates(closeDefault, closePressed, null);
		closeBtn.moveBy(exitBtnOffsetX, exitBtnOffsetY);
		addChild(closeBtn);
		setIdentity(PAYOUT_TABLE);
		addEventListener(UiEvent.MicroEvents.FINISHED, this);

		// collect the winning symbols and their counts; the scatter win, if any, goes last
		int linesCount = 0;
		int winningSymbolsCount = 0;
		// With no win data, both counts stay 0 and winningSymbols is left null.
		if (winData != null && winData.winLines.length > 0) {
			linesCount += winData.winLines.length;
		}
		if (winData != null && winData.scatterWin > 0) {
			winningSymbolsCount = 1;
		}
		winningSymbolsCount += linesCount;
		if (winningSymbolsCount > 0) {
			winningSymbols = new int[winningSymbolsCount];
			winningAmmount = new int[winningSymbolsCount];
			for (int i = 0; i < linesCount; i++) {
				winningSymbols[i] = winData.winLines[i].iconId;
				winningAmmount[i] = winData.winLines[i].symbolPosition.length;
			}
			// The scatter takes the extra last slot under icon id 10, the id the layout helpers
			// treat as the scatter entry. For example, two win lines plus a scatter give arrays of
			// length 3, with index 2 holding 10 and the scatter count.
			if (winningSymbolsCount > linesCount) {
				winningSymbols[winningSymbols.length - 1] = 10;
				winningAmmount[winningSymbols.length - 1] = winData.scatters.length;
			}
		} else {
			winningSymbols = null;
		}
		// initialize rect properties
		linePaint = new Paint();
		linePaint.setColor(Color.RED);
		linePaint.setStrokeWidth(strokeWidth);
		timeStamp = System.currentTimeMillis();

		miniScreenAnimation = new MoveAnimation(mGameView, this);
		miniScreenAnimation.setAnimationTime(MINI_SCREEN_ANIMATION_TIME);
		miniScreenAnimation.setIdentity(PAYOUT_TABLE);
	}

	/**
	 * Only the first call builds the panel. Later calls return the existing instance without using
	 * their arguments, but still re-register the animation listener and set its target.
	 */
	public static PayoutsTable Create(GameActivity mainActivity,
			GameView gameView, EndGameData winData, int parentBgHeight) {
		if (mThis == null) {
			mThis = new PayoutsTable(mainActivity, gameView, winData, parentBgHeight);
		}
		mThis.miniScreenAnimation.addEventListener(UiEvent.MicroEvents.FINISHED, mThis);
		mThis.miniScreenAnimation.setTarget(mThis);
		return mThis;
	}

	public void startAnimation(int direction) {
		// The vertical resting position is kept in top. When the close button would be cut off,
		// the panel rests higher by offset, and top keeps that raised value for later slides.
		int startX = top;
		if (isButtonCut) {
			startX = top - offset;
			top = startX;
			isButtonCut = false;
		}
		switch (direction) {
		case MOVE_DIRECTION_DOWN:
			miniScreenAnimation.setDestination(-1000000, mGameView.getScreenHeight());
			miniScreenAnimation.setStartingPosition(-1000000, startX);
			break;
		case MOVE_DIRECTION_UP:
			miniScreenAnimation.setStartingPosition(-1000000, mGameView.getScreenHeight());			
			miniScreenAnimation.setDestination(-1000000, startX);
			break;
		}

		// The panel jumps to the starting point before playing, so each slide begins from a known
		// spot whatever the panel's current position.
		miniScreenAnimation.moveToStartPosition();
		miniScreenAnimation.play();
	}

	@Override
	public void onDispose() {
		// Clearing mThis after releasing the images means the next Create builds a new panel
		// instead of returning this disposed one.
		super.onDispose();
		if (closeDefault != null) {
			closeDefault.onDispose();
		}
		if (closePressed != null) {
			closePressed.onDispose();
		}
		if (background != null) {
			background.onDispose();
		}
		if (fruit != null) {
			fruit.onDispose();
		}
		mThis = null;
	}

	@Override
	public void onProcess(long currentTime) {
		super.onProcess(currentTime);
		// The panel outlines blink: the flag flips once more than msInterval (400 ms) has passed
		// since the last flip.
		if ((currentTime - timeStamp) > msInterval) {
			drawRect = !drawRect;
			timeStamp = System.currentTimeMillis();
		}
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle clipRect) {

		super.executeDraw(canvas, clipRect);
		// The children are drawn first so the outlines sit on top of the background, and only
		// during the "on" phase of the blink.
		if (drawRect && winningSymbols != null) {
			for (int i = 0; i < winningSymbols.length; i++) {
				drawSymbolRect(canvas, winningSymbols[i], winningAmmount[i], linePaint);
			}
		}
	}

	public void setMoveDirection(int moveDirection) {
		this.moveDirection = moveDirection;
	}

	@Override
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType()) {
		case IMacroEventsType.UI_EVENT:
			onGettingUIEvent((UiEvent) event);
			break;
		case IMacroEventsType.TOUCH_EVENT:
			onGettingTouchEvent((TouchEvent) event);
			break;
		}
	}

	public void deactivate() {
		// The panel slides out only when it is shown and at rest at top. A call during a slide, or
		// while already hidden, does nothing.
		if (moveDirection == MOVE_DIRECTION_UP && rect.y == top) {
			moveDirection = MOVE_DIRECTION_DOWN;
			startAnimation(moveDirection);
		}
	}

	int strokeWidth = 0;
	Paint linePaint = null;

	/**
	 * msInterval is set to 400 by setParameters; timeStamp is reset on each blink flip.
	 */
	long msInterval, timeStamp = 0;

	private void onGettingUIEvent(UiEvent event) {
		switch (event.getMicroType()) {
		case CLICK:
			if (event.getCurrentTarget().getIdentity().equals(EXIT_BUTTON_ID) || 
			        event.getCurrentTarget().getIdentity().equals(PAYOUT_BG)) {
				mGameView.deactivatePayouts();
			}
			break;
		case FINISHED:
			// Only the end of a slide-down counts as closing. The direction is reset to UP for the
			// next show before the game view is told.
			if (event.getCurrentTarget().getIdentity().equals(PAYOUT_TABLE) &&
			        moveDirection == MOVE_DIRECTION_DOWN) {
				moveDirection = MOVE_DIRECTION_UP;
				mGameView.payoutsDeactivated();
			}
			break;
		}
	}

	private void onGettingTouchEvent(TouchEvent event) {
		if (event.getMicroType() == TouchEvent.MicroEvents.TOUCH_EVENT) {
			switch (event.action) {
			// Any press on the background closes the panel; other touch actions are ignored.
			case MotionEvent.ACTION_DOWN:
				mGameView.deactivatePayouts();
				break;
			}
		}
	}

	/**
	 * Draws the outline as four separate lines, placed relative to the panel's current rect, so
	 * the highlight moves with the panel while it slides.
	 */
	private void drawSymbolRect(Canvas canvas, int symbol, int ammount, Paint paint) {
		int offsetX = getOffsetX(symbol);
		int offsetY = getOffsetY(symbol, ammount);
		int rectWith = getRectWidth(symbol);
		int rectHeight = getRectHeight(symbol);

		canvas.drawLine(rect.x + offsetX, rect.y + offsetY, rect.x + offsetX
				+ rectWith, rect.y + offsetY, paint);
		canvas.drawLine(rect.x + offsetX, rect.y + offsetY + rectHeight, rect.x + offsetX
				+ rectWith, rect.y + offsetY + rectHeight, paint);
		canvas.drawLine(rect.x + offsetX, rect.y + offsetY, rect.x + offsetX,
				rect.y + offsetY + rectHeight, paint);
		canvas.drawLine(rect.x + offsetX + rectWith, rect.y + offsetY, rect.x
				+ offsetX + rectWith, rect.y + offsetY + rectHeight, paint);
	}

	/**
	 * Icons 0 and 10 each have their own column. Other icons fill a three-column grid: for icon 5,
	 * (5 - 1) % 3 = 1, so offsetX = symbolOffsetX + symbolStepX.
	 */
	private int getOffsetX(int icon) {
		int offsetX = 0;
		switch (icon) {
		case 0:
			offsetX = wildOffsetX;
			break;
		case 10:
			offsetX = scatterOffsetX;
			break;
		default:
			offsetX = symbolOffsetX + symbolStepX * ((icon - 1) % 3);
		}
		return offsetX;
	}

	private int getOffsetY(int icon, int ammount) {
		int offsetY = 0;
		switch (icon) {
		case 0:
		case 10:
			offsetY = upperRectOffsetY + getSmallStep(icon, ammount);
			break;
		default:
			// The row is (icon - 1) / 3, so icon 5 is in row 1, and the line within the entry
			// comes from getSmallStep.
			offsetY = symbolOffsetY + symbolStepY * ((icon - 1) / 3) + getSmallStep(icon, ammount);
		}
		return offsetY;
	}

	private int getRectWidth(int icon) {
		int rectWidth = 0;
		switch (icon) {
		case 0:
		case 10:
			rectWidth = upperRectWidth;
			break;
		default:
			rectWidth = lowerRectWidth;
		}
		return rectWidth;
	}

	private int getRectHeight(int icon) {
		int rectHeight = 0;
		switch (icon) {
		case 0:
		case 10:
			rectHeight = upperRectHeight;
			break;
		default:
			rectHeight = lowerRectHeight;
		}
		return rectHeight;
	}

	/**
	 * Each entry lists counts from 5 down, so a five-symbol win gets step 0. A three-symbol win
	 * moves down two steps, for example 2 * anotherSmallStep.
	 */
	private int getSmallStep(int icon, int ammount) {
		int smallStep = 0;
		switch (icon) {
		case 0:
		case 10:
			smallStep = (5 - ammount) * upperRectSmallStep;
			break;
		default:
			smallStep = (5 - ammount) * anotherSmallStep;
		}
		return smallStep;
	}

	private void setParameters() {
		// Without a background image, every fraction-based offset below works out to 0.
		int width = (background != null && background.getImage() != null) ? background.getImage().getWidth() : 0;
		int height = (background != null && background.getImage() != null) ? background.getImage().getHeight() : 0;
		// Each value is a fraction of the background image, so the outlines and button track the
		// artwork at any scale. Resolutions not listed use the medium values.
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			exitBtnOffsetX = (int) (width * .77f);
			exitBtnOffsetY = (int) (height * .6525f);
			upperRectWidth = (int) (width * .248f);
			upperRectHeight = (int) (height * .034f);
			lowerRectWidth = (int) (width * .16f);
			lowerRectHeight = (int) (height * .031f);
			upperRectSmallStep = (int) (height * .031);
			anotherSmallStep = (int) (height * .028f);
			wildOffsetX = (int) (width * .220f);
			scatterOffsetX = (int) (width * .670f);
			upperRectOffsetY = (int) (height * .071f);
			symbolOffsetX = (int) (width * .168f);
			symbolOffsetY = (int) (height * .302f);
			symbolStepX = (int) (width * .308f);
			symbolStepY = (int) (height * .120f);
			break;
		case LARGE:
			exitBtnOffsetX = (int) (width * .785f);
			exitBtnOffsetY = (int) (height * .830f);
			upperRectWidth = (int) (width * .22f);
			upperRectHeight = (int) (height * .036f);
			lowerRectWidth = (int) (width * .1425f);
			lowerRectHeight = (int) (height * .030f);
			upperRectSmallStep = (int) (height * .0355f);
			anotherSmallStep = (int) (height * .0325f);
			wildOffsetX = (int) (width * .265f);
			scatterOffsetX = (int) (width * .699f);
			upperRectOffsetY = (int) (height * .0787f);
			symbolOffsetX = (int) (width * .2011f);
			symbolOffsetY = (int) (height * .330f);
			symbolStepX = (int) (width * .2929f);
			symbolStepY = (int) (height * .1325f);
			break;
		case X_LARGE:
			exitBtnOffsetX = (int) (width * .757f);
			exitBtnOffsetY = (int) (height * .810f);
			upperRectWidth = (int) (width * .2046f);
			upperRectHeight = (int) (height * .0312f);
			lowerRectWidth = (int) (width * .1282f);
			lowerRectHeight = (int) (height * .0287f);
			upperRectSmallStep = (int) (height * .0339f);
			anotherSmallStep = (int) (height * .030f);
			wildOffsetX = (int) (width * .2813f);
			scatterOffsetX = (int) (width * .6719f);
			upperRectOffsetY = (int) (height * .0963f);
			symbolOffsetX = (int) (width * .2282f);
			symbolOffsetY = (int) (height * .3434f);
			symbolStepX = (int) (width * .2641f);
			symbolStepY = (int) (height * .1290f);
			break;
		default: // as medium...
			exitBtnOffsetX = (int) (width * .785f);
			exitBtnOffsetY = (int) (height * .902f);
			upperRectWidth = (int) (width * .22f);
			upperRectHeight = (int) (height * .0372f);
			lowerRectWidth = (int) (width * .1425f);
			lowerRectHeight = (int) (height * .0292f);
			upperRectSmallStep = (int) (height * .038f);
			anotherSmallStep = (int) (height * .035f);
			wildOffsetX = (int) (width * .265f);
			scatterOffsetX = (int) (width * .699f);
			upperRectOffsetY = (int) (height * .086f);
			symbolOffsetX = (int) (width * .2011f);
			symbolOffsetY = (int) (height * .3654f);
			symbolStepX = (int) (width * .2929f);
			symbolStepY = (int) (height * .1435f);
			break;
		}

		// Places the fruit inside the panel using the panel height, minus how far the parent
		// background extends past the screen height.
		fruitOffsetY = (int) rect.height
				- fruit.getImage().getHeight()
				- (parentBgHeight - parentScreenHeight);
		// Resting top that lines the panel's bottom up with the parent background's bottom.
		top = (int) (parentBgHeight - rect.height);
		exitEnds = top + exitBtnOffsetY + closeDefault.getImage().getHeight();
		// Example: with parentBgHeight 900 and panel height 700, top is 200. With exitBtnOffsetY
		// 630 and a 60 px button, exitEnds is 890. On an 800 px screen, offset is 90, so the
		// button is cut and the panel will rest at 110.
		offset = exitEnds - bmp.getScreenHeight();
		isButtonCut = exitEnds > bmp.getScreenHeight();
		// The panel will later rise by offset, so moving the fruit down by the same amount keeps
		// it at the same screen position.
		fruitOffsetY = isButtonCut ? fruitOffsetY + offset : fruitOffsetY;
		if (bmp.getScreenRes() == BmpResourceManager.ScreenResolution.SMALL
				&& bmp.getScreenHeight() < 400) {
			fruit.setVisible(false);
		}
		// MEDIUM gets 2 here. Any resolution value not named in this switch falls to 5.
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			strokeWidth = 1;
			break;
		case MEDIUM:
			strokeWidth = 2;
			break;
		case LARGE:
			strokeWidth = 3;
			break;
		case X_LARGE:
			strokeWidth = 3;
			break;
		default:
			strokeWidth = 5;
			break;
		}
		msInterval = 400;
	}

}
