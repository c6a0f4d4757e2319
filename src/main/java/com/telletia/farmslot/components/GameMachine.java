/*
 * Builds and runs a slot machine panel: a background frame, icon grid, mascot images, back button,
 * credit/bet/win readouts and a win-line overlay, all placed at fractions of the background
 * image's size chosen per screen resolution. The constructor lays everything out once. onProcess
 * then runs two per-frame effects: a credit count-up toward the value given to updateCredit, and,
 * in you-win mode, alternation of two win-text images. Spin, win and line calls are passed on to
 * IconGrid and LinesManager, while the bet, credit and win labels are updated directly.
 */
package com.telletia.farmslot.components;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.telletia.farmslot.protocol.dataobjects.WinLineData;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UIImage;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.macros.IMacroEventsType;

public class GameMachine extends UIContainer implements IEventListener{
	
	public static final int MACHINE_MODE_GAME = 0;
	public static final int MACHINE_MODE_YOU_WIN = 1;
	/**
	 * Holds either MACHINE_MODE_GAME or MACHINE_MODE_YOU_WIN and is changed only through setMode.
	 */
	private int machineMode = 0;
		
	GameView mGameView;
	GameActivity mGameActivity;
	IconGrid iconGrid;	
	UIImage machineBg;
	UIImage youWinText1;
	UIImage youWinText2;
	private static final int WIN_TEXT_1 = 10;
	private static final int WIN_TEXT_2 = 11;
	/**
	 * Static, so every instance shares it; setParameters assigns it again on each construction.
	 */
	private static long msSequenceProgress;
	private static int[] winTextAnimSequence;
	
	UIImage winCow;
	UIImage cow;
	UIImage chicken;
	UIImage gameLogo;
	
	public final static String youwin_text_1 = "youwin_text_1";
	public final static String youwin_text_2 = "youwin_text_2";
	public final static String youwin_cow = "youwin_cow";
	public final static String machine_bg = "machine_bg";
	public final static String game_logo = "game_logo";
	public final static String machine_cow = "machine_cow";
	public final static String machine_chicken = "machine_chicken";
	public final static String credit_label = "credit";
	public final static String bet_label = "bet";
	public final static String win_label = "win";
	public final static String back_btn = "back_btn_";
	
	int backBtnOffsetX;
	int backBtnOffsetY;
	int creditOffsetX;
	int creditTextOffsetX;
	int betOffsetX;
	int betTextOffsetX;
	int winOffsetX;
	int winTextOffsetX;
	int gridTopLeftX;
	int gridTopLeftY;
	int creditBetWinOffsetY;
	int creditBetWinTextOffsetY;
	int creditLabelWidth;
	int betLabelWidth;
	int labelTextSize;
	int winLabelWidth;
	
	BmpResourceManager bmp;
	UIButton backBtn;
	UIImage creditLabel;
	UILabel betAmount;
	UILabel creditAmount;
	UILabel winAmount;
	UIImage betLabel;
	UIImage winLabel;
	
	Paint textPaint;
	Paint winPaint;
	
	/**
	 * True from startSpinAnimation until stopSpinAnimation or reset.
	 */
	boolean isAnimationOn;
		
	LinesManager lineManager;
	
	//credit controls (point raise effect)
	private int animationIndex;
	/**
	 * Time the current win-text frame was shown, compared in onProcess against msSequenceProgress.
	 */
	long timestamp;
	/**
	 * targetCredit is the value the credit readout counts toward, and tempCredit is the value
	 * shown now.
	 */
	long targetCredit;
	int stepsLeft;
	long tempCredit;
	/**
	 * Amount added to tempCredit on each onProcess call while counting up; updateCredit keeps it
	 * at least 1.
	 */
	int stepSize;
	private final int MAX_NUM_OF_CREDIT_STEPS = 30;
	private final int MIN_SIZE_OF_CREDIT_STEP = 1;
	
	//bet
	int tempBet;
	
	//free spins mode
	private boolean isDuringFreeSpins = false;
	
	//identity
	private final String BACK_BUTTON_ID = "Back";
	
	/**
	 * machineBg must exist before setParameters, because every offset and width is computed from
	 * its image size.
	 */
	public GameMachine(GameActivity gameActivity, GameView gameView) {
		super(gameView);
		
		mGameActivity = gameActivity;
		mGameView = gameView;	
		bmp = BmpResourceManager.getInstance();
		
		machineBg = new UIImage(gameView, machine_bg, false);
		setSize(machineBg.getImage().getWidth(), machineBg.getImage().getHeight());

		setParameters();
		
		// The grid is added before the background, so it comes earlier in the child order than the
		// frame image.
		iconGrid = new IconGrid(mGameActivity, mGameView);
		iconGrid.moveBy(gridTopLeftX, gridTopLeftY);
		addChild(iconGrid);
		
		addChild(machineBg);
		
		gameLogo = new UIImage(gameView, game_logo, true);			
		gameLogo.moveBy((machineBg.getImage().getWidth()-gameLogo.getImage().getWidth())/2, 0);		
		addChild(gameLogo);
		
		youWinText1 = new UIImage(gameView, youwin_text_1, true);
		youWinText2 = new UIImage(gameView, youwin_text_2, true);
		youWinText1.moveBy((machineBg.getImage().getWidth()-youWinText1.getImage().getWidth())/2, 0);
		youWinText2.moveBy((machineBg.getImage().getWidth()-youWinText2.getImage().getWidth())/2, 0);
		youWinText1.setVisible(false);
		youWinText2.setVisible(false);
		addChild(youWinText1);
		addChild(youWinText2);
		
		cow = new UIImage(gameView, machine_cow, true);
		addChild(cow);
		winCow = new UIImage(gameView, youwin_cow, true);
		winCow.setVisible(false);
		addChild(winCow);
		
		chicken = new UIImage(gameView, machine_chicken, true);	
		chicken.moveBy(machineBg.getImage().getWidth()-chicken.getImage().getWidth(), 0);
		addChild(chicken);
			
		backBtn = new UIButton(mGameView);
		backBtn.setIdentity(BACK_BUTTON_ID);
		backBtn.addEventListener(UiEvent.MicroEvents.CLICK, this);		
		UIImage backDefault = new UIImage(mGameView, back_btn + "default",true);
		UIImage backPresssed = new UIImage(mGameView, back_btn + "pressed",true);
		backBtn.setSize(backDefault.getImage().getWidth(), backDefault.getImage().getHeight());
		backBtn.setDrawbleStates(backDefault, backPresssed, null);
		backBtn.moveBy(backBtnOffsetX, backBtnOffsetY);
		addChild(backBtn);
		
		creditLabel = new UIImage (gameView, credit_label, true);
		creditLabel.moveBy(creditOffsetX, creditBetWinOffsetY);
		addChild(creditLabel);
		
		textPaint = UILabel.getDefaultPaint();
		textPaint.setColor(mGameActivity.getResources().getColor(R.color.GameMachineTextColor));
		textPaint.setTextSize(labelTextSize);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		// A copy of textPaint, so recoloring credit and win through setCreditAndWinTextColor
		// leaves the bet label on textPaint's color.
		winPaint = new Paint(textPaint);
		
		// All three amount labels start on textPaint.
		creditAmount = new UILabel(gameView, "", textPaint);
		creditAmount.setSize(creditLabelWidth, labelTextSize);
		creditAmount.moveBy(creditTextOffsetX, creditBetWinTextOffsetY);
		creditAmount.setText("0");
		addChild(creditAmount);
		
		betAmount = new UILabel(gameView, "", textPaint);
		betAmount.setSize(betLabelWidth, labelTextSize);
		betAmount.moveBy(betTextOffsetX, creditBetWinTextOffsetY);
		betAmount.setText("0");
		addChild(betAmount);
		
		winAmount = new UILabel(gameView, "", textPaint);
		winAmount.setSize(winLabelWidth, labelTextSize);
		winAmount.moveBy(winTextOffsetX, creditBetWinTextOffsetY);
		winAmount.setText("0");
		addChild(winAmount);
		
		betLabel = new UIImage (gameView, bet_label, true);
		betLabel.moveBy(betOffsetX, creditBetWinOffsetY);
		addChild(betLabel);
		
		winLabel = new UIImage (gameView, win_label, true);
		winLabel.moveBy(winOffsetX, creditBetWinOffsetY);
		addChild(winLabel);	

		lineManager = new LinesManager(mGameActivity, mGameView, rect.width, rect.height);
		addChild(lineManager);
		
		isDuringFreeSpins = false;
		tempBet = 0;
		setAnimateState(2);
	}
	
	/**
	 * Returns to game mode, clears the free-spin flag and the remembered bet, and restores the
	 * normal text color; the credit readout is left as it is.
	 */
	public void reset() {
		setMode(GameMachine.MACHINE_MODE_GAME);
		isAnimationOn = false;
		tempBet = 0;
		isDuringFreeSpins = false;
		iconGrid.reset();
		lineManager.setMode(0);
		winAmount.setText("0"); 
		setCreditAndWinTextColor(mGameActivity.getResources().getColor(R.color.GameMachineTextColor));
	}	

	@Override
	public void onProcess(long timeNow) {	
			// Count-up: each frame adds stepSize, and on reaching or passing the target clamps to
			// it and tells the view its animation has ended. For example, from 100 to 400
			// updateCredit sets stepSize 10, so the readout reaches 400 after 30 frames.
			if(targetCredit > tempCredit){
				tempCredit += stepSize;
				if(tempCredit>=targetCredit){
					tempCredit = targetCredit;
					mGameView.setAnimationState(false);	
				}
				creditAmount.setText(AppGenUtils.getNumberDividerFormat(tempCredit));								
			}			
			// Win text advances one entry of winTextAnimSequence each time more than
			// msSequenceProgress ms have passed, stopping at the last entry. With 15 entries and
			// 300 ms, that is 14 switches, ending on WIN_TEXT_1.
			if(machineMode==MACHINE_MODE_YOU_WIN && animationIndex < (winTextAnimSequence.length-1) && timeNow-timestamp > msSequenceProgress){																		
					animationIndex++;							
				switch(winTextAnimSequence[animationIndex])
				{
				case WIN_TEXT_1:
					youWinText2.setVisible(false);
					youWinText1.setVisible(true);
					break;
					
				case WIN_TEXT_2:
					youWinText1.setVisible(false);
					youWinText2.setVisible(true);
					break;
				}
				timestamp = System.currentTimeMillis();
			}
			super.onProcess(timeNow);
	}
	
	/**
	 * Switching to you-win mode restarts the win-text sequence at index 0 and shows both texts
	 * until onProcess picks the first frame to show.
	 */
	private void setMode (int mode){
		machineMode = mode;
		switch(mode){
		case MACHINE_MODE_GAME:
			winCow.setVisible(false);
			youWinText1.setVisible(false);
			youWinText2.setVisible(false);
			cow.setVisible(true);
			gameLogo.setVisible(true);
			chicken.setVisible(true);						
			break;
		case MACHINE_MODE_YOU_WIN:
			timestamp = System.currentTimeMillis();
			animationIndex=0;
			cow.setVisible(false);
			gameLogo.setVisible(false);
			winCow.setVisible(true);
			youWinText1.setVisible(true);
			youWinText2.setVisible(true);
			chicken.setVisible(false);
			break;
		}
	}
	
	public void startSpinAnimation(){	
		isAnimationOn = true;	
		setMode(MACHINE_MODE_GAME);
		iconGrid.setMode(1);
	}
	
	/**
	 * The view's round is finished before its total win is read. A positive win shows the you-win
	 * art and sets the grid to mode 4 and the lines to mode 2; otherwise the grid goes back to
	 * mode 0.
	 */
	public void stopSpinAnimation(){
		isAnimationOn = false;
		mGameView.onRoundFinished();		
		if(mGameView.getTotalWin() > 0){			
			setMode(MACHINE_MODE_YOU_WIN);
			mGameView.setState(2);
			iconGrid.setMode(4);
			lineManager.setMode(2);
		}
		else{		
			iconGrid.setMode(0);
		}
	}
	
	public void pauseWinAnimation(){
		iconGrid.pauseCurrentMode();
		lineManager.pauseCurrentMode();
	}
	
	public void resumeWinAnimation(){
		iconGrid.resumePrevMode();
		lineManager.resumePrevMode();
	}
	
	public void setAnimatedIcons(int[] winners){
		iconGrid.setWinningIcons(winners);
	}
	
	public void setWinLineAnimation(WinLineData[] lines){
		lineManager.setWinLines(lines);
	}
	
	public void enableWinSound (boolean only1){
		lineManager.enableSounds(only1);
	}
	
	/**
	 * The bet is always stored but shown only outside free spins. A bet change also takes the grid
	 * out of mode 4, the mode set after a win.
	 */
	public void updateBet( int bet ){
		tempBet = bet;
		if(!isDuringFreeSpins){
			betAmount.setText(AppGenUtils.getNumberDividerFormat(bet));			
			if(iconGrid.getMode()==4){
				iconGrid.setMode(0);
			}
		}
	}
	
	/**
	 * The step count is the credit gain divided by MIN_SIZE_OF_CREDIT_STEP, kept between 1 and
	 * MAX_NUM_OF_CREDIT_STEPS. Since the gain is at least 1 and the step count never exceeds it,
	 * stepSize is at least 1. Example: from 100 to 145 the gain is 45, so 30 steps of size 1 are
	 * set, and onProcess takes 45 frames to reach 145.
	 */
	public void updateCredit( long credit, boolean atOnce ){
		// A credit that is not higher than the displayed one, or atOnce, falls through to the else
		// branch, which sets the value directly and ends the view's animation state.
		if(atOnce==false && credit > tempCredit){			
			targetCredit = credit; 
			stepsLeft = (int)((targetCredit-tempCredit)/MIN_SIZE_OF_CREDIT_STEP);
			if(stepsLeft == 0)stepsLeft = 1;
			if(stepsLeft > MAX_NUM_OF_CREDIT_STEPS)stepsLeft = MAX_NUM_OF_CREDIT_STEPS;
			stepSize = (int)((targetCredit-tempCredit)/stepsLeft);
			if((stepsLeft*stepSize)>(targetCredit-tempCredit)){
				stepsLeft++;
			}
		}
		else{
			stepsLeft = 0;
			targetCredit = credit;
			tempCredit = credit; 
			creditAmount.setText(AppGenUtils.getNumberDividerFormat(tempCredit));
			mGameView.setAnimationState(false);
		}		
	}
	
	/**
	 * A zero win leaves the text color unchanged; the normal color is restored by spinReels and
	 * reset.
	 */
	public void updateWin( long win ){		
		winAmount.setText(AppGenUtils.getNumberDividerFormat(win));
		if (win>0) setCreditAndWinTextColor(mGameActivity.getResources().getColor(R.color.WinTextColor));
	}
	
	public void setCreditAndWinTextColor(int color){
		winPaint.setColor(color);
		creditAmount.setPaint(winPaint);
		winAmount.setPaint(winPaint);
	}
	
	/**
	 * The bet label is refreshed from the view after the line count changes.
	 */
	public void updateLines(int numOfLines, boolean enabled){
		lineManager.setNumOfLines(numOfLines, enabled);
		updateBet(mGameView.getBet());
	}
	
	/**
	 * Clears the win-line display and resets the win readout and its color before a spin.
	 */
	public void spinReels(){
		lineManager.setMode(0);
		setCreditAndWinTextColor(mGameActivity.getResources().getColor(R.color.GameMachineTextColor));
		winAmount.setText("0");
	}
	
	public void setGridSymbols(int[] iconMap){
		iconGrid.setAllGridIcons(iconMap);
	}
	
	public void stopReels(){
		iconGrid.stopReels();
	}
	
	/**
	 * When the background image is missing, w and h stay 0, so every offset and size becomes 0.
	 * Example for SMALL with a 1000 by 600 background: grid at (110, 213), credit label at x 185,
	 * credit text at x 326.
	 */
	private void setParameters(){
		int w = 0;
		int h = 0;
		if(machineBg != null && machineBg.getImage() != null){
			w = machineBg.getImage().getWidth();
		}
		if(machineBg != null && machineBg.getImage() != null){
			h = machineBg.getImage().getHeight();
		}
		
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			gridTopLeftX = (int) (w * 0.11f);
			gridTopLeftY = (int) (h * 0.355f);
			
			creditOffsetX = (int) (w * 0.185f);
			creditTextOffsetX = (int) (w * 0.3265f);
			betOffsetX = (int) (w * 0.552f);
			betTextOffsetX = (int) (w * 0.6324f);
			winOffsetX = (int) (w * 0.7031f);
			winTextOffsetX = (int) (w * 0.7968f);
			
			creditBetWinOffsetY = (int) (h * 0.284f);
			creditBetWinTextOffsetY = (int) (h * 0.285f);
			break;
		case X_LARGE:
			gridTopLeftX = (int) (w * 0.1454f);
			gridTopLeftY = (int) (h * 0.3625f);
			
			creditOffsetX = (int) (w * 0.2f);
			creditTextOffsetX = (int) (w * 0.33f);
			betOffsetX = (int) (w * 0.525f);
			betTextOffsetX = (int) (w * 0.602f);
			winOffsetX = (int) (w * 0.685f);
			winTextOffsetX = (int) (w * 0.77f);

			creditBetWinOffsetY = (int) (h * 0.284f);
			creditBetWinTextOffsetY = (int) (h * 0.291f);
			break;

		case XX_LARGE:
		default:
			gridTopLeftX = (int) (w * 0.0957f);
			gridTopLeftY = (int) (h * 0.37f);
			
			creditOffsetX = (int) (w * 0.165f);
			creditTextOffsetX = (int) (w * 0.306f);
			betOffsetX = (int) (w * 0.5273f);
			betTextOffsetX = (int) (w * 0.6074f);
			winOffsetX = (int) (w * 0.7031f);
			winTextOffsetX = (int) (w * 0.7968f);
			
			creditBetWinOffsetY = (int) (h * 0.2906f);
			creditBetWinTextOffsetY = (int) (h * 0.2993f); 
			break;
		}
		
		// The default label sits before X_LARGE, but X_LARGE is still matched by its own case;
		// only resolutions not listed fall to default.
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			backBtnOffsetY = (int) (h * 0.26f);
			backBtnOffsetX = (int) (w * 0.0312f);
			
			break;
		case XX_LARGE:
			backBtnOffsetY = (int) (h * 0.2665f);
			backBtnOffsetX = (int) (w * 0.0312f);
			
			break;
		default:
			backBtnOffsetY = (int) (h * 0.268f);
			backBtnOffsetX = (int) (w * 0.0312f);
			break;
		
		case X_LARGE:
			backBtnOffsetY = (int) (h * 0.265f);
			backBtnOffsetX = (int) (w * 0.082f);
			
			break;
		}
		
		// Label widths and text size do not depend on resolution; a 600 pixel tall background
		// gives a text size of 27.
		creditLabelWidth = (int) (w * 0.2148f);
		betLabelWidth = (int) (w * 0.78f);
		winLabelWidth = (int) (w * 0.1562f);
		labelTextSize = (int) (h * 0.046f);
		msSequenceProgress = 300;
		// 15 entries alternating between the two win texts, starting and ending on WIN_TEXT_1.
		winTextAnimSequence = new int[] {WIN_TEXT_1, WIN_TEXT_2, WIN_TEXT_1, WIN_TEXT_2, WIN_TEXT_1, WIN_TEXT_2, WIN_TEXT_1, WIN_TEXT_2, WIN_TEXT_1,WIN_TEXT_2, WIN_TEXT_1, WIN_TEXT_2, WIN_TEXT_1, WIN_TEXT_2, WIN_TEXT_1};
	}
	
	public void setLock(boolean lock){
		iconGrid.setLock(lock);
	}
	
	/**
	 * During free spins the bet shows 0; leaving them shows the bet last passed to updateBet.
	 */
	public void setDuringFreeSpins(boolean freeSpins){
		isDuringFreeSpins = freeSpins;
		if(freeSpins){
			betAmount.setText("0");
		}
		else{
			betAmount.setText(AppGenUtils.getNumberDividerFormat(tempBet));
		}
	}
	
	@Override
	public void onReceivingEvent(EventListener event) {
		switch (event.getMacroType()) {
			case IMacroEventsType.UI_EVENT:
				onGettingUIEvent((UiEvent) event);
				break;
		}
	}
	
	/**
	 * A click acts only when its target carries BACK_BUTTON_ID, in which case it is passed to the
	 * view's back handling.
	 */
	private void onGettingUIEvent(UiEvent event){
		switch (event.getMicroType()) {
			case CLICK: //back button pressed
				if(event.getCurrentTarget().getIdentity().equals(BACK_BUTTON_ID)){
					mGameView.onBackPressed();
				}
				break;
		}
	}
	
	public boolean isAnimationOn(){
		return isAnimationOn;
	}
}
