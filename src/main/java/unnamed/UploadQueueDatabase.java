/*
 * Keeps a queue of photos, keyed by their front-image path, in one SQLite file, together with a
 * list of queue ids and a single settings row. insertPhoto adds a row only when no stored front
 * path starts with the given one. The set methods then change one column of the rows whose
 * pathFront equals the given path exactly. loadRowByPath or loadRowById copies one row into the
 * instance fields, and the getters only read those fields, so a load must come first and its
 * values go stale after later writes. getPendingUploadIds, getErrorIds and getHistoryIds return
 * sorted id arrays, or null when nothing matches.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * An SQLiteOpenHelper over three tables: "files" (the photo queue), "history" (ids of queue rows)
 * and "mypreferences" (one settings row). The instance also caches the fields of the last row
 * loaded by loadRowByPath or loadRowById; the getters below return that cached state.
 */
public final class UploadQueueDatabase extends SQLiteOpenHelper
{

	/**
	 * These cached fields change only when a load finds a row, or through setPublic. A load that
	 * finds nothing leaves them as they were. A text column that is NULL in the row, such as
	 * pathBoth before setBothPath, sets its field to null rather than "".
	 */
	private String pathfront = "";
	private String pathback = "";
	private String pathboth = "";
	private boolean locked = false;
	private boolean upload_facebook = false;
	private boolean upload_twitter = false;
	private boolean upload_tumblr = false;
	private boolean upload_it = false;
	private boolean upload_email = false;
	private String location = "";
	private String longitute = "";
	private String latitude = "";
	private String timestamp = "";
	private boolean is_public = false;
	private String description = "";
	private String public_hash = "";
	private String path_to_front = "";
	private String display_option = "";
	private boolean two_sidez = false;
	private boolean exists_on_facebook = false;
	private boolean exists_on_tumblr= false;
	private boolean exists_on_twitter = false;
	private boolean twosidez_error = false;
	private boolean tumblr_error = false;
	private boolean facebook_error = false;
	private boolean twitter_error = false;
	/**
	 * Loaded from the queue row's blogname and fbdata columns, not from the preference table that
	 * queryBlogName and queryFbData read.
	 */
	private String blg_name = "";
	private String fbdata = "";
	/**
	 * Parsed from the _id text of the loaded row.
	 */
	private int current_id = -1;
	
	
	/**
	 * Removes repeated strings and keeps each first occurrence in its original position, then
	 * refills the given list in place and returns that same list. For example, ["4", "7", "4",
	 * "2"] becomes ["4", "7", "2"]. An empty list stays empty. Every element must be a String, or
	 * the cast throws ClassCastException.
	 */
	private static ArrayList removeDuplicates(ArrayList list){
        // Store unique items in result.
        ArrayList result = new ArrayList();
   
        // Record encountered Strings in HashSet.
        Set set = new HashSet();
   
        // Loop over argument list.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String entry = (String) it.next();
            
   
            // Add if not already in HashSet.
            if (set.add(entry)){
                result.add(entry);
               
            }
        }
   
        // Copying back means the caller's own list ends up without duplicates, not just the
        // returned reference.
        list.clear();
        list.addAll(result);
       
        return list;
    }
	
	
	/**
	 * Fixed once per instance at construction. It only gates the debug blocks in the load and
	 * error-id methods.
	 */
	private boolean debug = new ServerConfig().isTestMode();
	private static final String DB_NAME = "uploadqueue.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
	 * discards all stored rows.
	 */
	private static final int DB_VERSION = 29;
	private static final String DB_TABLE = "files";
	private static final String DB_TABLE_HISTORY = "history";
	private static final String DB_TABLE_MY_PREF = "mypreferences";
	/**
	 * Used for the key column of all three tables. AUTOINCREMENT keeps SQLite from handing out ids
	 * of deleted rows again.
	 */
	private static final String SQLITE_AUTOINCREMENT_PK = "INTEGER PRIMARY KEY AUTOINCREMENT";
	private String callerName = "";
	/**
	 * The name argument only feeds the debug text. Every instance opens the same uploadqueue.db at
	 * DB_VERSION, so instances built with different names share one database. SQLiteOpenHelper
	 * opens the file lazily, on the first getWritableDatabase call, not here.
	 */
	public UploadQueueDatabase(Context context, String name)
	{
		super(context, DB_NAME, null, DB_VERSION);
		this.callerName = name;
		
	}

	

@Override
	public final void onCreate(SQLiteDatabase db)
	{
		Log.w("UploadQueue", "Tabelle wurden angelegt");
		// STRING and BOOLEAN are not native SQLite types, so both columns get NUMERIC affinity.
		// Booleans put through ContentValues are stored as 1 or 0, and getString reads them back
		// as "1" or "0". Text that looks like a number, such as a latitude, is stored as a number.
		// Column order here does not matter, because every query names its columns.
		db.execSQL("CREATE TABLE " + DB_TABLE + " " + "(_id " + SQLITE_AUTOINCREMENT_PK + ", timeMillis INTEGER, "
				+ "pathBoth STRING, " + "pathFront STRING, " + "pathBack STRING, "
				+ "twosidez BOOLEAN, facebook BOOLEAN, tumblr BOOLEAN, twitter BOOLEAN, " + "health BOOLEAN, "
				+ "upload_facebook BOOLEAN, upload_tumblr BOOLEAN, upload_twitter BOOLEAN, "
				+ "locked BOOLEAN, public BOOLEAN, description STRING, location STRING, "
				+ "latitude STRING, longitute STRING, public_hash STRING, " 
				+ "upload_email BOOLEAN, path_to_front STRING, display_option INTEGER, upload_it BOOLEAN, "
				+ "twosidezerror BOOLEAN, "
				+ "facebookerror BOOLEAN, " 
				+ "tumblrerror BOOLEAN, " 
				+ "twittererror BOOLEAN, blogname STRING, fbdata STRING" + ");");
		
		// Nothing ties idinqueue to files._id, and the same id may appear in several history rows.
		db.execSQL("CREATE TABLE " +
				DB_TABLE_HISTORY + " (_id " + SQLITE_AUTOINCREMENT_PK + ", idinqueue INTEGER);");
		
		db.execSQL("CREATE TABLE " +
				DB_TABLE_MY_PREF + " (prefid " + SQLITE_AUTOINCREMENT_PK + ", fbdata STRING, blg_name STRING" + ");");
		
	
		// Seeds the preference row, which gets prefid 1. Its blg_name is a single space, and
		// fbdata stays NULL until setFbDataPref writes it.
		ContentValues cv = new ContentValues();
		cv.put("blg_name", " ");
		
		db.insert(DB_TABLE_MY_PREF, null, cv);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w("UploadQueue", "Upgrade der Datenbank. Alle Daten werden gelöscht");
		// Every upgrade drops all three tables, so queued photos, history and settings are lost
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_MY_PREF);
		
		ContentValues cv = new ContentValues();
		cv.put("blg_name", " ");
		
		db.insert(DB_TABLE_MY_PREF, null, cv);
		// Recreates the tables and the seeded preference row.
		onCreate(db);
	}
/**
 * Adds a queue row for a front path unless a matching one exists. It returns the new _id, or -1
 * when a match exists or the insert fails. The check is a prefix match: with a stored
 * "/img/a1.jpg", calling with "/img/a1" finds it and inserts nothing, while calling with
 * "/img/a1.jpg" when only "/img/a1" is stored does insert. LIKE also treats % and _ inside the
 * path as wildcards and ignores ASCII case.
 */
public long insertPhoto(String pathfront, String pathback ) {
	
	SQLiteDatabase db = getWritableDatabase();
	// Only the existence of a matching row is used here; the projected values are never read.
	Cursor cursor = db.query(DB_TABLE,
			new String[] {
				"_id", "timeMillis", "pathFront", "pathBack", "pathBoth",
				"twosidez", "facebook", "tumblr", "twitter",
				"health", "upload_it", "upload_twitter", "upload_facebook",
				"upload_tumblr", "locked","description","longitute","latitude","location",
				"public", "public_hash","path_to_front" ,"upload_email", "display_option",
				"twosidezerror", "facebookerror" ,"tumblrerror" ,"twittererror"
				 },
		"pathFront LIKE ?", new String[] { pathfront + "%"}, null, null, null);
        
        
	boolean bReturn = false;

    if(cursor != null)
    {
        try
        {
        	
            // A single returned row is enough to set bReturn; iterating further does not change
            // it.
            while (cursor.moveToNext()) {
                bReturn = true; 
            }
            
        }
        catch (Exception ex)
        {
          
        }
        cursor.close();
    }
    // Closed only once the cursor is read: a cursor of a closed database throws.
    db.close();
    // Stays -1 when a matching row was found, because the insert branch is then skipped.
    long id = -1;
	try {
			if (!bReturn) {

				// Reopens the database that was closed after the existence check.
				db = getWritableDatabase();
				final String TIMESTAMP = "timeMillis";
				String PATHFRONT = "pathFront";
				String PATHBACK = "pathBack";
				String TWOSIDEZ = "twosidez";
				String FACEBOOK = "facebook";
				String TUMBLR = "tumblr";
				String TWITTER = "twitter";
				final String LOCATION = "location";
				
				final String HEALTH = "health";

				final String UPLOAD_EMAIL = "upload_email";
				final String UPLOAD_TWITTER = "upload_twitter";
				final String UPLOAD_FACEBOOK = "upload_facebook";
				final String UPLOAD_TUMBLR = "upload_tumblr";
				final String UPLOAD_IT = "upload_it";
				final String PUBLIC_HASH = "public_hash";
				final String PATHTOFRONT = "path_to_front";
				final String PUBLIC = "public";
				final String TWOSIDEZERROR = "twosidezerror";
				final String FACEBOOKERROR = "facebookerror";
				final String TUMBLRERROR = "tumblrerror";
				final String TWITTERERROR = "twittererror";
				ContentValues cv = new ContentValues();// Fülle den ContentValues
														// mit Werten
				SimpleDateFormat simpleDate = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date currentDate = new Date();

				// The timeMillis column gets formatted text in the default time zone, not a
				// millisecond count. In this fixed-width pattern, text order equals time order.
				cv.put(TIMESTAMP, simpleDate.format(currentDate));

				cv.put(PATHFRONT, pathfront);
				cv.put(PATHBACK, pathback);
				cv.put(TWOSIDEZ, false);// ich markiere die Datei als ohne Backside -> BTC-SIDE
				cv.put(FACEBOOK, false);
				cv.put(TUMBLR, false);
				cv.put(TWITTER, false);
				cv.put(PUBLIC, false);
				// New rows start with every upload and error flag false and health true. The flag
				// columns are filled explicitly so that loadRowByPath's equals() checks never see NULL.
				cv.put(HEALTH, true);
				cv.put(LOCATION, "");
				cv.put(PATHTOFRONT, "");
				cv.put(PUBLIC_HASH, "");
				cv.put(UPLOAD_IT, false);
				cv.put(UPLOAD_TUMBLR, false);
				cv.put(UPLOAD_TWITTER, false);
				cv.put(UPLOAD_FACEBOOK, false);
				cv.put(UPLOAD_EMAIL, false);
				cv.put(TWOSIDEZERROR, false);
				cv.put(FACEBOOKERROR, false);
				cv.put(TUMBLRERROR, false);
				cv.put(TWITTERERROR, false);

				// SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, so
				// that result passes straight through as the return value.
				id = db.insert(DB_TABLE, null, cv);
				
				db.close();
			}
		} catch (SQLiteException ex) {
		ex.printStackTrace();
		
	}
	return id;
	
}	
	/**
	 * Copies a queue row whose pathFront starts with the argument into the cached fields. The LIKE
	 * prefix can match several rows: the loop overwrites the fields for each one, so the row the
	 * cursor returns last wins. With no match, every field, current_id included, keeps its
	 * previous value.
	 */
	public void loadRowByPath(String pathfront) {
		SQLiteDatabase db = getWritableDatabase();
		// The read indices below are positions in this projection: 0 is _id, 5 twosidez, 6 to 8
		// facebook, tumblr and twitter, 10 to 13 the upload flags, 22 upload_email, 24 to 27 the
		// error flags, 28 blogname and 29 fbdata. Reordering the array shifts every read.
		Cursor cursor = db
				.query(DB_TABLE,
						new String[] { "_id", "timeMillis", "pathFront",
								"pathBack", "pathBoth", "twosidez", "facebook",
								"tumblr", "twitter", "health", "upload_it",
								"upload_twitter", "upload_facebook",
								"upload_tumblr", "locked", "description",
								"longitute", "latitude", "location", "public",
								"public_hash", "path_to_front", "upload_email",
								"display_option", "twosidezerror",
								"facebookerror", "tumblrerror",
								"twittererror", "blogname", "fbdata" },
						"pathFront LIKE ?", new String[] { pathfront + "%" },
						null, null, null);

		if (cursor != null) {
			// Read file data
			while (cursor.moveToNext()) {
				if (debug) {
				String message = "Called from: " + callerName;
				message = "File_ID: " + cursor.getString(0);
				message = "TIMESTAMP: " + cursor.getString(1);
				message = "PATH_FRONT (Dateiname): " + cursor.getString(2);
				message = "PATH_BACK: " + cursor.getString(3);
				message = "PATH_BOTH: " + cursor.getString(4);
				message = "TWOSIDEZ: " + cursor.getString(5);
				message = "FACEBOOK: " + cursor.getString(6);
				message = "TUMBLR: " + cursor.getString(7);
				message = "TWITTER: " + cursor.getString(8);
				message = "HEALTH: " + cursor.getString(9);
				message = "DESCRIPTION: " + cursor.getString(15);
				}
				current_id = Integer.parseInt(cursor.getString(0));
				timestamp = cursor.getString(1);
				this.pathfront = cursor.getString(2);
				pathback = cursor.getString(3);
				pathboth = cursor.getString(4);
				blg_name = cursor.getString(28);
				fbdata = cursor.getString(29);
				
				// A true flag was stored as 1, so its text is "1". Any other value, including "0",
				// gives false.
				if (cursor.getString(5).equals("1")) {
					two_sidez = true;
				} else {
					two_sidez = false;
				}
				if (cursor.getString(10).equals("1")) {
					upload_it = true;
				} else {
					upload_it = false;
				}
				if (cursor.getString(11).equals("1")) {
					upload_twitter = true;
				} else {
					upload_twitter = false;
				}

				if (cursor.getString(12).equals("1")) {
					upload_facebook = true;
				} else {
					upload_facebook = false;
				}
				if (cursor.getString(13).equals("1")) {
					upload_tumblr = true;
				} else {
					upload_tumblr = false;
				}
				if (cursor.getString(22).equals("1")) {
					upload_email = true;
				} else {
					upload_email = false;
				}
				
				
				if (cursor.getString(24).equals("1")) {
					this.twosidez_error = true;
				} else {
					twosidez_error = false;
				}
				if (cursor.getString(27).equals("1")) {
					this.twitter_error = true;
				} else {
					twitter_error = false;
				}
				if (cursor.getString(25).equals("1")) {
					this.facebook_error = true;
				} else {
					facebook_error = false;
				}
				if (cursor.getString(26).equals("1")) {
					this.tumblr_error = true;
				} else {
					tumblr_error = false;
				}
				
				
				if (debug) {
				String message = "Timestamp: " + timestamp;
				message = "LOCKED: " + cursor.getString(14);
				message = "2SIDEZ: " + two_sidez;
				message = "PLZ_UPLOAD: " + upload_it;
				message = "PLZ_UPLOAD_TWITTER: " + upload_twitter;
				message = "PLZ_UPLOAD_FACEBOOK: " + upload_facebook;
				message = "PLZ_UPLOAD_TUMBLR: " + upload_tumblr;
				message = "PLZ_UPLOAD_EMAIL: " + upload_email;
				message = "Blogname (insert debug): " + blg_name;
				
				
				}
				// insertPhoto does not fill locked, so the column can be NULL. Comparing from the
				// literal side turns NULL into false instead of throwing.
				locked = "1".equals(cursor.getString(14));
				description = cursor.getString(15);
				longitute = cursor.getString(16);
				latitude = cursor.getString(17);
				location = cursor.getString(18);
				if (cursor.getString(19).equals("1")) {
					is_public = true;
				} else {
					is_public = false;
				}
				public_hash = cursor.getString(20);
				path_to_front = cursor.getString(21);
				// Kept as text even though the column is declared INTEGER. An option stored as 2
				// reads back as "2".
				display_option = cursor.getString(23);
				if (debug) {
				String message = "DESCRIPTION: " + description;
				message = "LONGITUDE: " + longitute;
				message = "LATITUDE: " + latitude;
				message = "LOCATION: " + location;
				message = "PUBLICHASH: " + public_hash;
				message = "PUBLIC: " + is_public;
				message = "PATHFRONTIMAGE: " + path_to_front;
				message = "DISPLAY_OPTION: " + display_option;
				}
				
				if (cursor.getString(5).equals("1")) {
					two_sidez = true;
				} else {
					two_sidez = false;
				}
				// The facebook, tumblr and twitter columns feed the exists_on flags, which are
				// separate from the upload request flags read above.
				if (cursor.getString(6).equals("1")) {
					exists_on_facebook = true;
				} else {
					exists_on_facebook = false;
				}

				
				if (cursor.getString(7).equals("1")) {
					exists_on_tumblr = true;
				} else {
					exists_on_tumblr = false;
				}
				if (cursor.getString(8).equals("1")) {
					exists_on_twitter = true;
				} else {
					exists_on_twitter = false;
				}

				
				if (debug) {
				String message = "exists_on_server: " + two_sidez;
				message = "exists_on_facebook: " + exists_on_facebook;
				message = "exists_on_tumblr: " + exists_on_tumblr;
				message = "exists_on_twitter: " + exists_on_twitter;
				}
			}
			cursor.close();

		}
		db.close();
	}
	/**
	 * Same field mapping as loadRowByPath, but matches _id exactly, so at most one row is loaded. If the
	 * id does not exist, the cached fields are left unchanged.
	 */
	public void loadRowById(long id) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db
				.query(DB_TABLE,
						new String[] { "_id", "timeMillis", "pathFront",
								"pathBack", "pathBoth", "twosidez", "facebook",
								"tumblr", "twitter", "health", "upload_it",
								"upload_twitter", "upload_facebook",
								"upload_tumblr", "locked", "description",
								"longitute", "latitude", "location", "public",
								"public_hash", "path_to_front", "upload_email",
								"display_option", "twosidezerror",
								"facebookerror", "tumblrerror",
								"twittererror", "blogname", "fbdata" },
						"_id =?", new String[] { String.valueOf(id) },
						null, null, null);

		if (cursor != null) {
			int row = 0;
			// Read file data
			while (cursor.moveToNext()) {
				// The row counter only prefixes the debug strings.
				row++;
				if (debug) {
				String message = row + "Called from: " + callerName;
				message = row + "File_ID: " + cursor.getString(0);
				message = row + "TIMESTAMP: " + cursor.getString(1);
				message = row + "Timestamp: " + timestamp;
				message = row + "PATH_FRONT (Dateiname): " + cursor.getString(2);
				message = row + "PATH_BACK: " + cursor.getString(3);
				message = row + "PATH_BOTH: " + cursor.getString(4);
				message = row + "TWOSIDEZ: " + cursor.getString(5);
				message = row + "FACEBOOK: " + cursor.getString(6);
				message = row + "TUMBLR: " + cursor.getString(7);
				message = row + "TWITTER: " + cursor.getString(8);
				message = row + "HEALTH: " + cursor.getString(9);
				message = row + "DESCRIPTION: " + cursor.getString(15);
				}
				// Same indices as in loadRowByPath; only the order of the assignments differs.
				current_id = Integer.parseInt(cursor.getString(0));
				pathback = cursor.getString(3);
				pathboth = cursor.getString(4);
				pathfront = cursor.getString(2);
				timestamp = cursor.getString(1);
				
				if (cursor.getString(5).equals("1")) {
					two_sidez = true;
				} else {
					two_sidez = false;
				}
				if (cursor.getString(10).equals("1")) {
					upload_it = true;
				} else {
					upload_it = false;
				}
				if (cursor.getString(11).equals("1")) {
					upload_twitter = true;
				} else {
					upload_twitter = false;
				}
				if (cursor.getString(12).equals("1")) {
					upload_facebook = true;
				} else {
					upload_facebook = false;
				}
				if (cursor.getString(13).equals("1")) {
					upload_tumblr = true;
				} else {
					upload_tumblr = false;
				}
				if (cursor.getString(22).equals("1")) {
					upload_email = true;
				} else {
					upload_email = false;
				}
				
				if (debug) {
				String message = "LOCKED: " + cursor.getString(14);
				message = "2SIDEZ: " + two_sidez;
				message = "PLZ_UPLOAD_TWITTER: " + upload_twitter;
				message = "PLZ_UPLOAD: " + upload_it;
				message = "PLZ_UPLOAD_FACEBOOK: " + upload_facebook;
				message = "PLZ_UPLOAD_TUMBLR: " + upload_tumblr;
				message = "PLZ_UPLOAD_EMAIL: " + upload_email;
				}
				locked = "1".equals(cursor.getString(14));
				description = cursor.getString(15);
				longitute = cursor.getString(16);
				latitude = cursor.getString(17);
				location = cursor.getString(18);
				if (cursor.getString(19).equals("1")) {
					is_public = true;
				} else {
					is_public = false;
				}
				public_hash = cursor.getString(20);
				path_to_front = cursor.getString(21);
				display_option = cursor.getString(23);
				blg_name = cursor.getString(28);
				fbdata = cursor.getString(29);
				
				if (cursor.getString(5).equals("1")) {
					two_sidez = true;
				} else {
					two_sidez = false;
				}
				if (cursor.getString(6).equals("1")) {
					exists_on_facebook = true;
				} else {
					exists_on_facebook = false;
				}
				if (cursor.getString(7).equals("1")) {
					exists_on_tumblr = true;
				} else {
					exists_on_tumblr = false;
				}
				if (cursor.getString(8).equals("1")) {
					exists_on_twitter = true;
				} else {
					exists_on_twitter = false;
				}
				if (cursor.getString(24).equals("1")) {
					twosidez_error = true;
				} else {
					twosidez_error = false;
				}
				if (cursor.getString(27).equals("1")) {
					twitter_error = true;
				} else {
					twitter_error = false;
				}
				if (cursor.getString(25).equals("1")) {
					facebook_error = true;
				} else {
					facebook_error = false;
				}
				if (cursor.getString(26).equals("1")) {
					tumblr_error = true;
				} else {
					tumblr_error = false;
				}
				
				if (debug) {
				String message = "Blogname (insert debug): " + blg_name;
				message = "DESCRIPTION: " + description;
				message = "LONGITUDE: " + longitute;
				message = "LATITUDE: " + latitude;
				message = "LOCATION: " + location;
				message = "PUBLIC: " + is_public;
				message = "PUBLICHASH: " + public_hash;
				message = "PATHFRONTIMAGE: " + path_to_front;
				message = "DISPLAY_OPTION: " + display_option;
				message = "exists_on_server: " + two_sidez;
				message = "exists_on_facebook: " + exists_on_facebook;
				message = "exists_on_tumblr: " + exists_on_tumblr;
				message = "exists_on_twitter: " + exists_on_twitter;
				}
			}
			cursor.close();

		}
		db.close();
	}
	/**
	 * Clears the four upload request flags and the four error flags of the row with this _id,
	 * which drops the row from both getPendingUploadIds and getErrorIds. upload_email, locked and
	 * the exists flags stay as they are, and the cached fields are not refreshed. An unknown id
	 * updates zero rows without error.
	 */
	public void cancelUploadFlags(long getId) {
		try {

			SQLiteDatabase db = getWritableDatabase();
			final String UPLOAD_TWITTER = "upload_twitter";
			final String UPLOAD_FACEBOOK = "upload_facebook";
			final String UPLOAD_TUMBLR = "upload_tumblr";
			final String UPLOAD_IT = "upload_it";
			final String TWOSIDEZERROR = "twosidezerror";
			final String FACEBOOKERROR = "facebookerror" ;
			final String TUMBLRERROR = "tumblrerror" ;
			final String TWITTERERROR = "twittererror";

			ContentValues cv = new ContentValues();
			cv.put(UPLOAD_IT, false);
			cv.put(UPLOAD_TUMBLR, false);
			cv.put(UPLOAD_TWITTER, false);
			cv.put(UPLOAD_FACEBOOK, false);
			cv.put(TWOSIDEZERROR, false);
			cv.put(FACEBOOKERROR, false);
			cv.put(TWITTERERROR, false);
			cv.put(TUMBLRERROR, false);

			final String strFilter = "_id=?";
			final String id = Long.toString(getId);
			db.update(DB_TABLE, cv, strFilter, new String[] { id });
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
	}

	public void logFileRows()
	{
		
		final long anzahl = getFileCount();
		SQLiteDatabase db = getWritableDatabase();
		for (int i = 0; i < anzahl; i++) {
		Cursor cursor = db
					.query(DB_TABLE,
							new String[] { "_id", "timeMillis", "pathFront",
									"pathBack", "pathBoth", "twosidez", "facebook",
									"tumblr", "twitter", "health", "upload_it",
									"upload_twitter", "upload_facebook",
									"upload_tumblr", "locked", "description",
									"longitute", "latitude", "location", "public",
									"public_hash", "path_to_front", "upload_email" },
							"_id LIKE ?",
							new String[] { i + "%" },
							null, null, null);
					if (cursor != null) {
					while (cursor.moveToNext() ) {
						
						
			}
			
						cursor.close();
			}
			
		}
		db.close();
		
	}
	
	/**
	 * Returns the _id of every row with upload_it, upload_twitter, upload_tumblr or
	 * upload_facebook set, sorted ascending. It returns null, not an empty array, when no row
	 * qualifies, so callers must check for null. upload_email alone does not qualify. For example,
	 * rows 3 and 9 with upload_it plus row 3 with upload_twitter collect ["3", "9", "3"], reduce
	 * to ["3", "9"] and return {3, 9}.
	 */
	public long[] getPendingUploadIds()
	{
		
		SQLiteDatabase db = getWritableDatabase();
		
		ArrayList<String> result = new ArrayList<String>();
		long[] indices = null;
	
		// LIKE '1%' matches the stored 1 of a true flag. A stored 0 or a NULL never matches.
		Cursor cursor = db
				.query(DB_TABLE,
						new String[] { "_id", "timeMillis", "pathFront",
								"pathBack", "pathBoth", "twosidez", "facebook",
								"tumblr", "twitter", "health", "upload_it",
								"upload_twitter", "upload_facebook",
								"upload_tumblr", "locked", "description",
								"longitute", "latitude", "location", "public",
								"public_hash", "path_to_front", "upload_email" },
						"upload_it LIKE ?",
						new String[] { 1 + "%" },
						null, null, null);
				if (cursor != null) {
				while (cursor.moveToNext() ) {
					result.add(cursor.getString(0));
				
					
		}
		cursor.close();
		}
		
		Cursor cursor2 = db
				.query(DB_TABLE,
						new String[] { "_id", "timeMillis", "pathFront",
								"pathBack", "pathBoth", "twosidez", "facebook",
								"tumblr", "twitter", "health", "upload_it",
								"upload_twitter", "upload_facebook",
								"upload_tumblr", "locked", "description",
								"longitute", "latitude", "location", "public",
								"public_hash", "path_to_front", "upload_email" },
						"upload_twitter LIKE ?",
						new String[] { 1 + "%" },
						null, null, null);
				if (cursor2 != null) {
				while (cursor2.moveToNext() ) {
					result.add(cursor2.getString(0));
				
					
		}
		cursor2.close();
				}
				
				Cursor cursor3 = db
						.query(DB_TABLE,
								new String[] { "_id", "timeMillis", "pathFront",
										"pathBack", "pathBoth", "twosidez", "facebook",
										"tumblr", "twitter", "health", "upload_it",
										"upload_twitter", "upload_facebook",
										"upload_tumblr", "locked", "description",
										"longitute", "latitude", "location", "public",
										"public_hash", "path_to_front", "upload_email" },
								"upload_tumblr LIKE ?",
								new String[] { 1 + "%" },
								null, null, null);
						if (cursor3 != null) {
						while (cursor3.moveToNext() ) {
							result.add(cursor3.getString(0));
						
							
				}
				cursor3.close();
							
						}
						Cursor cursor4 = db
								.query(DB_TABLE,
										new String[] { "_id", "timeMillis", "pathFront",
												"pathBack", "pathBoth", "twosidez", "facebook",
												"tumblr", "twitter", "health", "upload_it",
												"upload_twitter", "upload_facebook",
												"upload_tumblr", "locked", "description",
												"longitute", "latitude", "location", "public",
												"public_hash", "path_to_front", "upload_email" },
										"upload_facebook LIKE ?",
										new String[] { 1 + "%" },
										null, null, null);
								if (cursor4 != null) {
								while (cursor4.moveToNext() ) {
									result.add(cursor4.getString(0));
								
									
						}
						cursor4.close();
						}
					// Closed before parsing, because every id has already been copied into result.
					db.close();
					// A row with several flags set is found by several queries, so its id is
					// collected more than once before this step.
					ArrayList list = removeDuplicates(result);
					
                if (list.size() > 0)
                {
                	indices = new long[list.size()];
                    for (int i = 0; i < list.size(); i++) 
                    {
                        indices[i] = Long.parseLong((String) list.get(i));
                       
                    }
                    
                    // Sorting makes the order independent of which query found an id first.
                    java.util.Arrays.sort(indices);
                  return indices;
                
                }else {
                	return indices;
                }
               
	}

	/**
	 * Counts every queue row regardless of flags. Unlike getHistoryCount, this method lets a
	 * database failure reach the caller.
	 */
	public long getFileCount() {
		SQLiteDatabase db = getWritableDatabase();
		final long anzahl = db.compileStatement("SELECT COUNT(*) FROM " +
				DB_TABLE).simpleQueryForLong();
		db.close();
		return anzahl;
		}
	/**
	 * Any exception, including a missing history table, yields 0.
	 */
	public long getHistoryCount() {
		try {
			long anzahl = 0;
			SQLiteDatabase db = getWritableDatabase();
			anzahl = db.compileStatement("SELECT COUNT(*) FROM " +
					DB_TABLE_HISTORY).simpleQueryForLong();
			db.close();
			return anzahl;
		} catch(Exception ex) {
		return 0;
		}
		
		}
		/**
		 * -1 until loadRowByPath or loadRowById has read a row.
		 */
		public int getCurrentId() {
			return current_id;
			}
	/**
	 * Uses the same union, de-duplication and sort as getPendingUploadIds, over twosidezerror,
	 * twittererror, tumblrerror and facebookerror. It returns null when no error flag is set
	 * anywhere.
	 */
	public long[] getErrorIds() {
		SQLiteDatabase db = getWritableDatabase();
		
		ArrayList result = new ArrayList();
		long[] indices = null;
	
		Cursor cursor = db
				.query(DB_TABLE,
						new String[] { "_id", "timeMillis", "pathFront",
								"pathBack", "pathBoth", "twosidez", "facebook",
								"tumblr", "twitter", "health", "upload_it",
								"upload_twitter", "upload_facebook",
								"upload_tumblr", "locked", "description",
								"longitute", "latitude", "location", "public",
								"public_hash", "path_to_front", "upload_email" },
						"twosidezerror LIKE ?",
						new String[] { 1 + "%" },
						null, null, null);
				if (cursor != null) {
				while (cursor.moveToNext() ) {
					result.add(cursor.getString(0));
					if (debug) 
					{
					String message = "FILE_ID:" + cursor.getString(0)
							+ "; " + "UPLOAD! Server: " + cursor.getString(10)
							+ "; "
							+ "Twitter" + cursor.getString(11) + "; "
							+ "Faceb:" + cursor.getString(12) + "; "
							+ "Tumblr:" + cursor.getString(13);
				}
				
					
		}
		cursor.close();
		}
		
		Cursor cursor2 = db
				.query(DB_TABLE,
						new String[] { "_id", "timeMillis", "pathFront",
								"pathBack", "pathBoth", "twosidez", "facebook",
								"tumblr", "twitter", "health", "upload_it",
								"upload_twitter", "upload_facebook",
								"upload_tumblr", "locked", "description",
								"longitute", "latitude", "location", "public",
								"public_hash", "path_to_front", "upload_email" },
						"twittererror LIKE ?",
						new String[] { 1 + "%" },
						null, null, null);
				if (cursor2 != null) {
				while (cursor2.moveToNext() ) {

					result.add(cursor2.getString(0));
					if (debug) 
					{
					String message = "FILE_ID:" + cursor2.getString(0)
							+ "; " + "UPLOAD! Server: " + cursor2.getString(10)
							+ "; "
							+ "Twitter" + cursor2.getString(11) + "; "
							+ "Faceb:" + cursor2.getString(12) + "; "
							+ "Tumblr:" + cursor2.getString(13);
				}
				
					
		}
		cursor2.close();
				}
				
				Cursor cursor3 = db
						.query(DB_TABLE,
								new String[] { "_id", "timeMillis", "pathFront",
										"pathBack", "pathBoth", "twosidez", "facebook",
										"tumblr", "twitter", "health", "upload_it",
										"upload_twitter", "upload_facebook",
										"upload_tumblr", "locked", "description",
										"longitute", "latitude", "location", "public",
										"public_hash", "path_to_front", "upload_email" },
								"tumblrerror LIKE ?",
								new String[] { 1 + "%" },
								null, null, null);
						if (cursor3 != null) {
						while (cursor3.moveToNext() ) {

							
							result.add(cursor3.getString(0));
							if (debug) 
							{
							String message = "FILE_ID:" + cursor3.getString(0)
									+ "; " + "UPLOAD! Server: " + cursor3.getString(10)
									+ "; "
									+ "Twitter" + cursor3.getString(11) + "; "
									+ "Faceb:" + cursor3.getString(12) + "; "
									+ "Tumblr:" + cursor3.getString(13);
						}
						
							
				}
				cursor3.close();
							
						}
						Cursor cursor4 = db
								.query(DB_TABLE,
										new String[] { "_id", "timeMillis", "pathFront",
												"pathBack", "pathBoth", "twosidez", "facebook",
												"tumblr", "twitter", "health", "upload_it",
												"upload_twitter", "upload_facebook",
												"upload_tumblr", "locked", "description",
												"longitute", "latitude", "location", "public",
												"public_hash", "path_to_front", "upload_email" },
										"facebookerror LIKE ?",
										new String[] { 1 + "%" },
										null, null, null);
								if (cursor4 != null) {
								while (cursor4.moveToNext() ) {
									
									result.add(cursor4.getString(0));
									if (debug) 
									{
									String message = "FILE_ID:" + cursor4.getString(0)
											+ "; " + "UPLOAD! Server: " + cursor4.getString(10)
											+ "; "
											+ "Twitter" + cursor4.getString(11) + "; "
											+ "Faceb:" + cursor4.getString(12) + "; "
											+ "Tumblr:" + cursor4.getString(13);
								}
								
									
						}
						cursor4.close();
						}
						db.close();
						 ArrayList list = removeDuplicates(result);
					
                if (list.size() > 0)
                {
                	indices = new long[list.size()];
                    for (int i = 0; i < list.size(); i++) 
                    {
                        indices[i] = Long.parseLong((String) list.get(i));
                       
                    }
                    
                    java.util.Arrays.sort(indices);
                  return indices;
                
                }else {
                	return indices;
                }
               
	}
	
	
	/**
	 * Writes a boolean into the column named by betreff for every row whose pathFront equals the
	 * path exactly, not by prefix as the loads do. The name is placed into the SQL as given, so it
	 * must be one of the schema's columns. An unknown name raises an SQLiteException, which is
	 * caught and printed. Cached fields are not updated.
	 */
	public void setStatus(String pathfront, String betreff, boolean wahrheit) {
		try {

			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put(betreff, wahrheit);

			final String strFilter = "pathFront=?";
			db.update(DB_TABLE, cv, strFilter,
					new String[] { pathfront });
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * Unlike the other setters, this also sets the cached is_public. It does so whenever the
	 * update did not throw, even if no row matched.
	 */
	public void setPublic(String pathfront, boolean isPublic) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put("public", isPublic);

			final String strFilter = "pathFront=?";
			db.update(DB_TABLE, cv, strFilter,
					new String[] { pathfront });
			db.close();
			is_public = isPublic;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * Behaves like setStatus: one boolean column, rows matched by exact front path, exceptions
	 * caught and printed.
	 */
	public void setFlag(String pathfront,String betreff, boolean wahrheit) {
		try {

			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put(betreff, wahrheit);

			final String strFilter = "pathFront=?";
			db.update(DB_TABLE, cv, strFilter,
					new String[] {pathfront });
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
	}
	
	/**
	 * Fills pathBoth, which insertPhoto leaves NULL, for the rows with this exact front path.
	 */
	public void setBothPath(String pathfront, String bothname) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			final String C_PATHBOTH = "pathBoth";

			cv.put(C_PATHBOTH, bothname);

			
			final String strFilterTime = "pathFront=?";
			db.update(DB_TABLE, cv, strFilterTime,
					new String[] { pathfront });

			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
	}
	/**
	 * The first argument is compared with pathFront, so it must be the row's front path, not its
	 * _id.
	 */
	public void setPublicHash(String id, String hash) {
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			final String PUBLICHASH = "public_hash";

			cv.put(PUBLICHASH, hash);


			
			final String strFilterTime = "pathFront=?";
			db.update(DB_TABLE, cv, strFilterTime,
					new String[] { id });
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
	}
	/**
	 * Stores idAfterLastDash in path_to_front for the rows whose pathFront equals pathFrontToUse.
	 */
	public void setPathToFront(String pathFrontToUse, String idAfterLastDash) {
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			final String PATHTOFRONT = "path_to_front";

			cv.put(PATHTOFRONT, idAfterLastDash);


			
			final String strFilterTime = "pathFront=?";
			db.update(DB_TABLE, cv, strFilterTime,
					new String[] { pathFrontToUse });
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
	
}
	/**
	 * The first argument is matched against pathFront, so it must be the row's front path.
	 */
	public void setDescription(String backside, String text2) {
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			final String C_DESCRIPTION = "description";

			cv.put(C_DESCRIPTION, text2);

			final String strFilterTime = "pathFront=?";
			db.update(DB_TABLE, cv, strFilterTime,
					new String[] { backside });
			
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
		
	}
/**
 * Because display_option is declared INTEGER, SQLite stores numeric text such as "2" as the
 * integer 2 and keeps other text as text.
 */
public void setDisplayOption(String backside, String text2) {
		
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();

			final String DISPLAYOPTION = "display_option";

			cv.put(DISPLAYOPTION, text2);

			final String strFilterTime = "pathFront=?";
			db.update(DB_TABLE, cv, strFilterTime,
					new String[] { backside });
			
			db.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			
		}
		
	}

/**
 * Same pattern as the other setters: one text column, updated for the rows whose pathFront equals
 * the first argument.
 */
public void setLatitude(String backside, String text3) {
	
	try {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		final String C_LATITUDE = "latitude";

		cv.put(C_LATITUDE, text3);

		final String strFilterTime = "pathFront=?";
		db.update(DB_TABLE, cv, strFilterTime,
				new String[] { backside });
		db.close();
	} catch (SQLiteException ex) {
		ex.printStackTrace();
		
	}
	
}

public void setLongitude(String backside, String text2) {
	
	try {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		// The column name must match the schema's spelling exactly, or the update fails with "no
		// such column".
		final String C_LONGITUDE = "longitute";

		cv.put(C_LONGITUDE, text2);

		final String strFilterTime = "pathFront=?";
		db.update(DB_TABLE, cv, strFilterTime,
				new String[] { backside });
		db.close();
	} catch (SQLiteException ex) {
		ex.printStackTrace();
		
	}
	
}



/**
 * Writes 0 into locked for the exact front path, so the next load reports isLocked as false.
 */
public void clearLock(String path) {
	
	try {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();

		final String LOCKED = "locked";

		cv.put(LOCKED, false);

		final String strFilterTime = "pathFront=?";
		db.update(DB_TABLE, cv, strFilterTime,
				new String[] { path });
		db.close();
	} catch (SQLiteException ex) {
		ex.printStackTrace();
		
	}
	
}

	/**
	 * Appends a history row holding a queue id. Calling it twice with the same id stores two rows,
	 * and getHistoryIds returns both. Exceptions are not caught here.
	 */
	public void addToHistory(int id) {
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		String IDINQUEUE = "idinqueue";
		int ind = id;
		cv.put(IDINQUEUE, ind);

		db.insert(DB_TABLE_HISTORY, null, cv);
		db.close();
	}

	/**
	 * Reads blg_name from the preference table. The filter LIKE '1%' selects prefid 1 but would
	 * also match 10 to 19 or 100, and the loop keeps the last row read. It returns "" when no row
	 * matches or any exception occurs. Right after creation it returns the single space seeded in
	 * onCreate.
	 */
	public String queryBlogName() {
		String result = "";
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor curso = db.query(DB_TABLE_MY_PREF, new String[] {"prefid",
					"blg_name" ,
					"fbdata" }, "prefid LIKE ?",
					new String[] { 1 + "%" }, null, null, null);
			if (curso != null) {
				while (curso.moveToNext()) {

					result = curso.getString(1);

				}
				curso.close();
			}
			db.close();
			
		} catch (Exception ex) {
			
		}
		return result;
	}
	/**
	 * Empties the history by dropping the table and recreating it with the layout used in
	 * onCreate. Exceptions are swallowed, so callers get no sign of failure.
	 */
	public void resetHistory() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_HISTORY);
			db.execSQL("CREATE TABLE " + DB_TABLE_HISTORY + " " + "(_id "
					+ SQLITE_AUTOINCREMENT_PK + ", idinqueue INTEGER);");
			db.close();
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Unlike queryBlogName, this does not catch exceptions, so an SQLiteException reaches the
	 * caller.
	 */
	public void	setBlogName(String name) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		String BLG_NAME = "blg_name";
		
		cv.put(BLG_NAME, name);

		// Updates only; if the seeded preference row is missing, nothing is stored (0 rows updated).
		db.update(DB_TABLE_MY_PREF, cv, "prefid LIKE ?", new String[] { 1 + "%" });
		db.close();
	}
	
	
	/**
	 * Same lookup as queryBlogName, but it returns fbdata, index 2 of the projection. onCreate
	 * stores no fbdata, so the result is null rather than "" until setFbDataPref has run.
	 */
	public String queryFbData() {
		String result = "";
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor curso = db.query(DB_TABLE_MY_PREF, new String[] {"prefid",
					"blg_name" ,
					"fbdata" }, "prefid LIKE ?",
					new String[] { 1 + "%" }, null, null, null);
			if (curso != null) {
				while (curso.moveToNext()) {

					result = curso.getString(2);

				}
				curso.close();
			}
			db.close();
			
		} catch (Exception ex) {
			
		}
		return result;
	}
	/**
	 * Writes fbdata into the seeded preference row. Like setBlogName, it only updates and does not
	 * catch exceptions.
	 */
	public void	setFbDataPref(String bigname) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		String BLG_NAME = "fbdata";
		
		cv.put(BLG_NAME, bigname);

		db.update(DB_TABLE_MY_PREF, cv, "prefid LIKE ?", new String[] { 1 + "%" });
		db.close();
	}

	/**
	 * Returns the idinqueue values of all history rows, sorted ascending, or null when the history
	 * is empty. Duplicates are kept, unlike in the pending and error id lists.
	 */
	public long[] getHistoryIds() {
		SQLiteDatabase db = getWritableDatabase();
		
		ArrayList result = new ArrayList();
		long[] indices = null;
		
		// A null projection returns the columns in table order, so index 1 is idinqueue, after
		// _id.
		Cursor cursor = db.query(DB_TABLE_HISTORY, null, null, null, null, null, null);
						
				if (cursor != null) {
				while (cursor.moveToNext() ) {
					
					result.add(cursor.getString(1));
				}
		}
		cursor.close();
		db.close();
		
		
		if (result.size() > 0)
        {
        	indices = new long[result.size()];
            for (int i = 0; i < result.size(); i++) 
            {
                // idinqueue is stored as an integer, so its text always parses. For example, rows
                // holding 12 and 5 return {5, 12}.
                indices[i] = Long.parseLong((String) result.get(i));
               
            }
          
            java.util.Arrays.sort(indices);
          return indices;
        
        }else {
        	return indices;
        }
       
}
	/**
	 * Reflects only the last load. Writes made through setBothPath and the other setters show up
	 * here only after the next load.
	 */
	public String getFrontPath() {
		return pathfront;
	}
	public String getBackPath() {
		return pathback;
	}
	public String getBothPath() {
		return pathboth;
	}
	/**
	 * True only if the loaded row's upload_it text was "1".
	 */
	public boolean isUploadIt() {
		return upload_it;
	}
	public boolean isTwoSidezError() {
		return twosidez_error;
	}
	public boolean isFacebookError() {
		return facebook_error;
	}
	public boolean isTwitterError() {
		return twitter_error;
	}
	public boolean isTumblrError() {
		return tumblr_error;
	}
	public boolean isUploadTwitter() {
		return upload_twitter;
	}
	public boolean isUploadTumblr() {
		return upload_tumblr;
	}
	public boolean isUploadEmail() {
		return upload_email;
	}
	public boolean isTwoSidez() {
		return two_sidez;
	}
	public boolean isUploadFacebook() {
		return upload_facebook;
	}
	/**
	 * Comes from the facebook column, not from the upload_facebook request flag.
	 */
	public boolean isExistsOnFacebook() {
		return exists_on_facebook;
	}
	public boolean isExistsOnTwitter() {
		return exists_on_twitter;
	}
	public boolean isExistsOnTumblr() {
		return exists_on_tumblr;
	}
	/**
	 * Comes from the loaded queue row, not from the preference table that queryFbData reads.
	 */
	public String getFbData() {
		return fbdata;
	}
	/**
	 * Can also change through setPublic without a load.
	 */
	public boolean isPublic() {
		return is_public;
	}
	/**
	 * False when the loaded row's locked column was NULL or 0.
	 */
	public boolean isLocked() {
		return locked;
	}
	public String getDescription() {
		return description;
	}
	public String getLongitude() {
		return longitute;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLocation() {
		return location;
	}
	public String getPublicHash() {
		return public_hash;
	}
	public String getPathToFront() {
		return path_to_front;
	}
	/**
	 * Null when the loaded row has no display_option.
	 */
	public String getDisplayOption() {
		return display_option;
	}
	/** The row's timeMillis text, as loaded. */
	public String getTimestamp() {
		return timestamp;
	}
	/** There is no tags column. */
	public String getTags() {
		return "";
	}
}
