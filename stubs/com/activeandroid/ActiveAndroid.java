/*
 * Stand-in for ActiveAndroid, which no registry serves: a small ORM over the platform's SQLite.
 * Opens the database named by the manifest meta-data AA_DB_NAME (version AA_DB_VERSION); each
 * model's table is created when the model is first used.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {

    private static SQLiteOpenHelper sHelper;
    private static final Set<Class<?>> sCreatedTables = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        String name = "Application.db";
        int version = 1;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                name = meta.getString("AA_DB_NAME", name);
                version = meta.getInt("AA_DB_VERSION", version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // defaults
        }
        // ActiveAndroid's helper creates every model's table when the database is created and runs
        // migration scripts on upgrade. This one does neither, and each table is made by
        // getDatabase when its model is first used.
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
            sHelper = null;
        }
        sCreatedTables.clear();
    }

    /**
     * The open database, with the table of the given model created if it was not yet.
     */
    static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (sCreatedTables.add(type)) {
            db.execSQL(TableInfo.get(type).createSql());
        }
        return db;
    }
}
