/*
 * Serves two SQLite tables, channels and items, through content URIs that name either a whole
 * table or one row by numeric id. Every operation first turns the URI into a Target, which picks
 * the table and, for a single-row URI, puts an _id test before the caller's selection. Queries
 * register their URI for change notifications and writes notify theirs, so cursors returned by
 * query learn when to reload. Item queries without an order come newest first, and a channel
 * insert returns the stored row when its link is already present.
 */
package com.mivorio.dev888258.app1051148;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the feed channels and their items in SQLite. Readers are told of every change so that
 * their loaders reload.
 */
public class FeedProvider extends ContentProvider {

    /**
     * The order of these codes matters: Target maps every code up to CHANNEL_ID to the channels
     * table and the rest to items.
     */
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ITEMS = 3;
    private static final int ITEM_ID = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelsTable.NAME, CHANNELS);
        // '#' matches digits only, so channels/12 yields CHANNEL_ID, while channels/abc matches
        // nothing and Target rejects it.
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ChannelsTable.NAME + "/#", CHANNEL_ID);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ItemsTable.NAME, ITEMS);
        MATCHER.addURI(FeedContract.AUTHORITY, FeedContract.ItemsTable.NAME + "/#", ITEM_ID);
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, "feeds.db", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // link is UNIQUE, and insert relies on this when it looks up an existing channel
            // before inserting.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, summary TEXT,"
                    + " description TEXT, content TEXT, link TEXT, media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }

    /**
     * Created in onCreate; the database itself is opened by getReadableDatabase or
     * getWritableDatabase on first use.
     */
    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names, with the row id of a single-row URI added to the selection
     */
    private static final class Target {
        final String table;
        final String selection;
        final String[] selectionArgs;

        Target(final Uri uri, final String selection, final String[] selectionArgs) {
            final int match = MATCHER.match(uri);
            if (match == UriMatcher.NO_MATCH) {
                // Thrown before any database access, so an unknown URI reads or changes no table.
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            table = match <= CHANNEL_ID ? FeedContract.ChannelsTable.NAME : FeedContract.ItemsTable.NAME;
            if (match == CHANNEL_ID || match == ITEM_ID) {
                // For items/7 with selection "channel_id = ?" and args {"3"}, the selection
                // becomes "_id = ? AND (channel_id = ?)" and the args {"7", "3"}. The id comes
                // first because its placeholder does, and the parentheses keep an OR in the
                // caller's text from escaping the id test.
                this.selection = selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
                final String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                args[0] = uri.getLastPathSegment();
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                }
                this.selectionArgs = args;
            } else {
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            }
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final Target target = new Target(uri, selection, selectionArgs);
        // Items come newest first; the grid and the detail pager count positions in this order
        final String order = sortOrder == null && target.table.equals(FeedContract.ItemsTable.NAME) ? "pubdate DESC, _id" : sortOrder;
        final Cursor cursor = helper.getReadableDatabase().query(target.table, projection, target.selection, target.selectionArgs, null, null, order);
        // Ties the cursor to the queried URI, so the notifyChange calls in insert, update and
        // delete make it report a change.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserting a channel whose link is already stored returns that channel's URI
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final Target target = new Target(uri, null, null);
        final SQLiteDatabase db = helper.getWritableDatabase();
        final boolean isChannel = target.table.equals(FeedContract.ChannelsTable.NAME);
        final Uri tableUri = isChannel ? FeedContract.ChannelsTable.CONTENT_URI : FeedContract.ItemsTable.CONTENT_URI;
        if (isChannel) {
            // A channel whose link is already stored is neither inserted nor announced, and its
            // existing row URI is returned, so inserting one feed twice gives the same id.
            final Cursor existing = db.query(target.table, new String[] {"_id"}, "link = ?", new String[] {values.getAsString("link")}, null, null, null);
            try {
                if (existing.moveToFirst()) {
                    return ContentUris.withAppendedId(tableUri, existing.getLong(0));
                }
            } finally {
                // Closed in finally so that the early return inside try still releases the cursor.
                existing.close();
            }
        }
        final long id = db.insert(target.table, null, values);
        // Notified only after the write, so reloading cursors see the new row.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(tableUri, id);
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final Target target = new Target(uri, selection, selectionArgs);
        // For a single-row URI, at most that row changes, because its _id test is ANDed with the
        // caller's selection.
        final int count = helper.getWritableDatabase().update(target.table, values, target.selection, target.selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final Target target = new Target(uri, selection, selectionArgs);
        // A table URI with a null selection deletes every row of that table.
        final int count = helper.getWritableDatabase().delete(target.table, target.selection, target.selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }
}
