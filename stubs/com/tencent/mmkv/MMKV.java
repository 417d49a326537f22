// Stand-in for MMKV (com.tencent:mmkv), whose native library is built for Android only: one key-value store per id,
// kept in memory for the life of the process.
package com.tencent.mmkv;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MMKV {
    private static final Map<String, MMKV> STORES = new HashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * Ignores mode, which MMKV uses to pick single- or multi-process access, and needs no earlier
     * MMKV.initialize call, which MMKV requires.
     */
    public static MMKV mmkvWithID(String id, int mode) {
        synchronized (STORES) {
            MMKV store = STORES.get(id);
            if (store == null) {
                store = new MMKV();
                STORES.put(id, store);
            }
            return store;
        }
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    public String decodeString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void removeValueForKey(String key) {
        values.remove(key);
    }

    public String[] allKeys() {
        return values.keySet().toArray(new String[0]);
    }
}
