// Stands in for com.google.firebase.database.DataSnapshot: an immutable copy of a node of the
// in-memory database. Values read back as Firebase gives them: HashMap, Long, Double, String,
// Boolean; children come in the order of the query that made the snapshot (else by key).
package com.google.firebase.database;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    // Maps a node onto a class by its fields, skipping properties whose getter is @Exclude.
    private static final Gson GSON = new GsonBuilder().addDeserializationExclusionStrategy(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes field) {
            String name = field.getName();
            try {
                return field.getAnnotation(Exclude.class) != null || field.getDeclaringClass()
                        .getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1))
                        .isAnnotationPresent(Exclude.class);
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        public boolean shouldSkipClass(Class<?> type) {
            return false;
        }
    }).create();

    private final String key;
    final Object value;
    private final List<String> order;

    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Tree.copy(value);
    }

    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return type.cast(getValue());
        try {
            return GSON.fromJson(GSON.toJsonTree(value), type);
        } catch (RuntimeException e) {
            throw new DatabaseException("Can't convert " + key + " to " + type.getName() + ": " + e.getMessage());
        }
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            for (String child : order != null ? order : Tree.sortedKeys(map)) {
                children.add(new DataSnapshot(child, map.get(child), null));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        List<String> segments = Tree.split(path);
        return new DataSnapshot(segments.isEmpty() ? key : segments.get(segments.size() - 1), Tree.at(value, segments), null);
    }

    public boolean hasChild(String path) {
        return Tree.at(value, Tree.split(path)) != null;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
