/*
 * Client-side protocol layer for the slot game: it builds outgoing StringProtocol requests keyed
 * by "~Type" and turns incoming server messages into data objects. An incoming type string is
 * resolved by getEnumWrapper, which checks this class's table before the generic one, and
 * parseData, parseList and parseGameAction then dispatch on the wrapper's type (0 goes to the
 * superclass, 1 is handled here), appending results to the shared handledBatchTop list. Server
 * address and port live in static fields that init fills from resources unless already set, and
 * onDispose clears them. A parsed login info message triggers a farm list request, and parsing
 * that list queues icon downloads and theme loading.
 */
package com.telletia.farmslot.protocol;

import android.content.Intent;
import android.content.res.Resources;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.BuddyUpdateData;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.protocol.dataobjects.EndGameData;
import com.telletia.farmslot.protocol.dataobjects.FarmData;
import com.telletia.farmslot.protocol.dataobjects.FarmListData;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.protocol.dataobjects.PlayerInfoData;
import com.telletia.farmslot.protocol.dataobjects.PlayerInfoListCategoryData;
import com.telletia.farmslot.protocol.dataobjects.ServerErrorData;
import com.telletia.farmslot.protocol.dataobjects.ServerPopupData;
import com.telletia.farmslot.protocol.dataobjects.TableData;
import com.telletia.farmslot.protocol.dataobjects.UpdatePlayerBetsData;
import com.telletia.farmslot.screens.LoginRegisterActivity;
import com.telletia.infra.R;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.protocol.dataobjects.TableGenData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationAPI extends ApplicationGenAPI {

	/**
	 * Passed to the superclass constructor on every instance; this class does not read it anywhere
	 * else.
	 */
	private static final String GAME_ID = "3";
	
	public ApplicationAPI(){
		super(GAME_ID);
	}
	
	/**
	 * Static so it can be set before init runs; a value of -1 (or any negative) means "not set",
	 * and init then takes the port from resources.
	 */
	public static int SERVER_PORT = -1;
	private static String DEFAULT_SERVER_ADDRESS;
	public static String SERVER_ADDRESS;
	
	@Override
	protected Action createMoveToLoginRegisterScreenAction() {
		// The intent is started from AppGenManager's instance rather than from an Activity, so
		// FLAG_ACTIVITY_NEW_TASK is set because Android requires it when starting an activity from
		// a non-Activity context.
		return new Action(false){

			@Override
			protected boolean runAction() {
				Intent toLogin = new Intent(AppGenManager.getInstance(), LoginRegisterActivity.class);
				toLogin.putExtra("ScreenMode", 1);
				toLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppGenManager.getInstance().startActivity(toLogin);
				return false;
			}
			
		};
	}

	@Override
	public void init(){
		// byInstance stays true only when neither static field was preset before init; for
		// example, SERVER_PORT preset to 9000 keeps that port, sets byInstance to false, and
		// origPort still receives the resource value.
		boolean byInstance = true;
		Resources res = AppManager.getInstance().getResources();
		MyLog.printLog(this, "init()", SERVER_ADDRESS, SERVER_PORT);
		if (SERVER_ADDRESS != null || SERVER_PORT >= 0) byInstance = false;
		String unupgradeServerAddress = res.getString(R.attr.SERVER_ADDRESS);
		if (SERVER_ADDRESS == null)	SERVER_ADDRESS = unupgradeServerAddress;
		String defaultIPAddress = res.getString(R.attr.DEFAULT_SERVER_ADDRESS);
		if (DEFAULT_SERVER_ADDRESS == null)	DEFAULT_SERVER_ADDRESS = defaultIPAddress;
		int unupgradePort = res.getInteger(R.attr.SERVER_PORT);
		if (SERVER_PORT < 0)	SERVER_PORT = unupgradePort;
		super.init(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS, SERVER_PORT, res.getString(R.attr.FB_APP_ID), byInstance);
		// The orig* fields always take the resource values, even when preset static values were
		// passed to super.init instead.
		origServerAddress = unupgradeServerAddress;
		origPort = unupgradePort;
		origIPAddress = defaultIPAddress;
	}
	
	@Override
	public void startAPI(int origin) {
		super.startAPI(origin);
	}

	@Override
	protected synchronized void executeInit(int origin, boolean autoReLogin) {
		super.executeInit(origin, autoReLogin);
	}	

	@Override
	public void onDispose() {
		super.onDispose();
		// Resetting to null and -1 makes the next init read resources again;
		// DEFAULT_SERVER_ADDRESS is not reset here, so it keeps the value from the first init.
		SERVER_ADDRESS = null;
		SERVER_PORT = -1;
	}

	@Override
	public void getTable(String tableId, boolean isSynch) {
		listenerStartRequest(isSynch);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetTable");
		st.put("TableId", tableId);
		// A non-synchronous call sends no expected response type, so the reply is handled only
		// through normal incoming-message parsing.
		sendMessage(st, isSynch ? EnumWrapperGen.DataTypes.TABLE_DATA : null, isSynch);
	}

	/**
	 * Request To Find A Seat
	 */
	public void findASit(String category) {
		// Always synchronous and always expects TABLE_DATA, unlike getTable, where both depend on
		// isSynch.
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "FindASeat");
		st.put("Category", category);
		sendMessage(st, EnumWrapperGen.DataTypes.TABLE_DATA, true);
	}

	/**
	 * Request To Get Player Info List
	 */
	public void getPlayerInfoList(int startIndex, int count, int listCode, int category) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetPlayerInfoList");
		// Optional fields are left out of the message when their argument is negative (or, for
		// count, zero or less); Category is always sent.
		if (startIndex >= 0)
			st.put("StartIndex", Integer.toString(startIndex));
		if (count > 0)
			st.put("Count", Integer.toString(count));
		if (listCode >= 0)
			st.put("ListCode", Integer.toString(listCode));
		st.put("Category", Integer.toString(category));
		sendMessage(st, EnumWrapper.DataTypes.LIST_PLAYER_INFO, true);
	}
	
	/**
	 * Leave table;
	 */
	public void leaveTable() {
		// Sent without a listener start and with no expected response type, so nothing waits for a
		// reply.
		StringProtocol st = new StringProtocol();
		st.put("~Type", "LeaveTable");
		sendMessage(st, null, false);
	}
	
	/**
	 * Claim bonus from HeyZap widget
	 */
	public void HeyzapBonus() {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ClaimWidgetBonus");
		sendMessage(st, null, false);
	}
	
	/**
	 * Get PlayerInfo by playerId
	 */
	public void getPlayerInfo(String playerId) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetPlayerInfo");
		st.put("PlayerId", playerId);
		sendMessage(st, EnumWrapper.DataTypes.PLAYER_INFO, false);		
	}
	
	/**
	 * Spin the reels
	 */
	public void sendSpin(int betCoins, int linesBet) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "Spin");
		// Each int is widened to long before formatting, so the sent digits are the same as the
		// int value.
		st.put("NumberOfCoins", Long.toString(betCoins));
		st.put("NumberOfLines", Long.toString(linesBet));
		sendMessage(st, EnumWrapper.DataTypes.GAME_UPDATE, false);
	}
	
	public void GetFarmList() {
		getList("Farms", -1, -1, -1, true, true);
	}
	

	/**
	 * Server type names that map to app-specific wrappers; because getEnumWrapper checks this map
	 * first, a name listed here takes priority over the generic table.
	 */
	private static final HashMap<String, EnumWrapper> DataTypesHash = new HashMap<String, EnumWrapper>();

	static {
		DataTypesHash.put("PlayerInfoList", new EnumWrapper(EnumWrapper.DataTypes.LIST_PLAYER_INFO));
		DataTypesHash.put("Farms", new EnumWrapper(EnumWrapper.DataTypes.LIST_FARMS));
		DataTypesHash.put("GameUpdate", new EnumWrapper(EnumWrapper.DataTypes.GAME_UPDATE));
		DataTypesHash.put("UpdatePlayerBets", new EnumWrapper(EnumWrapper.DataTypes.UPDATE_PLAYER_BETS));
		DataTypesHash.put("EndGame", new EnumWrapper(EnumWrapper.DataTypes.END_GAME));
		DataTypesHash.put("Player", new EnumWrapper(EnumWrapper.DataTypes.PLAYER));
		DataTypesHash.put("PlayerInfo", new EnumWrapper(EnumWrapper.DataTypes.PLAYER_INFO));
		DataTypesHash.put("GamePopup", new EnumWrapper(EnumWrapper.DataTypes.GAME_POPUP));
		DataTypesHash.put("BuddyUpdate", new EnumWrapper(EnumWrapper.DataTypes.BUDDY_UPDATE));
	}

	/**
	 * This function get all the possible types message object from the
	 * application api, falling back to the generic types.
	 */
	@Override
	protected EnumWrapperGen getEnumWrapper(String type) {
		// Names missing from DataTypesHash fall through to the superclass lookup.
		EnumWrapperGen ew = DataTypesHash.get(type);
		return ew == null ? super.getEnumWrapper(type) : ew;
	}

	/**
	 * This function is cast to the data type it save the object and it
	 * executes any action needed by that object and update any part of
	 * the application if such is needed
	 */
	@Override
	protected Enum parseData(StringProtocol st, EnumWrapperGen ew,
			ArrayList<DataObject> handledBatchTop) throws Exception {
		Enum dataType;
		String listName;
		// Type 0 marks a generic data type handled by the superclass; type 1 marks one of this
		// class's own types.
		if (ew.getType() == 0) {
			dataType = super.parseData(st, ew, handledBatchTop);
			switch((EnumWrapperGen.DataTypes) ew.getEnum()) {
			case LOGIN_INFO:
				// After login info is parsed, the farm list is requested right away through the
				// application's API instance.
				AppManager.getInstance().getApi().GetFarmList();
			break;
			default:break;
			}
		} 
		else if (ew.getType() == 1) {
			dataType = (EnumWrapper.DataTypes) ew.getEnum();
			int actionsCount;
			switch ((EnumWrapper.DataTypes) dataType) {
			case PLAYER_INFO:
				handledBatchTop.add(new PlayerInfoData(st, "", getEnumWrapper("PlayerInfo")));
				break;
			case BUDDY_UPDATE:
				handledBatchTop.add(new BuddyUpdateData(st, "", getEnumWrapper("BuddyUpdate")));
				break;

			case GAME_UPDATE:
				listName = "Actions";
				// The count is read from "Actions.~Count", but each element's prefix has no dot
				// before the index: a count of 2 calls parseGameAction with "Actions0." and then
				// "Actions1.".
				actionsCount = st.getKeyInt(listName + "." + "~Count", true);
				for (int i = 0; i < actionsCount; i++) {					
					parseGameAction(st, listName + i +".", false, handledBatchTop);
				}
				// Runs after all actions of the update have been parsed into handledBatchTop.
				saveConnectionData();
				break;
			// Accepted type that returns its enum without adding any data object.
			case WIDGET_DATA:
				break;
			default:
				throw new ProtocolException("type = " + dataType,
						" no such message type");
			}
		} 
		else
			throw new ProtocolException("type = " + ew.getEnum(),
					" no such message type");
		return dataType;
	}

	/**
	 * This function is casting to the right list type and it save the object
	 * list and executing the fetching of the data in the list in case the data
	 * in the list has such action it executes any action needed by that object
	 * and update any part of the application if such is needed
	 */
	@Override
	protected void parseList(StringProtocol st, EnumWrapperGen ew,
			ArrayList<DataObject> handledBatchTop) throws Exception {
		if (ew.getType() == 0) {
			super.parseList(st, ew, handledBatchTop);
		} else {
			EnumWrapper.DataTypes listDataType = (EnumWrapper.DataTypes) ew.getEnum();			
			DataObjectList dataObjectListAppData = null;
			// A null enum returns without adding anything to handledBatchTop and without throwing.
			if (listDataType == null)
				return;

			String axis = "Elements";
			switch (listDataType) {
			case LIST_PLAYER_INFO:
				// The DataObjectList constructor supplies count, which sizes the array; each entry
				// is read from the prefix "Elements" plus its index, such as "Elements0.".
				dataObjectListAppData = new DataObjectList(st, ew);
				PlayerInfoListCategoryData[] playersInfo = new PlayerInfoListCategoryData[dataObjectListAppData.count];
				dataObjectListAppData.list = playersInfo;
				for (int i = 0; i < playersInfo.length; i++) {
					playersInfo[i] = new PlayerInfoListCategoryData(st, axis + i + ".", null);
				}
				handledBatchTop.add(dataObjectListAppData);
				break;
			case LIST_FARMS:
				dataObjectListAppData = new FarmListData(st, ew);
				FarmData[] farmList = new FarmData[dataObjectListAppData.count];
				dataObjectListAppData.list = farmList;
					for (int i = 0; i < farmList.length; i++) {
						farmList[i] = new FarmData(st, axis + i + ".", null);
					}			
					// Re-reads the list through getList before the icon loop and theme loading,
					// which use the array it returns.
					farmList = (FarmData[])dataObjectListAppData.getList();		
					// pre-download each farm icon into the local DB
					for (int i = 0; i < farmList.length; i++) {		
							// Each farm icon URL is queued with DownloadMode.SAVE_DB and no
							// callback, so parsing does not wait for the downloads to finish.
							UrlBitmapFactory.BitmapFactoryBundle message = 
								new UrlBitmapFactory.BitmapFactoryBundle(farmList[i].iconUrl, 
									null, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
							UrlBitmapFactory.getInstance().createBitmap(message);									
					}
					AppManager.getInstance().getFarmThemeLoader().startLoadingThemes(farmList);
				// The farm list is appended only after icon requests and theme loading have been
				// started.
				handledBatchTop.add(dataObjectListAppData);
				break;
			default:
				throw new ProtocolException("parseList",
				"no such action = " + listDataType);
			}
		}
	}

	/**
	 * This function parses a single game action of a game update
	 */
	@Override
	protected void parseGameAction(StringProtocol st, String prefix,
			boolean asynch, ArrayList<DataObject> handledBatchTop) throws Exception {
		// The action type is looked up through getEnumWrapper, so names in DataTypesHash select
		// the cases below.
		String actionStrType = st.getKeyString(prefix + "~ActionType", true);
		EnumWrapper ew = (EnumWrapper) getEnumWrapper(actionStrType);
		// An action type with no wrapper is skipped silently, while a known wrapper with an
		// unhandled type throws a ProtocolException.
		if (ew != null){
			EnumWrapper.DataTypes actionDataType = (EnumWrapper.DataTypes)ew.getEnum();
			UpdatePlayerBetsData upbd;
			EndGameData egd;
			
		switch (actionDataType) {

		case UPDATE_PLAYER_BETS:
			upbd = new UpdatePlayerBetsData(st, prefix, getEnumWrapper("UpdatePlayerBets"));
			handledBatchTop.add(upbd);
			break;

		case END_GAME:
			egd = new EndGameData(st, prefix, getEnumWrapper("EndGame"));
			handledBatchTop.add(egd);
			break;

		case GAME_POPUP:
			MyLog.printLog("Game Popup Sent", st.toString());
			handledBatchTop.add(new ServerPopupData(st, prefix, getEnumWrapper("GamePopup")));
			break;

		default:
			throw new ProtocolException("GameUpdate", "no such action = "
					+ actionDataType);
		}	
	}
}
	
	/**
	 * This function sends a buddy action request
	 */
	public void buddyAction(String buddyId, int action, boolean asynch) {
	String messageName = null;
	String expectedResponse = null;
	
	// Only action code 2 is recognised, mapping to a BuddyRemove request that expects a
	// BuddyUpdate reply; any other code leaves messageName null and sends nothing.
	switch (action) {
	case 2:
		messageName = "BuddyRemove";
		expectedResponse = "BuddyUpdate";
		break;
	}

	if (messageName != null) {
		// The same asynch flag is passed both to listenerStartRequest and to sendMessage.
		listenerStartRequest(asynch);
		StringProtocol st = new StringProtocol();
		st.put("~Type", messageName);
		st.put("BuddyId", buddyId);
		
		Enum expectedEnum = null;
		if (expectedResponse != null){
			expectedEnum = getEnumWrapper(expectedResponse).getEnum();
		}
		sendMessage(st, expectedEnum, asynch);
	}
}

	
	@Override
	protected GameSettingsGenData createGameSettings(
			StringProtocol st) throws Exception {
		GameSettingsData gsd = new GameSettingsData(st, "", getEnumWrapper("GameSettings"));
		// When the banner is active, its image is queued for download into the local database
		// before the settings object is returned, in the same way as farm icons.
		if (gsd.bannerActive) {
			UrlBitmapFactory.BitmapFactoryBundle message = 
				new UrlBitmapFactory.BitmapFactoryBundle(gsd.bannerUrl, 
					null, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
			UrlBitmapFactory.getInstance().createBitmap(message);									
		}
		return gsd;
	}
	
	@Override
	protected ServerErrorGenData createServerError(StringProtocol st)
			throws Exception {
		// Builds the app-specific error object from the whole message, using an empty prefix.
		return new ServerErrorData(st, "", getEnumWrapper("ServerError"));
	}

	@Override
	protected PopUpGenData createServerPopupData(StringProtocol st,
			String prefix) throws Exception {
		return new ServerPopupData(st, prefix, getEnumWrapper("ServerPopup"));
	}
	
	@Override
	public ButtonGenData createButton(StringProtocol stringProtocol, String prefix) throws Exception {
		// Each createButton overload returns the app's ButtonData so that generic code gets this
		// game's button type.
		return new ButtonData(stringProtocol, prefix);
	}

	@Override
	public ButtonGenData createButton(Action action, String iconBg, String buttonTitle) {
		return new ButtonData(action, iconBg, buttonTitle);
	}

	@Override
	public ButtonGenData createButton(Enum<?> mainType, int specialType,
			String url) {
		return new ButtonData(mainType, specialType, url);
	}

	@Override
	protected TableGenData createTableData(StringProtocol stringProtocol,
			String prefix, EnumWrapperGen enumWrapperGen) throws Exception {
		// Reads the table with the fixed prefix "Table." and the "TableInfo" wrapper; the prefix
		// and enumWrapperGen arguments are not used.
		TableData td = new TableData(stringProtocol, "Table.", getEnumWrapper("TableInfo"));
		return td;
	}

	
}
