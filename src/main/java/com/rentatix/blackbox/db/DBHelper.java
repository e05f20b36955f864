/*
 * Keeps five SQLite tables (movies, location points, photos, accident thumbnails and car entries)
 * and maps their rows to and from MovieData, GpsData, PhotoData and MyCarData objects. Every
 * insert, delete, update and select method runs the same cycle: open builds a fresh DatabaseHelper
 * and opens the database for reading or writing, the work runs only if the handle reports open,
 * and close in a finally block releases the cursor, the database and the helper. Between those two
 * calls the handle lives in the shared mDb field, so calls on one instance must not overlap,
 * because a second open replaces mDb while the first call still uses it. Movie, photo and location
 * rows are tied together by equal start-time values rather than by keys, and a non-zero
 * YOUTUBEUPLOADDATE marks a movie as uploaded. These methods catch and print their failures, so
 * callers get 0, false, null or a list instead of an exception.
 */
package com.rentatix.blackbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.MyCarData;
import com.rentatix.blackbox.vo.PhotoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance holds only the Context until a method runs; each public data method opens the
 * database itself and closes it before returning, so callers do not call open or close around
 * them.
 */
public class DBHelper {
	/**
	 * Shared with the inner DatabaseHelper, which logs schema creation through it, and with
	 * execSql, which logs failed migration statements.
	 */
	private final YWMLog logger = new YWMLog(DBHelper.class);

    /**
     * Non-static inner class, so it can read the enclosing instance's DATABASE_NAME,
     * DATABASE_VERSION, logger and execSql; SQLiteOpenHelper calls onCreate or onUpgrade from it
     * when open asks for the database.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
    	private DBHelper helper;
    	
        DatabaseHelper(Context context, DBHelper helper) {
            // The name and version are instance fields of the enclosing DBHelper; they are
            // readable inside this super call because an inner class already has its outer
            // instance at that point.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.helper = helper;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// SQLiteOpenHelper runs onCreate once, when the database file does not exist yet, so
        	// the tables below describe a fresh install at the current version, while onUpgrade
        	// has to bring older files to the same shape.
        	logger.v("Creating Database");
            // LONG is not a SQLite storage class: under SQLite's affinity rules it gets NUMERIC
            // affinity, so whole-number millisecond values are still stored as integers, while
            // TINYINT gets INTEGER affinity. ISSAVE, ORIENTATION, RECORDING_TIME and
            // YOUTUBEUPLOADDATE default to 0, so a row inserted without them reads back as not
            // saved and not uploaded.
            db.execSQL("CREATE TABLE " + TMOVIE + " ("
                    + TMOVIE_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
                    + TMOVIE_FILENAME + " TEXT, "
                    + TMOVIE_STARTTIME + " LONG, "
                    + TMOVIE_ENDTIME + " LONG,"
                    + TMOVIE_FILESIZE + " LONG,"
                    + TMOVIE_TYPE + " INTEGER,"
                    + TMOVIE_ISSAVE + " INTEGER DEFAULT 0,"
                    + "SAVETIME LONG,"
                    + TMOVIE_ADDRESS + " TEXT,"
                    + TMOVIE_ORIENTATION + " TINYINT DEFAULT 0,"
                    + TMOVIE_RECORDING_TIME + " LONG DEFAULT 0,"
                    + TMOVIE_YOUTUBEVIDEOID + " TEXT, "
                    + TMOVIE_YOUTUBEUPLOADDATE + " LONG DEFAULT 0, "
                    + TMOVIE_SUBTITLE + " TEXT);");
            
            // STARTTIME holds the same value as a movie's STARTTIME and is the key getGpsData,
            // getGpsTag and getMovieLocation filter on; IDX is AUTOINCREMENT, so a larger IDX
            // means a later insert, which getLastLocation relies on.
            db.execSQL("CREATE TABLE " + TLOCATION + " ("
                    + TLOCATION_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
                    + TLOCATION_STARTTIME + " INTEGER, "
                    + TLOCATION_LAT + " REAL, "
                    + TLOCATION_LON + " REAL, "
                    + TLOCATION_ALT + " REAL, "
                    + TLOCATION_TIME + " LONG, "
                    + TLOCATION_SPEED + " REAL, "
                    + TLOCATION_ACCURACY + " REAL,"
                    + TLOCATION_BEARING + " REAL,"
                    + TLOCATION_ADDRESS + " TEXT,"
                    + TLOCATION_PLAYTIME + " INTEGER);");
            
            // The thumbnail is stored in the row itself as a BLOB. No method here names this
            // table; it is reached only through the methods that take a table name or raw SQL.
            db.execSQL("CREATE TABLE " + TACCIDENT + " ("
                    + TACCIDENT_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
                    + TACCIDENT_STARTTIME + " INTEGER, "
                    + TACCIDENT_THUMBDATA + " BLOB, "
                    + TACCIDENT_REGDT + " LONG,"
                    + TACCIDENT_DELYN + " INTEGER);");
            
            // Uses IF NOT EXISTS and the same column list as the TPHOTO statement in onUpgrade, so
            // a fresh install and an upgraded file end up with the same photo table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TPHOTO + " ("
                    + TPHOTO_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
                    + TPHOTO_LOCATION_IDX + " INTEGER, "
                    + TPHOTO_FILENAME + " TEXT, "
                    + TPHOTO_FILESIZE + " LONG,"
                    + TPHOTO_TYPE + " INTEGER,"
                    + TPHOTO_ISSAVE + " INTEGER DEFAULT 0,"
                    + TPHOTO_SAVETIME + " LONG,"
                    + TPHOTO_ADDRESS + " TEXT,"
                    + TPHOTO_STARTTIME + " LONG);");
            
            // Matches the TMYCAR statement in onUpgrade column for column; STATUS defaults to 0
            // when insertMycar's value is absent.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TMYCAR + " ("
                    + TMYCAR_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
                    + TMYCAR_FILENAME + " TEXT, "
                    + TMYCAR_TITLE + " TEXT, "
                    + TMYCAR_REGDT + " LONG,"
                    + TMYCAR_LAT + " REAL, "
                    + TMYCAR_LON + " REAL, "
                    + TMYCAR_ALT + " REAL, "
                    + TMYCAR_ADDRESS + " TEXT,"
                    + TMYCAR_STATUS + " INTEGER DEFAULT 0,"
                    + TMYCAR_MEMO + " TEXT);");
        }

        /**
         * Runs for any older version number and does not branch on oldVersion, so every statement
         * is tried on every upgrade. Each one must therefore be harmless when its table or column
         * already exists.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// IF NOT EXISTS makes this a no-op when the table is already there, and adds the table
			// to files created before TMYCAR existed.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TMYCAR + " ("
					+ TMYCAR_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
					+ TMYCAR_FILENAME + " TEXT, "
					+ TMYCAR_TITLE + " TEXT, "
					+ TMYCAR_REGDT + " LONG,"
					+ TMYCAR_LAT + " REAL, "
					+ TMYCAR_LON + " REAL, "
					+ TMYCAR_ALT + " REAL, "
					+ TMYCAR_ADDRESS + " TEXT,"
					+ TMYCAR_STATUS + " INTEGER DEFAULT 0,"
					+ TMYCAR_MEMO + " TEXT);");

			// Same idea for TPHOTO: created only if missing. When it is created here, it already
			// includes STARTTIME, so the later ALTER for that column fails and is only logged.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TPHOTO + " ("
					+ TPHOTO_IDX + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
					+ TPHOTO_LOCATION_IDX + " INTEGER, "
					+ TPHOTO_FILENAME + " TEXT, "
					+ TPHOTO_FILESIZE + " LONG,"
					+ TPHOTO_TYPE + " INTEGER,"
					+ TPHOTO_ISSAVE + " INTEGER DEFAULT 0,"
					+ TPHOTO_SAVETIME + " LONG,"
					+ TPHOTO_ADDRESS + " TEXT,"
					+ TPHOTO_STARTTIME + " LONG);");
			// Each ALTER goes through execSql rather than db.execSQL, because SQLite rejects
			// adding a column that already exists (duplicate column name). execSql logs that
			// failure and continues, so one existing column does not stop the columns after it
			// from being added. New migration columns can be appended in the same way.
			execSql(db, "ALTER TABLE " + TMOVIE + " ADD COLUMN  " + TMOVIE_SUBTITLE + " TEXT DEFAULT NULL");
			execSql(db, "ALTER TABLE " + TMOVIE + " ADD COLUMN  " + TMOVIE_ORIENTATION + " TINYINT DEFAULT 0");
			execSql(db, "ALTER TABLE " + TMOVIE + " ADD COLUMN  " + TMOVIE_RECORDING_TIME + " LONG DEFAULT 0");
			execSql(db, "ALTER TABLE " + TPHOTO + " ADD COLUMN  " + TPHOTO_STARTTIME + " LONG DEFAULT 0");
			execSql(db, "ALTER TABLE " + TMOVIE + " ADD COLUMN  " + TMOVIE_YOUTUBEVIDEOID + " TEXT DEFAULT NULL");
			execSql(db, "ALTER TABLE " + TMOVIE + " ADD COLUMN  " + TMOVIE_YOUTUBEUPLOADDATE + " LONG DEFAULT 0");
        }
    }
    
    /**
     * These strings are written straight into SQL and must match the names already stored in
     * users' database files; renaming one without a migration makes queries fail on existing
     * installs.
     */
    public static final String TMOVIE = "TMOVIE";
    public static final String TMOVIE_IDX = "IDX";
    public static final String TMOVIE_FILENAME = "FILENAME";
    public static final String TMOVIE_STARTTIME = "STARTTIME";
    public static final String TMOVIE_ENDTIME = "ENDTIME";
    public static final String TMOVIE_FILESIZE = "FILESIZE";
    public static final String TMOVIE_TYPE = "TYPE";
    /**
     * getMovieDataAll_ASC and getMovieDataByType select rows with 0, and getSavedMovie selects
     * rows with 1.
     */
    public static final String TMOVIE_ISSAVE = "ISSAVE";	//1:저장, 0:저장안함
    public static final String TMOVIE_ADDRESS = "ADDRESS";
    public static final String TMOVIE_ORIENTATION = "ORIENTATION";
    public static final String TMOVIE_RECORDING_TIME = "RECORDING_TIME";
    public static final String TMOVIE_SUBTITLE = "SUBTITLE";
    /**
     * Filled in only by updateYoutubeVideoId; insertTmovie leaves it NULL.
     */
    public static final String TMOVIE_YOUTUBEVIDEOID = "YOUTUBEVIDEOID";
    /**
     * Zero means the movie has not been uploaded: getUploadableMovieData looks for 0, while
     * isUploaded and getUploadedYoutubeVideoCount treat any non-zero value as uploaded.
     */
    public static final String TMOVIE_YOUTUBEUPLOADDATE = "YOUTUBEUPLOADDATE";

    /**
     * Column names repeat across tables (IDX, STARTTIME, ADDRESS and others), so each constant
     * only has meaning together with its table name.
     */
    public static final String TACCIDENT = "TACCIDENT";
    public static final String TACCIDENT_IDX = "IDX";
    public static final String TACCIDENT_STARTTIME = "STARTTIME";
    public static final String TACCIDENT_THUMBDATA = "THUMBDATA";
    public static final String TACCIDENT_REGDT = "REGDT";
    public static final String TACCIDENT_DELYN = "DELYN";		//1:삭제, 0:미삭제
    
    
    /**
     * Location rows hold one point each; the movie they belong to is found by matching STARTTIME,
     * not by a key column.
     */
    public static final String TLOCATION = "TLOCATION";
    public static final String TLOCATION_IDX = "IDX";
    public static final String TLOCATION_STARTTIME = "STARTTIME";
    public static final String TLOCATION_LAT = "LAT";
    public static final String TLOCATION_LON = "LON";
    public static final String TLOCATION_ALT = "ALT";
    public static final String TLOCATION_TIME = "TIME";
    public static final String TLOCATION_SPEED = "SPEED";
    public static final String TLOCATION_ACCURACY = "ACCURACY";
    public static final String TLOCATION_BEARING = "BEARING";
    public static final String TLOCATION_ADDRESS = "ADDRESS";
    public static final String TLOCATION_PLAYTIME = "PLAYTIME";

    /**
     * STARTTIME groups photos into folders in getPhotoFolderCount and getPhotoDataAll, and links
     * them to movies in the PHOTO_COUNT subqueries.
     */
    public static final String TPHOTO = "TPHOTO";
    public static final String TPHOTO_IDX = "IDX";
    /**
     * getPhotoDataAll_Location keeps only rows where this is above 0, so 0 marks a photo with no
     * location.
     */
    public static final String TPHOTO_LOCATION_IDX = "LOCATION_IDX";
    public static final String TPHOTO_FILENAME = "FILENAME";
    public static final String TPHOTO_FILESIZE = "FILESIZE";
    public static final String TPHOTO_TYPE = "TYPE";
    public static final String TPHOTO_ISSAVE = "ISSAVE";	//1:저장, 0:저장안함
    public static final String TPHOTO_SAVETIME = "SAVETIME";
    public static final String TPHOTO_ADDRESS = "ADDRESS";
    /**
     * Compared for equality with TMOVIE STARTTIME in getMovieDataByType and getSavedMovie, so both
     * must be written with the same unit and value for the counts to match.
     */
    public static final String TPHOTO_STARTTIME = "STARTTIME";

    /**
     * Car entries keep their own coordinates and address rather than pointing at TLOCATION.
     */
    public static final String TMYCAR = "TMYCAR";
    public static final String TMYCAR_IDX = "IDX";
    public static final String TMYCAR_FILENAME = "FILENAME";
    public static final String TMYCAR_TITLE = "TITLE";
    public static final String TMYCAR_REGDT = "REGDT";
    public static final String TMYCAR_LAT = "LAT";
    public static final String TMYCAR_LON = "LON";
    public static final String TMYCAR_ALT = "ALT";
    public static final String TMYCAR_ADDRESS = "ADDRESS";
    /**
     * Read back with getInt in getMyCarList; the schema default is 0.
     */
    public static final String TMYCAR_STATUS = "STATUS";
    public static final String TMYCAR_MEMO = "MEMO";

    /**
     * File name passed to SQLiteOpenHelper; every DBHelper instance opens this same file.
     */
    private final String DATABASE_NAME = "blackbox.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file is opened.
     * Lowering it makes opening an existing file fail, because SQLiteOpenHelper's default
     * onDowngrade throws.
     */
    private final int DATABASE_VERSION = 21;

    /**
     * Used only to construct DatabaseHelper in open.
     */
    private final Context mCtx;
    /**
     * Replaced by a new helper on every open and closed by close.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Set by open and cleared to null by close once the database has been closed; getDB returns
     * whatever it holds at that moment.
     */
    private SQLiteDatabase mDb;

    /**
     * Does no database work; the file is created or upgraded only on the first open.
     */
    public DBHelper(Context ctx) {
        this.mCtx = ctx;
    }
    /**
     * Runs one statement and turns an SQLException into a debug log entry with the statement text,
     * so the caller continues with the next statement. onUpgrade relies on this for ALTER
     * statements that can fail on files already carrying the column.
     */
    private void execSql(SQLiteDatabase db,String sql) {
    	try {
    		db.execSQL(sql);
    	} catch(SQLException e) {
    		logger.d(sql + " --> exec failed...", e);
    	}
    }

    /**
     * SQLiteOpenHelper 에 의한 DB instance 가져오기
     * 
     * @param isReadable Read only 여부 (true면 읽기만 가능)
     * @return this
     */
    public DBHelper open(boolean isReadable) throws SQLException {
        // A new helper is built on every call, so helper state is not carried from one method call
        // to the next.
        mDbHelper = new DatabaseHelper(mCtx, this);
        
        // Either call creates or upgrades the file through onCreate or onUpgrade if needed;
        // read-only callers pass true, and every method that changes data passes false.
        if (isReadable)
            mDb = mDbHelper.getReadableDatabase();
        else
            mDb = mDbHelper.getWritableDatabase();
        
       
        // Returns the same instance so a call can be chained; the opened handle is left in mDb.
        return this;
    }
    
    /**
     * 마이카 데이터 입력
     *
     * @param data 입력할 데이터
     * @return 입력된 row id
     */
    public long insertMycar(MyCarData data) {
        ContentValues initialValues;
        // Stays 0 if the database is not open or an exception occurs before the insert;
        // SQLiteDatabase.insert itself returns -1 when the row cannot be inserted, so callers may
        // see 0, -1 or a new row id.
        long result = 0;
        try {
            // Opens for writing; the matching close(null) in finally closes the database and
            // helper whether the insert succeeds or not.
            open(false);
            initialValues = new ContentValues();
            initialValues.put(TMYCAR_FILENAME, data.getFilename());
            initialValues.put(TMYCAR_TITLE, data.getTitle());
            initialValues.put(TMYCAR_REGDT, data.getRegdt());
            initialValues.put(TMYCAR_LAT, data.getLat());
            initialValues.put(TMYCAR_LON, data.getLon());
            initialValues.put(TMYCAR_ALT, data.getAlt());
            initialValues.put(TMYCAR_ADDRESS, data.getAddress());
            initialValues.put(TMYCAR_STATUS, data.getStatus());
            initialValues.put(TMYCAR_MEMO, data.getMemo());
            
            // Skips the insert when the handle is not open, leaving result at 0.
            if (mDb.isOpen())
                result = mDb.insert(TMYCAR, null, initialValues);

        } catch (Exception e2) {
            // Failures are printed only; the caller learns of them through the 0 result.
            e2.printStackTrace();
        } finally {
            // Passing null means there is no cursor to close, only the database and helper.
            close(null);
        }
        return result;
    }

    /**
     * 자동사진 데이터 입력
     *
     * @param p 입력할 데이터
     * @return 입력된 row id
     */
    public long insertTphoto(PhotoData p) {
        // ISSAVE is not put, so new photo rows take the schema default 0.
        ContentValues initialValues;
        long result = 0;
        try {
            // Opened for writing; released in the finally block below like the other inserts.
            open(false);
            initialValues = new ContentValues();
            initialValues.put(TPHOTO_FILENAME, p.getFilename());
            initialValues.put(TPHOTO_SAVETIME, p.getSavetime());
            // A value of 0 here keeps the photo out of getPhotoDataAll_Location, which filters on
            // LOCATION_IDX > 0.
            initialValues.put(TPHOTO_LOCATION_IDX, p.getLocationIdx());
            initialValues.put(TPHOTO_FILESIZE, p.getFilesize());
            initialValues.put(TPHOTO_TYPE, p.getType());
            initialValues.put(TPHOTO_ADDRESS, p.getAddress());
            // Stored as the folder key; photos with equal start times are counted together in
            // getPhotoFolderCount and matched to a movie with the same STARTTIME.
            initialValues.put(TPHOTO_STARTTIME, p.getStartTime());
            
            if (mDb.isOpen())
                result = mDb.insert(TPHOTO, null, initialValues);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /**
     * 영상 데이터 입력
     *
     * @param p 입력할 데이터
     * @return 입력된 row id
     */
    public long insertTmovie(MovieData p) {
        // The YouTube columns are not put, so a new movie row gets NULL for the video id and 0 for
        // the upload date and counts as not uploaded until updateYoutubeVideoId runs.
        ContentValues initialValues;
        long result = 0;
        try {
            open(false);
            initialValues = new ContentValues();
            initialValues.put(TMOVIE_FILENAME, p.getFilename());
            // The start time is the link to TLOCATION and TPHOTO rows; the end time is later used
            // with it in getUploadableMovieData's duration test.
            initialValues.put(TMOVIE_STARTTIME, p.getStarttime());
            initialValues.put(TMOVIE_ENDTIME, p.getEndtime());
            initialValues.put(TMOVIE_FILESIZE, p.getFilesize());
            initialValues.put(TMOVIE_TYPE, p.getType());
            // ISSAVE is written from the object here, unlike insertTphoto, which leaves it to the
            // default.
            initialValues.put(TMOVIE_ISSAVE, p.getIsSave());
            initialValues.put(TMOVIE_ADDRESS, p.getAddress());
            initialValues.put(TMOVIE_ORIENTATION, p.getOrientation());
            initialValues.put(TMOVIE_RECORDING_TIME, p.getRecordingTime());
            initialValues.put(TMOVIE_SUBTITLE, p.getSubTitle());
            
            // Returns the new IDX, which updateTmovie and updateYoutubeVideoId later use to find
            // this row.
            if (mDb.isOpen())
                result = mDb.insert(TMOVIE, null, initialValues);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /**
     * 위치정보 데이터 입력
     *
     * @param add_data 입력할 데이터
     * @return 입력된 row id
     */
    public long insertLocation(GpsData add_data) {
        // ContentValues are keyed by column name, so the order of the put calls does not matter
        // and differs from the schema order without effect.
        ContentValues initialValues;
        long result = 0;
        try {
            open(false);
            initialValues = new ContentValues();

            // This start time must equal the owning movie's STARTTIME for getGpsData, getGpsTag
            // and getMovieLocation to find the point.
            initialValues.put(TLOCATION_STARTTIME, add_data.getStarttime());
            initialValues.put(TLOCATION_LAT, add_data.getLat());
            initialValues.put(TLOCATION_LON, add_data.getLon());
            initialValues.put(TLOCATION_ALT, add_data.getAlt());
            initialValues.put(TLOCATION_TIME, add_data.getTimestamp());
            initialValues.put(TLOCATION_SPEED, add_data.getSpeed());
            initialValues.put(TLOCATION_ACCURACY, add_data.getAccuracy());
            initialValues.put(TLOCATION_ADDRESS, add_data.getAddress());
            initialValues.put(TLOCATION_PLAYTIME, add_data.getPlaytime());
            initialValues.put(TLOCATION_BEARING, add_data.getBearing());

            // Because IDX is AUTOINCREMENT, each call gets a larger IDX than any earlier one, and
            // getLastLocation uses the largest IDX as the most recent point.
            if (mDb.isOpen())
                result = mDb.insert(TLOCATION, null, initialValues);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /******************************************** Delete DB ***************************************/
    /**
     * 테이블 데이터 삭제
     *
     * @param statement 테이블명
     * @param strWhereCase 조건절
     * @param strWhereArg 조건절 인자
     * @return 삭제 로우수
     */
    public int delete(String statement, String strWhereCase, String[] strWhereArg) {
        // Number of deleted rows; stays 0 when nothing matched, the database was not open or the
        // delete failed.
        int result = 0;
        try {
            open(false);
            // strWhereCase may hold ? placeholders filled in order from strWhereArg; a null
            // strWhereCase deletes every row of the table.
            if (mDb.isOpen())
                result = mDb.delete(statement, strWhereCase, strWhereArg);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /**
     * 테이블 데이터 삭제
     *
     * @param statement 테이블명
     * @param field 비교할 필드명
     * @param rowId 비교할 값
     * @return 삭제 로우수
     */
    public int deleteRow(String statement, String field, long rowId) {
        // Same result rules as delete: 0 covers no match, closed database and failure.
        int result = 0;
        try {
            open(false);
            // The condition is built as text, e.g. field IDX and rowId 42 give the clause IDX=42.
            if (mDb.isOpen())
                result = mDb.delete(statement, field + "=" + rowId, null);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }
    
    /**
     * 테이블 데이터 삭제
     *
     * @param statement 테이블명
     * @param field 비교할 필드명
     * @param value 비교할 값
     * @return 삭제 로우수
     */
    public int deleteRow(String statement, String field, String value) {
        int result = 0;
        try {
            open(false);
            // The value is bound rather than written into the SQL, e.g. deleteRow(TMOVIE,
            // TMOVIE_FILENAME, "a.mp4") runs FILENAME=? with "a.mp4" as the argument.
            if (mDb.isOpen())
                result = mDb.delete(statement, field + "=?", new String[] { value });

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /**
     * 테이블 데이터 삭제 조건없이 전체 삭제~~~
     *
     * @param statement 테이블명
     * @return 삭제 로우수
     */
    public int deleteAll(String statement) {
        // Returns how many rows were removed, 0 for an empty table.
        int result = 0;
        try {
            open(false);
            // A null where clause makes SQLiteDatabase.delete remove every row and report their
            // count.
            if (mDb.isOpen())
                result = mDb.delete(statement, null, null);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /******************************************** Update DB ***************************************/
    /**
     * 영상 데이터 수정
     *
     * @param p 수정할 데이터
     * @return 수정된 로우수
     */
    public int updateTmovie(MovieData p) {
        // Only ENDTIME, FILESIZE and TYPE change; every other column of the row keeps its stored
        // value.
        int result = 0;
        try {
            // The values are built before the database is opened, so an exception from a getter
            // skips the open, but the finally block still runs close, which then finds nothing
            // open.
            ContentValues updateValue = new ContentValues();
            updateValue.put(TMOVIE_ENDTIME, p.getEndtime());
            updateValue.put(TMOVIE_FILESIZE, p.getFilesize());
            updateValue.put(TMOVIE_TYPE, p.getType());

            open(false);
            if (mDb.isOpen())
                result = mDb.update(TMOVIE, updateValue, TMOVIE_IDX + "=" + p.getIdx(), null);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }


    /**
     * Writes the video id and upload time for the row with p's IDX. A non-zero upload time makes
     * isUploaded return true, adds the row to getUploadedYoutubeVideoCount and removes it from the
     * rows getUploadableMovieData can pick.
     */
    public int updateYoutubeVideoId(MovieData p) {
        int result = 0;
        try {
            ContentValues updateValue = new ContentValues();
            // Only these two columns change; the recording data written by insertTmovie and
            // updateTmovie stays as it was.
            updateValue.put(TMOVIE_YOUTUBEVIDEOID, p.getYoutubeVideoId());
            updateValue.put(TMOVIE_YOUTUBEUPLOADDATE, p.getYoutubeUploadTime());

            open(false);
            if (mDb.isOpen())
                result = mDb.update(TMOVIE, updateValue, TMOVIE_IDX + "=" + p.getIdx(), null);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }
    
    
    /**
     * 테이블 데이터 수정
     *
     * @param statement 테이블명
     * @param field 비교할 필드명
     * @param rowid 비교할 값
     * @param updateValue 수정할 값
     * @return 수정된 로우수
     */
    public int update(String statement, String field, long rowid, ContentValues updateValue) {
        // Behaves exactly like the four-argument updateField: the same open, update and close
        // cycle with a field=rowid condition.
        int result = 0;
        try {
            open(false);
            // E.g. field IDX and rowid 5 give the condition IDX=5; the result is the number of
            // rows changed.
            if (mDb.isOpen())
                result = mDb.update(statement, updateValue, field + "=" + rowid, null);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /**
     * 테이블 단일 필드 수정
     *
     * @param statement 테이블명
     * @param where 비교할 필드명
     * @param rowId 비교할 값
     * @param fieldName 수정할 필드명
     * @param value 수정할 값
     * @return 수정된 로우수
     */
    public int updateField(String statement, String where, long rowId, String fieldName, String value) {
        // Returns the number of changed rows, 0 when none matched or the update failed.
        int result = 0;
        try {
            ContentValues updateValue = new ContentValues();
            // The value is always put as a String; SQLite's affinity rules turn numeric text such
            // as "1" into the integer 1 when the column has INTEGER or NUMERIC affinity, so
            // numeric columns still compare as numbers afterwards.
            updateValue.put(fieldName, value);

            open(false);
            if (mDb.isOpen())
                result = mDb.update(statement, updateValue, where + "=" + rowId, null);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }

    /**
     * 테이블 다중 필드 수정
     *
     * @param statement 테이블명
     * @param where 비교할 필드명
     * @param rowId 비교할 값
     * @param updateValue 수정할 값
     * @return 수정된 로우수
     */
    public int updateField(String statement, String where, long rowId, ContentValues updateValue) {
        // Same as the single-field form except that the caller supplies all column values at once.
        int result = 0;
        try {
            open(false);
            // Only columns present in updateValue are changed; the condition is built as
            // where=rowId.
            if (mDb.isOpen())
                result = mDb.update(statement, updateValue, where + "=" + rowId, null);

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(null);
        }
        return result;
    }
    

    /******************************************** Select DB ***************************************/
    /**
     * Cursor 를 List<Map> 형태로 반환한다.
     * 
     * @param c Cursor
     * @return List<Map>
     */
    public List cursor2List(Cursor c) {
        // Uses raw List and Map types; each element is a HashMap from column name to the column
        // value read as a String.
        List list = new ArrayList();
        Map map;
        // Logs the row count, 0 when the cursor is null.
        this.logger.i("TEST", (c != null ? c.getCount() : 0) + "");
        // A null or empty cursor returns the empty list, never null. The cursor is not closed
        // here; the caller still owns it.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                map = new HashMap();
                for (int i = 0; i < c.getColumnCount(); i++)
                    map.put(c.getColumnName(i), c.getString(i));
                list.add(map);
            } while (c.moveToNext());
            return list;
        } else return list;
    }
    
    /**
     * Cursor를 Map 형태로 반환한다.
     * 
     * @param c Cursor
     * @return Map
     */
    public Map cursor2Map(Cursor c) {
        // Stays null for a null or empty cursor, so callers must check for null before reading
        // keys.
        Map map = null;
        if (c != null && c.getCount() > 0) {
            // Only the first row is read; any further rows are ignored, and the cursor is left
            // open for the caller.
            c.moveToFirst();
            map = new HashMap();
            for (int i = 0; i < c.getColumnCount(); i++) {
                map.put(c.getColumnName(i), c.getString(i));
            }
            return map;
        } else {
            return map;
        }
    }
    
    /**
     * 마이카 리스트를 반환한다.
     */
    public List<MyCarData> getMyCarList() {
        // Built even when nothing is found, so an empty table gives an empty list, while an
        // exception gives null.
        List<MyCarData> videoList = new ArrayList<MyCarData>();
        Cursor c = null;
        try {
            open(true);
            // Newest entries come first because IDX is AUTOINCREMENT and sorted descending.
            if (mDb.isOpen())
                c = mDb.query(TMYCAR, new String[] {
                        TMYCAR_IDX,
                        TMYCAR_FILENAME,
                        TMYCAR_TITLE,
                        TMYCAR_REGDT,
                        TMYCAR_LAT,
                        TMYCAR_LON,
                        TMYCAR_ALT,
                        TMYCAR_ADDRESS,
                        TMYCAR_STATUS,
                        TMYCAR_MEMO
                        }, null, null, null, null, TMYCAR_IDX + " desc");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MyCarData data = new MyCarData();
                    // Logs each row's IDX and STATUS at debug level.
                    logger.d(c.getLong(0) + "/" + c.getInt(8));
                    data.setIdx(c.getLong(0));
                    // A NULL FILENAME is not passed on, so the object keeps whatever filename
                    // MyCarData sets by default.
                    if( c.getString(1) != null )
                        data.setFilename(c.getString(1));
                    data.setTitle(c.getString(2));
                    data.setRegdt(c.getLong(3));
                    data.setLat(c.getDouble(4));
                    data.setLon(c.getDouble(5));
                    data.setAlt(c.getDouble(6));
                    data.setAddress(c.getString(7));
                    data.setStatus(c.getInt(8));
                    data.setMemo(c.getString(9));
                    videoList.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            // Returning null here, after finally closes the cursor and database, lets callers tell
            // a failure apart from an empty table.
            return null;
        } finally {
            close(c);
        }
        return videoList;
    }

    /**
     * 영상 리스트를 반환한다.
     */
    public List<MovieData> getMovieDataAll_Location() {
        // Reads every TMOVIE row without a filter, newest IDX first; the column indices used below
        // must follow the order of the column array.
        List<MovieData> videoList = new ArrayList<MovieData>();
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TMOVIE, new String[] {
                        TMOVIE_IDX,
                        TMOVIE_FILENAME,
                        TMOVIE_STARTTIME,
                        TMOVIE_ENDTIME,
                        TMOVIE_FILESIZE,
                        TMOVIE_TYPE,
                        TMOVIE_ADDRESS,
                        TMOVIE_ORIENTATION,
                        TMOVIE_RECORDING_TIME,
                        TMOVIE_SUBTITLE,
                        TMOVIE_YOUTUBEVIDEOID,
                        TMOVIE_YOUTUBEUPLOADDATE
                }, null, null, null, null, TMOVIE_IDX + " desc");
            // The loop runs only for a non-empty cursor; do/while is safe because moveToFirst
            // succeeded on at least one row.
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MovieData data = new MovieData();
                    data.setIdx(c.getLong(0));
                    if( c.getString(1) != null )
                        data.setFilename(c.getString(1));
                    data.setStarttime(c.getLong(2));
                    data.setEndtime(c.getLong(3));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setOrientation(c.getInt(7));
                    data.setRecordingTime(c.getLong(8));
                    data.setSubTitle(c.getString(9));
                    data.setYoutubeVideoId(c.getString(10));
                    data.setYoutubeUploadTime(c.getLong(11));
                    videoList.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            // Failure gives null, while an empty table gives an empty list.
            return null;
        } finally {
            close(c);
        }
        return videoList;
    }

    
    /**
     * 위치 정보가 있는 자동사진 리스트를 저장시간별로 반환한다.
     * 
     * @param dateType 날짜타입(작명)
     */
    public List<PhotoData> getPhotoDataAll_Location(String dateType) {

        // Unlike the movie lists, a failure here still returns this list, empty or partly filled,
        // never null.
        List<PhotoData> photoList = new ArrayList<PhotoData>();
        Cursor c = null;

        try {
            open(true);
            if (mDb.isOpen()) {
                // Groups by SAVETIME, so each distinct save time yields one row. The plain columns
                // come from one row of that group, as SQLite allows for non-aggregated columns,
                // and the count column is the group size: three located photos all saved at 1000
                // become one PhotoData with pictureCount 3.
                c = mDb.query(TPHOTO, new String[] {
                                TPHOTO_IDX,
                                TPHOTO_LOCATION_IDX,
                                TPHOTO_FILENAME,
                                TPHOTO_SAVETIME,
                                TPHOTO_FILESIZE,
                                TPHOTO_TYPE,
                                TPHOTO_ADDRESS,
                                TPHOTO_ISSAVE,
                                TPHOTO_STARTTIME,
                                "count(" + TPHOTO_IDX + ")"
                                }, TPHOTO_LOCATION_IDX + ">0", null, TPHOTO_SAVETIME, null, TPHOTO_IDX + " desc");
            }

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PhotoData data = new PhotoData();
                    data.setIdx(c.getLong(0));
                    data.setLocationIdx(c.getLong(1));
                    data.setFilename(c.getString(2));
                    data.setSavetime(c.getLong(3));
                    // The title is DateUtil.mills2StrDate applied to the save time with the
                    // caller's dateType.
                    data.setTitle(DateUtil.mills2StrDate(c.getLong(3), dateType));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    // ISSAVE is turned into a boolean: 1 gives true, any other value false.
                    data.setSave(c.getInt(7) == 1);
                    data.setStartTime(c.getLong(8));
                    data.setPictureCount(c.getInt(9));

                    photoList.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return photoList;
    }

    /**
     * Return the most recent videos in the database, up to the given limit.
     */
    public List<MovieData> getLatedVideoData(String dateType, int limit) {
        // The sort is by STARTTIME, not IDX, so a movie inserted later with an earlier start time
        // ranks lower.
        List<MovieData> videoList = new ArrayList<MovieData>();
        Cursor c = null;
        try {
            open(true);
            // The row limit is appended to the ORDER BY text: limit 5 gives ORDER BY STARTTIME
            // desc LIMIT 5, and limit 0 returns no rows and an empty list.
            if (mDb.isOpen())
                c = mDb.query(TMOVIE, new String[] {
                        TMOVIE_IDX,
                                TMOVIE_FILENAME,
                                TMOVIE_STARTTIME,
                                TMOVIE_ENDTIME,
                                TMOVIE_FILESIZE,
                                TMOVIE_TYPE,
                                TMOVIE_ADDRESS,
                                TMOVIE_ORIENTATION,
                                TMOVIE_RECORDING_TIME,
                                TMOVIE_SUBTITLE,
                                TMOVIE_YOUTUBEVIDEOID,
                                TMOVIE_YOUTUBEUPLOADDATE
                }, null, null, null, null, TMOVIE_STARTTIME + " desc LIMIT "+limit);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MovieData data = new MovieData();
                    data.setIdx(c.getLong(0));
                    if( c.getString(1) != null )
                        data.setFilename(c.getString(1));
                    data.setStarttime(c.getLong(2));
                    data.setEndtime(c.getLong(3));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setOrientation(c.getInt(7));
                    data.setRecordingTime(c.getLong(8));
                    data.setSubTitle(c.getString(9));
                    data.setYoutubeVideoId(c.getString(10));
                    data.setYoutubeUploadTime(c.getLong(11));

                    videoList.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            close(c);
        }
        return videoList;
    }

    /**
     * 전체 영상 수를 반환한다.
     */
    public int getVideoCountAll() {
        // Stays 0 when the database is not open or the query fails.
        int result = 0;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TMOVIE, new String[] {
                    "count(" + TMOVIE_IDX + ")"
                }, null, null, null, null, null);
            // moveToFirst is checked as well, so result is only read from a row that exists.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                result = c.getInt(0);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return result;
    }
    
    /**
     * 전체 자동사진 수를 반환한다.
     */
    public int getPhotoCountAll() {
        // Same pattern as getVideoCountAll, applied to TPHOTO.
        int result = 0;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TPHOTO, new String[] {
                        "count(" + TPHOTO_IDX + ")"
                }, null, null, null, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                result = c.getInt(0);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return result;
    }

    /**
     * 유트브 업로드 갯수
     *
     * @return 유트브 업로드 갯수
     */
    public int getUploadedYoutubeVideoCount() {
        // Counts only movies whose upload date is above 0, i.e. the rows updateYoutubeVideoId has
        // given a non-zero time.
        int result = 0;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TMOVIE, new String[] {
                        "count(" + TMOVIE_IDX + ")"
                }, TMOVIE_YOUTUBEUPLOADDATE + " > 0" , null, null, null, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                result = c.getInt(0);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return result;
    }

    /**
     * 가장 최근에 저장된 자동사진을 반환한다.
     * 
     * @param dateType 날짜타입(작명)
     */
    public PhotoData getLatedPhotoData(String dateType) {
        // Stays null when the table is empty or the query fails.
        PhotoData data = null;
        Cursor c = null;
        
        try {
            open(true);
            // The most recent photo is chosen by SAVETIME, with LIMIT 1 added to the ORDER BY
            // text, so at most one row returns.
            if (mDb.isOpen())
                c = mDb.query(TPHOTO, new String[] {
                                TPHOTO_IDX,
                                TPHOTO_LOCATION_IDX,
                                TPHOTO_FILENAME,
                                TPHOTO_SAVETIME,
                                TPHOTO_FILESIZE,
                                TPHOTO_TYPE,
                                TPHOTO_ADDRESS,
                                TPHOTO_ISSAVE,
                                TPHOTO_STARTTIME
                                }, null, null, null, null, TPHOTO_SAVETIME + " desc LIMIT 1");
            
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                data = new PhotoData();
                data.setIdx(c.getLong(0));
                data.setLocationIdx(c.getLong(1));
                data.setFilename(c.getString(2));
                logger.d("-->"+data.getFilename());
                data.setSavetime(c.getLong(3));
                // Title is built from the save time and dateType, the same way as in the photo
                // lists.
                data.setTitle(DateUtil.mills2StrDate(c.getLong(3), dateType));
                data.setFilesize(c.getLong(4));
                data.setType(c.getInt(5));
                data.setAddress(c.getString(6));
                data.setSave(c.getInt(7) == 1);
                data.setStartTime(c.getLong(8));

                logger.d("-->"+data.getStartTime());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return data;
    }

    /**
     * 전체 자동사진의 시작시간별 리스트와 해당 폴더의 이미지 수를 반환한다.
     */
    public List<PhotoData> getPhotoFolderCount() {
        // Each element carries only a picture count and a start time; all other PhotoData fields
        // keep their defaults.
        List<PhotoData> photoList = new ArrayList<PhotoData>();
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TPHOTO, new String[] {
                                "count(IDX)",
                                TPHOTO_STARTTIME
                                },null, null, TPHOTO_STARTTIME, null, TPHOTO_TYPE + " asc, " + TPHOTO_STARTTIME + " desc");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PhotoData p = new PhotoData();
                    p.setPictureCount(c.getInt(0));
                    p.setStartTime(c.getLong(1));
                    photoList.add(p);
                } while (c.moveToNext());
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return photoList;
    }

    /**
     * 전체 자동사진  리스트를 반환한다.
     * 
     * @param dateType 날짜타입(작명)
     */
    public ArrayList<PhotoData> getPhotoDataAll(String dateType) {
        // Same grouping as getPhotoDataAll_Location but without the location filter, so unlocated
        // photos are included.
        ArrayList<PhotoData> photoList = new ArrayList<PhotoData>();
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TPHOTO, new String[] {
                                TPHOTO_IDX,
                                TPHOTO_LOCATION_IDX,
                                TPHOTO_FILENAME,
                                TPHOTO_SAVETIME,
                                TPHOTO_FILESIZE,
                                TPHOTO_TYPE,
                                TPHOTO_ADDRESS,
                                TPHOTO_ISSAVE,
                                TPHOTO_STARTTIME,
                                "count(IDX)"
                                },null, null, TPHOTO_STARTTIME, null, TPHOTO_TYPE + " asc, " + TPHOTO_STARTTIME + " desc");

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PhotoData data = new PhotoData();
                    data.setIdx(c.getLong(0));
                    data.setLocationIdx(c.getLong(1));
                    data.setFilename(c.getString(2));
                    // Logs each filename and start time at debug level while building the list.
                    logger.d("-->"+data.getFilename());
                    data.setSavetime(c.getLong(3));
                    data.setTitle(DateUtil.mills2StrDate(c.getLong(3), dateType));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setSave(c.getInt(7) == 1);
                    data.setStartTime(c.getLong(8));
                    data.setPictureCount(c.getInt(9));
                    
                    logger.d("-->"+data.getStartTime());
                    photoList.add(data);
                } while (c.moveToNext());
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return photoList;
    }

    /**
     * 자동사진  리스트를 반환한다.
     * 
     * @param dateType 날짜타입(작명)
     */
    public ArrayList<PhotoData> getPhotoDataByStartTime(long startTime, String dateType, String order) {
        // The list is ordered only as the caller's order string says; no count column is read
        // here.
        ArrayList<PhotoData> photoList = new ArrayList<PhotoData>();
        Cursor c = null;
        try {
            open(true);
            // order is used as the ORDER BY text, e.g. IDX desc; null leaves the row order
            // unspecified. startTime is written into the condition, e.g. STARTTIME=1500.
            if (mDb.isOpen())
                c = mDb.query(TPHOTO, new String[] {
                                TPHOTO_IDX,
                                TPHOTO_LOCATION_IDX,
                                TPHOTO_FILENAME,
                                TPHOTO_SAVETIME,
                                TPHOTO_FILESIZE,
                                TPHOTO_TYPE,
                                TPHOTO_ADDRESS,
                                TPHOTO_ISSAVE,
                                TPHOTO_STARTTIME
                                },  TPHOTO_STARTTIME + "=" + String.valueOf(startTime), null, null, null, order);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    PhotoData data = new PhotoData();
                    data.setIdx(c.getLong(0));
                    data.setLocationIdx(c.getLong(1));
                    data.setFilename(c.getString(2));
                    logger.d("-->"+data.getFilename());
                    data.setSavetime(c.getLong(3));
                    data.setTitle(DateUtil.mills2StrDate(c.getLong(3), dateType));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setSave(c.getInt(7) == 1);
                    data.setStartTime(c.getLong(8));
                    
                    photoList.add(data);
                } while (c.moveToNext());
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(c);
        }
        return photoList;
    }

    /**
     * 전체 영상 리스트를 반환한다.
     */
    public List<MovieData> getMovieDataAll() {
        // Returns the same columns, order and result rules as getMovieDataAll_Location.
        List<MovieData> videoList = new ArrayList<MovieData>();
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TMOVIE, new String[] {
                        TMOVIE_IDX,
                                TMOVIE_FILENAME,
                                TMOVIE_STARTTIME,
                                TMOVIE_ENDTIME,
                                TMOVIE_FILESIZE,
                                TMOVIE_TYPE,
                                TMOVIE_ADDRESS,
                                TMOVIE_ORIENTATION,
                                TMOVIE_RECORDING_TIME,
                                TMOVIE_SUBTITLE,
                                TMOVIE_YOUTUBEVIDEOID,
                                TMOVIE_YOUTUBEUPLOADDATE
                }, null, null, null, null, TMOVIE_IDX + " desc");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MovieData data = new MovieData();
                    data.setIdx(c.getLong(0));
                    if( c.getString(1) != null )
                        data.setFilename(c.getString(1));
                    data.setStarttime(c.getLong(2));
                    data.setEndtime(c.getLong(3));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setOrientation(c.getInt(7));
                    data.setRecordingTime(c.getLong(8));
                    data.setSubTitle(c.getString(9));
                    data.setYoutubeVideoId(c.getString(10));
                    data.setYoutubeUploadTime(c.getLong(11));

                    videoList.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            close(c);
        }
        return videoList;
    }
    
    /**
     * 저장하지 않은 영상 리스트를 반환한다.(오름차순 정렬)
     */
    public List<MovieData> getMovieDataAll_ASC() {
        // Unlike the other movie lists this returns the unsaved movies oldest first.
        List<MovieData> videoList = new ArrayList<MovieData>();
        Cursor c = null;
        try {
            open(true);
            // issave is written in lower case; SQLite matches column names without regard to case,
            // so this selects ISSAVE = 0.
            if (mDb.isOpen())
                c = mDb.query(TMOVIE, new String[] {
                        TMOVIE_IDX,
                        TMOVIE_FILENAME,
                        TMOVIE_STARTTIME,
                        TMOVIE_ENDTIME,
                        TMOVIE_FILESIZE,
                        TMOVIE_TYPE,
                        TMOVIE_ADDRESS,
                        TMOVIE_ORIENTATION,
                        TMOVIE_RECORDING_TIME,
                        TMOVIE_SUBTITLE,
                        TMOVIE_YOUTUBEVIDEOID,
                        TMOVIE_YOUTUBEUPLOADDATE
                }, "issave=0", null, null, null, TMOVIE_IDX + " asc");
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MovieData data = new MovieData();
                    data.setIdx(c.getLong(0));
                    if( c.getString(1) != null )
                        data.setFilename(c.getString(1));
                    data.setStarttime(c.getLong(2));
                    data.setEndtime(c.getLong(3));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setOrientation(c.getInt(7));
                    data.setRecordingTime(c.getLong(8));
                    data.setSubTitle(c.getString(9));
                    data.setYoutubeVideoId(c.getString(10));
                    data.setYoutubeUploadTime(c.getLong(11));

                    videoList.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            close(c);
        }
        return videoList;
    }
    
    /**
     * 지정한 타입의 저장하지 않은 영상 리스트를 사진 갯수와 함께 반환한다.
     */
    public List<MovieData> getMovieDataByType(int type, String dateType) {

        // Failure gives null; no match gives an empty list.
        List<MovieData> list = new ArrayList<MovieData>();
        Cursor c = null;
        
        try {
            open(true);
            // Type and the unsaved flag are bound as ? arguments. The correlated subquery counts
            // TPHOTO rows whose STARTTIME equals the movie's STARTTIME. When no photo matches, its
            // GROUP BY yields no row, so PHOTO_COUNT is NULL rather than 0.
            if (mDb.isOpen())
                c = mDb.rawQuery("SELECT A." + TMOVIE_IDX + ", "
                        + "A." + TMOVIE_FILENAME + ", "
                        + "A." + TMOVIE_STARTTIME + ", "
                        + "A." + TMOVIE_ENDTIME + ", "
                        + "A." + TMOVIE_FILESIZE + ", "
                        + "A." + TMOVIE_TYPE + ", "
                        + "A." + TMOVIE_ADDRESS + ", "
                        + "A." + TMOVIE_ORIENTATION + ", "
                        + "A." + TMOVIE_RECORDING_TIME + ", "
                        + "A." + TMOVIE_SUBTITLE + ", "
                        + "A." + TMOVIE_YOUTUBEVIDEOID + ", "
                        + "A." + TMOVIE_YOUTUBEUPLOADDATE + ", "
                        + "(SELECT COUNT(B." + TPHOTO_STARTTIME + ") FROM " + TPHOTO + " B WHERE A." + TMOVIE_STARTTIME + " = B." + TPHOTO_STARTTIME + " GROUP BY B." + TPHOTO_STARTTIME + ") AS PHOTO_COUNT "
                        + "FROM " + TMOVIE + " A WHERE A." + TMOVIE_TYPE + "=? AND A." + TMOVIE_ISSAVE + "=? ORDER BY A." + TMOVIE_IDX + " DESC",
                        new String[] { String.valueOf(type), "0" });

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MovieData data = new MovieData();
                    data.setIdx(c.getLong(0));
                    if( c.getString(1) != null )
                        data.setFilename(c.getString(1));
                    data.setStarttime(c.getLong(2));
                    data.setEndtime(c.getLong(3));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setOrientation(c.getInt(7));
                    data.setRecordingTime(c.getLong(8));
                    data.setSubTitle(c.getString(9));
                    data.setYoutubeVideoId(c.getString(10));
                    data.setYoutubeUploadTime(c.getLong(11));
                    // Column 12 is PHOTO_COUNT from the subquery.
                    data.setPictureCount(c.getInt(12));
                    
                    // The title is set only when FILENAME is not NULL; otherwise it keeps
                    // MovieData's default.
                    if( c.getString(1) != null )
                        data.setTitle(DateUtil.mills2StrDate(c.getLong(2), dateType));
                    
                    list.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * Get uploadable movie data which duration is over 60sec.
     * @param dateType 날짜타입(작명)
     */
    public MovieData getUploadableMovieData(String dateType) {
        // Stays null when no row qualifies or the lookup fails.
        MovieData movieData = null;
        Cursor cursor = null;

        try {
            open(true);
            if (mDb.isOpen()) {
                // Picks the newest movie not yet uploaded whose length is over 60 seconds. With
                // NUMERIC affinity the millisecond times are integers, so both divisions drop the
                // remainder: start 10000 and end 71500 give 71 − 10 = 61 and qualify, while end
                // 70999 gives 60 and does not.
                cursor = mDb.rawQuery("SELECT "
                                        + TMOVIE_IDX + ", "
                                        + TMOVIE_FILENAME + ", "
                                        + TMOVIE_STARTTIME + ", "
                                        + TMOVIE_ENDTIME + ", "
                                        + TMOVIE_FILESIZE + ", "
                                        + TMOVIE_TYPE + ", "
                                        + TMOVIE_ADDRESS + ", "
                                        + TMOVIE_ORIENTATION + ", "
                                        + TMOVIE_RECORDING_TIME + ", "
                                        + TMOVIE_SUBTITLE + ", "
                                        + TMOVIE_YOUTUBEVIDEOID + ", "
                                        + TMOVIE_YOUTUBEUPLOADDATE +
                                        " FROM " + TMOVIE +
                                        " WHERE " +
                                        TMOVIE_YOUTUBEUPLOADDATE + " = 0" +
                                        " AND ((" + TMOVIE_ENDTIME + "/1000) - (" + TMOVIE_STARTTIME + "/1000) > 60)" +
                                        " ORDER BY " + TMOVIE_IDX + " DESC" +
                                        " LIMIT 1"
                        , null);
            }

            logger.e("cursor.getCount()-->" + cursor.getCount());
            // Only the first row is read; LIMIT 1 means there is never more than one.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                movieData = new MovieData();
                movieData.setIdx(cursor.getLong(0));
                if (cursor.getString(1) != null)
                    movieData.setFilename(cursor.getString(1));
                movieData.setStarttime(cursor.getLong(2));
                movieData.setEndtime(cursor.getLong(3));
                movieData.setFilesize(cursor.getLong(4));
                movieData.setType(cursor.getInt(5));
                movieData.setAddress(cursor.getString(6));
                movieData.setOrientation(cursor.getInt(7));
                movieData.setRecordingTime(cursor.getLong(8));
                movieData.setSubTitle(cursor.getString(9));
                movieData.setYoutubeVideoId(cursor.getString(10));
                movieData.setYoutubeUploadTime(cursor.getLong(11));

                // As in getMovieDataByType, the title is set only when FILENAME is not NULL.
                if (cursor.getString(1) != null)
                    movieData.setTitle(DateUtil.mills2StrDate(cursor.getLong(2), dateType));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            // The finally block still closes the cursor and database before null is returned.
            movieData = null;
        } finally {
            close(cursor);
        }

        return movieData;
    }

    /**
     * Returns true only when the row with movieData's IDX has a non-zero YOUTUBEUPLOADDATE; a
     * missing row or a failure gives false.
     */
    public boolean isUploaded(MovieData movieData) {
        boolean result = false;
        Cursor cursor = null;

        try {
            open(true);
            if (mDb.isOpen()) {
                // The IDX is written into the condition, e.g. IDX = 7; only the upload date column
                // is fetched.
                cursor = mDb.query(TMOVIE, new String[]{
                        TMOVIE_YOUTUBEUPLOADDATE
                }, TMOVIE_IDX + " = " + movieData.getIdx(), null, null, null, null);
            }

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // Any non-zero value counts, so the exact upload time does not matter here.
                if (cursor.getLong(0) != 0) {
                    result = true;
                }
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            close(cursor);
        }
        return result;
    }
    
    /**
     * 지정한 파일명으로 영상 데이터를 반환한다.
     */
    public MovieData getMovieDataByFileName(String fileName) {
        // Null is returned when no row has that filename or when the lookup fails.
        MovieData data = null;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.query(TMOVIE, new String[] {
                        TMOVIE_IDX,
                                TMOVIE_FILENAME,
                                TMOVIE_STARTTIME,
                                TMOVIE_ENDTIME,
                                TMOVIE_FILESIZE,
                                TMOVIE_TYPE,
                                TMOVIE_ADDRESS,
                                TMOVIE_ORIENTATION,
                                TMOVIE_RECORDING_TIME,

                                TMOVIE_ISSAVE,
                                TMOVIE_SUBTITLE,
                                TMOVIE_YOUTUBEVIDEOID,
                                TMOVIE_YOUTUBEUPLOADDATE
                }, TMOVIE_FILENAME + "=?", new String[] { fileName }, null, null, null);

            if (c.getCount() > 0 && c.moveToFirst()) {
                data = new MovieData();
                data.setIdx(c.getLong(0));
                if( c.getString(1) != null )
                    data.setFilename(c.getString(1));
                data.setStarttime(c.getLong(2));
                data.setEndtime(c.getLong(3));
                data.setFilesize(c.getLong(4));
                data.setType(c.getInt(5));
                data.setAddress(c.getString(6));
                data.setOrientation(c.getInt(7));
                data.setRecordingTime(c.getLong(8));
                // The only movie reader here that copies ISSAVE into the object.
                data.setIsSave(c.getInt(9));
                data.setSubTitle(c.getString(10));
                data.setYoutubeVideoId(c.getString(11));
                data.setYoutubeUploadTime(c.getLong(12));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            data = null;
        } finally {
            close(c);
        }
        return data;
    }

    /**
     * 지정된 시작시간의 위치 정보 리스트를 반환한다.
     * 
     * @param starttime 영상 시작시간
     */
    public List<GpsData> getGpsData(long starttime) {
        // Null signals a failure; a start time with no points gives an empty list.
        List<GpsData> gpsList = new ArrayList<GpsData>();
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen()) {
                // Every point with the given start time is returned. There is no ORDER BY, so the
                // order is whatever SQLite produces, not guaranteed insert order.
                c = mDb.query(TLOCATION, new String[] {
                        TLOCATION_IDX,
                                TLOCATION_STARTTIME,
                                TLOCATION_LAT,
                                TLOCATION_LON,
                                TLOCATION_ALT,
                                TLOCATION_TIME,
                                TLOCATION_SPEED,
                                TLOCATION_ACCURACY,
                                TLOCATION_BEARING,
                                TLOCATION_ADDRESS,
                                TLOCATION_PLAYTIME
                }, TLOCATION_STARTTIME + "=" + starttime, null, null, null, null);

                // The check sits inside the isOpen block, so a closed database leaves the list
                // empty.
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        GpsData data = new GpsData();
                        data.setIdx(c.getLong(0));
                        data.setStarttime(c.getLong(1));
                        data.setLat(c.getDouble(2));
                        data.setLon(c.getDouble(3));
                        data.setAlt(c.getDouble(4));
                        data.setTimestamp(c.getLong(5));
                        data.setSpeed(c.getFloat(6));
                        data.setAccuracy(c.getFloat(7));
                        data.setBearing(c.getFloat(8));
                        data.setAddress(c.getString(9));
                        data.setPlaytime(c.getInt(10));
                        gpsList.add(data);
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            close(c);
        }
        return gpsList;
    }
    
    /**
     * 지정된 시간의 위치 정보를 반환한다.
     * 
     * @param starttime 영상 시작시간
     */
    public GpsData getGpsTag(long starttime) {
        // Returns a single point for the start time, or null when none exists or the query fails.
        GpsData data = null;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen()) {
                c = mDb.query(TLOCATION, new String[] {
                        TLOCATION_IDX,
                                TLOCATION_STARTTIME,
                                TLOCATION_LAT,
                                TLOCATION_LON,
                                TLOCATION_ALT,
                                TLOCATION_TIME,
                                TLOCATION_SPEED,
                                TLOCATION_ACCURACY,
                                TLOCATION_BEARING,
                                TLOCATION_ADDRESS,
                                TLOCATION_PLAYTIME
                }, TLOCATION_STARTTIME + "=" + starttime, null, null, null, null);

                // Only the first row of an unordered result is read, so with several points which
                // one is returned is not fixed.
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    data = new GpsData();
                    data.setIdx(c.getLong(0));
                    data.setStarttime(c.getLong(1));
                    data.setLat(c.getDouble(2));
                    data.setLon(c.getDouble(3));
                    data.setAlt(c.getDouble(4));
                    data.setTimestamp(c.getLong(5));
                    data.setSpeed(c.getFloat(6));
                    data.setAccuracy(c.getFloat(7));
                    data.setBearing(c.getFloat(8));
                    data.setAddress(c.getString(9));
                    data.setPlaytime(c.getInt(10));
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            data = null;
        } finally {
            close(c);
        }
        return data;
    }

    /**
     * 저장된 영상 목록을 사진 갯수와 함께 반환한다.
     */
    public List<MovieData> getSavedMovie(String dateType) {
        // Same shape as getMovieDataByType, but filtered on ISSAVE = 1 with no type filter.
        List<MovieData> list = new ArrayList<MovieData>();
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.rawQuery("SELECT A." + TMOVIE_IDX + ", "
                        + "A." + TMOVIE_FILENAME + ", "
                        + "A." + TMOVIE_STARTTIME + ", "
                        + "A." + TMOVIE_ENDTIME + ", "
                        + "A." + TMOVIE_FILESIZE + ", "
                        + "A." + TMOVIE_TYPE + ", "
                        + "A." + TMOVIE_ADDRESS + ", "
                        + "A." + TMOVIE_ORIENTATION + ", "
                        + "A." + TMOVIE_RECORDING_TIME + ", "
                        + "A." + TMOVIE_SUBTITLE + ", "
                        + "(SELECT COUNT(B." + TPHOTO_STARTTIME + ") FROM " + TPHOTO + " B WHERE A." + TMOVIE_STARTTIME + " = B." + TPHOTO_STARTTIME + " GROUP BY B." + TPHOTO_STARTTIME + ") AS PHOTO_COUNT "
                        + "FROM " + TMOVIE + " A WHERE A." + TMOVIE_ISSAVE + "=? ORDER BY A." + TMOVIE_IDX + " DESC",
                        new String[] { "1" });

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    MovieData data = new MovieData();
                    data.setIdx(c.getLong(0));
                    if( c.getString(1) != null )
                        data.setFilename(c.getString(1));
                    data.setStarttime(c.getLong(2));
                    data.setEndtime(c.getLong(3));
                    data.setFilesize(c.getLong(4));
                    data.setType(c.getInt(5));
                    data.setAddress(c.getString(6));
                    data.setOrientation(c.getInt(7));
                    data.setRecordingTime(c.getLong(8));
                    data.setSubTitle(c.getString(9));
                    // PHOTO_COUNT is NULL for movies with no matching photos, for the reason given
                    // in getMovieDataByType.
                    data.setPictureCount(c.getInt(10));

                    if( c.getString(1) != null )
                        data.setTitle(DateUtil.mills2StrDate(c.getLong(2), dateType));

                    list.add(data);
                } while (c.moveToNext());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        } finally {
            close(c);
        }
        return list;
    }

    /**
     * 해당 영상의 위치 정보를 반환한다
     * 
     * @param starttime 영상 시작시간
     */
    public GpsData getMovieLocation(long starttime) {
        // Stays null when the movie has no points or the query fails.
        GpsData data = null;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen()) {
                // Sorting by IDX ascending makes the loop below finish on the highest IDX: points
                // with IDX 3, 8 and 12 return the one with 12, the latest inserted.
                c = mDb.query(TLOCATION, new String[] {
                        TLOCATION_IDX,
                                TLOCATION_STARTTIME,
                                TLOCATION_LAT,
                                TLOCATION_LON,
                                TLOCATION_ALT,
                                TLOCATION_TIME,
                                TLOCATION_SPEED,
                                TLOCATION_ACCURACY,
                                TLOCATION_BEARING,
                                TLOCATION_ADDRESS,
                                TLOCATION_PLAYTIME
                }, TLOCATION_STARTTIME + "=" + starttime, null, null, null, TLOCATION_IDX + " asc");
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    // 여러 행이면 마지막 행의 값이 반환된다.
                    do {
                        // A new object each pass, so earlier rows are dropped rather than merged.
                        data = new GpsData();
                        data.setIdx(c.getLong(0));
                        data.setStarttime(c.getLong(1));
                        data.setLat(c.getDouble(2));
                        data.setLon(c.getDouble(3));
                        data.setAlt(c.getDouble(4));
                        data.setTimestamp(c.getLong(5));
                        data.setSpeed(c.getFloat(6));
                        data.setAccuracy(c.getFloat(7));
                        data.setBearing(c.getFloat(8));
                        data.setAddress(c.getString(9));
                        data.setPlaytime(c.getInt(10));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            data = null;
        } finally {
            close(c);
        }
        return data;
    }
    
    /**
     * 해당 사진의 위치 정보를 반환한다
     * 
     * @param idx 위치정보 idx
     */
    public GpsData getPhotoLocation(long idx) {
        // Null when no location row has the given IDX or the query fails.
        GpsData data = null;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen()) {
                // IDX is the primary key, so at most one row matches and the loop body runs at
                // most once.
                c = mDb.query(TLOCATION, new String[] {
                        TLOCATION_IDX,
                                TLOCATION_STARTTIME,
                                TLOCATION_LAT,
                                TLOCATION_LON,
                                TLOCATION_ALT,
                                TLOCATION_TIME,
                                TLOCATION_SPEED,
                                TLOCATION_ACCURACY,
                                TLOCATION_BEARING,
                                TLOCATION_ADDRESS,
                                TLOCATION_PLAYTIME
                }, " idx=" + idx, null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        data = new GpsData();
                        data.setIdx(c.getLong(0));
                        data.setStarttime(c.getLong(1));
                        data.setLat(c.getDouble(2));
                        data.setLon(c.getDouble(3));
                        data.setAlt(c.getDouble(4));
                        data.setTimestamp(c.getLong(5));
                        data.setSpeed(c.getFloat(6));
                        data.setAccuracy(c.getFloat(7));
                        data.setBearing(c.getFloat(8));
                        data.setAddress(c.getString(9));
                        data.setPlaytime(c.getInt(10));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            data = null;
        } finally {
            close(c);
        }
        return data;
    }
    
    /**
     * 가장 최근의 위치 정보를 반환한다.
     */
    public GpsData getLastLocation() {
        // Null when the table is empty or the query fails.
        GpsData data = null;
        Cursor c = null;
        try {
            open(true);
            if (mDb.isOpen()) {
                // The subquery picks the largest IDX, the last point inserted. On an empty table
                // max(idx) is NULL, the comparison matches nothing, and null is returned.
                c = mDb.query(TLOCATION, new String[] {
                        TLOCATION_IDX,
                                TLOCATION_STARTTIME,
                                TLOCATION_LAT,
                                TLOCATION_LON,
                                TLOCATION_ALT,
                                TLOCATION_TIME,
                                TLOCATION_SPEED,
                                TLOCATION_ACCURACY,
                                TLOCATION_BEARING,
                                TLOCATION_ADDRESS,
                                TLOCATION_PLAYTIME
                }, " idx=(select max(idx) from tlocation) ", null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        data = new GpsData();
                        data.setIdx(c.getLong(0));
                        data.setStarttime(c.getLong(1));
                        data.setLat(c.getDouble(2));
                        data.setLon(c.getDouble(3));
                        data.setAlt(c.getDouble(4));
                        data.setTimestamp(c.getLong(5));
                        data.setSpeed(c.getFloat(6));
                        data.setAccuracy(c.getFloat(7));
                        data.setBearing(c.getFloat(8));
                        data.setAddress(c.getString(9));
                        data.setPlaytime(c.getInt(10));
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            data = null;
        } finally {
            close(c);
        }
        return data;
    }

    /**
     * 쿼리에 의한 레코드 하나 반환
     * 
     * @param sql 실행할 쿼리
     * @return Map 무조건 넘어오는 레코드 중에 처음 데이타 반환
     */
    public Map<String, String> selectOne(String sql) throws SQLException {
        // The SQL runs exactly as given, with no bound arguments, so any values must already be
        // part of the string.
        Cursor c = null;
        Map<String, String> map = null;
        try {
            open(true);
            if (mDb.isOpen())
                c = mDb.rawQuery(sql, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                // Keys are column names as the cursor reports them, so two columns with the same
                // name, such as A.IDX and B.IDX, leave one key holding the later value.
                map = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++)
                    map.put(c.getColumnName(i), c.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures, like empty results, come back as null, so callers cannot tell the two
            // apart from the return value.
            map = null;
        } finally {
            close(c);
        }

        return map;
    }

    /**
     * Runs any statement that returns no rows, such as UPDATE, ALTER or DELETE, through execSQL.
     * True is returned whenever no exception was thrown, including when the handle was not open
     * and nothing ran.
     */
    public boolean update(String sql) throws SQLException {
        try {
            open(false);
            if (mDb.isOpen())
                mDb.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still closes the database before false is returned.
            return false;
        } finally {
            close(null);
        }
        return true;
    }

    /**
     * 현재 DB Instance 를 반환한다. 열려 있지 않으면 null 이다.
     * 
     * @return SQLiteDatabase
     */
    public SQLiteDatabase getDB() {
        // After any data method returns, close has already set this to null unless the database
        // was closed elsewhere, so a non-null value is only seen between a direct open and the
        // next close.
        return mDb;
    }

    /**
     * Closes in a fixed order: the cursor first, then the database, then the helper that opened
     * it.
     */
    public void close(Cursor c) {
        try {
            // A null or already closed cursor is skipped, so callers may pass null, as every
            // insert, update and delete does.
            if (c != null && !c.isClosed())
                c.close();
            if (mDb != null && mDb.isOpen()) {
                mDb.close();
                // Clearing the field lets the isOpen checks and getDB see that no database is
                // held.
                mDb = null;
            }
            // Closing the helper releases any database it still holds, including one opened by an
            // earlier helper call on the same object.
            if (mDbHelper != null)
                mDbHelper.close();
        } catch (Exception e) {
            // A failure while closing is printed and not rethrown, so it cannot replace the result
            // the calling method is returning.
            e.printStackTrace();
        }
    }
}
