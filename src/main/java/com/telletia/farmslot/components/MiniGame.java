/*
 * Builds a singleton pop-up mini game that sits over the game view: a background with seven
 * tappable cow areas, a fruit image, a counter label and a hidden exit button, all sized from
 * per-resolution fractions of the background image. The owner gets it through Create, calls
 * setWins with the prize amounts and slides it in with startAnimation. Each ACTION_UP on a cow
 * reveals the next CowBalloon prize at that cow. Once every prize is revealed, onProcess shows a
 * congratulation popup with the total after a short delay, then asks the GameView to close it
 * after a long one. deactivate slides it down, and the finished animation reports back through
 * miniGameDeactivated.
 */
package com.telletia.farmslot.components;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.animations.MoveAnimation;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UIImage;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.macros.IMacroEventsType;

/**
 * Acts both as the container drawn on screen and as the listener for touches on its background and
 * popup, clicks on the exit button, and FINISHED events from itself and its slide animation.
 */
public class MiniGame extends UIContainer implements IEventListener {

	/**
	 * Resource names passed to UIImage; exit_btn is a prefix completed with "default" or
	 * "pressed".
	 */
	public static final String mini_game_bg = "mini_game_bg";
	public static final String fruit_img = "fruit";
	public static final String exit_btn = "exit_btn_";
	public static final String balloon_bg = "winning_textbox";
	public static final String mini_game_popup = "winning_minigame_popup";
	
	/**
	 * Direction codes accepted by startAnimation and setMoveDirection.
	 */
	public static final int MOVE_DIRECTION_DOWN = 0;
	public static final int MOVE_DIRECTION_UP = 1;
	
	/**
	 * Identities compared in the event handlers to tell which component raised an event; MINI_GAME
	 * is shared by this container and its MoveAnimation.
	 */
	private final String MINI_GAME = "MiniGame";
	private final String MINI_GAME_BG = "Mini Game BG";
	private final String EXIT_BUTTON_ID = "Exit";
	private final String CONGRATS_POPUP = "Popup";
	
	/**
	 * Phases of one round. setState is only called with FINISHED, CONGRATS and CLOSING, so an
	 * instance moves forward from SELECTION, and onProcess only acts in FINISHED and CONGRATS.
	 */
	private static final int MINI_GAME_STATE_SELECTION = 0;
	private static final int MINI_GAME_STATE_FINISHED = 1;
	private static final int MINI_GAME_STATE_CONGRATS = 2;
	private static final int MINI_GAME_STATE_CLOSING = 3;

	/**
	 * Duration in milliseconds of each slide up or down.
	 */
	private static final long MINI_SCREEN_ANIMATION_TIME = 800;
	
	// ///////////////
	// Attributes //
	// ///////////////

	private int moveDirection = MOVE_DIRECTION_UP;
	private int miniGameState = MINI_GAME_STATE_SELECTION; 

	/**
	 * Single instance handed out by Create; onDispose resets it to null so the next Create builds
	 * a fresh one.
	 */
	private static MiniGame mThis = null;
	
	/**
	 * Set by setParameters when the exit button's bottom edge would fall below the screen;
	 * startAnimation then raises the resting position by offset pixels.
	 */
	boolean isButtonCut = false;
	int offset; 
	/**
	 * top is the resting y at which the container's bottom lines up with the bottom of the full
	 * background; exitEnds is the screen y of the exit button's bottom edge at that position.
	 */
	int top;
	int exitEnds;

	// //////////////
	// Animations //
	// //////////////
	private MoveAnimation miniScreenAnimation;

	// ///////////
	// Objects //
	// ///////////
	GameView mGameView;
	GameActivity mGameActivity;

	// //////////////
	// Other data //
	// //////////////
	BmpResourceManager bmp;

	// ////////////////////
	// Mini Game Items //
	// ////////////////////
	UIImage background;
	UIImage fruit;
	UIButton closeBtn;
	UIImage closeDefault;
	UIImage closePressed;
	/**
	 * winPopup and winText stay null until onProcess creates them when the popup appears.
	 */
	UIImage winPopup;
	UILabel winText;

	// ////////////////////////
	// Mini Game Properties //
	// ////////////////////////

	CowBalloon[] balloons;

	// [[X,Y],[X,Y],..]
	int[][] cowLocations;
	/**
	 * Hit-box size shared by every cow rectangle; each rectangle's top-left in cowLocations is
	 * relative to the container's position.
	 */
	int cowWidth;
	int cowHeight;

	// [[X,Y],[X,Y],..]
	int[][] balloonLocations;

	// [-1,0,0,1...]
	// hold cow indexes that collected.
	// if x index of cow is collected than balloon[index] should be visible
	int[] cowIndexes;

	/**
	 * Computed once by setParameters from the background size and screen resolution; these are
	 * relative to the container unless rect.x or rect.y is added where they are used.
	 */
	int fruitOffsetY;
	int exitBtnOffsetX;
	int exitBtnOffsetY;
	int labelOffsetX;
	int labelOffsetY;
	int labelSize;
	int labelTextSize;
	int winPopupOffsetY;
	int winLabelWidth;
	int winLabelHeight;
	int winLabelOffsetX;
	int winLabelOffsetY;
	int winLabelTextSize;
	/**
	 * Sum of the prizes given to setWins, shown in the popup text.
	 */
	int totalWin;

	/**
	 * Delays in milliseconds measured from timeStamp, which setState records on entering FINISHED
	 * and CONGRATS.
	 */
	long msUntilPopupShows;
	long msUntilClosePopup;
	long timeStamp;

	/**
	 * Shows how many prizes there are, set from the length of the array given to setWins.
	 */
	UILabel numOfCows;

	/**
	 * Used for the counter label and later reassigned for the popup text.
	 */
	Paint textPaint;
	/**
	 * Screen height and the full background height given to Create; setParameters uses their
	 * difference, which is how far the background extends past the screen.
	 */
	int parentScreenHeight;
	int parentBgHeight;

	// /////////////////
	// Constructors //
	// /////////////////

	private MiniGame(GameActivity activity, GameView view, int fullBgHeight) {
		// The constructor is private, so instances come only from Create. Order matters below:
		// setParameters reads rect.height, which setSize takes from the background image, and it
		// also reads the fruit and exit-button images, so all of these must exist before it runs.
		super(view);
		mGameView = view;
		mGameActivity = activity;
		bmp = BmpResourceManager.getInstance();

		parentScreenHeight = bmp.getScreenHeight();
		parentBgHeight = fullBgHeight;

		background = new UIImage(view, mini_game_bg, true);

		// The background is marked touchable and registered for touch events; onGettingTouchEvent
		// checks its identity before hit-testing cows.
		background.touchable = true;
		background.setIdentity(MINI_GAME_BG);
		background.addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);

		setSize(background.getImage().getWidth(), background.getImage()
				.getHeight());

		fruit = new UIImage(view, fruit_img, false);

		addChild(background);

		// This first pair, created with false, only supplies the exit image height to
		// setParameters; it is disposed and replaced by a pair created with true before the button
		// uses it.
		closeDefault = new UIImage(mGameView, exit_btn + "default", false);
		closePressed = new UIImage(mGameView, exit_btn + "pressed", false);

		setParameters();

		// fruitOffsetY was just computed by setParameters, so this move must come after that call.
		fruit.moveBy(0, fruitOffsetY);
		addChild(fruit);

		closeBtn = new UIButton(mGameView);
		closeBtn.setIdentity(EXIT_BUTTON_ID);
		closeBtn.addEventListener(UiEvent.MicroEvents.CLICK, this);

		closeDefault.onDispose();
		closePressed.onDispose();
		closeDefault = new UIImage(mGameView, exit_btn + "default", true);
		closePressed = new UIImage(mGameView, exit_btn + "pressed", true);

		closeBtn.setSize(closeDefault.getImage().getWidth(),
				closeDefault.getImage().getHeight());
		closeBtn.setDrawbleStates(closeDefault, closePressed, null);
		closeBtn.moveBy(exitBtnOffsetX, exitBtnOffsetY);
		addChild(closeBtn);

		// Paint for label
		textPaint = UILabel.getDefaultPaint();
		// labelTextSize comes from setParameters as three quarters of labelSize.
		textPaint
				.setColor(mGameActivity.getResources().getColor(R.color.GameMachineTextColor));
		textPaint.setTextSize(labelTextSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// text view with number of cow 
		numOfCows = new UILabel(view, "1", this.textPaint);
		// The counter starts at 1 and is overwritten by setWins.
		numOfCows.setSize(labelSize, labelSize);
		numOfCows.setAnchor(3);
		numOfCows.moveBy(labelOffsetX, labelOffsetY);
		addChild(numOfCows);

		setIdentity(MINI_GAME);
		// The container listens to its own FINISHED events; onGettingUIEvent matches them by the
		// MINI_GAME identity.
		this.addEventListener(UiEvent.MicroEvents.FINISHED, this);

		// The exit button stays hidden until the congratulation popup appears; deactivate also
		// uses its visibility to decide whether sliding down is allowed.
		closeBtn.setVisible(false);

		// The animation shares the MINI_GAME identity, so its FINISHED events pass the same
		// identity check in onGettingUIEvent.
		miniScreenAnimation = new MoveAnimation(view, this);
		miniScreenAnimation.setAnimationTime(MINI_SCREEN_ANIMATION_TIME);
		miniScreenAnimation.setIdentity(MINI_GAME);

	}

	/**
	 * Builds the instance on the first call, or after onDispose cleared it; otherwise it returns
	 * the existing one with its original activity, view and height. Each call registers the
	 * instance for the animation's FINISHED event and sets it as the animation's target again.
	 */
	public static MiniGame Create(GameActivity activity, GameView view,
			int fullBgHeight) {
		if (mThis == null) {
			mThis = new MiniGame(activity, view, fullBgHeight);
		}
		
		mThis.miniScreenAnimation.addEventListener(UiEvent.MicroEvents.FINISHED, mThis);
		mThis.miniScreenAnimation.setTarget(mThis);
		
		return mThis;
	}

	// ///////////////
	// Animations //
	// ///////////////

	public void startAnimation(int moveDir) {
		// Every slide ends or starts at the resting y: top, or top - offset when the exit button
		// would otherwise run past the screen bottom. Example: top 100 and offset 27 give a
		// resting y of 73.
		int targetY = top;
		if (isButtonCut == true) {
			targetY = top - offset;
		}
		// DOWN runs from the resting y to the screen height, which takes the container off the
		// bottom of the screen; UP runs the reverse. Any other value leaves the animation's
		// previous positions in place.
		switch (moveDir) {
		case MOVE_DIRECTION_DOWN:

			miniScreenAnimation.setDestination(-1000000,
					mGameView.getScreenHeight());
			miniScreenAnimation.setStartingPosition(-1000000, targetY);

			break;
		case MOVE_DIRECTION_UP:

			miniScreenAnimation.setStartingPosition(-1000000,
					mGameView.getScreenHeight());
			miniScreenAnimation.setDestination(-1000000, targetY);

			break;
		}

		// Jumping to the start first keeps the slide from beginning wherever the container
		// currently sits.
		miniScreenAnimation.moveToStartPosition();
		miniScreenAnimation.play();
	}

	// ///////////////////////////
	// Override Event Handlers //
	// ///////////////////////////

	@Override
	public void onDispose() {

		// Disposes the container itself, then the images held in fields, and clears the singleton
		// so Create will build a new instance.
		super.onDispose();

		if (closeDefault != null) {
			closeDefault.onDispose();
		}

		if (closePressed != null) {
			closePressed.onDispose();
		}

		if (winPopup != null) {
			winPopup.onDispose();
		}

		if (background != null) {
			background.onDispose();
		}

		if (fruit != null) {
			fruit.onDispose();
		}

		mThis = null;
	}

	// //////////////////////
	// Getters && Setters //
	// //////////////////////

	public void setMoveDirection(int moveDir) {
		// Only records the direction and does not start an animation; deactivate and the FINISHED
		// handler read it.
		this.moveDirection = moveDir;
	}

	/**
	 * Prepares one hidden CowBalloon per prize, adds up totalWin and sizes cowIndexes so the
	 * player must tap as many distinct cows as there are prizes. Example: wins {100, 50, 25} gives
	 * the label "3", totalWin 175, three hidden balloons and cowIndexes {-1, -1, -1}.
	 */
	public void setWins(int[] wins) {
		this.totalWin = 0; // reset total win
		this.numOfCows.setText("" + wins.length);

		if (wins != null && wins.length > 0) {
			balloons = new CowBalloon[wins.length];
			for (int i = 0; i < balloons.length; i++) {
				// Balloon i carries wins[i], and onCowPressed shows it at whichever cow is tapped
				// i-th, so the order of prizes follows this array, not the cow chosen.
				balloons[i] = new CowBalloon(mGameView, wins[i]);
				balloons[i].setVisible(false);
				addChild(balloons[i]);
				this.totalWin += wins[i];
			}
		}

		// -1 marks an empty slot; onCowPressed fills the slots from the front.
		cowIndexes = new int[wins.length];
		for (int i = 0; i < cowIndexes.length; i++) {
			cowIndexes[i] = -1;
		}

	}

	/**
	 * Hit-tests the point against each cow rectangle, shifted by the container's current position,
	 * with inclusive edges. It returns the first match, so where rectangles overlap the lower
	 * index wins, and it returns -1 when no cow is hit.
	 */
	private int findCowIndex(float x, float y) {
		int tempIndex = -1;
		for (int i = 0; i < cowLocations.length; i++) {

			if (x >= rect.x + cowLocations[i][0]
					&& x <= rect.x + cowLocations[i][0] + cowWidth
					&& y >= rect.y + cowLocations[i][1]
					&& y <= rect.y + cowLocations[i][1] + cowHeight) {
				tempIndex = i;
				break;
			}
		}

		return tempIndex;
	}

	/**
	 * A tap is ignored if the cow already fills an earlier slot; otherwise the first empty slot
	 * takes it. Example with three prizes: taps on cows 4, 4, 1, 6 leave cowIndexes {4, 1, 6}, the
	 * repeated 4 does nothing, and 6 fills the last slot. Once every slot is full, further taps
	 * change nothing.
	 */
	private void onCowPressed(int cowIndex) {

		for (int i = 0; i < cowIndexes.length; i++) {
			if (cowIndexes[i] == cowIndex) {
				break;
			}
			if (cowIndexes[i] < 0) {
				cowIndexes[i] = cowIndex;
				// Balloon i moves to the balloon spot paired with the tapped cow, offset by the
				// container's position.
				this.balloons[i].moveToPoint(rect.x
						+ this.balloonLocations[cowIndex][0] , rect.y
						+ this.balloonLocations[cowIndex][1] );

				this.balloons[i].setVisible(true);

				mGameView.playSound(R.raw.cow_mini_game);

				// Filling the last slot ends selection and starts the timer that onProcess uses
				// for the popup delay.
				if (i == cowIndexes.length - 1) {
					// All cow selected
					setState(MINI_GAME_STATE_FINISHED);
				}
				break;
			}
		}
	}

	// //////////////////
	// Event Handlers //
	// //////////////////

	@Override
	public void onProcess(long elapsed) {

		// Drives the timed part of a round. elapsed is compared with timeStamp, which setState
		// takes from System.currentTimeMillis(), so these delays hold only when elapsed is on that
		// same clock.
		switch (miniGameState) {
		case MINI_GAME_STATE_SELECTION:
			break;
		case MINI_GAME_STATE_FINISHED:

			// after enough time (animations) show win popup
			if (!closeBtn.isVisible()
					&& elapsed - timeStamp > msUntilPopupShows) {
				closeBtn.setVisible(true);
				mGameView.playSound(R.raw.popup_congrats);

				winPopup = new UIImage(mGameView, mini_game_popup, false);
				winPopup.touchable = true;
				winPopup.setIdentity(CONGRATS_POPUP);
				winPopup.addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT,
						this);
				// Centres the popup horizontally on the container. Example: a container 480 wide
				// and a popup 400 wide put it 40 px right of rect.x.
				winPopup.moveBy(rect.x + (rect.width - winPopup.rect.width)
						/ 2, rect.y + winPopupOffsetY);
				addChild(winPopup);

				// Paint for Text in popup
				textPaint = UILabel.getDefaultPaint();
				textPaint.setColor(Color.WHITE);
				textPaint.setTextSize(winLabelTextSize);
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);

				DataStoredManager db = AppManager.getInstance()
						.getDB();
				
				// The message is the two translated parts joined around totalWin.
				winText = new UILabel(mGameView, db.getTranslation("MINI_GAME_WIN_MSG_PART1")+ totalWin + db.getTranslation("MINI_GAME_WIN_MSG_PART2"), textPaint);
				winText.setMultiLine(true);		
				winText.setSize(winLabelWidth, winLabelHeight);
				winText.setAnchor(3);
				winText.moveBy(rect.x + winLabelOffsetX, rect.y + winLabelOffsetY );
				addChild(winText);

				setState(MINI_GAME_STATE_CONGRATS);

			}

			break;
		case MINI_GAME_STATE_CONGRATS:

			// if enough time hide mini game
			if ((elapsed - timeStamp) > msUntilClosePopup) {
				setState(MINI_GAME_STATE_CLOSING);
				mGameView.deactivateMiniGame();
			}

			break;
		case MINI_GAME_STATE_CLOSING:
			break;
		}

		// The container's own processing runs after the state logic on every call, whatever the
		// state.
		super.onProcess(elapsed);

	}

	/**
	 * Records the new phase and, for FINISHED and CONGRATS only, the time the phase began, which
	 * onProcess measures its delays from.
	 */
	private void setState(int state) {
		this.miniGameState = state;

		switch (miniGameState) {
		case MINI_GAME_STATE_FINISHED:
		case MINI_GAME_STATE_CONGRATS:
			this.timeStamp = System.currentTimeMillis();
			break;
		}
	}

	/**
	 * Routes events by macro type to the touch or UI handler and ignores other types.
	 */
	@Override
	public void onReceivingEvent(EventListener evt) {
		switch (evt.getMacroType()) {

		case IMacroEventsType.TOUCH_EVENT: // touch events
			onGettingTouchEvent((TouchEvent) evt);
			break;
		case IMacroEventsType.UI_EVENT: // UI events
			onGettingUIEvent((UiEvent) evt);
			break;
		default:
			break;
		}
	}

	/**
	 * Slides down only once the exit button is showing and the recorded direction is UP; otherwise
	 * the call does nothing, so it cannot close the game during cow selection. onGettingUIEvent
	 * then handles the FINISHED event of that slide.
	 */
	public void deactivate() {
		if (closeBtn != null && closeBtn.isVisible()) {
			if (this.moveDirection == MiniGame.MOVE_DIRECTION_UP) {
				this.moveDirection = MiniGame.MOVE_DIRECTION_DOWN;
				startAnimation(this.moveDirection);
			}
		}

	}

	/**
	 * FINISHED matters only after a downward slide: it resets the direction to UP for the next
	 * showing and tells the GameView the mini game is gone, while FINISHED after an upward slide
	 * is ignored. A click on the exit button only asks the GameView to close.
	 */
	private void onGettingUIEvent(UiEvent evt) {

		switch (evt.getMicroType()) {

		case FINISHED:
			if (evt.getCurrentTarget().getIdentity().equals(MINI_GAME)) {

				if (moveDirection == MOVE_DIRECTION_DOWN) {

					// screen finished moving down
					this.moveDirection = MOVE_DIRECTION_UP;

					mGameView.miniGameDeactivated();

				}
			}
			break;
		case CLICK:
			if (evt.getCurrentTarget().getIdentity().equals(EXIT_BUTTON_ID)) {
				mGameView.deactivateMiniGame();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles only the plain touch micro type. A press on the congratulation popup asks the
	 * GameView to close; a release hit-tests cows when it lands on the background or while
	 * selection is still running.
	 */
	private void onGettingTouchEvent(TouchEvent evt) {

		int cowIndex = -1;

		if (evt.getMicroType() != TouchEvent.MicroEvents.TOUCH_EVENT) {
			return;
		}

		switch (evt.action) {
		case MotionEvent.ACTION_DOWN:
			if (evt.getCurrentTarget().getIdentity().equals(CONGRATS_POPUP)) {
				mGameView.deactivateMiniGame();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Because of the OR, a release on the background still reaches findCowIndex after
			// selection, but onCowPressed then changes nothing because every slot is filled.
			if (evt.getCurrentTarget().getIdentity()
					.equals(MINI_GAME_BG)
					|| miniGameState == MINI_GAME_STATE_SELECTION) {

				cowIndex = findCowIndex(evt.x, evt.y); // find cow clicked

				if (cowIndex >= 0) {
					// we have good cow index
					onCowPressed(cowIndex);
				}
			}
			break;
		}
	}

	// //////////////////////
	// Private Functions //
	// //////////////////////

	private void setParameters() {

		// get devise dependent size
		BmpResourceManager bmp = BmpResourceManager.getInstance();

		// rect of background image should always be like image size
		int bgWidth = (background != null && background.getImage() != null) ? background
				.getImage().getWidth() : 0;
		// Every size and position is a fraction of the background image, chosen per screen
		// resolution. With no image both sizes fall back to 0, and so does every offset derived
		// from them.
		int bgHeight = (background != null && background.getImage() != null) ? background
				.getImage().getHeight() : 0;

		// exit button
		switch (bmp.getScreenRes()) {
		// Example for the default branch with a 480 x 800 background: exitBtnOffsetX = (int)(480 *
		// 0.785) = 376 and exitBtnOffsetY = (int)(800 * 0.902) = 721.
		case SMALL:
			exitBtnOffsetX = (int) (bgWidth * 0.7700f);
			exitBtnOffsetY = (int) (bgHeight * 0.65250f);
			break;
		case LARGE:
			exitBtnOffsetX = (int) (bgWidth * 0.785f);
			exitBtnOffsetY = (int) (bgHeight * 0.830f);
			break;
		case X_LARGE:
			exitBtnOffsetX = (int) (bgWidth * 0.757f);
			exitBtnOffsetY = (int) (bgHeight * 0.826f);
			break;
		default:
			exitBtnOffsetX = (int) (bgWidth * 0.785f);
			exitBtnOffsetY = (int) (bgHeight * 0.902f);
			break;
		}

		// cows
		switch (bmp.getScreenRes()) {
		// Each branch fills seven cow rectangles and seven balloon spots. cowLocations[i] and
		// balloonLocations[i] belong to the same cow, so both tables must keep the same order and
		// length.
		case SMALL:
			cowWidth = (int) (bgWidth * 0.16f);
			cowHeight = (int) (bgHeight * 0.1f);
			labelSize = (int) (bgWidth * 0.1f);
			labelOffsetX = (int) (bgWidth * 0.46f);
			labelOffsetY = (int) (bgHeight * 0.6647f);
			cowLocations = new int[][] {
					{ (int) (bgWidth * 0.097f), (int) (bgHeight * 0.2493f) },
					{ (int) (bgWidth * 0.470f), (int) (bgHeight * 0.2308f) },
					{ (int) (bgWidth * 0.755f), (int) (bgHeight * 0.2462f) },
					{ (int) (bgWidth * 0.330f), (int) (bgHeight * 0.3324f) },
					{ (int) (bgWidth * 0.152f), (int) (bgHeight * 0.4616f) },
					{ (int) (bgWidth * 0.5835f), (int) (bgHeight * 0.4062f) },
					{ (int) (bgWidth * 0.6265f), (int) (bgHeight * 0.5354f) } };

			balloonLocations = new int[][] {
					{ (int) (bgWidth * 0.117f), (int) (bgHeight * 0.1785f) },
					{ (int) (bgWidth * 0.369f), (int) (bgHeight * 0.1730f) },
					{ (int) (bgWidth * 0.646f), (int) (bgHeight * 0.1877f) },
					{ (int) (bgWidth * 0.285f), (int) (bgHeight * 0.2585f) },
					{ (int) (bgWidth * 0.118f), (int) (bgHeight * 0.3847f) },
					{ (int) (bgWidth * 0.500f), (int) (bgHeight * 0.3293f) },
					{ (int) (bgWidth * 0.517f), (int) (bgHeight * 0.4893f) } };

			winPopupOffsetY = (int) (bgHeight * .0616f);

			winLabelWidth = (int) (bgWidth * 0.740f);
			winLabelHeight = (int) (bgHeight * 0.1416f);
			winLabelOffsetX = (int) (bgWidth * 0.136f);
			winLabelOffsetY = (int) (bgHeight * .499f);

			break;
		case LARGE:
			cowWidth = (int) (bgWidth * 0.172f);
			cowHeight = (int) (bgHeight * 0.1025f);
			labelSize = (int) (bgWidth * 0.113f);
			labelOffsetX = (int) (bgWidth * 0.457f);
			labelOffsetY = (int) (bgHeight * 0.725f);
			cowLocations = new int[][] {
					{ (int) (bgWidth * 0.097f), (int) (bgHeight * 0.2807f) },
					{ (int) (bgWidth * 0.470f), (int) (bgHeight * 0.25825f) },
					{ (int) (bgWidth * 0.755f), (int) (bgHeight * 0.2747f) },
					{ (int) (bgWidth * 0.330f), (int) (bgHeight * 0.364f) },
					{ (int) (bgWidth * 0.152f), (int) (bgHeight * 0.506f) },
					{ (int) (bgWidth * 0.5835f), (int) (bgHeight * 0.444f) },
					{ (int) (bgWidth * 0.6265f), (int) (bgHeight * 0.590f) } };

			balloonLocations = new int[][] {
					{ (int) (bgWidth * 0.095f), (int) (bgHeight * 0.2047f) },
					{ (int) (bgWidth * 0.361f), (int) (bgHeight * 0.1997f) },
					{ (int) (bgWidth * 0.646f), (int) (bgHeight * 0.2227f) },
					{ (int) (bgWidth * 0.270f), (int) (bgHeight * 0.292f) },
					{ (int) (bgWidth * 0.087f), (int) (bgHeight * 0.437f) },
					{ (int) (bgWidth * 0.490f), (int) (bgHeight * 0.375f) },
					{ (int) (bgWidth * 0.517f), (int) (bgHeight * 0.538f) } };

			winPopupOffsetY = (int) (bgHeight * .0655f);

			winLabelWidth = (int) (bgWidth * 0.851f);
			winLabelHeight = (int) (bgHeight * 0.184f);
			winLabelOffsetX = (int) (bgWidth * .0745f);
			winLabelOffsetY = (int) (bgHeight * .530f);

			break;
		case X_LARGE:
			cowWidth = (int) (bgWidth * 0.150f);
			cowHeight = (int) (bgHeight * 0.097f);
			labelSize = (int) (bgWidth * 0.1047f);
			labelOffsetX = (int) (bgWidth * 0.452f);
			labelOffsetY = (int) (bgHeight * 0.728f);
			cowLocations = new int[][] {
					{ (int) (bgWidth * 0.125f), (int) (bgHeight * 0.29250f) },
					{ (int) (bgWidth * 0.4625f), (int) (bgHeight * 0.27175f) },
					{ (int) (bgWidth * 0.7187f), (int) (bgHeight * 0.2886f) },
					{ (int) (bgWidth * 0.3343f), (int) (bgHeight * 0.3811f) },
					{ (int) (bgWidth * 0.1704f), (int) (bgHeight * 0.5189f) },
					{ (int) (bgWidth * 0.5625f), (int) (bgHeight * 0.4604f) },
					{ (int) (bgWidth * 0.6032f), (int) (bgHeight * 0.5982f) } };

			balloonLocations = new int[][] {
					{ (int) (bgWidth * 0.110f), (int) (bgHeight * 0.220f) },
					{ (int) (bgWidth * 0.350f), (int) (bgHeight * 0.200f) },
					{ (int) (bgWidth * 0.630f), (int) (bgHeight * 0.215f) },
					{ (int) (bgWidth * 0.3125f), (int) (bgHeight * 0.310f) },
					{ (int) (bgWidth * 0.110f), (int) (bgHeight * 0.440f) },
					{ (int) (bgWidth * 0.5313f), (int) (bgHeight * 0.382f) },
					{ (int) (bgWidth * 0.500f), (int) (bgHeight * 0.540f) } };

			winPopupOffsetY = (int) (bgHeight * .0825f);

			winLabelWidth = (int) (bgWidth * 0.772f);
			winLabelHeight = (int) (bgHeight * 0.1664f);
			winLabelOffsetX = (int) (bgWidth * .1063f);
			winLabelOffsetY = (int) (bgHeight * 0.5429f);

			break;
		// Any resolution not named above uses this layout.
		default:
			cowWidth = (int) (bgWidth * 0.16f);
			cowHeight =  (int)(bgHeight * 0.1025f);
			labelSize = (int) (bgWidth * 0.113f);
			labelOffsetX = (int) (bgWidth * 0.457f);
			labelOffsetY = (int) (bgHeight * 0.792f);
			cowLocations = new int[][] {
					{ (int) (bgWidth * 0.097f), (int) (bgHeight * 0.306f) },
					{ (int) (bgWidth * 0.470f), (int) (bgHeight * 0.2835f) },
					{ (int) (bgWidth * 0.755f), (int) (bgHeight * 0.300f) },
					{ (int) (bgWidth * 0.330f), (int) (bgHeight * 0.406f) },
					{ (int) (bgWidth * 0.152f), (int) (bgHeight * 0.559f) },
					{ (int) (bgWidth * 0.5835f), (int) (bgHeight * 0.494f) },
					{ (int) (bgWidth * 0.6265f), (int) (bgHeight * 0.648f) } };

			balloonLocations = new int[][] {
					{ (int) (bgWidth * 0.095f), (int) (bgHeight * 0.23f) },
					{ (int) (bgWidth * 0.361f), (int) (bgHeight * 0.225f) },
					{ (int) (bgWidth * 0.646f), (int) (bgHeight * 0.248f) },
					{ (int) (bgWidth * 0.270f), (int) (bgHeight * 0.323f) },
					{ (int) (bgWidth * 0.087f), (int) (bgHeight * 0.476f) },
					{ (int) (bgWidth * 0.490f), (int) (bgHeight * 0.424f) },
					{ (int) (bgWidth * 0.517f), (int) (bgHeight * 0.592f) } };

			winPopupOffsetY = (int) (bgHeight * .0701f);

			winLabelWidth = (int) (bgWidth * 0.851f);
			winLabelHeight = (int) (bgHeight * 0.184f);
			winLabelOffsetX = (int) (bgWidth * .074f);
			winLabelOffsetY = (int) (bgHeight * .585f);

			break;
		}

		// fruit always on bottom left
		fruitOffsetY = (int) rect.height
				- (fruit.getImage().getHeight() 
				+ (parentBgHeight - parentScreenHeight));

		// The fruit offset above puts the fruit's bottom on the screen's bottom edge while the
		// container rests at top. Example: background height 900 and container height 800 give top
		// 100; with exitBtnOffsetY 721 and a 60 px exit image, exitEnds is 881, so on an 854 px
		// screen offset is 27 and the button is cut.
		top = (int) (parentBgHeight - rect.height);

		exitEnds = top + exitBtnOffsetY + closeDefault.getImage().getHeight();

		offset = exitEnds - bmp.getScreenHeight();

		isButtonCut = (exitEnds <= bmp.getScreenHeight()) ? false : true;

		// A cut button makes the container rest offset pixels higher, so adding offset here keeps
		// the fruit's bottom on the screen's bottom edge.
		if (isButtonCut) {
			fruitOffsetY += offset;
		}

		// if device is small and least height hide fruit
		if ((bmp.getScreenRes() == BmpResourceManager.ScreenResolution.SMALL)
				&& (bmp.getScreenHeight() < 400)) {
			fruit.setVisible(false);
		}

		// The counter text takes three quarters of its box; for example, labelSize 54 gives 40.
		this.labelTextSize = (int) (labelSize * 0.75f);
		// The popup delay after the last cow and the auto-close delay after the popup, both in
		// milliseconds.
		this.msUntilPopupShows = 750;
		this.msUntilClosePopup = 30000;

		// Integer division rounds down: a 147 px label height gives 294 / 7 = 42.
		this.winLabelTextSize = (winLabelHeight * 2 / 7);
	}

	// ///////////////////////////
	// Inner Class - CowBalloon //
	// ///////////////////////////

	private class CowBalloon extends UIContainer {

		/**
		 * Each balloon is a container holding its background image and a red label with the prize
		 * amount.
		 */
		UIImage balloonBg;
		UILabel balloonText;
		Paint textPaint;

		int balloonTextSize;

		/**
		 * The size comes from the balloon image before setParameters runs, because the text size
		 * is derived from rect.height. The unqualified setParameters call resolves to this inner
		 * class's own method, not MiniGame's.
		 */
		public CowBalloon(GameView gameView, int winCash) {
			super(gameView);

			this.balloonBg = new UIImage(mGameView, balloon_bg, false);
			setSize(this.balloonBg.getImage().getWidth(), this.balloonBg
					.getImage().getHeight());
			setParameters();

			this.addChild(this.balloonBg);

			// Paint for Text on balloon
			textPaint = UILabel.getDefaultPaint();
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(balloonTextSize);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);

			this.balloonText = new UILabel(gameView, "" + winCash, this.textPaint);
			// The label spans the full balloon width and 90% of its height.
			this.balloonText.setSize(this.rect.width, this.rect.height * 0.9f);
			this.balloonText.setAnchor(3);
			this.addChild(this.balloonText);

			// Starts hidden; onCowPressed shows it.
			this.isVisible = false;

		}

		private void setParameters() {
			// Example: a balloon 100 px tall gets 48 px text.
			balloonTextSize = (int) (rect.height * 0.48f);
		}

	}

}
