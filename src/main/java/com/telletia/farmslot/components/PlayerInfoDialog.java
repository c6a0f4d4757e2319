/*
 * Shows a player's profile (picture, name, gold, rank stars, experience, level and spins won) in a
 * dialog whose sizes are all fractions of the background bitmap. Construction runs onCreate, which
 * inflates the layout, measures the background and places every view. Callers then use
 * setPlayerInfo and setVisible, which only post messages to a Handler, so all view changes and
 * show/hide run on the thread that built the dialog. The player picture comes from the stored
 * account image, else from UrlBitmapFactory, whose callback can replace it later. Dismissing
 * recycles the default picture and posts a message that rebuilds the views for the next use.
 */
package com.telletia.farmslot.components;

import static com.telletia.infra.utils.UrlBitmapFactory.isRelativeUrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.PlayerInfoData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.BmpResourceManager.KeepRatio;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.R;

public class PlayerInfoDialog extends Dialog implements View.OnTouchListener, UrlBitmapFactory.UrlBitmapFactoryListener {
    
	/**
	 * Extra key under which the player id travels with an image request, so a returning bitmap can
	 * be matched to the player now shown.
	 */
	private static final String EXTRA_PLAYER_IMAGE = "Player";
	private static final int MSG_SET_INFO = 0;
	private static final int MSG_SET_IMAGE = 1;
	private static final int MSG_SET_ON_CREATE = 2;
	private static final int MSG_SET_VISIBLE = 3;

    private Activity activity;
    /**
     * Each star background covers five ranks: ranks 1-5 use starBgs[0], 6-10 use starBgs[1], and
     * so on.
     */
    private final int RANKS_PER_STAR = 5;
    /**
     * Five star images, one per position within a group of RANKS_PER_STAR ranks.
     */
    private final int[] starImages = new int[] { com.telletia.infra.R.drawable.rank_star_1, com.telletia.infra.R.drawable.rank_star_2,
            com.telletia.infra.R.drawable.rank_star_3, com.telletia.infra.R.drawable.rank_star_4, com.telletia.infra.R.drawable.rank_star_5 };
    /**
     * Eight backgrounds, one per group of five ranks, so setPlayerRank covers ranks 1 to 40.
     */
    private final int[] starBgs = new int[] { com.telletia.infra.R.drawable.rank_bg_1, com.telletia.infra.R.drawable.rank_bg_2,
            com.telletia.infra.R.drawable.rank_bg_3, com.telletia.infra.R.drawable.rank_bg_4, com.telletia.infra.R.drawable.rank_bg_5,
            com.telletia.infra.R.drawable.rank_bg_6, com.telletia.infra.R.drawable.rank_bg_7, com.telletia.infra.R.drawable.rank_bg_8 };
    DataStoredManager db;
    /**
     * Own visibility flag, set by show, hide and dismiss; executeVisible and onKeyDown read it
     * instead of Dialog's state.
     */
    boolean isShowing;
    
    // Resources
    BmpResourceManager bmp;
	
	// Views
	private ImageView starImage;
	private ImageView starBg;
	private ImageView playerImage;
	private ImageView coinImage;
	private TextView experience;
	private TextView playerGold;
	private TextView playerName;
	private TextView playerlevelText;
	private TextView playerLevelValue;
	private TextView gamesWonText;
	private TextView gamesWonValue;
	private Button closeBtn;
	
	// Sizes
	int popupWidth;
	int popupHeight;
	int playerImageSize;
	int starWidth;
	int starHeight;
	int coinHeight;
	int coinWidth;
	int experienceTextWidth;
	
	
	/**
	 * Name of the background bitmap asked of BmpResourceManager; its pixel size sets the window
	 * size and every derived dimension.
	 */
	public static final String popup_bg = "player_info_bg";
	
	// custom player image:
	private Bitmap defaultPlayerImage = null;
	private Bitmap bmpPlayerImage;
	
	private Handler mHandler;
	private PlayerInfoData playerInfoData;

    /**
     * The context is cast to Activity, so it must be one; its resources are used for scaling star
     * and coin images.
     */
    public PlayerInfoDialog( Context context, PlayerInfoData pid ) {
        super( context , R.style.CustomDialog );
        this.activity = (Activity)context;
        this.db = AppManager.getInstance().getDB();
        // Runs before mHandler is assigned, which is fine because onCreate never posts messages.
        this.onCreate();
        // The no-argument Handler binds to the looper of the constructing thread, so every message
        // below runs on that thread whatever thread sent it.
        mHandler = new Handler() {
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case MSG_SET_INFO:
            		// A null payload leaves the dialog unchanged and does not show it.
            		playerInfoData = (PlayerInfoData) msg.obj;
            		if (playerInfoData != null) {
	            		setPlayerImage();
	            		setName(playerInfoData.name);
	            		setBalance(playerInfoData.balance); 
	            		setPlayerRank(playerInfoData.rank, playerInfoData.rankPercentage);
	            		setExperience(playerInfoData.experience);
	            		setGamesWon(playerInfoData.gamesWon, playerInfoData.gamesWinPrecent);
	                    // Posts another message rather than showing directly, so the show runs
	                    // only after all fields above are filled.
	                    setVisible( true );
            		}
        			break;
        		case MSG_SET_IMAGE:
        			playerImage.setImageBitmap(bmpPlayerImage);
        			break;
				case MSG_SET_ON_CREATE:
					// Rebuilds the views after dismiss, which also recreates defaultPlayerImage
					// since dismiss recycled the old one.
					onCreate();
					break;
				case MSG_SET_VISIBLE:
					executeVisible((Boolean) msg.obj);
					break;
        		}
        	   
            }
        };
    }
    
    /**
     * Order matters: renderBackground must run first because it sets popupWidth and popupHeight
     * and, through setParameters, every size the later render methods read.
     */
    private void onCreate() {
    	setContentView( com.telletia.infra.R.layout.player_info_layout );
    	bmp = BmpResourceManager.getInstance();
    	this.playerImage 	= (ImageView)findViewById( com.telletia.infra.R.id.PlayerImage );
    	this.starBg 		= (ImageView)findViewById( com.telletia.infra.R.id.RankBarStarBg );
    	this.starImage 		= (ImageView)findViewById( com.telletia.infra.R.id.RankBarStar );
    	this.experience 	= (TextView)findViewById( com.telletia.infra.R.id.PlayerXP  );
    	this.coinImage 		= (ImageView)findViewById( com.telletia.infra.R.id.IconGold );
    	this.playerGold 	= (TextView)findViewById( com.telletia.infra.R.id.PlayerCredit );
    	this.playerName 	= (TextView)findViewById( com.telletia.infra.R.id.PlayerName );
    	this.playerlevelText = (TextView)findViewById( com.telletia.infra.R.id.PlayerLevelText );
    	this.playerLevelValue = (TextView)findViewById( com.telletia.infra.R.id.PlayerLevelValue );
    	this.gamesWonText = (TextView)findViewById( com.telletia.infra.R.id.GamesWonText );
    	this.gamesWonValue = (TextView)findViewById( com.telletia.infra.R.id.GamesWonValue );
    	renderBackground();
    	renderPlayerImage();
    	renderPlayerName();
    	renderPlayerRank();
    	renderPlayerGold();
    	renderPlayerLevel();
    	renderGamesWon();
    	renderCloseButton();
    }
    
    /*
     * Dialog Visibility
     */
    
    public void show() {
    	super.show();
    	isShowing = true;
    }
    
    public void hide() {
    	super.hide();
    	isShowing = false;
    }
    
    public boolean isShowing() {
    	return isShowing;
    }
    
    /**
     * Acts only when the request differs from the flag, so repeated setVisible(true) calls do not
     * show twice.
     */
    private void executeVisible(boolean isVisible) {
    	if (isVisible != isShowing()) {
    		if (!isVisible) {
    			hide();
    		}
    		else {
    			show();
    		}
    	}
    }
    
    @Override
    public boolean onKeyDown( int keyCode , KeyEvent event ) {
        // Back while showing hides at once and also queues a hide; when that message runs,
        // isShowing is already false, so executeVisible does nothing.
        if (  event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShowing == true ) {
        	setVisible(false);
        	hide();
        }
        return super.onKeyDown( keyCode , event );
    }

    /**
     * Safe to call from any thread; the change happens later on the handler's thread through
     * executeVisible.
     */
    public void setVisible( boolean isVisible ) {
    	 Message.obtain(mHandler, MSG_SET_VISIBLE, Boolean.valueOf(isVisible)).sendToTarget();
    }
    
    
    /*
     * UI COMPONENTS
     */
    private void setName(String name) {
    
        this.playerName.setText(name);
       
    }
    
    private void setPlayerImage() {
        // Takes the account image from the stored data first; only if that yields nothing or the
        // default picture does it fall back to the player's image URL.
        this.bmpPlayerImage = AppManager.getInstance().getDB().getAccountImage(null); 
	
	if ((bmpPlayerImage == null || bmpPlayerImage == defaultPlayerImage) && playerInfoData!=null) {
	    this.bmpPlayerImage = defaultPlayerImage; 
	    // Returns at once with either a ready bitmap or the default picture; a later
	    // onGettingBitmap callback may still replace it.
	    bmpPlayerImage = getImageFromUrlBitmapFactory(playerInfoData.imageUrl,EXTRA_PLAYER_IMAGE);
	}
	playerImage.setImageBitmap(bmpPlayerImage);
    }
    
    private void setBalance(long balance) {
    	// Balance and the other counts go through AppUtils.getNumberDividerFormat before display.
    	this.playerGold.setText(AppUtils.getNumberDividerFormat(balance));
    }
    
    private void setGamesWon(int gamesWon, int winPercentage) {
    	
    	String wonStr = AppUtils.getNumberDividerFormat(gamesWon);
    
    	this.gamesWonValue.setText(wonStr);
	
    }
    
    private void setExperience(int xp) {
    	this.experience.setText(AppUtils.getNumberDividerFormat(xp));
    }
    
    /**
     * Example: rank 7 gives bg = 6 / 5 = 1 (rank_bg_2) and star = 6 % 5 = 1 (rank_star_2). Rank 0
     * or below leaves the views unchanged; rank 41 or above gives bg 8 or more, past the end of
     * starBgs, and throws ArrayIndexOutOfBoundsException.
     */
    private void setPlayerRank(int rank, int percentage) {
        if ( rank > 0 ) {
            int bg = ( rank - 1 ) / this.RANKS_PER_STAR;
            Drawable scaledStarBg = AppUtils.scaleImage(activity.getResources(), starBgs[bg], starWidth, starHeight);
            this.starBg.setBackgroundDrawable(scaledStarBg);
            int star = ( rank -1 ) % this.RANKS_PER_STAR;
            Drawable scaledStarImg = AppUtils.scaleImage(activity.getResources(), starImages[star], starWidth, starHeight);
            this.starImage.setBackgroundDrawable(scaledStarImg);
            // A percentage of zero or more shows as "7 (45%)"; a negative one shows just "7".
            this.playerLevelValue.setText( percentage >= 0 ? ( rank + " (" + percentage + "%)" ) : "" + rank );
        }
    }
    
    /**
     * Only posts the data; the views update when the handler runs MSG_SET_INFO, on the thread that
     * built the dialog.
     */
    public void setPlayerInfo(PlayerInfoData pid) {
    	Message.obtain( mHandler, MSG_SET_INFO , pid ).sendToTarget();
    }
    
    @Override
    public void dismiss() {
	super.dismiss();
	// The rebuild posted next creates a fresh default picture, so the recycled one is not drawn
	// again.
	if (defaultPlayerImage != null && !defaultPlayerImage.isRecycled()) defaultPlayerImage.recycle();
	mHandler.sendEmptyMessage(MSG_SET_ON_CREATE);
	// Clearing the data makes onGettingBitmap ignore any image request still in flight for this
	// player.
	this.playerInfoData = null;
	isShowing = false;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	/**
	 * Relative URLs are requested with DownloadMode.SAVE_DB, others with DownloadMode.NONE. The
	 * player id is attached under the given extra key so the callback can be matched, and
	 * playerInfoData must not be null here. A null result for a player image becomes the default
	 * picture.
	 */
	private Bitmap getImageFromUrlBitmapFactory(String url, String extra) {
		BitmapFactoryBundle message = new BitmapFactoryBundle(url, this, isRelativeUrl(url)? DownloadMode.SAVE_DB : DownloadMode.NONE );
		message.addExtra(extra, playerInfoData.id);
		Bitmap image = UrlBitmapFactory.getInstance().createBitmap(message);
		if (image == null && extra.equals(EXTRA_PLAYER_IMAGE)) {
			image = defaultPlayerImage;
		}
		return image;
	}
	
	@Override
	public void onGettingBitmap(BitmapFactoryBundle message) {
		// Ignores callbacks after dismiss or for a player other than the one now shown, so a slow
		// download cannot overwrite a newer player's picture.
		if ( playerInfoData != null && message.getExtra(PlayerInfoDialog.EXTRA_PLAYER_IMAGE) != null
				&& message.getExtra(PlayerInfoDialog.EXTRA_PLAYER_IMAGE).equals(playerInfoData.id)) {
	    this.bmpPlayerImage = message.outBitmap;
	    // The bitmap is stored here but set on the view from the handler thread.
	    mHandler.sendEmptyMessage(MSG_SET_IMAGE);
		}
	}

	@Override
	public void onBitmapFactoryError(String error, BitmapFactoryBundle message) {
	}
	
	
	
	// RENDERING:
	
	private void renderBackground() { 
		BitmapDrawable bg = bmp.getResBitmapDrawable(popup_bg, false);
		// The background's own pixel size becomes the dialog's size, so every fraction used later
		// is relative to this bitmap.
		popupWidth = bg.getBitmap().getWidth();
		popupHeight = bg.getBitmap().getHeight();
		RelativeLayout layout = (RelativeLayout)findViewById(com.telletia.infra.R.id.PlayerInfo);
		layout.setBackgroundDrawable(bg);
		getWindow().setLayout(popupWidth, popupHeight);
		setParameters();
	}
	
	/**
	 * Example: popupHeight 400 gives playerImageSize 140, starWidth (int)(39.2) = 39 and coinWidth
	 * 42; the star and coin heights keep their drawables' aspect ratios.
	 */
	private void setParameters() {
		playerImageSize = (int)(popupHeight * 0.35f);
		starWidth = (int)(playerImageSize * 0.28f);
		starHeight = AppUtils.getSizeWithAspectRatio(activity.getResources(), false, starImages[0], starWidth);
		coinWidth = (int)(playerImageSize* 0.3f);
		coinHeight = AppUtils.getSizeWithAspectRatio(activity.getResources(), false, com.telletia.infra.R.drawable.coin, coinWidth);
		experienceTextWidth = (int)(popupWidth * 0.35f);
		
		
	}
	
	private void renderPlayerImage() {
		int playerImageOffsetX = (int)(popupWidth * 0.1f);
		int playerImageOffsetY = (int)(popupHeight * 0.1f);
		LayoutParams params = new LayoutParams(playerImageSize, playerImageSize);
		params.setMargins(playerImageOffsetX, playerImageOffsetY, 0, 0);
		playerImage.setLayoutParams(params);
		playerImage.setScaleType(ScaleType.CENTER_CROP);
		// The silhouette is decoded at full size, resized to a playerImageSize square and the
		// decoded original recycled.
		Bitmap origBitmap = BitmapFactory.decodeResource(getContext().getResources(), com.telletia.infra.R.drawable.silhouette_big);
		defaultPlayerImage  = BmpResourceManager.resizeBitmap(origBitmap, playerImageSize, playerImageSize, KeepRatio.NONE);
		origBitmap.recycle();
	}
	
	private void renderPlayerRank() {
		int starImageOffsetX = (int)(popupWidth * 0.4f);
		int starImageOffsetY = (int)(popupHeight * 0.213f);
		
		int xpTextOffsetX = (int)(popupWidth * 0.485f);
		int xpTextOffsetY = (int)(popupHeight * 0.205f);
		
		// The star and its background share one params object, so they are drawn stacked at the
		// same spot.
		LayoutParams params = new LayoutParams(starWidth, starHeight);
		params.setMargins(starImageOffsetX, starImageOffsetY, 0, 0);
		starImage.setLayoutParams(params);
		starBg.setLayoutParams(params);
		
		// The experience line is starWidth tall with text at 85% of that height, so it lines up
		// with the star beside it.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, starWidth);
		params.setMargins(xpTextOffsetX, xpTextOffsetY, 0, 0);
		experience.setLayoutParams(params);
		experience.setTextSize(TypedValue.COMPLEX_UNIT_PX, starWidth * 0.85f);
		experience.setTextColor(Color.BLACK);
		experience.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
	
	private void renderPlayerGold() {
		int coinImageOffsetX = (int)(popupWidth * 0.4f);
		int coinImageOffsetY = (int)(popupHeight * 0.32f);
		
		int goldTextOffsetX = (int)(popupWidth * 0.485f);
		int goldTextOffsetY = (int)(popupHeight * 0.325f);
		
		LayoutParams params = new LayoutParams(coinWidth, coinHeight);
		params.setMargins(coinImageOffsetX, coinImageOffsetY, 0,0);
		coinImage.setLayoutParams(params);
		if(coinImage != null)
		{	
			Drawable scaledCoinImg = AppUtils.scaleImage(activity.getResources(), com.telletia.infra.R.drawable.coin, coinWidth, coinHeight);
			coinImage.setBackgroundDrawable(scaledCoinImg);
	        			
		}
	    	
		
		// The gold text uses the same size rule as the experience text, from starWidth, so the two
		// lines match.
		params = new LayoutParams(LayoutParams.MATCH_PARENT, coinWidth);
		params.setMargins(goldTextOffsetX, goldTextOffsetY, 0, 0);
		playerGold.setLayoutParams(params);
		playerGold.setTextSize(TypedValue.COMPLEX_UNIT_PX, starWidth * 0.85f);
		playerGold.setTextColor(Color.BLACK);
		playerGold.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}
	
	private void renderPlayerName() {
		int nameWidth = (int)(popupWidth * 0.43f);
		int textHeight = (int)(starWidth * 0.9f);
		int nameOffsetX = (int)(popupWidth * 0.4f);
		int nameOffsetY = (int)(popupHeight * 0.07f);
		
		// The name box is two text heights tall; horizontal scrolling with a fading edge keeps a
		// long name on one line.
		LayoutParams params = new LayoutParams(nameWidth, textHeight *2);
		params.setMargins(nameOffsetX, nameOffsetY, 0, 0);
		playerName.setLayoutParams(params);
		playerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		playerName.setTextColor(Color.BLACK);
		playerName.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		playerName.setHorizontallyScrolling(true);
		playerName.setHorizontalFadingEdgeEnabled(true);
	}
	
	private void renderPlayerLevel() {
		int textHeight = (int)(starWidth * 0.9f);
		int playerLevelOffsetX = (int)(popupWidth * 0.1f);
		int playerLevelOffsetY = (int)(popupHeight * 0.5f);
		int valueWidth = (int)(popupWidth * 0.43f);
		int playerLevelValueOffsetX = (int)(popupWidth * 0.5f);
		
		// Text:
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(textHeight * 1.5f));
		params.setMargins(playerLevelOffsetX, playerLevelOffsetY, 0, 0);
		playerlevelText.setLayoutParams(params);
		playerlevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		playerlevelText.setTextColor(Color.BLACK);
		playerlevelText.setTypeface(Typeface.SANS_SERIF);
		// The label comes from the stored translations under the key "LEVEL".
		playerlevelText.setText(AppManager.getInstance().getDB().getTranslation("LEVEL"));
		
		// Value:
		params = new LayoutParams(valueWidth, (int)(textHeight * 1.5f));
		// The value shares the label's top edge and starts halfway across the popup.
		params.addRule(RelativeLayout.ALIGN_TOP, com.telletia.infra.R.id.PlayerLevelText);
		params.setMargins(playerLevelValueOffsetX, 0, 0, 0);
		playerLevelValue.setLayoutParams(params);
		playerLevelValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		playerLevelValue.setTextColor(Color.BLACK);
		playerLevelValue.setTypeface(Typeface.SANS_SERIF);
	}
	
	private void renderGamesWon() {
		int valueWidth = (int)(popupWidth * 0.43f);
		int textHeight = (int)(starWidth * 0.9f);
		
		// Text:
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(textHeight * 1.5f));
		// Placed below the level label and aligned to its left edge, so it moves with that label.
		params.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.PlayerLevelText);
		params.addRule(RelativeLayout.ALIGN_LEFT, com.telletia.infra.R.id.PlayerLevelText);
		gamesWonText.setLayoutParams(params);
		gamesWonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		gamesWonText.setTextColor(Color.BLACK);
		gamesWonText.setTypeface(Typeface.SANS_SERIF);
		// Label built from two translation keys joined by a space.
		gamesWonText.setText(AppManager.getInstance().getDB().getTranslation("SPINS") + " " + AppManager.getInstance().getDB().getTranslation("WON"));
		
		// Value:
		params = new LayoutParams(valueWidth, (int)(textHeight * 1.5f));
		// Follows the level value the same way, keeping both value texts in one column.
		params.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.PlayerLevelValue);
		params.addRule(RelativeLayout.ALIGN_LEFT, com.telletia.infra.R.id.PlayerLevelValue);
		gamesWonValue.setLayoutParams(params);
		gamesWonValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		gamesWonValue.setTextColor(Color.BLACK);
		gamesWonValue.setTypeface(Typeface.SANS_SERIF);
	}
	
	private void renderCloseButton() {
		this.closeBtn = (Button)findViewById(com.telletia.infra.R.id.closeDialogBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides rather than dismisses, so the views, default picture and player data are
				// kept for the next show.
				PlayerInfoDialog.this.hide();
				}
		});
	}
}
