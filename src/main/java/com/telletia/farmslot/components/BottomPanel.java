/*
 * Builds the slot machine's bottom control strip: a background image that sets the panel's size, a
 * spin button and a hidden free-spin button at the same spot, and coins, bet-max and lines buttons
 * with labels showing the current coins and lines. Every position is a fraction of the background
 * bitmap's size, chosen per screen resolution in setParameters. The panel listens for clicks on
 * its own buttons, routes them by identity string to handlers that update the counters and labels,
 * and forwards them to the GameView. Callers switch modes with setSpinMode, enablePanel and
 * disablePanel, and set values with setLines and setCoins.
 */
package com.telletia.farmslot.components;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.telletia.farmslot.screens.GameActivity;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.events.uievents.UiEvent.MicroEvents;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UIImage;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.macros.IMacroEventsType;

public class BottomPanel extends UIContainer implements IEventListener {
	// Constants.
	public static final int MAX_NUMBER_OF_LINES = 15;

	/**
	 * Static and not final, so setMaxCoins changes the wrap limit for every BottomPanel at once.
	 */
	public static int MAX_NUMBER_OF_COINS = 5;

	/**
	 * These identities are set on the buttons in the constructor and matched again in
	 * onGettingUIEvent, so both places must use the same strings.
	 */
	private final String SPIN_BUTTON_ID = "Spin";
	private final String FREE_SPIN_BUTTON_ID = "FreeSpin";
	private final String LINES_BUTTON_ID = "Lines";
	private final String COINS_BUTTON_ID = "Coins";
	private final String BETMAX_BUTTON_ID = "BetMax";

	/**
	 * setSpinMode only tests for SPIN_MODE_NORMAL; any other value, not just SPIN_MODE_FREE_SPIN,
	 * selects the free-spin layout.
	 */
	public static final int SPIN_MODE_NORMAL = 1;
	public static final int SPIN_MODE_FREE_SPIN = 2;

	// Members.
	BmpResourceManager bmp;
	GameView mGameView;

	UIImage panelBg;

	UIButton spinBtn;
	UIButton freeSpinBtn;

	UIButton coinsBtn;
	UIButton betmaxBtn;
	UIButton linesBtn;

	UILabel coinsLabel;
	UILabel linesLabel;
	Paint textPaint;

	/**
	 * Both counters start at Java's default 0, so the labels show "0" and getBet returns 0 until
	 * setLines, setCoins or a button press changes them.
	 */
	int lines;
	int coins;

	int linesBtnOffsetX;
	int coinsBtnOffsetX;
	int bottomPanelBtnOffsetY;
	int spinBtnOffsetY;
	int coinsLinesTextOffsetY;

	int labelTextSize;

	// Images.
	public static final String panel_bg = "bottom_panel_bg";
	/**
	 * Prefixes only: the constructor appends "default", "pressed" or "disabled" to get each
	 * button's three state images.
	 */
	public static final String spin_btn = "spin_btn_";
	public static final String freespin_btn = "freespin_btn_";
	public static final String coins_btn = "coins_btn_";
	public static final String betmax_btn = "betmax_btn_";
	public static final String lines_btn = "lines_btn_";
	
	public BottomPanel(GameActivity mainActivity, GameView canvasSettings) {
		super(canvasSettings);
		
		bmp = BmpResourceManager.getInstance();

		mGameView = canvasSettings;

		panelBg = new UIImage(canvasSettings, panel_bg, false);
		// The panel takes the background bitmap's size, and setParameters reads the same bitmap
		// for its offsets.
		setSize(panelBg.getImage().getWidth(), panelBg.getImage().getHeight());

		// Must run after panelBg is assigned and before any button is placed; without the image,
		// setParameters falls back to zero width and height and every offset becomes 0.
		setParameters();
		
		addChild(panelBg);

		spinBtn = new UIButton(mGameView);
		spinBtn.setIdentity(SPIN_BUTTON_ID);
		spinBtn.addEventListener(MicroEvents.CLICK, this);
		UIImage defaultBitmap = new UIImage(mGameView, spin_btn + "default",
				true);
		UIImage pressedBitmap = new UIImage(mGameView, spin_btn + "pressed",
				true);
		UIImage dissabledBitmap = new UIImage(mGameView, spin_btn + "disabled",
				true);
		spinBtn.setSize(defaultBitmap.getImage().getWidth(), defaultBitmap
				.getImage().getHeight());
		spinBtn.setDrawbleStates(defaultBitmap, pressedBitmap, dissabledBitmap);
		// Centres the button horizontally: a 400-wide panel and a 100-wide button give an X shift
		// of 150.
		spinBtn.moveBy((panelBg.rect.width - spinBtn.rect.width) / 2.0f,
				spinBtnOffsetY);
		addChild(spinBtn);

		freeSpinBtn = new UIButton(mGameView);
		freeSpinBtn.setIdentity(FREE_SPIN_BUTTON_ID);
		freeSpinBtn.addEventListener(MicroEvents.CLICK, this);
		defaultBitmap = new UIImage(mGameView, freespin_btn + "default", true);
		pressedBitmap = new UIImage(mGameView, freespin_btn + "pressed", true);
		dissabledBitmap = new UIImage(mGameView, freespin_btn + "disabled",
				true);
		freeSpinBtn.setSize(defaultBitmap.getImage().getWidth(), defaultBitmap
				.getImage().getHeight());
		freeSpinBtn.setDrawbleStates(defaultBitmap, pressedBitmap,
				dissabledBitmap);
		freeSpinBtn.moveBy(
				(panelBg.rect.width - freeSpinBtn.rect.width) / 2.0f,
				spinBtnOffsetY);
		// Same position as spinBtn; the two overlap, and setSpinMode shows only one of them at a
		// time.
		freeSpinBtn.setVisible(false);
		
		addChild(freeSpinBtn);

		coinsBtn = new UIButton(mGameView);
		coinsBtn.setIdentity(COINS_BUTTON_ID);
		coinsBtn.addEventListener(MicroEvents.CLICK, this);
		defaultBitmap = new UIImage(mGameView, coins_btn + "default", true);
		pressedBitmap = new UIImage(mGameView, coins_btn + "pressed", true);
		dissabledBitmap = new UIImage(mGameView, coins_btn + "disabled", true);
		coinsBtn.setSize(defaultBitmap.getImage().getWidth(), defaultBitmap
				.getImage().getHeight());
		coinsBtn.setDrawbleStates(defaultBitmap, pressedBitmap, dissabledBitmap);
		coinsBtn.moveBy(coinsBtnOffsetX,
				bottomPanelBtnOffsetY);
		addChild(coinsBtn);

		betmaxBtn = new UIButton(mGameView);
		betmaxBtn.setIdentity(BETMAX_BUTTON_ID);
		betmaxBtn.addEventListener(MicroEvents.CLICK, this);
		defaultBitmap = new UIImage(mGameView, betmax_btn + "default", true);
		pressedBitmap = new UIImage(mGameView, betmax_btn + "pressed", true);
		dissabledBitmap = new UIImage(mGameView, betmax_btn + "disabled", true);
		betmaxBtn.setSize(defaultBitmap.getImage().getWidth(), defaultBitmap
				.getImage().getHeight());
		betmaxBtn
				.setDrawbleStates(defaultBitmap, pressedBitmap, dissabledBitmap);
		betmaxBtn.moveBy(
				(panelBg.rect.width - betmaxBtn.rect.width) / 2.0f,
				bottomPanelBtnOffsetY);
		addChild(betmaxBtn);

		linesBtn = new UIButton(mGameView);
		linesBtn.setIdentity(LINES_BUTTON_ID);
		linesBtn.addEventListener(MicroEvents.CLICK, this);
		defaultBitmap = new UIImage(mGameView, lines_btn + "default", true);
		pressedBitmap = new UIImage(mGameView, lines_btn + "pressed", true);
		dissabledBitmap = new UIImage(mGameView, lines_btn + "disabled", true);
		linesBtn.setSize(defaultBitmap.getImage().getWidth(), defaultBitmap
				.getImage().getHeight());
		linesBtn.setDrawbleStates(defaultBitmap, pressedBitmap, dissabledBitmap);
		linesBtn.moveBy(linesBtnOffsetX,
				bottomPanelBtnOffsetY);
		addChild(linesBtn);

		// The same Paint object is handed to both labels, so they share colour, size and typeface.
		textPaint = UILabel.getDefaultPaint();
		textPaint.setColor(mainActivity.getResources().getColor(
				R.color.GameMachineTextColor));
		textPaint.setTextSize(labelTextSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);

		coinsLabel = new UILabel(canvasSettings, Integer.toString(coins),
				textPaint);
		// The label uses its button's width and X offset so the number sits in that button's
		// column, at a Y offset of its own.
		coinsLabel.setSize(coinsBtn.rect.width, labelTextSize);
		coinsLabel.setAnchor(3);
		coinsLabel.moveBy(coinsBtnOffsetX,
				coinsLinesTextOffsetY);

		addChild(coinsLabel);

		linesLabel = new UILabel(canvasSettings, Integer.toString(lines),
				textPaint);
		linesLabel.setSize(linesBtn.rect.width, labelTextSize);
		linesLabel.setAnchor(3);
		linesLabel.moveBy(linesBtnOffsetX,
				coinsLinesTextOffsetY);
		addChild(linesLabel);
	}

	/**
	 * Shows the normal spin button and hides the free-spin one, then enables all five buttons,
	 * because a free-spin count of 0 also turns the bet buttons back on.
	 */
	public void reset() {

		setSpinMode(SPIN_MODE_NORMAL); // back to the normal spin button

		enablePanel(0);
	}

	@Override
	public void onProcess(long timeNow) {
		super.onProcess(timeNow);
	}

	private void setParameters() {
		int bottomPanelBgW = 0;
		if (panelBg != null) {
			if (panelBg.getImage() != null) {
				bottomPanelBgW = panelBg.getImage().getWidth();
			}
		}
		int bottomPanelBgH = 0;
		if (panelBg != null) {
			if (panelBg.getImage() != null) {
				bottomPanelBgH = panelBg.getImage().getHeight();
			}
		}
		// Offsets are truncated to int; the default branch uses the same factors as LARGE. For a
		// 480-wide SMALL background, linesBtnOffsetX is (int)316.8 = 316.
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			linesBtnOffsetX = (int) (bottomPanelBgW * (0.66f));
			bottomPanelBtnOffsetY = (int) (bottomPanelBgH * (0.64f));
			coinsBtnOffsetX = (int) (bottomPanelBgW * (0.0415f));
			coinsLinesTextOffsetY = (int) (bottomPanelBgH * (0.421f));
			break;
		case MEDIUM:
			linesBtnOffsetX = (int) (bottomPanelBgW * (0.656f));
			bottomPanelBtnOffsetY = (int) (bottomPanelBgH * (0.6233f));
			coinsBtnOffsetX = (int) (bottomPanelBgW * (0.0415f));
			coinsLinesTextOffsetY = (int) (bottomPanelBgH * (0.418f));
			break;
		case LARGE:
			linesBtnOffsetX = (int) (bottomPanelBgW * (0.656f));
			bottomPanelBtnOffsetY = (int) (bottomPanelBgH * (0.6233f));
			coinsBtnOffsetX = (int) (bottomPanelBgW * (0.0415f));
			coinsLinesTextOffsetY = (int) (bottomPanelBgH * (0.428f));
			break;

		case X_LARGE:
			linesBtnOffsetX = (int) (bottomPanelBgW * (0.64f));
			bottomPanelBtnOffsetY = (int) (bottomPanelBgH * (0.6233f));
			coinsBtnOffsetX = (int) (bottomPanelBgW * (0.09f));
			coinsLinesTextOffsetY = (int) (bottomPanelBgH * (0.428f));
			break;

		default:
			// large
			linesBtnOffsetX = (int) (bottomPanelBgW * (0.656f));
			bottomPanelBtnOffsetY = (int) (bottomPanelBgH * (0.6233f));
			coinsBtnOffsetX = (int) (bottomPanelBgW * (0.0415f));
			coinsLinesTextOffsetY = (int) (bottomPanelBgH * (0.428f));
			break;
		}
		// Shared by every resolution: a 110-high background gives spinBtnOffsetY (int)7.15 = 7 and
		// labelTextSize (int)19.998 = 19.
		spinBtnOffsetY = (int) (bottomPanelBgH * (0.065f));
		labelTextSize = (int) (bottomPanelBgH * (0.1818f));
	}

	/**
	 * The tag tells the GameView what started the spin: "SPIN_BTN" for spin or free spin,
	 * "BET_MAX_BTN" for bet max.
	 */
	private void onSpinPressed(String text){
		mGameView.onSpinPressed(text);
	} // end of onSpinPressed

	public int getLines() {
		return lines;
	}
	
	public int getCoins() {
		return coins;
	}

	private void onLinesPressed() {
		// Cycles 1..15: pressing at 15 gives 16, which wraps to 1, and the first press from the
		// initial 0 gives 1.
		lines++;
		if (lines > MAX_NUMBER_OF_LINES) {
			lines = 1;
		}
		linesLabel.setText("" + lines);
		mGameView.onLinesPressed(lines);
	} // end of onLinesPressed

	private void onCoinsPressed() {
		// Wraps against the current MAX_NUMBER_OF_COINS; if setCoins stored a value above that
		// limit, the next press wraps straight to 1. Unlike lines, the new value is not passed on,
		// so the view must read it back with getCoins.
		coins++;
		if (coins > MAX_NUMBER_OF_COINS) {
			coins = 1;
		}
		coinsLabel.setText("" + coins);
		mGameView.onCoinsPressed();
	} // end of onCoinsPressed

	private void onBetmaxPressed() {
		onSpinPressed("BET_MAX_BTN");
	} // end of onBetmaxPressed

	// calculate the current bet and return that value.
	public int getBet() {
		// For example, 15 lines at 5 coins gives a bet of 75.
		return (lines * coins);
	}

	// set the number of lines.
	public void setLines(int newlines) {
		// Only 0 is replaced; other values, including negatives or values above
		// MAX_NUMBER_OF_LINES, are stored and shown as given.
		lines = newlines;
		if (lines == 0) {
			lines = 1; // 0 is replaced by 1
		}
		linesLabel.setText("" + lines);

	} // end of setLines

	// set the values of coins.
	public void setCoins(int newCoins) {
		// As with setLines, only 0 becomes 1; the value is not checked against
		// MAX_NUMBER_OF_COINS.
		coins = newCoins;
		if (coins == 0) {
			coins = 1; // 0 is replaced by 1
		}
		coinsLabel.setText("" + coins);
	}

	public void setMaxCoins(int maxCoins) {
		// Changes only the limit, not the current coins value or its label.
		MAX_NUMBER_OF_COINS = maxCoins;
	}

	// enables the spin buttons, and the bet buttons too when there are no free spins.
	public void enablePanel(int freeSpinsReels) {
		// With free spins pending, only the two spin buttons are enabled; lines, coins and bet max
		// keep whatever state they had, such as the disabled state setSpinMode gives them in
		// free-spin mode.
		if (freeSpinsReels == 0) {
			linesBtn.enabled = true;
			coinsBtn.enabled = true;
			betmaxBtn.enabled = true;
		}
		spinBtn.enabled = true;
		freeSpinBtn.enabled = true;
	} // end of enablePanel

	// disable all options.
	public void disablePanel() {
		// Disables the buttons without hiding them, so spin mode and visibility are kept for the
		// next enablePanel.
		linesBtn.enabled = false;
		coinsBtn.enabled = false;
		betmaxBtn.enabled = false;
		spinBtn.enabled = false;
		freeSpinBtn.enabled = false;

	} // end of disablePanel

	// change the current spin mode!
	public void setSpinMode(int spinMode) {
		// Normal mode enables the bet buttons but does not touch spinBtn.enabled, so a panel
		// disabled earlier still needs enablePanel before spins are accepted.
		if (spinMode == SPIN_MODE_NORMAL) {
			linesBtn.enabled = true;
			coinsBtn.enabled = true;
			betmaxBtn.enabled = true;
			freeSpinBtn.setVisible(false);
			spinBtn.setVisible(true);
		} else {
			linesBtn.enabled = false;
			coinsBtn.enabled = false;
			betmaxBtn.enabled = false;
			freeSpinBtn.setVisible(true);
			spinBtn.setVisible(false);
		}
	} // end of setSpinMode

	@Override
	public void onReceivingEvent(EventListener event) {
		// Only UI events are handled; any other macro type is ignored.
		switch (event.getMacroType()) {
		case IMacroEventsType.UI_EVENT: // UI event
			onGettingUIEvent((UiEvent) event);
			break;
		}
	}

	private void onGettingUIEvent(UiEvent event) {
		switch (event.getMicroType()) {
		case CLICK:
			// Spin and free spin share one handler, so both send "SPIN_BTN". Clicks from an
			// unknown identity do nothing.
			if (event.getCurrentTarget().getIdentity().equals(SPIN_BUTTON_ID)
					|| event.getCurrentTarget().getIdentity()
							.equals(FREE_SPIN_BUTTON_ID)) {
				onSpinPressed("SPIN_BTN");
			} else if (event.getCurrentTarget().getIdentity()
					.equals(LINES_BUTTON_ID)) {
				onLinesPressed();
			} else if (event.getCurrentTarget().getIdentity()
					.equals(COINS_BUTTON_ID)) {
				onCoinsPressed();
			} else if (event.getCurrentTarget().getIdentity()
					.equals(BETMAX_BUTTON_ID)) {
				onBetmaxPressed();
			}
			break;
		}
	} // end of onGettingUIEvent
} // end of class
