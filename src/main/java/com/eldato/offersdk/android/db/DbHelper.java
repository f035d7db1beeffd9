/*
 * Creates and upgrades the SQLite database by running, in order, the statements SchemaLoader has
 * read. The helper holds no schema of its own, so SchemaLoader.load must run before the database
 * is first opened.
 */
package com.eldato.offersdk.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldato.offersdk.android.util.Utils;

import java.util.List;

public final class DbHelper extends SQLiteOpenHelper
{
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        if (!Utils.isEmpty(SchemaLoader.getInstance().getCreateSql()))
        {
            for (String sql : (List<String>) SchemaLoader.getInstance().getCreateSql())
            {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Every loaded upgrade statement runs whatever oldVersion and newVersion are, so the
        // script must suit any upgrade path.
        if (!Utils.isEmpty(SchemaLoader.getInstance().getUpgradeSql()))
        {
            for (String sql : (List<String>) SchemaLoader.getInstance().getUpgradeSql())
            {
                db.execSQL(sql);
            }
        }
    }
}
