package de.allator.ticketreader.datatypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PropertyList {
    /**
     * values holds the text for each key, and keys holds the display order. The two are always
     * updated together.
     */
    private final Map values = new HashMap();
    private final List keys = new ArrayList();

    /**
     * Hinzufuegen eines Werts, falls vorhanden
     *
     * @param key   Key, anzuzeigender Text
     * @param value Value, hinzuzufuegender Wert oder Null
     * @return true, falls hinzugefügt wurde
     */
    public boolean putInt(String key, int value) {
        // Zero counts as absent, so a real value of 0 is never stored.
        if (value != 0) {
            values.put(key, Integer.toString(value));
            // Putting the same key again overwrites its value but lists the key a second time, so
            // the iterator yields it twice.
            keys.add(key);
            return true;
        }
        return false;
    }

    /**
     * Hinzufuegen eines Werts, falls vorhanden
     *
     * @param key   Key, anzuzeigender Text
     * @param value Value, hinzuzufuegender Wert oder Null
     * @return true, falls hinzugefügt wurde
     */
    public boolean putLong(String key, long value) {
        if (value != 0) {
            values.put(key, Long.toString(value));
            keys.add(key);
            return true;
        }
        return false;
    }

    /**
     * Hinzufuegen eines Werts, falls vorhanden
     *
     * @param key   Key, anzuzeigender Text
     * @param value Value, hinzuzufuegender Wert oder Null, wird in toString() gewandelt
     * @return true, falls hinzugefügt wurde
     */
    public boolean putEnum(String key, Enum value) {
        if (value != null) {
            values.put(key, value.toString());
            keys.add(key);
            return true;
        }
        return false;
    }

    /**
     * Hinzufuegen eines Werts, falls vorhanden
     *
     * @param key   Key, anzuzeigender Text
     * @param value Value, hinzuzufuegender Wert oder Null
     * @return true, falls hinzugefügt wurde
     */
    public boolean putString(String key, String value) {
        // Null and empty strings are skipped.
        if (value != null && value.length() > 0) {
            values.put(key, value);
            keys.add(key);
            return true;
        } else return false;
    }

    /**
     * Hinzufuegen eines Werts, falls vorhanden, direkt nach einem anderen Wert
     *
     * @param afterKey Key des Wertes, nach dem eigefügt werden soll
     * @param key      Key, anzuzeigender Text
     * @param value    Value, hinzuzufuegender Wert oder Null
     * @return true, falls hinzugefügt wurde
     */
    public boolean putStringAfter(String afterKey, String key, String value) {
        if (value != null && value.length() > 0) {
            // If afterKey is missing, the key goes to the end. If afterKey occurs more than once,
            // the first occurrence is used.
            int afterIndex = keys.indexOf(afterKey);
            values.put(key, value);
            if (afterIndex >= 0) keys.add(afterIndex + 1, key);
            else keys.add(key);
            return true;
        } else return false;
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    /**
     * Yields keys in insertion order; look up each one with getString.
     */
    public Iterator keyIterator() {
        return keys.iterator();
    }
}
