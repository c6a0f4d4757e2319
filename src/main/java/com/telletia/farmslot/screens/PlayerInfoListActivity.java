/*
 * Shows either a buddy list or a leaderboard, chosen by an intent extra, as up to three tabs of
 * player rows that are fetched from the game API one page at a time. Each resume clears the screen
 * and requests fresh lists. Responses arrive in dataObjectReceiver and are posted to a Handler, so
 * list updates run on the thread that created it in onCreate. The inner adapter holds the shared
 * state: category data keyed by list code, the ordered tab list, and a URL-keyed avatar bitmap
 * cache that is filled asynchronously and recycled when pages are replaced. A self-reposting
 * Runnable drives the title text, and stub rows carry previous and next page buttons.
 */
package com.telletia.farmslot.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.PlayerInfoTitle;
import com.telletia.farmslot.protocol.ApplicationAPI;
import com.telletia.farmslot.protocol.EnumWrapper;
import com.telletia.farmslot.protocol.dataobjects.BuddyUpdateData;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.protocol.dataobjects.PlayerInfoItemData;
import com.telletia.farmslot.protocol.dataobjects.PlayerInfoListCategoryData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class PlayerInfoListActivity extends ApplicationActivity {

	// ========================================================
	// Static fields
	// ========================================================
	private static final int LIST_CODE_ALL_BUDDIES = 1;
	/**
	 * Page size used for every request, the cap on rows copied from one category, and the step for
	 * the prev and next page buttons.
	 */
	public static final int MAX_ITEM_LIST_COUNT = 20;
	/**
	 * Caps the number of categories kept in currentPlayerInfoTabs, and so matches the three tab
	 * buttons wired in onCreate.
	 */
	public static final int MAX_TABS_COUNT = 3;

	/**
	 * Intent extra key read in onCreate. A missing extra gives 0, which matches neither mode, so
	 * reloadList then sends no request.
	 */
	public static final String TABS_SCREEN_MODE = "screenMode";
	public static final int SCREEN_MODE_BUDDIES = 1;
	public static final int SCREEN_MODE_LEADERS = 2;

	/**
	 * Message codes handled by MyHandler. Every screen change driven by network data goes through
	 * one of them.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_BUDDY_UPDATE = 2;
	protected static final int MSG_REFRESH_LIST = 3;
	protected static final int MSG_START_HEADER_SWITCH = 4;
	protected static final int MSG_STOP_HEADER_SWITCH = 5;
	protected static final int MSG_SWITCH_HEADER = 6;

	/**
	 * Delay in milliseconds between title-switch ticks. The task re-posts itself with this delay
	 * on every tick.
	 */
	private static final long MS_TO_SWITCH_NOTIFICATION = 1500;
	/**
	 * Resource names for the page button's normal and pressed backgrounds, looked up in
	 * renderActionBtn.
	 */
	public static final String btn_default = "button_input_screens";
	public static final String btn_clicked = "button_input_screens_pressed";
	
	// ========================================================
	// Fields
	// ========================================================
	private int currentTab;
	/**
	 * The header's player position is refreshed from the current tab's category in setCurrentTab.
	 * The index field currentTab above is shared with the adapter and the long-click menu rules.
	 */
	PlayerInfoTitle header;
	ListView listView;

	TextView emptyListText;
	ItemsAdapter playersInfoItemAdapter;

	private Button[] tabButtons;
	private int screenMode;

	private Handler mHandler;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Sends MSG_SWITCH_HEADER. The handler re-posts it each time, so the loop keeps running until
	 * dispose removes it.
	 */
	Runnable task;
    /**
     * Holds which title text is showing while switching is allowed, and is flipped on each tick.
     */
    boolean showNotice;
	/**
	 * Set and cleared by the START and STOP header messages. Ticks change the title only while it
	 * is true.
	 */
	boolean switchHeaderAllowed;

	// Rankings

	private final int RANKS_PER_STAR = 5;

	/**
	 * Indexed by (rank-1) % RANKS_PER_STAR, so exactly five entries are needed.
	 */
	private final int[] starImages = new int[] {R.drawable.rank_star_1,
			R.drawable.rank_star_2, R.drawable.rank_star_3,
			R.drawable.rank_star_4, R.drawable.rank_star_5 };

	/**
	 * Indexed by (rank-1) / RANKS_PER_STAR, so each entry covers five consecutive ranks.
	 */
	private final int[] starBgs = new int[] { R.drawable.rank_bg_1,
			R.drawable.rank_bg_2, R.drawable.rank_bg_3, R.drawable.rank_bg_4,
			R.drawable.rank_bg_5, R.drawable.rank_bg_6, R.drawable.rank_bg_7,
			R.drawable.rank_bg_8 };

	// ========================================================
	// Methods
	// ========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up right after this call, so the layout from initContentView must
		// already be in place when it returns.
		super.onCreate(savedInstanceState);

		DataStoredManager db = AppManager.getInstance().getDB();

		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();

		// Read before scaleScreen and reloadList, because both branch on the mode.
		screenMode = getIntent().getIntExtra(TABS_SCREEN_MODE,
				0);

		findViewById(R.id.MainMenuLayout).setBackgroundDrawable(
				AppManager.getMenuBg());

		// Three buttons, one per possible tab up to MAX_TABS_COUNT.
		tabButtons = new Button[3];
		tabButtons[0] = (Button) findViewById(R.id.Tab1Btn);
		tabButtons[1] = (Button) findViewById(R.id.Tab2Btn);
		tabButtons[2] = (Button) findViewById(R.id.Tab3Btn);

		// The first listener closes this screen and the second opens the settings menu.
		header = new PlayerInfoTitle(this, this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppManager.moveToSettingsMenu(mActivity,
								mActivity, false, null);
					}
				});
		// Initial header content before any list arrives. setCurrentTab later replaces it with the
		// selected category's player position.
		header.setPlayerInfo(getResources());

		emptyListText = (TextView) findViewById(android.R.id.empty);
		// Text size is 5% of screen height in pixels, for example 40 px on an 800 px tall screen.
		emptyListText.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				(int) (screenHeight * 0.05f));
		// Shown while the adapter is empty. setTabsView and setCurrentTab switch it to
		// NO_HALL_OF_FAME when a loaded tab has no rows.
		emptyListText.setText(db.getTranslation("LOADING_LIST"));

		playersInfoItemAdapter = new ItemsAdapter(this);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(playersInfoItemAdapter);
		listView.setEmptyView(emptyListText);

		// Tabs start hidden, and setTabsView reveals only those backed by a category. tabId is a
		// final copy so each listener keeps its own index.
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setVisibility(View.INVISIBLE);
			final int tabId = i;
			tabButtons[tabId].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicking the tab that is already selected does nothing, which avoids a
					// redundant stats event and scroll reset.
					if (currentTab != tabId) {
						setCurrentTab(tabId);
					}
				}
			});
		}

		// The Handler binds to the looper of the thread running onCreate. Every later UI change
		// from data callbacks is routed through it.
		mHandler = new MyHandler();
		task = new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(MSG_SWITCH_HEADER);
			}
		};
		// Starts the title loop, with the first tick after MS_TO_SWITCH_NOTIFICATION. Ticks leave
		// the title alone until MSG_START_HEADER_SWITCH enables switching.
		mHandler.postDelayed(task, MS_TO_SWITCH_NOTIFICATION);
		
		// Must run after screenMode is set, because scaleTitle picks the title text by mode.
		scaleScreen();

	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.player_info_list_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume wipes the tabs and requests the first page again, so the list is rebuilt
		// from scratch after returning from another screen.
		reloadList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Category data is dropped and every cached avatar except the shared placeholder is
		// recycled before the caches are emptied.
		playersInfoItemAdapter.playerInfoCategoryData.clear();
		this.clearBitmapData(null);
		playersInfoItemAdapter.avatarHttpRequest.clear();
		playersInfoItemAdapter.currentPlayerInfoTabs.clear();
		System.gc();

	}

	private void reloadList() {
		// Empties the tabs first, so the response is added to a clean tab list in
		// setPlayerInfoList.
		clearData();

		ApplicationAPI api = AppManager.getInstance().getApi();

		// Both requests pass start index -1 and a page of MAX_ITEM_LIST_COUNT. Only the list code
		// and the last argument differ by mode.
		if (screenMode == SCREEN_MODE_BUDDIES) {
			api.getPlayerInfoList(-1, MAX_ITEM_LIST_COUNT,
					LIST_CODE_ALL_BUDDIES,
					1);
		} else if (screenMode == SCREEN_MODE_LEADERS) {
			api.getPlayerInfoList(-1, MAX_ITEM_LIST_COUNT, -1,
					3);
		}
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		// Type 0 wrappers carry generic enums and type 1 wrappers carry game enums. Anything not
		// matched here is passed to the superclass, whose result is returned.
		boolean gotData = true;
		EnumWrapperGen ew = obj.getEWrapper();
		if (ew.getType() == 0) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew
					.getEnum();
			switch (genType) {
			case INIT:
				InitData initData = (InitData) obj;
				// Any login code other than 1 triggers a full reload of the lists.
				if (initData.loginCode != 1) {
					mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				}
				break;
			case DELETE_CONVERSATION:
				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				break;
			default:
				gotData = super.dataObjectReceiver(obj);
				break;
			}
		} else if (ew.getType() == 1) {
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj
					.getEWrapper().getEnum();
			switch (gameType) {
			case LIST_PLAYER_INFO:
				// The data object rides in msg.obj so that the handler can unpack it on its own
				// thread.
				Message.obtain(mHandler, MSG_SET_LIST, obj).sendToTarget();
				break;
			// Consumed with no action, and the method still reports true for it.
			case PLAYER_INFO:
				break;
			case BUDDY_UPDATE:
				Message.obtain(mHandler, MSG_BUDDY_UPDATE, obj).sendToTarget();
				break;
			default:
				gotData = super.dataObjectReceiver(obj);
				break;
			}
		} else {
			gotData = super.dataObjectReceiver(obj);
		}
		return gotData;
	}

	/**
	 * Runs every data-driven view change on the looper that created it in onCreate.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_LIST:
				// The cast requires a LIST_PLAYER_INFO object to be a DataObjectList whose getList
				// returns a PlayerInfoListCategoryData array. Any other type throws
				// ClassCastException.
				setPlayerInfoList((PlayerInfoListCategoryData[]) ((DataObjectList) msg.obj).getList());
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			case MSG_BUDDY_UPDATE:
				setBuddyUpdate((BuddyUpdateData) msg.obj);
				break;
			case MSG_REFRESH_LIST:
				playersInfoItemAdapter.notifyDataSetChanged();
				break;
			case MSG_START_HEADER_SWITCH:{
				// Resets showNotice to true while showing the plain title. The first tick flips it
				// to false and keeps the plain title, so the notice text first shows on the second
				// tick, 3000 ms later.
				showNotice = true;
				switchHeaderAllowed = true;
				setLeadeBoardTitle(false);
				break;
			}
			case MSG_STOP_HEADER_SWITCH:{
				// Stops the flipping. In leaderboard mode the plain title is restored in case the
				// notice was showing.
				switchHeaderAllowed = false;
				if (screenMode == SCREEN_MODE_LEADERS) {
					setLeadeBoardTitle(false);
				}
				break;
			}
			case MSG_SWITCH_HEADER:{
				// The tick toggles the text only while allowed, but it reschedules itself either
				// way.
				if (switchHeaderAllowed) {
					showNotice = !showNotice;
					setLeadeBoardTitle(showNotice);
				}
				
				// Removing before re-posting keeps at most one pending copy of the task, even when
				// MSG_SWITCH_HEADER is also sent from elsewhere.
				removeCallbacks(task);
				postDelayed(task, MS_TO_SWITCH_NOTIFICATION);
				break;
			}
			}
		}
	};

	/**
	 * Entries of fromList and toList go to getCategoryTab, which treats them as positions in
	 * currentPlayerInfoTabs. Each must be below the tab count.
	 */
	private void setBuddyUpdate(BuddyUpdateData bud) {
		// Move the buddy from the current list to the destList.
		// Release from fromList, insert to toList.

		for (int i = 0; i < bud.fromList.length; i++) {
			// Reset for each source entry, so a buddy found in several source lists is re-inserted
			// once per entry found.
			PlayerInfoItemData pid = null;
			PlayerInfoListCategoryData category = playersInfoItemAdapter
					.getCategoryTab(bud.fromList[i]);
			if (category != null) {
				for (int j = 0; j < category.playersVec.size(); j++) {
					if (category.playersVec.elementAt(j).id
							.equals(bud.buddyId)) {
						pid = category.playersVec.elementAt(j);
						pid.actionStatus = bud.actionStatus;
						// Only the first matching row is removed, and the tab's count shown in
						// brackets drops by one.
						category.playersVec.remove(j);
						category.totalCount--;
						break;
					}
				}
			}
			if (pid != null) {
				for (int j = 0; j < bud.toList.length; j++) {
					category = playersInfoItemAdapter
							.getCategoryTab(bud.toList[j]);
					if (category != null) {
						// Skips a target category that already holds this buddy, so the same id is
						// never listed twice there.
						boolean needMove = true;
						for (int k = 0; k < category.playersVec.size(); k++) {
							if (category.playersVec.elementAt(k).id
									.equals(bud.buddyId)) {
								needMove = false;
								break;
							}
						}
						if (needMove) {
							category.totalCount++;
							// Inserted at the top, and the same object is shared by every target
							// category it is added to.
							category.playersVec.add(0, pid);
						}
					}

				}
			}
		}

		// Refreshes the rows and also the tab labels, whose bracketed counts changed above.
		playersInfoItemAdapter.notifyDataSetChanged();
		setTabsView();
	}

	// Changing the data - from handler

	public void setPlayerInfoList(PlayerInfoListCategoryData[] playerCategoryData) {
		// Categories are keyed by their list code as a decimal string, in both the tab list and
		// the category map.
		ArrayList<String> currentPlayerInfoTabs = playersInfoItemAdapter.currentPlayerInfoTabs;
		// An empty or null response is treated like a reset: all tabs and cached avatars are
		// cleared.
		if (playerCategoryData == null || playerCategoryData.length == 0) {
			clearData();
			return;
		}

		String catName = null;
		PlayerInfoListCategoryData removedData = null;
		// For each category, a known list code replaces its old data in place and keeps its tab
		// position. A new code gets a tab only while fewer than MAX_TABS_COUNT exist. Any others
		// are dropped.
		for (PlayerInfoListCategoryData category : playerCategoryData) {
			boolean isSupport = false;
			catName = Integer.toString(category.listCode);

			if (currentPlayerInfoTabs.contains(catName)) {
				isSupport = true;
				// The previous page is kept so that its avatars can be recycled once the new page
				// is in the map.
				removedData = playersInfoItemAdapter.playerInfoCategoryData
						.remove(catName);
			} else if (currentPlayerInfoTabs.size() < MAX_TABS_COUNT) {
				isSupport = true;
				currentPlayerInfoTabs.add(catName);
			}
			if (isSupport) {
				if (!playersInfoItemAdapter.playerInfoCategoryData
						.containsKey(catName)) {
					// Rows are rebuilt in a fresh Vector, because the server object carries them
					// only as an array.
					category.playersVec = new Vector<PlayerInfoItemData>();
					playersInfoItemAdapter.playerInfoCategoryData.put(catName,
							category);
				}

				// Copies at most one page. For example, startIndex 0 with totalCount 45 copies 20
				// rows, and 0 + 20 < 45 adds a next-page stub. startIndex 40 copies 5 rows and
				// adds no stub.
				int i = 0;
				for (; i < category.players.length && i < MAX_ITEM_LIST_COUNT; i++) {
					category.playersVec.add(category.players[i]);
				}

				// supplies the 'next page' button if required
				if (i == MAX_ITEM_LIST_COUNT
						&& category.startIndex + MAX_ITEM_LIST_COUNT < category.totalCount) {
					// A stub row (PlayerInfoItemData(true)) renders as a page button in getView.
					// The next-page stub always goes last.
					category.playersVec.add(new PlayerInfoItemData(true));
				}

				// supplies the 'prev page' button if required
				if (category.startIndex > 0) {
					// The prev-page stub always goes at position 0, which getView uses to tell the
					// two stubs apart.
					category.playersVec.add(0, new PlayerInfoItemData(true));
				}
			}

		}
		// Tab labels are updated before selection, because setCurrentTab reads the tab button text
		// for its stats event.
		setTabsView();

		int currentTab = 0;
		// A single-category response is a page change, so its tab is reselected. If that category
		// was dropped, the search ends at the tab count and setCurrentTab falls back to tab 0.
		if (playerCategoryData.length == 1) {

			while (currentTab < currentPlayerInfoTabs.size()
					&& !currentPlayerInfoTabs.get(currentTab).equals(catName)) {
				currentTab++;
			}
		}

		// A multi-category response always lands on tab 0.
		setCurrentTab(currentTab);

		if (playerCategoryData.length == 1) {
			// Runs only after the new page is in the map, so avatars whose URLs still appear in
			// any category keep their bitmaps.
			if (removedData != null && removedData.playersVec != null) {
				clearBitmapData(removedData.playersVec);
			}
		}
	}

	/**
	 * Any tabId outside the current tab list selects tab 0 for the data, though the button
	 * highlight still follows tabId.
	 */
	public void setCurrentTab(int tabId) {

		DataStoredManager db = AppManager.getInstance().getDB();

		for (int i = 0; i < tabButtons.length; i++) {
			if (i == tabId) {
				tabButtons[i].setSelected(true);
				tabButtons[i].setBackgroundResource(R.drawable.tab_pressed);
			} else {
				tabButtons[i].setSelected(false);
				tabButtons[i].setBackgroundResource(R.drawable.tab_default);
			}
		}

		if (tabId >= 0
				&& tabId < playersInfoItemAdapter.currentPlayerInfoTabs.size()) {
			String tabHeader = tabButtons[tabId].getText().toString();
			// Keeps the label up to and including the first bracket. For example, "Friends (12)"
			// becomes "Friends (", which goes into the stats event.
			tabHeader = tabHeader.substring(0,
					(tabHeader.indexOf("(") != -1) ? tabHeader.indexOf("(") + 1
							: tabHeader.length());

			AppManager.getInstance().statsEvent(mActivity,
					"PLAYER_LIST_SET_TAB", "setTab=" + tabHeader);

			currentTab = tabId;
		} else {
			currentTab = 0;
		}

		// The title may flip when a later tab of several is shown, or when the leaderboard has
		// exactly one tab. Otherwise the flipping is stopped.
		boolean allowed = (playersInfoItemAdapter.currentPlayerInfoTabs.size() > 1 && currentTab > 0)
							|| (playersInfoItemAdapter.currentPlayerInfoTabs.size() == 1 && screenMode == SCREEN_MODE_LEADERS);
		if (allowed) {
			mHandler.sendEmptyMessage(MSG_START_HEADER_SWITCH);
		} else {
			mHandler.sendEmptyMessage(MSG_STOP_HEADER_SWITCH);
		}
		
		// With no tabs getCategoryTab returns null and the header keeps its previous content.
		if (playersInfoItemAdapter.getCategoryTab(currentTab) != null) {
			header.setPlayerInfo(
					playersInfoItemAdapter.getCategoryTab(currentTab).playerPosition,
					getResources());
		}

		Vector<PlayerInfoItemData> v = playersInfoItemAdapter
				.getCurrentPlayerInfoListVect();
		// The empty text is set here, and ListView shows it on its own when the adapter count is
		// 0.
		if (v == null || v.isEmpty()) {
			emptyListText.setText(db.getTranslation("NO_HALL_OF_FAME"));
		}

		playersInfoItemAdapter.notifyDataSetChanged();
		// Each tab switch scrolls back to the first row.
		listView.setSelection(0);
	}

	/**
	 * Recycles avatars before emptying the cache, because clearBitmapData with null walks
	 * avatarHttpRequest. Then it hides all tabs and selects tab 0.
	 */
	public void clearData() {
		this.clearBitmapData(null);
		playersInfoItemAdapter.playerInfoCategoryData.clear();
		playersInfoItemAdapter.avatarHttpRequest.clear();
		playersInfoItemAdapter.currentPlayerInfoTabs.clear();

		setTabsView();
		setCurrentTab(0);
	}

	private void clearBitmapData(Vector<PlayerInfoItemData> removeData) {
		// With null, every cached bitmap except the shared placeholder is recycled. The cache
		// itself is left for the caller to clear.
		if (removeData == null) {
			for (Map.Entry<String, Bitmap> entry : playersInfoItemAdapter.avatarHttpRequest
					.entrySet()) {
				Bitmap b = entry.getValue();
				if (b != playersInfoItemAdapter.defaultPlayerImage) {
					b.recycle();
				}
			}
		} else {
			// Collects every image URL still referenced by any category, with the table used as a
			// set keyed by URL.
			Enumeration<PlayerInfoListCategoryData> categories = playersInfoItemAdapter.playerInfoCategoryData
					.elements();
			Hashtable<String, PlayerInfoItemData> map = new Hashtable<String, PlayerInfoItemData>();

			while (categories.hasMoreElements()) {
				PlayerInfoListCategoryData playerInfoListCategoryData = categories
						.nextElement();
				Vector<PlayerInfoItemData> vect = playerInfoListCategoryData.playersVec;

				if (vect != null) {
					for (PlayerInfoItemData existsPlayer : vect) {
						if (existsPlayer.imageUrl != null) {
							map.put(existsPlayer.imageUrl, existsPlayer);
						}
					}
				}
			}

			for (PlayerInfoItemData removePlayer : removeData) {
				// Only URLs that no remaining row uses are removed and recycled, so an avatar
				// shared between pages or tabs survives.
				if (removePlayer.imageUrl != null
						&& !map.containsKey(removePlayer.imageUrl)) {
					Bitmap b = playersInfoItemAdapter.avatarHttpRequest
							.remove(removePlayer.imageUrl);
					if (b != null
							&& b != playersInfoItemAdapter.defaultPlayerImage) {
						b.recycle();
					}
				}

			}
		}
	}

	// Tab view and data

	private void setTabsView() {
		// Each visible tab is labelled "title (totalCount)", for example "Friends (12)". Buttons
		// beyond the tab count are hidden.
		DataStoredManager db = AppManager.getInstance().getDB();
		for (int i = 0; i < tabButtons.length; i++) {
			if (i < playersInfoItemAdapter.currentPlayerInfoTabs.size()) {

				PlayerInfoListCategoryData category = playersInfoItemAdapter
						.getCategoryTab(i);
				String text = category.title + " (" + category.totalCount + ")";

				tabButtons[i].setText(text);
				tabButtons[i].setVisibility(View.VISIBLE);
			} else {
				tabButtons[i].setVisibility(View.INVISIBLE);
			}
		}
		// When there are no tabs, or the current tab has no rows, the loading text is replaced by
		// NO_HALL_OF_FAME.
		if (!playersInfoItemAdapter.currentPlayerInfoTabs.isEmpty()) {
			if (playersInfoItemAdapter.getCurrentPlayerInfoListVect()
					.isEmpty()) {
				emptyListText.setText(db.getTranslation("NO_HALL_OF_FAME"));
			}

		} else {
			emptyListText.setText(db.getTranslation("NO_HALL_OF_FAME"));
		}

	}

	private void openConversation(String buddyId, String buddyUrl,
			String buddyName) {
		// Opens the inbox in conversation mode with the chosen buddy's id, avatar URL and name as
		// extras.
		Intent i = new Intent(mActivity, InboxActivity.class);
		i.putExtra("screenMode", InboxActivity.SCREEN_MODE_CONVERSATION);
		i.putExtra("buddyId", buddyId);
		i.putExtra("buddyUrl", buddyUrl);
		i.putExtra("buddyName", buddyName);
		AppManager.getInstance().setActivity(mActivity, i, mActivity, null,
				true);
	}

	private void executeListPopUp(String listPopUpTitle,
			String[] listPopUpelements,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder listPopUp = new AlertDialog.Builder(this);
		listPopUp.setTitle(listPopUpTitle);
		// The chosen item's index reaches the listener as which, so the order of the elements
		// array fixes the meaning of each index.
		listPopUp.setItems(listPopUpelements, onClickListener);
		AlertDialog alert = listPopUp.create();
		alert.show();
	}

	@Override
	public void dispose() {
		super.dispose();
		
		// The placeholder check means clearData runs at most once here, and cache cleanup still
		// skips the placeholder by reference.
		if (playersInfoItemAdapter.defaultPlayerImage != null && !playersInfoItemAdapter.defaultPlayerImage.isRecycled()) {
			playersInfoItemAdapter.defaultPlayerImage.recycle();
			clearData();
		}
		// Removing the pending task ends the title loop. Nulling it makes a second dispose skip
		// this step.
		if (task != null) {
			mHandler.removeCallbacks(task);
			task = null;
		}
	}

	/** ********* INNER-CLASSES **************** */
	/** ********* ItemsAdapter **************** */

	public class ItemsAdapter extends BaseAdapter implements
			UrlBitmapFactory.UrlBitmapFactoryListener {
		/**
		 * Shared placeholder for avatars that are missing or still loading. Cache cleanup compares
		 * against it by reference and never recycles it.
		 */
		private Bitmap defaultPlayerImage;
		private Context context;
		/**
		 * Maps an avatar URL to either a loaded bitmap or the placeholder.
		 */
		private HashMap<String, Bitmap> avatarHttpRequest;
		/**
		 * Tags avatar requests. This is the only extra that maps to a cache in
		 * getImageFromUrlBitmapFactory.
		 */
		private static final String EXTRA_PLAYER_IMAGE = "PlayerImage";
		/**
		 * List codes in tab order: position i is tab button i. It holds at most MAX_TABS_COUNT
		 * entries.
		 */
		public ArrayList<String> currentPlayerInfoTabs;

		private LayoutInflater mInflater;
		/**
		 * Keyed by the same list-code strings as currentPlayerInfoTabs, and holds each category's
		 * rows in playersVec.
		 */
		public Hashtable<String, PlayerInfoListCategoryData> playerInfoCategoryData;

		public PlayerInfoListCategoryData getCurrentCategoryTab() {
			return getCategoryTab(currentTab);
		}

		/**
		 * Returns null only when there are no tabs. Otherwise tab must be below
		 * currentPlayerInfoTabs.size().
		 */
		public PlayerInfoListCategoryData getCategoryTab(int tab) {
			return (!currentPlayerInfoTabs.isEmpty()) ? playerInfoCategoryData
					.get(currentPlayerInfoTabs.get(tab)) : null;
		}

		/**
		 * Returns null when there are no tabs or the current tab's code has no entry in the map.
		 */
		public Vector<PlayerInfoItemData> getCurrentPlayerInfoListVect() {
			Vector<PlayerInfoItemData> v = null;
			PlayerInfoListCategoryData pmd = getCurrentCategoryTab();
			if (pmd != null) {
				v = pmd.playersVec;
			}

			return v;
		}

		public ItemsAdapter(Context c) {
			super();
			context = c;
			mInflater = LayoutInflater.from(context);
			// Resets the outer activity's selected tab, so the adapter always starts on tab 0.
			currentTab = 0;
			playerInfoCategoryData = new Hashtable<String, PlayerInfoListCategoryData>();
			avatarHttpRequest = new HashMap<String, Bitmap>();
			// Decoded once and reused for every row whose avatar is not available.
			defaultPlayerImage = BitmapFactory.decodeResource(
					mActivity.getResources(), R.drawable.silhouette_small);
			currentPlayerInfoTabs = new ArrayList<String>();

		}

		/**
		 * The count includes any prev and next page stub rows.
		 */
		@Override
		public int getCount() {
			Vector<PlayerInfoItemData> v = getCurrentPlayerInfoListVect();
			return (v != null) ? v.size() : 0;
		}

		/**
		 * Returns the position itself, not the row data.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds a row's child views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			TextView playerName;
			TextView goldBalance;
			ImageView iconGold;
			ImageView playerImage;
			TextView positionText;
			TextView position;
			TextView experienceText;
			ImageView starBg;
			ImageView starImage;
			TextView onlineStatus;
			ImageView onlineIcon;
			ImageView offlineIcon;
			Button actionBtn;
			ImageView background;
		}

		/**
		 * A row either shows only the page button (stub) or the player fields, so each branch sets
		 * every view's visibility because rows are recycled between the two kinds.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DataStoredManager db = AppManager.getInstance().getDB();
			View view = null;
			final PlayerInfoListCategoryData category = getCurrentCategoryTab();
			final Vector<PlayerInfoItemData> playersTabVect = getCurrentPlayerInfoListVect();

			if (playersTabVect != null
					&& position < playersTabVect.size()) {
				final PlayerInfoItemData pid = playersTabVect
						.get(position);
				ViewHolder holder;
				// A recycled view without a tag is not one of these rows, so a new row is
				// inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(
							R.layout.buddy_info_row, null);
					holder = initHolder(convertView);
					convertView.setTag(holder);
					// Button size and style are set once per inflated row, because they depend
					// only on the screen.
					renderActionBtn(holder.actionBtn);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				if(pid.isStub) {
					// Clears any conversation listener left by a recycled player row.
					convertView.setOnClickListener(null);
					holder.actionBtn.setVisibility(View.VISIBLE);
					holder.background.setVisibility(View.INVISIBLE);
					holder.experienceText.setVisibility(View.INVISIBLE);
					holder.goldBalance.setVisibility(View.INVISIBLE);
					holder.iconGold.setVisibility(View.INVISIBLE);
					holder.offlineIcon.setVisibility(View.INVISIBLE);
					holder.onlineIcon.setVisibility(View.INVISIBLE);
					holder.onlineStatus.setVisibility(View.INVISIBLE);
					holder.playerImage.setVisibility(View.INVISIBLE);
					holder.playerName.setVisibility(View.INVISIBLE);
					holder.position.setVisibility(View.INVISIBLE);
					holder.positionText.setVisibility(View.INVISIBLE);
					holder.starBg.setVisibility(View.INVISIBLE);
					holder.starImage.setVisibility(View.INVISIBLE);
					Button b = holder.actionBtn;
					// A stub at position 0 can only be the prev-page stub, since a next-page stub
					// follows twenty player rows.
					if (position == 0) {
						// The previous start is clamped at zero. For example, startIndex 30 gives
						// 10, and startIndex 15 gives 0.
						View.OnClickListener listener = new nextPageBtnOnClick(category.startIndex - MAX_ITEM_LIST_COUNT > 0 ? category.startIndex - MAX_ITEM_LIST_COUNT : 0, MAX_ITEM_LIST_COUNT, category.listCode);
						b.setOnClickListener(listener);
						b.setText(db.getTranslation("BUTTON_PREV_PAGE").toUpperCase());
					} else {
						View.OnClickListener listener = new nextPageBtnOnClick(category.startIndex + MAX_ITEM_LIST_COUNT, MAX_ITEM_LIST_COUNT, category.listCode);
						b.setOnClickListener(listener);
						b.setText(db.getTranslation("BUTTON_NEXT_PAGE").toUpperCase());
					}
				} else {
					// All player views are made visible first, then setViewAccordingToMode hides
					// the ones the mode does not use. This order matters.
					holder.actionBtn.setVisibility(View.GONE);
					holder.background.setVisibility(View.VISIBLE);
					holder.experienceText.setVisibility(View.VISIBLE);
					holder.goldBalance.setVisibility(View.VISIBLE);
					holder.iconGold.setVisibility(View.VISIBLE);
					holder.offlineIcon.setVisibility(View.VISIBLE);
					holder.onlineIcon.setVisibility(View.VISIBLE);
					holder.onlineStatus.setVisibility(View.VISIBLE);
					holder.playerImage.setVisibility(View.VISIBLE);
					holder.playerName.setVisibility(View.VISIBLE);
					holder.position.setVisibility(View.VISIBLE);
					holder.positionText.setVisibility(View.VISIBLE);
					holder.starBg.setVisibility(View.VISIBLE);
					holder.starImage.setVisibility(View.VISIBLE);

					holder.playerName.setText(pid.name);

					setViewAccordingToMode(holder, pid);

					// Returns the cached bitmap or the placeholder at once. A later download
					// refreshes the list through onGettingBitmap.
					Bitmap image = getImageFromUrlBitmapFactory(pid.imageUrl,
							EXTRA_PLAYER_IMAGE);
					holder.playerImage.setImageBitmap(image);

					// Only buddy rows open a conversation on click.
					if (screenMode == SCREEN_MODE_BUDDIES) {
						convertView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								openConversation(pid.id, pid.imageUrl, pid.name);
							}
						});
					}
				}
				
				// A fresh long-click listener is bound on every call, so a recycled row acts on
				// the player it now shows.
				convertView
						.setOnLongClickListener(new ConversationLongClickListener(
								pid.id, pid.imageUrl, pid.name));
				view = convertView;

			} else {
				// An out-of-range position gets a blank view instead of a row.
				view = new View(context);
			}

			return view;
		}

		private ViewHolder initHolder(View convertView) {
			ViewHolder holder = new ViewHolder();
			holder.playerName = (TextView) convertView
					.findViewById(R.id.PlayerName);
			holder.goldBalance = (TextView) convertView
					.findViewById(R.id.GoldBalance);
			holder.iconGold = (ImageView) convertView
					.findViewById(R.id.IconGold);
			holder.playerImage = (ImageView) convertView
					.findViewById(R.id.PlayerImage);
			holder.positionText = (TextView) convertView
					.findViewById(R.id.PositionText);
			holder.position = (TextView) convertView
					.findViewById(R.id.Position);
			holder.experienceText = (TextView) convertView
					.findViewById(R.id.PlayerExperience);
			holder.starBg = (ImageView) convertView
					.findViewById(R.id.RankBarStarBg);
			holder.starImage = (ImageView) convertView
					.findViewById(R.id.RankBarStar);
			holder.onlineStatus = (TextView) convertView
					.findViewById(R.id.OnlineStatusText);
			holder.onlineIcon = (ImageView) convertView
					.findViewById(R.id.Online);
			holder.offlineIcon = (ImageView) convertView
					.findViewById(R.id.Offline);
			holder.actionBtn = (Button) convertView.findViewById(R.id.ActionBtn);
			holder.background = (ImageView) convertView.findViewById(R.id.BuddyRowBg);
			return holder;
		}

		private void setViewAccordingToMode(ViewHolder holder,
				PlayerInfoItemData pid) {
			DataStoredManager db = AppManager.getInstance().getDB();
			// Leaderboard rows show position, formatted balance, experience and rank stars, and
			// hide the online status views.
			if (screenMode == SCREEN_MODE_LEADERS) {
				holder.position.setText("#" + pid.position);
				holder.positionText.setText(db.getTranslation("POSITION"));
				holder.goldBalance.setText(
						AppUtils.getNumberDividerFormat(pid.balance));
				holder.experienceText.setText(
						AppUtils.getNumberDividerFormat(pid.experience));
				renderRankStar(holder, pid.rank);
				holder.onlineStatus.setVisibility(View.GONE);
				holder.onlineIcon.setVisibility(View.GONE);
				holder.offlineIcon.setVisibility(View.GONE);
				holder.starBg.setVisibility(View.VISIBLE);
				holder.starImage.setVisibility(View.VISIBLE);
			}
			// Buddy rows hide the money, experience and star views and show one of the online or
			// offline icons. An onlineStatus of 2 is online.
			if (screenMode == SCREEN_MODE_BUDDIES) {
				holder.goldBalance.setVisibility(View.GONE);
				holder.iconGold.setVisibility(View.GONE);
				holder.experienceText.setVisibility(View.GONE);
				holder.starBg.setVisibility(View.GONE);
				holder.starImage.setVisibility(View.GONE);

				// online status 2 means the buddy is online
				if (pid.onlineStatus == 2) {
					holder.onlineStatus.setText(db.getTranslation("ONLINE"));
					holder.onlineIcon.setVisibility(View.VISIBLE);
					holder.offlineIcon.setVisibility(View.INVISIBLE);
				} else {
					holder.onlineStatus.setText(db.getTranslation("OFFLINE"));
					holder.onlineIcon.setVisibility(View.INVISIBLE);
					holder.offlineIcon.setVisibility(View.VISIBLE);
				}

			}
		}

		/**
		 * Only EXTRA_PLAYER_IMAGE has a cache. Any other extra returns null.
		 */
		private Bitmap getImageFromUrlBitmapFactory(String url, String extra) {
			HashMap<String, Bitmap> hash = null;
			Bitmap image = null;
			if (extra.equals(EXTRA_PLAYER_IMAGE)) {
				hash = avatarHttpRequest;
			}

			if (hash == null) {
				return image;
			}

			image = hash.get(url);

			if (image == null) {
				// Relative URLs are requested in SAVE_DB mode and all others in NONE mode.
				UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(url, this,
						UrlBitmapFactory.isRelativeUrl(url) ? UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB
								: UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
				message.addExtra(extra, url);
				image = UrlBitmapFactory.getInstance().createBitmap(message);
				// A null result stores the placeholder under the URL, so later getView calls hit
				// the cache and do not request again.
				if (image == null && extra.equals(EXTRA_PLAYER_IMAGE)) {
					image = defaultPlayerImage;
				}
				hash.put(url, image);
			}

			return image;
		}

		@Override
		public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {

			// Stores the loaded bitmap under the bundle's data id, then refreshes through the
			// handler so notifyDataSetChanged runs on its thread.
			avatarHttpRequest.put(message.getDataId(), message.outBitmap);
				mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
			
		}

		/**
		 * Errors are ignored, and the row keeps the placeholder.
		 */
		@Override
		public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message) {

		}

		/**
		 * Built per bound row with that player's id, avatar URL and name. It also receives the
		 * menu choice.
		 */
		private class ConversationLongClickListener implements
				View.OnLongClickListener, DialogInterface.OnClickListener {
			String mId;
			String mUrl;
			String mName;

			public ConversationLongClickListener(String id, String url,
					String name) {
				super();
				mId = id;
				mUrl = url;
				mName = name;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
			 */
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing your own row does nothing.
				DataStoredManager db = AppManager.getInstance().getDB();
				if (!db.getAccountId().equals(mId)) {
					// The menu appears only on the first tab when there are several tabs, or on
					// the single tab in buddy mode.
					boolean allowed = 
							(playersInfoItemAdapter.currentPlayerInfoTabs.size() > 1 && currentTab == 0)
							|| (playersInfoItemAdapter.currentPlayerInfoTabs.size() == 1 && screenMode == SCREEN_MODE_BUDDIES);
					if (allowed) {
						executeListPopUp(db.getTranslation("MORE"),
								new String[] {
								db.getTranslation("SEND_MESSAGE"),
								db.getTranslation("BUTTON_CANCEL"),
								db.getTranslation("BUTTON_DELETE_FRIEND") },
								ConversationLongClickListener.this);
					}
				}
				// Always consumes the long press, so no click follows it.
				return true;
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
			 * int)
			 */
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataStoredManager db = AppManager.getInstance().getDB();
				// The indices follow the menu built in onLongClick: 0 is send message, 1 is cancel
				// and 2 is delete friend. Cancel falls to default.
				switch (which) {

				case 0:
					AppManager.getInstance().statsEvent(mActivity,
							"openConversation");
					openConversation(mId, mUrl, mName);
					break;
				case 2:
					String deleteBuddyText = db
							.getTranslation("DELETE_BUDDY_MESSAGE");
					// The buddy's name is appended in square brackets to the translated
					// confirmation text.
					deleteBuddyText += "[" + mName + "]";
					PopUpGenData popup;
					popup = new PopUpGenData();
					popup.setText(null, null, deleteBuddyText);
					// Only the first button carries an action, which logs the event and sends the
					// buddy action for mId. The cancel button has none.
					popup.setButtons(
							new ButtonData(new Action(false) {
								@Override
								protected boolean runAction() {
									AppManager
											.getInstance()
											.statsEvent(mActivity,
													"deleteBuddy");
									AppManager
											.getInstance()
											.getApi()
											.buddyAction(
													mId,
													2,
													true);
									return false;
								}
							}, db.getTranslation("BUTTON_DELETE_FRIEND"), null),
							new ButtonData(null, db
									.getTranslation("BUTTON_CANCEL"), null));
					popup.needStatistics = true;
					popup.statisticsEventName = "DELETE_BUDDY";
					showPopUp(popup);
					break;

				default:
					AppManager
							.getInstance()
							.statsEvent(mActivity, "closeBuddyOptions");

					break;

				}
			}

		}

	}

	/**
	 * Captures the target start index, page size and list code when the row is bound.
	 */
	private class nextPageBtnOnClick implements View.OnClickListener {

		private int startIndex;
		private int count;
		private int listCode;

		public nextPageBtnOnClick(int startIndex, int count, int listCode) {
			this.startIndex = startIndex;
			this.count = count;
			this.listCode = listCode;
		}

		@Override
		public void onClick(View v) {
			// The category is looked up by list code when the button is clicked, so its entry must
			// still be in playerInfoCategoryData.
			AppManager.getInstance().getApi()
					.getPlayerInfoList(startIndex, count, listCode,
							playersInfoItemAdapter.playerInfoCategoryData.get(Integer.toString(listCode)).category);
		}

	}

	private void scaleScreen() {
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		// Re-reads the height already set in onCreate before sizing the title.
		screenHeight = bmp.getScreenHeight();
		
		//Title
		scaleTitle();
	}
	
	private void scaleTitle() {
		// Text size is 5% and vertical margins 2% of screen height. For example, an 800 px screen
		// gives 40 px text and 16 px margins.
		int textSize = Math.round(screenHeight * 0.05f);
		int margin = Math.round(screenHeight * 0.02f);
		TextView tv = (TextView) findViewById(R.id.Title);
		((ViewGroup.MarginLayoutParams) tv.getLayoutParams()).setMargins(0, margin, 0, margin);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		// At creation showNotice is false, so the leaderboard starts with the plain title.
		if(screenMode == SCREEN_MODE_LEADERS) {
			setLeadeBoardTitle(showNotice);
		} else if(screenMode == SCREEN_MODE_BUDDIES) {
			tv.setText("SELECT A FRIEND");
		}
	}
	
	private void setLeadeBoardTitle(boolean notification) {
		TextView tv = (TextView) findViewById(R.id.Title);
		if(notification) {
			tv.setText("Updated every 15 mins");
		} else {
			tv.setText("LEADERBOARD");
		}
		
	}

	/**
	 * Paints the ranking star bar for the given rank. Every RANKS_PER_STAR ranks
	 * move to the next background, and within a background the star image
	 * advances with the rank.
	 * 
	 * @param holder
	 * @param rank
	 */
	private void renderRankStar(ItemsAdapter.ViewHolder holder, int rank) {
		// The star bar is sized to one line of the experience text.
		int height = holder.experienceText.getLineHeight();
		// ranks below 1 are shown as rank 1
		if (rank < 1) {
			rank = 1;
		}

		// For example, rank 7 gives bgIndex 1 and starIndex 1, so rank_bg_2 with rank_star_2. Rank
		// 5 gives bgIndex 0 and starIndex 4.
		int bgIndex = (rank-1) / RANKS_PER_STAR;
		// Width comes from the background image's aspect ratio at that height, and the star image
		// is scaled to the same box.
		int starWidth = AppUtils.getSizeWithAspectRatio(
				mActivity.getResources(), true, starBgs[bgIndex], height);
		
		Drawable bgDrawable = AppUtils.scaleImage(mActivity.getResources(), starBgs[bgIndex], starWidth, height);
		holder.starBg.setBackgroundDrawable(bgDrawable);
		
		int starIndex = (rank-1) % RANKS_PER_STAR;
		Drawable starDrawable = AppUtils.scaleImage(mActivity.getResources(), starImages[starIndex], starWidth, height);
		holder.starImage.setBackgroundDrawable(starDrawable);
	}
	
	private void renderActionBtn(Button actionButton) {
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		BitmapDrawable buttonDefault = bmp.getResBitmapDrawable(btn_default, true);
		BitmapDrawable buttonClicked = bmp.getResBitmapDrawable(btn_clicked, true);

		int buttonWidth = 0;
		// Width is 50% of screen width on small and medium screens, 45% on large and extra large,
		// and 30% otherwise. For example, 480 px on a medium screen gives 240 px.
		switch (bmp.getScreenRes()) {
		case SMALL:
		case MEDIUM:
			buttonWidth = (int) (screenWidth * 0.5f);
			break;
		case LARGE:
		case X_LARGE:
			buttonWidth = (int) (screenWidth * 0.45f);
			break;
		default:
			buttonWidth = (int) (screenWidth * 0.3f);
			break;
		}
		// Height follows the default bitmap's aspect ratio at the chosen width, and the text is
		// 40% of that height.
		int buttonHeight = AppUtils.getSizeWithAspectRatio(false,
				buttonDefault.getBitmap(), buttonWidth);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		actionButton.setLayoutParams(params);

		StateListDrawable backBtnDrawables = new StateListDrawable();
		backBtnDrawables.addState(new int[] { android.R.attr.state_pressed },
				buttonClicked);
		// The empty state set is the fallback. It must come after the pressed state, because a
		// StateListDrawable uses the first state set that matches.
		backBtnDrawables.addState(new int[] {}, buttonDefault);
		actionButton.setBackgroundDrawable(backBtnDrawables);

		actionButton.setTypeface(Typeface.SANS_SERIF);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (buttonHeight * 0.4));
		actionButton.setTextColor(getResources().getColor(R.color.MenuBtnTextColor));
		actionButton.setGravity(Gravity.CENTER);

		
	}
}
