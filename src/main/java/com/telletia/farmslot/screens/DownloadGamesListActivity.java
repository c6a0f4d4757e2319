/*
 * Shows a scrollable list of games offered for download, taking the stored entries whose isExists
 * flag is false and giving each one a row with an icon, a description and a button that opens the
 * game's download link. The inner adapter builds the rows and keeps a table from icon URL to
 * bitmap. A row whose icon is not in the table shows the bundled stub and asks UrlBitmapFactory
 * for the image. The adapter's callback stores the result and sends a refresh message to the
 * handler, which redraws the list. Every size is a fraction of the screen size that scale() reads,
 * and onDestroy recycles the downloaded icons.
 */
package com.telletia.farmslot.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.PlayerInfoTitle;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;
import com.telletia.infra.R;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DownloadGamesListActivity extends ApplicationActivity
{

	/**
	 * Only message code that MyHandler handles; onGettingBitmap sends it after each icon result so
	 * the list redraws.
	 */
	protected static final int MSG_REFRESH_LIST = 0;
	public static final String btn_default = "big_menu_btn";
    public static final String btn_clicked = "big_menu_btn_clicked";

	/**
	 * Backing list for the adapter: getCount and getView read it directly, so it must hold the
	 * rows before the adapter is asked to draw.
	 */
	private Vector<DownloadGameData> data;
	RowAdapter rowAdapter;

	private PlayerInfoTitle header;
	private Context mContext;
	private Handler mHandler;
	TextView titleView, emptyListText;
	private int screenHeight;
	private int screenWidth;


	View.OnClickListener backBtnListener;
	View.OnClickListener settingsBtnListener;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// Created before the adapter because RowAdapter.getCount reads data.size() as soon as the
		// ListView asks for it.
		data = new Vector<DownloadGameData>();
		findViewById(R.id.MainLayout).setBackgroundDrawable(AppManager.getMenuBg());

		DataStoredManager db = AppManager.getInstance().getDB();

		titleView = (TextView) findViewById(R.id.Title);
		titleView.setText("TELLETIA GAMES");

		emptyListText = (TextView) findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));

		// Set header button listeners
		setHeaderBtns();

		// Get and Set player info
		header = new PlayerInfoTitle(this, this, backBtnListener, settingsBtnListener);
		header.setPlayerInfo(getResources());

		// The adapter must exist before setOptions, which ends with
		// rowAdapter.notifyDataSetChanged().
		rowAdapter = new RowAdapter(this);

		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(rowAdapter);
		list.setEmptyView(emptyListText);

		// Init the message handler for the thread that downloads the images
		mHandler = new MyHandler();

		// Fills the list from the stored game entries; until rows arrive, the empty view shows the
		// LOADING_LIST text.
		setOptions(db.getDownloadGames());

		// Runs last because scale() sizes titleView and emptyListText, which were looked up above,
		// and stores the screen size that getView uses for every row.
		scale();
	}

	@Override
	protected void initContentView()
	{
		setContentView(com.telletia.infra.R.layout.more_games_layout);
	}

	private void scale()
	{
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		screenHeight = bmp.getScreenHeight();
		screenWidth = bmp.getScreenWidth();

		double textScale = 0.05;
		// Sized in px, like the other texts on this screen. A 720 px wide screen gives 36 px.
		emptyListText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenWidth * textScale));
		renderTitle();
		renderList();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the icon bitmaps once the screen is gone, so the adapter must not draw rows after
		// this.
		clearBitmapData();
	}

	private void setHeaderBtns()
	{
		settingsBtnListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onSettings();
			}
		};

		backBtnListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logs a Back statistics event tagged with the runtime class name, then hands
				// navigation to the base activity's onBack.
				AppGenManager.getInstance().statsEvent(null, "Back", "Screen=" + mActivity.getClass().getSimpleName());
				mActivity.onBack();
			}
		};
	}

	private void onSettings()
	{
		AppManager.moveToSettingsMenu(this, this, false, null);
	}

	/**
	 * Null or empty input clears the list; any other input is appended to the existing entries
	 * without clearing them first.
	 */
	private void setOptions(DownloadGameData[] downloadGameDatas)
	{
		if (downloadGameDatas == null || downloadGameDatas.length == 0)
		{
			data.clear();
		}
		else
		{
			for (DownloadGameData dgd : downloadGameDatas)
			{
				// Entries flagged isExists are skipped, so only games with the flag unset get a
				// row.
				if (!dgd.isExists)
				{
					data.add(dgd);
				}
			}
		}
		rowAdapter.notifyDataSetChanged();
	}

	private void clearBitmapData()
	{
		if (data != null)
		{
			// recycle the downloaded icons, keeping the shared stub image
			Bitmap tmpbmp;
			// The table's values include the stub for URLs still pending or failed, which is why
			// each value is compared with stubImage before recycling.
			for (Enumeration<Bitmap> i = rowAdapter.iconHttpRequest.elements(); i
					.hasMoreElements();)
			{
				tmpbmp = i.nextElement();
				if (tmpbmp != rowAdapter.stubImage)
				{
					tmpbmp.recycle();
				}
			}
		}
	}

	private void renderList()
	{
		// layout the ListView
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listParams.addRule(RelativeLayout.BELOW, R.id.Title);
		findViewById(android.R.id.list).setLayoutParams(listParams);
	}

	private void renderTitle()
	{
		// layout the title
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleParams.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.UpperBar);
		titleView.setTextColor(Color.WHITE);
		float textScale = 0.04f;

		// For a 1280 px high screen: 1280 * 0.04 = 51.2, so 51 px text and a bottom margin of
		// (int)(51 * 0.6) = 30 px.
		int textSize = (int) (screenHeight * textScale);

		float textMargin = 0.6f;
		titleParams.setMargins(0, 0, 0, (int) (textSize * textMargin));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		titleView.setLayoutParams(titleParams);
	}

	private void renderActionBtn(Button actionButton)
	{
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		BitmapDrawable buttonDefault = bmp.getResBitmapDrawable(btn_default, true);
		BitmapDrawable buttonClicked = bmp.getResBitmapDrawable(btn_clicked, true);

		float scaledWidth = 0.9f;
		int buttonWidth = (int) (screenWidth * scaledWidth);
		// The button is 90% of the screen width and its height follows the stub bitmap's aspect
		// ratio; on a 720 px wide screen the width is 648 px.
		int buttonHeight = AppUtils.getSizeWithAspectRatio(false, buttonDefault.getBitmap(),
				buttonWidth);

		// set layout
		RelativeLayout.LayoutParams actionBtnParams = new RelativeLayout.LayoutParams(buttonWidth,
				buttonHeight);
		float topMargin = 0.3f;
		actionBtnParams.setMargins(0, (int) (buttonHeight * topMargin), 0, 0);
		actionBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		actionBtnParams.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.GameDescriptions);
		actionButton.setLayoutParams(actionBtnParams);

		StateListDrawable backBtnDrawables = new StateListDrawable();
		// set the drawables
		backBtnDrawables.addState(new int[] { android.R.attr.state_pressed }, buttonClicked);
		// The empty state set matches any state, so it must be added after the pressed state or
		// the pressed image would never be chosen.
		backBtnDrawables.addState(new int[] {}, buttonDefault);
		actionButton.setBackgroundDrawable(backBtnDrawables);
		// set layout
		actionButton.setTypeface(Typeface.SANS_SERIF);
		float buttonTextScale = 0.5f;
		// The label is half the button height, so it scales together with the button.
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight
				* buttonTextScale);

		// set text properties
		actionButton.setTextColor(getResources().getColor(
				com.telletia.infra.R.color.MenuBtnTextColor));
	}

	private void renderGameIcon(View retView, RowAdapter rowAdapter, DownloadGameData dgd)
	{
		float iconSizeRatio = .1f;
		// On a 720 px wide screen the icon is 72 px square, with a right margin of (int)(72 * 0.2)
		// = 14 px.
		int iconSize = (int) (screenWidth * iconSizeRatio);
		ImageView checkImg = (ImageView) retView.findViewById(com.telletia.infra.R.id.GameIcon);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);

		checkImg.setScaleType(ScaleType.CENTER_CROP);
		float marginScale = 0.2f;
		params.setMargins(0, 0, (int) (iconSize * marginScale), 0);

		checkImg.setLayoutParams(params);

		Bitmap image = rowAdapter.iconHttpRequest.get(dgd.iconUrl);

		// Three cases: no entry starts a download with the stub as placeholder, the stub shows
		// while a download is pending or has failed, and a stored bitmap is shown as is.
		if (image == null || image == rowAdapter.stubImage)
		{
			if (!rowAdapter.iconHttpRequest.containsKey(dgd.iconUrl))
			{
				// The stub goes into the table before the request starts, so later getView calls
				// for this URL find the key and do not start a second download.
				rowAdapter.iconHttpRequest.put(dgd.iconUrl, rowAdapter.stubImage);
				checkImg.setImageBitmap(rowAdapter.stubImage);
				BitmapFactoryBundle message = new BitmapFactoryBundle(
						dgd.iconUrl, rowAdapter, DownloadMode.NONE);
				UrlBitmapFactory.getInstance().createBitmap(message);
			}
			else
			{
				checkImg.setImageBitmap(rowAdapter.stubImage);
			}
		}
		else
		{
			checkImg.setImageBitmap(image);
		}
	}

	private void renderGameText(View retView, DownloadGameData dgd)
	{
		double textSize = 0.03;
		int intTextSize = (int) (screenHeight * textSize);

		// Construct the description of the game and its size
		TextView gameDesc = (TextView) retView
				.findViewById(com.telletia.infra.R.id.GameDescriptions);
		gameDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, intTextSize);
		gameDesc.setTextColor(Color.WHITE);
		gameDesc.setText(dgd.description);
	}

	public class RowAdapter extends BaseAdapter implements UrlBitmapFactoryListener
	{
		private LayoutInflater mInflater;
		/**
		 * Keyed by icon URL; a value is either the shared stubImage or a downloaded bitmap.
		 */
		private Hashtable<String, Bitmap> iconHttpRequest = new Hashtable<String, Bitmap>();
		Bitmap stubImage = BitmapFactory.decodeResource(getResources(),
				com.telletia.infra.R.drawable.download_game_icon);

		public RowAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}

		public int getCount()
		{
			return data.size();
		}

		/**
		 * Returns the position itself, not the DownloadGameData at that position.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View retView;
			if (data != null && position < data.size())
			{
				final DownloadGameData dgd = data.get(position);
				// A new row is inflated on every call and convertView is never reused, so each
				// refresh rebuilds all visible rows from data and the icon table.
				retView = mInflater.inflate(com.telletia.infra.R.layout.more_game_row, null);
				View mainView = retView.findViewById(com.telletia.infra.R.id.ItemRow);
				// Padding is 5% of the width on each side and 2% of the height on top and bottom;
				// 720x1280 gives 36 px and 25 px.
				mainView.setPadding((int) (screenWidth * 0.05), (int) (screenHeight * 0.02),
						(int) (screenWidth * 0.05), (int) (screenHeight * 0.02));
				renderGameIcon(retView, rowAdapter, dgd);
				renderGameText(retView, dgd);

				// Set the Download button
				Button downloadBtn = (Button) retView
						.findViewById(com.telletia.infra.R.id.DownloadBtn);
				renderActionBtn(downloadBtn);

				downloadBtn.setText(AppManager.getInstance().getDB().getTranslation("DOWNLOAD")
						.toUpperCase());
				downloadBtn.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0)
					{
						AppManager.getInstance().statsEvent(mActivity, "DOWNLOAD_GAME",
								"Game=" + dgd.downloadLink);
						// Opens the download link with ACTION_VIEW; if no app handles it, the
						// exception is only logged and the screen stays as it was.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dgd.downloadLink));
						try
						{
							mActivity.startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
							MyLog.printException(this, e);
						}

					}
				});

			}
			else
			{
				// Positions outside data get a blank placeholder view.
				retView = new View(mContext);
			}

			return retView;
		}

		@Override
		public void onBitmapFactoryError(String errCode, BitmapFactoryBundle message)
		{

		}

		@Override
		public void onGettingBitmap(BitmapFactoryBundle message)
		{
			if (message.outBitmap != null)
			{
				// The request's data id is used as the table key, the same key that renderGameIcon
				// looks up with dgd.iconUrl.
				iconHttpRequest.put(message.getDataId(), message.outBitmap);
			}
			else
			{
				// A failed download keeps the stub for that URL, so later getView calls show the
				// stub and do not start a new request.
				iconHttpRequest.put(message.getDataId(), stubImage);
			}
			// The handler was created in onCreate, so the refresh runs on that thread's looper,
			// whatever thread delivers this callback.
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}

	private class MyHandler extends Handler
	{
		/**
		 * Redraws the list so that rows pick up icons the adapter has just stored.
		 */
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_REFRESH_LIST:
				rowAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
