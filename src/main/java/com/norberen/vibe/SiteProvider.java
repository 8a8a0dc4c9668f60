/*
 * Keeps sites in one SQLite table and serves them to content resolvers. Each URI is matched either
 * to the whole table or to one row. For a row URI, where and whereArgs add an _id condition, so
 * query, update and delete share one path. Every write notifies observers of the URI, and query
 * registers its cursor for those notices, so a list built on it reloads after a change. Insert
 * accepts only the table URI, and any URI that matches neither pattern makes every method throw
 * IllegalArgumentException.
 */
package com.norberen.vibe;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.norberen.vibe.SiteData.SiteColumns;

/**
 * Stores the sites of SiteData in the SQLite table "sites" and serves
 * content://com.norberen.vibe/sites and content://com.norberen.vibe/sites/#.
 */
public class SiteProvider extends ContentProvider
{
	private static final String TABLE = "sites";
	private static final int SITES = 1;
	private static final int SITE_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		URI_MATCHER.addURI(SiteData.AUTHORITY, TABLE, SITES);
		// The # pattern matches only a numeric last segment; whereArgs later passes that segment
		// as the _id value.
		URI_MATCHER.addURI(SiteData.AUTHORITY, TABLE + "/#", SITE_ID);
	}

	private SQLiteOpenHelper mHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			super(context, "vibe.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// primary_site defaults to 0, so a row inserted without it is not primary. With
			// AUTOINCREMENT, SQLite does not reuse the ids of deleted rows.
			db.execSQL("CREATE TABLE " + TABLE + " (" + SiteColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ SiteColumns.TITLE + " TEXT, " + SiteColumns.URL + " TEXT, " + SiteColumns.USERNAME + " TEXT, "
					+ SiteColumns.PASSWORD + " TEXT, " + SiteColumns.VERSION + " TEXT, "
					+ SiteColumns.PRIMARY_SITE + " INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	@Override
	public boolean onCreate()
	{
		// The database is opened lazily, on the first getReadableDatabase or getWritableDatabase
		// call, so onCreate only builds the helper.
		mHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		// match has already thrown for unknown URIs, so anything other than the table URI here is
		// a single row.
		return match(uri) == SITES ? SiteColumns.CONTENT_TYPE : SiteColumns.CONTENT_ITEM_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// A null sortOrder falls back to SiteColumns.DEFAULT_SORT_ORDER.
		Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder == null ? SiteColumns.DEFAULT_SORT_ORDER : sortOrder);
		// The cursor also watches descendant URIs, so a cursor on .../sites is refreshed by a
		// notifyChange on .../sites/3.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		if (match(uri) != SITES)
			throw new IllegalArgumentException("Cannot insert into " + uri);
		long id = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
		Uri siteUri = ContentUris.withAppendedId(SiteColumns.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(siteUri, null);
		return siteUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
		// Observers are notified even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * @return SITES or SITE_ID.
	 * @throws IllegalArgumentException for any other URI.
	 */
	private static int match(Uri uri)
	{
		int match = URI_MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return match;
	}

	/**
	 * An item URI narrows the selection to its row; its id goes last in whereArgs.
	 */
	private static String where(Uri uri, String selection)
	{
		// For sites/5 with the selection "title=?", the result is "(title=?) AND (_id=?)". With a
		// null selection it is just "_id=?".
		return match(uri) == SITES ? selection : DatabaseUtils.concatenateWhere(selection, SiteColumns._ID + "=?");
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs)
	{
		// The id is appended after the caller's arguments, matching the condition's position:
		// ["Work"] becomes ["Work", "5"], and a null array becomes ["5"].
		return match(uri) == SITES ? selectionArgs
				: DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
	}
}
