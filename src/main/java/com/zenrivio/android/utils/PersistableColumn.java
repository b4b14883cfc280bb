/*
 * Maps one annotated field to an SQLite column. The constructor settles the column's storage type,
 * and static helpers convert between Java values and ContentValues or Cursor entries by that type.
 * Instance methods read a record's field, unwrapping TrackedValue holders, and write values back
 * into it. addToValues can skip clean tracked values, so a caller can build an update set holding
 * only changed columns. setValue on a TrackedValue field calls into the tracker already held by
 * that field.
 */
package com.zenrivio.android.utils;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Column for persistable store
 */
public final class PersistableColumn {
    // Field
    public final Field field;

    // Column name
    public final String column;

    // SQLite type
    public final SQLitePersistableField.Type type;


    /**
     * Constructor
     * @param field field
     * @param info info
     */
    public PersistableColumn(Field field, SQLitePersistableField info) {
        this.field = field;
        this.column = info.column();
        // IMPLICIT means the type is derived from the field's Java type through typeOf; for
        // example, a long field becomes LONG and so the column type BIGINT.
        this.type = SQLitePersistableField.Type.IMPLICIT == info.type() ?
                typeOf(field.getType()) : info.type();
        // Making the field accessible lets the later get and set calls reach private fields.
        field.setAccessible(true);
    }

    /**
     * Create PersistableColumn from field
     * @param field field
     * @return PersistableColumn or null if not persistable
     */
    public static PersistableColumn fromField(Field field) {
        final SQLitePersistableField info = field.getAnnotation(SQLitePersistableField.class);
        // An unannotated field yields null, which callers use to skip the field.
        return null == info ? null : new PersistableColumn(field, info);
    }

    /**
     * Returns implicit Type of class
     */
    public static SQLitePersistableField.Type typeOf(Class<?> clazz) {
        // Both boxed and primitive forms are checked, so int and Integer each map to INT.
        if (Integer.class == clazz || Integer.TYPE == clazz) {
            return SQLitePersistableField.Type.INT;

        } else if (Long.class == clazz || Long.TYPE == clazz) {
            return SQLitePersistableField.Type.LONG;

        } else if (Float.class == clazz || Float.TYPE == clazz) {
            return SQLitePersistableField.Type.FLOAT;

        } else if (Double.class == clazz || Double.TYPE == clazz) {
            return SQLitePersistableField.Type.DOUBLE;

        } else if (String.class == clazz) {
            // String must be tested before Serializable, because String is Serializable and would
            // otherwise be stored as OBJECT.
            return SQLitePersistableField.Type.TEXT;

        } else if (Serializable.class.isAssignableFrom(clazz)) {
            // Any other Serializable class is stored as its serialized bytes.
            return SQLitePersistableField.Type.OBJECT;

        } else {
            throw new IllegalArgumentException("Unsupported type: " + clazz.getName());
        }
    }

    /**
     * Returns SQL type name of Type
     */
    public static String sqlTypeName(SQLitePersistableField.Type type) {
        // IMPLICIT has no case here, so it reaches default and throws; callers pass an already
        // resolved type.
        switch (type) {
        case INT: return "INTEGER";
        case LONG: return "BIGINT";
        case FLOAT: return "FLOAT";
        case DOUBLE: return "DOUBLE";
        case TEXT: return "TEXT";
        case OBJECT: return "BLOB";
        default: throw new IllegalArgumentException("Unsupported type: " + type);
        }
    }

    /**
     * Checks if the column is actually a row id column
     */
    public static boolean isRowIdColumn(String column) {
        // SQLite accepts these three names for the row id, and they are matched
        // case-insensitively.
        return column.equalsIgnoreCase("rowid")
                || column.equalsIgnoreCase("oid")
                || column.equalsIgnoreCase("_rowid_");
    }

    /**
     * Adds value
     * @param values values
     * @param column column
     * @param type value type
     * @param value value
     */
    public static void putValue(ContentValues values,
                                 String column,
                                 SQLitePersistableField.Type type,
                                 Object value) throws Exception {
        if (value == null) {
            // A null value is stored as SQL NULL whatever the type, so it never reaches the casts
            // below.
            values.putNull(column);
            return;
        }
        switch (type) {
        // Each cast needs the value's runtime class to match the type; for example, an Integer
        // under LONG throws ClassCastException.
        case INT: values.put(column, (Integer)value); break;
        case LONG: values.put(column, (Long)value); break;
        case FLOAT: values.put(column, (Float)value); break;
        case DOUBLE: values.put(column, (Double)value); break;
        case TEXT: values.put(column, (String)value); break;
        // The object is stored as the byte array produced by ObjectSerializer.
        case OBJECT: values.put(column, ObjectSerializer.serialize(value)); break;
        default:
            break;
        }
    }


    /**
     * Reads value
     * @param cursor cursor
     * @param column column
     * @param type value type
     * @return value
     */
    public static Object readValue(Cursor cursor,
                                    int column,
                                    SQLitePersistableField.Type type) throws Exception {
        // NULL is checked first, so a NULL cell comes back as null instead of going through the
        // typed getters.
        if (cursor.isNull(column)) return null;
        switch (type) {
        case INT: return cursor.getInt(column);
        case LONG: return cursor.getLong(column);
        case FLOAT: return cursor.getFloat(column);
        case DOUBLE: return cursor.getDouble(column);
        case TEXT: return cursor.getString(column);
        // This reverses the serialization done in putValue.
        case OBJECT: return ObjectSerializer.deserialize(cursor.getBlob(column));
        default:
            return null;
        }
    }



    /**
     * Gets column name
     */
    public String getColumn() {
        return column;
    }

    public String getSqlType() {
        return sqlTypeName(type);
    }

    public boolean isPrimaryKey() {
        // The primaryKey flag is read from the field's annotation on each call.
        return field.getAnnotation(SQLitePersistableField.class).primaryKey();
    }

    public boolean isRowId() {
        return isRowIdColumn(getColumn());
    }


    /**
     * Reads value from cursor to record
     */
    public void readFrom(Object record, Cursor cursor) throws Exception {
        // The cursor's projection must include this column, or this throws.
        final int index = cursor.getColumnIndex(column);
        if (index < 0) {
            throw new IllegalArgumentException("Column not found: " + column);
        }
        setValue(record, PersistableColumn.readValue(cursor, index, type));
    }

    /**
     * Sets value
     */
    public void setValue(Object record, Object value) throws Exception {
        // For a TrackedValue field, the value goes into the existing tracker and its dirty flag is
        // then cleared, so values loaded from the database do not count as changes.
        if (TrackedValue.class.isAssignableFrom(this.field.getType())) {
            final TrackedValue<?> tracker = (TrackedValue<?>) this.field.get(record);
            ((TrackedValue<Object>) tracker).set(value);
            tracker.reset();
        } else {
            this.field.set(record, value);
        }
    }


    /**
     * Gets value from field of the record
     */
    public Object getValue(Object record) throws Exception {
        final Object value = field.get(record);
        // The tracker is unwrapped, so callers see the held value instead of the wrapper.
        return value != null && value instanceof TrackedValue
                ? ((TrackedValue<?>)value).get() : value;
    }



    /**
     * Adds value to content values if dirty state fits the requirement
     */
    public void addToValues(Object record, ContentValues values, boolean dirtyOnly) throws Exception {

        final Object value = this.field.get(record);

        if (value != null && value instanceof TrackedValue) {
            final TrackedValue<?> tracked = (TrackedValue<?>)value;

            // With dirtyOnly, unchanged tracked values are skipped; plain fields are always added.
            if (dirtyOnly && !tracked.isDirty()) {
                return;
            }

            // The dirty flag is cleared once the value is put into values, so a later dirty-only
            // pass skips it until it changes again.
            tracked.reset();
            PersistableColumn.putValue(values, column, type, tracked.get());

        } else {
            PersistableColumn.putValue(values, column, type, value);
        }
    }


}
