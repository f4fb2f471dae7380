/*
 * Serves two SQLite tables through a ContentProvider. Each call maps its URI to a table name by
 * the matcher code, runs the matching SQLite query, insert, update or delete on that table and,
 * for writes, notifies observers of the same URI. alarms.db is opened at version 1, and both
 * tables are created on its first open. Alarms builds the where clauses and values, and they are
 * passed through as given.
 */
package com.calrevel.alarmbear.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the alarms (Alarms.AlarmColumns.CONTENT_URI) and their snoozes (Alarms.LAZY_URI) in
 * SQLite.
 */
public class AlarmProvider extends ContentProvider {
	/**
	 * This array is indexed by the matcher codes below: code 0 (path "alarm") gives "alarms" and
	 * code 1 (path "lazy") gives "lazy", so each code must stay equal to its table's position
	 * here.
	 */
	private static final String[] TABLES = { "alarms", "lazy" };
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// This authority and path are the ones in Alarms.AlarmColumns.CONTENT_URI and
		// Alarms.LAZY_URI; a URI with any other path gets no code.
		sURLMatcher.addURI("com.calrevel.alarmbear", "alarm", 0);
		sURLMatcher.addURI("com.calrevel.alarmbear", "lazy", 1);
	}
	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY, hour INTEGER, "
					+ "minutes INTEGER, daysofweek INTEGER, enabled INTEGER, "
					+ "vibrate INTEGER, cartoon INTEGER, lazy INTEGER, "
					+ "ringvolume INTEGER, silentmode INTEGER, duration INTEGER, "
					+ "message TEXT, alert TEXT)");
			// One row per snooze, linked to its alarm by alarm_id, with the due time in
			// milliseconds in lazytime.
			db.execSQL("CREATE TABLE lazy (_id INTEGER PRIMARY KEY, alarm_id INTEGER, "
					+ "lazytime INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * UriMatcher.NO_MATCH is -1, so a URI whose path is neither exactly "alarm" nor exactly "lazy"
	 * throws here instead of indexing TABLES; .../alarm/3 is one such URI.
	 */
	private String table(Uri url) {
		int match = sURLMatcher.match(url);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		return TABLES[match];
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(table(url),
				projection, selection, selectionArgs, null, null, sort);
		// Registering the URI lets observers of this cursor hear the notifyChange calls that
		// insert, update and delete make.
		cursor.setNotificationUri(getContext().getContentResolver(), url);
		return cursor;
	}

	@Override
	public String getType(Uri url) {
		return null;
	}

	@Override
	public Uri insert(Uri url, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(table(url), null, values);
		// SQLiteDatabase.insert returns -1 when the row was not written.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		// The returned URI ends in the new row id, for example .../alarm/7;
		// AppStartTest.storeAlarm reads the id back from it.
		return ContentUris.withAppendedId(url, rowId);
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(table(url), where, whereArgs);
		// Observers are notified even when the count is 0.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		int count = mOpenHelper.getWritableDatabase().update(table(url), values, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
