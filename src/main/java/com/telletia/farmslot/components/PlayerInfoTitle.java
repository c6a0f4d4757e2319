/*
 * Builds and fills the player-info top bar of an activity: it inflates the UpperBar stub, looks up
 * the bar's views, sizes each piece from the screen width, and shows the nickname, balance,
 * experience, rank and an optional place read from AppManager's account store. Scaled drawables
 * and the sizes derived with them are held in static fields, so the first instance builds them and
 * later instances reuse them; star images are reset per instance. The constructor's render order
 * matters: the background sets the window sizes used by the frame, data area and rank bar, and the
 * coin sets the sizes used by the text fields. After construction, setPlayerInfo or setRanking can
 * be called again to refresh the data.
 */
package com.telletia.farmslot.components;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;

public class PlayerInfoTitle {

	private static Drawable topBarBg;
	private static Drawable backBtnDefault, backBtnClicked;
	private static Drawable settingsBtnDefault, settingsBtnClicked;
	private static StateListDrawable backBtnDrawables;
	private static StateListDrawable settingsBtnDrawables;
	private static Drawable frame;
	private static Drawable experienceFillImage, experienceBarEmpty;
	private static Drawable[] starDrawables, starBgsDrawables;
	private static Drawable coin;
	
	private static ClipDrawable barFiller;
	/**
	 * Pixel sizes shared by the render methods. The first four are set only while topBarBg is
	 * still null, so later instances keep the first instance's values.
	 */
	private static int bgWidth, bgHeight, newWindowWidth, newWindowHeight;
	/**
	 * coinWidth and coinHeight are recomputed on each renderGoldIcon call. starWidth is set only
	 * when a star background is scaled, and the star image reuses it.
	 */
	private static int coinHeight, coinWidth, dataAreaWidth, starWidth;

	private final int[] starImages = { 
		R.drawable.rank_star_1,
		R.drawable.rank_star_2,
		R.drawable.rank_star_3,
		R.drawable.rank_star_4,
		R.drawable.rank_star_5
	};
	
	/**
	 * Eight backgrounds, each covering RANKS_PER_STAR consecutive ranks, so ranks 1 to 40 map onto
	 * them.
	 */
	private final int[] starBgs = { R.drawable.rank_bg_1, R.drawable.rank_bg_2,
			R.drawable.rank_bg_3, R.drawable.rank_bg_4, R.drawable.rank_bg_5,
			R.drawable.rank_bg_6, R.drawable.rank_bg_7, R.drawable.rank_bg_8, };

	private int screenWidth;
	private final int RANKS_PER_STAR = 5;
	/**
	 * The visible window is 71% of the background image's width and 76.25% of the screen's width.
	 * For an 800 px screen the window is 610 px and the image is int(610 / 0.71) = 859 px.
	 */
	private final float WINDOW_WIDTH_PERCENTAGE_OF_IMAGE = 0.71f;
	private final float WINDOW_WIDTH_PERCENTAGE_OF_SCREEN = 0.7625f;

	View.OnClickListener mBackListener;
	View.OnClickListener mSettingsListener;
	ImageView barBG, playerImage, playerImageFrame, coinIcon, starImage,
			starBg;
	ImageView rankBarBg, rankBarFiller;
	RelativeLayout imageLayout, dataLayout;
	TextView playerName, playerPlace, playerCredit, playerXP;
	
	Button backBtn, settingsBtn;
	ViewStub inflatedTitleBar;

	public PlayerInfoTitle(Activity activity, IProtocolListener listener,
			View.OnClickListener backListener, View.OnClickListener settingsListener) {

		this.mBackListener = backListener;
		this.mSettingsListener = settingsListener;
		this.screenWidth = BmpResourceManager.getInstance().getScreenWidth();

		// A fresh instance has no stub yet, so the UpperBar stub is inflated here. The views
		// looked up below exist only after this inflation.
		if (this.inflatedTitleBar == null) {
			this.inflatedTitleBar = (ViewStub) activity.findViewById(R.id.UpperBar);
			inflatedTitleBar.inflate();
		}
		
		this.barBG = (ImageView) activity.findViewById(R.id.PlayerInfoTitleBg);
		this.backBtn = (Button) activity.findViewById(com.telletia.infra.R.id.BackBtnTop);
		this.settingsBtn = (Button) activity.findViewById(R.id.SettingsBtnTop);
		this.imageLayout = (RelativeLayout) activity.findViewById(R.id.PlayerFramedImage);
		this.playerImageFrame = (ImageView) activity.findViewById(R.id.PlayerImageFrame);
		this.playerImage = (ImageView) activity.findViewById(R.id.PlayerImage);
		this.dataLayout = (RelativeLayout) activity.findViewById(R.id.PlayerDataArea);
		this.coinIcon = (ImageView) activity.findViewById(R.id.IconGold);
		this.playerName = (TextView) activity.findViewById(R.id.PlayerName);
		this.playerCredit = (TextView) activity.findViewById(R.id.PlayerCredit);
		this.playerPlace = (TextView) activity.findViewById(R.id.PlayerPlace);
		this.playerXP = (TextView) activity.findViewById(R.id.PlayerXP);
		this.rankBarBg = (ImageView) activity.findViewById(R.id.RankBarBg);
		this.rankBarFiller = (ImageView) activity.findViewById(R.id.RankBarFiller);
		this.starBg = (ImageView) activity.findViewById(R.id.RankBarStarBg);
		this.starImage = (ImageView) activity.findViewById(R.id.RankBarStar);

		// These arrays are replaced on every construction, so star drawables are scaled again for
		// each new instance, unlike the other static drawables.
		starDrawables = new Drawable[starImages.length];
		starBgsDrawables = new Drawable[starBgs.length];
		for (int i=0; i<starDrawables.length; i++) {
			starDrawables[i] = null;
			starBgsDrawables[i] = null;
		}
			
		Resources res = activity.getResources();

		// Each step reads static sizes written by an earlier one. renderTopBarBackground gives
		// newWindowWidth and newWindowHeight, renderPlayerImage gives dataAreaWidth for
		// setDataLayout, and renderGoldIcon gives coinWidth and coinHeight for the four text
		// renderers.
		renderTopBarBackground(res);
		renderBackBtn(res);
		renderSettingsBtn(res);
		renderPlayerImage(res);
		setDataLayout(res);
		renderGoldIcon(res); // coin should be rendered before player name is rendered
		renderPlayerName(res);
		renderPlayerCredit(res);
		renderPlayerPlace(res);
		renderPlayerXP(res);
		setPlayerInfo(res);
	}

	/**
	 * Passing -1 means no place: the XP line is shown instead of the place line.
	 */
	public void setPlayerInfo(Resources res) {
		setPlayerInfo(-1, res);
	}
	
	/**
	 * ranking here is a leaderboard place. A value of 0 or above shows "#place PLACE" and hides
	 * the XP line. In that branch the XP text is left as it was.
	 */
	public void setPlayerInfo(int ranking, Resources res) {
		setPlayerImage(res);

		DataStoredManager db = AppManager.getInstance().getDB();

		this.playerName.setText(db.getAccountNickName());
		this.playerCredit.setText(AppUtils.getNumberDividerFormat(db
				.getAccountBalance()));
		
		int experience = db.getAccountExperience();
		int rank = db.getAccountRank();
		
		long rankUnit = db.getAccountLowerBound();
		long rankCeiling = db.getAccountUppwerBound();
		
		// The account rank, not the place, selects the star and background. The experience bounds
		// set how full the bar is.
		this.setRanking(rank, experience, rankUnit, rankCeiling, res);
		
		if (ranking >= 0) {
			playerPlace.setText("#" + ranking + " "+AppManager.getInstance().getDB().getTranslation("PLACE"));
			showPlayerPlace();
		} else {
			this.playerXP.setText(AppManager.getInstance().getDB().getTranslation("XP") + ": " + AppUtils.getNumberDividerFormat(experience));
			hidePlayerPlace();
		}
	}
	
	/**
	 * Takes the fill fraction of experience between the two bounds. For xp 150 between 100 and 300
	 * it is 50 / 200 = 0.25, which sets ClipDrawable level 2500 of 10000. If the bounds are equal,
	 * the float division gives infinity or NaN rather than throwing, and the int cast turns these
	 * into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
	 */
	public void setRanking(int ranking, int xp, long rankUnit, long rankCeiling, Resources res) {

		final float progress = (float) (xp - rankUnit) / (rankCeiling - rankUnit);

		// barFiller is created in renderPlayerRankBar, so that runs first.
		renderPlayerRankBar(ranking, res);

		if (barFiller != null) {
			
			if (this.rankBarFiller != null) {

				barFiller.setLevel((int) (10000 * progress));

				this.rankBarFiller.setBackgroundDrawable(barFiller);

			}
		}

	}

	/**
	 * Uses the stored account image for the saved URL. If none is returned, it falls back to the
	 * bundled silhouette, so the image view is never left without a bitmap.
	 */
	private void setPlayerImage(Resources res) {

		DataStoredManager db = AppManager.getInstance().getDB();
		Bitmap b = db.getAccountImage(db.getAccountImageUrl());
		if (b == null) {
			b = BitmapFactory.decodeResource(res,
					R.drawable.silhouette_small);
			MyLog.printLog(this, "no player image loaded. using default");
		} else {
			MyLog.printLog(this, "player image loaded OK");
		}

		setPlayerImage(b);
	}

	private void setPlayerImage(final Bitmap image) {
		this.playerImage.setImageBitmap(image);
	}

	/**
	 * Runs only on the first construction per process. For an 800 px screen, the window is 610 px
	 * wide and the background 859 px wide. If the background is 200 px high, the window height is
	 * int(200 * 0.81) = 162.
	 */
	private void renderTopBarBackground(Resources res) {
		if (topBarBg == null) {

			newWindowWidth = (int) (WINDOW_WIDTH_PERCENTAGE_OF_SCREEN * this.screenWidth);
			bgWidth = (int) (newWindowWidth / WINDOW_WIDTH_PERCENTAGE_OF_IMAGE);
			bgHeight = AppUtils.getSizeWithAspectRatio(res, false,
					R.drawable.header_player_info_bg, bgWidth);
			newWindowHeight = (int) (bgHeight * 0.81f);

			topBarBg = AppUtils.scaleImage(res,
					R.drawable.header_player_info_bg, bgWidth, bgHeight);
		}

		this.barBG.setImageDrawable(topBarBg);
	}

	/**
	 * The button is 12% of the screen width, with its height from AppUtils.getSizeWithAspectRatio
	 * for btn_back. The size is recomputed each time for the layout, but the drawables keep the
	 * first instance's scaling.
	 */
	private void renderBackBtn(Resources res) {

		int backBtnWidth = (int) (this.screenWidth * 0.12f);
		int backBtnHeight = AppUtils.getSizeWithAspectRatio(res, false,
				R.drawable.btn_back, backBtnWidth);

		if (backBtnDrawables == null) {
			backBtnDefault = AppUtils.scaleImage(res,
					R.drawable.btn_back, backBtnWidth,
					backBtnHeight);
			backBtnClicked = AppUtils.scaleImage(res,
					R.drawable.btn_back_pressed, backBtnWidth,
					backBtnHeight);

			// A StateListDrawable takes the first state that matches. The empty state set matches
			// any state, so it must be added after the pressed state, or the pressed image would
			// never show.
			backBtnDrawables = new StateListDrawable();
			backBtnDrawables.addState(
					new int[] { android.R.attr.state_pressed }, backBtnClicked);
			backBtnDrawables.addState(new int[] {}, backBtnDefault);

		}

		this.backBtn.setBackgroundDrawable(backBtnDrawables);

		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(
				backBtnWidth, backBtnHeight);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.backBtn.setLayoutParams(backBtnParams);

		this.backBtn.setOnClickListener(mBackListener);

	}

	/**
	 * The height is taken from btn_back's proportions, so both top buttons get the same size. The
	 * pressed and default states are ordered as in renderBackBtn.
	 */
	private void renderSettingsBtn(Resources res) {

		int settingsBtnWidth = (int) (this.screenWidth * 0.12f);
		int settingsBtnHeight = AppUtils.getSizeWithAspectRatio(res, false,
				R.drawable.btn_back, settingsBtnWidth);

		if (settingsBtnDrawables == null) {
			settingsBtnDefault = AppUtils.scaleImage(res,
					R.drawable.btn_settings, settingsBtnWidth,
					settingsBtnHeight);
			settingsBtnClicked = AppUtils.scaleImage(res,
					R.drawable.btn_settings_pressed, settingsBtnWidth,
					settingsBtnHeight);

			settingsBtnDrawables = new StateListDrawable();
			settingsBtnDrawables.addState(
					new int[] { android.R.attr.state_pressed },
					settingsBtnClicked);
			settingsBtnDrawables.addState(new int[] {}, settingsBtnDefault);

		}

		this.settingsBtn.setBackgroundDrawable(settingsBtnDrawables);

		RelativeLayout.LayoutParams settignsBtnParams = new RelativeLayout.LayoutParams(
				settingsBtnWidth, settingsBtnHeight);
		settignsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		settignsBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.settingsBtn.setLayoutParams(settignsBtnParams);

		this.settingsBtn.setOnClickListener(mSettingsListener);

	}
	
	/**
	 * The data area sits between the framed player image and the settings button. It is as tall as
	 * the window and takes the width left beside the frame, which renderPlayerImage must compute
	 * first.
	 */
	private void setDataLayout(Resources res) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				dataAreaWidth, newWindowHeight);

		params.addRule(RelativeLayout.LEFT_OF, R.id.SettingsBtnTop);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.PlayerFramedImage);
		
		this.dataLayout.setLayoutParams(params);
		
	}

	/**
	 * The frame is as tall as the window, and its width comes from the frame image. The player
	 * image is inset by 8.5% of the frame width on each side. For a 160 px frame, the padding is
	 * round(13.6) = 14 and the image is 132 px wide and 28 px shorter than the frame.
	 */
	private void renderPlayerImage(Resources res) {

		int frameHeight = newWindowHeight;
		int frameWidth = AppUtils.getSizeWithAspectRatio(res, true,
				R.drawable.topbar_player_frame, frameHeight);
		if (frame == null) {
			frame = AppUtils.scaleImage(res, R.drawable.topbar_player_frame,
					frameWidth, frameHeight);
		}

		playerImageFrame.setImageDrawable(frame);

		dataAreaWidth = newWindowWidth - frameWidth;
		
		final float imageRatio = 0.085f;
		int padding = Math.round(frameWidth * imageRatio);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				frameWidth, frameHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.RIGHT_OF, com.telletia.infra.R.id.BackBtnTop);

		this.imageLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				frameWidth - (2 * padding), frameHeight - (2 * padding));
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);

		this.playerImage.setLayoutParams(params1);

	}

	/**
	 * The coin is 8.95% of the window width. For a 610 px window it is int(54.595) = 54 px, with
	 * left padding int(8.1) = 8 and right padding int(2.7) = 2.
	 */
	private void renderGoldIcon(Resources res) {
		
		final float coinPaddingLeft = 0.15f;
		final float coinPaddingRight = 0.05f;
		
		coinWidth = (int) (newWindowWidth * 0.0895f);
		coinHeight = AppUtils.getSizeWithAspectRatio(res, false, R.drawable.coin, coinWidth);
		if (coin == null) {
			coin = AppUtils.scaleImage(res, R.drawable.coin, coinWidth, coinHeight);
		}
		
		coinIcon.setImageDrawable(coin);
		coinIcon.setPadding((int)(coinWidth * coinPaddingLeft), 0, (int)(coinWidth * coinPaddingRight), 0);
	}
	
	/**
	 * The font is 0.8 of the coin width in pixels, and the row is one coin high. The top margin
	 * coinHeight - coinWidth is zero for a square coin. Horizontal scrolling with a fading edge
	 * keeps long names on one line left of the coin.
	 */
	private void renderPlayerName(Resources res) {
		
		final float fontSize = coinWidth * 0.8f;
		
		RelativeLayout.LayoutParams playerNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, coinHeight);
		
		playerNameParams.setMargins(0, coinHeight - coinWidth, 0, 0);
		playerNameParams.addRule(RelativeLayout.LEFT_OF, R.id.IconGold);
		playerNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		playerName.setLayoutParams(playerNameParams);
		
		playerName.setGravity(Gravity.CENTER_VERTICAL);
		playerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		playerName.setTextColor(res.getColor(R.color.MenuBtnTextColor));;
		playerName.setTypeface(Typeface.SANS_SERIF);
		playerName.setHorizontallyScrolling(true);
		playerName.setHorizontalFadingEdgeEnabled(true);
	}
	
	/**
	 * Same sizing as the name, but placed right of the coin so the balance shares the coin's row.
	 */
	private void renderPlayerCredit(Resources res) {
		
		final float fontSize = coinWidth * 0.8f;
		
		RelativeLayout.LayoutParams playerCreditParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, coinHeight);
		
		playerCreditParams.addRule(RelativeLayout.RIGHT_OF, R.id.IconGold);
		playerCreditParams.setMargins(0, coinHeight - coinWidth, 0, 0);
		
		playerCredit.setGravity(Gravity.CENTER_VERTICAL);
		playerCredit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		playerCredit.setTextColor(res.getColor(R.color.MenuBtnTextColor));;
		playerCredit.setTypeface(Typeface.SANS_SERIF);
		playerCredit.setHorizontallyScrolling(true);
		playerCredit.setHorizontalFadingEdgeEnabled(true);
		playerCredit.setLayoutParams(playerCreditParams);
	}
	
	/**
	 * Placed under the balance, starting at the coin's left edge, with an indent of a quarter coin
	 * width. It alternates with the XP line through showPlayerPlace and hidePlayerPlace.
	 */
	private void renderPlayerPlace(Resources res) {

		final float fontSize = coinWidth * 0.8f;

		RelativeLayout.LayoutParams playerPlaceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, coinHeight);
		
		playerPlaceParams.addRule(RelativeLayout.BELOW, R.id.PlayerCredit);
		playerPlaceParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.IconGold);
		
		playerPlace.setGravity(Gravity.CENTER_VERTICAL);
		playerPlace.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		playerPlace.setTextColor(res.getColor(R.color.MenuBtnTextColor));;
		playerPlace.setTypeface(Typeface.SANS_SERIF);
		playerPlace.setPadding((int)(coinWidth * 0.25f), 0, 0, 0);
		playerPlace.setHorizontallyScrolling(true);
		playerPlace.setHorizontalFadingEdgeEnabled(true);
		playerPlace.setLayoutParams(playerPlaceParams);
		
	}

	/**
	 * Placed right of the rank bar and aligned with its top. It occupies the slot used when no
	 * place is shown.
	 */
	private void renderPlayerXP(Resources res) {
		
		final float fontSize = coinWidth * 0.8f;
		
		RelativeLayout.LayoutParams playerPlaceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, coinHeight);
		
		playerPlaceParams.addRule(RelativeLayout.RIGHT_OF, R.id.RankBarBg);
		playerPlaceParams.addRule(RelativeLayout.ALIGN_TOP, R.id.RankBarBg);
		
		playerXP.setGravity(Gravity.CENTER_VERTICAL);
		playerXP.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		playerXP.setTextColor(res.getColor(R.color.MenuBtnTextColor));;
		playerXP.setTypeface(Typeface.SANS_SERIF);
		playerXP.setPadding((int)(coinWidth * 0.25f), 0, 0, 0);
		playerXP.setHorizontallyScrolling(true);
		playerXP.setHorizontalFadingEdgeEnabled(true);
		playerXP.setLayoutParams(playerPlaceParams);
		
	}
	
	/**
	 * The bar is 45% of the window height. The filler is clipped from the left, so its level
	 * reveals the fill from left to right. The local bgWidth shadows the static field and leaves
	 * it unchanged.
	 */
	private void renderPlayerRankBar(int ranking, Resources res) {

		int height = (int)(newWindowHeight * 0.45f);
		int bgWidth = AppUtils.getSizeWithAspectRatio(res, true,
				R.drawable.experience_empty_bar, height);

		if (experienceBarEmpty == null) {
			experienceBarEmpty = AppUtils.scaleImage(res,
					R.drawable.experience_empty_bar, bgWidth, height);

			int fillerWidth = AppUtils.getSizeWithAspectRatio(res, true,
					R.drawable.experience_fill_bar, height);

			experienceFillImage = AppUtils.scaleImage(res,
					R.drawable.experience_fill_bar, fillerWidth, height);

			barFiller = new ClipDrawable(experienceFillImage, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			
		}
		
		rankBarBg.setBackgroundDrawable(experienceBarEmpty);

		// Integer division picks the background and the remainder picks the star. Rank 7 gives
		// background 1 and star 1, and rank 5 gives background 0 and star 4. For rank 0 or below,
		// Java's truncating division gives 0 and the remainder gives 0 or a negative value, so
		// both are clamped to 0.
		int bgIndex = (ranking - 1) / RANKS_PER_STAR;
		if (bgIndex<0)
			bgIndex=0;
		if (starBgsDrawables[bgIndex] == null) {
			
			starWidth = AppUtils.getSizeWithAspectRatio(res, true, starBgs[bgIndex], height);
			starBgsDrawables[bgIndex] = AppUtils.scaleImage(res, starBgs[bgIndex], starWidth, height);
			
		}
		
		this.starBg.setBackgroundDrawable(starBgsDrawables[bgIndex]);

		int starIndex = (ranking - 1) % RANKS_PER_STAR;
		if (starIndex<0)
			starIndex=0;
		if (starDrawables[starIndex] == null) {
			
			// The star is scaled to starWidth from the most recently scaled background, so it
			// matches that background's size.
			starDrawables[starIndex] = AppUtils.scaleImage(
					res, starImages[starIndex], starWidth, height);
			
		}
		
		this.starImage.setBackgroundDrawable(starDrawables[starIndex]);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps both views' space in the layout, so rules that refer to
	 * them still hold when either is hidden.
	 */
	public void showPlayerPlace() {
		playerPlace.setVisibility(View.VISIBLE);
		playerXP.setVisibility(View.INVISIBLE);
	}
	
	public void hidePlayerPlace() {
		playerPlace.setVisibility(View.INVISIBLE);
		playerXP.setVisibility(View.VISIBLE);
	}
	
} // Top Bar
