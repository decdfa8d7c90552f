/*
 * Keeps the personal codes in one SQLite table and opens the database on each call. Writers close
 * it at once, while readers either consume a cursor or hand it back. codeThere checks a single
 * code, and getAllCodes turns the rows of getCodes into Code objects in insertion order.
 */
package calsatra.crimecity.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import calsatra.crimecity.Code;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The personal list of codes: id, code and the date it was added.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "codesManager";
	private static final String TABLE_CODES = "codes";
	private static final String KEY_ID = "id";
	private static final String KEY_CODE = "code";
	private static final String KEY_DATE = "date";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an INTEGER PRIMARY KEY, so SQLite fills it on insert; addCode never sets it.
		db.execSQL("CREATE TABLE " + TABLE_CODES + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CODE + " TEXT,"
				+ KEY_DATE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only one version so far
	}

	// a code without a date gets today's
	public void addCode(Code code) {
		if (code.getDate() == null) {
			// The caller's Code object is changed as well, so afterwards it carries the stored
			// date.
			code.setDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		}
		ContentValues values = new ContentValues();
		values.put(KEY_CODE, code.getCode());
		values.put(KEY_DATE, code.getDate());
		SQLiteDatabase db = getWritableDatabase();
		db.insert(TABLE_CODES, null, values);
		db.close();
	}

	public void deleteCode(Code code) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletion matches on the code text, not the id, so every row holding that code is
		// removed, duplicates included.
		db.delete(TABLE_CODES, KEY_CODE + " = ?", new String[] { code.getCode() });
		db.close();
	}

	public boolean codeThere(String code) {
		// A match on any row gives true, and an empty table gives false.
		Cursor cursor = getReadableDatabase().query(TABLE_CODES, null, KEY_CODE + " = ?", new String[] { code },
				null, null, null);
		boolean there = cursor.getCount() > 0;
		cursor.close();
		return there;
	}

	// columns: id, code, date, in the order the codes were added
	public Cursor getCodes() {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query(TABLE_CODES, null, null, null, null, null, KEY_ID);
	}

	public List<Code> getAllCodes() {
		List<Code> codes = new ArrayList<Code>();
		Cursor cursor = getCodes();
		while (cursor.moveToNext()) {
			// The column indexes follow getCodes' query of all columns in table order, so adding a
			// column before date would shift them.
			codes.add(new Code(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		return codes;
	}
}
