// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): the data at one node of the in-memory tree at one moment.
package com.google.firebase.database;

import com.google.gson.internal.Primitives;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    /** The last part of the path, or null at the root. */
    public String getKey() {
        return ref.path.isEmpty() ? null : ref.path.get(ref.path.size() - 1);
    }

    /** The data as valueType (a primitive's wrapper, String, Map, List, or a model class filled by Gson), or null when there is none. */
    public <T> T getValue(Class<T> valueType) {
        if (node == null) return null;
        Object plain = FirebaseDatabase.toJava(node);
        Class<T> wrapped = Primitives.wrap(valueType);
        if (wrapped.isInstance(plain)) return wrapped.cast(plain);
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.toJson(node), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.getAt(node, FirebaseDatabase.segments(path)));
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : FirebaseDatabase.childrenOf(node).entrySet()) {
            children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
        }
        return children;
    }
}
