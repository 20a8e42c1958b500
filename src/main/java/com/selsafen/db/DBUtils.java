package com.selsafen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps one SQLiteOpenHelper. Every operation uses db, which is null until open() has run.
 */
public class DBUtils
{
	private static final String	TAG	= "DBUtils";

	private final DatabaseHelper DBHelper;

	private SQLiteDatabase		db;

	private final Context		context;

	public DBUtils(Context context)
	{
		this.context = context;
		DBHelper = new DatabaseHelper(this.context);
	}

	/**
	 * Closes the database held by the helper. Any cursor still in use should be read before this
	 * is called.
	 */
	public void close()
	{
		DBHelper.close();
	}

	public int delete(String table, String where, String[] whereArgs)
	{
		return db.delete(table, where, whereArgs);
	}

	public Cursor execRawQuery(String query)
	{
		return db.rawQuery(query, null);
	}

	public void execSQL(String strquery)
	{
		db.execSQL(strquery);
	}

	public void execSQL(String strquery, Object[] args)
	{
		db.execSQL(strquery, args);
	}

	public SQLiteDatabase getSQLiteDatabase()
	{
		return db;
	}

	public void insert(String tableName, String nullColHack, ContentValues values)
	{
		db.insert(tableName, nullColHack, values);
	}

	/**
	 * The first call may create the database or upgrade its schema. Later calls return the already
	 * open instance.
	 */
	public DBUtils open()
	{
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public Cursor query(String tableName, String[] columns)
	{
		return db.query(tableName, columns, null, null, null, null, null);
	}

	public Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy)
	{
		return db.query(tableName, columns, where, whereArgs, groupBy, having, orderBy);
	}

	public Cursor query(String tableName, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy, String limit)
	{
		return db.query(tableName, columns, where, whereArgs, groupBy, having, orderBy, limit);
	}

	public Cursor query(boolean distinct, String tableName, String[] columns, String where, String[] whereArgs, String groupBy, String having, String orderBy,
			String limit)
	{
		return db.query(distinct, tableName, columns, where, whereArgs, groupBy, having, orderBy, limit);
	}

	public int update(String tableName, ContentValues cv, String where, String[] whereArgs)
	{
		return db.update(tableName, cv, where, whereArgs);
	}

	private class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// A null factory gives default cursors. The version constant decides whether onUpgrade
			// runs.
			super(context, DBConfig.DATABASE_NAME, null, DBConfig.DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			db.execSQL(DBConfig.CREATE_CONTACTS_LOG);
			db.execSQL(DBConfig.CREATE_PHONE_BOOK);
			db.execSQL(DBConfig.CREATE_IM_MESSAGES);
			db.execSQL(DBConfig.CREATE_SMS_HISTORY);
			db.execSQL(DBConfig.CREATE_OPCODE);
		}

		/**
		 * Any version change discards all data. The tables are dropped before onCreate because
		 * create table fails on an existing table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("DROP TABLE IF EXISTS " + DBConfig.TBL_CONTACTS_LOG);
			db.execSQL("DROP TABLE IF EXISTS " + DBConfig.TBL_PHONE_BOOK);
			db.execSQL("DROP TABLE IF EXISTS " + DBConfig.TBL_IM_MSG);
			db.execSQL("DROP TABLE IF EXISTS " + DBConfig.TBL_SMS_HISTORY);
			db.execSQL("DROP TABLE IF EXISTS " + DBConfig.TBL_OPCODE);
			onCreate(db);
		}
	}
}
