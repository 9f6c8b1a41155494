// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database is not served by Maven
// Central). The value of one node of the in-process tree at the time of an event.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A String, Long, Double, Boolean, a Map of child name to value, or null. */
    public Object getValue() {
        return value;
    }

    /** The value as the given type; numbers convert between the boxed number types. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Long.class) {
                return (T) Long.valueOf(number.longValue());
            }
            if (valueType == Integer.class) {
                return (T) Integer.valueOf(number.intValue());
            }
            if (valueType == Double.class) {
                return (T) Double.valueOf(number.doubleValue());
            }
        }
        String kind = value instanceof Map ? "a map" : value.getClass().getSimpleName();
        throw new DatabaseException("Node " + key + " holds " + kind + ", not " + valueType.getSimpleName());
    }
}
