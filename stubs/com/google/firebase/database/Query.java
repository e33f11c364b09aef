// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): attaching and removing listeners on a node of the in-memory tree.
package com.google.firebase.database;

import java.util.List;

/** Listeners are called on the main looper: first with the current data, then on every change. */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(path, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(path, null, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(listener, path);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(listener, path);
    }
}
