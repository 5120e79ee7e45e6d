/*
 * Serves a prebuilt SQLite file that ships as a raw resource, with three tables: config item–value
 * pairs, user profiles keyed by uid, and a region tree linked by parent_id. Callers use
 * getDataBase() to see whether the file opens and createDataBase() to copy it into place before
 * any query, since the helper's onCreate and onUpgrade add nothing. Every data method is
 * synchronized on the instance, gets its own database from the helper and closes it before
 * returning. No connection is held between calls, and nested calls such as the existence check
 * inside insertUserInfo reopen it.
 */
package com.brivolix.patient.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivolix.patient.R;
import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.dto.CityDto;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.util.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbSqliteService extends SQLiteOpenHelper {

	/**
	 * Both values are fixed when the class loads, so ZYBApplication must already hold its context
	 * by then.
	 */
	private static Context mContext = ZYBApplication.getContext();
	/**
	 * The path is the parent of the files directory plus databases/zyb.db: a files directory of
	 * /data/data/app/files gives /data/data/app/databases/zyb.db, the file copyDataBase() writes
	 * and checkDataBase() opens.
	 */
	private static final String DB_PATH = mContext.getFilesDir()
			.getParentFile() + "/databases/zyb.db";
	private static final String DB_NAME = "zyb.db";
	/**
	 * onUpgrade is empty, so raising this number changes no tables in the copied file.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_CONFIG = "app_config";
	private static final String TABLE_USER = "app_user_info";
	private static final String TABLE_CITY = "app_city";
	public static final String USER_ID = "uid";
	public static final String CITY_CODE = "cityCode";
	public static final String CITY_NAME = "cityName";

	public DbSqliteService(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * If the helper opens before the file is copied, it creates a database with no tables here,
	 * and the queries below then fail.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// the database is copied from a raw resource, see createDataBase()
	}

	/**
	 * An IOException from the copy is printed and rethrown as an Error, an unchecked type that
	 * callers receive without any throws clause.
	 */
	public void createDataBase() throws IOException {

		try {
			copyDataBase();

		} catch (IOException e) {
			e.printStackTrace();
			throw new Error("Error copying database");

		}

	}

	/**
	 * Only reports whether the file at DB_PATH opens read-only; it neither returns nor creates a
	 * database.
	 */
	public boolean getDataBase() {
		return checkDataBase();

	}

	/**
	 * A missing or unreadable file returns false, so the caller can copy the database first.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;

		try {
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			LogUtil.e("检测本地是否有数据库异常:" + e);
			return false;
		}

		// Reaching this check means the open succeeded, and the handle is closed at once because
		// only the check was needed.
		if (checkDB != null) {

			checkDB.close();

		}
		LogUtil.e("本地是否有数据库 checkDB:" + checkDB);
		return checkDB == null ? false : true;
	}

	/**
	 * Overwrites whatever is at DB_PATH with the raw resource, 1024 bytes at a time: a 2500-byte
	 * resource is written as 1024, 1024 and 452 bytes, then read returns -1 and the loop ends.
	 */
	private void copyDataBase() throws IOException {

		// Open the target db file as the output stream; both streams close when the copy ends or fails
		try (InputStream myInput = mContext.getResources().openRawResource(
				R.raw.zyb);
				OutputStream myOutput = new FileOutputStream(DB_PATH)) {

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		}

	}

	public synchronized void removeConfigItem(String item) {

		SQLiteDatabase db = getWritableDatabase();
		try {
			// String.valueOf turns a null item into the text null, so a null argument matches a
			// row whose item is literally that text.
			db.delete(TABLE_CONFIG, "item=?", new String[] { String.valueOf(item) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	public synchronized void addConfigItem(String item, String value) {

		SQLiteDatabase db = getWritableDatabase();
		try {
			// Deleting first means repeated calls for one item leave a single row holding the
			// latest value; the delete and insert run outside a transaction.
			db.delete(TABLE_CONFIG, "item=?", new String[] { String.valueOf(item) });
			String sql = "insert into " + TABLE_CONFIG + "(item,value)"
					+ " values(?,?)";
			db.execSQL(sql, new Object[] { String.valueOf(item), String.valueOf(value) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Changes only rows that already exist, so an unknown item writes nothing, unlike
	 * addConfigItem.
	 */
	public synchronized void modifyConfigItem(String item, String value) {

		SQLiteDatabase db = getWritableDatabase();
		try {
			String sql = "update " + TABLE_CONFIG + " set value=?"
					+ " where item=?";
			db.execSQL(sql, new Object[] { String.valueOf(value), String.valueOf(item) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	public synchronized String getConfigItem(String item) {

		String value = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.query(TABLE_CONFIG, null, "item=?",
					new String[] { String.valueOf(item) }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// Column 2 is read by position because the query selects all columns, so value
				// must stay the third column of app_config; no row or any error leaves null.
				value = cursor.getString(2);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;

	}

	// user 用户表
	public synchronized void insertUserInfo(UserDto dto) {
		// Both helpers are synchronized on this instance too, so the existence check and the
		// insert or update run with no other call on this object in between.
		if (isExitUserInfoById(dto.uid)) {
			updateUserDto(dto);
		} else {
			saveUserInfo(dto);
		}
	}

	public synchronized boolean saveUserInfo(UserDto dto) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// These keys are column names of app_user_info, and selectOneUserDto reads the same 18
		// columns back by position 0 to 17 in this order.
		values.put("uid", dto.uid);
		values.put("token", dto.token);
		values.put("userPic", dto.userPic);
		values.put("nickname", dto.nickname);
		values.put("userSex", dto.userSex);
		values.put("phoneNumber", dto.phoneNumber);
		values.put("userQrCode", dto.userQrCode);
		values.put("userType", dto.userType);
		values.put("isValid", dto.isValid);
		values.put("lastLoginDate", dto.lastLoginDate);
		values.put("loginCount", dto.loginCount);
		values.put("lastSearch", dto.lastSearch);
		values.put("loginIp", dto.loginIp);
		values.put("groupid", dto.groupid);
		values.put("msgCount", dto.msgCount);
		values.put("province", dto.province);
		values.put("city", dto.city);
		values.put("area", dto.area);
		long rowId = db.insert(TABLE_USER, null, values);
		this.close();
		// insert returns -1 on failure instead of throwing, so true means a new row exists;
		// this.close() closes the database opened above.
		return rowId > -1;
	}

	public synchronized boolean updateUserDto(UserDto dto) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uid", dto.uid);
		values.put("token", dto.token);
		values.put("userPic", dto.userPic);
		values.put("nickname", dto.nickname);
		values.put("userSex", dto.userSex);
		values.put("phoneNumber", dto.phoneNumber);
		values.put("userQrCode", dto.userQrCode);
		values.put("userType", dto.userType);
		values.put("isValid", dto.isValid);
		values.put("lastLoginDate", dto.lastLoginDate);
		values.put("loginCount", dto.loginCount);
		values.put("lastSearch", dto.lastSearch);
		values.put("loginIp", dto.loginIp);
		values.put("groupid", dto.groupid);
		values.put("msgCount", dto.msgCount);
		values.put("province", dto.province);
		values.put("city", dto.city);
		values.put("area", dto.area);
		// All 18 columns are overwritten, token and login data included; the result is true when
		// at least one row has this uid.
		int rows = db.update(TABLE_USER, values, "uid=?",
				new String[] { String.valueOf(dto.uid) });
		this.close();
		return rows > 0;
	}

	public synchronized boolean updateAppInfo(UserDto dto) {
		boolean resultState = false;
		// Writes only the nine profile columns and leaves token and login fields as stored; an
		// unknown uid returns false without opening a writable database.
		if (isExitUserInfoById(dto.uid)) {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid", dto.uid);
			values.put("nickname", dto.nickname);
			values.put("userSex", dto.userSex);
			values.put("phoneNumber", dto.phoneNumber);
			values.put("userPic", dto.userPic);
			values.put("province", dto.province);
			values.put("city", dto.city);
			values.put("area", dto.area);
			values.put("userQrCode", dto.userQrCode);
			int rows = db.update(TABLE_USER, values, "uid=?",
					new String[] { String.valueOf(dto.uid) });
			this.close();
			resultState = (rows > 0) ? true : false;
		}
		return resultState;
	}

	public synchronized UserDto selectOneUserDto(String id) {
		UserDto dto = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_USER, null, "uid=?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The object exists before the column reads, so an exception partway through
				// returns a partly filled UserDto; with no matching row the result stays null, and
				// the break keeps only the first row.
				dto = new UserDto();
				dto.uid = cursor.getString(0);
				dto.token = cursor.getString(1);
				dto.userPic = cursor.getString(2);
				dto.nickname = cursor.getString(3);
				dto.userSex = cursor.getString(4);
				dto.phoneNumber = cursor.getString(5);
				dto.userQrCode = cursor.getString(6);
				dto.userType = cursor.getString(7);
				dto.isValid = cursor.getString(8);
				dto.lastLoginDate = cursor.getString(9);
				dto.loginCount = cursor.getString(10);
				dto.lastSearch = cursor.getString(11);
				dto.loginIp = cursor.getString(12);
				dto.groupid = cursor.getString(13);
				dto.msgCount = cursor.getString(14);
				dto.province = cursor.getString(15);
				dto.city = cursor.getString(16);
				dto.area = cursor.getString(17);
				break;
			}
		} catch (Exception e) {
			LogUtil.e(e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return dto;
	}

	public synchronized void DeleteUserDtoById(int id) {

		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// The int id goes into the SQL text rather than being bound, and failures are printed
			// and swallowed, so the caller cannot tell whether a row was removed.
			String sql = "DELETE FROM " + TABLE_USER + " WHERE uid=" + id;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	public synchronized boolean isExitUserInfoById(String id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is bound as given, without String.valueOf, and the query runs before the try, so
		// its errors reach the caller.
		Cursor cursor = db.query(TABLE_USER, null, "uid=?",
				new String[] { id }, null, null, null);
		boolean isExit = false;
		try {
			cursor.moveToFirst();
			// The loop runs at most once: any row for the uid sets the flag.
			while (!cursor.isAfterLast()) {
				isExit = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return isExit;
	}

	/**
	 * city
	 * */
	public synchronized List<CityDto> selectCityDtoList(String parentId) {
		// An empty list means no region has this parent_id.
		List<CityDto> list = new ArrayList<CityDto>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_CITY, null, "parent_id=?",
				new String[] { String.valueOf(parentId) }, null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CityDto dto = new CityDto();
				// region_id is read as an int and turned back into text, so a stored 110000
				// becomes "110000"; the other columns are read as strings.
				dto.region_id = String.valueOf(cursor.getInt(0));
				dto.parent_id = cursor.getString(1);
				dto.region_name = cursor.getString(2);
				dto.region_type = cursor.getString(3);
				dto.agency_id = cursor.getString(4);
				dto.hasMore = cursor.getString(5);
				list.add(dto);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// the rows read so far are returned
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}

	public synchronized CityDto selectOneCityDto(String region_id) {

		CityDto dto = null;
		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		// region_id is put into the where clause without binding, so it must be text that forms a
		// valid SQL value; the transaction covers only this read.
		Cursor cursor = db.query(TABLE_CITY, null, "region_id=" + region_id, null,
				null, null, null);
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				dto = new CityDto();
				dto.region_id = String.valueOf(cursor.getInt(0));
				dto.parent_id = cursor.getString(1);
				dto.region_name = cursor.getString(2);
				dto.region_type = cursor.getString(3);
				dto.agency_id = cursor.getString(4);
				dto.hasMore = cursor.getString(5);
				break;
			}
			// Reached only when the read did not throw; the first matching row fills the result,
			// and no match leaves null.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtil.e(e.toString());
			e.printStackTrace();

		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return dto;

	}

	public synchronized boolean isHasMoreCityById(String region_id) {

		SQLiteDatabase db = this.getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(TABLE_CITY, null, "parent_id=?",
				new String[] { region_id }, null, null, null);
		try {
			// Any child row makes the answer true, and the hasMore column is not consulted. The
			// early return still runs the finally block, which ends the transaction without
			// marking it successful and so undoes nothing, because only a read took place.
			if (cursor.getCount() > 0)
				return true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return false;
	}
}
