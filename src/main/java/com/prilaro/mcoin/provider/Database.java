/*
 * SQLite helper that creates the single workflows table, where each row holds the state of one
 * transaction flow: country, operator, product, price, partner and client credentials, the phone
 * number and the server's transaction ID. onCreate builds the table on first open. onUpgrade drops
 * and rebuilds it, so raising DATABASE_VERSION discards every stored workflow.
 */
package com.prilaro.mcoin.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mcoin.db";
    public static final int DATABASE_VERSION = 1;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a deleted row's _id from being reused, so an ID held by a fragment
        // never points at a newer row. Most values are TEXT, even numeric-looking ones, and
        // readers fetch them with getString.
        db.execSQL("CREATE TABLE " + Table.WORKFLOWS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "country_id TEXT,"
                + "country_mcc TEXT,"
                + "operator_id TEXT,"
                + "operator_mnc TEXT,"
                + "transaction_id TEXT,"
                + "direction_id INTEGER,"
                + "large_account TEXT,"
                + "workflow_state_id INTEGER,"
                + "update_timestamp INTEGER,"
                + "keyword TEXT,"
                + "product_id TEXT,"
                + "product_description TEXT,"
                + "product_name TEXT,"
                + "purchase_value TEXT,"
                + "partner_role_id TEXT,"
                + "client_id TEXT,"
                + "client_password TEXT,"
                + "client_password_check_id INTEGER,"
                + "destination_phone_number TEXT,"
                + "partner_password TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Table.WORKFLOWS);
        onCreate(db);
    }

    /**
     * Table names shared by this helper and Provider.
     */
    public interface Table {
        String WORKFLOWS = "workflows";
    }

}
