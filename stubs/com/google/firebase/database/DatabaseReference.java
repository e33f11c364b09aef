// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database): a path into the in-memory tree, with writes.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** Writes apply at once; their tasks are already complete when returned. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(db, childPath);
    }

    /** value: String, Boolean, a number, a Map, a List, a model object (read through Gson), or null to delete. */
    public Task<Void> setValue(Object value) {
        db.write(path, FirebaseDatabase.toNode(value));
        return Tasks.forResult(null);
    }
}
