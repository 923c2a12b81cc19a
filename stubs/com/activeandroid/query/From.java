/*
 * Stand-in for ActiveAndroid, which no registry serves: a small ORM over the platform's SQLite.
 * The FROM, WHERE and ORDER BY parts of a select or delete; values are bound as parameters.
 */
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Queries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class From {

    private final Class<? extends Model> mTable;
    private final boolean mDelete;
    private String mWhere;
    private String mOrderBy;
    private final List<Object> mArgs = new ArrayList<Object>();

    From(Class<? extends Model> table, boolean delete) {
        mTable = table;
        mDelete = delete;
    }

    public From where(String where, Object... args) {
        mWhere = where;
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * The matching rows as models; a delete removes them and returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            Queries.database(mTable).execSQL("DELETE" + from(), mArgs.toArray());
            return new ArrayList<T>();
        }
        return Queries.select(mTable, "SELECT *" + from() + orderBy(), mArgs);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = Queries.select(mTable, "SELECT *" + from() + orderBy() + " LIMIT 1", mArgs);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String from() {
        return " FROM " + Queries.tableName(mTable) + (mWhere != null ? " WHERE " + mWhere : "");
    }

    private String orderBy() {
        return mOrderBy != null ? " ORDER BY " + mOrderBy : "";
    }
}
