/*
 * Keeps the app's local data in one SQLite database: a key/value config table, the user record, a
 * region hierarchy, the chat conversation list, and two per-conversation count tables keyed by
 * to_hx_id. The helper is a process-wide singleton. onCreate builds no schema; the base tables
 * come from a raw resource that createDataBase copies into place, and onUpgrade then adds later
 * tables and columns step by step. The data methods are synchronized on the singleton, and each
 * one opens the database, runs its query or write, and closes it before returning. Several writes
 * are upserts that call an exists-check method first and then update or insert.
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
import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.easemob.util.EaseUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbService extends SQLiteOpenHelper
{

	public static final String CITY_CODE = "cityCode";
	public static final String CITY_NAME = "cityName";
	public static final String USER_ID = "uid";
	public static final String IS_LOOK_CHECK = "isLookCheckState";
	public static final String MIN_VERSION = "minVersion";

	private static final String DB_NAME = "zyb.db";

	/**
	 * Raising this number makes the helper call onUpgrade with the old value, so each bump needs a
	 * matching if (oldVersion < N) block there.
	 */
	private static final int DB_VERSION = 5;
	/**
	 * Built from the parent of the app's files directory plus databases/zyb.db, which is the app's
	 * databases directory where the helper opens DB_NAME. checkDataBase and copyDataBase work on
	 * the file directly at this path, without going through the helper.
	 */
	private static final String DB_PATH = ZYBApplication.getContext().getFilesDir().getParentFile().getPath()
			+ "/databases/" + DB_NAME;
	
	/**
	 * Created lazily by getInstance and then reused. The private constructor means no other
	 * instance can be made.
	 */
	private static DbService instance;

	/**
	 * Configuration rows are looked up by their item column. getConfigItem reads the value from
	 * cursor index 2, so that table's column order matters.
	 */
	private final String TABLE_CONFIG = "app_config";
	private final String TABLE_USER = "app_user_info";
	private final String TABLE_CITY = "app_city";
	private final String TABLE_CHAT = "app_chat_list";
	private final String TABLE_CHAT_READ = "app_chat_read";
	//阅读进度的聊天历史
	private final String TABLE_CHAT_PAY_COUNT = "app_chat_pay_count";

	/**
	 * Synchronized on the class so two threads cannot both see null and build two helpers. It uses
	 * the application context from ZYBApplication, so no Activity is held by the singleton.
	 */
	public static synchronized DbService getInstance()
	{
		if(instance == null)
			instance = new DbService(ZYBApplication.getContext());
		return instance;
	}
	
	private DbService(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Left empty, so any table that onUpgrade alters but never creates (app_user_info, and
	 * app_chat_list from version 2 on) must already exist in the file copied by createDataBase.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase)
	{
		
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The checks are cumulative, not else-if. Upgrading from version 3 runs only the < 4 and <
		// 5 blocks: it creates the pay-count table and adds three chat columns. Upgrading from 1
		// runs all four blocks in order.
		if (oldVersion < 2)
		{
			//messageTable
			db.execSQL("CREATE TABLE " + TABLE_CHAT
					+ "(" + "owner_hx_id TEXT," + "owner_local_id TEXT,"
					+ "owner_nickname TEXT," + "owner_usericon TEXT,"
					+ " to_hx_id TEXT, to_local_id TEXT,"
					+ "to_nickname TEXT, to_usericon TEXT," + " unread TEXT,"
					+ " updated TEXT," + " content TEXT," + " chat_type TEXT" + ")");
			db.execSQL("CREATE TABLE " + TABLE_CHAT_READ
					+ "(" + "to_hx_id TEXT," + "count TEXT" + ")");
			// ALTER TABLE ADD COLUMN appends at the end, so hxName and hxPwd land after the
			// earlier user columns. That is why selectOneUserDto reads them at indexes 18 and 19.
			db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + "hxName TEXT");
			db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + "hxPwd TEXT");
		}
		if(oldVersion < 3) {
			// These three columns are appended after the twelve created above, so they sit at
			// cursor indexes 12 to 14 in the chat selects.
			db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + "to_hospital_id TEXT");
			db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + "imagetext_surplus TEXT");
			db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + "imagetext_validtime TEXT");
		}
		if(oldVersion < 4) {
			db.execSQL("CREATE TABLE " + TABLE_CHAT_PAY_COUNT
					+ "(" + "to_hx_id TEXT," + "count TEXT" + ")");
		}
		if(oldVersion < 5) {
			// These are appended after the version-3 columns and become indexes 15 to 17. Any new
			// column must be added at the end and read at the next index.
			db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + "to_realname TEXT");
			db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + "level TEXT");
			db.execSQL("ALTER TABLE " + TABLE_CHAT + " ADD COLUMN " + "check_status TEXT");
		}
	}
	
	/**
	 * Any IOException from the copy is printed and rethrown as an Error, so callers never see the
	 * declared IOException; a failed copy surfaces as an unchecked Error instead.
	 */
	public void createDataBase() throws IOException
	{
		try
		{
			copyDataBase();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new Error("Error copying database");
		}
	}
	
	/**
	 * True only when the file at DB_PATH can be opened read-only. A caller can use false to decide
	 * to run createDataBase.
	 */
	public boolean getDataBase()
	{
		return checkDataBase();
	}
	
	/**
	 * Opens the file read-only only to test that it can be opened. If opening fails it returns
	 * false, so the caller can copy the database first.
	 */
	private boolean checkDataBase()
	{
		SQLiteDatabase checkDB = null;
		try
		{
			checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
			return false;
		}
		if (checkDB != null)
		{
			checkDB.close();
		}
		// Reaching this line means openDatabase did not throw, so the result is true whenever a
		// handle was returned.
		return checkDB == null ? false : true;
	}
	
	/**
	 * 拷贝数据库到手机
	 */
	
	private void copyDataBase() throws IOException
	{
		// Overwrites whatever is at DB_PATH with the bundled raw resource. Try-with-resources
		// closes both streams even when a read or write throws.
		try (InputStream myInput = ZYBApplication.getContext().getResources().openRawResource(R.raw.zyb);
				OutputStream myOutput = new FileOutputStream(DB_PATH))
		{
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream. A short read copies just length bytes, so the last
			// partial 1024-byte chunk is written exactly.
			while ((length = myInput.read(buffer)) > 0)
			{
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}
	
	/**
	 * 删除数据库中的信息
	 */
	
	public synchronized void removeConfigItem(String item)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			db.delete(TABLE_CONFIG, "item=?", new String[] { item });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	
	public synchronized void addConfigItem(String item, String value)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			// Deleting first leaves at most one row for this item after the insert, so repeated
			// calls replace the value instead of stacking rows.
			db.delete(TABLE_CONFIG, "item=?", new String[] { item });
			String sql = "insert into " + TABLE_CONFIG + "(item,value) values(?,?)";
			db.execSQL(sql, new Object[] { item, value });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Only changes an existing row. If no row has this item, zero rows change and nothing is
	 * inserted; use addConfigItem to create one.
	 */
	public synchronized void modifyConfigItem(String item, String value)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			String sql = "update " + TABLE_CONFIG + " set value=? where item=?";
			db.execSQL(sql, new Object[] { value, item });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Returns null when no row matches or the query fails. With several matching rows only the
	 * first is read.
	 */
	public synchronized String getConfigItem(String item)
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String value = null;
		try
		{
			db = getReadableDatabase();
			cursor = db.query(TABLE_CONFIG, null, "item=?", new String[] { item }, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				value = cursor.getString(2);
				// Has no effect on the result, because the loop is a single if and the cursor is
				// closed right after.
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return value;
	}
	
	/**************************************** user数据库 **********************************************/
	
	public synchronized void insertUserInfo(UserDto dto)
	{
		boolean isExit = isExitUserInfoById(dto.uid);
		if (isExit)
		{
			updateUserDto(dto);
		}
		else
		{
			saveUserInfo(dto);
		}
	}
	
	/**
	 * Inserts a new row without checking for an existing uid. insertUserInfo is the entry that
	 * avoids duplicates. It returns false when insert reports -1.
	 */
	public synchronized boolean saveUserInfo(UserDto dto)
	{
		SQLiteDatabase db = getWritableDatabase();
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
		values.put("hxName", dto.hxName);
		values.put("hxPwd", dto.hxPwd);
		long rowId = db.insert(TABLE_USER, null, values);
		// Closes the helper's cached database, so the next getWritableDatabase call opens it
		// again.
		close();
		return rowId > -1;
	}
	
	/**
	 * Rewrites every stored field, token included, for rows whose uid matches. It returns false
	 * when no row has this uid.
	 */
	public synchronized boolean updateUserDto(UserDto dto)
	{
		SQLiteDatabase db = getWritableDatabase();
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
		values.put("hxName", dto.hxName);
		values.put("hxPwd", dto.hxPwd);
		int rows = db.update(TABLE_USER, values, "uid=?", new String[] { dto.uid });
		close();
		return rows > 0;
	}
	
	/**
	 * Same field set as updateUserDto except token, so the stored token is kept. If no row exists
	 * it writes nothing and returns false, rather than inserting.
	 */
	public synchronized boolean updateAppInfo(UserDto dto)
	{
		boolean isExit = isExitUserInfoById(dto.uid);
		boolean updateResult = false;
		if (isExit)
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("uid", dto.uid);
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
			values.put("hxName", dto.hxName);
			values.put("hxPwd", dto.hxPwd);
			int rows = db.update(TABLE_USER, values, "uid=?", new String[] { dto.uid });
			close();
			updateResult = rows > 0;
		}
		return updateResult;
	}
	
	/**
	 * Reads by column position, so the table's column order must match the index list below. A
	 * missing uid gives null, and so does a read failure.
	 */
	public synchronized UserDto selectOneUserDto(String id)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_USER, null, "uid=?", new String[] { id }, null, null, null);
		UserDto dto = null;
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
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
				dto.hxName = cursor.getString(18);
				dto.hxPwd = cursor.getString(19);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return dto;
	}
	
	/**
	 * Takes an int, while the other user methods take the String uid. The number is written
	 * straight into the SQL text instead of being bound as an argument.
	 */
	public synchronized void deleteUserDtoById(int id)
	{
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_USER + " WHERE " + "uid" + "=" + id;
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Returns true as soon as the first row is found. The finally block still closes the cursor
	 * and database before that return completes.
	 */
	public synchronized boolean isExitUserInfoById(String id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = "uid=?";
		String selectionArgs[] = { id };
		Cursor cursor = db.query(TABLE_USER, null, sql, selectionArgs, null, null, null);
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}
	
	/**************************************** 城市 数据库 **********************************************/
	
	public synchronized List<CityDto> selectCityDtoList(String parentId)
	{
		List<CityDto> list = new ArrayList<CityDto>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_CITY, null, "parent_id=?", new String[] { parentId }, null, null, null);
		try
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				CityDto dto = new CityDto();
				// region_id is read as an integer and turned into text. For example, a stored 110
				// becomes "110", matching the String used by selectOneCityDto.
				dto.region_id = String.valueOf(cursor.getInt(0));
				dto.parent_id = cursor.getString(1);
				dto.region_name = cursor.getString(2);
				dto.region_type = cursor.getString(3);
				dto.agency_id = cursor.getString(4);
				dto.hasMore = cursor.getString(5);
				list.add(dto);
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * Returns null when no region has this id. The read runs inside a transaction that is always
	 * ended in finally, before the cursor and database close.
	 */
	public synchronized CityDto selectOneCityDto(String region_id)
	{
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(TABLE_CITY, null, "region_id=?", new String[] { region_id }, null, null, null);
		CityDto dto = null;
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				dto = new CityDto();
				dto.region_id = String.valueOf(cursor.getInt(0));
				dto.parent_id = cursor.getString(1);
				dto.region_name = cursor.getString(2);
				dto.region_type = cursor.getString(3);
				dto.agency_id = cursor.getString(4);
				dto.hasMore = cursor.getString(5);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return dto;
	}
	
	/**
	 * Answers by counting rows whose parent_id equals this id, that is, whether the region has
	 * children. It does not read the stored hasMore column.
	 */
	public synchronized boolean isHasMoreCityById(String region_id)
	{
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		String[] args = { region_id };
		Cursor cursor = db.query(TABLE_CITY, null, "parent_id=?", args, null, null, null);
		try
		{
			if (cursor.getCount() > 0)
				return true;
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}
	
	/***************************************** IM ****************************************************/
	
	public synchronized void insertChatList(List<ChatDto> list)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		for (ChatDto chat : list)
		{
			ContentValues values = new ContentValues();
			values.put("owner_hx_id", chat.ownerHxId);
			values.put("owner_local_id", chat.ownerLocalId);
			values.put("owner_nickname", chat.ownerNickname);
			values.put("owner_usericon", chat.ownerUsericon);
			values.put("to_hx_id", chat.toHxId);
			values.put("to_local_id", chat.toLocalId);
			values.put("to_nickname", chat.toNickname);
			values.put("to_usericon", chat.toUsericon);
			values.put("unread", chat.unread);//未读次数
			values.put("updated", chat.updated);//时间
			values.put("content", chat.content);
			values.put("chat_type", chat.chatType);//聊天类型
			
			values.put("to_hospital_id", chat.to_hospital_id);
			values.put("imagetext_surplus", chat.imagetext_surplus);
			values.put("imagetext_validtime", chat.imagetext_validtime);

			values.put("to_realname", chat.toRealName);//真实姓名
			values.put("level", chat.toLevel);//职位级别
			values.put("check_status", chat.toCheckStatus);//认证状态
			
			db.insert(TABLE_CHAT, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}
	
	/**
	 * Updates every row for this peer with the new content, a fresh timestamp from
	 * EaseUtil.getTimeStamp and the unread count stored as text. For example, 3 is stored as "3".
	 * It returns false when no row matches.
	 */
	public synchronized boolean updateChatReadInfo(String toHxId, String content, int unread)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("updated", EaseUtil.getTimeStamp());
		values.put("unread", String.valueOf(unread));
		String[] args = { toHxId };
		int rows = db.update(TABLE_CHAT, values, "to_hx_id=?", args);
		close();
		return rows > 0;
	}

	/**
	 * Only the two image-text columns change; the other fields of the conversation row are left as
	 * they are.
	 */
	public synchronized boolean updateChatPayInfo(String toHxId, String surplus, String validtime)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("imagetext_surplus", surplus);
		values.put("imagetext_validtime", validtime);
		String[] args = { toHxId };
		int rows = db.update(TABLE_CHAT, values, "to_hx_id=?", args);
		close();
		return rows > 0;
	}


	/**
	 * type is concatenated into the WHERE text, and the int is compared against the TEXT chat_type
	 * column. The updated column is TEXT, so DESC sorts by characters, which matches time order
	 * when the stamps have the same number of digits; "999" sorts above "1000".
	 */
	public synchronized List<ChatDto> selectChatList(int type)
	{
		List<ChatDto> list = new ArrayList<ChatDto>();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(TABLE_CHAT, null, "chat_type=" + type, null, null, null, "updated DESC");
		try
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				ChatDto item = new ChatDto();
				item.ownerHxId = cursor.getString(0);
				item.ownerLocalId = cursor.getString(1);
				item.ownerNickname = cursor.getString(2);
				item.ownerUsericon = cursor.getString(3);
				item.toHxId = cursor.getString(4);
				item.toLocalId = cursor.getString(5);
				item.toNickname = cursor.getString(6);
				item.toUsericon = cursor.getString(7);
				item.unread = cursor.getString(8);
				item.updated = cursor.getString(9);
				item.content = cursor.getString(10);
				item.chatType = cursor.getString(11);
				item.to_hospital_id = cursor.getString(12);
				item.imagetext_surplus = cursor.getString(13);
				item.imagetext_validtime = cursor.getString(14);
				item.toRealName = cursor.getString(15);
				item.toLevel = cursor.getString(16);
				item.toCheckStatus = cursor.getString(17);
				list.add(item);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * Same column mapping as selectChatList but with no filter and no ORDER BY, so rows come back
	 * in whatever order SQLite returns them.
	 */
	public synchronized List<ChatDto> selectAllChatList()
	{
		List<ChatDto> list = new ArrayList<ChatDto>();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(TABLE_CHAT, null, null, null, null, null, null);
		try
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				ChatDto item = new ChatDto();
				item.ownerHxId = cursor.getString(0);
				item.ownerLocalId = cursor.getString(1);
				item.ownerNickname = cursor.getString(2);
				item.ownerUsericon = cursor.getString(3);
				item.toHxId = cursor.getString(4);
				item.toLocalId = cursor.getString(5);
				item.toNickname = cursor.getString(6);
				item.toUsericon = cursor.getString(7);
				item.unread = cursor.getString(8);
				item.updated = cursor.getString(9);
				item.content = cursor.getString(10);
				item.chatType = cursor.getString(11);
				item.to_hospital_id = cursor.getString(12);
				item.imagetext_surplus = cursor.getString(13);
				item.imagetext_validtime = cursor.getString(14);
				item.toRealName = cursor.getString(15);
				item.toLevel = cursor.getString(16);
				item.toCheckStatus = cursor.getString(17);
				list.add(item);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * Removes every conversation row but leaves the read-count and pay-count tables untouched;
	 * those have their own delete methods.
	 */
	public synchronized void deleteAllChatInfo()
	{
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_CHAT;
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}

	/**
	 * Writes nothing and returns false when no conversation has this to_hx_id. The exists check
	 * opens and closes the database before the update opens it again.
	 */
	public synchronized boolean updateChatUnRead(String toHxId, String unread)
	{
		boolean updateResult = false;
		boolean isExit = isExitChatInfoByHxId(toHxId);
		if (isExit)
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			String[] args = { toHxId };
			values.put("unread", unread);
			int rows = db.update(TABLE_CHAT, values, "to_hx_id=?", args);
			close();
			updateResult = rows > 0;
		}
		return updateResult;
	}
	
	public synchronized boolean isExitChatInfoByHxId(String to_hx_id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = "to_hx_id=?";
		String selectionArgs[] = { to_hx_id };
		Cursor cursor = db.query(TABLE_CHAT, null, sql, selectionArgs, null, null, null);
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}
	
	/**
	 * With duplicate rows for one peer, only the first row the query returns is mapped.
	 */
	public synchronized ChatDto selectChatDtoByHxId(String toHxId)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = "to_hx_id=?";
		String selectionArgs[] = { toHxId };
		Cursor cursor = db.query(TABLE_CHAT, null, sql, selectionArgs, null, null, null);
		ChatDto item = null;
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				item = new ChatDto();
				item.ownerHxId = cursor.getString(0);
				item.ownerLocalId = cursor.getString(1);
				item.ownerNickname = cursor.getString(2);
				item.ownerUsericon = cursor.getString(3);
				item.toHxId = cursor.getString(4);
				item.toLocalId = cursor.getString(5);
				item.toNickname = cursor.getString(6);
				item.toUsericon = cursor.getString(7);
				item.unread = cursor.getString(8);
				item.updated = cursor.getString(9);
				item.content = cursor.getString(10);
				item.chatType = cursor.getString(11);
				item.to_hospital_id = cursor.getString(12);
				item.imagetext_surplus = cursor.getString(13);
				item.imagetext_validtime = cursor.getString(14);
				item.toRealName = cursor.getString(15);
				item.toLevel = cursor.getString(16);
				item.toCheckStatus = cursor.getString(17);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return item;
	}
	
	/**
	 * Keeps one count row per peer in the read table, provided inserts go through here and not
	 * straight to saveChatRead.
	 */
	public synchronized void insertChatRead(ChatDto dto)
	{
		boolean isExit = isExitChatReadById(dto.toHxId);
		if (isExit)
		{
			updateChatRead(dto);
		}
		else
		{
			saveChatRead(dto);
		}
	}
	
	/**
	 * The count column is filled from the DTO's unread field, and selectChatReadByHxId maps it
	 * back to unread.
	 */
	public synchronized boolean saveChatRead(ChatDto dto)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("to_hx_id", dto.toHxId);
		values.put("count", dto.unread);
		long rowId = db.insert(TABLE_CHAT_READ, null, values);
		close();
		return rowId > -1;
	}
	
	/**
	 * Rewrites to_hx_id with the same value it matched on, so in effect only count changes.
	 */
	public synchronized boolean updateChatRead(ChatDto dto)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("to_hx_id", dto.toHxId);
		values.put("count", dto.unread);
		String[] args = { dto.toHxId };
		int rows = db.update(TABLE_CHAT_READ, values, "to_hx_id=?", args);
		close();
		return rows > 0;
	}
	
	public synchronized boolean isExitChatReadById(String to_hx_id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = "to_hx_id=?";
		String selectionArgs[] = { to_hx_id };
		Cursor cursor = db.query(TABLE_CHAT_READ, null, sql, selectionArgs, null, null, null);
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}


	///////////////////////////////////////////////////////////////////////自动阅读进度///////////////////////////////
	public synchronized List<ChatDto> selectAllChatReadList()
	{
		List<ChatDto> list = new ArrayList<ChatDto>();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(TABLE_CHAT_READ, null, null, null, null, null, null);
		try
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				ChatDto item = new ChatDto();
				item.toHxId = cursor.getString(0);
				item.unread = cursor.getString(1);
				list.add(item);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * Returns null when this peer has no stored count.
	 */
	public synchronized ChatDto selectChatReadByHxId(String toHxId)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = "to_hx_id=?";
		String selectionArgs[] = { toHxId };
		Cursor cursor = db.query(TABLE_CHAT_READ, null, sql, selectionArgs, null, null, null);
		ChatDto item = null;
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				item = new ChatDto();
				item.toHxId = cursor.getString(0);
				item.unread = cursor.getString(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return item;
	}
	
	/**
	 * Clears the whole read-count table. deleteAllChatRead and deleteAllChatReadInfo at the end of
	 * the class have the same effect.
	 */
	public synchronized void deleteAllChatRead()
	{
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_CHAT_READ;
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	///////////////////////////////////////////////////////////////////////图文咨询阅读进度///////////////////////////////
	/**
	 * 保存图文咨询当前阅读进度
	 */
	public synchronized void insertChatPay(ChatDto dto)
	{
		boolean isExit = isExitChatPayById(dto.toHxId);
		if (isExit)
		{
			updateChatPay(dto);
		} 
		else
		{
			saveChatPay(dto);
		}
	}
	
	/**
	 * Private, so outside code reaches this table's inserts only through insertChatPay, which
	 * checks for an existing row first.
	 */
	private synchronized boolean saveChatPay(ChatDto dto)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("to_hx_id", dto.toHxId);
		values.put("count", dto.unread);
		long rowId = db.insert(TABLE_CHAT_PAY_COUNT, null, values);
		close();
		return rowId > -1;
	}
	
	/**
	 * Public, unlike saveChatPay. It changes nothing and returns false when the peer has no row
	 * yet.
	 */
	public synchronized boolean updateChatPay(ChatDto dto)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("to_hx_id", dto.toHxId);
		values.put("count", dto.unread);
		String[] args = { dto.toHxId };
		int rows = db.update(TABLE_CHAT_PAY_COUNT, values, "to_hx_id=?", args);
		close();
		return rows > 0;
	}

	public synchronized boolean isExitChatPayById(String to_hx_id)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = "to_hx_id=?";
		String selectionArgs[] = { to_hx_id };
		Cursor cursor = db.query(TABLE_CHAT_PAY_COUNT, null, sql, selectionArgs, null, null, null);
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return false;
	}
	
	/**
	 * The pay-count table has the same two-column layout as the read table, so the mapping uses
	 * indexes 0 and 1 the same way.
	 */
	public synchronized List<ChatDto> selectAllChatPayList()
	{
		List<ChatDto> list = new ArrayList<ChatDto>();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor cursor = db.query(TABLE_CHAT_PAY_COUNT, null, null, null, null, null, null);
		try
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				ChatDto item = new ChatDto();
				item.toHxId = cursor.getString(0);
				item.unread = cursor.getString(1);
				list.add(item);
				cursor.moveToNext();
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return list;
	}
	
	/**
	 * Returns the stored count for one peer in the unread field, or null when the peer has no row.
	 */
	public synchronized ChatDto selectChatPayByHxId(String toHxId)
	{
		SQLiteDatabase db = getReadableDatabase();
		String sql = "to_hx_id=?";
		String selectionArgs[] = { toHxId };
		Cursor cursor = db.query(TABLE_CHAT_PAY_COUNT, null, sql, selectionArgs, null, null, null);
		ChatDto item = null;
		try
		{
			cursor.moveToFirst();
			if (!cursor.isAfterLast())
			{
				item = new ChatDto();
				item.toHxId = cursor.getString(0);
				item.unread = cursor.getString(1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		return item;
	}
	
	/**
	 * Clears only the pay-count table; the conversation list and the read counts are kept.
	 */
	public synchronized void deleteAllChatPay()
	{
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_CHAT_PAY_COUNT;
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	
	
	
	/**
	 * Runs the same DELETE on the same table as deleteAllChatRead.
	 */
	public synchronized void deleteAllChatReadInfo()
	{
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			String sql = "DELETE FROM " + TABLE_CHAT_READ;
			db.execSQL(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
}
