/*
 * Stand-in for ActiveAndroid, which no registry serves: a small ORM over the platform's SQLite.
 * A stored row; two models are equal when they are the same row of the same table.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        try {
            if (mId == null) {
                // insertOrThrow makes a failed insert throw here, unlike ActiveAndroid's save,
                // whose plain insert leaves an id of -1 instead.
                mId = db.insertOrThrow(info.tableName, null, info.toValues(this));
            } else {
                db.update(info.tableName, info.toValues(this), TableInfo.ID + " = ?",
                        new String[] {String.valueOf(mId)});
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return mId;
    }

    public final void delete() {
        if (mId != null) {
            ActiveAndroid.getDatabase(getClass()).delete(TableInfo.get(getClass()).tableName,
                    TableInfo.ID + " = ?", new String[] {String.valueOf(mId)});
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (mId != null && obj != null && obj.getClass() == getClass()) {
            return mId.equals(((Model) obj).mId);
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId != null ? getClass().hashCode() * 31 + mId.hashCode() : super.hashCode();
    }
}
