/*
 * Sets up the shared stored-data base class for this app: database and table names, version
 * bounds, and the default translation resource. Once the database is initialized, it pushes the
 * stored sound and music settings into SoundManager and StreamPlayer.
 */
package com.telletia.farmslot.utils;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.infra.R;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;

public class DataStoredManager extends DataStoredGenManager {

	private static final String DATABASE_NAME = "bj";
	private static final String TABLE_NAME = "storeddata";
	public static final int DATABASE_VERSION = 100;
	public static final int MIN_APPLICATION_DATABASE_VERSION = 100;
	
	public static final String GAME_HELP_SHOWN = "Game help shown";	


	public DataStoredManager()
	{
		// Passes both version constants, each 100, to the base constructor, with null as the third
		// argument.
		super(DATABASE_VERSION, MIN_APPLICATION_DATABASE_VERSION, null);

	}
	@Override
	public boolean init(){
		boolean retVal = super.initDb(DATABASE_NAME, TABLE_NAME, R.raw.default_translation);
		// update all media after the initDb.
		SoundManager.setSoundEnabled(isSoundEnabled());
		// The result of initDb is returned as is, whatever the media updates do.
		StreamPlayer.setMusicEnabled(isMusicEnabled());
	
		return retVal;
	}
	
	@Override
	public GameSettingsData getGameSettingsData(){
		// Casts the inherited gameSettingsData to this app's GameSettingsData type. A
		// ClassCastException is thrown if it holds any other type.
		return(GameSettingsData)gameSettingsData;
	}
	@Override
	public String getStatisticsProjectKey() {
		// Always null, so no statistics project key is supplied.
		return null;
	}
	@Override
	public String getClientName(){
		String clientName = "";
		try {
			clientName = AppManager.getInstance().getResources().getString(R.attr.CLIENT_NAME);
		}catch(Exception e) {
			// Any failure while reading the resource is logged, and the method then returns the
			// empty string it started with.
			MyLog.printException(this, e);
		}
		
		return clientName ;
	}
	
	
}
