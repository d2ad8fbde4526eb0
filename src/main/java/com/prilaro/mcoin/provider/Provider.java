/*
 * Maps content URIs onto the workflows table through a UriMatcher that sorts each URI into the
 * whole table or a single numeric row. Query and getType accept both forms, insert and delete only
 * the table form, and update only the row form; any other URI throws. Each write notifies
 * observers of the URI it was given, and query registers its cursor for those notifications. The
 * SQLite file is opened through Database on the first read or write.
 */
package com.prilaro.mcoin.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Exposes the workflows table under authority com.prilaro.mcoin: "workflow" addresses the whole
 * table and "workflow/<id>" one row.
 */
public class Provider extends ContentProvider {

    /**
     * These codes are returned by sUriMatcher; they only need to be distinct.
     */
    private static final int WORKFLOWS = 100;
    private static final int WORKFLOWS_ID = 101;

    /**
     * Built once when the class loads and shared by every instance.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private Database mDatabase;

    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        final String authority = "com.prilaro.mcoin";

        matcher.addURI(authority, "workflow", WORKFLOWS);
        // "#" matches only a numeric segment, so a URI like workflow/abc gives NO_MATCH and the
        // operation throws.
        matcher.addURI(authority, "workflow/#", WORKFLOWS_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Constructing the helper does not open the file; that happens on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabase = new Database(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);

        // The table URI maps to a directory type and the row URI to an item type.
        switch (match) {
            case WORKFLOWS:
                return "vnd.android.cursor.dir/vnd.mcoin..workflow";
            case WORKFLOWS_ID:
                return "vnd.android.cursor.item/vnd.mcoin..workflow";
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Cursor cursor;
        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case WORKFLOWS:
                queryBuilder.setTables(Database.Table.WORKFLOWS);
                break;
            case WORKFLOWS_ID:
                queryBuilder.setTables(Database.Table.WORKFLOWS);
                // The ID is combined with any caller selection; for example, workflow/7 with
                // "client_id=?" reads only row 7, and only if its client_id matches.
                queryBuilder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            default:
                throw new UnsupportedOperationException("Unsupported uri: " + uri);
        }

        cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers learn about later notifyChange calls on this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id;
        final int match = sUriMatcher.match(uri);
        final SQLiteDatabase db = mDatabase.getWritableDatabase();

        switch (match) {
            case WORKFLOWS:
                // insertOrThrow throws on failure instead of returning -1, so id is always a real
                // row ID; a new row 5 yields workflow/5.
                id = db.insertOrThrow(Database.Table.WORKFLOWS, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri");
        }

        // The third argument asks for the change to be synced to the network.
        getContext().getContentResolver().notifyChange(uri, null, true);

        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        final int match = sUriMatcher.match(uri);
        final SQLiteDatabase db = mDatabase.getWritableDatabase();

        switch (match) {
            case WORKFLOWS:
                // Only the table URI is accepted; the rows the selection names are removed, all of
                // them without one ("1" makes delete return the number of rows removed).
                rowsAffected = db.delete(Database.Table.WORKFLOWS, TextUtils.isEmpty(selection) ? "1" : selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri");
        }

        // Observers are notified even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsAffected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsAffected = 0;
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        final int match = sUriMatcher.match(uri);

        switch (match) {
            case WORKFLOWS_ID:
                if (TextUtils.isEmpty(selection)) {
                    // With a selection the row must match both; for example, workflow/7 with
                    // "transaction_id IS NULL" changes row 7 only if it has no transaction ID yet.
                    rowsAffected = db.update(Database.Table.WORKFLOWS, values, "_id=" + ContentUris.parseId(uri), null);
                } else {
                    rowsAffected = db.update(Database.Table.WORKFLOWS, values, "_id=" + ContentUris.parseId(uri) + " AND " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri");
        }

        // The notification goes to the single-row URI that was updated.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsAffected;
    }

}
