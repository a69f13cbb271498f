/*
 * Holds an SQL string with its positional arguments and binds those arguments to an SQLite
 * program. Both bindArguments and getArgumentsArray pass each argument through convertValue, which
 * turns list values into byte blobs. The constructor replaces a null argument list with an empty
 * one, so the later methods have a list to read. Equality compares the SQL and each argument,
 * treating byte arrays by content; the hash uses the SQL alone.
 */
package com.dortatia.sqflite;

import android.database.sqlite.SQLiteProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import strings.StringDecoder;

public final class SqlStatement {
    private final String sql;
    private final List<Object> arguments;

    public SqlStatement(String sql, List<Object> arguments) {
        this.sql = sql;
        // A null list becomes an empty list, so equals can call size() on both sides. A non-null
        // list is stored as passed.
        this.arguments = arguments != null ? arguments : new ArrayList<>();
    }

    // A list value is turned into a byte array (blob); anything else is returned unchanged.
    private static Object convertValue(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof List) {
            List<?> listValue = (List<?>) value;
            byte[] blob = new byte[listValue.size()];
            for (int j = 0; j < listValue.size(); j++) {
                // Each element must be an Integer, or the cast throws ClassCastException. Only the
                // low 8 bits are kept, so 255 becomes the byte -1 and 256 becomes 0.
                blob[j] = (byte) (int) (Integer) listValue.get(j);
            }
            value = blob;
        }
        return value;
    }

    /**
     * Builds a new array holding each argument after conversion, in order; a null list gives an
     * empty array.
     */
    private Object[] convertArguments(List<Object> rawArgs) {
        List<Object> list = new ArrayList<>();
        if (rawArgs != null) {
            for (Object numArg : rawArgs) {
                Object convertedValue = convertValue(numArg);
                list.add(convertedValue);
            }
        }
        return list.toArray(new Object[0]);
    }
    public final void bindArguments(SQLiteProgram statement) {
        if (arguments != null) {
            final int length = arguments.size();
            for (int i = 0; i < length; i++) {
                Object numArg = arguments.get(i);
                // SQLite bind positions start at 1, so argument 0 binds at position 1, argument 1
                // at position 2, and so on.
                final int indexArg = i + 1;
                Object convertedValue = convertValue(numArg);
                if (convertedValue == null) {
                    statement.bindNull(indexArg);
                } else if (convertedValue instanceof byte[]) {
                    statement.bindBlob(indexArg, (byte[]) convertedValue);
                } else if (convertedValue instanceof Double) {
                    statement.bindDouble(indexArg, (Double) convertedValue);
                } else if (convertedValue instanceof Integer) {
                    statement.bindLong(indexArg, (Integer) convertedValue);
                } else if (convertedValue instanceof Long) {
                    statement.bindLong(indexArg, (Long) convertedValue);
                } else if (convertedValue instanceof String) {
                    statement.bindString(indexArg, (String) convertedValue);
                } else if (convertedValue instanceof Boolean) {
                    // Integer, Long and Boolean all go through bindLong; true binds as 1 and false
                    // as 0.
                    statement.bindLong(indexArg, ((Boolean) convertedValue) ? 1 : 0);
                } else {
                    // Any other type, such as a Float or a Map, stops binding with
                    // IllegalArgumentException. Arguments at earlier positions stay bound.
                    throw new IllegalArgumentException(StringDecoder.decode(39495) + convertedValue
                            + StringDecoder.decode(39496) + i + StringDecoder.decode(39497));
                }
            }
        }
    }

    public final List<Object> getArguments() {
        return arguments;
    }

    public final String getSql() {
        return sql;
    }
    public final Object[] getArgumentsArray() {
        return convertArguments(arguments);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof SqlStatement) {
            SqlStatement otherSql = (SqlStatement) other;
            if (sql != null) {
                if (!sql.equals(otherSql.sql)) {
                    return false;
                }
            } else {
                if (otherSql.sql != null) {
                    return false;
                }
            }
            // Lists of different lengths are unequal without comparing any elements.
            if (arguments.size() != otherSql.arguments.size()) {
                return false;
            }
            for (int i = 0; i < arguments.size(); i++) {
                // Byte arrays are compared by content only when both sides hold one. Anything
                // else, including an unconverted List argument, goes through Objects.equals.
                if (arguments.get(i) instanceof byte[] && otherSql.arguments.get(i) instanceof byte[]) {
                    if (!Arrays.equals((byte[]) arguments.get(i), (byte[]) otherSql.arguments.get(i))) {
                        return false;
                    }
                } else {
                    if (!Objects.equals(arguments.get(i), otherSql.arguments.get(i))) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Statements that are equal have equal SQL, so hashing the SQL alone stays consistent with
        // equals.
        return sql != null ? sql.hashCode() : 0;
    }

    @Override
    public final String toString() {
        // The argument list is appended only when it has at least one element.
        return sql + ((arguments == null || arguments.isEmpty())
                ? StringDecoder.decode(39499)
                : StringDecoder.decode(39498) + arguments);
    }
}
