package com.zenrivio.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Keep;

import com.zenrivio.android.debug.CompositeLogTree;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Store of persistable objects in SQLite
 */
@Keep
public class SQLitePersistableStore<T extends SQLitePersistable> {

    // Tag
    private static final String TAG = "SQLitePersistableStore";

    // Table name
    protected String mTable;

    // Open helper
    protected SQLiteOpenHelper mOpenHelper;

    // ROWID field if has
    protected PersistableColumn mRowIdField;

    // Key fields if no rowid and mapping the keys to the column
    protected final Collection<PersistableColumn> mKeyFields = new LinkedList<PersistableColumn>();

    // Non key fields
    protected final Collection<PersistableColumn> mNonKeyFields = new LinkedList<PersistableColumn>();

    /**
     * Constructor
     * @param context context
     * @param persistable type of persistable
     */
    public SQLitePersistableStore(Context context, Class<T> persistable) {
        super();
        onConstruct(context, persistable);
    }

    /**
     * Constructs all internal information
     * @param context context
     * @param persistable type of persistable
     */
    public void onConstruct(Context context, Class<T> persistable) {
        // The persistable class must carry SQLitePersistableTable, or construction fails with
        // IllegalArgumentException.
        final SQLitePersistableTable info = persistable.getAnnotation(SQLitePersistableTable.class);
        if (null == info) {
            throw new IllegalArgumentException("Unsupported class.");
        }

        mTable = info.table();
        // The table is created lazily on first open, so the fields collected below are in place
        // before getCreateTableSQL runs.
        mOpenHelper = createOpenHelper(context, info.db());

        // Walks the class and then each superclass, so subclass fields come first in column order.
        Class<?> clazz = persistable;
        while (null != clazz) {
            for (Field f : clazz.getDeclaredFields()) {
                PersistableColumn pc = PersistableColumn.fromField(f);

                if (null == pc) {
                    // no annotation, skip
                    continue;

                } else if (pc.isRowId()) {
                    // A row id excludes every other key: a second row id, or a row id after a key
                    // field, is a conflict.
                    if (null != mRowIdField || !mKeyFields.isEmpty()) {
                        throw new IllegalArgumentException("Primary keys conflict.");
                    }
                    mRowIdField = pc;

                } else if (pc.isPrimaryKey()) {
                    // Paired with the check above, so the conflict is caught whichever field is
                    // declared first.
                    if (null != mRowIdField) {
                        throw new IllegalArgumentException("Primary keys conflict.");
                    }
                    mKeyFields.add(pc);

                } else {
                    mNonKeyFields.add(pc);
                }
            }

            clazz = clazz.getSuperclass();
        }

        // A class whose only annotated field is the row id is rejected here.
        if (mKeyFields.isEmpty() && mNonKeyFields.isEmpty()) {
            throw new IllegalArgumentException("No persistable fields found.");
        }

        return;
    }

    /**
     * Creates open helper
     * @param context context
     * @param database database name
     * @return open helper
     */
    public SQLiteOpenHelper createOpenHelper(Context context, String database) {
        // Version is fixed at 1 and onUpgrade does nothing, so changing annotated fields does not
        // alter an existing table.
        return new SQLiteOpenHelper(context.getApplicationContext(), database, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(getCreateTableSQL());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // do nothing
            }
        };
    }



    /**
     * Gets the create database SQL
     * @return db sql
     */
    public String getCreateTableSQL() {
        // primary keys SQL
        final StringBuilder pk = new StringBuilder();
        // columns SQL
        final StringBuilder cols = new StringBuilder();

        // first is true until a column has been written, so commas go only between columns.
        boolean first = true;
        cols.append("CREATE TABLE ").append(mTable).append(" (");

        if (null != mRowIdField) {
            // INTEGER PRIMARY KEY makes this column an alias of the SQLite row id.
            cols.append(mRowIdField.getColumn()).append(" INTEGER NOT NULL PRIMARY KEY");
            first = false;

        } else {
            for (PersistableColumn pc : mKeyFields) {
                if (first) {
                    first = false;
                    // E.g. keys a INT and b TEXT with non-key x OBJECT give "CREATE TABLE t (a
                    // INTEGER NOT NULL, b TEXT NOT NULL, x BLOB, PRIMARY KEY (a, b));".
                    pk.append(", PRIMARY KEY (");
                } else {
                    pk.append(", ");
                    cols.append(", ");
                }

                pk.append(pc.getColumn());
                cols.append(pc.getColumn()).append(' ').append(pc.getSqlType()).append(" NOT NULL");
            }

            if (pk.length() > 0) {
                pk.append(')');
            }
        }

        for (PersistableColumn pc : mNonKeyFields) {
            if (first) {
                first = false;
            } else {
                cols.append(", ");
            }

            cols.append(pc.getColumn()).append(' ').append(pc.getSqlType());
        }

        // pk stays empty when a row id is used or there are no keys, leaving just ");".
        cols.append(pk).append(");");

        return cols.toString();
    }




    /**
     * Returns columns of query, if rowId exists, it will REPLACE of all the key fields
     * @param withRowId include row id?
     * @return columns
     */
    public String[] getQueryColumns(boolean withRowId) {
        // Non-key columns come first. readRecord finds columns by name, so the order here does not
        // matter to it.
        final ArrayList<String> columns = new ArrayList<String>();

        // Always on
        for (PersistableColumn pc : mNonKeyFields) {
            columns.add(pc.getColumn());
        }

        if (withRowId) {
            if (null != mRowIdField) {
                columns.add(mRowIdField.getColumn());

            } else {
                for (PersistableColumn pc : mKeyFields) {
                    columns.add(pc.getColumn());
                }
            }
        }

        return columns.toArray(new String[columns.size()]);
    }



    /**
     * Gets insert or replace record values
     * @param record record
     * @param dirtyOnly put dirty value only
     * @return value bundle
     */
    public ContentValues getRecordValues(T record, boolean dirtyOnly) throws Exception {
        final ContentValues values = new ContentValues();

        for (PersistableColumn pc : mNonKeyFields) {
            pc.addToValues(record, values, dirtyOnly);
        }

        // Dirty-only values never include keys, so an update cannot change a record's identity.
        // The row id is never put here, so SQLite assigns it on insert.
        if (!dirtyOnly) {
            for (PersistableColumn pc : mKeyFields) {
                pc.addToValues(record, values, false);
            }
        }

        return values;
    }

    /**
     * Gets where clause, if rowId exists it will REPLACE of all the key fields
     * @return where clause
     */
    public String getWhereClause() {
        final StringBuilder where = new StringBuilder();

        // When a row id exists it alone identifies the row, and the key fields are ignored.
        if (null != mRowIdField) {
            where.append(mRowIdField.getColumn()).append(" = ?");

        } else {
            boolean first = true;
            for (PersistableColumn pc : mKeyFields) {
                if (first) {
                    first = false;
                } else {
                    where.append(" AND ");
                }
                where.append(pc.getColumn()).append(" = ?");
            }
        }

        return where.toString();
    }

    /**
     * Gets primary keys' values
     * @param record record
     * @return value bundle
     */
    public String[] getWhereArguments(T record) throws Exception {
        final ArrayList<String> args = new ArrayList<String>();

        if (null != mRowIdField) {
            // Argument order must follow the column order of getWhereClause.
            args.add(String.valueOf(mRowIdField.getValue(record)));

        } else {
            for (PersistableColumn pc : mKeyFields) {
                args.add(String.valueOf(pc.getValue(record)));
            }
        }

        return args.toArray(new String[args.size()]);
    }

    /**
     * Checks if key columns are set
     * @return true or false
     */
    public boolean hasKeyColumns() {
        return null != mRowIdField || !mKeyFields.isEmpty();
    }


    /**
     * Read result of a query to new record
     * @param cursor cursor
     * @param record record to read
     * @param withRowId with rowId?
     */
    public void readRecord(Cursor cursor, T record, boolean withRowId) throws Exception {
        for (PersistableColumn pc : mNonKeyFields) {
            pc.readFrom(record, cursor);
        }

        if (withRowId) {
            if (null != mRowIdField) {
                mRowIdField.readFrom(record, cursor);

            } else {
                for (PersistableColumn pc : mKeyFields) {
                    pc.readFrom(record, cursor);
                }
            }
        }

        // Loaded records are marked not new, so a later save updates instead of inserting.
        record.clearNew();
    }

    /**
     * Inserts or updates a record
     * @param db db
     * @param record record to save
     */
    public void saveRecord(SQLiteDatabase db, T record) throws Exception {
        if (record.isNew()) {
            // REPLACE drops any existing row with the same key and writes the full record in its
            // place.
            final long id = db.insertWithOnConflict(mTable, null, getRecordValues(record, false),
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (null != mRowIdField) {
                // For a TrackedValue field this also clears its dirty flag.
                mRowIdField.setValue(record, id);
            }
            record.clearNew();

        } else if (hasKeyColumns()) {
            // update
            final ContentValues values = getRecordValues(record, true);
            // With nothing dirty, no UPDATE is issued.
            if (values.size() > 0) {
                db.update(mTable, values, getWhereClause(), getWhereArguments(record));
            }
        }
    }

    /**
     * Deletes a record
     * @param db db
     * @param record record to delete
     */
    public void deleteRecord(SQLiteDatabase db, T record) throws Exception {
        db.delete(mTable, getWhereClause(),
                getWhereArguments(record));
    }



    /**
     * Gets one record
     * @param record new instance of saved record
     */
    public void get(T record) {
        // Needs keys to find the row and non-key columns to read. Only the first match is read;
        // with no match the record is left as it was.
        if (hasKeyColumns() && !mNonKeyFields.isEmpty()) {
            final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.query(mTable, getQueryColumns(false), getWhereClause(),
                        getWhereArguments(record), null, null, null);
                if (cursor.moveToNext()) {
                    readRecord(cursor, record, false);
                }
            } catch (Exception ex) {
                CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex,
                        "get(" + record + ")");
            }

            if (null != cursor) {
                cursor.close();
            }
            // The helper is closed after every operation, so each call reopens the database.
            mOpenHelper.close();
        }
    }


    /**
     * Gets all record
     * @param prototype base of new instance of saved record
     * @return collection of record
     */
    public Collection<T> getAll(T prototype) {
        final Collection<T> result = new LinkedList<T>();
        getAll(result, prototype);
        return result;
    }

    /**
     * Gets all record
     * @param result collection to hold the record
     * @param prototype base of new instance of saved record
     */
    public void getAll(Collection<T> result, T prototype) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(mTable, getQueryColumns(true), null, null, null, null, null);
            while (cursor.moveToNext()) {
                final T loaded;
                try {
                    // Each row is read into a clone of the prototype. A row that fails is logged
                    // and skipped, and reading continues.
                    loaded = (T) prototype.cloneForReInstantiation();
                    readRecord(cursor, loaded, true);
                    result.add(loaded);
                } catch (Exception ex) {
                    CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex,
                            "load() - cursor");
                }
            }

        } catch (Exception ex) {
            CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex,
                    "getAll()");
        }

        if (null != cursor) {
            cursor.close();
        }
        mOpenHelper.close();
    }


    /**
     * Inserts or updates one record
     * @param record record to save
     */
    public void save(T record) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            saveRecord(db, record);
        } catch (Exception ex) {
            CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex,
                    "save(" + record + ")");
        }
        mOpenHelper.close();
    }


    /**
     * Inserts or updates records
     * @param records records to save
     */
    public void save(Collection<T> records) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Failed records are only logged and the transaction still commits, so the records that
        // did save are kept.
        db.beginTransaction();

        for (T record : records) {
            try {
                saveRecord(db, record);
            } catch (Exception ex) {
                CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex,
                        "save(" + record + ")");
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        mOpenHelper.close();
    }

    /**
     * Deletes a record
     * @param record record to delete, only key columns needed
     */
    public void delete(T record) {
        // Without key columns, delete does nothing.
        if (hasKeyColumns()) {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            try {
                deleteRecord(db, record);
            } catch (Exception ex) {
                CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex,
                        "delete(" + record + ")");
            }
            mOpenHelper.close();
        }
    }

    /**
     * Deletes records
     * @param records records to delete, only key columns needed
     */
    public void delete(Collection<T> records) {
        if (hasKeyColumns()) {
            final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.beginTransaction();
            for (T record : records) {
                try {
                    deleteRecord(db, record);
                } catch (Exception ex) {
                    CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex,
                            "delete(" + record + ")");
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            mOpenHelper.close();
        }
    }

    /**
     * Clears table
     */
    public void clear() {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        try {
            // A null where clause removes all rows but keeps the table.
            db.delete(mTable, null, null);
        } catch (Exception ex) {
            CompositeLogTree.INSTANCE.debugWithThrowable(TAG, ex, "clear()");
        }
        mOpenHelper.close();
    }

}
