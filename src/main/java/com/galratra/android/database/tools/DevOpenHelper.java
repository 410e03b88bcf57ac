/*
 * Plugs into greenDAO's generated DaoMaster: the base OpenHelper creates the schema in a new
 * database, and this subclass overrides only the upgrade path.
 */
package com.galratra.android.database.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.galratra.android.database.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens one user's database file; a schema upgrade drops all tables and creates them anew, as
 * the local data is only a cache of the IM server's.
 */
public class DevOpenHelper extends DaoMaster.OpenHelper {

    public DevOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Passing true makes each drop use IF EXISTS, so a table missing from an older schema does
        // not abort the upgrade. Every stored row is lost.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
