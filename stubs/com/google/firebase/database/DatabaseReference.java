// Stands in for com.google.firebase.database.DatabaseReference: a path of the in-memory database.
// Writes land at once; their Tasks and CompletionListeners complete on the main thread after the
// listeners have heard of the write.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path, null, null, null, 0);
    }

    /**
     * Keys are not checked here, unlike Firebase, which throws DatabaseException for a path
     * containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String path) {
        List<String> child = new ArrayList<>(this.path);
        child.addAll(Tree.split(path));
        return new DatabaseReference(child);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference push() {
        return child(Tree.INSTANCE.pushKey());
    }

    public Task<Void> setValue(Object value) {
        return Tree.INSTANCE.write(Collections.singletonMap(path, value), null, this);
    }

    public void setValue(Object value, CompletionListener listener) {
        Tree.INSTANCE.write(Collections.singletonMap(path, value), listener, this);
    }

    public Task<Void> updateChildren(Map<String, Object> children) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            writes.put(child(entry.getKey()).path, entry.getValue());
        }
        return Tree.INSTANCE.write(writes, null, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }
}
