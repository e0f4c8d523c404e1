/*
 * Opens a SQLite database whose name is decoded at construction and creates its table from a
 * shared SQL statement, and an upgrade reruns that same creation step.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.common.StringDecoder;
import app.download.db.ProviderConstants;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened.
     */
    public static final int DATABASE_VERSION = 2022111417;

    public DbHelper(Context ctx) {
        super(ctx, StringDecoder.decode(new byte[0], new byte[0]), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ProviderConstants.CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
