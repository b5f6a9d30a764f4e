// Stand-in for Firebase Realtime Database (not served here): a JSON value as the service gives it,
// objects as Map<String, Object>, arrays as lists, null where absent.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    private DataSnapshot(Object value) {
        this.value = value;
    }

    static DataSnapshot parse(String json) throws JSONException {
        Object root = new JSONTokener(json).nextValue();
        if (!(root instanceof JSONObject))
            throw new JSONException("the database is not a JSON object");
        return new DataSnapshot(plain(root));
    }

    private static Object plain(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(plain(array.get(i)));
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(value instanceof Map ? ((Map<?, ?>) value).get(name) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        Iterable<?> values = value instanceof Map ? ((Map<?, ?>) value).values()
                : value instanceof List ? (List<?>) value : new ArrayList<>();
        for (Object childValue : values)
            children.add(new DataSnapshot(childValue));
        return children;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Only casts: asking for a type other than the stored one throws ClassCastException here,
     * while the real class converts the value, for example into a bean.
     */
    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
