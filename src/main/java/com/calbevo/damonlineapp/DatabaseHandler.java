/*
 * Stores key/value settings in one SQLite table, which is created on first open. When the schema
 * version rises, the table is dropped and recreated, which discards every saved setting. Lookups
 * by key open a readable database, run a parameterised query on settings_key, and close both the
 * cursor and the database before returning. saveSetting inserts or updates depending on keyExists,
 * while addNewSetting inserts only when the key is absent. updateSetting instead matches rows by
 * id. Rows are always read back by position as id, key, value.
 */
package com.calbevo.damonlineapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
   
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
   
    // Database Name
    private static final String DATABASE_NAME = "damonlineDB";
   
    // Settings table name
    private static final String TABLE_SETTINGS = "settings";
   
    // Settings Table Columns names
    private static final String KEY_ID = "id";
    /**
     * Settings are looked up by this column, but it has no unique constraint; keys stay single
     * only while callers write through saveSetting or addNewSetting.
     */
    private static final String KEY_KEY = "settings_key";
    private static final String KEY_VALUE = "settings_value";
   
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
   
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The getString(0..2) reads below rely on this column order; because id is INTEGER PRIMARY
        // KEY, SQLite assigns it on insert.
        String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_SETTINGS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_KEY + " TEXT,"
                + KEY_VALUE + " TEXT" + ")";
        db.execSQL(CREATE_SETTINGS_TABLE);
    }
   
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
 
        // Create tables again
        onCreate(db);
    }
    public boolean keyExists(String _key) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	boolean toreturn = false;
    	// A null column list selects every column, and the key is passed as a bound argument, so
    	// it needs no quoting.
    	Cursor mCursor = db.query(true, TABLE_SETTINGS, null, KEY_KEY+" = ?", new String[] { String.valueOf(_key) },
                null, null, null, null);
    	if (mCursor != null) {
    		try {
	    		// Only the existence of a first row matters; for example, two rows with the same
	    		// key still give true.
	    		if (mCursor.moveToNext()) {
	    	           toreturn = true;
	    	        }
	    	         
    		} finally {
    				 mCursor.close();
    		}
    	}
    	 
    	db.close();
    	return toreturn;
    }
    
    public Settings getSettingByKey(String _key) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	
    	Cursor mCursor = db.query(true, TABLE_SETTINGS, null, KEY_KEY+" = ?", new String[] { String.valueOf(_key) },
                null, null, null, null);
    	Settings toreturn = null;
    	if (mCursor != null) {
    		try {
		    	if (mCursor.moveToNext()) {
		    		// The id is read as text and parsed back to an int. Only the first matching
		    		// row is returned, and null means no row has this key.
		    		toreturn = new Settings(Integer.parseInt(mCursor.getString(0)), mCursor.getString(1), mCursor.getString(2));
		        }
    		
		   } finally {
            	mCursor.close();
           }
    	}
	         
			 	
	     db.close();
	     return toreturn;
   }
    
    
    void saveSetting(Settings setting) {
    	String _key = setting.getKey();
    	// Chooses between changing the stored value in place and inserting a new row; on update
    	// the key column is left as it is.
    	if (keyExists(_key)) {
    		SQLiteDatabase db = this.getWritableDatabase();
    		 
    		ContentValues values = new ContentValues();
    		values.put(KEY_VALUE, setting.getValue()); // Setting Value
    		 
    		// updating row
    		db.update(TABLE_SETTINGS, values, KEY_KEY+" = ?", new String[] { String.valueOf(_key) });
    		db.close();
    	} else {
    		SQLiteDatabase db = this.getWritableDatabase();
    		 
    		ContentValues values = new ContentValues();
    		values.put(KEY_KEY, setting.getKey()); // Setting key
    		values.put(KEY_VALUE, setting.getValue()); // Setting Value
    	 
    		// Inserting Row
    		db.insert(TABLE_SETTINGS, null, values);
    		db.close(); // Closing database connection
    	}
   }
    
    /*
     * Add setting to database if it does not exist
     * */
    void addNewSetting(Settings setting) {
    	String _key = setting.getKey();
    	// If the key already exists, the stored value is kept and the argument's value is ignored.
    	if (!keyExists(_key)) {
    		SQLiteDatabase db = this.getWritableDatabase();
    	 
    		ContentValues values = new ContentValues();
    		values.put(KEY_KEY, setting.getKey()); // Setting key
    		values.put(KEY_VALUE, setting.getValue()); // Setting Value
    	 
    		// Inserting Row
    		db.insert(TABLE_SETTINGS, null, values);
    		db.close(); // Closing database connection
    	}
	   
   }
    
    // Getting All Settings
    public List<Settings> getAllSettings() {
        List<Settings> settingsList = new ArrayList<Settings>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SETTINGS;
       
        SQLiteDatabase db = this.getWritableDatabase();
        // With no ORDER BY, rows come in whatever order SQLite returns; an empty table gives an
        // empty list because moveToFirst returns false.
        Cursor cursor = db.rawQuery(selectQuery, null);
       
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Settings setting = new Settings();
                setting.setID(Integer.parseInt(cursor.getString(0)));
                setting.setKey(cursor.getString(1));
                setting.setValue(cursor.getString(2));
                // Adding setting to list
                settingsList.add(setting);
            } while (cursor.moveToNext());
        }
        cursor.close();
       
        // return settings list
        return settingsList;
    }
    
    // Updating single setting
    public int updateSetting(Settings setting) {
        // The setting must carry the id of an existing row, for example one read through
        // getAllSettings. Both key and value are rewritten, and the result is the number of rows
        // changed, which is 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();
       
        ContentValues values = new ContentValues();
        // The row is matched by id.
        values.put(KEY_KEY, setting.getKey());
        values.put(KEY_VALUE, setting.getValue());
       
        // updating row
        return db.update(TABLE_SETTINGS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(setting.getID()) });
    }
    
    
    // Getting settings Count
    public int getSettingsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_SETTINGS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // The count comes from fetching every row and asking the cursor for its size.
        int count = cursor.getCount();
        cursor.close();
       
        // return count
        return count;
    }
    
}
