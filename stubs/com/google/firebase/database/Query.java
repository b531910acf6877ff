// Stands in for com.google.firebase.database.Query: a path of the in-memory database with the
// ordering and bounds the code builds. Listeners are removed by identity at the same path,
// whatever query they were added on.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each builder call returns a new Query that quietly replaces any order, bound or limit set
 * before, where the SDK throws IllegalArgumentException on a second orderBy call, a second limit,
 * or equalTo combined with startAt.
 */
public class Query {
    final List<String> path;
    private final String orderBy; // a child path; null orders by key
    private final Object start;
    private final Object end;
    private final int limit; // limitToLast; 0 for none

    Query(List<String> path, String orderBy, Object start, Object end, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(path, child, start, end, limit);
    }

    public Query orderByKey() {
        return new Query(path, null, start, end, limit);
    }

    /**
     * Here a limit of 0 means no limit; the SDK throws when the limit is not positive.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, start, end, limit);
    }

    public Query startAt(double value) {
        return new Query(path, orderBy, value, end, limit);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, start, value, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, value, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.INSTANCE.once(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.INSTANCE.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.INSTANCE.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.INSTANCE.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.INSTANCE.remove(path, listener);
    }

    /** Reads the current value at once, on any thread. */
    public Task<DataSnapshot> get() {
        // The task is already complete when returned, read straight from memory; the SDK's get()
        // asks the server first when it is online.
        return Tasks.forResult(Tree.INSTANCE.snapshot(this));
    }

    /** The children of this path under root that the query selects, in its order. */
    List<Map.Entry<String, Object>> view(Object root) {
        Object node = Tree.at(root, path);
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        if (!(node instanceof Map)) return children;
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if ((start == null || compare(sortValue(child), start) >= 0) && (end == null || compare(sortValue(child), end) <= 0)) {
                children.add(child);
            }
        }
        Collections.sort(children, (a, b) -> {
            int order = orderBy == null ? 0 : Tree.compareValues(sortValue(a), sortValue(b));
            return order != 0 ? order : Tree.compareKeys(a.getKey(), b.getKey());
        });
        if (limit > 0 && children.size() > limit) {
            return new ArrayList<>(children.subList(children.size() - limit, children.size()));
        }
        return children;
    }

    DataSnapshot snapshot(Object root) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = Tree.at(root, path);
        if (!(node instanceof Map)) return new DataSnapshot(key, node, null);
        Map<String, Object> value = new HashMap<>();
        List<String> order = new ArrayList<>();
        for (Map.Entry<String, Object> child : view(root)) {
            value.put(child.getKey(), child.getValue());
            order.add(child.getKey());
        }
        return new DataSnapshot(key, value.isEmpty() ? null : value, order);
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        return orderBy == null ? child.getKey() : Tree.at(child.getValue(), Tree.split(orderBy));
    }

    private int compare(Object value, Object bound) {
        return orderBy == null ? Tree.compareKeys((String) value, String.valueOf(bound)) : Tree.compareValues(value, bound);
    }
}
