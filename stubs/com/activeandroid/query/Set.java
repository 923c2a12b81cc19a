/*
 * Stand-in for ActiveAndroid, which no registry serves: a small ORM over the platform's SQLite.
 * The SET and WHERE parts of an update; values are bound as parameters.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Queries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {

    private final Class<? extends Model> mTable;
    private final String mSet;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<Object>();

    Set(Class<? extends Model> table, String set, Object[] args) {
        mTable = table;
        mSet = set;
        mArgs.addAll(Arrays.asList(args));
    }

    public Set where(String where, Object... args) {
        mWhere = where;
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + Queries.tableName(mTable) + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : "");
        Queries.database(mTable).execSQL(sql, mArgs.toArray());
    }
}
