/*
 * Stores feed entries, two name-keyed image tables and a list of favourite titles in one SQLite
 * database. Most methods open the writable database, do one task and close it again. isTableEmpty
 * and isFavoriteTitle instead use a database the caller has already opened and leave it open, so
 * getAllRSS and addFavoriteTitle can call them before they close it. Publication dates are saved
 * as text in the form dd/MM/yyyy HH:mm:ss and parsed back when rows are read.
 */
package next72.letychicche;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "Letychicche.db";
	// Table Names
	public static final String TABLE_RSS = "rss";
	public static final String TABLE_IMG="image";
	public static final String TABLE_IMGCOVER="imagecover";
	public static final String TABLE_FAVORITE="favorite";

	// Table Columns names
	private static final String KEY_TITLE = "title";
	private static final String KEY_IMG = "img";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_LINK = "link";
	private static final String KEY_PUBDATE = "pubdate";
	private static final String KEY_CATEGORY = "category";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	/**
	 * Same column name as KEY_IMG, but used only in the two image tables, where it holds a BLOB.
	 */
	private static final String KEY_IMAGE="img";
	
	/**
	 * Used only to get the vibrator service for favourite changes.
	 */
	public Context ct;

	public DatabaseHandler(Context context) {
		// Version 1; raising DATABASE_VERSION makes the helper call onUpgrade, which discards all
		// stored data.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		ct=context;
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets clearDB and onUpgrade reuse this method. Inserts never set id, so
		// SQLite assigns it as the INTEGER PRIMARY KEY rowid.
		String CREATE_RSS_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_RSS + "("
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_TITLE + " TEXT, "
				+ KEY_IMG + " TEXT, " 
				+ KEY_DESCRIPTION + " TEXT, "
				+ KEY_PUBDATE + " TEXT, "
				+ KEY_LINK + " TEXT, "
				+ KEY_CATEGORY + " TEXT "+ " )";
		
		db.execSQL(CREATE_RSS_TABLE);
		
		String CREATE_IMG_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_IMG + "("
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_NAME + " TEXT, "
				+ KEY_IMAGE + " BLOB "+ " )";
		
		db.execSQL(CREATE_IMG_TABLE);
		
		String CREATE_IMGCOV_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_IMGCOVER + "("
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_NAME + " TEXT, "
				+ KEY_IMAGE + " BLOB "+ " )";
		
		db.execSQL(CREATE_IMGCOV_TABLE);
		
		String CREATE_FAVORITE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_FAVORITE + "("
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_TITLE + " TEXT "+ " )";
		
		db.execSQL(CREATE_FAVORITE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RSS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMGCOVER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);

		// Drops every table, favourites included, and rebuilds the empty schema.
		onCreate(db);
	}

	/**
	 * Same wipe as onUpgrade, but on demand, closing the connection afterwards.
	 */
	public void clearDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RSS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMGCOVER);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
		onCreate(db);
		db.close();
	}

	public void deleteAllEntriesFromTable(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The table name is concatenated into the SQL, so pass one of the TABLE_ constants.
		db.execSQL("DELETE FROM " + table);
		db.close();
	}

	// Adding new RSS
	void addRSS(RSSItem rss) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, rss.getTitle()); // item title
		values.put(KEY_IMG, rss.getImg());
		values.put(KEY_DESCRIPTION, rss.getDescription()); // item description
		// Stored as text in the dd/MM/yyyy HH:mm:ss form so that getAllRSS can parse it back.
		values.put(KEY_PUBDATE, formatDateToString(rss.getPubDate())); // pubdate
		values.put(KEY_LINK, rss.getLink()); // item link
		values.put(KEY_CATEGORY, rss.getCategory()); // item category

		// Inserting Row
		db.insert(TABLE_RSS, null, values);
		db.close(); // Closing database connection
	}

	public String formatDateToString(Date valueDate) {
		// Two-digit day and month, four-digit year, 24-hour clock; formatStringToDate reads the
		// same pattern.
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return fmt.format(valueDate);
	}

	public Date formatStringToDate(String valueDate) {
		SimpleDateFormat fmt;
		Date date = null;
		// Returns null when the text is null or does not fit the pattern, because every exception
		// is caught.
		try {
			fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			date = fmt.parse(valueDate);
		} catch (Exception e) {
		}
		return date;
	}

	/**
	 * Cursor columns 0 to 5 follow the SELECT order: title, img, description, pubdate, link,
	 * category. The favourite flag is looked up on the same open connection for each row, so db
	 * must stay open until the loop ends. An empty table yields an empty list.
	 */
	public ArrayList<RSSItem> getAllRSS() {
		ArrayList<RSSItem> rssItems = new ArrayList<RSSItem>();

		// SELECT title, img, description, pubdate, link, category
		String selectQuery = "SELECT " 
				+ KEY_TITLE + ", "
				+ KEY_IMG + ", " 
				+ KEY_DESCRIPTION + ", " 
				+ KEY_PUBDATE + ", "
				+ KEY_LINK + ", " 
				+ KEY_CATEGORY + " "
				+ " FROM " + TABLE_RSS;

		// Select All Query
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// Looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				RSSItem rssItem;
				boolean isFavorite=isFavoriteTitle(db,cursor.getString(0));
				rssItem = new RSSItem(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), formatStringToDate(cursor
								.getString(3)), cursor.getString(4),
						cursor.getString(5),isFavorite);
				// Adding rss to list
				rssItems.add(rssItem);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return rssItems;
	}
	
	// Returns true when the table is empty
	public boolean isTableEmpty(SQLiteDatabase db,String tableName)
	{
		// count(*) always returns exactly one row; its text is parsed to an int, and only 0 gives
		// true.
		String selectQuery = "SELECT count(*)"
				+ " FROM " + tableName;
		boolean retValue=false;

		// Count query
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) 
		{
			if(Integer.parseInt(cursor.getString(0))==0)
				retValue=true;
			else 
				retValue=false;

		}
		
		cursor.close();
		return retValue;
	}

	/**
	 * Duplicate names are not checked, so several rows can share a name; readers keep the last
	 * match.
	 */
	void addImage(String name,byte[] image) throws SQLiteException{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, name); 
		cv.put(KEY_IMAGE, image);

		db.insert(TABLE_IMG, null, cv);
		db.close(); // Closing database connection
	}
	
	void addImageCover(String name,byte[] image) throws SQLiteException{
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(KEY_NAME, name); 
		cv.put(KEY_IMAGE, image);

		db.insert(TABLE_IMGCOVER, null, cv);
		db.close(); // Closing database connection
	}
	
	public void deleteImageCover(String name){
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row with that name; the name is bound as a parameter rather than
		// concatenated.
		db.execSQL("DELETE FROM "+TABLE_IMGCOVER+" WHERE "+KEY_NAME+"=?", new Object[]{name});
		db.close();
	}
	
	void addFavoriteTitle(String title)throws SQLiteException{
		SQLiteDatabase db = this.getWritableDatabase();
		// The check keeps each title at most once, and the 50 ms vibration fires only when a new
		// row is inserted.
		if(!isFavoriteTitle(db, title)){
			Vibrator vibrator=(Vibrator)ct.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(50);
			 ContentValues cv = new ContentValues();  
			    cv.put(KEY_TITLE, title);  
				// Inserting Row
			    db.insert(TABLE_FAVORITE, null, cv);
		}
		db.close();
	}
	
	/**
	 * Vibrates even when no matching row exists. A null title becomes the text "null" through
	 * String.valueOf.
	 */
	public void deleteFavoriteTitle(String title){
		Vibrator vibrator=(Vibrator)ct.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM "+TABLE_FAVORITE+" WHERE "+KEY_TITLE+"=?", new Object[]{String.valueOf(title)});
		db.close();
	}
	
	public boolean isFavoriteTitle(SQLiteDatabase db,String title)
	{
		String selectQuery = "SELECT count(*)"
				+ " FROM " + TABLE_FAVORITE
				+" WHERE "+KEY_TITLE+" =?";
		boolean retValue=false;

		// Count matching favorites
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(title)});

		if (cursor.moveToFirst()) 
		{
			// Any count above zero means the title is a favourite.
			if(Integer.parseInt(cursor.getString(0))>0)
				retValue=true;
			else 
				retValue=false;

		}
		cursor.close();
		return retValue;
	}
	
	public byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
		return stream.toByteArray();
	}
	
	/**
	 * Null input gives null; bytes that BitmapFactory cannot decode also give null.
	 */
	public Bitmap getImage(byte[] image) {
		if (image == null)
			return null;
		else
			return BitmapFactory.decodeByteArray(image, 0, image.length);
	}
	
	public Bitmap getImageFromTableWithName(String name) {
		byte[] image=null;
		String selectQuery = "SELECT "+KEY_IMAGE
				+" FROM "+TABLE_IMG
				+" WHERE "+KEY_NAME+"=?";

		// Select All Query
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

		// Looping through all rows, the last match wins
		if (cursor.moveToFirst()) {
			do {
				image=cursor.getBlob(0);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		// If no row matched, image is still null, so the method returns null.
		return getImage(image);
	}
	
	public Bitmap getImageCoverFromTableWithName(String name) {
		byte[] image=null;
		String selectQuery = "SELECT "+KEY_IMAGE
				+" FROM "+TABLE_IMGCOVER
				+" WHERE "+KEY_NAME+"=?";

		// Select All Query
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

		// Looping through all rows, the last match wins
		if (cursor.moveToFirst()) {
			do {
				image=cursor.getBlob(0);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return getImage(image);
	}

}
