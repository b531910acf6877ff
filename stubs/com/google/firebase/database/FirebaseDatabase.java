// Stands in for com.google.firebase.database.FirebaseDatabase: one in-memory database per process.
// On first getInstance() it loads the JSON tree (Firebase export format) named by the system
// property ryze.database.seed, if any; load() replaces the whole tree at any time (tests).
package com.google.firebase.database;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String seed = System.getProperty("ryze.database.seed");
            if (seed != null) {
                try (Reader json = new FileReader(seed)) {
                    instance.load(json);
                } catch (IOException e) {
                    throw new DatabaseException("Can't read seed " + seed + ": " + e.getMessage());
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Replaces the whole tree with the given JSON and drops every listener, firing no events. */
    public void load(Reader json) {
        Tree.INSTANCE.load(json);
    }
}
