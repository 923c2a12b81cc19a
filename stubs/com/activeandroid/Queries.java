/*
 * Stand-in for ActiveAndroid, which no registry serves: a small ORM over the platform's SQLite.
 * What the query builders need from the tables: their names, the database and row loading.
 */
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class Queries {

    private Queries() {
    }

    public static String tableName(Class<? extends Model> type) {
        return TableInfo.get(type).tableName;
    }

    public static SQLiteDatabase database(Class<? extends Model> type) {
        return ActiveAndroid.getDatabase(type);
    }

    /**
     * Runs the query with the arguments bound and builds one model per row.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> select(Class<? extends Model> type, String sql, List<Object> args) {
        String[] bound = new String[args.size()];
        for (int i = 0; i < bound.length; i++) {
            bound[i] = String.valueOf(args.get(i));
        }
        List<T> rows = new ArrayList<T>();
        Cursor cursor = database(type).rawQuery(sql, bound);
        try {
            TableInfo info = TableInfo.get(type);
            while (cursor.moveToNext()) {
                // Always builds a fresh model per row, whereas ActiveAndroid reuses the instance
                // it caches for a row id; two reads of one row here give distinct objects that are
                // equal.
                Model model = type.newInstance();
                info.load(model, cursor);
                rows.add((T) model);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
