package com.telletia.infra.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telletia.infra.application.AppGenManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Key/value store over one SQLite table of unique text Name and blob Value rows, with generic
 * helpers for other tables in the same database.
 */
public class DBAdapter {
	// Database fields
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;
	public static final String KEY_PARAM_NAME = "Name";
	public static final String KEY_PARAM_VALUE = "Value";
	private String tableName;
	private static final String KEY_OLD_DB_IMPORT = "Old DB import";
	/**
	 * "#TABLENAME#" is replaced with the real table name before running. Name is the primary key,
	 * so inserting a name that already exists fails.
	 */
	public static final String CREATE_TABLE_TEMPLATE = "create table #TABLENAME# (" + KEY_PARAM_NAME + " TEXT primary key not null, " + KEY_PARAM_VALUE + " BLOB);";
	/**
	 * Used when the stored version is below the minimum. Every row except the listed login and
	 * account keys is removed.
	 */
	public static final String DELETE_OLD_DB_KEYS = "DELETE FROM #TABLENAME# WHERE " + KEY_PARAM_NAME + " NOT IN ('Login name','Password','Login method','FB uid','Account id','Facebook last login');";
	private int dbVersion = 1;
	private int minApplicationDBVersion = 1;
	/**
	 * Set by onUpgrade when the stored version is not below the minimum. The constructor writes it
	 * back so the stored version stays unchanged. It is static, so the value outlives the instance
	 * that set it.
	 */
	private static int revertToVersion = 0;

	public DBAdapter(String dbName, String tableName, int dbVersionNum, int minDBVersion, String oldDBName) {
		this.tableName = tableName;
		// A minDBVersion of zero or less keeps the default of 1.
		minApplicationDBVersion = (minDBVersion > 0) ? minDBVersion : minApplicationDBVersion;

		dbHelper = new DatabaseHelper(dbName);
		// Opening may run onCreate or onUpgrade, which is how revertToVersion can already be set
		// by the check below.
		db = dbHelper.getWritableDatabase();
		if (DBAdapter.revertToVersion > 0) {
			MyLog.printLog(this, "reverting database version to: " + DBAdapter.revertToVersion);
			db.setVersion(DBAdapter.revertToVersion);
		}
		// Runs after the table exists, because the import reads and writes through this adapter.
		importOldDb(oldDBName);
	}

	/**
	 * Opens DB connection
	 * 
	 * @return true if success, false otherwise
	 * @throws SQLException
	 */
	public boolean open() throws SQLException {
		// Reopens through the helper only if the handle was closed. Returns whether the handle is
		// open afterwards.
		if (!db.isOpen()) { // in case that the DB was closed
			db = dbHelper.getWritableDatabase();
		}
		return db.isOpen();
	}

	/**
	 * Closes DB connection
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Inserts new row 
	 * 
	 * @param name
	 *            param name
	 * @param value
	 *            param value
	 * @return true if success, false otherwise
	 */
	public boolean insertRow(String name, byte[] value) {

		boolean success = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_PARAM_NAME, name);
		initialValues.put(KEY_PARAM_VALUE, value);
		try {
			// insert returns -1 on failure, for example for a duplicate Name. Exceptions also give
			// false.
			success = db.insert(tableName, null, initialValues) >= 0;
		} catch (Exception e) {
			success = false;
		}
		return success;

	}

	/**
	 * Get all DB rows
	 * 
	 * @return cursor with data from all DB rows
	 */
	public Cursor getAllRows() {
		Cursor handler = null;
		try {
			// Returns null if the query throws. The caller owns the cursor and must close it.
			handler = db.query(tableName, new String[] { KEY_PARAM_NAME,
					KEY_PARAM_VALUE }, null, null, null, null, null);
		} catch (Exception e) {
		}
		return handler;
	}

	/**
	 * Updates row by param name 
	 * 
	 * @param paramName
	 *            param name that this value will update
	 * @param paramValue
	 *            value of this parameter
	 * @return true if success, false otherwise
	 */
	public boolean updateRowByKeyName(String paramName, byte[] paramValue) {

		boolean success = false;

		ContentValues newValues = new ContentValues();
		newValues.put(KEY_PARAM_NAME, paramName);
		newValues.put(KEY_PARAM_VALUE, paramValue);
		try {
			// Matches by Name with a bound argument. Gives false when no row has that name; it
			// never inserts.
			int numOfRows = db.update(tableName, newValues, KEY_PARAM_NAME + "=?", new String[] { paramName });
			success = (numOfRows > 0);
		} catch (Exception e) {
		}
		return success;

	}

	/**
	 * Deletes row by paramName
	 * 
	 * @param paramName
	 *            param name
	 * @return true if success, false otherwise
	 */
	public boolean deleteRowByKeyName(String paramName) {
		boolean success = false;
		try {
			int numOfRows = db.delete(tableName, KEY_PARAM_NAME + "=?", new String[] { paramName });
			success = (numOfRows > 0);
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * 
	 * @param paramName
	 * @return The value that correspond to this paramName
	 */
	public byte[] getParamValueByParamName(String paramName) {

		byte[] retVal = null;
		try {
			// Only the first matching row is read. Gives null when nothing matches or the query
			// fails.
			Cursor c = db.rawQuery("SELECT * FROM " + tableName + " WHERE (" + KEY_PARAM_NAME + " = ?);", new String[] { paramName });
			c.moveToFirst();
			int colNameId = c.getColumnIndex(KEY_PARAM_VALUE);
			if (colNameId != -1 && c.getCount() > 0) {
				retVal = c.getBlob(colNameId);
			}
			c.close();
		} catch (Exception e) {
			MyLog.printException(this, e, "getParamValueByParamName");
		}
		return retVal;

	}

	/**
	 * For creating additional tables. 
	 * 
	 * @param createTableTemplate For send special table create SQL template parameter
	 * @param nameAdditionalTable For send special table name parameter
	 */
	public void createAdditionalTable(String createTableTemplate, String nameAdditionalTable) {
		try {
			// Failures are posted to the server, not thrown, so the caller gets no signal.
			db.execSQL(createTableTemplate.replaceAll("#TABLENAME#", nameAdditionalTable));
		} catch (Exception exeption) {
			AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, exeption, "onCreate Additional TABLE = " + nameAdditionalTable, null, null, false);
		}
	}

	/**
	 * Inserts new row to specific table
	 * 
	 * @param namespecificTableOfAdditionalTable
	 * @param insertedValues - the values to add
	 * @return the row id of the inserted row, or -1 on failure
	 */
	public long insertRowToSpecificTable(String namespecificTableOfAdditionalTable, ContentValues insertedValues) {
		long success = -1;

		try {
			// Returns the new row id, or -1 on failure or exception.
			success = db.insert(namespecificTableOfAdditionalTable, null, insertedValues);
		} catch (Exception e) {
			// Already signalled by the return val == -1
		}
		return success;
	}

	/**
	 * Reads specific fields from all rows of specific existing table.
	 * 
	 * @param nameAdditionalTable
	 * @param valuesToGet
	 * @return A cursor of specific table that contains the fields send with array.
	 */
	public Cursor getAllRowsFromSpecificTable(String nameAdditionalTable, String[] valuesToGet) {
		Cursor handler = null;
		try {
			handler = db.query(nameAdditionalTable, valuesToGet, null, null, null, null, null);
		} catch (Exception e) {
		}
		return handler;
	}

	

	/**
	 * Update a specific table row by specific key names... 
	 * 
	 * @param tableToUpdateName
	 * @param tableToUpdatePrimaryKeyName
	 * @param primaryKeyValue
	 * @param valuesToUpdate
	 * @return true if successful
	 */
	public boolean updateRowByKeyNameFromSpecificTable(String tableToUpdateName, String tableToUpdatePrimaryKeyName, String primaryKeyValue, ContentValues valuesToUpdate) {

		boolean success = false;

		try {
			int numOfRows = db.update(tableToUpdateName, valuesToUpdate, tableToUpdatePrimaryKeyName + "=?", new String[] { primaryKeyValue });
			if (numOfRows > 0)
				success = true;
		} catch (Exception e) {

		}
		return success;

	}

	/**
	 * Deletes row from a specific table
	 * 
	 * @param nameAdditionalTable For send special table name parameter
	 * @param tablePrimaryKeyName The primary key of the specific table.
	 * @param paramName param value created by user
	 * @return if delete was success
	 */
	public boolean deleteRowByKeyNameFromSpecificTable(String nameAdditionalTable, String tablePrimaryKeyName, String paramName) {
		boolean success = false;
		try {
			int numOfRows = db.delete(nameAdditionalTable, tablePrimaryKeyName + "= ?", new String[] { paramName });
			if (numOfRows > 0)
				success = true;

		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Gets special value from a specific row of a specific table
	 * 
	 * @param namespecificTableOfAdditionalTable For send values from special table, a parameter of the table name need to send  
	 * @param whereParamPrimaryKey For send special parameter to set him with where statement (usualy is the primary key of table id)
	 * @param wherePrimaryKeyName The value of the where parameter to match.
	 * @param selectParamName Get parameter with name ...
	 * @return Object that need to cast to the relevant type
	 */
	public Object getParamValueByParamNameFromSpecificTable(String namespecificTableOfAdditionalTable, String whereParamPrimaryKey, String wherePrimaryKeyName, String selectParamName) {
		Object retVal = null;
		try {
			Cursor c = db.rawQuery("SELECT " + selectParamName + " FROM " + namespecificTableOfAdditionalTable + " WHERE (" + whereParamPrimaryKey + " = ?);", new String[] { wherePrimaryKeyName });

			c.moveToFirst();
			int colNameId = c.getColumnIndex(selectParamName);
			if (colNameId != -1 && c.getCount() > 0) {
				// The column's type picks the getter: a blob gives byte[], text a String, an integer
				// an Integer and a float a Float; NULL gives null.
				int type = c.getType(colNameId);
				try {
					if (type == Cursor.FIELD_TYPE_BLOB)
						retVal = c.getBlob(colNameId);
				} catch (Exception e) {
				}
				if (retVal == null && type == Cursor.FIELD_TYPE_STRING) {
					try {
						retVal = c.getString(colNameId);
					} catch (Exception e) {
					}
				}
				if (retVal == null && type == Cursor.FIELD_TYPE_INTEGER) {
					try {
						retVal = c.getInt(colNameId);
					} catch (Exception e) {
					}
				}
				if (retVal == null && type == Cursor.FIELD_TYPE_FLOAT) {
					try {
						retVal = c.getFloat(colNameId);
					} catch (Exception e) {
					}
				}
			}
			c.close();
		} catch (Exception e) {
			MyLog.printException(this, e, "getParamValueByParamName");
		}
		return retVal;
	}

	/**
	 * get if specific table has a specific paramName
	 * - use this for data check (As example: clubs may have 1000 fishes, and we need to know if specific fish exist in a club.)
	 * 
	 * @param specificTableOfAdditionalTable For send values from special table, a parameter of the table name need to send
	 * @param whereKeyName The column to check
	 * @param paramNameToCheckExist Param name created by user
	 * @return true if this parameter name is exist
	 */
	public boolean isSpecificTableContains(String specificTableOfAdditionalTable, String whereKeyName, String paramNameToCheckExist) {
		boolean retVal = false;
		Cursor c;
		try {
			c = db.rawQuery("SELECT " + whereKeyName + " FROM " + specificTableOfAdditionalTable + " WHERE (" + whereKeyName + " = ?);", new String[] { paramNameToCheckExist });
		} catch (Exception e) {
			MyLog.printException(this, e, "getParamValueByParamName");
			return retVal;
		}
		// A match counts only if the first row's value is not NULL.
		if (c != null && c.getCount() > 0 && c.moveToFirst() && !c.isNull(0)) {
			retVal = true;
		}
		if (c != null) {
			c.close();
		}
		return retVal;

	}

	protected class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(String dataBaseName) {
			// dbVersion is the version compared with the stored one to decide between onCreate and
			// onUpgrade.
			super(AppGenManager.getInstance(), dataBaseName, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			try {
				_db.execSQL(CREATE_TABLE_TEMPLATE.replaceAll("#TABLENAME#", tableName));
			} catch (Exception exeption) {
				AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, exeption, "onCreate SQLiteDatabase = " + _db, null, null, false);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			MyLog.printLog(this, "ON UPGRADE DB!!!");
			// Below the minimum, all keys except the login ones are dropped. Otherwise data is
			// kept and the old version is recorded so the constructor can restore it.
			if(oldVersion < minApplicationDBVersion) {
				MyLog.printLog(this, "upgrading DB from old version: "+oldVersion+ " to new version: "+newVersion + " because Min version must be: "+minApplicationDBVersion);
				_db.execSQL(DELETE_OLD_DB_KEYS.replaceAll("#TABLENAME#", tableName));
			} else {
				revertToVersion = oldVersion;
			}
		}

	}

	/**
	 * Used only to learn whether the old database file existed. If onCreate runs, the file was
	 * just created empty.
	 */
	private class DatabaseOldHelper extends SQLiteOpenHelper {

		boolean oldDbExists = true;

		DatabaseOldHelper(Context context, String dataBaseName) {
			super(context, dataBaseName, null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			oldDbExists = false;
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
			MyLog.printLog(this, "ON UPGRADE DB!!!");
		}

	}

	private void importOldDb(String oldDbName) {
		// The KEY_OLD_DB_IMPORT marker makes the import run once. It is written only when every
		// collected row was inserted or is already present, or when there is no old database.
		byte[] retVal = getParamValueByParamName(KEY_OLD_DB_IMPORT);
		if (retVal == null && oldDbName != null) {
			DatabaseOldHelper oldDbHelper = new DatabaseOldHelper(AppGenManager.getInstance(), oldDbName);
			SQLiteDatabase oldDb = oldDbHelper.getReadableDatabase();
			if (oldDbHelper.oldDbExists) {
				Cursor cur = oldDb.query("storeddata", new String[] { "Id", "name", "value" }, null, null, null, null, "Id"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

				// Rows are read in Id order into a map, so a repeated name keeps its highest-Id
				// value. The screen width and height keys are not imported.
				HashMap<String, byte[]> tmpOldDbRows = new HashMap<String, byte[]>();
				boolean atLeastOneRow = cur.moveToFirst();

				while (atLeastOneRow) {
					String key = cur.getString(cur.getColumnIndex("name"));
					byte[] value = cur.getBlob(cur.getColumnIndex("value"));
					if (!key.equals("ACTUAL_screenWidth") && !key.equals("ACTUAL_screenHeight")) {
						tmpOldDbRows.put(key, value);
					}
					atLeastOneRow = cur.moveToNext();
				}

				int rowsImported = 0;
				if (!tmpOldDbRows.isEmpty()) {
					for (Map.Entry<String, byte[]> rowToImport : tmpOldDbRows.entrySet()) {
						String key = rowToImport.getKey();
						byte[] value = rowToImport.getValue();
						// Names already in the new table keep their current value and count as
						// imported.
						if (insertRow(key, value) || isSpecificTableContains(tableName, KEY_PARAM_NAME, key)) {
							rowsImported++;
						}
					}
				}
				cur.close();
				oldDbHelper.close();
				oldDb.close();

				MyLog.printLog(this, "importOldDb", "rowsImported=" + rowsImported, "oldRows.size()=" + tmpOldDbRows.size());

				// An empty old table gives 0 == 0, so the marker is still written.
				if (rowsImported == tmpOldDbRows.size()) {
					MyLog.printLog(this, "importOldDb", "delete old db!!!!!!!!!!");
					AppGenManager.getInstance().deleteDatabase(oldDbName);
					insertRow(KEY_OLD_DB_IMPORT, new byte[] { 1 });
				}
			} else {
				oldDbHelper.close();
				oldDb.close();
				AppGenManager.getInstance().deleteDatabase(oldDbName);
				insertRow(KEY_OLD_DB_IMPORT, new byte[] { 1 });
			}
		}
	}

}
