// Part of the stand-in for the Firebase Realtime Database: the one in-memory tree of this process,
// its listeners, and the delivery of their events on the main thread. Stored maps are never
// changed once in the tree (a write copies the maps along its path), so an untouched subtree
// is the same object before and after a write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/**
 * A write, the server work on it and every listener's events happen in one synchronized step, then
 * reach the main thread in one task together with the completion callback; the SDK raises local
 * events before the server acknowledges a write and calls the completion listener only after that.
 */
final class Tree {
    static final Tree INSTANCE = new Tree();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private final Random random = new Random();
    private final List<Registration> registrations = new ArrayList<>();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;
    private Object root;

    synchronized void load(Reader json) {
        for (Registration registration : registrations) registration.active = false;
        registrations.clear();
        root = normalize(new Gson().fromJson(json, Object.class), System.currentTimeMillis());
    }

    /** Applies the writes and the server's work on them as one change, then tells the listeners. */
    Task<Void> write(Map<List<String>, Object> writes, DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            Object before = root;
            Object after = root;
            for (Map.Entry<List<String>, Object> write : writes.entrySet()) {
                after = put(after, write.getKey(), 0, normalize(write.getValue(), now));
            }
            root = ServerWork.apply(before, after, new ArrayList<>(writes.keySet()));
            for (Registration registration : registrations) registration.changes(before, root, events);
        }
        post(events, () -> {
            // The error is always null, because no security rules or server can reject a write
            // here, unlike the SDK, which passes a DatabaseError when a write is denied.
            if (listener != null) listener.onComplete(null, ref);
            done.setResult(null);
        });
        return done.getTask();
    }

    synchronized DataSnapshot snapshot(Query query) {
        return query.snapshot(root);
    }

    void once(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = snapshot(query);
        post(Collections.<Runnable>singletonList(() -> listener.onDataChange(snapshot)), null);
    }

    void listen(Query query, Object listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Registration registration = new Registration(query, listener);
            registrations.add(registration);
            if (listener instanceof ValueEventListener) {
                DataSnapshot snapshot = query.snapshot(root);
                registration.event(events, () -> ((ValueEventListener) listener).onDataChange(snapshot));
            } else {
                registration.changes(null, root, events);
            }
        }
        post(events, null);
    }

    synchronized void remove(List<String> path, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    /** A key that sorts after every key made before it: 8 characters of time, 12 random ones. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now != lastPushTime) {
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < lastRandom.length; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    private static void post(List<Runnable> events, Runnable then) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable event : events) event.run();
            if (then != null) then.run();
        });
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        void event(List<Runnable> events, Runnable event) {
            events.add(() -> {
                if (active) event.run();
            });
        }

        /** Adds the events that the change from before to after makes for this listener. */
        void changes(Object before, Object after, List<Runnable> events) {
            if (at(before, query.path) == at(after, query.path)) return;
            if (listener instanceof ValueEventListener) {
                DataSnapshot snapshot = query.snapshot(after);
                if (!Objects.equals(query.snapshot(before).value, snapshot.value)) {
                    event(events, () -> ((ValueEventListener) listener).onDataChange(snapshot));
                }
                return;
            }
            // No onChildMoved is ever raised: a child whose position changes gets onChildChanged
            // only if its value also changed, and no event otherwise, whereas the SDK reports such
            // moves.
            ChildEventListener children = (ChildEventListener) listener;
            Map<String, Object> old = new HashMap<>();
            for (Map.Entry<String, Object> child : query.view(before)) old.put(child.getKey(), child.getValue());
            List<Map.Entry<String, Object>> now = query.view(after);
            Set<String> kept = new HashSet<>();
            for (Map.Entry<String, Object> child : now) kept.add(child.getKey());
            for (Map.Entry<String, Object> child : old.entrySet()) {
                if (kept.contains(child.getKey())) continue;
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
                event(events, () -> children.onChildRemoved(snapshot));
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), null);
                String previousKey = previous;
                if (!old.containsKey(child.getKey())) {
                    event(events, () -> children.onChildAdded(snapshot, previousKey));
                } else if (!Objects.equals(old.get(child.getKey()), child.getValue())) {
                    event(events, () -> children.onChildChanged(snapshot, previousKey));
                }
                previous = child.getKey();
            }
        }
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments;
    }

    static Object at(Object node, List<String> path) {
        for (String segment : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** A copy of node with value at path; empty maps vanish, as in Firebase. */
    static Object put(Object node, List<String> path, int from, Object value) {
        if (from == path.size()) return value;
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(map.get(path.get(from)), path, from + 1, value);
        if (child == null) {
            map.remove(path.get(from));
        } else {
            map.put(path.get(from), child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * A written value as the tree keeps it: maps of String keys, Long for whole numbers, Double,
     * String, Boolean; lists become maps keyed by index, objects maps of their bean properties
     * (without @Exclude ones); ServerValue.TIMESTAMP becomes now.
     */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return (double) (long) number == number ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> map = new HashMap<>();
        // Keys of any type are turned into strings with String.valueOf, where the SDK's mapper
        // throws on maps whose keys are not strings.
        if (value instanceof Map) {
            if (((Map<?, ?>) value).containsKey(".sv")) return now;
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                putChild(map, String.valueOf(child.getKey()), normalize(child.getValue(), now));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) putChild(map, String.valueOf(i), normalize(list.get(i), now));
        } else {
            // Only public getters are read, so public fields are left out, while the SDK's mapper
            // serializes public fields as well.
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                String property = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                        : name.startsWith("is") && name.length() > 2 && getter.getReturnType() == boolean.class ? name.substring(2) : null;
                if (property == null || Modifier.isStatic(getter.getModifiers()) || getter.getParameterTypes().length > 0
                        || getter.getDeclaringClass() == Object.class || getter.isAnnotationPresent(Exclude.class)) continue;
                try {
                    putChild(map, Character.toLowerCase(property.charAt(0)) + property.substring(1), normalize(getter.invoke(value), now));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Can't read " + name + " of " + value.getClass().getName());
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    static List<String> sortedKeys(Map<String, Object> map) {
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, Tree::compareKeys);
        return keys;
    }

    /** Firebase's key order: 32-bit integer keys first, by number, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer x = intKey(a);
        Integer y = intKey(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long number = Long.parseLong(key);
        return number == (int) number ? (int) number : null;
    }

    /** Firebase's value order: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
