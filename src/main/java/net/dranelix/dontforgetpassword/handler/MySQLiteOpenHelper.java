/*
 * Creates and resets the SQLite schema: a single-column masterKey table and a model table keyed by
 * a text guid. onUpgrade drops both tables and calls onCreate, so any version change discards
 * every stored row.
 */
package net.dranelix.dontforgetpassword.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * マスターキーとModelのテーブルを管理するSQLiteOpenHelper
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    public MySQLiteOpenHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS masterKey");
        db.execSQL("DROP TABLE IF EXISTS model");
        // No key or constraint is declared, so nothing at the schema level limits this table to
        // one row.
        db.execSQL("create table masterKey (" +
                "masterKey text " +
                ")");
        // guid is the only key; SQLHandler writes ciphertext into the four password columns and
        // plain text into the rest.
        db.execSQL("create table model ("
                + "guid text primary key, "
                + "type integer,"
                + "name text, "
                + "owner text, "
                + "password text, "
                + "visiblePassword text, "
                + "subPassword text, "
                + "visibleSubPassword text, "
                + "description text, "
                + "accountNumber text, "
                + "cardNumber text, "
                + "url text, "
                + "id text"
                + ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Data is wiped rather than migrated, whatever the old and new version numbers are.
        db.execSQL("DROP TABLE IF EXISTS masterKey");
        db.execSQL("DROP TABLE IF EXISTS model");
        onCreate(db);
    }
}
