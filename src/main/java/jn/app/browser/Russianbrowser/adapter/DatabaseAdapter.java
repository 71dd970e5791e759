/*
 * Stores category records for photo effects, stickers and ABC items in one private SQLite file,
 * with one table for each kind. The constructor stores a Context in a static field, and each
 * method opens the file through it, runs one statement and closes the static handle myDatabase in
 * its finally block. createDatabase must run first so the tables exist; until then, queries fail
 * inside their catch blocks and return 0 or an empty list. The list readers first close a handle
 * left open by another call and start DownloadService. The two ByCategory methods that take a
 * database use the caller's handle and never open or close it.
 */
package jn.app.browser.Russianbrowser.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

import jn.app.browser.Russianbrowser.bean.PhotoFrameBeans1;
import jn.app.browser.Russianbrowser.bean.StickerCategoryBean;
import jn.app.browser.Russianbrowser.services.DownloadService;

public class DatabaseAdapter {
	/**
	 * File name passed to openOrCreateDatabase by every method that opens the database itself.
	 */
	public static String DATABASE_NAME = "PhotoLab.db";

	private static final String CREATE_PhotoEffects = 
			"CREATE TABLE IF NOT EXISTS PhotoEffects(ID INTEGER PRIMARY KEY AUTOINCREMENT,CategoryName TEXT,DirName TEXT,LockFlag TEXT);";

	private static final String CREATE_StickerCategories = "CREATE TABLE IF NOT EXISTS StickerCategories(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CategoryName Text, DirName Text, LockFlag Text, DownloadFlag Text);";

	private static final String CREATE_ABCCategories = "CREATE TABLE IF NOT EXISTS ABCCategories(Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, CategoryName Text, DirName Text, LockFlag Text, DownloadFlag Text);";
	
	/**
	 * Shared by all instances and reassigned on every open, so a call on one adapter can close a
	 * handle another call opened.
	 */
	static SQLiteDatabase myDatabase;

	/**
	 * Static, so the Context from the most recently constructed adapter serves every instance.
	 */
	private static Context context;
	public String TAG = "DatabaseAdapter";

	public DatabaseAdapter(Context con) {
		context = con;
	}

	/**
	 * Each statement uses IF NOT EXISTS, so repeated calls leave existing tables and rows
	 * untouched.
	 */
	public void createDatabase() {

		try {

			myDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			Log.e(TAG, "Step 1");
			myDatabase.execSQL(CREATE_PhotoEffects);
			
			myDatabase.execSQL(CREATE_StickerCategories);
			
			myDatabase.execSQL(CREATE_ABCCategories);

		} catch (Exception e) {

			e.printStackTrace();

		} finally {

			myDatabase.close();
		}

	}

	/**
	 * Counts rows by loading the whole PhotoEffects table and reading the cursor size, with no
	 * category filter.
	 */
	public int getPIPMasterSize() {
		Cursor cur = null;

		int size = 0;

		try {
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			cur = myDatabase.rawQuery("SELECT * FROM PhotoEffects", null);
			size = cur.getCount();
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		return size;
	}

	/**
	 * The table name is concatenated into the SQL, so it must name an existing table; an unknown
	 * name throws inside the try, and the method returns 0.
	 */
	public int getNoOfRecord(String tableName) {

		String selectQuery = "SELECT * FROM " + tableName;

		Cursor cur = null;

		int size = 0;
		try {

			myDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

			cur = myDatabase.rawQuery(selectQuery, null);

			size = cur.getCount();

			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();

		}

		return size;

	}

	/**
	 * Removes every row but keeps the table, so AUTOINCREMENT continues numbering from its
	 * previous highest value.
	 */
	public void DeleteAllRecord(String tableName) {

		String deleteQuery = "DELETE FROM " + tableName;

		try {

			myDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			myDatabase.execSQL(deleteQuery);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();

		}

	}

	/**
	 * Sets LockFlag to '0' for the row whose ID matches; an ID with no row changes nothing and
	 * raises no error.
	 */
	public void updateToDatabase(String id) {
		try {
			String updateQuery = "UPDATE PhotoEffects SET LockFlag='0' WHERE ID=?";
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			myDatabase.execSQL(updateQuery, new Object[]{id});
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			myDatabase.close();
		}
	}

	/**
	 * Unlocks up to three rows in one statement; repeating an ID, as in ("4","4","7"), unlocks
	 * only rows 4 and 7.
	 */
	public void updateToDatabase(String id, String id2, String id3) {
		try {
			String updateQuery = "UPDATE PhotoEffects SET LockFlag='0' WHERE ID=? OR ID=? OR ID=?";
			myDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			myDatabase.execSQL(updateQuery, new Object[]{id, id2, id3});
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			myDatabase.close();
		}
	}

	/**
	 * Any row in the shared handle that is still open is treated as a sign that another operation
	 * is running; the service is started and the handle closed before this method reopens it.
	 */
	public Collection<? extends PhotoFrameBeans1> getAllcategorydata(String cat) {
		// If the handle is still open, DownloadService is started and the handle closed before
		// reopening.
		if (myDatabase != null && myDatabase.isOpen()) {
			Intent ser = new Intent(context, DownloadService.class);
			context.startService(ser);
			myDatabase.close();
		}

		ArrayList<PhotoFrameBeans1> list = new ArrayList<PhotoFrameBeans1>();

		String selectQuery = "SELECT * FROM PhotoEffects WHERE CategoryName = ?";

		Cursor cur = null;
		try {

			myDatabase = DatabaseAdapter.context.openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
			cur = myDatabase.rawQuery(selectQuery, new String[]{cat});

			PhotoFrameBeans1 cb;

			// looping through all rows and adding to list
			while (cur.moveToNext()) {
				// Column order is ID, CategoryName, DirName, LockFlag, but the bean receives
				// CategoryName, DirName, LockFlag and then ID last.
				cb = new PhotoFrameBeans1(cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(0));
				list.add(cb);
			}

			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}

		return list;

	}
	
	/**
	 * Returns one entry for each distinct CategoryName in StickerCategories.
	 */
	public Collection<? extends StickerCategoryBean> getAllStickerCategory() {
		if (myDatabase != null && myDatabase.isOpen()) {
			Intent ser = new Intent(context, DownloadService.class);
			context.startService(ser);
			myDatabase.close();
		}
		
		ArrayList<StickerCategoryBean> list = new ArrayList<StickerCategoryBean>();
		
		// For columns outside the GROUP BY, SQLite takes their values from one row of each group,
		// so the Id, DirName and LockFlag it returns come from a single representative row.
		String selectQuery = "SELECT * FROM StickerCategories group by CategoryName";
		
		Cursor cur = null;
		try {
			
			myDatabase = DatabaseAdapter.context.openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
			cur = myDatabase.rawQuery(selectQuery, null);
			
			StickerCategoryBean cb;
			
			// looping through all rows and adding to list
			while (cur.moveToNext()) {
				// Reads columns 0 to 3 (Id, CategoryName, DirName, LockFlag); DownloadFlag in
				// column 4 is never read.
				cb = new StickerCategoryBean(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3));
				
				list.add(cb);
			}
			
			cur.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		
		return list;
		
	}
	
	/**
	 * Returns every StickerCategories row with this exact CategoryName, using the same column
	 * mapping as getAllStickerCategory; a name with no match yields an empty list.
	 */
	public Collection<? extends StickerCategoryBean> getStickersByCategory(String cateName) {
		if (myDatabase != null && myDatabase.isOpen()) {
			Intent ser = new Intent(context, DownloadService.class);
			context.startService(ser);
			myDatabase.close();
		}
		
		ArrayList<StickerCategoryBean> list = new ArrayList<StickerCategoryBean>();
		
		String selectQuery = "SELECT * FROM StickerCategories where CategoryName = ?";
		
		Cursor cur = null;
		try {
			
			myDatabase = DatabaseAdapter.context.openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
			cur = myDatabase.rawQuery(selectQuery, new String[]{cateName});
			
			StickerCategoryBean cb;
			
			// looping through all rows and adding to list
			while (cur.moveToNext()) {
				cb = new StickerCategoryBean(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3));
				
				list.add(cb);
			}
			
			cur.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		
		return list;
		
	}
	
	/**
	 * Same as getStickersByCategory, but it reads ABCCategories.
	 */
	public Collection<? extends StickerCategoryBean> getABCByCategory(String cateName) {
		if (myDatabase != null && myDatabase.isOpen()) {
			Intent ser = new Intent(context, DownloadService.class);
			context.startService(ser);
			myDatabase.close();
		}
		
		ArrayList<StickerCategoryBean> list = new ArrayList<StickerCategoryBean>();
		
		String selectQuery = "SELECT * FROM ABCCategories where CategoryName = ?";
		
		Cursor cur = null;
		try {
			
			myDatabase = DatabaseAdapter.context.openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
			cur = myDatabase.rawQuery(selectQuery, new String[]{cateName});
			
			StickerCategoryBean cb;
			
			// looping through all rows and adding to list
			while (cur.moveToNext()) {
				cb = new StickerCategoryBean(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3));
				
				list.add(cb);
			}
			
			cur.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		
		return list;
		
	}
	
	/**
	 * Uses the caller's open database and leaves it open, so it can run inside the caller's
	 * transaction or a longer session; errors are only printed.
	 */
	public void DeleteAllRecordByCategory(String tableName, String catName, SQLiteDatabase database) {

		String deleteQuery = "DELETE FROM '" + tableName + "' WHERE CategoryName = ?";

		try {

			database.execSQL(deleteQuery, new Object[]{catName});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Returns the number of rows for this category in the given table, or 0 when the query throws,
	 * for example because the table is missing; the caller's database is not closed.
	 */
	public int getNoOfRecordByCategory(String tableName, String catName, SQLiteDatabase database) {

		String selectQuery = "SELECT * FROM '" + tableName + "' WHERE CategoryName = ?";

		Cursor cur = null;

		int size = 0;
		try {

			cur = database.rawQuery(selectQuery, new String[]{catName});

			size = cur.getCount();

			cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;

	}
	
	/**
	 * Returns one entry for each distinct CategoryName in ABCCategories, with the same grouping
	 * and column mapping as getAllStickerCategory.
	 */
	public Collection<? extends StickerCategoryBean> getAllABCCategory() {
		if (myDatabase != null && myDatabase.isOpen()) {
			Intent ser = new Intent(context, DownloadService.class);
			context.startService(ser);
			myDatabase.close();
		}
		
		ArrayList<StickerCategoryBean> list = new ArrayList<StickerCategoryBean>();
		
		String selectQuery = "SELECT * FROM ABCCategories group by CategoryName";
		
		Cursor cur = null;
		try {
			
			myDatabase = DatabaseAdapter.context.openOrCreateDatabase(DatabaseAdapter.DATABASE_NAME, Context.MODE_PRIVATE, null);
			cur = myDatabase.rawQuery(selectQuery, null);
			
			StickerCategoryBean cb;
			
			// looping through all rows and adding to list
			while (cur.moveToNext()) {
				cb = new StickerCategoryBean(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3));
				
				list.add(cb);
			}
			
			cur.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			myDatabase.close();
		}
		
		return list;
		
	}

}
