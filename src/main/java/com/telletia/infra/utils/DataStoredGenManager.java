/*
 * Keeps the app's key/value settings in an in-memory cache (dbCach) loaded from one database
 * table, and holds the session state received from the server. initDb opens the DBAdapter and
 * copies every Name/Value row into the cache. Later getters read only the cache, while update and
 * delete write to the database and then to the cache. Login details live in the inner
 * LoginDetailes object, whose setters write straight to the same store; a copy is also encrypted
 * into an external file on background threads. Subclasses must call initDb before reads return
 * stored values, and loadFileLoginDetailes must run before saveLoginDetails or setAccountInfoData,
 * which both use loginDetailes.
 */
package com.telletia.infra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.LanguageEvent;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.CountryData;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.protocol.dataobjects.GoodsData;
import com.telletia.infra.ui.manager.BmpResourceManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

/**
 * Subclasses supply getClientName, init and getStatisticsProjectKey. The bitmap-listener interface
 * lets this object receive the profile images it requests in setAccountInfoData.
 */
public abstract class DataStoredGenManager implements	UrlBitmapFactory.UrlBitmapFactoryListener, IEventListener 
{
	/**
	 * Static and null until setGameSettingsData copies the statistics key from a non-null settings
	 * object.
	 */
	public static String STATISTIC_APP_KEY = null;
	
	/**
	 * The same key both encrypts the login file in saveLoginDetailsFile and decrypts it in
	 * loadFileLoginDetailes, so changing it makes files that already exist unreadable.
	 */
	public static final String PROTECTOR_PASS = "PROTECTOR_PASS_PLACEHOLDER";

	public static final String KEY_TRANSLATION = "Translate";
	public static final String KEY_LANGUAGE = "Language";
	public static final String KEY_CULTURE = "Culture";
	public static final String KEY_TRANSLATION_VERSION = "Translate Version";
	
	/**
	 * Holds the goods version as float text, for example "1.5"; setGameSettingsData compares it
	 * with the server value.
	 */
	public static final String KEY_GOODS_VERSION = "Goods Version";
	/**
	 * Used as an extra tag on bitmap requests, not as a database key; onGettingBitmap keeps only
	 * the bitmaps that carry it.
	 */
	public static final String RES_PROFILE_IMAGE = "Profile Image";
	
	/**
	 * Flag keys hold byte arrays whose first byte is 1 for on; any other first byte means off, and
	 * a missing or empty value means the getter's default.
	 */
	public static final String KEY_SOUND = "Sound";
	public static final String KEY_MUSIC = "Music";
	public static final String KEY_NOTIFICATIONS = "Notifications";
	public static final String KEY_VIBRATION = "Vibration";
	public static final String KEY_SHORTCUT_CREATED = "Shortcut_Created";
	
	
	/**
	 * Login details are always written to this file; the package-prefixed LOGIN_DETAILES_FILE_NAME
	 * file is only read as a fallback and is then deleted.
	 */
	public static final String TELLETIA_LOGIN_FILE_NAME = "com.telletia.login.tmp";
	public static final String LOGIN_DETAILES_FILE_NAME = "login.tmp";

	/**
	 * Created lazily by openDB and set back to null by onDispose, so the next openDB builds a new
	 * adapter.
	 */
	protected DBAdapter dbAdapter = null;
	private String tableName;
	private String dbName;
	private int dbVersion;
	private int minDbVersion;
	private String oldDBName;

	/**
	 * Keeps initDb from installing a new default uncaught-exception handler each time it is called
	 * on this instance.
	 */
	private boolean isSetDefaultUncaughtExceptionHandler = false;
	
	/**
	 * Set when the server's goods version is higher than the stored one; loadGoodsResources then
	 * downloads every goods image, even those already cached.
	 */
	private boolean updateGoodsVersion = false;
	
	public long dynamicLinkExpirationTime;
	
	
	public enum LoginDetailesStatus {NONE, EXIST_VALID, EXIST_NOT_VALID};
	
	/**
	 * Mirrors the table's rows by Name, and only initDb, update and delete change it. Image URLs
	 * are also looked up here as keys by loadGoodsResources and setAccountInfoData.
	 */
	protected Hashtable<String, byte[]> dbCach;
	protected LoginDetailes loginDetailes;
	
	/**
	 * Parsed lazily from the default raw resource; null means not loaded yet.
	 */
	private StringProtocol translation = null;

	/**
	 * Gives the anonymous Thread in loadGoodsResources a reference to this manager, because "this"
	 * inside that thread is the Thread itself.
	 */
	private DataStoredGenManager instance;

	protected GameSettingsGenData gameSettingsData;
	private GoodsCategoryData[] goodsCategories;
	
	/**
	 * Local clock minus server clock in milliseconds, so a server timestamp is the local time
	 * minus this value.
	 */
	public long serverDeltaTime;

	private ArrayList<DownloadGameData> downloadGamesData;
	
	private AccountInfoData accountInfoData;
	private String gameServerDisplayName;
	private int newConversationsCount;
	private Bitmap playerImage;
	private String lastplayerurl;
	
	private ArrayList<CountryData> countriesArray;
	
	/**
	 * Static, so every manager instance shares it; the outer map is keyed by a class name and is
	 * created on the first put.
	 */
	private static HashMap<String, HashMap<String, Object>> dataForObjects;
	
	private int defaultTranslationResFile;

	/**
	 * Zero means not read yet; getVersionName fills it in lazily.
	 */
	private float versionName;
	
	
	
	/**
	 * Only stores the database parameters; nothing is opened until initDb.
	 */
	public DataStoredGenManager(int dbVersion, int minDbVersion, String oldDBName) 
	{
		MyLog.printLog(this, "constructor()");
		dbCach = new Hashtable<String, byte[]>();
		
		instance = this;
		
		this.dbVersion = dbVersion;
		this.minDbVersion = minDbVersion;
		this.oldDBName = oldDBName;
	}

	/**
	 * Returns true only when the database opened. The translation table, the silent-mode flags and
	 * the crash handler are still set up when opening fails.
	 */
	protected boolean initDb(String dbName, String tableName, int	defaultTranslationResFile)
	{
		boolean bRet = false;
		this.defaultTranslationResFile = defaultTranslationResFile;
		
		MyLog.printLog(this, "initDb");
		
		this.dbName = dbName;
		this.tableName = tableName;
		
		if(openDB())
		{
			Cursor cursor = dbAdapter.getAllRows();
			if (cursor != null)
			{
				MyLog.printLog(this, "initDb Cursor = " + cursor.getCount());
				boolean hasNext = cursor.moveToFirst();
				// The cache is cleared only once a cursor is in hand, so a null cursor leaves the
				// earlier cache contents in place.
				dbCach.clear();
				
				while (hasNext)
				{
					String key = cursor.getString(cursor.getColumnIndex("Name"));
					byte[] val = cursor.getBlob(cursor.getColumnIndex("Value"));
					dbCach.put(key, val);
					
					hasNext = cursor.moveToNext();
				}
				
				cursor.close();
			}
			
			bRet = true;
		}

		createTranslationStringTable(false, null);
		
		
		// new byte[1] holds a single 0, which isSoundEnabled and isMusicEnabled read as off. These
		// are written through update, so they persist.
		if ( !AppGenManager.getInstance().isDeviceSoundEnabled() )
		{
			// SET NO SOUND TO ENSURE NO NOISE FROM THE GAME IF THE PHONE IS ON SILENT MODE
			update(DataStoredGenManager.KEY_SOUND, new byte[1]);
			update(DataStoredGenManager.KEY_MUSIC, new byte[1]);
		}
		
		if (isSetDefaultUncaughtExceptionHandler == false)
		{
			// The handler is given null and a label built from the version and client name, for
			// example "2.5 type = X".
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler
			(
					null, 
					Float.toString(getVersionName()) + " type = "+getClientName()
			));
			isSetDefaultUncaughtExceptionHandler = true;
		}
		
		
		
		return bRet;
	}
	
	/**
	 * Calls open on every use, even when the adapter already exists; a SQLException is logged and
	 * gives false.
	 */
	private boolean openDB()
	{
		boolean bRet = false;
		
		try
		{
			if (dbAdapter == null)
			{
				dbAdapter = new DBAdapter(dbName, tableName, dbVersion, minDbVersion, oldDBName);
			}
			
			bRet = dbAdapter.open();
		}
		catch (SQLException e)
		{
			MyLog.printException(this, e, "problem at open()");
		}
		
		return bRet;
	}
	
	public boolean containsKey(String key)
	{
		return dbCach.containsKey(key);
	}
	
	/**
	 * A missing key and an empty array both give null. Bytes are decoded with the platform default
	 * charset, the same one update(String, String) uses to encode.
	 */
	public String getStringValue(String key)
	{
		String value = null;
		byte[] data = dbCach.get(key);

		if (data != null && data.length > 0)
		{
			value = new String(data);
		}
		
		return value;
	}
	
	/**
	 * Returns the array stored in the cache, so changing its contents changes the cached value
	 * without touching the database.
	 */
	public byte[] getByteArrayValue(String key)
	{
		byte[] value = dbCach.get(key);
		return value;
	}

	/**
	 * A null key writes nothing and returns false.
	 */
	private boolean insertDbRow(String keyIn, byte[] valueIn)
	{
		boolean bRet = false;
		if ( !openDB() )
		{
			return bRet;
		}
		
		if(keyIn != null)
		{
			bRet = dbAdapter.insertRow(keyIn, valueIn);
		}
		
		return bRet;
	}
	
	/**
	 * A null key or value writes nothing and returns false; delete is the way to remove a value.
	 */
	public boolean update(String keyIn, String valueIn)
	{
		boolean bRet = false;
		
		if(keyIn != null && valueIn != null)
		{
			bRet = update(keyIn, valueIn.getBytes());
		}
		
		return bRet;
	}
	
	/**
	 * Whether to update or insert is decided by the cache, so this relies on the cache matching
	 * the table. The cache is written whatever the database result, so reads see the new value for
	 * this run even when false is returned.
	 */
	public boolean update(String keyIn, byte[] valueIn)
	{
		boolean bRet = false;
		if ( openDB() )
		{
			if (containsKey(keyIn))
			{
				bRet = dbAdapter.updateRowByKeyName(keyIn, valueIn);
			}
			else
			{
				bRet = insertDbRow(keyIn, valueIn);
			}
		}
		dbCach.put(keyIn, valueIn);
		
		return bRet;
	}
	
	/**
	 * Unlike update, the cache entry is removed only when the database delete succeeds.
	 */
	public boolean delete(String keyIn)
	{
		boolean bRes = false;
		
		if ( openDB() && dbAdapter.deleteRowByKeyName(keyIn) )
		{
			dbCach.remove(keyIn);
			bRes = true;
		}
		
		return bRes;
	}
	
	public abstract String getClientName();
	
	
	/**
	 * After this, update reopens the database through openDB, but the cache stays empty until
	 * initDb runs again.
	 */
	public void onDispose()
	{
		if (dbAdapter != null)
		{
			dbAdapter.close();
			dbAdapter = null;
		}
		
		dbCach.clear();
	}

	/**
	 * Passing true drops the loaded table so that setDefaultTranslation reparses the raw resource;
	 * the result is that method's result.
	 */
	public boolean createTranslationStringTable(boolean clearTranslation, byte[] data)
	{
		if (clearTranslation)
		{
			translation = null;
		}
		
		return setDefaultTranslation(defaultTranslationResFile);
	}
	
	
	/**
	 * Gives an empty string when the table cannot be loaded, and otherwise whatever the parsed
	 * table returns for the key.
	 */
	public String getTranslation(String key)
	{
		String retStr = "";

		if (createTranslationStringTable(false, null))
		{
			retStr = translation.get(key);
		}

		return retStr;
	}
	
	public boolean updateTranslation(StringProtocol traslation, float version)
	{
		return false;
	}
	
	
	/**
	 * When a table is already loaded, this returns true without reading resFile. An I/O or parse
	 * failure is logged, gives false and leaves translation null, so the next lookup tries again.
	 */
	public boolean setDefaultTranslation(int resFile)
	{
		boolean ret = true;
		if (translation == null && translation == null)
		{
			try
			{
				MyLog.printLog(this, "setDefaultTranslation");
				
				InputStream ins = AppGenManager.getInstance().getResources().openRawResource(resFile);
				
				// The whole raw resource is read into a buffer sized by available(), then decoded
				// with the default charset before parsing.
				byte[] buffer = new byte[ins.available()];
				ins.read(buffer);
				ins.close();
				
				String file = new String(buffer);
				try
				{
					this.translation = StringProtocol.parse(file);
				}
				catch (ProtocolException e)
				{
					MyLog.printException(this, e);
					ret = false;
				}
			}
			catch (Exception e)
			{
				MyLog.printException(this, e);
				ret = false;
			}
		}

		return (ret);
	}
	
	

	public TelephonyManager getTelephonyManager()
	{
		TelephonyManager tm = (TelephonyManager) AppGenManager.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm;
	}

	/**
	 * Null when there is no telephony service; getLine1Number itself may also return null.
	 */
	public String getMyPhoneNumber()
	{
		String num = null;
		TelephonyManager tm = getTelephonyManager();
		
		if (tm != null)
		{
			num = tm.getLine1Number();
		}
		
		return num;
	}

	/**
	 * Null when the application has no language manager or no saved locale.
	 */
	public String getUserPreferredLocale()
	{
		String val = null;
		LanguageManager lm = AppGenManager.getInstance().getLanguageManager();
		
		if (lm != null)
		{
			val = lm.getSavedLocaleId();
		}
		
		return val;
	}

	public String getDeviceLocale()
	{
		String locale = null;
		try
		{
			locale = Locale.getDefault().toString();
		}
		catch (Throwable th)
		{
		}
		
		return locale;
	}

	/**
	 * Builds a UUID from hashes: the high half is androidId's hash, and the low half puts the
	 * device id hash in the top 32 bits OR'd with the SIM serial hash. With no telephony manager
	 * both strings are empty and hash to 0, so the low half is 0.
	 */
	public String getDeviceGuid()
	{
		TelephonyManager tm = getTelephonyManager();
		String tmDevice = "";
		String tmSerial = "";
		
		if (tm != null)
		{
			if (tm.getDeviceId() != null)
			{
				tmDevice = tm.getDeviceId();
			}
			else
			{
				tmDevice = "";
			}
			
			if (tm.getSimSerialNumber() != null)
			{
				tmSerial = tm.getSimSerialNumber();
			}
			else
			{
				tmSerial = "";
			}
		}

		// The string concatenation turns a null ANDROID_ID into the text "null", so hashCode is
		// never called on null.
		String androidId = "" + android.provider.Settings.Secure.getString(AppGenManager.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceGuid = deviceUuid.toString();

		MyLog.printLog(this, "tmDevice = " + tmDevice);
		MyLog.printLog(this, "tmSerial = " + tmSerial);
		MyLog.printLog(this, "androidId = " + androidId);
		MyLog.printLog(this, "ANDROID_ID = " + deviceGuid);

		return deviceGuid;
	}

	public abstract boolean init();
	
	
	/**
	 * Parses versionName as a float, so "2.5" gives 2.5f. Only NameNotFoundException is caught, so
	 * a version string that Float.parseFloat rejects, such as "1.2.3", throws out of this method.
	 * An unread or zero version is reported as 1.
	 */
	public float getVersionName()
	{
		if(versionName == 0)
		{
			try
			{
				PackageInfo pi = AppGenManager.getInstance().getPackageManager().getPackageInfo(AppGenManager.getInstance().getPackageName(), 0);
				versionName = Float.parseFloat(pi.versionName); 
			}
			catch (PackageManager.NameNotFoundException e)
			{
				MyLog.printException(this, e);
			}
		}
		
		return versionName == 0 ? 1 : versionName;
	}
	
	public String getAndroidId()
	{
		return android.provider.Settings.Secure.getString(AppGenManager.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}

	
	public abstract String getStatisticsProjectKey();

	public String getDeviceScreenProperty()
	{
		return BmpResourceManager.getInstance().getScreenRes().toString();
	}	
	
	
	/**
	 * Check if the device reports the telephony system feature.
	 * @return true if the feature is listed, or on SDK versions below 5.
	 */
	public boolean getDeviceSupportTelephony()
	{
		boolean bRet = true;

		// Below SDK level 5 the method returns true without checking. Otherwise
		// getSystemAvailableFeatures is called by reflection and each result's public "name" field
		// is compared.
		if (Integer.parseInt(Build.VERSION.SDK) >= 5)
		{
			try
			{
				@SuppressWarnings("unchecked")
				Method method = PackageManager.class.getMethod("getSystemAvailableFeatures");
				
				Object[] arglist = (Object[]) method.invoke(AppGenManager.getInstance().getPackageManager());
				
				for (Object object : arglist)
				{
					Field field = object.getClass().getField("name");
					String name = (String) field.get(object);
					if (name != null && name.equals("android.hardware.telephony"))
					{
						return bRet;
					}
				}
			}
			catch (Throwable e)
			{
			   MyLog.printException(this, e);
			}
			
			// Reached when no feature matched or reflection threw, so both of those cases give
			// false.
			bRet = false;
		}
		
		return bRet;
	}


	/**
	 * Copies the download base URL, the request timeout and the log URL into static fields used
	 * elsewhere, then compares goods versions. For example, a stored "1.0" against a server 1.5
	 * sets updateGoodsVersion and stores "1.5". A missing or empty stored value counts as 0.
	 */
	public void setGameSettingsData(GameSettingsGenData gameSettingsData) 
	{
		this.gameSettingsData = gameSettingsData;
		
		if(gameSettingsData != null)
		{
			UrlBitmapFactory.baseUrl = gameSettingsData.baseDownloadUrl;
			ApplicationGenAPI.MAX_REQUEST_TIME = gameSettingsData.messageTimeOut;
			AppGenUtils.LOG_URL = gameSettingsData.logerUrl;
		
			float currentGoodsVersion = 0;
			
			byte[] value = dbCach.get(KEY_GOODS_VERSION);
			
			if (value != null && value.length > 0)
			{
				currentGoodsVersion = Float.valueOf(new String(value));
			}
			
			if(currentGoodsVersion < gameSettingsData.goodsVersion)
			{
				updateGoodsVersion = true;
				String v = Float.toString(gameSettingsData.goodsVersion); 
				update(KEY_GOODS_VERSION, v);
			}
			
			// gameSettingsData is non-null on this path, so the getter posts no error.
			STATISTIC_APP_KEY = getGameSettingsData().statisticsAppKey;
		}
	}
	
	/**
	 * Every call made while settings are null posts an error to the server, and null is still
	 * returned.
	 */
	public GameSettingsGenData getGameSettingsData()
	{
		if(gameSettingsData == null)
			AppGenManager.getInstance().getApi().postErrorToServer("getGameSettingsData == null");
		
		return gameSettingsData;
	}

	/**
	 * Flattens the goods of all categories into one array, in category order, and starts the image
	 * preload. A null argument clears the categories and loads nothing.
	 */
	public void setGoodsCategories(GoodsCategoryData[] gcd)
	{
		this.goodsCategories = gcd;
		
		if(goodsCategories != null)
		{
			ArrayList<GoodsData>  gdl = new ArrayList<GoodsData>();

			for (int i = 0; i < gcd.length; i++)
			{
				GoodsData[] goods = gcd[i].goods;

				for (int j = 0; j < goods.length; j++)
				{
					gdl.add(goods[j]);
				}
			}
			
			GoodsData[] array = new GoodsData[gdl.size()];
			gdl.toArray(array);
			
			loadGoodsResources(array);			
		}
	}

	public GoodsCategoryData[] getGoodsCategories()
	{
		return goodsCategories;
	}

	/**
	 * Runs on a new thread. Each image is requested for storage in the database (SAVE_DB), at low
	 * priority and without building a Bitmap, unless it is already cached and updateGoodsVersion
	 * is false.
	 */
	private void loadGoodsResources(final GoodsData[] gdl)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				if (gdl != null)
				{
					for (int i = 0; i < gdl.length; i++)
					{
						if ( updateGoodsVersion ||
							 !containsKey(gdl[i].bigImageUrl) )
						{
							UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(gdl[i].bigImageUrl, instance, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
							message.setCreateImage(false);
							message.setLowPriority(true);
							UrlBitmapFactory.getInstance().createBitmap(message);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Duplicates are found by applicationId, so a second entry with the same id is dropped and the
	 * first one is kept.
	 */
	public void addDownloadGames(DownloadGameData gameData)
	{
		if(downloadGamesData == null)
			downloadGamesData = new ArrayList<DownloadGameData>();
		
		boolean found = false;
		for (int i = 0; i < downloadGamesData.size(); i++)
		{
			if(downloadGamesData.get(i).applicationId.equals(gameData.applicationId))
				found = true;
		}
		
		if(!found)
			downloadGamesData.add(gameData);
	}
	
	/**
	 * Returns an empty array rather than null when nothing has been added.
	 */
	public DownloadGameData[] getDownloadGames()
	{
		DownloadGameData[] data;
		
		if(downloadGamesData == null)
		{
			data = new DownloadGameData[0];
		}
		else
		{
			data = new DownloadGameData[downloadGamesData.size()];
			downloadGamesData.toArray(data);
		}
		
		return data;
	}
	
	
	/**
	 * Get login details, loading them from the encrypted file or from the DB on first call.
	 */
	public LoginDetailes loadFileLoginDetailes()
	{
		// The result is kept after the first call, so later calls do not reread the file; only
		// deleteLoginDetailes replaces the object.
		if(loginDetailes != null)
		{
			return loginDetailes;
		}
		else
		{
			String fileLoginDetailesStr = null;
			
			String loginName = null;
			String loginPass = null;
			int loginMethod = -1;
			String loginFbUid = null;
			String accountId = null;
			String signature = null;
			
			String guestAccountId;
			String guestSignature;
			
			// Created before the file reads because the fallback file name comes from this
			// instance's loginFileName.
			loginDetailes = new LoginDetailes();
			
			// first try to load from the file
			try 
			{
				fileLoginDetailesStr = ExternalFileManager.importFile(TELLETIA_LOGIN_FILE_NAME);
			}
			catch (Exception e)
			{
				MyLog.printException(this, e);
			}
			
			if (fileLoginDetailesStr == null)
			{
				try 
				{
					fileLoginDetailesStr = ExternalFileManager.importFile(loginDetailes.loginFileName);
				}
				catch (Exception e)
				{
					MyLog.printException(this, e);
				}
			}
			
			try
			{
				// The fallback file is deleted each time details are first loaded, whether or not
				// it was the one read.
				ExternalFileManager.deleteFile(loginDetailes.loginFileName);
			}
			catch (Exception e)
			{
				MyLog.printException(this, e);
			}
			
			// With no file, each value is read from the database. Any name, password, method,
			// Facebook uid, account id or new guest pair marks needSave, and saveLoginDetails then
			// rewrites the values and the file. The signature is stored directly and does not mark
			// needSave.
			if(fileLoginDetailesStr == null)
			{
				boolean needSave = false;
				
				// try load from DB
				loginName = getStringValue(LoginDetailes.LOGIN_KEY_NAME);
				if (loginName != null)
					needSave = true;
				
				loginPass = getStringValue(LoginDetailes.LOGIN_KEY_PASSWORD);
				if (loginPass != null)
					needSave = true;
				
				String methodVal = getStringValue(LoginDetailes.LOGIN_KEY_METHOD);
				if (methodVal != null)
				{
					needSave = true;
					loginMethod = Integer.parseInt(methodVal);
				}
				
				loginFbUid = getStringValue(LoginDetailes.LOGIN_KEY_FB_UID);
				if (loginFbUid != null)
					needSave = true;
				
				accountId = getStringValue(LoginDetailes.LOGIN_KEY_ACCOUNT_ID);
				if (accountId != null)
					needSave = true;
				
				signature = getStringValue(LoginDetailes.LOGIN_KEY_SIGNATURE);
				loginDetailes.setSignature(signature);
				
				guestAccountId = getStringValue(LoginDetailes.LOGIN_KEY_GUEST_ACCOUNT_ID);
				guestSignature = getStringValue(LoginDetailes.LOGIN_KEY_GUEST_SIGNATURE);
				
				if(loginDetailes.setGuestDetails(guestAccountId, guestSignature))
					needSave = true;
				
				// A missing method leaves loginMethod at -1, so saveLoginDetails takes its
				// error-posting branch instead of saving.
				if(needSave)
					saveLoginDetails(loginName, loginPass, loginMethod, loginFbUid, accountId);
			}
			else
			{
				try
				{
					// Decrypts with PROTECTOR_PASS and parses the text. Each setter below also
					// writes its value into the database. On any exception the values set before
					// the failure are kept and the rest stay empty.
					StringProtocol st = StringProtocol.parse(Protector.decrypt(fileLoginDetailesStr, PROTECTOR_PASS));
					
					// Read from it the needed attributes
					loginName = st.get(LoginDetailes.LOGIN_KEY_NAME);
					loginPass = st.get(LoginDetailes.LOGIN_KEY_PASSWORD);
					
					String method = st.get(LoginDetailes.LOGIN_KEY_METHOD);
					if(method != null)
					{
						loginMethod = Integer.parseInt(method);
					}
					else
					{
						loginMethod = -1;
					}
					loginFbUid = st.get(LoginDetailes.LOGIN_KEY_FB_UID);
					accountId = st.get(LoginDetailes.LOGIN_KEY_ACCOUNT_ID);
					signature = st.get(LoginDetailes.LOGIN_KEY_SIGNATURE);

					loginDetailes.setLoginName(loginName);
					loginDetailes.setLoginPass(loginPass);
					loginDetailes.setLoginMethod(loginMethod);
					loginDetailes.setLoginFbUid(loginFbUid);
					loginDetailes.setLoginAccountId(accountId);
					loginDetailes.setSignature(signature);
					
					guestAccountId = st.get(LoginDetailes.LOGIN_KEY_GUEST_ACCOUNT_ID);
					guestSignature = st.get(LoginDetailes.LOGIN_KEY_GUEST_SIGNATURE);
					
					loginDetailes.setGuestDetails(guestAccountId, guestSignature);
				}
				catch (Exception e)
				{
					MyLog.printException(this, e);
				}
			}
			
			return loginDetailes;
		}
	}
	
	
	/**
	 * Save new login details to app db and external file.
	 */
	public void saveLoginDetails(final String loginName, final String loginPass, final int loginMethod, final String loginFbUid, final String accountId)
	{
		// Requires loginDetailes to exist, so loadFileLoginDetailes must have run first. A method
		// of 0 or more with a non-null account id is saved; anything else only reports an error.
		if(loginMethod >= 0 && accountId != null)
		{
			loginDetailes.setLoginMethod(loginMethod);
			loginDetailes.setLoginAccountId(accountId);
			
			switch (loginMethod)
			{
			case 0: // textual login
				if (loginName != null && loginPass != null)
				{
					loginDetailes.setLoginName(loginName);
					loginDetailes.setLoginPass(loginPass);
				}
				
				// This removes only the database row; the Facebook uid held in loginDetailes keeps
				// its value.
				delete(LoginDetailes.LOGIN_KEY_FB_UID);
				break;

			case 1: // Facebook login
				if (loginFbUid != null)
				{
					loginDetailes.setLoginFbUid(loginFbUid);
				}
				
				// As with the textual branch, only the database rows go; the name and password
				// fields in loginDetailes are not cleared.
				delete(LoginDetailes.LOGIN_KEY_NAME);
				delete(LoginDetailes.LOGIN_KEY_PASSWORD);
				break;
			
			default:
				break;
			}
			
			// Save to file encrypted
			new Thread()
			{
				@Override
				public void run()
				{
					saveLoginDetailsFile();
				}
			}.start();
		}
		else
		{
			postSavingLoginDetailsErrorToServer(loginName, loginPass, loginMethod, loginFbUid, accountId, loginDetailes.getLoginSignature());
		}
	}
	
	/**
	 * Puts every non-null field into a StringProtocol, plus the method, which is always added. The
	 * text is encrypted with PROTECTOR_PASS and exported; failures are only logged.
	 */
	private void saveLoginDetailsFile()
	{
		StringProtocol st = new StringProtocol();
		if (loginDetailes.getLoginName() != null)
		{
			st.put(LoginDetailes.LOGIN_KEY_NAME, loginDetailes.getLoginName());
		}
		
		if (loginDetailes.getLoginPass() != null)
		{
			st.put(LoginDetailes.LOGIN_KEY_PASSWORD, loginDetailes.getLoginPass());
		}
		
		st.put(LoginDetailes.LOGIN_KEY_METHOD, Integer.toString(loginDetailes.getLoginMethod()));
		if (loginDetailes.getLoginFbUid() != null)
		{
			st.put(LoginDetailes.LOGIN_KEY_FB_UID, loginDetailes.getLoginFbUid());
		}
		
		if (loginDetailes.getLoginAccountId() != null)
		{
			st.put(LoginDetailes.LOGIN_KEY_ACCOUNT_ID, loginDetailes.getLoginAccountId());
		}
		
		if (loginDetailes.getLoginSignature() != null)
		{
			st.put(LoginDetailes.LOGIN_KEY_SIGNATURE, loginDetailes.getLoginSignature());
		}
		
		if (loginDetailes.getLoginGuestAccountId() != null)
		{
			st.put(LoginDetailes.LOGIN_KEY_GUEST_ACCOUNT_ID, loginDetailes.getLoginGuestAccountId());
		}
		
		if (loginDetailes.getLoginGuestSignature() != null)
		{
			st.put(LoginDetailes.LOGIN_KEY_GUEST_SIGNATURE, loginDetailes.getLoginGuestSignature());
		}		

		
		if(!st.isEmpty())
		{
			try
			{
				String value = Protector.encrypt(st.toString(), PROTECTOR_PASS);
				ExternalFileManager.exportFile(TELLETIA_LOGIN_FILE_NAME, value);
			}
			catch (Exception e)
			{
				MyLog.printException(this, e);
			}
		}
	}
	
	private void postSavingLoginDetailsErrorToServer(final String loginName, final String loginPass, final int loginMethod, final String loginFbUid, final String accountId, final String signature)
	{
		// credentials are masked so they never reach the error log
		String message = "Problem saving details to DB with: loginName = " + loginName + "  loginPass = " + (loginPass != null ? "***" : null) + "  loginMethod = " + loginMethod + "  loginFbUid = " + loginFbUid + "  accountId = " + accountId + "  signature = " + (signature != null ? "***" : null);
		AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, null, message, null, Float.toString(getVersionName()) + " type = "+getClientName(), false);
	}
	
	
	public LoginDetailes getLoginDetailes()
	{
		return loginDetailes;
	}

	/**
	 * Replaces the details with a fresh object, clears the account info and deletes the login
	 * rows. The guest rows are not deleted, so they are read back into the new object below.
	 */
	public void deleteLoginDetailes()
	{
		loginDetailes = new LoginDetailes();
		
		accountInfoData = null;
		
		delete(LoginDetailes.LOGIN_KEY_NAME);
		delete(LoginDetailes.LOGIN_KEY_PASSWORD);
		delete(LoginDetailes.LOGIN_KEY_METHOD);
		delete(LoginDetailes.LOGIN_KEY_FB_UID);
		delete(LoginDetailes.LOGIN_KEY_ACCOUNT_ID);
		delete(LoginDetailes.LOGIN_KEY_SIGNATURE);
		
		if (playerImage != null)
		{
			playerImage.recycle();
			playerImage = null;
		}
		
		// keep the stored guest details
		loginDetailes.setGuestDetails(getStringValue(LoginDetailes.LOGIN_KEY_GUEST_ACCOUNT_ID),
									  getStringValue(LoginDetailes.LOGIN_KEY_GUEST_SIGNATURE));
		
		
		// The file is deleted and then rewritten from the new object, so it ends up holding only
		// the guest details and method -1.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					ExternalFileManager.deleteFile(TELLETIA_LOGIN_FILE_NAME);					
					saveLoginDetailsFile();
				}
				catch (Exception e)
				{
					MyLog.printException(this, e);
				}
			}
		}.start();
	}
	
	/**
	 * Stores the current time as decimal milliseconds, the format needFbLoginByTime parses.
	 */
	public void updateLastFBLogin()
	{
		update(LoginDetailes.LOGIN_KEY_FACEBOOK_LAST_LOGIN, Long.toString(System.currentTimeMillis()));
	}
	
	/**
	 * With days = 7 and a last login 3 days ago, the last login is on or after now minus 7 days,
	 * so the result is false. With no stored time the result is true; stored text that is not a
	 * number makes Long.parseLong throw.
	 */
	public boolean needFbLoginByTime(int days)
	{
		boolean needLogin = true;
		final String str = getStringValue(LoginDetailes.LOGIN_KEY_FACEBOOK_LAST_LOGIN);
		
		if (str != null)
		{
			long lastTime = Long.parseLong(str);
			
			Calendar facebookLastTime = Calendar.getInstance();
			facebookLastTime.setTimeInMillis(lastTime);
			
			Calendar checkTime = Calendar.getInstance();
			checkTime.add(Calendar.DATE, -(days));
			
			if(facebookLastTime.compareTo(checkTime) >= 0)
			{
				needLogin = false;
			}
		}
		
		return needLogin;
	}
	
	/**
	 * For example, a local time of 1000500 and a server time of 1000000 give a delta of 500,
	 * meaning the local clock is ahead.
	 */
	public void setServerDeltaTime(long utcServerTime)
	{
		serverDeltaTime = System.currentTimeMillis() - utcServerTime;
		
		MyLog.printLog(this, "serverDeltaTime = " + serverDeltaTime);
	}


	public String getGameServerDisplayName()
	{
		return gameServerDisplayName;
	}


	public void setGameServerDisplayName(String gameServerDisplayName)
	{
		this.gameServerDisplayName = gameServerDisplayName;
	}

	/**
	 * Needs loginDetailes and a non-null accountId. An account id equal to the all-zero GUID
	 * clears the stored login account id and posts an error; any other id is stored.
	 */
	public void setAccountInfoData(AccountInfoData accountInfoData)
	{
		this.accountInfoData = accountInfoData;
		
		if(accountInfoData != null)
		{
			if(accountInfoData.accountId.equals("00000000-0000-0000-0000-000000000000"))
			{
				loginDetailes.setLoginAccountId(null);
				
				AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, null, "Account info id equals to EMPTY_GUID", null, Float.toString(getVersionName()) + " type = "+getClientName(), false);
			}
			else
			{
				loginDetailes.setLoginAccountId(accountInfoData.accountId);
			}
			
			// The profile image is requested only when the held image does not already match this
			// URL. The RES_PROFILE_IMAGE extra is what lets onGettingBitmap keep the result.
			if(getAccountImage(accountInfoData.imageUrl) == null)
			{
				UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(accountInfoData.imageUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.IGNORE_PRIORITY);
				message.addExtra(RES_PROFILE_IMAGE, accountInfoData.accountId);
				UrlBitmapFactory.getInstance().createBitmap(message);
			}
			
			AchievementData ad = accountInfoData.lastAchievement;
			// The achievement image is saved to the database without building a Bitmap, and only
			// when its URL is not yet a cache key.
			if(ad != null && !containsKey(ad.url))
			{
				UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(ad.url, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
				message.setCreateImage(false);
				UrlBitmapFactory.getInstance().createBitmap(message);
			}
		}
	}
	
	/**
	 * Copies only the two balances; nothing happens when either object is null.
	 */
	public void updateAccountBalance(AccountBalanceUpdateData abud)
	{
		if(abud != null && accountInfoData != null)
		{
			accountInfoData.balance = abud.balance;
			accountInfoData.diamondsBalance = abud.diamondsBalance;	
		}
	}	


	public int getNewConversationsCount()
	{
		return newConversationsCount;
	}

	/**
	 * Negative counts are ignored and the previous value is kept.
	 */
	public void setNewConversationsCount(int newConversationsCount)
	{
		if(newConversationsCount >= 0)
			this.newConversationsCount = newConversationsCount;
	}
	
	public String getAccountId()
	{
		return accountInfoData != null ? accountInfoData.accountId : null;
	}
	
	/**
	 * A null account gives false, even when no account info is loaded.
	 */
	public boolean isMyAccount(String account)
	{
		return account == null ? false : account.equals(getAccountId());
	}
	
	public String getAccountNickName()
	{
		return accountInfoData != null ? accountInfoData.name : null;
	}

	public long getAccountBalance()
	{
		return accountInfoData != null ? accountInfoData.balance : 0;
	}
		
	public long getAccountDiamondBalance()
	{
		return accountInfoData != null ? accountInfoData.diamondsBalance : 0;
	}	
	
	public int getAccountRank()
	{
		return accountInfoData != null ? accountInfoData.rank : 0;
	}
	
	public String getAccountRegistrationProccess()
	{
		return accountInfoData != null ?  accountInfoData.registrationProccess : "";
	}
	
	public AchievementData getAccountAchievement()
	{
		return accountInfoData != null ? accountInfoData.lastAchievement : null;
	}
	
	public String getAccountImageUrl()
	{
		return accountInfoData != null ? accountInfoData.imageUrl : null;
	}
	
	/**
	 * A null url falls back to the account's image URL. The held bitmap is returned only when that
	 * URL equals the one it was downloaded from, so a different URL gives null.
	 */
	public Bitmap getAccountImage(String url)
	{
		String tUrl = "";
		
		if(url != null)
		{
			tUrl = url;
		}
		else if(accountInfoData != null)
		{
			tUrl = accountInfoData.imageUrl;
		}
		
		return playerImage != null && tUrl.equals(lastplayerurl) ? playerImage : null;
	}

	public int getAccountExperience()
	{
		return accountInfoData != null ? accountInfoData.experience : 0;
	}

	public long getAccountLowerBound()
	{
		return accountInfoData != null ? accountInfoData.minimumRankLevel : 0;
	}
	
	public long getAccountUppwerBound()
	{
		return accountInfoData != null ? accountInfoData.maximumRankLevel : 0;
	}

	public int getAccountPosition()
	{
		return accountInfoData != null ? accountInfoData.position : -1;
	}
	
	/**
	 * Values of zero or below are stored as -1, the same value getAccountPosition returns when
	 * there is no account info.
	 */
	public void setAccountPosition(int pos)
	{
		if(pos > 0)
		{
			accountInfoData.position = pos;
		}
		else
		{
			accountInfoData.position = -1;
		}
	}

	/**
	 * Defaults to true when the key is missing or empty; a stored first byte of 1 gives true and
	 * any other byte gives false.
	 */
	public boolean isSoundEnabled()
	{
		boolean isSound = true;
		byte[] value = getByteArrayValue(DataStoredGenManager.KEY_SOUND);
		
		if (value != null && value.length > 0)
		{
			if(value[0] == (byte)1)
				isSound = true;
			else
				isSound = false;
		}
		
		return isSound;
	}

	public boolean isMusicEnabled()
	{
		boolean isMusic = true;
		byte[] value = getByteArrayValue(DataStoredGenManager.KEY_MUSIC);
		
		if (value != null && value.length > 0)
		{
			if(value[0] == (byte)1)
				isMusic = true;
			else
				isMusic = false;
		}
		
		return isMusic;
	}

	public boolean isVibrationEnabled()
	{
		// Here the default comes from AppGenUtils and not from a constant; a stored value still
		// overrides it.
		boolean isVib = AppGenUtils.isVibrationEnabled();
		byte[] value = getByteArrayValue(DataStoredGenManager.KEY_VIBRATION);
		
		if (value != null && value.length > 0)
		{
			if(value[0] == (byte)1)
				isVib = true;
			else
				isVib = false;
		}
		
		return isVib;
	}
	
	public boolean isNotificationsEnabled()
	{
		boolean isNotify = true;
		byte[] value = getByteArrayValue(DataStoredGenManager.KEY_NOTIFICATIONS);
		
		if (value != null && value.length > 0)
		{
			if(value[0] == (byte)1)
				isNotify = true;
			else
				isNotify = false;
		}
		
		return isNotify;
	}
	
	public boolean isShortcutCreated()
	{
		// Unlike the other flags, this one defaults to false.
		boolean isShortcutCreated = false;
		byte[] value = getByteArrayValue(DataStoredGenManager.KEY_SHORTCUT_CREATED);
		
		if (value != null && value.length > 0)
		{
			if(value[0] == (byte)1)
				isShortcutCreated = true;
			else
				isShortcutCreated = false;
		}
		
		return isShortcutCreated;
	}
	
	
	/**
	 * Creates an empty list on first use and returns the list itself, so callers' changes affect
	 * the stored list.
	 */
	public ArrayList<CountryData> getCountriesArray()
	{
		if(countriesArray == null)
		{
			countriesArray = new ArrayList<CountryData>();
		}
		
		return countriesArray;
	}
	
	/**
	 * A null or empty input gives one entry, "United States" with id 1. With more than one
	 * country, a "Select Country" entry whose id is left unset goes first, so 3 countries give 4
	 * entries. Exactly one country is added alone.
	 */
	public void setCountriesArray(CountryData[] countryDataList)
	{
		if(countriesArray == null)
		{
			countriesArray = new ArrayList<CountryData>(); 
		}
		else
		{
			countriesArray.clear();
		}
		
		CountryData tmpCountry; 
		
		if(countryDataList == null || countryDataList.length == 0)
		{
			tmpCountry = new CountryData();
			tmpCountry.name = "United States";
			tmpCountry.id = 1;
			countriesArray.add(tmpCountry);
		}
		else
		{
			if(countryDataList.length > 1)
			{
				tmpCountry = new CountryData();
				tmpCountry.name = "Select Country";
				countriesArray.add(tmpCountry);
			}
			
			for (int i = 0; i < countryDataList.length; i++)
			{
				countriesArray.add(countryDataList[i]);
			}
		}
	}
		
	/**
	 * Names come out in list order, placeholder included, so a position here matches the same
	 * position in getCountriesArray.
	 */
	public ArrayList<String> getCountriesName()
	{
		ArrayList<String> retVal = new ArrayList<String>();
				
		if(countriesArray != null)
		{
			for (int i = 0; i < countriesArray.size(); i++)
			{
			    retVal.add(countriesArray.get(i).name);	
			}
			return retVal;
		}
		else
		{
			 return retVal;
		}
	}
	
	/**
	 * Returns the id of the first entry whose name matches, or 0 when none does.
	 */
	public int getCountryId(String country)
	{
		int id = 0;
		
		for (int i = 0; i < countriesArray.size(); i++)
		{
			CountryData c = countriesArray.get(i);
			
			if(c.name.equals(country))
			{
				id = c.id;
				break;
			}
		}

		return id;
	}
	
	
	/**
	 * Values are stored under the source object's class name, so every instance of the same class
	 * shares one slot per key. A null source, key or value stores nothing.
	 */
	public static void putDataByObjectsKey(Object source, String key, Object value)
	{
		// check args
		if (source == null || key == null || value == null)
		{
			return;
		}
		
		if (dataForObjects == null)
		{
			dataForObjects = new HashMap<String, HashMap<String,Object>>();
		}
		
		String objectName = source.getClass().getName();
		
		HashMap<String, Object> objectMap = dataForObjects.get(objectName);
		
		if (objectMap == null)
		{
			objectMap = new HashMap<String, Object>();
			dataForObjects.put(objectName, objectMap);
		}
		
		// make sure there is no old data with the same key
		if (objectMap.containsKey(key))
		{
			objectMap.remove(key);
		}
		
		objectMap.put(key, value);
	}
	
	/**
	 * Removes the value as it returns it, so a second pop with the same key gives null.
	 */
	public static Object popDataByObjectsKey(Object source, String key)
	{
		Object o = null;
		
		// check args
		if (dataForObjects != null && source != null && key != null)
		{
			String objectName = source.getClass().getName();
			HashMap<String, Object> objectMap = dataForObjects.get(objectName);
			
			if (objectMap != null)
			{
				o = objectMap.remove(key);
			}
		}
		
		return o;
	}
	
	/**
	 * Drops every key stored under the source's class name.
	 */
	public static void clearAllDataByObjectsKey(Object source)
	{
		// check args
		if (dataForObjects != null && source != null)
		{
			dataForObjects.remove(source.getClass().getName());
		}
	}
	
	/**
	 * Only bitmaps tagged with RES_PROFILE_IMAGE, as requested in setAccountInfoData, replace the
	 * held player image and its URL; others are ignored here.
	 */
	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message)
	{
		try 
		{
			if (message.getExtra(RES_PROFILE_IMAGE) != null)
			{				
				lastplayerurl = message.getURL();
				playerImage = message.outBitmap;
			}
		}
		catch (Exception e)
		{
			MyLog.printException(this, e, "httpDataReceiver() Problem setting image:" + message.getDataId());
		}
	}
	
	@Override
	public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message) {
		
	}
	
	/**
	 * Events with any other macro type are ignored.
	 */
	@Override
	public void onReceivingEvent(EventListener event) 
	{
		switch (event.getMacroType())
		{
		case 14: // language event
			onGettingGameEvent((LanguageEvent)event);
			break;
		}
		
	}

	/**
	 * On TEXT_LOADED the table is cleared, so the next load parses the default raw resource again.
	 */
	protected void onGettingGameEvent(LanguageEvent event)
	{
		switch (event.getMicroType())
		{
		case TEXT_LOADED:
		{
			createTranslationStringTable(true, event.getExtraData());
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~ TEXT_LOADED, creating string table for", event.getTargetId());
			break;
		}
		default:
			break;
		}
	}
	
	
	/**
	 * An inner, non-static class, so each setter writes through the outer update or delete: a null
	 * value deletes the database row and any other value stores it at once. The private setters
	 * can be called only from the outer class.
	 */
	public class LoginDetailes
	{
		public static final String LOGIN_KEY_NAME = "Login name";
		public static final String LOGIN_KEY_PASSWORD = "Password";
		public static final String LOGIN_KEY_METHOD = "Login method";
		public static final String LOGIN_KEY_FB_UID = "FB uid";
		public static final String LOGIN_KEY_ACCOUNT_ID = "Account id";
		public static final String LOGIN_KEY_SIGNATURE = "Signature";
		public static final String LOGIN_KEY_GUEST_ACCOUNT_ID = "Guest Account id";
		public static final String LOGIN_KEY_GUEST_SIGNATURE = "Guest Signature";
		public static final String LOGIN_KEY_FACEBOOK_LAST_LOGIN = "Facebook last login";
		
		private String loginName;
		private String loginPass;
		private int loginMethod = -1;
		private String loginFbUid;
		private String accountId;
		private String signature;
		private String guestAccountId;
		private String guestSignature;
		
		/**
		 * Computed when each instance is created, from the application's package name followed by
		 * "." and LOGIN_DETAILES_FILE_NAME.
		 */
		public String loginFileName = AppGenManager.getInstance().getPackageName() + "." + LOGIN_DETAILES_FILE_NAME;
		
		public String getLoginName()
		{
			return loginName;
		}
		
		/**
		 * Clears the Facebook uid, the account id and the signature, both the fields and their
		 * rows; the login method is left unchanged.
		 */
		public void resetFBdetails()
		{
			setLoginFbUid(null);
			setLoginAccountId(null);
			setSignature(null);
		}
		
		private void setLoginName(String loginName)
		{
			this.loginName = loginName;
			
			if (loginName == null)
			{
				delete(LOGIN_KEY_NAME);
			}
			else
			{
				update(LOGIN_KEY_NAME, loginName);
			}
		}
		
		public String getLoginPass()
		{
			return loginPass;
		}
		
		private void setLoginPass(String loginPass)
		{
			this.loginPass = loginPass;
			
			if (loginPass == null)
			{
				delete(LOGIN_KEY_PASSWORD);
			}
			else
			{
				update(LOGIN_KEY_PASSWORD, loginPass);
			}
		}
		
		public int getLoginMethod()
		{
			return loginMethod;
		}
		
		public void setLoginMethod(int loginMethod)
		{
			this.loginMethod = loginMethod;
			
			if (loginMethod < 0)
			{
				delete(LOGIN_KEY_METHOD);
			}
			else
			{
				update(LOGIN_KEY_METHOD, Integer.toString(loginMethod));
			}
		}
		
		public String getLoginFbUid()
		{
			return loginFbUid;
		}
		
		private void setLoginFbUid(String loginFbUid)
		{
			this.loginFbUid = loginFbUid;
			
			if (loginFbUid == null)
			{
				delete(LOGIN_KEY_FB_UID);
			}
			else
			{
				update(LOGIN_KEY_FB_UID, loginFbUid);
			}
		}
		
		public String getLoginAccountId()
		{
			return accountId;
		}
		
		private void setLoginAccountId(String accountId)
		{
			this.accountId = accountId;
			
			if (accountId == null)
			{
				delete(LOGIN_KEY_ACCOUNT_ID);
			}
			else
			{
				update(LOGIN_KEY_ACCOUNT_ID, accountId);
			}
		}
		
		public String getLoginSignature()
		{
			return signature;
		}
		
		public void setSignature(String signature)
		{
			this.signature = signature;
			
			if (signature == null)
			{
				delete(LOGIN_KEY_SIGNATURE);
			}
			else
			{
				update(LOGIN_KEY_SIGNATURE, signature);
			}
		}
		
		public LoginDetailesStatus getDetailesStatus()
		{
			return getDetailesStatus(getLoginMethod());
		}
		
		/**
		 * Method 0 needs a non-empty name and password, and method 2 needs a signature and an
		 * account id; when they are missing the result is NONE. Method 1 always gives EXIST_VALID
		 * or EXIST_NOT_VALID, depending on the uid, the Facebook token and the session. Any other
		 * method gives NONE.
		 */
		private LoginDetailesStatus getDetailesStatus(int loginMethod)
		{
			switch (loginMethod)
			{
			case 0: // textual login
				if (getLoginName() != null && getLoginName().length() > 0 && getLoginPass() != null && getLoginPass().length() > 0)
				{
					return LoginDetailesStatus.EXIST_VALID;
				}
				break;
				
			case 1: // Facebook login
				return getLoginFbUid() != null && AppGenManager.getInstance().getApi().getFacebookToken() != null
						&& AppGenManager.getInstance().getApi().getFBconnect().getFacebook().isSessionValid()
						? LoginDetailesStatus.EXIST_VALID : LoginDetailesStatus.EXIST_NOT_VALID;
				
			case 2:
				if (getLoginSignature() != null && getLoginAccountId() != null)
				{
					return LoginDetailesStatus.EXIST_VALID;
				}
				break;
				
			default:
				break;
			}
			
			return LoginDetailesStatus.NONE;
		}
		
		/**
		 * Stores guest details only if none are set yet; clears them when both values are null.
		 * @return true if new guest details were stored.
		 */
		public boolean setGuestDetails(String accountId, String signature)
		{
			// A half-filled pair, with exactly one value null, changes nothing and returns false.
			boolean bRet = false;
			
			if (accountId != null && signature != null && guestAccountId == null && guestSignature == null)
			{
				guestAccountId = accountId;
				update(LOGIN_KEY_GUEST_ACCOUNT_ID, accountId);
				guestSignature = signature;
				update(LOGIN_KEY_GUEST_SIGNATURE, signature);
				bRet = true;
			}
			else if (accountId == null && signature == null)
			{
				delete(LOGIN_KEY_GUEST_ACCOUNT_ID);
				guestAccountId = null;
				delete(LOGIN_KEY_GUEST_SIGNATURE);
				guestSignature = null;
			}
			
			return bRet;
		}
		
		public String getLoginGuestAccountId()
		{
			return guestAccountId;
		}
		
		public String getLoginGuestSignature()
		{
			return guestSignature;
		}
	}
}
