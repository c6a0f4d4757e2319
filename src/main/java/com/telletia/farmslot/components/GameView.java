/*
 * Drives one slot-machine table screen. It turns server data objects into table, bet, round-end
 * and popup updates, and turns panel presses into spin requests. onGettingDataObject routes each
 * object: TABLE_DATA fills player, symbols and free-spin state through setTable, while END_GAME
 * stores endGameData, stops the reels and locks animation until onRoundFinished applies the new
 * balance, sounds, win lines and perhaps the mini game. isTouchAllowed gates input and is toggled
 * by spins, overlays and setState. onProcess watches for server silence, pinging once and then
 * reconnecting, and a pause makes the next unpause ask for a fresh seat.
 */
package com.telletia.farmslot.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Toast;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.ApplicationAPI;
import com.telletia.farmslot.protocol.EnumWrapper;
import com.telletia.farmslot.protocol.dataobjects.EndGameData;
import com.telletia.farmslot.protocol.dataobjects.PlayerData;
import com.telletia.farmslot.protocol.dataobjects.ServerPopupData;
import com.telletia.farmslot.protocol.dataobjects.TableData;
import com.telletia.farmslot.protocol.dataobjects.UpdatePlayerBetsData;
import com.telletia.farmslot.protocol.dataobjects.WinLineData;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.farmslot.utils.FarmThemeLoader;
import com.telletia.infra.R;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;
import com.telletia.infra.utils.UrlBitmapFactory;

public class GameView extends GameGenView{
	
	/**
	 * Holds one of the GAME_STATE_ constants; setState both stores it and adjusts touch and reel
	 * animation to match.
	 */
	protected int gameState = GAME_STATE_READY;
	

	public static final int GAME_STATE_READY = 0;
	public static final int GAME_STATE_SPINNING = 1;
	public static final int GAME_STATE_WIN_ANIMATION = 2;
	public static final String SPIN_BTN = "SPIN_BTN";
	public static final String BET_MAX_BTN = "BET_MAX_BTN";
	public static final String ICON_GRID = "ICON_GRID";	
	/**
	 * Vertical position of the machine, derived from the banner height in setParameters.
	 */
	private int gameMachineOffsetY;
	/**
	 * Step count passed to moveToPoint whenever the free-spin box slides in or out.
	 */
	private int freeSpinsAnimationSteps;
	
	private GameActivity mGameActivity;
	BmpResourceManager bmp;
	SoundManager soundManager;
	
	private PlayerData player;
	private TableData tableData;
	private EndGameData endGameData;
	
	private GameMachine gameMachine;
	private BottomPanel bottomPanel;
	private FreeSpinBox freeSpinBox;
	private MiniGame miniGame;
	private PayoutsTable payoutsTable;
	
	/**
	 * Kept from the last TABLE_DATA so initData and onGameStart can ask for the same table again;
	 * while it is null, neither sends a request.
	 */
	private String tableId = null;
	
	/**
	 * Set by onPause; the next applied TABLE_DATA resets the game first, and onGameStart requests
	 * a seat only while it is true.
	 */
	boolean needScreenRefresh = false;
	/**
	 * Gates spins and the menu; it is cleared while reels spin and while the mini game or payouts
	 * overlay is open.
	 */
	boolean isTouchAllowed;
	
	/**
	 * After each incoming object the next check is due 25000 ms later (5000 + 20000); a ping then
	 * gets 5000 ms to be answered before callReconnect runs.
	 */
	private static final int PING_RESPONSE_TIME = 5000;
	private static final int DETECTION_TIME = PING_RESPONSE_TIME + 20000;
	/**
	 * True once a ping has been sent and its answer window is running; isHandlingData clears it
	 * when any data arrives.
	 */
	private boolean detectReconnect = false;
	/**
	 * Deadline in epoch milliseconds for the next reconnect check; -1 disables the check until the
	 * next data object arrives.
	 */
	private long reconnectDetectionTime = -1;
	
	/**
	 * Wins below this pick the short coin sound in playEndRoundSounds: a win of 39 plays
	 * coins_win_short, a win of 40 plays coins_win.
	 */
	private static final int SMALL_WIN_THRESHOLD = 40;
	
	//set per spin, read when reporting the win statistics
	private boolean isFreeSpin;
	
	/**
	 * Stream id of the last win sound; the next spin stops it and sets this to -1.
	 */
	private int youWinSoundId;	
	
	private static final int MSG_BET_TOO_HIGH = 0;
	/**
	 * The toast goes through a Handler bound to the looper of the thread that builds this view,
	 * rather than being shown from whatever thread calls onSpinPressed.
	 */
	private Handler myHandler = new Handler() {
	public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BET_TOO_HIGH: {
				CharSequence text = "The bet amount exceeds your balance!";
				int duration = Toast.LENGTH_SHORT;
	
				Toast toast = Toast.makeText(mGameActivity, text, duration);
				toast.show();	

				break;
			}
			}
		}
	};	
	
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a GameActivity; any other context makes this cast throw
		// ClassCastException.
		mGameActivity = (GameActivity) context;
	}
	
	
	@Override
	protected void firstTimeInit() {
		super.firstTimeInit();
		
		bmp = BmpResourceManager.getInstance();
		setParameters();
		soundManager = mGameActivity.soundManager;
		
		gameMachine = new GameMachine(mGameActivity, this);
		// Components start at x -1000000, far off the visible area, but already at their final y.
		gameMachine.moveToPoint(-1000000, gameMachineOffsetY);
		stage.addChild(gameMachine);

		freeSpinBox = new FreeSpinBox(this);
		freeSpinBox.moveToPoint(-1000000, getScreenHeight()-freeSpinBox.rect.height);
		stage.addChild(freeSpinBox);
		
		bottomPanel = new BottomPanel(mGameActivity, this);
		bottomPanel.moveToPoint(-1000000, getScreenHeight()-bottomPanel.rect.height);
		// Panel and machine start at one line and one coin so the shown bet and lines agree before
		// any table data arrives.
		bottomPanel.setLines(1);
		bottomPanel.setCoins(1);
		gameMachine.updateLines(1, false);
		stage.addChild(bottomPanel);
		
		stage.setAnimateState(2);
	}

	@Override
	protected void initBackGround() {
		FarmThemeLoader ftl = AppManager.getInstance().getFarmThemeLoader();
		// The background is the theme loader's saved image at index 0 for its current table id.
		Bitmap b = ftl.getSavedImage(FarmThemeLoader.tableId, 0, 
				getContext());
			
		background.setBitmap(b, false);		
		mGameActivity.setBannerLayoutParams();
	}
	
	
	@Override
	public int getBackgroundAnchor(){
		return Gravity.CENTER;
	}


	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
		
	}

	@Override
	public void onBitmapFactoryError(String errorMessage,
			UrlBitmapFactory.BitmapFactoryBundle message) {
		
	}

	@Override
	protected boolean isDataInitlized() {
		// Data counts as initialised once a TABLE_DATA object has been applied; resetGame clears
		// it again.
		return tableData != null;
	}


	@Override
	protected boolean isHandlingData(DataObject data) {
		// Every incoming object pushes the reconnect deadline 25000 ms ahead and cancels any
		// pending ping wait, before the base class decides whether to handle it.
		reconnectDetectionTime = 
			System.currentTimeMillis() + DETECTION_TIME;
		detectReconnect = false;
		return super.isHandlingData(data);
	}


	@Override
	protected boolean onGettingDataObject(DataObject obj)
			throws ProtocolException {
		// INIT requests the table. Any other object first stops the activity's request. TABLE_DATA
		// applies the table. Before a table is known, other objects trigger a table request with
		// isExpected false. After that, only the game types UPDATE_PLAYER_BETS, END_GAME and
		// GAME_POPUP are handled here, and everything else returns false.
		boolean handled = true;

		EnumWrapperGen ew = obj.getEWrapper();
		if (ew.getEnum() == EnumWrapperGen.DataTypes.INIT) {
			// isExpected is false only when loginCode is 1, and initData passes it on to getTable.
			boolean isExpected = ((InitData)obj).loginCode!=1;
			initData(isExpected);
		} else {
			mGameActivity.stopRequest();
			
			if (ew.getEnum() == EnumWrapperGen.DataTypes.TABLE_DATA) {
				// Objects for which isDataDelayed returns true are not applied here; END_GAME and
				// GAME_POPUP pass true as its second argument, the others false.
				if (!isDataDelayed(obj, false)) {
					
					// After a pause, the old table, player and round data are dropped before the
					// fresh table is applied.
					if (needScreenRefresh) {
						needScreenRefresh = false;
						this.resetGame();
					}
					
					setTable((TableData)obj);
					isTouchAllowed  = true;
					mGameActivity.stopLoading();
					setAnimationState(false);
				}
			} else if (tableData == null) {
				if (!isDataDelayed(obj, false)) {
					// Other data arrived before the table data
					boolean isExpected = false;
					initData(isExpected);
				}
			} else {
				// Type 1 marks game-specific enums, which are cast to this package's
				// EnumWrapper.DataTypes.
				if (ew.getType() == 1) {
					EnumWrapper.DataTypes gameMessage = (EnumWrapper.DataTypes)ew.getEnum(); 
					switch (gameMessage) {
					case UPDATE_PLAYER_BETS:
						if (!isDataDelayed(obj, false))
							this.updatePlayerBets((UpdatePlayerBetsData) obj);
						// These cases return true whether or not the object was applied now.
						return handled;
					case END_GAME:
						if (!isDataDelayed(obj, true))
							updateFinalRoundInfo((EndGameData) obj);
						return handled;
					case GAME_POPUP:
						if (!isDataDelayed(obj, true))
							this.showGamePpopup((ServerPopupData)obj);  
						return handled;
					default:
						break;
					}
				} else if (ew.getType() == 0) {
					EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)ew.getEnum();
				}				
				// Anything not matched above, generic types included, reports false.
				handled = false;
			}
		}
		return handled;
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		background.onDispose();
	}


	@Override
	protected void init() {
		
	this.resetGame();
	}
	
	private void resetGame() {
		// Fields and components are reset only if a table was loaded, but the animation queue and
		// lock are cleared in every case.
		if (tableData!=null) {
			tableData = null;
			player = null;
			endGameData = null;
			
			if (gameMachine!=null)
			{
				gameMachine.reset();
			}
			if (bottomPanel!=null)
			{
				bottomPanel.reset();
			}
		}
		
		this.clearAnimationQueue();
		this.setAnimationState(false);		
	}
	
	public int getState() {
		return gameState;
	}
	
	public void setState(int state) {
		// READY stops a running spin animation and re-enables the panel for the free-spin count.
		// SPINNING starts the reel animation and needs gameMachine to exist. WIN_ANIMATION lets
		// touch through again while wins play.
		gameState = state;
		switch (gameState) {
			case GAME_STATE_READY:
				isTouchAllowed  = true;
				if (gameMachine != null && gameMachine.isAnimationOn())
				{
					gameMachine.stopSpinAnimation();
				}
				if (bottomPanel != null && player != null)
				{
					bottomPanel.enablePanel(player.freeSpins);
				}
				break;
			case GAME_STATE_SPINNING:
				isTouchAllowed  = false;
				gameMachine.startSpinAnimation();
				break;
			case GAME_STATE_WIN_ANIMATION:
				isTouchAllowed  = true;
				break;
				
		}
	}

	public int getBet() {
		return bottomPanel != null ? bottomPanel.getBet() : 0;
	}
	
	public long getCredit() {
		return player != null ? player.balance : 0;
	}
	
	public long getTotalWin() {
		return endGameData != null ? endGameData.totalWin : 0;
	}
	
	public void updateBet(int newBet) {
		// Keeps the player's total bet and the machine's display in step; either update is skipped
		// if its target does not exist yet.
		if (player != null) player.totalBet = newBet;
		if (gameMachine!=null) gameMachine.updateBet(newBet);
	}
	
	public void updateLines(int newLines, boolean showLines) {
		gameMachine.updateLines(newLines, showLines);
	}
	
	public void onSpinPressed(String source) {
		// The max-bet button stakes MAX_NUMBER_OF_COINS coins on 15 lines; other sources use the
		// panel's current bet.
		int spinBet = (source==BET_MAX_BTN) ? BottomPanel.MAX_NUMBER_OF_COINS * 15 : getBet();
		boolean spinActivated = false;
		if (player != null && isTouchAllowed)
		{
			//If no enough money
			if (player.freeSpins == 0 && spinBet > player.balance) {
				myHandler.sendEmptyMessage(MSG_BET_TOO_HIGH);
				//Restore betting values
				bottomPanel.setLines(1);
				bottomPanel.setCoins(1);
				updateBet(getBet());
				gameMachine.updateLines(1, false);
			}
			else
			{		
				if (source==BET_MAX_BTN) {
					bottomPanel.setCoins(BottomPanel.MAX_NUMBER_OF_COINS);
					bottomPanel.setLines(15);
					// After the panel is set to the maximum, this pushes the new bet to the player
					// and shows 15 lines.
					onBetmaxPressed();
				} 
				// A win sound still playing from the previous round is cut off.
				stopSound(youWinSoundId);
				youWinSoundId = -1;
				bottomPanel.disablePanel();
				AppManager.getInstance().statsEvent(this, "SPIN_EVENT", "Coins="+bottomPanel.getCoins(), "Lines="+bottomPanel.getLines(),"Source="+source);
				
				this.onSpinPressed(bottomPanel.getCoins(), bottomPanel.getLines(), source);
				isTouchAllowed = false;
				spinActivated = true;
			}					
		}
		// Whenever no spin started and a player exists, the panel is re-enabled for the current
		// free-spin count.
		if (!spinActivated && player != null) {
			bottomPanel.enablePanel(player.freeSpins);
		}
		
	}
	
	/**
	 * Paid spins deduct totalBet locally before the server replies; onRoundFinished later sets the
	 * balance from END_GAME. On a free spin the box shows one fewer, so 3 free spins display 2. On
	 * the last one (1 left), the machine leaves free-spin mode, the panel returns to spin mode 1
	 * and the box slides out.
	 */
	private void onSpinPressed(int coins, int lines, String source) {
		gameMachine.spinReels();
		setState(GAME_STATE_SPINNING);
		if (player.freeSpins==0)
		{
			player.balance -= player.totalBet;
			gameMachine.updateCredit(player.balance, true);
			isFreeSpin = false;
		}
		else
		{
			isFreeSpin = true;
			freeSpinBox.setNumberofSpins(player.freeSpins-1);
			if (player.freeSpins-1==0) 
			{
				gameMachine.setDuringFreeSpins(false);
				bottomPanel.setSpinMode(1);
				freeSpinBox.moveToPoint(-1000000, getScreenHeight()-freeSpinBox.rect.height, freeSpinsAnimationSteps);
			}
		}
		mGameActivity.reportSpin();	
		AppManager.getInstance().getApi().sendSpin(coins, lines);
		playSound(R.raw.handle);	
	}

	
	public void onLinesPressed(int lines) {
			  playSound(R.raw.lines);
			  updateBet(getBet());
			  updateLines(lines, true);
	}
	
	public void onCoinsPressed() {
			  playSound(R.raw.coins);
			  updateBet(getBet());		  
	}
	
	public void onBetmaxPressed() {
		  updateBet(getBet());
		  updateLines(15, false);
	}
	
	private void createMiniGame() {
		// Touch is blocked and the win animation paused while the overlay exists;
		// miniGameDeactivated undoes both.
		this.isTouchAllowed = false;
		gameMachine.pauseWinAnimation();
		miniGame = MiniGame.Create(mGameActivity, this,
				background.getBitmap().getHeight());
		miniGame.setVisible(false);
		stage.addChild(miniGame);
	}
	
	public void onMiniGameActivated() {
		createMiniGame();
		
		// Needs endGameData; onRoundFinished calls this only when miniGameWins is non-empty.
		miniGame.setWins(endGameData.miniGameWins);
		miniGame.setVisible(true);
		miniGame.startAnimation(1);
	}
	
	/**
	 * Plays the end sounds that onRoundFinished skipped and shows the win and credit it held back.
	 * Removing the overlay waits for miniGameDeactivated.
	 */
	public void deactivateMiniGame() {
		miniGame.deactivate();
		playEndRoundSounds();
		if (endGameData!=null) gameMachine.updateWin(endGameData.totalWin);
		if (player!=null) gameMachine.updateCredit(player.balance, false);
	}
	
	/**
	 * Removes and disposes the overlay, so isMiniGameVisible is false afterwards.
	 */
	public void miniGameDeactivated() {
		this.isTouchAllowed = true;
		gameMachine.resumeWinAnimation();
		stage.removeChild(miniGame);
		miniGame.onDispose();
		miniGame = null;
	}
	
	public boolean isMiniGameVisible() {
		return miniGame != null && miniGame.isVisible();
	}
	
	/**
	 * Payouts follow the mini game pattern: built from the current endGameData, then shown by
	 * onPayoutsActivated, then torn down in payoutsDeactivated after deactivatePayouts.
	 */
	private void createPayoutsTable() {
		this.isTouchAllowed = false;
		gameMachine.pauseWinAnimation();
		payoutsTable = PayoutsTable.Create(mGameActivity, this, endGameData,		
				background.getBitmap().getHeight());
		payoutsTable.setVisible(false);
		stage.addChild(payoutsTable);		
	}

	public void onPayoutsActivated() {
		createPayoutsTable();
		
		payoutsTable.setVisible(true);
		payoutsTable.startAnimation(1);
	}
	
	public void deactivatePayouts() {
		payoutsTable.deactivate();
	}
	
	public void payoutsDeactivated() {
		this.isTouchAllowed = true;
		gameMachine.resumeWinAnimation();
		stage.removeChild(payoutsTable);
		payoutsTable.onDispose();
		payoutsTable = null;
	}
	
	public boolean isPayoutsVisible() {
		return payoutsTable != null && payoutsTable.isVisible();
	}	
	
	/**
	 * Clears queued animations and requests the remembered table. Before any table has arrived
	 * there is no id, so nothing is sent.
	 */
	private void initData(boolean isExpected)
	{
		clearAnimationQueue();
		if (tableId!=null) {
			AppManager.getInstance().getApi().getTable(tableId, isExpected);
		}
	}

	private void setTable(TableData td)
	{
		// With a null table only tableData is cleared; id, player and symbols stay as they were.
		tableData = td;
		if (tableData != null) {
			tableId = tableData.id;
			this.setPlayer(tableData.player, tableData.maxCoins);
			this.setGridSymbols(tableData.symbols);
			setFreeSpins();
		}		
	}

	private void setFreeSpins() {
		// Enters free-spin mode only if the player has free spins and the box is not already
		// counting. The box rests above the bottom panel: with a screen 800 high, a panel 100 high
		// and a box 50 high, y = 800-100-(int)(50*0.8) = 660.
		if (this.player.freeSpins>0 && freeSpinBox.getNumberOfSpins()==0) {
			bottomPanel.setSpinMode(2);
			freeSpinBox.setNumberofSpins(this.player.freeSpins);
			freeSpinBox.moveToPoint(-1000000, 
					getScreenHeight()-bottomPanel.rect.height-(int) (freeSpinBox.rect.height * 0.8F),
					freeSpinsAnimationSteps);
			gameMachine.setDuringFreeSpins(true);
			playSound(R.raw.free_spins);
		}		
	}		
	
	/**
	 * Shows the final symbols, stops the reels and locks animation; balance, win and free spins
	 * are applied later in onRoundFinished.
	 */
	private void updateFinalRoundInfo(EndGameData endData)	{
		endGameData = endData;
		if (endGameData!=null) {
			this.setGridSymbols(endGameData.symbols);
			gameMachine.stopReels();
			this.setAnimationState(true);
		}
	}

	private void showGamePpopup(ServerPopupData popupData) {
		mGameActivity.showPopUp(popupData);
	}
	
	private void playEndRoundSounds() {
		// Newly granted free spins (box still at zero) take precedence. Otherwise a positive win
		// picks the short or full coin sound, and its stream id is kept so the next spin can stop
		// it.
		if (player!=null && player.freeSpins > 0 && freeSpinBox!=null && freeSpinBox.getNumberOfSpins() == 0) 
		{
			playSound(R.raw.free_spins);
		}
		else if (endGameData!=null && endGameData.totalWin>0) 
		{
			if (endGameData.totalWin < SMALL_WIN_THRESHOLD) 
			{
				youWinSoundId = playSound(R.raw.coins_win_short);
			}
			else
			{
				youWinSoundId = playSound(R.raw.coins_win);
			}
		}		
	}
	
	/**
	 * Runs after the reels stop and needs both endGameData and player. It applies newBalance,
	 * updates the free-spin box and spin mode, and sets up win animations. Then it either opens
	 * the mini game, which defers sounds, win and credit to deactivateMiniGame, or shows the win
	 * and credit right away.
	 */
	public void onRoundFinished() {
		
		// With mini game wins, the sounds wait for deactivateMiniGame.
		if(endGameData != null && endGameData.miniGameWins.length==0)
			playEndRoundSounds();
		
		reportWinRatioToFlurry();
		
		player.balance = endGameData.newBalance;
		// The first round that grants free spins mirrors setFreeSpins without its sound. Otherwise
		// the box shows the remaining count, and spin mode is 2 while free spins remain and 1 when
		// none do.
		if (player.freeSpins>0 && freeSpinBox.getNumberOfSpins() == 0) 
		{
			bottomPanel.setSpinMode(2);
			freeSpinBox.setNumberofSpins(player.freeSpins);
			freeSpinBox.moveToPoint(-1000000,
					getScreenHeight()-bottomPanel.rect.height-(int) (freeSpinBox.rect.height * 0.8F), 
					freeSpinsAnimationSteps);
			gameMachine.setDuringFreeSpins(true);
		}
		else
		{
			freeSpinBox.setNumberofSpins(player.freeSpins);
			if (player.freeSpins == 0)
			{
				bottomPanel.setSpinMode(1);
			}
			else
			{
				bottomPanel.setSpinMode(2);
			}
		}
	
		if(endGameData.totalWin > 0)
		{
			gameMachine.enableWinSound(true);
			gameMachine.setAnimatedIcons(createAnimatedSymbolsList());
			gameMachine.setWinLineAnimation(createWinLinesForAnimation());
		}
		else
		{
			gameMachine.setAnimatedIcons(null);
			gameMachine.setWinLineAnimation(null);
		}
		if(endGameData.miniGameWins != null && endGameData.miniGameWins.length > 0)
		{
			gameMachine.enableWinSound(false);
			onMiniGameActivated();
		} else {
			gameMachine.updateWin(endGameData.totalWin);
			gameMachine.updateCredit(player.balance, false);
		}		
	}	
	
	public void onBackPressed() {
		mGameActivity.onBackKey("GAME_MACHINE_BACK");
	}
	
	public boolean isMenuAllowed() {
		return isTouchAllowed;
	}	
		
	public int playSound(int soundID) {
		return soundManager.play(soundID);
	}
	
	public int playLoopedSound(int soundID) {
		return soundManager.play(soundID, -1);
	}
	
	public void stopSound(int soundID) {
		soundManager.stopPlayer(soundID, true);
	}
	
	/**
	 * Copies the win lines and, when scatterWin is positive, appends one WinLineData built from
	 * the scatter positions. Two lines plus a scatter give 3 entries; a scatter alone gives 1.
	 */
	private WinLineData[] createWinLinesForAnimation() {
		WinLineData[] ret;
		if (endGameData.scatterWin > 0) {
			if (endGameData.winLines.length > 0) {
				ret = new WinLineData[endGameData.winLines.length + 1];
				for (int i = 0; i < endGameData.winLines.length; i++) {
					ret[i] = endGameData.winLines[i];
				}
				ret[ret.length - 1] = new WinLineData(endGameData.scatters);
			} else {
				ret = new WinLineData[1];
				ret[ret.length - 1] = new WinLineData(endGameData.scatters);
			}
		} else {
			ret = new WinLineData[endGameData.winLines.length];
			for (int i = 0; i < endGameData.winLines.length; i++) {
				ret[i] = endGameData.winLines[i];
			}
		}
		return ret;
	}	
	
	/**
	 * Flattens positions into one array: scatter positions first (only when scatterWin is
	 * positive), then each line's symbolPosition in order. For 3 scatters and lines of 3 and 4
	 * positions, the result has 10 ints, and line entries start at index 3. Duplicates are kept.
	 */
	private int[] createAnimatedSymbolsList() {
		int scatterSymbolsToSend = endGameData.scatterWin > 0 ? endGameData.scatters.length
				: 0;
		int winningSymbolsToSend = 0;
		if (endGameData.winLines.length > 0) {
			for (int i = 0; i < endGameData.winLines.length; i++) {
				winningSymbolsToSend += endGameData.winLines[i].symbolPosition.length;
			}	
		} 
		int[] ret = new int[scatterSymbolsToSend + winningSymbolsToSend];
		if (endGameData.scatterWin > 0) {
			for (int i = 0; i < scatterSymbolsToSend; i++) {
				ret[i] = endGameData.scatters[i];
			}	
		}
		if (endGameData.winLines != null && endGameData.winLines.length > 0) {
			int position = scatterSymbolsToSend;
			for (int i = 0; i < endGameData.winLines.length; i++) {
				for (int k = 0; k < endGameData.winLines[i].symbolPosition.length; k++) {
					ret[position++] = endGameData.winLines[i].symbolPosition[k];
				}
			}	
		} 
		return ret;		
	}

	/**
	 * During free spins the bet shows 0 and the line display is left alone; spin mode is 2 with
	 * free spins and 1 without.
	 */
	private void setPlayer(PlayerData playerData, int maxCoins) {
		player = playerData;
		if (player != null)
		{
			gameMachine.updateCredit(player.balance, true);
			gameMachine.updateBet(player.freeSpins>0 ? 0 : player.totalBet);
			bottomPanel.setLines(player.lines);
			bottomPanel.setCoins(player.coins);
			bottomPanel.setMaxCoins(maxCoins);
			bottomPanel.enablePanel(player.freeSpins);
			bottomPanel.setSpinMode(player.freeSpins>0?2:1);
			if (player.freeSpins==0)
			{
				gameMachine.updateLines(player.lines, false);
			}
		}
	}
	
	
	private void updatePlayerBets(UpdatePlayerBetsData betData) {
		// The credit display gets the server balance, but player.balance itself is not changed
		// here; animation is then locked.
		updateBet(betData.freeSpins>0 ? 0 : betData.totalBet);
		gameMachine.updateCredit(betData.balance, true);
		player.freeSpins = betData.freeSpins;
		this.setAnimationState(true);
	}
	
	private void setGridSymbols(int[] symbols) {
		gameMachine.setGridSymbols(symbols); 
	}	
	
	private void setParameters()	{
		// For example, a 100-pixel banner on a MEDIUM screen gives (int)(100*0.84) = 84.
		switch (bmp.getScreenRes()) {
		case SMALL:
			gameMachineOffsetY = (int)(GameActivity.bannerHeight * 0.65);
			break;
		case MEDIUM:
			gameMachineOffsetY = (int)(GameActivity.bannerHeight * 0.84);
			break;
		case LARGE:
			gameMachineOffsetY = (int)(GameActivity.bannerHeight * 1.027);
			break;
		case X_LARGE:
			gameMachineOffsetY = (int)(GameActivity.bannerHeight * 1.68);
			break;
		case XX_LARGE:
			gameMachineOffsetY = (int)(GameActivity.bannerHeight * 0.87);
			break;			
		}
		freeSpinsAnimationSteps = 10;
	}	

	private void reportWinRatioToFlurry()	{
		// Paid spins are bucketed by the integer multiplier win/(lines*coins). With 15 lines and 2
		// coins the bet is 30, so a win of 200 gives 6, which is "X5 - X10", while a win of 30
		// gives 1, which is "up to X1", because every bound is strictly greater than. Free spins
		// are bucketed by absolute win, so 500 is "100 - 500". Any Throwable is swallowed.
		try {
			String winReport;
			long multiplyer = 0;
			if (!isFreeSpin) {
				if (bottomPanel != null && endGameData != null) {
					int bet = bottomPanel.getLines()*bottomPanel.getCoins();
					long win = endGameData.totalWin;
					multiplyer = win/bet;
				}
				if (multiplyer>50)
					winReport = "X50+";
				else if (multiplyer>20)
					winReport = "X20 - X50";
				else if (multiplyer>10)
					winReport = "X10 - X20";
				else if (multiplyer>5)
					winReport = "X5 - X10";
				else if (multiplyer>2)
					winReport = "X2 - X5";
				else if (multiplyer>1)
					winReport = "X1 - X2";
				else
					winReport = "up to X1";
			} else {
				if (endGameData.totalWin>10000)
					winReport = "10000+";
				else if (endGameData.totalWin>5000)
					winReport = "5000 - 10000";
				else if (endGameData.totalWin>2000)
					winReport = "2000 - 5000";
				else if (endGameData.totalWin>1000)
					winReport = "1000 - 2000";
				else if (endGameData.totalWin>500)
					winReport = "500 - 1000";
				else if (endGameData.totalWin>100)
					winReport = "100 - 500";
				else 
					winReport = "0 - 100";
			}
			
			if (!isFreeSpin)
				AppManager.getInstance().statsEvent(mGameActivity, "WIN_STATISTICS", "Ratio="+winReport);
			else
				AppManager.getInstance().statsEvent(mGameActivity, "FREE_SPIN_STATISTICS", "Win="+winReport);
		} catch (Throwable t) {
			
		}
	}


	@Override
	public void setAnimationState(boolean state) {
		// The machine lock follows the same flag as the base animation state.
		gameMachine.setLock(state);
		super.setAnimationState(state);
	}

	
	@Override
	public void aliveAndFocused() {
		super.aliveAndFocused();
		mGameActivity.startGameMusic();
		mGameActivity.refreshScreenLayout();
	}

	private void onGameStart() {
		// Acts only after a pause and with a known table. A later TABLE_DATA resets the game first
		// because needScreenRefresh stays true until then.
		if (needScreenRefresh && tableId != null) {
			mGameActivity.startLoading(null);
			AppManager.getInstance().getApi().findASit(tableId);
		}
	}
	
	@Override
	protected void onPause() {
		needScreenRefresh = true;
	}
	
	@Override
	protected void onUnpause() {
		onGameStart();
	}

	@Override
	protected void onDestroy() {
	}
	
	@Override
	protected void onProcess() {
		long now = System.currentTimeMillis();
		super.onProcess();
		
		//Reconnect logic
		if (reconnectDetectionTime > 0 && now >= reconnectDetectionTime){
			if (detectReconnect) { 
				callReconnect("reconnectDetectionTime");
			} else {
				detectReconnect  = true;
				reconnectDetectionTime = PING_RESPONSE_TIME + now;
				AppManager.getInstance().getApi().ping(false);		
			}	
		}
	}
	
	public void callReconnect(String msg) {
		MyLog.printLog(this, "checkReconnect()  detectReconnect " + detectReconnect);
		
		// Detection stays off until the next data object arrives; the translated reconnecting
		// dialog appears only when reConnect(true) returns true.
		reconnectDetectionTime = -1;
		detectReconnect = false;
		
		this.clearAnimationQueue();
		
		ApplicationAPI api = AppManager.getInstance().getApi();
		if (api.reConnect(true)) {
		mGameActivity.startLoading(AppManager.getInstance().getDB().
							getTranslation("RECONNECTING_DIALOG_TEXT"));
		}	
	}
}
